/*
 * Describes one restriction by id, description and restricted subgroup names. Identity rests on id
 * alone, so two restrictions with the same id but different text or subgroups are equal and hash
 * alike in sets and maps.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import java.io.Serializable;
import java.util.List;

public class FeatureRestriction implements Serializable
{
    private String id;
    private String description;
    private List<String> restrictedSubgroups;

    /**
     * The id of this object must be non-null because it is dereferenced. Since instanceof is used,
     * subclass instances can compare equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof FeatureRestriction))
            return false;
        FeatureRestriction that = (FeatureRestriction) o;
        if (!id.equals(that.id))
            return false;
        return true;
    }

    public String getDescription()
    {
        return description;
    }
    public String getId()
    {
        return id;
    }
    public List<String> getRestrictedSubgroups()
    {
        return restrictedSubgroups;
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
}
