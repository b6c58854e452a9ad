/*
 * MQTT reason codes limited to success and packet-identifier-not-found, each storing the numeric
 * value of the matching HiveMQ common reason code.
 */
package mqtt.reason;

import com.hivemq.client.internal.mqtt.message.MqttCommonReasonCode;

import mqtt.ReasonCodeBase;

public enum ReasonCode implements ReasonCodeBase {

    SUCCESS( MqttCommonReasonCode.SUCCESS),

    PACKET_IDENTIFIER_NOT_FOUND( MqttCommonReasonCode.PACKET_IDENTIFIER_NOT_FOUND);

    private final int code;

    ReasonCode(int code) {
        this.code = code;
    }

    /**
     * Compares against each constant's stored code and returns null for any unmatched value.
     */
    public static ReasonCode fromCode(final int code) {

        if (code == SUCCESS.code) {
            return SUCCESS;
        } else if (code == PACKET_IDENTIFIER_NOT_FOUND.code) {

            return PACKET_IDENTIFIER_NOT_FOUND;
        }

        return null;
    }

    @Override
    public boolean canBeSentByClient() {
        return true;
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Delegates to the int constructor using the HiveMQ code's numeric value.
     */
    ReasonCode(MqttCommonReasonCode code) {
        this(code.getCode());
    }

}
