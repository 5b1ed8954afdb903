package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;
import com.github.mikephil.charting.charts.LineChart;

/**
 * Holds direct references to the views in fragment_rcs_chart: the recording timer, the record
 * button and the weight chart. The included top bar is bound separately through
 * LayoutTopBarBlackBinding.
 */
public final class FragmentRcsChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Chronometer cDuration;

  @NonNull
  public final ImageView ivRecord;

  @NonNull
  public final LineChart lcWeight;

  private FragmentRcsChartBinding(@NonNull LinearLayout rootView, @NonNull Chronometer cDuration,
      @NonNull ImageView ivRecord, @NonNull LineChart lcWeight) {
    this.rootView = rootView;
    this.cDuration = cDuration;
    this.ivRecord = ivRecord;
    this.lcWeight = lcWeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRcsChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRcsChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is this layout's root; parent only supplies
    // the layout params.
    View root = inflater.inflate(R.layout.fragment_rcs_chart, parent, false);
    // attachToParent true with a null parent fails with a NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRcsChartBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.c_duration;
      Chronometer cDuration = ViewBindings.findChildViewById(rootView, id);
      if (cDuration == null) {
        break missingId;
      }

      id = R.id.iv_record;
      ImageView ivRecord = ViewBindings.findChildViewById(rootView, id);
      if (ivRecord == null) {
        break missingId;
      }

      id = R.id.lcWeight;
      LineChart lcWeight = ViewBindings.findChildViewById(rootView, id);
      if (lcWeight == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentRcsChartBinding((LinearLayout) rootView, cDuration, ivRecord, lcWeight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
