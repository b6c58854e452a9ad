/*
 * Holds a flat set of server-supplied settings as raw strings, read through one getter per field.
 * No constructor or setter assigns the fields, so they are filled from outside: by
 * reflection-based deserialization, or by code in this package, because the fields are
 * package-private. Every value stays a String, even ones named like limits, lengths or intervals.
 * Callers must parse numbers themselves and handle null for any setting that was never assigned.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.io.Serializable;

public class HuaweiParameters implements Serializable {

    /**
     * Pins the serialization version so instances written by Java serialization can still be read
     * back; changing it makes earlier streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -1894185292577313308L;

    /**
     * Package-private fields, so any class in this package can assign them directly and bypass the
     * getters.
     */
    String bitband;
    String tvmsheartbiturl;
    String sqmurl;
    String repeatTVLength;
    String giftLoyaltyByReceiveAdWithEmail;
    String giftLoyaltyByReceiveAdWithSMS;
    String tvmsdelaylength;
    String mashupaddress;
    String pltvDelay;
    String adplayovernotifyurl;
    String restartTVOffset;
    String favoCatalogLimit;
    String profilelimit;
    String adplatformurl;
    String favouritelimit;
    String tvmsvodheartbiturl;
    /**
     * The spelling must stay as it is: name-based mapping fills a field only when its name matches
     * the incoming key exactly.
     */
    String DVBEanble;
    String bookmarklimit;
    String tvmsheartbitinterval;
    String locklimit;
    String giftLoyaltyByBrowseAd;
    String issupportpublicad;
    String adpublicstrategyurl;

    public String getAdplatformurl() {
        return adplatformurl;
    }

    public String getAdplayovernotifyurl() {
        return adplayovernotifyurl;
    }

    public String getAdpublicstrategyurl() {
        return adpublicstrategyurl;
    }

    public String getBitband() {
        return bitband;
    }

    public String getBookmarklimit() {
        return bookmarklimit;
    }

    public String getDVBEanble() {
        return DVBEanble;
    }

    public String getFavoCatalogLimit() {
        return favoCatalogLimit;
    }

    public String getFavouritelimit() {
        return favouritelimit;
    }

    public String getGiftLoyaltyByBrowseAd() {
        return giftLoyaltyByBrowseAd;
    }

    public String getGiftLoyaltyByReceiveAdWithEmail() {
        return giftLoyaltyByReceiveAdWithEmail;
    }

    public String getGiftLoyaltyByReceiveAdWithSMS() {
        return giftLoyaltyByReceiveAdWithSMS;
    }

    public String getIssupportpublicad() {
        return issupportpublicad;
    }

    public String getLocklimit() {
        return locklimit;
    }

    public String getMashupaddress() {
        return mashupaddress;
    }

    public String getPltvDelay() {
        return pltvDelay;
    }

    public String getProfilelimit() {
        return profilelimit;
    }

    public String getRepeatTVLength() {
        return repeatTVLength;
    }

    public String getRestartTVOffset() {
        return restartTVOffset;
    }

    public String getSqmurl() {
        return sqmurl;
    }

    public String getTvmsdelaylength() {
        return tvmsdelaylength;
    }

    public String getTvmsheartbitinterval() {
        return tvmsheartbitinterval;
    }

    public String getTvmsheartbiturl() {
        return tvmsheartbiturl;
    }

    public String getTvmsvodheartbiturl() {
        return tvmsvodheartbiturl;
    }
}
