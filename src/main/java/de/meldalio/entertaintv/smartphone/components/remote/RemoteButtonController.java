/*
 * Shared click handling for remote buttons. initButton stores a key code in the view's tag, makes
 * this controller the click listener and sets the spoken description. onClick gives haptic
 * feedback and forwards the tagged key to the listener.
 */
package de.meldalio.entertaintv.smartphone.components.remote;

import android.view.View;

import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

abstract public class RemoteButtonController implements View.OnClickListener {

    protected RemoteControllerListener listener;

    protected void initButton(View view, RemoteKeyCode key, int descriptionKey) {
        view.setOnClickListener(this);
        view.setTag(key);
        view.setContentDescription(LocalizedText.getContentDescription(descriptionKey));
    }

    @Override
    public void onClick(View v) {
        AppUtils.performHaptic(v);

        // A view with no RemoteKeyCode tag, or a click with no listener set, still gets haptic
        // feedback but sends nothing.
        if (listener != null && v.getTag() instanceof RemoteKeyCode) {
            listener.onKeyPressed((RemoteKeyCode) v.getTag());
        }
    }

    public void setListener(RemoteControllerListener listener) {
        this.listener = listener;
    }
}
