/*
 * Gives typed access to the root LinearLayout of fragment_delete_user_profile and two views inside
 * it. inflate creates the tree and hands its root to bind, and bind can also be called on a tree
 * inflated elsewhere. bind needs container_footer and scrollview somewhere under the root, and it
 * throws a NullPointerException naming the first one it cannot find.
 */
package com.welvotra.sdks.smartvoicekitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.welvotra.sdks.smartvoicekitui.R;
import com.welvotra.sdks.smartvoicekitwidgets.FooterConfirmationButtonsGroup;

/**
 * View binding of layout/fragment_delete_user_profile.xml, written by hand: the build has no view binding generator.
 */
public final class FragmentDeleteUserProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FooterConfirmationButtonsGroup containerFooter;

  @NonNull
  public final ScrollView scrollview;

  /**
   * Only bind calls this, after both children have passed the null check.
   */
  private FragmentDeleteUserProfileBinding(@NonNull LinearLayout rootView, @NonNull FooterConfirmationButtonsGroup containerFooter, @NonNull ScrollView scrollview) {
    this.rootView = rootView;
    this.containerFooter = containerFooter;
    this.scrollview = scrollview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteUserProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as the layout root that bind
    // expects, while parent still supplies the layout params.
    View root = inflater.inflate(R.layout.fragment_delete_user_profile, parent, false);
    // A true flag with a null parent fails in addView, so attaching needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteUserProfileBinding bind(@NonNull View view) {
    // A view that is not a LinearLayout makes this cast throw ClassCastException before any lookup
    // runs.
    LinearLayout rootView = (LinearLayout) view;
    // The footer group is looked up under the id container_footer and is checked before
    // scrollview, so that id is the one reported when both are absent.
    FooterConfirmationButtonsGroup containerFooter = rootView.findViewById(R.id.container_footer);
    if (containerFooter == null) {
      throw missing(rootView, R.id.container_footer);
    }
    ScrollView scrollview = rootView.findViewById(R.id.scrollview);
    if (scrollview == null) {
      throw missing(rootView, R.id.scrollview);
    }
    return new FragmentDeleteUserProfileBinding(rootView, containerFooter, scrollview);
  }

  private static NullPointerException missing(View rootView, int id) {
    // The id is turned into its resource name, of the form "package:id/scrollview", which makes
    // the failing view readable in the exception text.
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
