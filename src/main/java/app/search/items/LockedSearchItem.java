/*
 * Search result item shown as locked. It displays the title with the result count, a lock icon in
 * the play-button slot and a plain placeholder cover, and it hides the subtitle and badge. A tap
 * hides the keyboard and opens a PIN overlay. The ItemActionListener runs only after the PIN check
 * passes.
 */
package app.search.items;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.PinOverlay;
import app.ui.holder.AssetListItemViewHolder;

import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.smartphone.components.DetailTypeBadgeView;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NoOpCallback;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringResources;

import java.util.Locale;

public class LockedSearchItem extends ModuleItemFactory {
    /**
     * This listener may be null, in which case a passed PIN check does nothing.
     */
    private ItemActionListener listener;

    public LockedSearchItem(
            Context context, HuaweiSearchResult result,
            int index, ItemClickListener clickListener,
            ItemActionListener listener
    ) {
        super(context, result, index, clickListener);
        this.listener = listener;
    }

    @Override
    protected void bindInfo(AssetListItemViewHolder holder) {
        super.bindInfo(holder);
        holder.arrowIcon.setVisibility(VISIBLE);
    }

    @Override
    protected void bindSubtitle(TextView textView) {
        super.bindSubtitle(textView);
        textView.setVisibility(GONE);
    }

    @Override
    protected void bindTitle(TextView textView) {
        // Formatted with a German locale as "title (count)", so a title "Filme" with size 12 reads
        // "Filme (12)".
        textView.setText(String.format(Locale.GERMAN, "%s (%d)", result.getTitle(), result.getSize()));
    }

    @Override
    protected void bindBadge(DetailTypeBadgeView badgeView) {
        badgeView.setVisibility(GONE);
    }

    @Override
    protected void describePlayButton(ImageView playIcon) {
        super.describePlayButton(playIcon);
        playIcon.setVisibility(VISIBLE);
        playIcon.setImageResource(DrawableIds.ic_lock_closed);
        // Clearing the background and padding lets the lock icon fill the play-button slot without
        // the play button's styling.
        playIcon.setBackground(null);
        playIcon.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onViewMeasured(AssetListItemViewHolder holder) {
        // No image is loaded for locked items; the cover shows only the placeholder color.
        holder.coverImage.setImageResource(ColorIds.placeholder_background);
    }

    @Override
    public void onClick(View view) {
        AppUtils.hideKeyboard(view);
        // The view's context is cast to Activity, so the tapped view must be hosted in an
        // Activity.
        new PinOverlay((Activity) view.getContext())
                .setMessage(LocalizedText.getResourceText(StringResources.parental_control_overlay_search_locked))
                .checkPin(view.getContext(), new NoOpCallback() {
                    @Override
                    public void pass() {
                        if (listener != null) {
                            listener.run();
                        }
                    }
                });
    }

}
