/*
 * Wires the bottom row of the remote. Back, search and record each send a fixed key code through
 * the click handler inherited from RemoteButtonController. The numpad button instead opens a
 * bottom sheet with a numpad module, which is given the same listener.
 */
package de.meldalio.entertaintv.smartphone.components.remote;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.remote.NumpadAdapter;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.Collections;

public class BottomBarController extends RemoteButtonController {

    private View viewBack;
    private View viewSearch;
    private View viewRecord;
    private View viewNumPad;

    public BottomBarController(View rootView) {
        viewBack = rootView.findViewById(ViewIds.imageViewActionBack);
        viewSearch = rootView.findViewById(ViewIds.imageViewActionSearch);
        viewRecord = rootView.findViewById(ViewIds.imageViewActionRecord);
        viewNumPad = rootView.findViewById(ViewIds.imageViewActionNumpad);

        initButton(viewBack, RemoteKeyCode.BACK_KEY, StringResources.cd_remote_back);
        initButton(viewSearch, RemoteKeyCode.SEARCH_KEY, StringResources.cd_remote_search);
        initButton(viewRecord, RemoteKeyCode.RECORD_KEY, StringResources.cd_remote_record);

        // The numpad gets this controller as its click listener but no key tag, so onClick below
        // must catch it before the base handler, which would drop it.
        viewNumPad.setOnClickListener(this);
        viewNumPad.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_remote_numpad));
    }

    private void showNumPad(AppCompatActivity activity) {
        new BottomSheet.Builder(activity)
            .modules(Collections.singletonList(new NumpadAdapter(listener)))
            .showClose(true)
            .show();
    }

    @Override
    public void onClick(View v) {
        if (v == viewNumPad) {
            AppUtils.performHaptic(v);
            // Casts the view's context, so this throws ClassCastException if the root view was not
            // inflated with an AppCompatActivity context.
            showNumPad((AppCompatActivity) v.getContext());
        } else {
            super.onClick(v);
        }
    }
}
