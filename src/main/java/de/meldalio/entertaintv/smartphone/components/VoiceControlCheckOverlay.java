/*
 * A full-screen overlay that turns voice control on only after the user confirms a data-use
 * switch. show builds it with its layout, title and close button, and FullScreenOverlay then calls
 * setUpViews to bind the views. The switch starts off and the OK button starts disabled. Toggling
 * the switch goes through onCheckedChanged, which recolors the switch track and enables or
 * disables OK. Pressing OK stores the setting in Settings and animates the overlay out, while the
 * close button animates out and may notify the builder's click listener.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.meldalio.entertaintv.smartphone.R;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import de.meldalio.entertaintv.smartphone.utils.DeviceInfo;

public class VoiceControlCheckOverlay extends FullScreenOverlay implements CompoundButton.OnCheckedChangeListener {

    public static final int ID = 1008;
    private Switch swVoiceDataEnable;

    public VoiceControlCheckOverlay(Builder builder) {
        super(builder);
    }

    /**
     * statusBarHiddenOnOpen(false) is what makes setupBasicViews add the status-bar inset as top
     * padding.
     */
    public static void show(Activity activity, OnLayoutStatusChangeListener layoutStatusChangeListener) {
        new Builder(activity)
                .statusBarHiddenOnOpen(false)
                .layoutStatusChangeListener(layoutStatusChangeListener)
                .id(ID)
                .title(LocalizedText.getResourceText(R.string.voice_control_check_title))
                .showClose(true)
                .layoutResId(R.layout.voice_control_check_enable_overlay)
                .show();
    }

    /**
     * Alpha 0.4 makes the disabled state visible, so the user can see OK stays unusable until the
     * switch is on.
     */
    private void updateConfirmButton(boolean enabled) {
        buttonOk.setEnabled(enabled);
        buttonOk.setAlpha(enabled ? 1.0f : 0.4f);
    }

    private void updateSwitchColor(boolean onOff) {
        // The accentDarker color is used when the switch is on and switch_off when it is off;
        // SRC_OVER paints that color over the track drawable.
        int color = ContextCompat.getColor(getContext(), onOff ? R.color.accentDarker : R.color.switch_off);
        swVoiceDataEnable.getTrackDrawable().setColorFilter(color, PorterDuff.Mode.SRC_OVER);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateSwitchColor(isChecked);
        updateConfirmButton(isChecked);
    }


    @Override
    protected void setUpViews(Builder builder) {
        // buttonOk must be assigned here, before updateConfirmButton and setupBasicViews use it.
        buttonOk = (Button) findViewById(R.id.buttonOk);
        swVoiceDataEnable = findViewById(R.id.swVoiceDataEnable);
        TextView tvBody1 = findViewById(R.id.tvBody1);
        TextView tvBody2 = findViewById(R.id.tvBody2);
        tvBody1.setText(LocalizedText.getResourceText(R.string.voice_control_check_message_1));
        tvBody2.setText(LocalizedText.getResourceText(R.string.voice_control_check_message_2));
        // Runs before the listener is attached, so setting this starting state triggers no
        // callback.
        swVoiceDataEnable.setChecked(false);
        updateConfirmButton(false);
        swVoiceDataEnable.setText(LocalizedText.getResourceText(R.string.voice_control_check_confirm));
        swVoiceDataEnable.setOnCheckedChangeListener(this);
        // Only this button stores voice control as enabled; leaving through the close button does
        // not touch Settings.
        buttonOk.setOnClickListener(view -> {
            Settings.setVoiceControlEnabled(true);
            animateOut(false);
        });
        // Runs last because it sets buttonOk's text, which needs the field assigned at the start
        // of this method.
        setupBasicViews(builder);
    }

    void setupBasicViews(Builder builder) {
        TextView tvTitle = findViewById(R.id.textViewTitle);
        tvTitle.setText(builder.title);
        ImageView buttonClose = findViewById(R.id.imageViewClose);
        buttonOk.setText(LocalizedText.getResourceText(R.string.common_ok));
        buttonClose.setVisibility(builder.showClose ? View.VISIBLE : View.GONE);
        // Animates out first, then reports to the click listener whether closeAction is OK. The
        // report is skipped when closeAction is NOTHING or no listener is set.
        buttonClose.setOnClickListener(view -> {
            animateOut(true);
            if (builder.closeAction != CloseAction.NOTHING && builder.clickListener != null) {
                builder.clickListener.onButtonClicked(this, builder.closeAction == CloseAction.OK);
            }
        });
        View rlContainer = findViewById(R.id.layoutContainer);
        // Top padding is 0 when the status bar is hidden on open, otherwise the current top inset.
        // For example, an inset of 72 px gives a top padding of 72 px, and the left, right and
        // bottom padding stay as they were.
        int topPadding = builder.statusBarHiddenOnOpen ? 0 : WindowInsetsHolder.getInstance().getTopInset();
        rlContainer.setPadding(rlContainer.getPaddingLeft(), topPadding, rlContainer.getPaddingRight(), rlContainer.getPaddingBottom());
    }
}
