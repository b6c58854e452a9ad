/*
 * Gives typed access to fragment_gdpr_agreements, whose root view is itself the RecyclerView.
 * Because there is nothing to look up, bind only casts the view it is given and never throws the
 * missing-view exception. inflate creates the tree, attaches it only on request, and then binds
 * it.
 */
package com.welvotra.sdks.smartvoicekitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.welvotra.sdks.smartvoicekitui.R;

/**
 * View binding of layout/fragment_gdpr_agreements.xml, written by hand: the build has no view binding generator.
 */
public final class FragmentGdprAgreementsBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * The same object as rootView, exposed under its own name.
   */
  @NonNull
  public final RecyclerView gdprAgreementsRv;

  private FragmentGdprAgreementsBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView gdprAgreementsRv) {
    this.rootView = rootView;
    this.gdprAgreementsRv = gdprAgreementsRv;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGdprAgreementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGdprAgreementsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the RecyclerView root rather than the parent, which the
    // cast in bind needs.
    View root = inflater.inflate(R.layout.fragment_gdpr_agreements, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGdprAgreementsBinding bind(@NonNull View view) {
    // Throws ClassCastException unless the view is a RecyclerView.
    RecyclerView rootView = (RecyclerView) view;
    // A second reference to the root, not a child lookup, so both fields point at one view.
    RecyclerView gdprAgreementsRv = (RecyclerView) rootView;
    return new FragmentGdprAgreementsBinding(rootView, gdprAgreementsRv);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
