/*
 * Shows a settings screen that explains clearing bookmarks and offers a single clear button, which
 * opens a confirmation bottom sheet. Confirming stores the current clock time as the
 * continue-watching clear timestamp, shows a snackbar and closes the sheet, while cancelling only
 * closes the sheet. Nothing is deleted here; the stored timestamp is the only effect. On tablets
 * the toolbar is hidden but still carries the cast menu.
 */
package app.settings;

import time.Clock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.core3.SessionApplication;

import cast.CastUtils;

import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import java.util.Collections;

import app.modules.SheetMessageModule;

import resources.R;

public class ClearBookmarksFragment extends Fragment {
    /**
     * Held as fields so the same listener instances are handed to every confirmation sheet that
     * showConfirmationSheet builds.
     */
    private View.OnClickListener cancelClickListener = this::onCancelClicked;
    private View.OnClickListener confirmClickListener = this::onConfirmClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_clear_bookmarks, container, false);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // When AppUtils.isTablet() is true the toolbar is hidden but still gets the cast menu
        // below.
        if (!AppUtils.isTablet()) {
            AppUtils.applyStatusBarPadding(toolbar);
            toolbar.setTitle(LocalizedText.getResourceText(R.string.settings_clear_bookmarks_cache_title));
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        toolbar.inflateMenu(R.menu.cast);
        // The hosting activity is cast to BaseCastActivity, so hosting this fragment in any other
        // activity type throws ClassCastException here.
        CastUtils.addCastMenuItemForActivity(SessionApplication.getAppContext(), toolbar.getMenu(), R.id.menuCast, (BaseCastActivity) getActivity());

        TextView text = v.findViewById(R.id.textClearBookmark);
        text.setText(LocalizedText.getResourceText(R.string.settings_clear_bookmarks_cache_text_html));

        Button clear = v.findViewById(R.id.buttonClear);
        clear.setOnClickListener(this::onClearClicked);
        clear.setText(LocalizedText.getResourceText(R.string.grid_clear_all));

        return v;
    }

    private void onClearClicked(View v) {
        showConfirmationSheet();
    }

    private void onBackClicked(View v) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    private void showConfirmationSheet() {
        // The message module carries both buttons, with cancel on the left-hand argument and OK on
        // the right, each wired to the matching field listener.
        SheetMessageModule infoMessage = new SheetMessageModule(LocalizedText.getResourceText(R.string.settings_clear_bookmarks_text),
            LocalizedText.getResourceText(R.string.common_cancel),
            LocalizedText.getResourceText(R.string.common_ok),
            cancelClickListener,
            confirmClickListener);

        new BottomSheet.Builder(getActivity())
            .modules(Collections.singletonList(infoMessage))
            .title(LocalizedText.getResourceText(R.string.settings_clear_bookmarks_cache_title))
            .showClose(true)
            .show();
    }

    private void onConfirmClicked(View v) {
        // Clearing is recorded only as a point in time taken from the shared Clock, not by
        // removing stored entries.
        Settings.setContinueWatchingClearTimestamp(Clock.getInstance().getCurrentTime());
        Snackbar.message(getContext(), LocalizedText.getResourceText(R.string.settings_clear_bookmarks_done));
        // The sheet is closed after the snackbar is queued, so the confirmation message is shown
        // even though the sheet goes away.
        BottomSheet.tryToClose(getActivity());
    }

    private void onCancelClicked(View v) {
        BottomSheet.tryToClose(getActivity());
    }
}
