/*
 * Holds a purchase transaction. Claim and payment links come from nested objects, alongside the
 * clearing method preference, product number and version, transaction id and "$type". isValid
 * checks that it is a web purchase transaction whose two links are URLs, and a checked flag can be
 * raised once.
 */
package de.meldalio.entertaintv.services.model.vodas;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import jsonpath.JsonPaths;

public class VodasPurchaseTransaction implements Serializable {

    private static final long serialVersionUID = -7623040517596386604L;

    @JsonPaths.Path("claim/href")
    private String claimHref;

    @JsonPaths.Path("copas/payment/href")
    private String paymentHref;

    @JsonPaths.Path("preferences/clearingMethod")
    private String clearingMethod;

    private String productNumber;
    private int productVersion;
    private String transactionId;

    @SerializedName("$type")
    private String type;

    /**
     * Starts false; setChecked can only set it to true, never back.
     */
    private boolean checked;

    public String getClaimHref() {
        return claimHref;
    }

    public String getClearingMethod() {
        return clearingMethod;
    }

    public String getPaymentHref() {
        return paymentHref;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public int getProductVersion() {
        return productVersion;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isValid() {
        // All three conditions must hold: the type must equal "web-purchase-transaction" exactly,
        // with case significant, and both the payment and claim links must pass
        // ServiceTools.isUrl. A null type gives false rather than throwing.
        return "web-purchase-transaction".equals(type) && ServiceTools.isUrl(paymentHref) && ServiceTools.isUrl(claimHref);
    }

    public void setChecked() {
        checked = true;
    }
}
