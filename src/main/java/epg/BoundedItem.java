package epg;

import android.graphics.Rect;

/**
 * An element of the programme guide placed at fixed bounds in the guide's content coordinates.
 */
public interface BoundedItem {

    Rect getBounds();
}
