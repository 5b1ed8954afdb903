package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.widget.CompleteGaugeView;

/**
 * Holds direct references to the views in fragment_mg_vacuum: the vacuum gauge, the current
 * pressure and vacuum percentage readings, and the clear button.
 */
public final class FragmentMgVacuumBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CompleteGaugeView gvVacuum;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvPressureCurrent;

  @NonNull
  public final TextView tvVacuumPercent;

  private FragmentMgVacuumBinding(@NonNull NestedScrollView rootView,
      @NonNull CompleteGaugeView gvVacuum, @NonNull TextView tvClear,
      @NonNull TextView tvPressureCurrent, @NonNull TextView tvVacuumPercent) {
    this.rootView = rootView;
    this.gvVacuum = gvVacuum;
    this.tvClear = tvClear;
    this.tvPressureCurrent = tvPressureCurrent;
    this.tvVacuumPercent = tvVacuumPercent;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMgVacuumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMgVacuumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is this layout's root; parent only supplies
    // the layout params.
    View root = inflater.inflate(R.layout.fragment_mg_vacuum, parent, false);
    // attachToParent true with a null parent fails with a NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMgVacuumBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.gvVacuum;
      CompleteGaugeView gvVacuum = ViewBindings.findChildViewById(rootView, id);
      if (gvVacuum == null) {
        break missingId;
      }

      id = R.id.tvClear;
      TextView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
        break missingId;
      }

      id = R.id.tvPressureCurrent;
      TextView tvPressureCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvPressureCurrent == null) {
        break missingId;
      }

      id = R.id.tvVacuumPercent;
      TextView tvVacuumPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvVacuumPercent == null) {
        break missingId;
      }

      // The root must be a NestedScrollView, or this cast throws ClassCastException.
      return new FragmentMgVacuumBinding((NestedScrollView) rootView, gvVacuum, tvClear,
          tvPressureCurrent, tvVacuumPercent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
