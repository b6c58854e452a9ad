/*
 * Controls the main grid of round remote buttons. Seven buttons send fixed key codes, the color
 * button opens a bottom sheet of color keys, and the two volume buttons are sized together through
 * their surrounding layout. The current button size and second-row margin are kept in fields so
 * that changing one re-runs the layout with the other's last value: setButtonMargin ends by
 * calling setCircleButtonSize, which reads buttonMargin to size the volume column.
 */
package de.meldalio.entertaintv.smartphone.components.remote;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.remote.ColorKeysAdapter;
import app.resources.DimenResources;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.Collections;

public class ButtonBarController extends CircleRemoteButtonController {

    private View viewPower;
    private View viewHome;
    private View viewStart;
    private View viewEpg;
    private View viewVolumeUp;
    private View viewVolumeDown;
    private View viewMute;
    private View viewColor;

    private View layoutVolume;

    private float buttonSize;
    private float buttonMargin;

    public ButtonBarController(View rootView) {
        viewPower = rootView.findViewById(ViewIds.imageViewActionPower);
        viewHome = rootView.findViewById(ViewIds.imageViewActionHome);
        viewStart = rootView.findViewById(ViewIds.imageViewActionStart);
        viewEpg = rootView.findViewById(ViewIds.imageViewActionEpg);
        viewVolumeUp = rootView.findViewById(ViewIds.imageViewActionVolumeUp);
        viewVolumeDown = rootView.findViewById(ViewIds.imageViewActionVolumeDown);
        viewMute = rootView.findViewById(ViewIds.imageViewActionMute);
        viewColor = rootView.findViewById(ViewIds.imageViewActionColor);

        layoutVolume = rootView.findViewById(ViewIds.layoutVolume);

        initButton(viewPower, RemoteKeyCode.POWER_KEY, StringResources.cd_remote_power);
        initButton(viewHome, RemoteKeyCode.MENU_KEY, StringResources.cd_remote_home);
        initButton(viewStart, RemoteKeyCode.MAGENTA_KEY, StringResources.cd_remote_start);
        initButton(viewEpg, RemoteKeyCode.GUIDE_KEY, StringResources.cd_remote_epg);
        initButton(viewVolumeUp, RemoteKeyCode.VOLUME_UP_KEY, StringResources.cd_remote_volume_up);
        initButton(viewVolumeDown, RemoteKeyCode.VOLUME_DOWN_KEY, StringResources.cd_remote_volume_down);
        initButton(viewMute, RemoteKeyCode.MUTE_KEY, StringResources.cd_remote_mute);

        // The color button is not passed to initButton, so it has no key tag, and this lambda
        // replaces the inherited handler for it.
        viewColor.setOnClickListener(v -> {
            AppUtils.performHaptic(v);

            showColorButtons(v.getContext());
        });
        viewColor.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_remote_color_options));

        // Starting values from dimension resources, kept until setCircleButtonSize or
        // setButtonMargin overwrite them.
        buttonSize = rootView.getResources().getDimension(DimenResources.remote_controller_circle_button_size);
        buttonMargin = rootView.getResources().getDimension(DimenResources.remote_controller_circle_button_second_row_margin_top_small);
    }

    @Override
    protected View[] getResizableButtons() {
        // viewColor is left out because setCircleButtonSize below sizes it separately with a
        // larger inner area.
        return new View[]{viewPower, viewHome, viewStart, viewEpg, viewVolumeUp, viewVolumeDown, viewMute};
    }

    public void setButtonMargin(float margin) {
        buttonMargin = margin;

        // Adjust margin on second row
        View[] views = new View[]{viewHome, viewEpg, viewColor, viewMute};

        for (View v : views) {
            ViewGroup.MarginLayoutParams p = ((ViewGroup.MarginLayoutParams) v.getLayoutParams());
            // The float margin is truncated to whole pixels, so 12.7 becomes 12.
            p.topMargin = (int) (margin);
            v.setLayoutParams(p);
        }

        // Re-applies the last size so the volume column height picks up the new margin.
        setCircleButtonSize(buttonSize);
    }

    @Override
    public void setCircleButtonSize(float size) {
        super.setCircleButtonSize(size);

        this.buttonSize = size;

        // volume buttons layout
        ViewGroup.LayoutParams layoutVolumeParams = layoutVolume.getLayoutParams();
        layoutVolumeParams.width = (int) (size);
        // The column holds two stacked buttons plus the gap between them. With size 120 px and
        // margin 16 px the height is 120 * 2 + 16 = 256 px.
        layoutVolumeParams.height = (int) (size * 2 + buttonMargin);
        layoutVolume.setLayoutParams(layoutVolumeParams);

        // Centres a 56dp area instead of the base class's 24dp. For example, if 56dp is 168 px and
        // size is 200, the padding is (200 - 168) / 2 = 16. Sizes below 56dp clamp the padding to
        // 0.
        int padding = Math.max(0, (int) ((size - AppUtils.dpToPx(56)) / 2f));

        setCircleButtonSize(viewColor, size, padding);
    }

    public void showColorButtons(Context context) {
        // Throws ClassCastException if the context passed in is not an Activity.
        Activity activity = (Activity) context;

        new BottomSheet.Builder(activity)
                .modules(Collections.singletonList(new ColorKeysAdapter(listener)))
                .showClose(true)
                .show();
    }
}
