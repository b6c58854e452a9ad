/*
 * Creates a new, empty picture-in-picture params builder on each call.
 */
package app.player;

import android.app.PictureInPictureParams;

public final class PipParamsFactory {

    public static PictureInPictureParams.Builder createParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

}
