package hu.sydator.commons.widgets.modular;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import module.adapter.ModuleAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * The modular list: a RecyclerView laid out by a {@link ModuleLayoutManager}, showing the modules
 * of a ModuleAdapter.
 */
public class ModuleView extends RecyclerView {

    /**
     * What a module layout may read of the list it is laid out in.
     */
    public interface LayoutContext {
        int getContentSize();

        int getViewportSize();

        int getItemSpacing();

        boolean isVertical();
    }

    private final ModuleAttributes attributes;
    private final Set<Module> checkedModules = new HashSet<>();
    private View.OnClickListener onModuleClickListener;

    public ModuleView(Context context) {
        this(context, null);
    }

    public ModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attributes = new ModuleAttributes(this, attrs);
        setLayoutManager(new ModuleLayoutManager(this));
    }

    public ModuleAttributes getAttributes() {
        return attributes;
    }

    public boolean isVertical() {
        return attributes.isVertical();
    }

    @Override
    public ModuleLayoutManager getLayoutManager() {
        return (ModuleLayoutManager) super.getLayoutManager();
    }

    @Override
    public ModuleAdapter getAdapter() {
        return (ModuleAdapter) super.getAdapter();
    }

    public int getScroll() {
        return getLayoutManager().getScrollOffset();
    }

    public void setScroll(int scroll) {
        getLayoutManager().setScrollOffset(scroll);
        requestLayout();
    }

    /**
     * Scrolls smoothly until the module at position stands offset pixels into the list.
     */
    public void smoothScrollToPosition(int position, int offset) {
        getLayoutManager().setRequestScrollTo(position, offset, true, false);
        requestLayout();
    }

    public int getFirstVisibleIndex() {
        return getLayoutManager().getFirstVisibleIndex();
    }

    public int getLastVisibleIndex() {
        return getLayoutManager().getLastVisibleIndex();
    }

    public boolean isModuleChecked(Module module) {
        return checkedModules.contains(module);
    }

    public View.OnClickListener getOnModuleClickListener() {
        return onModuleClickListener;
    }

    /**
     * Binds the modules on screen again, so they show their current state.
     */
    public void rebindVisibleModules() {
        int first = getFirstVisibleIndex();
        int last = getLastVisibleIndex();
        if (getAdapter() != null && first >= 0 && last >= first) {
            getAdapter().notifyItemRangeChanged(first, last - first + 1);
        }
    }
}
