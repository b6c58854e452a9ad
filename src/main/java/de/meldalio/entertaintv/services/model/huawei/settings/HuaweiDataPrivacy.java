/*
 * Response wrapper that adds a single HuaweiSubscriber to the fields inherited from
 * HuaweiBaseResponse.
 */
package de.meldalio.entertaintv.services.model.huawei.settings;

import de.meldalio.entertaintv.services.model.huawei.HuaweiBaseResponse;

import java.io.Serializable;

public class HuaweiDataPrivacy extends HuaweiBaseResponse implements Serializable {
    private static final long serialVersionUID = -4510189862169948710L;

    /**
     * Stays null when the response carries no subscriber.
     */
    private HuaweiSubscriber subscriber;


    public HuaweiSubscriber getSubscriber() {
        return subscriber;
    }

}
