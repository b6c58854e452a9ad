/*
 * A vertical LinearLayout that inflates its own icon, progress ring and title once, in the
 * constructor, and keeps references to those three children. Every setter changes exactly one
 * child, so the setters can be called in any order after construction. The inflated layout must
 * contain views with the three ids looked up here.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * A round icon button with a title below it and a progress ring around the icon (used for a
 * running download).
 */
public class CircleActionButtonView extends LinearLayout {

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final TextView textViewTitle;

    /**
     * Delegates with no attributes, for creating the view from code.
     */
    public CircleActionButtonView(Context context) {
        this(context, null);
    }

    public CircleActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true adds the layout's views directly to this LinearLayout, so the
        // findViewById calls below find them among this view's children.
        LayoutInflater.from(context).inflate(LayoutIds.circle_action_button, this, true);
        imageView = findViewById(ViewIds.imageViewIcon);
        progressBar = findViewById(ViewIds.progressBar);
        textViewTitle = findViewById(ViewIds.textViewTitle);
    }

    public void setImage(int drawableResId) {
        imageView.setImageResource(drawableResId);
    }

    public void setImageBackground(int drawableResId) {
        imageView.setBackgroundResource(drawableResId);
    }

    public void setImagePadding(int paddingInDp) {
        // Converts dp to pixels with the display density. For example, 8 dp on a density-2.0
        // screen gives 16 px, and the cast drops any fraction. The same padding goes on all four
        // sides of the icon.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingInDp, getResources().getDisplayMetrics());
        imageView.setPadding(padding, padding, padding, padding);
    }

    /**
     * A null tint shows the icon in its own colours.
     */
    public void setImageTint(Integer color) {
        imageView.setImageTintList(color == null ? null : ColorStateList.valueOf(color));
    }

    public void setMaxProgress(int maxProgress) {
        // The max sets the scale for setProgress. With max 100, a progress of 25 fills a quarter
        // of the ring.
        progressBar.setMax(maxProgress);
    }

    /**
     * The ring shows while the progress is above zero.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // GONE, not INVISIBLE, so a hidden ring takes no layout space. A progress of 0 or below
        // hides it.
        progressBar.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A null title leaves only the icon.
     */
    public void setTitle(CharSequence title) {
        textViewTitle.setText(title);
        // An empty but non-null title stays VISIBLE.
        textViewTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setTitleSize(float sizeInPx) {
        // COMPLEX_UNIT_PX takes the size as raw pixels, so the user's font scale is not applied on
        // top.
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
    }
}
