/*
 * Wraps a single Verimatrix object; HuaweiDTAuthenticate reads both its ca field and each caList
 * entry through getVerimatrix.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.io.Serializable;

public class HuaweiCaObject implements Serializable {

    private static final long serialVersionUID = -575990482181683446L;

    private Verimatrix verimatrix;

    public Verimatrix getVerimatrix() {
        return verimatrix;
    }

}
