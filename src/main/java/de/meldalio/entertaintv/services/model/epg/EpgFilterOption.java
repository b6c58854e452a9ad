/*
 * Holds an id that has no setter, an editable caption and an enabled flag; equality and hashing
 * use the id alone, so an option stays findable in a set or map after its caption or flag changes.
 */
package de.meldalio.entertaintv.services.model.epg;

import java.util.Objects;

/**
 * One selectable option of an EPG filter category; options are equal when their ids are.
 */
public class EpgFilterOption {
    private String id;
    private String caption;
    /**
     * Starts true, so the no-argument and two-argument constructors both give an enabled option.
     */
    private boolean enabled = true;

    public EpgFilterOption() {
    }

    public EpgFilterOption(String id, String caption) {
        this.id = id;
        this.caption = caption;
    }

    public EpgFilterOption(String id, String caption, boolean enabled) {
        this(id, caption);
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        // Two options with null ids, as the no-argument constructor leaves them, are equal.
        return o instanceof EpgFilterOption && Objects.equals(((EpgFilterOption) o).getId(), getId());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals.
        return Objects.hashCode(getId());
    }
}
