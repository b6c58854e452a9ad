package hu.sydator.commons.widgets.modular;

import android.content.Context;
import android.util.AttributeSet;

import module.adapter.ModuleAdapter;

/**
 * A view that shows one module, set by setModule in place of the one before.
 */
public class SingleModuleView extends StaticModuleView {
    private final ModuleAdapter adapter = new ModuleAdapter();

    public SingleModuleView(Context context) {
        this(context, null);
    }

    public SingleModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAdapter(adapter);
    }

    public void setModule(Module module) {
        adapter.clearModules();
        adapter.addModule(module);
    }
}
