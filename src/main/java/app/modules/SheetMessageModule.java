/*
 * Fills a bottom-sheet dialog with a message and up to two buttons. The title text goes on the
 * cancel button and the subtitle text on the ok button, and a null text hides that button.
 * Centering, clickable links and the ok button tint are set at construction or through the
 * chaining setters, and applied on every bind.
 */
package app.modules;

import android.content.res.ColorStateList;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;

import app.core3.SessionApplication;
import app.resources.ColorIds;
import app.ui.holder.BottomDialogViewHolder;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

/**
 * BottomSheetDialog dialog message.
 */
public class SheetMessageModule extends Module<BottomDialogViewHolder> {
    // ---------------------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------------------
    public SheetMessageModule(CharSequence message, String title, String subtitle, View.OnClickListener titleClickListener, View.OnClickListener subtitleClickListener) {
        // This constructor always left-aligns the message. The other constructors chain through it
        // and then overwrite centered.
        this.message = message;
        this.title = title;
        this.subtitle = subtitle;
        this.titleClickListener = titleClickListener;
        this.subtitleClickListener = subtitleClickListener;
        centered = false;
    }

    public SheetMessageModule(CharSequence message, String title, String subtitle, View.OnClickListener titleClickListener, View.OnClickListener subtitleClickListener, boolean centered) {
        // Delegates first so every field is set, then replaces the default centered value.
        this(message, title, subtitle, titleClickListener, subtitleClickListener);
        this.centered = centered;
    }

    public SheetMessageModule(CharSequence message, boolean centered) {
        // Message-only form: both labels are null, so onBindViewHolder hides both buttons.
        this(message, null, null, null, null, centered);
    }

    // ---------------------------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------------------------
    private CharSequence message;
    private String title;
    private String subtitle;
    private View.OnClickListener titleClickListener;
    private View.OnClickListener subtitleClickListener;
    private boolean centered;
    /**
     * False by default, so links in the message are not clickable unless setLinkEnabled(true) is
     * called.
     */
    private boolean linkEnabled;
    /**
     * Resolved from the application context when the module is created; setTintColor replaces it.
     */
    private int tintColor = SessionApplication.getAppContext().getColor(ColorIds.accentDarker);


    // ---------------------------------------------------------------------------------------------
    // Module implementation
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(BottomDialogViewHolder holder) {
        // Both branches set gravity, so the result never depends on what the holder showed before.
        if (centered) {
            holder.message.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            holder.message.setGravity(Gravity.START);
        }
        holder.message.setText(message);
        holder.cancelButton.setText(title);
        holder.okButton.setText(subtitle);
        // Either listener may be null, which leaves that button without a click handler.
        holder.cancelButton.setOnClickListener(titleClickListener);
        holder.okButton.setOnClickListener(subtitleClickListener);
        // The tint is applied even when the ok button ends up hidden.
        holder.okButton.setBackgroundTintList(ColorStateList.valueOf(tintColor));
        holder.okButton.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
        holder.cancelButton.setVisibility(title == null ? View.GONE : View.VISIBLE);
        // Passing null clears any movement method, so a holder reused from a link-enabled module
        // does not keep clickable links.
        holder.message.setMovementMethod(linkEnabled ? LinkMovementMethod.getInstance() : null);
        holder.message.setContentDescription("sheetMessage");
    }

    @Override
    public BottomDialogViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new BottomDialogViewHolder(moduleView);
    }

    /**
     * Both setters return this for chaining and take effect only on binds that happen after the
     * call.
     */
    public SheetMessageModule setLinkEnabled(boolean enabled) {
        this.linkEnabled = enabled;
        return this;
    }

    public SheetMessageModule setTintColor(int color) {
        this.tintColor = color;
        return this;
    }
}
