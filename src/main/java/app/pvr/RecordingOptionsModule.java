package app.pvr;

import android.text.TextUtils;

import app.modules.SwitchModule;
import app.resources.StringResources;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.smartphone.model.RecordType;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

/**
 * The series or single choice of a recording: on records the whole series, off the one broadcast.
 * A choice is written into the settings and reported to the listener. It can be switched only for
 * a broadcast that belongs to a series.
 */
public class RecordingOptionsModule extends SwitchModule {

    public interface OnValueSelectedListener {
        void onValueSelected();
    }

    public RecordingOptionsModule(HuaweiPvrSettings pvrSettings, HuaweiPlayBill playBill, RecordType recordType, boolean seriesMode, OnValueSelectedListener listener) {
        super(LocalizedText.getResourceText(StringResources.recording_options_whole_series), seriesMode,
                !TextUtils.isEmpty(playBill.getSeriesId()), (button, isChecked) -> {
                    if (isChecked) {
                        pvrSettings.setSeries();
                    } else {
                        pvrSettings.setSingle();
                    }
                    listener.onValueSelected();
                });
    }
}
