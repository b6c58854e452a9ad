/*
 * Gives typed access to view_toolbar, whose root is the Toolbar itself, and to the title text view
 * inside it. The same class serves on its own through inflate and bind, and as a nested binding:
 * the activity bindings pass it a view found by id toolbar. bind casts the root, then requires
 * toolbar_title under it and throws a NullPointerException naming that id if it is absent.
 */
package com.welvotra.sdks.smartvoicekitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.welvotra.sdks.smartvoicekitui.R;

/**
 * View binding of layout/view_toolbar.xml, written by hand: the build has no view binding generator.
 */
public final class ViewToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * The same object as rootView, not a separate child view.
   */
  @NonNull
  public final Toolbar customToolbar;

  @NonNull
  public final TextView toolbarTitle;

  private ViewToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar customToolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.customToolbar = customToolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the return value as the Toolbar root, which bind casts.
    View root = inflater.inflate(R.layout.view_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewToolbarBinding bind(@NonNull View view) {
    // When this is called from a nested binding, the view with id toolbar must be a Toolbar, or
    // this cast throws ClassCastException.
    Toolbar rootView = (Toolbar) view;
    // Another reference to the root view, so customToolbar and getRoot() return one object.
    Toolbar customToolbar = (Toolbar) rootView;
    // The title is searched for under the Toolbar, so it has to be placed inside it.
    TextView toolbarTitle = rootView.findViewById(R.id.toolbar_title);
    if (toolbarTitle == null) {
      throw missing(rootView, R.id.toolbar_title);
    }
    return new ViewToolbarBinding(rootView, customToolbar, toolbarTitle);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
