/*
 * Shared base for fragments that show a list of modules through a ModuleAdapter bound to a
 * ModuleView. onCreate creates the layout notifier that onViewCreated uses, so these two calls
 * must run in that order. Subclasses must assign moduleView before onViewCreated, onPause and
 * onResume run, because those methods use it without a null check. onResume either creates the
 * adapter, adding an optional header from createHeaderModule, or refreshes stale modules. It then
 * binds the adapter and restores the scroll offset that onPause saved. When scrolling stops, the
 * visible index range is passed to the impression tracker.
 */
package app.details;

import app.core.TaskQueue;
import app.core.TeaserImpressionTracker;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.FontIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import app.core3.SessionApplication;

import de.meldalio.entertaintv.smartphone.activities.BaseActivity;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.concurrent.TimeUnit;

import module.adapter.ModuleAdapter;

import app.lanes.AttachedAdapterListener;

import app.download.Downloadable;

import app.text.FontSpan;

import kotlin.ranges.IntRange;

public abstract class BaseModuleFragment extends Fragment {

    /**
     * Minimum gap between two runs of refreshStaleModules, 3,000 ms. It is compared against
     * elapsedRealtime, not wall-clock time.
     */
    protected static final long FIRST_LOAD_DELAY_MS = TimeUnit.SECONDS.toMillis(3L);

    protected ModuleAdapter adapter;
    protected ModuleView moduleView;
    /**
     * Scroll offset saved in onPause and applied again in onResume. resetScroll sets it to zero,
     * so the next resume starts at the top.
     */
    protected int scrollPosition;
    /**
     * elapsedRealtime of the last stale-module refresh. It starts at 0, so the first check
     * measures the time since boot.
     */
    protected long lastLoadTime;
    protected TaskQueue exposureTracker = new TeaserImpressionTracker();

    protected LayoutNotifier viewHelper;

    /**
     * Passes the current adapter to the module again. The caller only passes modules it has
     * already checked to be AttachedAdapterListener; any other module would make the cast throw.
     */
    private void refreshModule(final Module m) {
        ((AttachedAdapterListener) m).onAdapterAttached(adapter);
    }

    /**
     * Replaces the item's title with the fixed delete-all string. The text gets the medium font,
     * or a default face when loading the font gives null, a size of 17 dip and the accent blue
     * colour. A null item is ignored.
     */
    protected void styleMenuTitle(final MenuItem item) {
        if (item != null) {
            final Typeface tf = ResourcesCompat.getFont(SessionApplication.getAppContext(), FontIds.teleneo_medium);
            final SpannableString spannableString = new SpannableString(getResources().getString(StringResources.my_content_delete_all));
            // TypefaceSpan(Typeface) needs API 28; older versions use FontSpan.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                spannableString.setSpan(
                    (tf != null) ? TypefaceSpanFactory.create(tf) : new TypefaceSpan("sans-serif"), 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                spannableString.setSpan(
                    (tf != null) ? new FontSpan(tf) : new FontSpan(Typeface.defaultFromStyle(Typeface.NORMAL)), 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            spannableString.setSpan(new AbsoluteSizeSpan(17, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SessionApplication.getAppContext(), ColorIds.accentBlue)), 0, spannableString.length(), 0);
            item.setTitle(spannableString);
        }
    }

    /**
     * Returns null when the activity is missing or is not a BaseActivity, so callers must handle
     * null.
     */
    protected BaseActivity getFragmentHost() {
        return (getActivity() instanceof BaseActivity) ? (BaseActivity) getActivity() : null;
    }

    /**
     * Hook for subclasses. onResume adds the returned module as the first entry, but only when it
     * creates a new adapter and the result is non-null.
     */
    protected Module createHeaderModule() {
        return null;
    }

    public ModuleView getModuleView() {
        return moduleView;
    }

    protected NavigationHost getToolbarHost() {
        if (getActivity() instanceof NavigationHost) {
            return (NavigationHost) getActivity();
        }

        return null;
    }

    /**
     * Runs only when the view and a non-empty adapter exist and at least 3 seconds have passed
     * since the last run. Any Downloadable module sets the flag for a single adapter-wide change
     * notification after the loop. Other AttachedAdapterListener modules are attached again one by
     * one. Both kinds of work are posted to run later on the view's thread. Example: with
     * lastLoadTime at 10,000 ms and the clock at 12,500 ms, the gap is 2,500 ms, which is below
     * 3,000, so nothing happens.
     */
    public void refreshStaleModules() {
        long l = SystemClock.elapsedRealtime() - lastLoadTime;
        if (moduleView != null && adapter != null && !adapter.isEmpty() && l >= FIRST_LOAD_DELAY_MS) {
            boolean asc = false;

            for (Module m : adapter) {
                if (m instanceof Downloadable) {
                    asc = true;
                } else if (m instanceof AttachedAdapterListener) {
                    moduleView.post(() -> refreshModule(m));
                }
            }

            if (asc) {
                moduleView.post(adapter::notifyModulesChanged);
            }

            // The timestamp only moves when a refresh actually ran, so skipped calls don't extend
            // the wait.
            lastLoadTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Kotlin's IntRange includes both ends, so visible indices 3 and 7 give 3..7, which covers
     * five items. drain is called right after each enqueue.
     */
    protected void reportVisibleRange() {
        int firstVisibleIndex = moduleView.getFirstVisibleIndex();
        int lastVisibleIndex = moduleView.getLastVisibleIndex();
        exposureTracker.enqueue(adapter, new IntRange(firstVisibleIndex, lastVisibleIndex));
        exposureTracker.drain();
    }

    public void resetScroll() {
        scrollPosition = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewHelper = new LayoutNotifier();
    }

    @Override
    public void onPause() {
        scrollPosition = moduleView.getScroll();

        AppUtils.cancelAllTasks(adapter);
        AppUtils.resetAdapterDelayed(this, moduleView);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter is built only when none exists; an existing adapter keeps its modules and
        // is checked for staleness instead.
        if (adapter == null) {
            adapter = new ModuleAdapter();
            Module m = createHeaderModule();
            if (m != null) {
                adapter.addModule(m);
            }
        } else {
            // also refresh stale modules
            refreshStaleModules();
        }

        moduleView.setAdapter(adapter);
        // The scroll offset is applied after the adapter is bound, so it refers to the bound
        // content.
        moduleView.setScroll(scrollPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment gets layout notifications only if it implements LayoutAwareView; otherwise
        // null is passed.
        LayoutAwareView l = (this instanceof LayoutAwareView ? (LayoutAwareView) this : null);
        viewHelper.notifyIfLaidOut(view, l);

        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            AppUtils.applyStatusBarPadding(toolbar);
        }

        // Impressions are reported only when scrolling comes to rest, not on every scroll frame.
        moduleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleRange();
                }
            }
        });

        refreshStaleModules();
    }
}
