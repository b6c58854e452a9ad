/*
 * Binds search rows for on-demand titles, choosing the title and subtitle layout by the result's
 * VOD kind: movie, series, episode or season. Each subtitle joins an optional year, an optional
 * duration or count, and the rating text, separated by "  |  ".
 */
package app.search.items;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import app.text.TextBuilder;

import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.StringResources;

public class VodSearchItem extends ModuleItemFactory {
    public VodSearchItem(Context context, HuaweiSearchResult item, int pos, ItemClickListener listener) {
        super(context, item, pos, listener);
    }

    /**
     * The exact year is preferred over the starting year. For example, year 0 with starting year
     * 2015 gives "2015  |  ", and both at 0 give an empty string, so no separator is left over.
     */
    private String getYearText() {
        return (item.getYear() > 0) ?
                item.getYear() + "  |  " :
                (item.getYearFrom() > 0) ?
                        item.getYearFrom() + "  |  " :
                        "";
    }

    private void bindEpisodeSubtitle(TextView subtitle) {
        TextBuilder tb = new TextBuilder();
        tb.addText(getYearText());

        // The duration is added only when positive, followed by its own separator, so the rating
        // always ends the line.
        if (item.getDuration() > 0) {
            tb.addText(LocalizedText.getFormattedResource(
                    StringResources.details_duration_minutes,
                    KeyValue.ofSingle("duration", item.getDuration() + "")
            )).addText("  |  ");
        }

        tb.addText(getRatingText());
        subtitle.setText(tb.toString());
    }

    private void bindEpisodeTitle(TextView title) {
        title.setText(EpisodeTitleFormatter.fromSearchResult(item));
    }

    private void bindMovieSubtitle(TextView subtitle) {
        TextBuilder tb = new TextBuilder();
        tb.addText(getYearText());

        if (item.getDuration() > 0) {
            tb.addText(LocalizedText.getFormattedResource(
                    StringResources.details_duration_minutes,
                    KeyValue.ofSingle("duration", item.getDuration() + "")
            )).addText("  |  ");
        }

        tb.addText(getRatingText());
        subtitle.setText(tb.toString());
    }

    private void bindMovieTitle(TextView title) {
        title.setText(item.getTitle());
    }

    private void bindSeasonSubtitle(TextView subtitle) {
        TextBuilder tb = new TextBuilder();
        tb.addText(getYearText());

        // One episode uses the singular resource and more than one uses the plural. A count of 0
        // omits the segment entirely.
        if (item.getEpisodeCount() > 0) {
            tb.addText(LocalizedText.getFormattedResource(
                    item.getEpisodeCount() > 1 ? StringResources.details_episodes_count : StringResources.details_episode_count,
                    KeyValue.ofSingle("episodes", item.getEpisodeCount() + "")
            )).addText("  |  ");
        }

        tb.addText(getRatingText());
        subtitle.setText(tb.toString());
    }

    private void bindSeasonTitle(TextView title) {
        // The series title and the formatted season label are each optional. For example, "Dark"
        // with season "2" gives "Dark - " followed by the season label, only one present gives
        // that part alone, and neither gives an empty title.
        String series = (!TextUtils.isEmpty(item.getSeriesTitle())) ? item.getSeriesTitle() : "";
        String season = (!TextUtils.isEmpty(item.getSeasonNumber())) ?
                LocalizedText.getFormattedResource(StringResources.asset_series_season, KeyValue.ofSingle("season", item.getSeasonNumber())) :
                "";

        String cumulated = "";
        if (!TextUtils.isEmpty(series) && !TextUtils.isEmpty(season)) {
            cumulated = series + " - " + season;
        } else if (!TextUtils.isEmpty(series)) {
            cumulated = series;
        } else if (!TextUtils.isEmpty(season)) {
            cumulated = season;
        }

        title.setText(cumulated);
    }

    private void bindSeriesSubtitle(TextView subtitle) {
        TextBuilder tb = new TextBuilder();
        tb.addText(getYearText());

        // Without a positive season count, the generic series label stands in, so series rows
        // always show a middle segment.
        if (item.getSeasonCount() > 0) {
            tb.addText(LocalizedText.getFormattedResource(
                    item.getSeasonCount() > 1 ? StringResources.details_seasons_count : StringResources.details_season_count,
                    KeyValue.ofSingle("seasons", item.getSeasonCount() + "")
            )).addText("  |  ");
        } else {
            tb.addText(LocalizedText.getResourceText(StringResources.asset_series)).addText("  |  ");
        }

        tb.addText(getRatingText());
        subtitle.setText(tb.toString());
    }

    private void bindSeriesTitle(TextView title) {
        // Falls back to the result's own title when no series title is set.
        if (!TextUtils.isEmpty(item.getSeriesTitle())) {
            title.setText(item.getSeriesTitle());
        } else {
            title.setText(item.getTitle());
        }
    }

    @Override
    protected void bindSubtitle(TextView subtitle) {
        // The base call makes the subtitle a single ellipsized line before the text is set. A VOD
        // kind outside these four cases keeps whatever text the view already had.
        super.bindSubtitle(subtitle);

        switch (item.getVodType()) {
            case MOVIE:
                bindMovieSubtitle(subtitle);
                break;
            case SERIES:
                bindSeriesSubtitle(subtitle);
                break;
            case EPISODE:
                bindEpisodeSubtitle(subtitle);
                break;
            case SEASON:
                bindSeasonSubtitle(subtitle);
                break;
        }
    }

    @Override
    protected void bindTitle(TextView title) {
        // Unlike bindSubtitle, this does not call the base method, so the plain title is used only
        // for movies and as the series fallback.
        switch (item.getVodType()) {
            case MOVIE:
                bindMovieTitle(title);
                break;
            case SERIES:
                bindSeriesTitle(title);
                break;
            case EPISODE:
                bindEpisodeTitle(title);
                break;
            case SEASON:
                bindSeasonTitle(title);
                break;
        }
    }
}
