/*
 * Shows a bottom-dialog body made only of a localized, HTML-formatted message whose links are
 * rebuilt around the given click listener. Both dialog buttons stay hidden.
 */
package app.modules;

import android.text.method.LinkMovementMethod;
import android.view.View;

import app.core3.SessionApplication;
import app.resources.ColorIds;
import app.ui.holder.BottomDialogViewHolder;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LinkSpanUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NoUnderlineUrlSpan;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class LinkTextModule extends Module<BottomDialogViewHolder> {
    /**
     * String resource id, looked up through LocalizedText on every bind rather than once at
     * construction.
     */
    private final int linkTextResId;
    NoUnderlineUrlSpan.LinkClickListener linkClickListener;

    public LinkTextModule(int linkTextResId, NoUnderlineUrlSpan.LinkClickListener linkClickListener) {
        this.linkTextResId = linkTextResId;
        this.linkClickListener = linkClickListener;
    }

    @Override
    public void onBindViewHolder(BottomDialogViewHolder holder) {
        // Both buttons are hidden because this module sets no button text or listeners.
        holder.cancelButton.setVisibility(View.GONE);
        holder.okButton.setVisibility(View.GONE);
        // The resource text is parsed as HTML first, so its anchors become URL spans, and those
        // spans are then replaced using linkClickListener.
        holder.message.setText(
                LinkSpanUtils.replaceUrlSpansWith(
                        AppUtils.fromHtml(
                                LocalizedText.getResourceText(linkTextResId)),
                        linkClickListener));
        holder.message.setLinkTextColor(SessionApplication.getAppContext().getColor(ColorIds.accentBlue));
        // Without LinkMovementMethod the TextView does not dispatch taps to its spans, so the
        // links would not respond.
        holder.message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public BottomDialogViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new BottomDialogViewHolder(moduleView);
    }
}
