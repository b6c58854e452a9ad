package app.model;

/**
 * Up to three free texts that an SQM error event carries as Info1 to Info3.
 */
public class ExtraInfo {

    private final String info1;
    private final String info2;
    private final String info3;

    public ExtraInfo(String info1, String info2, String info3) {
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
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
}
