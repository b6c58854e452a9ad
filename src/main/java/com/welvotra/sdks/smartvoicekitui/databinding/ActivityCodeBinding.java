/*
 * Inflates or binds the activity_code layout and keeps typed references to its root LinearLayout
 * and to its toolbar, so callers reach these views without their own findViewById calls. Both
 * inflate overloads end in bind, which looks up the one required child and throws if it is absent,
 * so a returned binding always has every field set.
 */
package com.welvotra.sdks.smartvoicekitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.welvotra.sdks.smartvoicekitui.R;

/**
 * View binding of layout/activity_code.xml, written by hand: the build has no view binding generator.
 */
public final class ActivityCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Binding of the toolbar's own subtree, built by ViewToolbarBinding.bind from the view found
   * under R.id.toolbar.
   */
  @NonNull
  public final ViewToolbarBinding toolbar;

  private ActivityCodeBinding(@NonNull LinearLayout rootView, @NonNull ViewToolbarBinding toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent while passing false gives the root the parent's layout params
    // without adding it; adding happens only on request, and then parent must not be null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCodeBinding bind(@NonNull View view) {
    LinearLayout rootView = (LinearLayout) view;
    View toolbarView = rootView.findViewById(R.id.toolbar);
    if (toolbarView == null) {
      throw missing(rootView, R.id.toolbar);
    }
    ViewToolbarBinding toolbar = ViewToolbarBinding.bind(toolbarView);
    return new ActivityCodeBinding(rootView, toolbar);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
