/*
 * Holds the response to a claim request: an error code and message, a request id, the receipt link
 * and the "$type" discriminator.
 */
package de.meldalio.entertaintv.services.model.vodas;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class VodasClaim implements Serializable {

    private static final long serialVersionUID = 1697072591459366370L;

    private String errorCode;

    private String message;

    private String requestId;

    /**
     * Only the href of the nested receipt object is kept.
     */
    @JsonPaths.Path("receipt/href")
    private String receiptHref;

    @SerializedName("$type")
    private String type;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getReceiptHref() {
        return receiptHref;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getType() {
        return type;
    }
}
