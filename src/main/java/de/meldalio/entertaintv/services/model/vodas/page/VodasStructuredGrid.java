/*
 * Structured grid page built from a list of lanes read from content/lanes, plus a header type,
 * menu link, theme and telemetry values. getUnstructuredGridDetail looks through the lanes in
 * order for the first one whose flex id equals the given string. It then sums up that lane's first
 * technical tile as a pair of details href and title, using the stage title when the tile is a
 * teaser.
 */
package de.meldalio.entertaintv.services.model.vodas.page;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;
import android.util.Pair;

import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.model.vodas.VodasTheme;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasTeaser;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.util.List;

import jsonpath.JsonPaths;

public class VodasStructuredGrid extends VodasPage
{

    private static final long serialVersionUID = -6581918870223823608L;

    @JsonPaths.Path("content/header/type")
    private String contentType;

    @JsonPaths.Path("telemetry/flexId")
    private int flexId;

    @JsonPaths.Path("content/lanes")
    private List<VodasLane> lanes;

    @JsonPaths.Path("menu/href")
    private String menu;

    @SerializedName("theme")
    private VodasTheme theme;

    @SerializedName("$type")
    private String type;

    @JsonPaths.Path("telemetry/version")
    private String version;

    public String getContentType()
    {
        return contentType;
    }

    public int getFlexId()
    {
        return flexId;
    }

    public List<VodasLane> getLanes()
    {
        return lanes;
    }

    public String getMenu()
    {
        return menu;
    }

    public VodasTheme getTheme()
    {
        return theme;
    }

    public String getType()
    {
        return type;
    }

    // Details href and title of the first technical tile in the lane with the given flex id
    public Pair<String, String> getUnstructuredGridDetail(String flexIdParam)
    {
        // A null or empty id returns null before the lanes are touched.
        if (TextUtils.isEmpty(flexIdParam))
        {
            return null;
        }

        // Lanes are iterated without a null check, so any non-empty id needs lanes to be present.
        for (VodasLane vodasLane : getLanes())
        {
            // The first matching lane decides the result; later lanes with the same id are never
            // checked.
            if (flexIdParam.equals(vodasLane.getFlexId()))
            {
                List<VodasAsset> assets = vodasLane.getTechnicalTiles();

                if (!ServiceTools.isEmpty(assets))
                {
                    VodasAsset asset = assets.get(0);

                    String title = asset.getTitle();

                    // For teasers, the stage title replaces the generic title.
                    if (asset instanceof VodasTeaser)
                    {
                        title = ((VodasTeaser) asset).getStageTitle();
                    }

                    // first is the details href and second is the title; e.g. a teaser tile gives
                    // its details href and its stage title.
                    return new Pair<>(asset.getDetailsHref(), title);
                }

                // A matching lane with no technical tiles ends the search with null; it does not
                // go on to try later lanes.
                return null;
            }
        }

        return null;
    }

    public String getVersion()
    {
        return version;
    }
}
