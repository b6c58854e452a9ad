/*
 * Five public static int step ids that are not final, so any code can reassign them.
 */
package de.meldalio.entertaintv.services;

public final class XmppStepIds {
    public static int xmpp_step_authenticate = 2131820547;
    public static int xmpp_step_bind_resource = 2131820548;
    public static int xmpp_step_create_session = 2131820549;
    public static int xmpp_step_general = 2131820550;
    public static int xmpp_step_restart = 2131820551;
}
