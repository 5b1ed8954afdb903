/*
 * Binds the fragment_mg_info layout to typed fields under a LinearLayout root. These are an
 * ImageView, four LinearLayout rows and four TextViews. inflate builds the view tree from the
 * resource, optionally adds it to a parent, and always finishes by calling bind. bind checks all
 * nine children by ID in declaration order and builds the object only when every one is found. The
 * first missing ID is reported by its resource name in a NullPointerException, and later IDs are
 * not checked. The rows and their text fields are separate lookups, so each row container and each
 * label can be handled independently.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;

public final class FragmentMgInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivType;

  @NonNull
  public final LinearLayout llCreateTime;

  @NonNull
  public final LinearLayout llDeviceName;

  @NonNull
  public final LinearLayout llMac;

  @NonNull
  public final LinearLayout llManual;

  @NonNull
  public final TextView tvCreateTime;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvMac;

  @NonNull
  public final TextView tvManual;

  private FragmentMgInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivType,
      @NonNull LinearLayout llCreateTime, @NonNull LinearLayout llDeviceName,
      @NonNull LinearLayout llMac, @NonNull LinearLayout llManual,
      @NonNull TextView tvCreateTime, @NonNull TextView tvDeviceName, @NonNull TextView tvMac,
      @NonNull TextView tvManual) {
    this.rootView = rootView;
    this.ivType = ivType;
    this.llCreateTime = llCreateTime;
    this.llDeviceName = llDeviceName;
    this.llMac = llMac;
    this.llManual = llManual;
    this.tvCreateTime = tvCreateTime;
    this.tvDeviceName = tvDeviceName;
    this.tvMac = tvMac;
    this.tvManual = tvManual;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMgInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMgInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent shape the root's layout params without
    // adding the root twice. The manual addView below runs only when attachToParent is true, and
    // it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_mg_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMgInfoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Every lookup assigns id first, so a break at any point leaves id naming exactly the view
    // that returned null.
    missingId: {
      id = R.id.ivType;
      ImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      // Each row container (llCreateTime, llDeviceName, llMac, llManual) is resolved separately
      // from its TextView. Removing either one from the layout breaks binding even if the other
      // remains.
      id = R.id.llCreateTime;
      LinearLayout llCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (llCreateTime == null) {
        break missingId;
      }

      id = R.id.llDeviceName;
      LinearLayout llDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceName == null) {
        break missingId;
      }

      id = R.id.llMac;
      LinearLayout llMac = ViewBindings.findChildViewById(rootView, id);
      if (llMac == null) {
        break missingId;
      }

      id = R.id.llManual;
      LinearLayout llManual = ViewBindings.findChildViewById(rootView, id);
      if (llManual == null) {
        break missingId;
      }

      id = R.id.tvCreateTime;
      TextView tvCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateTime == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      // tvMac must be a TextView, because the generic lookup casts to the declared type. A
      // different widget under this ID throws ClassCastException here.
      id = R.id.tvMac;
      TextView tvMac = ViewBindings.findChildViewById(rootView, id);
      if (tvMac == null) {
        break missingId;
      }

      id = R.id.tvManual;
      TextView tvManual = ViewBindings.findChildViewById(rootView, id);
      if (tvManual == null) {
        break missingId;
      }

      // Reached only after all nine children are found. The root must be a LinearLayout for the
      // cast to succeed.
      return new FragmentMgInfoBinding((LinearLayout) rootView, ivType, llCreateTime, llDeviceName,
          llMac, llManual, tvCreateTime, tvDeviceName, tvMac, tvManual);
    }
    // Only one ID is reported per failure. For example, if llMac and tvManual are both absent, the
    // message names llMac, because the break happens there and tvManual is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
