package chromecast;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (stubs/, not the product's code) for the cast framework's button factory: the menu item's
 * media route button looks for the routes of the shared cast context's selector (the stand-in
 * Chromecast among them).
 */
@Implements(CastButtonFactory.class)
public class ShadowCastButtonFactory
{
    @Implementation
    protected static MenuItem setUpMediaRouteButton(Context context, Menu menu, int itemId)
    {
        MenuItem item = menu.findItem(itemId);
        if (item == null || !(MenuItemCompat.getActionProvider(item) instanceof MediaRouteActionProvider))
        {
            throw new IllegalArgumentException("menu item " + itemId + " has no media route button");
        }
        ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(item)).setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
        return item;
    }
}
