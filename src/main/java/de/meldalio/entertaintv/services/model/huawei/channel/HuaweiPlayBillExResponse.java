/*
 * Groups one current playbill with a list of following and a list of preceding playbills, which
 * can only be read through getters because the class has no setters or constructor.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;
import java.util.List;

public class HuaweiPlayBillExResponse implements Serializable {
    private static final long serialVersionUID = -873817380745693537L;

    private HuaweiPlayBill current;
    private List<HuaweiPlayBill> nextList;
    private List<HuaweiPlayBill> preList;

    public HuaweiPlayBill getCurrent() {
        return current;
    }

    public List<HuaweiPlayBill> getNextList() {
        return nextList;
    }

    public List<HuaweiPlayBill> getPreList() {
        return preList;
    }

}
