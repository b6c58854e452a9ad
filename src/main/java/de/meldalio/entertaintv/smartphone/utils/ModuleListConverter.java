package de.meldalio.entertaintv.smartphone.utils;

import module.adapter.ModuleAdapter;

import hu.sydator.commons.widgets.modular.c_2;

import java.util.ArrayList;
import java.util.List;

public final class ModuleListConverter {

    /**
     * Copies every module, from index 0 to adapter.n() - 1, into a new list sized up front.
     */
    public static List<c_2<?>> toWidgetList(ModuleAdapter adapter) {
        List<c_2<?>> modules = new ArrayList<>(adapter.n());

        for (int i = 0; i < adapter.n(); i++)
            modules.add(adapter.getModule(i));

        return modules;
    }
}
