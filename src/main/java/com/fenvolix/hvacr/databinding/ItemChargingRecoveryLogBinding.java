/*
 * Binds the item_charging_recovery_log layout to its four required TextViews. inflate creates the
 * layout, optionally adds it to a parent, and passes the root to bind. bind finds each TextView in
 * order and builds the binding only when every TextView is present.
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
 * The fields are final and set once, by the private constructor. They therefore keep pointing at
 * the same views for the life of the binding.
 */
public final class ItemChargingRecoveryLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvMode;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUse;

  @NonNull
  public final TextView tvValue;

  /**
   * The parameter order matches the order in which bind checks the views.
   */
  private ItemChargingRecoveryLogBinding(@NonNull LinearLayout rootView, @NonNull TextView tvMode,
      @NonNull TextView tvTime, @NonNull TextView tvUse, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.tvMode = tvMode;
    this.tvTime = tvTime;
    this.tvUse = tvUse;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChargingRecoveryLogBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated with no parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChargingRecoveryLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent contributes layout parameters only. Whether to attach is decided by the flag in the
    // next statement.
    View root = inflater.inflate(R.layout.item_charging_recovery_log, parent, false);
    // This flag requires a non-null parent when it is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChargingRecoveryLogBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // A missing view ends the block early with id still set. For example, if tvMode and tvTime
    // exist but tvUse does not, the exception names tvUse and tvValue is never looked up.
    missingId: {
      id = R.id.tvMode;
      TextView tvMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMode == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvUse;
      TextView tvUse = ViewBindings.findChildViewById(rootView, id);
      if (tvUse == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // This line runs only after all four TextViews were found. The root is cast, so it must be a
      // LinearLayout.
      return new ItemChargingRecoveryLogBinding((LinearLayout) rootView, tvMode, tvTime, tvUse,
          tvValue);
    }
    // The failing id is converted to its resource name, so the error message shows which id the
    // layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
