/*
 * One cast or crew entry: the person, an optional fictional character, a role string and a
 * special-guest flag. TYPE_ACTOR and TYPE_DIRECTOR are string constants naming the actor and
 * director roles.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

public class VodasCastAndCrew implements Serializable {

    public static final String TYPE_ACTOR = "actor";
    public static final String TYPE_DIRECTOR = "director";

    private boolean specialGuest;
    private String role;
    private VodasPerson fictionalCharacter;
    private VodasPerson person;

    public VodasPerson getFictionalCharacter() {
        return fictionalCharacter;
    }

    public VodasPerson getPerson() {
        return person;
    }

    public String getRole() {
        return role;
    }

    public boolean isSpecialGuest() {
        return specialGuest;
    }
}
