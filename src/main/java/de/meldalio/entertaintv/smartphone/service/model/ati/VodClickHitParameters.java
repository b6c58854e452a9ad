/*
 * Extends the VOD detail parameters with the hit type and the clicked button, optionally tagged
 * with a purchase provider. The inherited lazy getParams runs this initParams on first use, after
 * either constructor has set the fields, so the parent map is built first and then extended.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHitType;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;

import java.util.Map;

public class VodClickHitParameters extends VodDetailHitParameters {

    private ButtonClickHit clickHit;
    private ButtonClickHitType type;
    /**
     * Stays null with the three-argument constructor, which leaves the click label without a
     * provider suffix.
     */
    private String purchaseProvider;

    public VodClickHitParameters(VodasAssetDetailsContent assetDetailsContent, final ButtonClickHit hitType, final ButtonClickHitType type) {
        super(assetDetailsContent);
        this.clickHit = hitType;
        this.type = type;
    }

    public VodClickHitParameters(VodasAssetDetailsContent assetDetailsContent, final ButtonClickHit hitType, final ButtonClickHitType type, String provider) {
        super(assetDetailsContent);
        this.clickHit = hitType;
        this.type = type;
        this.purchaseProvider = provider;
    }

    @Override
    protected void initParams() {
        super.initParams();
        params.put("click", type.getHitName());

        Map<String, Object> customParams = (Map<String, Object>)params.get("customParams");
        // A non-empty provider is appended after a space; for example, hit name "Buy" with
        // provider "HD" gives "Buy HD", while a null or empty provider gives only the hit name.
        if (!TextUtils.isEmpty(purchaseProvider))
            customParams.put("click", clickHit.getHitName() + " " + purchaseProvider);
        else
            customParams.put("click", clickHit.getHitName());

    }

}
