/*
 * Header for cast results showing the name, the roles and a localized result count, with the image
 * in front and a blurred copy behind it. setCount changes the count after construction, and the
 * new value is shown at the next bind. Both images load only after the view is measured.
 */
package app.search.items;

import android.view.ViewGroup;
import android.widget.ImageView;

import app.ui.holder.CastHeaderViewHolder;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import app.resources.DrawableIds;
import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class SearchHeaderItem extends Module<CastHeaderViewHolder> {
    private String name;
    private String roles;
    private String imageUrl;
    private int count;

    public SearchHeaderItem(String name, String roles, String imageUrl, int count) {
        this.name = name;
        this.roles = roles;
        this.imageUrl = imageUrl;
        this.count = count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onBindViewHolder(CastHeaderViewHolder holder) {
        holder.name.setText(name);
        holder.roles.setText(roles);
        // The count is inserted as text under the key items in the search_results string.
        holder.results.setText(LocalizedText.getFormattedResource(StringResources.search_results,
                KeyValue.ofSingle("items", count + "")));
    }

    @Override
    public CastHeaderViewHolder onCreateViewHolder(ModuleView root) {
        return new CastHeaderViewHolder(root);
    }

    @Override
    public void onViewMeasured(CastHeaderViewHolder holder) {
        // The foreground URL is built from the cover view itself, so it is requested here, after
        // measuring.
        ImageLoader
                .load(
                        ImageUrlBuilder
                                .buildViewImageUrl(imageUrl, holder.coverImage))
                .placeholder(DrawableIds.placeholder_cast_header)
                .into(holder.coverImage)
        ;

        holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.coverImage.getLayoutParams();
        // The top margin equals the total top window inset, so the image sits below the top
        // insets.
        layoutParams.topMargin = WindowInsetsHolder.getInstance().getTotalTopInset();

        // The background asks for a small scaled copy of 60 by 80 dp, turned into pixels, then
        // blurred with radius 80 and shown with no placeholder. At a density of 2 that request is
        // 120 by 160 px.
        ImageLoader
                .load(ImageUrlBuilder.buildScaledImageUrl(
                        imageUrl,
                        (int) AppUtils.dpToPx(60.0f),
                        (int) AppUtils.dpToPx(80.0f)))
                .placeholder(0)
                .parameter("blurRadius", 80)
                .into(holder.background);
    }
}
