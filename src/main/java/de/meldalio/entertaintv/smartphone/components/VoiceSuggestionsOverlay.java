/*
 * A full-screen overlay listing example voice commands. show builds it and, unlike
 * VoiceHistoryOverlay's show, returns the overlay to the caller. setUpViews first sets the title,
 * top padding and back button, then fills a RecyclerView with entries from SuggestionsProvider
 * through a ConversationEntriesAdapter. The adapter is themed with the voice kit's theme and has
 * disableInteractions called on it.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvotra.sdks.smartvoicekitui.SmartVoiceKitUi;
import com.welvotra.sdks.smartvoicekitui.screens.conversation.ConversationEntriesAdapter;

import de.meldalio.entertaintv.smartphone.R;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.voice.SuggestionsProvider;

@SuppressLint("ViewConstructor")
public class VoiceSuggestionsOverlay extends FullScreenOverlay {
    public static final int ID = 1011;

    public VoiceSuggestionsOverlay(Builder builder) {
        super(builder);
    }

    /**
     * Assigned in setupSuggestionsContent, and left null until setUpViews has run.
     */
    ConversationEntriesAdapter adapter;

    private void setupSuggestionsContent(Builder builder) {
        RecyclerView recyclerView = findViewById(R.id.suggestionsHolder);
        // LinearLayoutManager's default orientation is vertical, so the suggestions stack in one
        // column.
        recyclerView.setLayoutManager(new LinearLayoutManager(builder.activity));

        // Wraps the activity in SmartVoiceKitUi's theme resource, so the adapter inflates its rows
        // with that theme rather than with the activity's own.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(builder.activity, SmartVoiceKitUi.INSTANCE.getThemeResId());
        adapter = new ConversationEntriesAdapter(contextThemeWrapper);
        recyclerView.setAdapter(adapter);

        // The entries are loaded once during setup; nothing shown here replaces them afterwards.
        adapter.replaceEntries(SuggestionsProvider.getSuggestions());
        adapter.disableInteractions();
    }

    /**
     * Shows the overlay with no layout status listener and returns it.
     */
    public static FullScreenOverlay show(Activity activity) {
        return show(activity, null);
    }

    @Override
    protected void setUpViews(Builder builder) {
        // The basic views are set up before the list content.
        setupBasicViews(builder);
        setupSuggestionsContent(builder);
    }

    /**
     * Clears the title's click listener, pads the top by the status-bar inset unless the status
     * bar is hidden on open, and wires the back button.
     */
    public void setupBasicViews(Builder builder) {
        TextView tvTitle = findViewById(R.id.textViewTitle);
        tvTitle.setText(builder.title);
        tvTitle.setOnClickListener(null);

        final View rlContainer = findViewById(R.id.layoutContainer);
        // For example, with a 72 px inset and a visible status bar, the container gets 72 px of
        // top padding and keeps its other padding.
        int topPadding = builder.statusBarHiddenOnOpen ? 0 : WindowInsetsHolder.getInstance().getTopInset();
        rlContainer.setPadding(rlContainer.getPaddingLeft(), topPadding, rlContainer.getPaddingRight(), rlContainer.getPaddingBottom());

        TextView buttonBack = findViewById(R.id.textViewBack);
        buttonBack.setText(LocalizedText.getResourceText(R.string.common_back));
        buttonBack.setVisibility(View.VISIBLE);

        // Animates out, then reports to the click listener whether closeAction is OK, unless
        // closeAction is NOTHING or no listener is set.
        buttonBack.setOnClickListener(view -> {
            animateOut(false);
            if (builder.closeAction != CloseAction.NOTHING && builder.clickListener != null) {
                builder.clickListener.onButtonClicked(this, builder.closeAction == CloseAction.OK);
            }
        });
    }

    /**
     * Returns whatever Builder.show() produces, so callers can keep a handle on the overlay they
     * opened.
     */
    public static FullScreenOverlay show(Activity activity, OnLayoutStatusChangeListener layoutStatusChangeListener) {
        return new Builder(activity)
                .statusBarHiddenOnOpen(false)
                .layoutStatusChangeListener(layoutStatusChangeListener)
                .id(ID)
                .title(LocalizedText.getResourceText(R.string.voice_commands_info_title))
                .showClose(true)
                .layoutResId(R.layout.voice_suggestions_overlay)
                .show();
    }


}
