/*
 * Binds the rewind, play/pause and fast-forward buttons to their key codes. All three are exposed
 * for the base class's resizing, so one setCircleButtonSize call sizes the whole player row with a
 * centred 24dp inner area. Clicks go through the inherited handler, which forwards each button's
 * tagged key code to the listener.
 */
package de.meldalio.entertaintv.smartphone.components.remote;

import android.view.View;

import app.resources.StringResources;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;

public class PlayerButtonBarController extends CircleRemoteButtonController {

    private View viewRewind;
    private View viewPlayPause;
    private View viewActionForward;

    public PlayerButtonBarController(View rootView) {
        viewRewind = rootView.findViewById(ViewIds.imageViewActionRewind);
        viewPlayPause = rootView.findViewById(ViewIds.imageViewActionPlayPause);
        viewActionForward = rootView.findViewById(ViewIds.imageViewActionForward);

        initButton(viewRewind, RemoteKeyCode.FBWD_KEY, StringResources.cd_remote_rewind);
        initButton(viewPlayPause, RemoteKeyCode.PAUSEPLAY_KEY, StringResources.cd_remote_play_pause);
        initButton(viewActionForward, RemoteKeyCode.FFWD_KEY, StringResources.cd_remote_fast_forward);
    }

    @Override
    protected View[] getResizableButtons() {
        return new View[]{viewRewind, viewPlayPause, viewActionForward};
    }

}
