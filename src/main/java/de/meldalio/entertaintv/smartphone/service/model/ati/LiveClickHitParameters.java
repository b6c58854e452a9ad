/*
 * Extends the live-TV detail parameters with the two click values of a button press on that
 * screen. The map is still built lazily: the first getParams call runs this initParams, which lets
 * the parent fill the map and then adds the hit type at the top level and the button name inside
 * customParams.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHitType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;

import java.util.Map;

public class LiveClickHitParameters extends LiveDetailHitParameters {

    private ButtonClickHit clickHit;
    private ButtonClickHitType type;

    public LiveClickHitParameters(HuaweiPlayBill playBill, final ButtonClickHit hitType, final ButtonClickHitType type) {
        super(playBill);
        this.clickHit = hitType;
        this.type = type;
    }

    @Override
    public Map<String, Object> getParams() {
        if (params == null) {
            initParams();
        }
        return params;
    }

    /**
     * This works only because the parent constructor does not call initParams; clickHit and type
     * are assigned after super(playBill) and would be null if the map were built there.
     */
    @Override
    protected void initParams() {
        super.initParams();
        params.put("click", type.getHitName());
        // The unchecked cast holds because the parent always stores a HashMap under customParams.
        Map<String, Object> customParams = (Map<String, Object>) params.get("customParams");
        customParams.put("click", clickHit.getHitName());
    }

}
