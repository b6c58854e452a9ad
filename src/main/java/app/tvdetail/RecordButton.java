/*
 * Shows a single detail-screen recording button whose icon, label and tap handler depend on the
 * record type given at construction. Taps are first reported to analytics with the controller's
 * program and then handed to a RecordingController built in the constructor. The same controller
 * receives cancel calls, so its pending work stops along with the module.
 */
package app.tvdetail;

import buttons.ButtonViewHolder;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHitType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.smartphone.components.OnRecordingsChangedListener;
import de.meldalio.entertaintv.smartphone.model.RecordType;
import de.meldalio.entertaintv.smartphone.service.model.ati.LiveClickHitParameters;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.RecordingController;

import app.core.ServiceLocator;
import app.resources.DrawableIds;
import app.resources.StringResources;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class RecordButton extends Module<ButtonViewHolder> implements Cancellable
{
    /**
     * Created once per button, it runs the recording flow for this play bill.
     */
    private RecordingController recorder;
    /**
     * Assigned only in the constructor, so every bind shows the same state.
     */
    private RecordType recordType;

    public RecordButton(Activity activity, HuaweiPlayBill playBill, HuaweiPvrSettings pvrSettings, RecordType recordType, OnRecordingsChangedListener recordingsChangedListener)
    {
        this.recordType = recordType;
        recorder = new RecordingController(activity, recordType, playBill, pvrSettings, false, recordingsChangedListener);
    }

    private void onRecordClick(View v)
    {
        trackClick(ButtonClickHit.RECORD);
        recorder.onRecordClicked();
    }

    private void onEditClick(View v)
    {
        trackClick(ButtonClickHit.EDIT_RECORDING);
        recorder.startRecordingOptions();
    }

    /**
     * Both edit handlers send the same analytics hit and open the same recording options.
     */
    private void onEditFutureClick(View v)
    {
        trackClick(ButtonClickHit.EDIT_RECORDING);
        recorder.startRecordingOptions();
    }

    /**
     * The program comes from the controller rather than from a stored play bill, and the hit type
     * is always ACTION.
     */
    private void trackClick(ButtonClickHit button)
    {
        ServiceLocator.analyticsService.ati()
                .handleEvent(EventHit.DETAIL_BUTTON_CLICK_EVENT,
                        new LiveClickHitParameters(recorder.getProgram(), button, ButtonClickHitType.ACTION));
    }

    /**
     * Delegates so the controller's own pending work is cancelled with this module.
     */
    @Override public void cancel()
    {
        recorder.cancel();
    }

    /**
     * A future recording keeps the start-recording icon but uses the edit label, and its tap opens
     * the recording options instead of starting a recording.
     */
    @Override public void onBindViewHolder(ButtonViewHolder holder)
    {
        switch (recordType)
        {
            case NOT_RECORDING:
                holder.icon.setImageResource(DrawableIds.ic_live_start_recording);
                holder.label.setText(LocalizedText.getResourceText(StringResources.details_button_record));
                holder.button.setOnClickListener((wholeView) -> onRecordClick(wholeView));
                break;
            case RECORDING_NOW:
                holder.icon.setImageResource(DrawableIds.ic_live_edit_recording);
                holder.label.setText(LocalizedText.getResourceText(StringResources.details_button_edit_recording));
                holder.button.setOnClickListener((wholeView) -> onEditClick(wholeView));
                break;
            case RECORD_IN_FUTURE:
                holder.icon.setImageResource(DrawableIds.ic_live_start_recording);
                holder.label.setText(LocalizedText.getResourceText(StringResources.details_button_edit_recording));
                holder.button.setOnClickListener((wholeView) -> onEditFutureClick(wholeView));
                break;
        }

        holder.badge.setVisibility(View.GONE);
        holder.button.setBackgroundResource(DrawableIds.detail_button_white_opacity);

        // The cast requires the label's layout params to be RelativeLayout params. Vertical
        // centring is applied again on every bind.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.label.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        holder.label.setLayoutParams(params);
    }

    @Override public ButtonViewHolder onCreateViewHolder(ModuleView root)
    {
        return new ButtonViewHolder(root);
    }
}
