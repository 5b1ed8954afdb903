/*
 * Binds the fragment_mg_chart layout to six typed child views under a LinearLayout root: a
 * Chronometer, an ImageView, two LineCharts, a nested LinearLayout and a TextView. Both inflate
 * overloads end in bind, which checks every child in a fixed order before building the object.
 * Because construction happens only after all lookups succeed, a caller holding an instance can
 * use every field without null checks. A missing view stops binding with an exception that carries
 * the view's resource name.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.fenvolix.hvacr.R;

public final class FragmentMgChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Chronometer cDuration;

  @NonNull
  public final ImageView ivRecord;

  @NonNull
  public final LineChart lcPressure;

  @NonNull
  public final LineChart lcTemperature;

  @NonNull
  public final LinearLayout llTemperChart;

  @NonNull
  public final TextView tvNoData;

  private FragmentMgChartBinding(@NonNull LinearLayout rootView, @NonNull Chronometer cDuration,
      @NonNull ImageView ivRecord, @NonNull LineChart lcPressure,
      @NonNull LineChart lcTemperature, @NonNull LinearLayout llTemperChart,
      @NonNull TextView tvNoData) {
    this.rootView = rootView;
    this.cDuration = cDuration;
    this.ivRecord = ivRecord;
    this.lcPressure = lcPressure;
    this.lcTemperature = lcTemperature;
    this.llTemperChart = llTemperChart;
    this.tvNoData = tvNoData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMgChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMgChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is left to the next branch, which
    // dereferences parent, so attachToParent = true with a null parent fails.
    View root = inflater.inflate(R.layout.fragment_mg_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMgChartBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // findChildViewById searches below rootView. The typed local takes whatever view carries the
    // ID, so a view of a different class fails with a ClassCastException rather than through this
    // null path.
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

      // The two LineChart fields come from separate IDs (lcPressure, then lcTemperature). Swapping
      // these IDs would swap which chart each field refers to.
      id = R.id.lcPressure;
      LineChart lcPressure = ViewBindings.findChildViewById(rootView, id);
      if (lcPressure == null) {
        break missingId;
      }

      id = R.id.lcTemperature;
      LineChart lcTemperature = ViewBindings.findChildViewById(rootView, id);
      if (lcTemperature == null) {
        break missingId;
      }

      id = R.id.ll_temper_chart;
      LinearLayout llTemperChart = ViewBindings.findChildViewById(rootView, id);
      if (llTemperChart == null) {
        break missingId;
      }

      id = R.id.tv_no_data;
      TextView tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      // Reached only after all six checks pass. The root cast expects a LinearLayout at the top of
      // the layout.
      return new FragmentMgChartBinding((LinearLayout) rootView, cDuration, ivRecord, lcPressure,
          lcTemperature, llTemperChart, tvNoData);
    }
    // Only the ID of the first missing view is reported. For example, if iv_record and tv_no_data
    // are both absent, the loop stops at iv_record and never checks later IDs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
