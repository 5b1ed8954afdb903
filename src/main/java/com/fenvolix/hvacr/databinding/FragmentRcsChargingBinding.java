/*
 * Gives fragment_rcs_charging eight typed, non-null view references under a LinearLayout root.
 * inflate builds the tree and hands its root to bind. bind looks up each id under the root in a
 * fixed order and returns a binding only when all are present, otherwise throwing with the first
 * missing id's name. gvCharging is a WeightGaugeView from this app's widget package; the rest are
 * framework views.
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
 * Holds direct references to the views in fragment_rcs_charging: the charging gauge, the two-part
 * weight readout and the set-weight and start buttons.
 */
public final class FragmentRcsChargingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind declares its local as WeightGaugeView, so a different view class under gvCharging in the
   * layout throws ClassCastException at that assignment instead of being reported as missing.
   */
  @NonNull
  public final WeightGaugeView gvCharging;

  @NonNull
  public final LinearLayout llValue1;

  @NonNull
  public final TextView tvSettingWeight;

  @NonNull
  public final TextView tvStartCharging;

  @NonNull
  public final TextView tvUnit1;

  @NonNull
  public final TextView tvUnit2;

  @NonNull
  public final TextView tvValue1;

  @NonNull
  public final TextView tvValue2;

  /**
   * Private so only bind creates instances. Six parameters are TextViews, so a swap of two in the
   * call from bind would compile and wire the wrong views; keep both in the same order.
   */
  private FragmentRcsChargingBinding(@NonNull LinearLayout rootView,
      @NonNull WeightGaugeView gvCharging, @NonNull LinearLayout llValue1,
      @NonNull TextView tvSettingWeight, @NonNull TextView tvStartCharging,
      @NonNull TextView tvUnit1, @NonNull TextView tvUnit2, @NonNull TextView tvValue1,
      @NonNull TextView tvValue2) {
    this.rootView = rootView;
    this.gvCharging = gvCharging;
    this.llValue1 = llValue1;
    this.tvSettingWeight = tvSettingWeight;
    this.tvStartCharging = tvStartCharging;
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
  public static FragmentRcsChargingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's layout_ attributes are not turned into layout params for it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRcsChargingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is this layout's root; parent only supplies
    // the layout params.
    View root = inflater.inflate(R.layout.fragment_rcs_charging, parent, false);
    // attachToParent true with a null parent fails with a NullPointerException on addView.
    if (attachToParent) {
      // Attaching happens before bind, so a missing view throws after the root is already in
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRcsChargingBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // Every failed lookup breaks to the throw below with id naming that view; the return inside is
    // the only way out, reached when all eight are found.
    missingId: {
      id = R.id.gvCharging;
      WeightGaugeView gvCharging = ViewBindings.findChildViewById(rootView, id);
      if (gvCharging == null) {
        break missingId;
      }

      id = R.id.llValue1;
      LinearLayout llValue1 = ViewBindings.findChildViewById(rootView, id);
      if (llValue1 == null) {
        break missingId;
      }

      id = R.id.tvSettingWeight;
      TextView tvSettingWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingWeight == null) {
        break missingId;
      }

      id = R.id.tvStartCharging;
      TextView tvStartCharging = ViewBindings.findChildViewById(rootView, id);
      if (tvStartCharging == null) {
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

      // tvValue2 is checked last, so with several views missing the message names only the
      // earliest, for example gvCharging ahead of tvValue2.
      id = R.id.tvValue2;
      TextView tvValue2 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue2 == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentRcsChargingBinding((LinearLayout) rootView, gvCharging, llValue1,
          tvSettingWeight, tvStartCharging, tvUnit1, tvUnit2, tvValue1, tvValue2);
    }
    // getResourceName gives the package:type/name form, such as the package followed by
    // :id/tvUnit1, and throws Resources.NotFoundException for an id not in the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
