package app.model;

/**
 * The cast device the app is casting to, if any, as the error and heartbeat reports name it.
 */
public class CastingInfo {

    private final String castingTarget;
    private final boolean casting;
    private final String info1;
    private final String info2;
    private final String info3;

    public CastingInfo(String castingTarget) {
        this(castingTarget, false, null, null, null);
    }

    /**
     * casting: media plays on the device; info1 to info3: its model, name and version.
     */
    public CastingInfo(String castingTarget, boolean casting, String info1, String info2, String info3) {
        this.castingTarget = castingTarget;
        this.casting = casting;
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
    }

    public String getCastingTarget() {
        return castingTarget;
    }

    public boolean isCasting() {
        return casting;
    }

    public String getInfo1() {
        return info1;
    }

    public String getInfo2() {
        return info2;
    }

    public String getInfo3() {
        return info3;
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
