/*
 * Shows and hides an indeterminate progress indicator. With a live AppCompatActivity it is added
 * as a DialogFragment under the "progress" tag; otherwise it is built as a standalone
 * ProgressDialog from the context. Both paths use the same progress layout on a transparent window
 * and report cancel and dismiss to the listeners set on this object, while the dismissed flag
 * records a close from either path. Set the listeners before calling showProgress, because the
 * standalone dialog takes the cancel listener at that moment.
 */
package app.details;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.resources.LayoutIds;
import app.resources.StyleIds;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;

public class ProgressDialogFragment extends DialogFragment {
    /**
     * Set only on the standalone path; stays null when the fragment path is used.
     */
    private Dialog dialog;
    private boolean dismissed;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Dismiss hook for the standalone dialog, mirroring onDismiss so the flag and listener behave
     * the same on both paths; the listener is read at dismissal, so it may be set after showing.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        dismissed = true;

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Sets the flag first so isDismissed reads true even if dismissing throws. It closes both the
     * standalone dialog and the fragment, because showProgress may have used either path; the
     * dialog goes first, as dismissing a fragment that was never shown throws.
     * Exceptions are swallowed, so this is harmless when nothing is showing.
     */
    public void dismissProgress() {
        try {
            dismissed = true;

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dismissAllowingStateLoss();
        } catch (Exception e) {
            // NOP
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public ProgressDialogFragment showProgress(Context context) {
        if (context instanceof AppCompatActivity) {
            FragmentActivity activity = (AppCompatActivity) context;

            if (AppUtils.isActivityAlive(activity)) {
                FragmentManager fm = activity.getSupportFragmentManager();
                // Removing a fragment left under the same tag keeps a second call from stacking a
                // new progress fragment over the old one.
                Fragment old = fm.findFragmentByTag("progress");

                if (old != null) {
                    fm.beginTransaction().remove(old).commitAllowingStateLoss();
                }

                // Committing after state is saved throws, so in that case nothing is shown, yet
                // this is still returned and the standalone path is not tried.
                if (!fm.isDestroyed() && !fm.isStateSaved()) {
                    show(fm, "progress");
                }

                return this;
            }
        }

        if (context != null) {
            // Null title and message, indeterminate and cancelable, so the back key cancels it and
            // fires the cancel listener.
            dialog = ProgressDialog.show(context, null, null, true, true);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // Replaces the default progress view with the app layout; with the transparent
            // background only that layout is visible.
            dialog.setContentView(LayoutIds.dialog_progress);
            dialog.setOnDismissListener(d -> onDialogDismissed(d));
            // Takes the listener as it is now; a later setCancelListener call does not reach this
            // dialog.
            dialog.setOnCancelListener(cancelListener);
        }

        return this;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Setting the flag here means isDismissed already reads true inside the cancel listener.
        dismissed = true;

        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 keeps the normal dialog frame; the theme must be set here because the dialog is
        // built after onCreate.
        setStyle(0, StyleIds.AppTheme_NoActionBar_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // requestFeature has to run before the dialog's content is set, which the fragment
            // does after onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return inflater.inflate(LayoutIds.dialog_progress, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        dismissed = true;

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
