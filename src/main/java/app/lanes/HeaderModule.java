/*
 * Shows a row with a title, optional button text and a background above a nested carousel of child
 * modules kept in its own adapter. Children get the shared static default layout when they are
 * added. Binding hands over the adapter, restores the scroll offset and fills the title and
 * button. The background is applied later, in onViewMeasured, choosing an image first, then a
 * colour, then nothing. The offset is saved on detach and restored on attach, so the row keeps its
 * position across recycling.
 */
package app.lanes;

import android.graphics.Color;
import android.text.Spannable;
import android.view.View;

import de.meldalio.entertaintv.smartphone.components.CustomGridModuleLayout;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ModuleListConverter;

import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.ui.holder.CarouselWithTitleViewHolder;
import app.detail.modules.ModuleProvider;
import module.adapter.ModuleAdapter;

import hu.sydator.commons.widgets.modular.ModuleLayoutManager;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import java.util.List;

public class HeaderModule extends Module<CarouselWithTitleViewHolder> implements ModuleProvider {
    /**
     * Static and public, so every instance shares it, and a change affects children added
     * afterwards by any instance.
     */
    public static ModuleLayoutManager.ModuleLayout defaultLayout = new CustomGridModuleLayout().setDividers(DimenResources.module_asset_divider, 0);

    // logic data
    protected ModuleAdapter adapter = new ModuleAdapter();
    protected String key;
    protected boolean sticky;

    // view model
    protected int scroll = 0;
    protected CharSequence title;
    protected String imageUrl;
    /**
     * Colour string, normalised in the constructor to contain a '#'; null means there is no colour
     * fallback.
     */
    protected String backgroundColor;
    /**
     * Holds the button text; null hides the button row.
     */
    protected String subtitle;

    public HeaderModule(CharSequence title, String backgroundColor, String backgroundImageUrl, String buttonText) {
        this.title = title;
        this.imageUrl = backgroundImageUrl;
        this.subtitle = buttonText;
        // Adds '#' only when it appears nowhere in the string: "FF0000" becomes "#FF0000", while
        // "#FF0000" is kept as is, and null stays null.
        if (backgroundColor != null && !backgroundColor.contains("#")) {
            backgroundColor = "#" + backgroundColor;
        }
        this.backgroundColor = backgroundColor;
    }

    public HeaderModule setSticky(boolean sticky) {
        this.sticky = sticky;
        return this;
    }

    @Override
    public boolean isSelectable() {
        // Selectability follows the flag set by setSticky; isSticky is not overridden here.
        return sticky;
    }

    @Override
    public List<Module<?>> getModules() {
        return ModuleListConverter.toWidgetList(adapter);
    }

    @Override
    public String getTrackingKey() {
        return key;
    }

    public HeaderModule setKey(String key) {
        this.key = key;
        return this;
    }

    public HeaderModule addModule(Module item) {
        adapter.addModule(item.setModuleLayout(defaultLayout));
        return this;
    }

    public HeaderModule addModules(List<Module> items) {
        for (Module item : items) {
            adapter.addModule(item.setModuleLayout(defaultLayout));
        }
        return this;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void onBindViewHolder(CarouselWithTitleViewHolder holder) {
        holder.nestedModuleView.swapAdapter(adapter, false);
        holder.nestedModuleView.setScroll(scroll);

        // Plain titles are shown in capitals, while Spannable titles skip all-caps so their
        // styling is kept.
        boolean styledTitle = title instanceof Spannable;
        holder.title.setAllCaps(!styledTitle);
        holder.title.setText(title);
        holder.title.setEllipsize(null);
        // The title is concatenated into a String for the formatted content description under the
        // key "title".
        holder.title.setContentDescription(LocalizedText.getFormattedContentDescription(StringResources.cd_header, KeyValue.ofSingle("title", "" + title)));

        // Without button text the button row is removed from layout; otherwise it is shown and
        // filled.
        if (subtitle == null) {
            holder.buttonLayout.setVisibility(View.GONE);
        } else {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.buttonText.setText(subtitle);
        }
    }

    @Override
    public CarouselWithTitleViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new CarouselWithTitleViewHolder(moduleView);
    }

    @Override
    public void onViewAttachedToWindow(CarouselWithTitleViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.nestedModuleView.swapAdapter(adapter, false);
        holder.nestedModuleView.setScroll(scroll);
    }

    @Override
    public void onViewDetachedFromWindow(CarouselWithTitleViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        scroll = holder.nestedModuleView.getScroll();
    }

    @Override
    public void onViewMeasured(CarouselWithTitleViewHolder holder) {
        super.onViewMeasured(holder);
        // The background is set after measuring, not on bind. The image URL takes priority over
        // the colour, and the image loader shows the placeholder until the image arrives.
        if (imageUrl != null) {
            holder.backgroundGradient.setVisibility(View.VISIBLE);
            ImageLoader.load(imageUrl)
                    .placeholder(DrawableIds.placeholder_vod)
                    .into(holder.background);
        } else if (backgroundColor != null) {
            holder.backgroundGradient.setVisibility(View.VISIBLE);
            // Color.parseColor throws on a string it cannot parse, so the normalised '#' form is
            // needed here.
            holder.background.setBackgroundColor(Color.parseColor(backgroundColor));
            // Clears any image left from a previous binding of this recycled view.
            holder.background.setImageDrawable(null);
        } else {
            holder.backgroundGradient.setVisibility(View.GONE);
            // With neither image nor colour, both background and image are reset, so nothing from
            // an earlier row remains.
            holder.background.setBackgroundColor(0);
            holder.background.setImageDrawable(null);
        }
    }

    public void setScroll(int scroll) {
        this.scroll = scroll;
    }
}
