package app.model;

/**
 * The cast device the app is casting to, if any, as the error and heartbeat reports name it.
 */
public class CastingInfo {

    private final String castingTarget;

    public CastingInfo(String castingTarget) {
        this.castingTarget = castingTarget;
    }

    public String getCastingTarget() {
        return castingTarget;
    }

    public boolean hasCastingTarget() {
        return castingTarget != null && !castingTarget.isEmpty();
    }

    /**
     * The casting target as the heartbeat sends it; null when not casting.
     */
    public String getPayload() {
        return hasCastingTarget() ? castingTarget : null;
    }
}
