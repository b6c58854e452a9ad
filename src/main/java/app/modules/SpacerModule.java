/*
 * A list row with no content that adds vertical space. Its height is either a fixed pixel value or
 * a dimension resource, and its background color defaults to transparent. Each bind writes the
 * height into the item view's existing layout params and sets the color.
 */
package app.modules;

import android.graphics.Color;
import android.view.ViewGroup;

import app.ui.holder.ContentViewHolder;

import hu.sydator.commons.widgets.modular.ModuleView;

public class SpacerModule extends hu.sydator.commons.widgets.modular.Module<ContentViewHolder> {

    /**
     * A value of -1 means no fixed height was given, so the height comes from the dimension
     * resource in heightResId.
     */
    private float fixedHeight = -1;
    private int backgroundColor = Color.TRANSPARENT;
    private int heightResId;

    public SpacerModule(int heightResId) {
        this.heightResId = heightResId;
    }

    public SpacerModule(float fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder) {
        // A fixed height is truncated to whole pixels, so 12.7f gives 12. Without one, the
        // resource is converted to a pixel size.
        int height = fixedHeight > -1 ? (int) fixedHeight : holder.getContext().getResources().getDimensionPixelSize(heightResId);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.height = height;
        holder.itemView.setLayoutParams(layoutParams);
        holder.itemView.setBackgroundColor(backgroundColor);
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ModuleView parent) {
        return new ContentViewHolder(parent);
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public SpacerModule setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
