/*
 * Shows a description title with a single- or multi-recording icon, plus a matching accessibility
 * description, based on the given record state.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import viewholders.DescriptionViewHolder;

import android.text.SpannableString;

import app.resources.DrawableIds;
import app.resources.StringResources;

import de.meldalio.entertaintv.smartphone.model.RecordState;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

public class RecordingStateModule extends DescriptionTitleModule {

    private RecordState recordState;

    /**
     * recordState must not be null, because the switch in onBindViewHolder throws
     * NullPointerException on null.
     */
    public RecordingStateModule(String title, RecordState recordState, boolean showSpacing) {
        super(title, showSpacing);
        this.recordState = recordState;
    }

    @Override
    public void onBindViewHolder(DescriptionViewHolder vh) {
        super.onBindViewHolder(vh);
        SpannableString str;
        String contentDescription;

        // MULTI and SINGLE each append their icon and use the series or single recording content
        // description, with the title text filled into the "title" key. Any other state shows the
        // plain title with an empty description.
        switch (recordState) {
            case MULTI:
                str = AppUtils.appendIcon(vh.getContext(), this.title, DrawableIds.ic_record_multi);
                contentDescription = LocalizedText.getFormattedContentDescription(StringResources.cd_detail_title_series_recording, KeyValue.ofSingle("title", str.toString()));
                break;
            case SINGLE:
                str = AppUtils.appendIcon(vh.getContext(), this.title, DrawableIds.ic_record_single);
                contentDescription = LocalizedText.getFormattedContentDescription(StringResources.cd_detail_title_single_recording, KeyValue.ofSingle("title", str.toString()));
                break;
            default:
                str = new SpannableString(this.title);
                contentDescription = "";
                break;
        }

        // Runs after the parent bind, so these values replace whatever the parent set on the title
        // view.
        vh.title.setText(str);
        vh.title.setContentDescription(contentDescription);
    }
}
