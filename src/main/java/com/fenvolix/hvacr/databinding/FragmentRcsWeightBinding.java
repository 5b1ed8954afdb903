/*
 * Binds the fragment_rcs_weight layout to nine typed child views: five LinearLayouts and four
 * TextViews. An inflate overload creates the view tree and delegates to bind, or the caller passes
 * bind a root it already holds. bind resolves each id under the root in a fixed sequence. Any
 * absent view aborts with an exception that names it, so a returned binding is always complete.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;

/**
 * The object only holds references. It keeps no state of its own beyond the views found by bind.
 */
public final class FragmentRcsWeightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is bound from the id ll_clear. Here the snake-case ids ll_clear and ll_unit are
   * mixed with camel-case ids such as llValue, and each field name is the camel-case form of its
   * id.
   */
  @NonNull
  public final LinearLayout llClear;

  @NonNull
  public final LinearLayout llUnit;

  @NonNull
  public final LinearLayout llValue;

  @NonNull
  public final LinearLayout llValue1;

  @NonNull
  public final LinearLayout llValue2;

  @NonNull
  public final TextView tvUnit1;

  @NonNull
  public final TextView tvUnit2;

  @NonNull
  public final TextView tvValue1;

  @NonNull
  public final TextView tvValue2;

  /**
   * The constructor is private: bind is the only route to an instance, which keeps the non-null
   * guarantee on every field.
   */
  private FragmentRcsWeightBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llClear,
      @NonNull LinearLayout llUnit, @NonNull LinearLayout llValue, @NonNull LinearLayout llValue1,
      @NonNull LinearLayout llValue2, @NonNull TextView tvUnit1, @NonNull TextView tvUnit2,
      @NonNull TextView tvValue1, @NonNull TextView tvValue2) {
    this.rootView = rootView;
    this.llClear = llClear;
    this.llUnit = llUnit;
    this.llValue = llValue;
    this.llValue1 = llValue1;
    this.llValue2 = llValue2;
    this.tvUnit1 = tvUnit1;
    this.tvUnit2 = tvUnit2;
    this.tvValue1 = tvValue1;
    this.tvValue2 = tvValue2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRcsWeightBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back unattached and without container-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRcsWeightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false so the inflater never attaches the view itself.
    // attachToParent alone decides attachment below, and root stays the layout root in both cases.
    View root = inflater.inflate(R.layout.fragment_rcs_weight, parent, false);
    if (attachToParent) {
      // This call needs a non-null parent; it runs only when the caller asked for attachment.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRcsWeightBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // The block is left early on the first null lookup, leaving id set to that view's id. The code
    // after the block then names it.
    missingId: {
      // Lookups start with ll_clear. If ll_clear is missing, none of the later eight ids are
      // checked.
      id = R.id.ll_clear;
      // The search covers the root's children and their descendants; it does not check the root
      // view itself.
      LinearLayout llClear = ViewBindings.findChildViewById(rootView, id);
      if (llClear == null) {
        break missingId;
      }

      id = R.id.ll_unit;
      LinearLayout llUnit = ViewBindings.findChildViewById(rootView, id);
      if (llUnit == null) {
        break missingId;
      }

      id = R.id.llValue;
      LinearLayout llValue = ViewBindings.findChildViewById(rootView, id);
      if (llValue == null) {
        break missingId;
      }

      id = R.id.llValue1;
      LinearLayout llValue1 = ViewBindings.findChildViewById(rootView, id);
      if (llValue1 == null) {
        break missingId;
      }

      id = R.id.llValue2;
      LinearLayout llValue2 = ViewBindings.findChildViewById(rootView, id);
      if (llValue2 == null) {
        break missingId;
      }

      id = R.id.tvUnit1;
      TextView tvUnit1 = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit1 == null) {
        break missingId;
      }

      id = R.id.tvUnit2;
      TextView tvUnit2 = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit2 == null) {
        break missingId;
      }

      id = R.id.tvValue1;
      TextView tvValue1 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue1 == null) {
        break missingId;
      }

      id = R.id.tvValue2;
      TextView tvValue2 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue2 == null) {
        break missingId;
      }

      // All nine lookups succeeded to reach this line. A ClassCastException occurs here if
      // rootView is not a LinearLayout.
      return new FragmentRcsWeightBinding((LinearLayout) rootView, llClear, llUnit, llValue,
          llValue1, llValue2, tvUnit1, tvUnit2, tvValue1, tvValue2);
    }
    // The name comes from the root's resources. The exception text therefore reads "Missing
    // required view with ID: " followed by the full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
