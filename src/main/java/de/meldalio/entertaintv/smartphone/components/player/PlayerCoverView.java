/*
 * Custom layout for the player cover: a background image, a centered logo, a title with the
 * channel logo drawn at its start, and an overlay view. Each URL setter remembers the last URL and
 * reloads only when it changes, clearing the old image first. The visibility setters switch single
 * parts between VISIBLE and GONE.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class PlayerCoverView extends RelativeLayout {
    private View overlay;
    private ImageView imageView;
    private ImageView imageViewCenterLogo;
    private TextView textView;

    /**
     * Last URLs passed to the setters, used to skip reloading the same image. An empty stored URL
     * always counts as changed, so setting null or empty again clears the view again.
     */
    private String lastIconUrl;
    private String lastImageUrl;
    private String lastCoverLogoUrl;

    public PlayerCoverView(Context context) {
        this(context, null);
    }

    public PlayerCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates player_cover into this view with attachToRoot true, so the lookups below search
        // the inflated children.
        LayoutInflater.from(getContext()).inflate(LayoutIds.player_cover, this, true);
        imageView = findViewById(ViewIds.imageView);
        imageViewCenterLogo = findViewById(ViewIds.imageViewCenterLogo);
        textView = findViewById(ViewIds.textView);
        overlay = findViewById(ViewIds.viewOverlay);
    }

    public void enterPictureInPictureMode() {
        // Only the title row is hidden in picture-in-picture; the images and the overlay keep
        // their state.
        textView.setVisibility(View.GONE);
    }

    public void exitPictureInPictureMode() {
        textView.setVisibility(View.VISIBLE);
    }

    public void setChannelLogo(final String url) {
        // The old drawable is removed before loading, so a stale logo is not shown while the new
        // one loads or when the URL is empty.
        if (TextUtils.isEmpty(lastIconUrl) || !lastIconUrl.equals(url)) {
            textView.setCompoundDrawablesRelative(null, null, null, null);

            if (!TextUtils.isEmpty(url)) {
                ImageLoader.load(url)
                        .fetchBitmap(bitmap -> {
                            // Scales the logo to 24 dp high and keeps its aspect ratio. At 3x
                            // density h is 72 px, so a 200 x 100 bitmap gets ratio 0.72 and
                            // becomes 144 x 72.
                            final float h = AppUtils.dpToPx(24f);

                            float ratio = h / bitmap.getHeight();
                            final Bitmap resized = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) h, true);
                            final BitmapDrawable drawable = new BitmapDrawable(getResources(), resized);

                            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                        });
            }
        }

        lastIconUrl = url;
    }

    public void setCoverLogoUrl(final String url) {
        if (TextUtils.isEmpty(lastCoverLogoUrl) || !lastCoverLogoUrl.equals(url)) {
            imageViewCenterLogo.setImageDrawable(null);

            if (!TextUtils.isEmpty(url)) {
                ImageLoader
                        .load(url)
                        .into(imageViewCenterLogo);
            }
        }

        lastCoverLogoUrl = url;
    }

    public void setImageUrl(final String url) {
        // Uses the same change check as setChannelLogo, but the image is loaded straight into
        // imageView.
        if (TextUtils.isEmpty(lastImageUrl) || !lastImageUrl.equals(url)) {
            imageView.setImageDrawable(null);

            if (!TextUtils.isEmpty(url)) {
                ImageLoader
                        .load(url)
                        .into(imageView);
            }
        }

        lastImageUrl = url;
    }

    public void setLogoImageVisibility(final boolean visible) {

        imageViewCenterLogo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles imageView, the background cover image; the overlay view itself is controlled by
     * setOverlayVisible.
     */
    public void setOverlayImageVisibility(final boolean visible) {
        imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOverlayVisible(final boolean visible) {
        overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(final String title) {
        textView.setText(title);
    }
}
