/*
 * Gives typed access to the root LinearLayout of fragment_delete_all and three views inside it, so
 * callers read fields instead of calling findViewById. Either inflate builds the view tree and
 * passes it to bind, or a caller that already holds the tree calls bind directly. bind looks up
 * each child and stops at the first one that is absent, throwing a NullPointerException that names
 * its id, so every binding that exists has all its fields set.
 */
package com.welvotra.sdks.smartvoicekitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.welvotra.sdks.smartvoicekitui.R;
import com.welvotra.sdks.smartvoicekitwidgets.FooterConfirmationButtonsGroup;

/**
 * View binding of layout/fragment_delete_all.xml, written by hand: the build has no view binding generator.
 */
public final class FragmentDeleteAllBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FooterConfirmationButtonsGroup footer;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final ScrollView scrollview;

  /**
   * Private, so the only way to get an instance is bind, which has already checked every view for
   * null.
   */
  private FragmentDeleteAllBinding(@NonNull LinearLayout rootView, @NonNull FooterConfirmationButtonsGroup footer, @NonNull ProgressBar loadingIndicator, @NonNull ScrollView scrollview) {
    this.rootView = rootView;
    this.footer = footer;
    this.loadingIndicator = loadingIndicator;
    this.scrollview = scrollview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteAllBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteAllBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false so that inflate returns the layout's own root, which bind casts;
    // passing true would return the parent instead, while the parent is still used to build the
    // root's layout params.
    View root = inflater.inflate(R.layout.fragment_delete_all, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteAllBinding bind(@NonNull View view) {
    // Throws ClassCastException if the view is not this layout's root LinearLayout.
    LinearLayout rootView = (LinearLayout) view;
    // findViewById searches the root and all of its descendants, and the checks run in this order,
    // so when several views are absent, footer is the one reported.
    FooterConfirmationButtonsGroup footer = rootView.findViewById(R.id.footer);
    if (footer == null) {
      throw missing(rootView, R.id.footer);
    }
    ProgressBar loadingIndicator = rootView.findViewById(R.id.loading_indicator);
    if (loadingIndicator == null) {
      throw missing(rootView, R.id.loading_indicator);
    }
    ScrollView scrollview = rootView.findViewById(R.id.scrollview);
    if (scrollview == null) {
      throw missing(rootView, R.id.scrollview);
    }
    return new FragmentDeleteAllBinding(rootView, footer, loadingIndicator, scrollview);
  }

  private static NullPointerException missing(View rootView, int id) {
    // getResourceName gives the "package:id/name" form, such as one ending in ":id/footer", so the
    // message names the layout id rather than a raw number.
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
