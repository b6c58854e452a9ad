/*
 * Maps data objects to UI pieces through ordered lists of builders: fragment builders produce
 * Fragments and widget builders produce Modules. Builders are registered with chainable add
 * methods. Each create call walks its list in insertion order, asks canBuild, and returns the
 * first accepting builder's result. createWidgets applies createWidget to each list item and keeps
 * only the items some builder accepted.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.List;

public class ViewBuilderRegistry
{
    public interface FragmentBuilder<DataType>
    {
        @NonNull
        Fragment buildFragment(@NonNull DataType virtualChannel);

        boolean canBuild(@NonNull DataType virtualChannel);
    }

    public interface WidgetBuilder<DataType>
    {
        @NonNull
        Module buildWidget(@NonNull DataType virtualChannel);

        boolean canBuild(@NonNull DataType virtualChannel);
    }

    /**
     * Raw builder types let any object reach canBuild; a ClassCastException thrown there or while
     * building is treated as the builder not applying.
     */
    private ArrayList<WidgetBuilder> _widgetBuilders = new ArrayList<>();

    private ArrayList<FragmentBuilder> _fragmentBuilders = new ArrayList<>();

    /**
     * Turns a null result from a builder that accepted the item into a NullPointerException naming
     * that builder's class; this is not a ClassCastException, so the create loops let it
     * propagate.
     */
    private <T> T requireBuilt(@NonNull Object builder, T result)
    {
        if (result == null)
        {
            throw new NullPointerException(
                "Builder returned null. This should not happen, fix " + builder.getClass().getSimpleName()
                    + "\".canBuild()\" method");
        }

        return result;
    }

    @Nullable
    public Fragment createFragment(@Nullable final Object virtualChannel)
    {
        if (virtualChannel != null)
        {
            for (final FragmentBuilder fragmentBuilder : _fragmentBuilders)
            {
                try
                {
                    // A ClassCastException from canBuild or the build call moves on to the next
                    // builder; a null item skips the loop and yields null.
                    if (fragmentBuilder.canBuild(virtualChannel))
                    {
                        return requireBuilt(fragmentBuilder, fragmentBuilder.buildFragment(virtualChannel));
                    }
                }
                catch (ClassCastException e)
                {

                }
            }
        }

        return null;
    }

    @Nullable
    public Module createWidget(@Nullable final Object virtualChannel)
    {
        if (virtualChannel != null)
        {
            for (final WidgetBuilder widgetBuilder : _widgetBuilders)
            {
                try
                {
                    if (widgetBuilder.canBuild(virtualChannel))
                    {
                        return requireBuilt(widgetBuilder, widgetBuilder.buildWidget(virtualChannel));
                    }
                }
                catch (ClassCastException e)
                {

                }
            }
        }
        return null;
    }

    @NonNull
    public List<Module> createWidgets(@Nullable final List<?> virtualChannels)
    {
        // Returns an empty list for null input, and items no builder accepts are left out, e.g.
        // three items with one unmatched give two modules.
        final ArrayList<Module> views = new ArrayList<>();
        if (virtualChannels != null)
        {
            for (Object vc : virtualChannels)
            {
                final Module v = createWidget(vc);
                if (v != null)
                {
                    views.add(v);
                }
            }
        }

        return views;
    }

    @NonNull
    public ViewBuilderRegistry addFragmentBuilder(final FragmentBuilder fragmentBuilder)
    {
        // Null builders and builders already registered by equals are ignored, so adding the same
        // factory twice keeps its first position.
        if (fragmentBuilder != null && !_fragmentBuilders.contains(fragmentBuilder))
        {
            _fragmentBuilders.add(fragmentBuilder);
        }
        return this;
    }

    @NonNull
    public ViewBuilderRegistry addWidgetBuilder(final WidgetBuilder widgetBuilder)
    {
        if (widgetBuilder != null && !_widgetBuilders.contains(widgetBuilder))
        {
            _widgetBuilders.add(widgetBuilder);
        }

        return this;
    }
}
