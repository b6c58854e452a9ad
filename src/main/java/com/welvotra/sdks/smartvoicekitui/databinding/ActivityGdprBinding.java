/*
 * Inflates or binds the activity_gdpr layout and exposes its root LinearLayout, the FrameLayout
 * under gdpr_container and the toolbar's binding as final fields. Both inflate overloads pass
 * through bind, which looks each child up by id in the root's subtree and throws a
 * NullPointerException naming the first id it can't find. Once built, the binding only hands out
 * these references.
 */
package com.welvotra.sdks.smartvoicekitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.welvotra.sdks.smartvoicekitui.R;

/**
 * View binding of layout/activity_gdpr.xml, written by hand: the build has no view binding generator.
 */
public final class ActivityGdprBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only located here; what it shows is left to callers.
   */
  @NonNull
  public final FrameLayout gdprContainer;

  @NonNull
  public final ViewToolbarBinding toolbar;

  private ActivityGdprBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout gdprContainer, @NonNull ViewToolbarBinding toolbar) {
    this.rootView = rootView;
    this.gdprContainer = gdprContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGdprBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no parent layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGdprBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_gdpr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGdprBinding bind(@NonNull View view) {
    // The cast throws ClassCastException for any view that is not a LinearLayout, so bind fits
    // only the root of this layout, not a child of it.
    LinearLayout rootView = (LinearLayout) view;
    FrameLayout gdprContainer = rootView.findViewById(R.id.gdpr_container);
    if (gdprContainer == null) {
      throw missing(rootView, R.id.gdpr_container);
    }
    View toolbarView = rootView.findViewById(R.id.toolbar);
    if (toolbarView == null) {
      throw missing(rootView, R.id.toolbar);
    }
    ViewToolbarBinding toolbar = ViewToolbarBinding.bind(toolbarView);
    return new ActivityGdprBinding(rootView, gdprContainer, toolbar);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
