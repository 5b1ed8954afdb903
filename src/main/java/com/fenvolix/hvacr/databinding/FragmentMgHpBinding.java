/*
 * Binds the fragment_mg_hp layout to typed fields under a NestedScrollView root. These are a
 * Button, a CompleteGaugeView, a LinearLayout and five TextViews. Both inflate overloads inflate
 * the resource, add the root to a parent only when asked, and finish in bind. bind resolves all
 * eight children in a fixed order before calling the private constructor. As a result, an instance
 * never holds a null field. A failed lookup ends with an exception naming the first missing ID,
 * and lookups after it are not attempted.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.widget.CompleteGaugeView;

public final class FragmentMgHpBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnRun;

  @NonNull
  public final CompleteGaugeView gvHoldPressure;

  @NonNull
  public final LinearLayout llTime;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvPressureCurrent;

  @NonNull
  public final TextView tvPressureDiff;

  @NonNull
  public final TextView tvPressureStart;

  @NonNull
  public final TextView tvTime;

  private FragmentMgHpBinding(@NonNull NestedScrollView rootView, @NonNull Button btnRun,
      @NonNull CompleteGaugeView gvHoldPressure, @NonNull LinearLayout llTime,
      @NonNull TextView tvClear, @NonNull TextView tvPressureCurrent,
      @NonNull TextView tvPressureDiff, @NonNull TextView tvPressureStart,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.btnRun = btnRun;
    this.gvHoldPressure = gvHoldPressure;
    this.llTime = llTime;
    this.tvClear = tvClear;
    this.tvPressureCurrent = tvPressureCurrent;
    this.tvPressureDiff = tvPressureDiff;
    this.tvPressureStart = tvPressureStart;
    this.tvTime = tvTime;
  }

  /**
   * The return type is narrowed from View to NestedScrollView, so callers can use scroll-view
   * methods on the root without casting.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMgHpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMgHpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout's root must be a NestedScrollView, because bind casts to it. The parent only
    // provides layout params unless attachToParent is true, in which case it must be non-null.
    View root = inflater.inflate(R.layout.fragment_mg_hp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMgHpBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Eight lookups run top to bottom. With btnRun, gvHoldPressure and llTime present but tvClear
    // missing, the fourth check breaks with id equal to R.id.tvClear, and the four remaining views
    // are never searched.
    missingId: {
      id = R.id.btnRun;
      Button btnRun = ViewBindings.findChildViewById(rootView, id);
      if (btnRun == null) {
        break missingId;
      }

      id = R.id.gvHoldPressure;
      // The generic lookup casts to CompleteGaugeView. A view with this ID that is not that class
      // fails with a ClassCastException instead of taking the missing-view path.
      CompleteGaugeView gvHoldPressure = ViewBindings.findChildViewById(rootView, id);
      if (gvHoldPressure == null) {
        break missingId;
      }

      id = R.id.llTime;
      LinearLayout llTime = ViewBindings.findChildViewById(rootView, id);
      if (llTime == null) {
        break missingId;
      }

      id = R.id.tvClear;
      TextView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
        break missingId;
      }

      // The three pressure TextViews (tvPressureCurrent, tvPressureDiff, tvPressureStart) have
      // separate IDs. Each field refers only to the view with its own ID, whatever order they
      // appear in on screen.
      id = R.id.tvPressureCurrent;
      TextView tvPressureCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvPressureCurrent == null) {
        break missingId;
      }

      id = R.id.tvPressureDiff;
      TextView tvPressureDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvPressureDiff == null) {
        break missingId;
      }

      id = R.id.tvPressureStart;
      TextView tvPressureStart = ViewBindings.findChildViewById(rootView, id);
      if (tvPressureStart == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The cast here is to NestedScrollView, unlike the LinearLayout roots of the other bindings.
      // A layout whose root changes type would fail at this line.
      return new FragmentMgHpBinding((NestedScrollView) rootView, btnRun, gvHoldPressure, llTime,
          tvClear, tvPressureCurrent, tvPressureDiff, tvPressureStart, tvTime);
    }
    // The thrown type is NullPointerException, so code that catches binding failures must catch
    // that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
