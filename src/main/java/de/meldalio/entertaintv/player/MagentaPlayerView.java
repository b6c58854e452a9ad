/*
 * A player view that only chains its constructors to the styled base view and writes one info log
 * line each time an instance is built.
 */
package de.meldalio.entertaintv.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import de.meldalio.entertaintv.player.utils.MagentaStyledPlayerView;

public class MagentaPlayerView extends MagentaStyledPlayerView {

    public MagentaPlayerView(Context context) {
        this(context, null);
    }

    public MagentaPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagentaPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.i("AndroidXMedia3", "AndroidXMedia3/1.3.0");
    }

}
