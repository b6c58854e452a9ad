/*
 * Holds one content lane of a page: its title, texts, colors, buttons, tiles, a link to its
 * contents and flags for stage lanes and numbering. The displayed title is built by
 * getFormattedTitle from either the colored title segments or the plain title, and it is cached
 * after the first non-null result. hasExternal looks only at the first technical tile.
 */
package de.meldalio.entertaintv.services.model.vodas;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.ColoredText;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasLane implements Serializable {

    public static final String ACTION_DETAILS = "Details";
    public static final String TYPE_LASTPLAYED = "LastPlayed";
    public static final String TYPE_UNSTRUCTURED_GRID = "UnstructuredGrid";

    private static final long serialVersionUID = -2693560275147222493L;
    private boolean isStage;
    private boolean numbering;

    /**
     * Only the href of the nested backgroundImage object is kept; the content link and its action
     * are both read from the laneContentLink object.
     */
    @JsonPaths.Path("backgroundImage/href")
    private String backgroundImage;

    @JsonPaths.Path("laneContentLink/href")
    private String laneContentLink;

    @JsonPaths.Path("laneContentLink/action")
    private String laneContentAction;

    private String backgroundColor;
    private String action;
    private String title;
    private String text;
    private String flexId;
    private String type;
    private String locked;

    private List<VodasButton> buttons;

    /**
     * hasExternal inspects only the first entry of this list.
     */
    private List<VodasAsset> technicalTiles;

    /**
     * When non-empty, these segments take precedence over title in getFormattedTitle.
     */
    private List<ColoredTitle> coloredTitles;
    /**
     * Cache for getFormattedTitle; null until a call produces a non-null title.
     */
    private CharSequence spannableTitle;
    private VodasTheme theme;

    public String getAction() {
        return action;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public List<VodasButton> getButtons() {
        return buttons;
    }

    public String getFlexId() {
        return flexId;
    }

    // The formatted title is computed once and cached.
    public CharSequence getFormattedTitle(final boolean formatColors) {
        // The cache ignores formatColors, so the flag used by the first successful call decides
        // the result for all later calls.
        if (spannableTitle != null) {
            return spannableTitle;
        }

        // Without colored segments the plain title is used, upper-cased only when formatColors is
        // true, so "New Releases" becomes "NEW RELEASES". A null title leaves the cache null, so
        // the next call computes it again.
        if (ServiceTools.isEmpty(coloredTitles)) {
            spannableTitle = title != null && formatColors ? title.toUpperCase() : title;
        } else {
            spannableTitle = ColoredText.getFormattedText(coloredTitles, formatColors);
        }
        return spannableTitle;
    }

    public String getLaneContentAction() {
        return laneContentAction;
    }

    public String getLaneContentLink() {
        return laneContentLink;
    }

    public String getLocked() {
        return locked;
    }

    public List<VodasAsset> getTechnicalTiles() {
        return technicalTiles;
    }

    public String getText() {
        return text;
    }

    public VodasTheme getTheme() {
        return theme;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean hasExternal() {
        // When ServiceTools.isEmpty reports no tiles, there is no asset and the result is false;
        // otherwise only the first tile's details link decides.
        final VodasAsset asset = ServiceTools.isEmpty(getTechnicalTiles()) ? null : getTechnicalTiles().get(0);
        return asset != null && !TextUtils.isEmpty(asset.getDetailsHref());
    }

    public boolean isNumbering() {
        return numbering;
    }

    public boolean isStage() {
        return isStage;
    }

    public void setTheme(VodasTheme theme) {
        this.theme = theme;
    }

    /**
     * A colored title segment whose text comes from its own title field through getText.
     */
    public static class ColoredTitle extends ColoredText {

        private static final long serialVersionUID = -2732058125778039371L;

        private String title;

        @Override
        public String getText() {
            return title;
        }
    }
}
