/*
 * Wraps the fragment_rcs_recovery layout in an object with ten typed child views. These are a
 * WeightGaugeView, three LinearLayouts and six TextViews. Callers inflate the layout through
 * either inflate overload or hand an existing root to bind. Lookups run in declaration order and
 * stop at the first view that is absent. After that, no object is built and a NullPointerException
 * names the missing id. Once bind returns, all ten fields are non-null for the life of the
 * binding.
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
import com.fenvolix.hvacr.widget.WeightGaugeView;

/**
 * This type is immutable: every field is final and is set once, by the private constructor.
 */
public final class FragmentRcsRecoveryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field is typed as the app's own WeightGaugeView, so the view with id gvRecovery must be of
   * that class, or the assignment inside bind fails at runtime.
   */
  @NonNull
  public final WeightGaugeView gvRecovery;

  @NonNull
  public final LinearLayout llValue;

  @NonNull
  public final LinearLayout llValue1;

  @NonNull
  public final LinearLayout llValue2;

  @NonNull
  public final TextView tvSettingWeight;

  @NonNull
  public final TextView tvStartRecovery;

  @NonNull
  public final TextView tvUnit1;

  @NonNull
  public final TextView tvUnit2;

  @NonNull
  public final TextView tvValue1;

  @NonNull
  public final TextView tvValue2;

  /**
   * The constructor takes the root followed by the children, in the same order that bind checks
   * them.
   */
  private FragmentRcsRecoveryBinding(@NonNull LinearLayout rootView,
      @NonNull WeightGaugeView gvRecovery, @NonNull LinearLayout llValue,
      @NonNull LinearLayout llValue1, @NonNull LinearLayout llValue2,
      @NonNull TextView tvSettingWeight, @NonNull TextView tvStartRecovery, @NonNull TextView tvUnit1,
      @NonNull TextView tvUnit2, @NonNull TextView tvValue1, @NonNull TextView tvValue2) {
    this.rootView = rootView;
    this.gvRecovery = gvRecovery;
    this.llValue = llValue;
    this.llValue1 = llValue1;
    this.llValue2 = llValue2;
    this.tvSettingWeight = tvSettingWeight;
    this.tvStartRecovery = tvStartRecovery;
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
  public static FragmentRcsRecoveryBinding inflate(@NonNull LayoutInflater inflater) {
    // This is shorthand for inflate(inflater, null, false): the result is a detached root with no
    // parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRcsRecoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only so it can compute layout parameters. Attaching is left to
    // the check below, so the value returned here is always the layout's own root.
    View root = inflater.inflate(R.layout.fragment_rcs_recovery, parent, false);
    // parent is nullable in the signature but must be supplied whenever this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRcsRecoveryBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // For example, if only tvValue2 is absent, nine lookups succeed, the tenth breaks out, and the
    // exception below names tvValue2.
    missingId: {
      id = R.id.gvRecovery;
      // The assignment relies on type inference. If a view with this id exists but is not a
      // WeightGaugeView, a ClassCastException is thrown here rather than the NullPointerException
      // used for missing views.
      WeightGaugeView gvRecovery = ViewBindings.findChildViewById(rootView, id);
      if (gvRecovery == null) {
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

      id = R.id.tvSettingWeight;
      TextView tvSettingWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingWeight == null) {
        break missingId;
      }

      id = R.id.tvStartRecovery;
      TextView tvStartRecovery = ViewBindings.findChildViewById(rootView, id);
      if (tvStartRecovery == null) {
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

      // All ten children are now known to be non-null. The root itself is only cast, so a root
      // that is not a LinearLayout fails here.
      return new FragmentRcsRecoveryBinding((LinearLayout) rootView, gvRecovery, llValue, llValue1,
          llValue2, tvSettingWeight, tvStartRecovery, tvUnit1, tvUnit2, tvValue1, tvValue2);
    }
    // The local variable missingId shares a name with the block label; Java keeps labels and
    // variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
