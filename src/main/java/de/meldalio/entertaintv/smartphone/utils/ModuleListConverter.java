package de.meldalio.entertaintv.smartphone.utils;

import module.adapter.ModuleAdapter;

import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.List;

public final class ModuleListConverter {

    /**
     * Copies every module, from index 0 to adapter.getItemCount() - 1, into a new list sized up front.
     */
    public static List<Module<?>> toWidgetList(ModuleAdapter adapter) {
        List<Module<?>> modules = new ArrayList<>(adapter.getItemCount());

        for (int i = 0; i < adapter.getItemCount(); i++)
            modules.add(adapter.getModule(i));

        return modules;
    }
}
