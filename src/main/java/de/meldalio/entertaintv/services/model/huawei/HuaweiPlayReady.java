/*
 * Wraps one nested HuaweiPlayReadyUrl object; getPlayready() returns null when the source data had
 * none.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.io.Serializable;

public class HuaweiPlayReady implements Serializable
{
    private static final long serialVersionUID = -6105502506186422742L;
    private HuaweiPlayReadyUrl playready;

    public HuaweiPlayReadyUrl getPlayready()
    {
        return playready;
    }
}
