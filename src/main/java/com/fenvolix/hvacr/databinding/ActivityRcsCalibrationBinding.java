/*
 * Binds the activity_rcs_calibration layout to typed fields. inflate creates the tree and hands
 * its root to bind, which looks up eight child views by id in a fixed order and stores them with
 * the LinearLayout root in final fields. Any lookup that comes back null stops the search and
 * becomes a NullPointerException naming that id, so a returned binding has every field set.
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
import com.fenvolix.hvacr.widget.NonTouchableSeekBar;

public final class ActivityRcsCalibrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NonTouchableSeekBar seekbar;

  @NonNull
  public final TextView tvCurrentWeight;

  @NonNull
  public final TextView tvHalfPoint;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvZeroPoint;

  @NonNull
  public final View v1;

  @NonNull
  public final View v2;

  @NonNull
  public final View v3;

  private ActivityRcsCalibrationBinding(@NonNull LinearLayout rootView,
      @NonNull NonTouchableSeekBar seekbar, @NonNull TextView tvCurrentWeight,
      @NonNull TextView tvHalfPoint, @NonNull TextView tvStatus, @NonNull TextView tvZeroPoint,
      @NonNull View v1, @NonNull View v2, @NonNull View v3) {
    this.rootView = rootView;
    this.seekbar = seekbar;
    this.tvCurrentWeight = tvCurrentWeight;
    this.tvHalfPoint = tvHalfPoint;
    this.tvStatus = tvStatus;
    this.tvZeroPoint = tvZeroPoint;
    this.v1 = v1;
    this.v2 = v2;
    this.v3 = v3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRcsCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRcsCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_rcs_calibration, parent, false);
    // Attaching happens here rather than in the inflate call above, so parent must be non-null
    // whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRcsCalibrationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order and the first miss wins: with both tvStatus and v_3 absent, id
      // holds R.id.tvStatus when the block is left.
      id = R.id.seekbar;
      // A view with this id but of another type passes the null check and then fails the
      // assignment cast with ClassCastException.
      NonTouchableSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.tvCurrentWeight;
      TextView tvCurrentWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentWeight == null) {
        break missingId;
      }

      id = R.id.tvHalfPoint;
      TextView tvHalfPoint = ViewBindings.findChildViewById(rootView, id);
      if (tvHalfPoint == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvZeroPoint;
      TextView tvZeroPoint = ViewBindings.findChildViewById(rootView, id);
      if (tvZeroPoint == null) {
        break missingId;
      }

      // The ids v_1, v_2 and v_3 feed fields v1, v2 and v3, which are typed as plain View, so any
      // view kind is accepted for them.
      id = R.id.v_1;
      View v1 = ViewBindings.findChildViewById(rootView, id);
      if (v1 == null) {
        break missingId;
      }

      id = R.id.v_2;
      View v2 = ViewBindings.findChildViewById(rootView, id);
      if (v2 == null) {
        break missingId;
      }

      id = R.id.v_3;
      View v3 = ViewBindings.findChildViewById(rootView, id);
      if (v3 == null) {
        break missingId;
      }

      // Reached only when all eight lookups found a view; the LinearLayout cast fails for any
      // other root type.
      return new ActivityRcsCalibrationBinding((LinearLayout) rootView, seekbar, tvCurrentWeight,
          tvHalfPoint, tvStatus, tvZeroPoint, v1, v2, v3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
