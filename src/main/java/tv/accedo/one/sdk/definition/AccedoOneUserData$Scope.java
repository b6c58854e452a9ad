package tv.accedo.one.sdk.definition;

/**
 * The visibility scope of the user data that identifies if the user data is restricted to this application
 * or accessible through the whole application group.
 */
public enum AccedoOneUserData$Scope {
    /**
     * The user data is restricted to the current application.
     */
    APPLICATION,

    /**
     * The user data is shared by the applications belonging to the same application group.
     */
    APPLICATION_GROUP
}
