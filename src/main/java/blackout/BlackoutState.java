package blackout;

/**
 * Whether the player shows blackouts; MagentaStyledPlayerView sets it for every player view.
 */
public final class BlackoutState {

    public static boolean enabled;

    private BlackoutState() {
    }
}
