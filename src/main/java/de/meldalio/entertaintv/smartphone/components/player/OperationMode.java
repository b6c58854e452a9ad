/*
 * Maps three operation modes to the integer codes 0, 2 and 4 and back, and looks a mode up by its
 * constant name; any unknown code or name falls back to SYNCHRONOUS.
 */
package de.meldalio.entertaintv.smartphone.components.player;

public enum OperationMode {
    SYNCHRONOUS(0),
    ASYNCHRONOUS(2),
    ASYNC_QUEUEING(4);

    private final int value;

    OperationMode(int value) {
        this.value = value;
    }

    public static OperationMode fromInt(int value) {
        switch(value) {
            case 0:
                return SYNCHRONOUS;
            case 2:
                return ASYNCHRONOUS;
            case 4:
                return ASYNC_QUEUEING;
            default:
                return SYNCHRONOUS;
        }
    }

    /**
     * Matching is exact and case-sensitive, and a null name throws a NullPointerException from
     * equals.
     */
    public static OperationMode fromName(String name) {
        if(name.equals(OperationMode.ASYNCHRONOUS.name())) {
            return OperationMode.ASYNCHRONOUS;
        } else if(name.equals(OperationMode.ASYNC_QUEUEING.name())) {
            return OperationMode.ASYNC_QUEUEING;
        }
        return SYNCHRONOUS;
    }

    public int getValue() {
        return value;
    }
}
