/*
 * Asks the user for a new position for a channel and passes the answer back through the navigation
 * manager. newInstance stores the channel name in the arguments, and onCreateView shows it with an
 * input field and cancel and save buttons. Save, cancel, toolbar navigation and the back key all
 * end in finishWithResult. That method stores the chosen index, or -1 for no move, as pending
 * arguments under "moveResult" and then presses back. The moveDone flag stops later back presses
 * from producing another result.
 */
package app.settings;

import text.TextWatcherAdapter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.BundleFactory;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;

public class MoveChannelFragment extends Fragment implements BackPressInterceptor {

    /**
     * Set once a result has been handed back; from then on onBackPressed lets back presses through
     * instead of intercepting them.
     */
    private boolean moveDone;
    private Button saveButton;

    /**
     * Example: typing "3" and saving stores 3 under "moveResult", while cancelling stores -1. A
     * fade transition is set as pending before back is pressed. getNavigationHost returns a host
     * only when the activity implements NavigationHost.
     */
    private void finishWithResult(int newIndex) {
        moveDone = true;
        final Bundle args = BundleFactory.bundleWithInt("moveResult", newIndex);
        final NavigationManager navigationManager = getNavigationHost().getNavigationManager();
        navigationManager.setPendingArguments(args);
        navigationManager.setPendingTransition(NavigationManager.TransitionType.FADE);
        AppUtils.pressBackIfAlive(getActivity());
    }

    /**
     * onCreateView reads "channelName" from the arguments set here, so the fragment should be
     * created through this factory.
     */
    public static MoveChannelFragment newInstance(String channelName) {
        MoveChannelFragment fragment = new MoveChannelFragment();
        fragment.setArguments(BundleFactory.bundleWithString("channelName", channelName));
        return fragment;
    }

    private NavigationHost getNavigationHost() {
        if (getActivity() instanceof NavigationHost) {
            return ((NavigationHost) getActivity());
        }
        return null;
    }

    private void onNavigationClick(View v) {
        finishWithResult(-1);
    }

    private void onCancelClick(View v) {
        finishWithResult(-1);
    }

    /**
     * If the text does not parse as an int, for example an empty field, letters or a value beyond
     * the int range, a generic error snackbar appears and the screen stays open.
     */
    private void onSaveClick(EditText editText, View v) {
        try {
            String index = editText.getText().toString();
            finishWithResult(Integer.parseInt(index));
        } catch (Exception e) {
            Snackbar.error(getContext(), LocalizedText.getResourceText(StringResources.common_error));
        }
    }

    private static void showKeyboard(final EditText editText) {
        AppUtils.showKeyboard(editText);
    }

    /**
     * A disabled save button is also dimmed to 40% opacity.
     */
    private void updateSaveButton(boolean enabled) {
        saveButton.setEnabled(enabled);
        saveButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Consumes the first back press and turns it into a -1 result. Once moveDone is set it returns
     * false so navigation proceeds.
     */
    @Override
    public boolean onBackPressed() {
        if (moveDone) {
            return false;
        }
        finishWithResult(-1);
        return true;
    }

    /**
     * Enables save exactly when the field holds at least one character; whether the text is a
     * valid number is checked only on click.
     */
    private final TextWatcher textWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton(!TextUtils.isEmpty(s));
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_move_channel, container, false);

        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(LocalizedText.getResourceText(StringResources.channel_management_move_channels_title));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        AppUtils.applyStatusBarPadding(toolbar);

        EditText editText = view.findViewById(ViewIds.editText);
        TextView textViewChannelName = view.findViewById(ViewIds.textViewChannelName);
        textViewChannelName.setText(getArguments().getString("channelName"));
        TextView textViewDescription = view.findViewById(ViewIds.textViewDescription);
        textViewDescription.setText(LocalizedText.getResourceText(StringResources.channel_management_type_in_new_position));

        Button cancelButton = view.findViewById(ViewIds.buttonCancel);
        saveButton = view.findViewById(ViewIds.buttonSave);
        cancelButton.setText(LocalizedText.getResourceText(StringResources.common_cancel));
        saveButton.setText(LocalizedText.getResourceText(StringResources.channel_management_save));
        // Sets the initial button state before the watcher is attached, because the watcher reacts
        // only to later edits.
        updateSaveButton(!TextUtils.isEmpty(editText.getText()));
        editText.addTextChangedListener(textWatcher);

        cancelButton.setOnClickListener(this::onCancelClick);
        saveButton.setOnClickListener(v -> onSaveClick(editText, v));

        editText.requestFocus();
        // Focus is requested first, and the keyboard is shown 200 ms later through a runnable
        // posted on the field.
        editText.postDelayed(() -> showKeyboard(editText), 200);

        return view;
    }
}
