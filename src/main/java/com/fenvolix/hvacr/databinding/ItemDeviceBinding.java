/*
 * Gives typed access to the six required views of the item_device layout: three ImageViews, a
 * LinearLayout and two TextViews. Callers reach the binding through inflate, which builds the view
 * tree and then calls bind. They can also call bind directly on an existing root. bind resolves
 * the ids in sequence and returns a fully populated binding. If any view is absent, it throws a
 * NullPointerException naming the first id it could not find.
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

/**
 * Because the constructor is private, every instance has passed bind's null checks on all six
 * views.
 */
public final class ItemDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivState;

  @NonNull
  public final ImageView ivTip;

  @NonNull
  public final ImageView ivType;

  /**
   * llTip is a LinearLayout bound separately from the ivTip and tvTip views. bind does not check
   * whether those two views sit inside it.
   */
  @NonNull
  public final LinearLayout llTip;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTip;

  /**
   * The arguments follow bind's lookup order: ivState, ivTip, ivType, llTip, tvName, tvTip.
   */
  private ItemDeviceBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivState,
      @NonNull ImageView ivTip, @NonNull ImageView ivType, @NonNull LinearLayout llTip,
      @NonNull TextView tvName, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.ivState = ivState;
    this.ivTip = ivTip;
    this.ivType = ivType;
    this.llTip = llTip;
    this.tvName = tvName;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the no-parent form: the returned root is detached and carries no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching afterwards means root is always the layout's own top
    // view. That keeps the later cast in bind valid.
    View root = inflater.inflate(R.layout.item_device, parent, false);
    // parent must be non-null whenever this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // The first lookup that returns null breaks out with id holding that view's id. For example,
    // if only llTip is missing, the three ImageViews are found, the fourth lookup breaks, and
    // tvName and tvTip are skipped.
    missingId: {
      id = R.id.ivState;
      // Only views beneath rootView are searched, so an id placed on the root itself would not be
      // found.
      ImageView ivState = ViewBindings.findChildViewById(rootView, id);
      if (ivState == null) {
        break missingId;
      }

      id = R.id.ivTip;
      ImageView ivTip = ViewBindings.findChildViewById(rootView, id);
      if (ivTip == null) {
        break missingId;
      }

      id = R.id.ivType;
      ImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      id = R.id.llTip;
      LinearLayout llTip = ViewBindings.findChildViewById(rootView, id);
      if (llTip == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // This line is reached only when all six lookups succeed. A root that is not a LinearLayout
      // causes a ClassCastException here.
      return new ItemDeviceBinding((LinearLayout) rootView, ivState, ivTip, ivType, llTip, tvName,
          tvTip);
    }
    // The stored id is mapped to its full resource name, so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
