/*
 * A full-screen overlay that shows the voice conversation history in a ConversationFragment. show
 * builds it with its layout and title. setUpViews first wires the title, top padding, menu button
 * and back button in setupBasicViews, then puts a new ConversationFragment into the container
 * through a fragment transaction. The menu button opens that fragment's action menu, and the back
 * button animates the overlay out and notifies the builder's click listener.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welvotra.sdks.smartvoicekitui.screens.conversation.ConversationFragment;

import de.meldalio.entertaintv.smartphone.R;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

@SuppressLint("ViewConstructor")
public class VoiceHistoryOverlay extends FullScreenOverlay{
    public static final int ID = 1010;

    /**
     * Set in showHistoryContent. The menu button's listener reads this field at click time, which
     * works because setUpViews runs showHistoryContent right after setupBasicViews, before any
     * click can happen.
     */
    private ConversationFragment voiceHistoryFragment;

    public VoiceHistoryOverlay(Builder builder) {
        super(builder);
    }


    private void setupBasicViews(Builder builder) {
        TextView tvTitle = findViewById(R.id.textViewTitle);
        tvTitle.setText(builder.title);
        // Clears any click listener on the title, so tapping it triggers no action.
        tvTitle.setOnClickListener(null);
        final View rlContainer = findViewById(R.id.layoutContainer);
        int topPadding = builder.statusBarHiddenOnOpen ? 0 : WindowInsetsHolder.getInstance().getTopInset();
        rlContainer.setPadding(rlContainer.getPaddingLeft(), topPadding, rlContainer.getPaddingRight(), rlContainer.getPaddingBottom());

        ImageView menuButton = findViewById(R.id.actionButton);
        // Gravity.END anchors the fragment's action menu to the end edge of the menu button.
        menuButton.setOnClickListener(view -> voiceHistoryFragment.showActionMenu(menuButton, Gravity.END));

        // Reuses the textViewBack view as the visible way out, with localized "back" text.
        TextView buttonBack = findViewById(R.id.textViewBack);
        buttonBack.setText(LocalizedText.getResourceText(R.string.common_back));
        buttonBack.setVisibility(View.VISIBLE);

        buttonBack.setOnClickListener(view -> {
            animateOut(false);
            // The listener is told whether closeAction is OK; it is not called when closeAction is
            // NOTHING or no listener was given.
            if (builder.closeAction != CloseAction.NOTHING && builder.clickListener != null) {
                builder.clickListener.onButtonClicked(this, builder.closeAction == CloseAction.OK);
            }
        });
    }

    /**
     * Shows the overlay with no layout status listener.
     */
    public static void show(Activity activity) {
        show(activity, null);
    }

    private void showHistoryContent() {
        // A fresh fragment is created each time the views are set up, and this field is pointed at
        // it.
        ConversationFragment fragment = ConversationFragment.Companion.newInstance(false, false);
        voiceHistoryFragment = fragment;

        // The container's context is cast to AppCompatActivity to reach the support
        // FragmentManager, so the overlay must sit in an AppCompatActivity or this throws
        // ClassCastException.
        final FragmentManager fragmentManager = ((AppCompatActivity) findViewById(R.id.container).getContext()).getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment already occupies the container before adding this one;
        // commit only schedules the change, so the fragment attaches a little later.
        transaction.replace(R.id.container, fragment);
        transaction.commit();

    }

    @Override
    protected void setUpViews(Builder builder) {
        setupBasicViews(builder);
        showHistoryContent();
    }

    /**
     * Builds the overlay with the status bar kept visible, so setupBasicViews pads the top by the
     * inset.
     */
    public static void show(Activity activity, OnLayoutStatusChangeListener layoutStatusChangeListener) {
        new Builder(activity)
                .statusBarHiddenOnOpen(false)
                .layoutStatusChangeListener(layoutStatusChangeListener)
                .id(ID)
                .title(LocalizedText.getResourceText(R.string.settings_voice_history_title))
                .showClose(true)
                .layoutResId(R.layout.voice_control_history_overlay)
                .show();
    }


}
