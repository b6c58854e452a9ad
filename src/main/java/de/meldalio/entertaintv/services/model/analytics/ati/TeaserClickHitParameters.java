/*
 * Builds the parameter map for a click on a lane or asset teaser, identified by id, title,
 * container box, content type and display type. Either public constructor fills the id and title,
 * from a lane or from an asset. setDisplayType can then change the display title and the chapter.
 * getParams assembles an atc string from these fields and adds a fresh random number on every
 * call, so two calls differ in rn.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.vodas.VodasButton;
import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasTeaser;
import de.meldalio.entertaintv.services.util.Joiner;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeaserClickHitParameters implements HitParameters {
    private String teaserId;
    private String title;
    private UiContentType contentType;
    private String boxId;
    /**
     * Defaults to UNKNOWN, whose empty title is used until setDisplayType is called.
     */
    private ContainerDisplayType displayType = ContainerDisplayType.UNKNOWN;
    /**
     * Chapter sent as patc and inside customParams; while it is null, both keys are left out of
     * the map.
     */
    private String chapter2;
    private AtiParameters.Level2SiteId level2SiteId;

    private TeaserClickHitParameters(UiContentType contentType, String boxId, AtiParameters.Level2SiteId level2SiteId) {
        this.boxId = boxId;
        // A null content type becomes UNKNOWN, so generateAtc can call getTitle without a null
        // check.
        this.contentType = contentType != null ? contentType : UiContentType.UNKNOWN;
        this.level2SiteId = level2SiteId;
    }

    public TeaserClickHitParameters(UiContentType contentType, String boxId, AtiParameters.Level2SiteId level2SiteId, VodasLane lane) {
        this(contentType, boxId, level2SiteId);

        // The id of the lane's first button is used; a lane without buttons falls back to its flex
        // id.
        List<VodasButton> buttons = lane.getButtons();
        if (!ServiceTools.isEmpty(buttons)) {
            this.teaserId = "" + buttons.get(0).getId();
        } else {
            this.teaserId = lane.getFlexId();
        }

        title = lane.getTitle();

        // Lanes use their title as the chapter unless setDisplayType later sets Stage.
        chapter2 = title;
    }

    public TeaserClickHitParameters(UiContentType contentType, String boxId, AtiParameters.Level2SiteId level2SiteId, VodasAsset asset) {
        this(contentType, boxId, level2SiteId);

        teaserId = asset.getId();
        if (asset instanceof VodasTeaser) {
            // For a teaser whose title is empty, the stage title is used instead.
            title = !TextUtils.isEmpty(asset.getTitle()) ? asset.getTitle() : ((VodasTeaser) asset).getStageTitle();
        } else {
            title = asset.getTitle();
        }
    }

    public TeaserClickHitParameters setDisplayType(ContainerDisplayType displayType) {
        // displayType must be non-null, because generateAtc calls getTitle on it.
        this.displayType = displayType;
        // Stage teasers replace the chapter with Stage, even for a lane with a title; other types
        // keep the current chapter.
        if (displayType == ContainerDisplayType.STAGE_TEASER) {
            chapter2 = "Stage";
        }
        return this;
    }

    /**
     * Wraps a value in square brackets and turns null into [].
     */
    private static String enclose(String string) {
        return "[" + (string != null ? string : "") + "]";
    }

    /**
     * Produces PID followed by nine bracketed fields joined with dashes: the id twice, the title,
     * true, the box id, the content title, true, the display title and the chapter page string,
     * e.g. PID-[7]-[7]-[News]-[true]-[b1]-[Stage]-[true]-[Standard-Tile]-[...].
     */
    private String generateAtc() {
        Map<String, Object> variables = new HashMap<>();
        variables.put("pageName", "Primary Action Container");
        if (chapter2 != null) {
            variables.put("chapter2", chapter2);
        }

        List<String> list = new ArrayList<>();
        list.add("PID");
        list.add(enclose(teaserId));
        list.add(enclose(teaserId));
        list.add(enclose(title));
        list.add(enclose("true"));
        list.add(enclose(boxId));
        list.add(enclose(contentType.getTitle()));
        list.add(enclose("true"));
        list.add(enclose(displayType.getTitle()));
        list.add(enclose(AtiParameters.getChapterPageHitString(variables)));

        return Joiner.join(list, "-");
    }

    private static int generateRandomNumber() {
        // nextInt(900000000) yields 0 to 899999999, and adding 100000000 gives a nine-digit number
        // from 100000000 to 999999999.
        return new SecureRandom().nextInt(900000000) + 100000000;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<>();

        map.put("type", "AT");
        map.put("atc", generateAtc());
        map.put("rn", "" + generateRandomNumber());
        // A null site id puts a null value under s2atc instead of leaving the key out.
        map.put("s2atc", level2SiteId == null ? null : Integer.valueOf(level2SiteId.id));

        if (chapter2 != null) {
            map.put("patc", chapter2);
            Map<String, String> customParameters = new HashMap<>();
            customParameters.put("chapter2", chapter2);
            map.put("customParams", customParameters);
        }

        return map;
    }
}
