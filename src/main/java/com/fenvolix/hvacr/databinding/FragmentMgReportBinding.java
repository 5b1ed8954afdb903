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

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fenvolix.hvacr.R;

/**
 * Holds direct references to the views in fragment_mg_report, a device's report list: the swipe
 * list and the no-data text. The included top bar is bound separately through
 * LayoutTopBarBlackBinding.
 */
public final class FragmentMgReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwipeMenuListView smlvFile;

  @NonNull
  public final TextView tvNoData;

  private FragmentMgReportBinding(@NonNull LinearLayout rootView,
      @NonNull SwipeMenuListView smlvFile, @NonNull TextView tvNoData) {
    this.rootView = rootView;
    this.smlvFile = smlvFile;
    this.tvNoData = tvNoData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMgReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMgReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is this layout's root; parent only supplies
    // the layout params.
    View root = inflater.inflate(R.layout.fragment_mg_report, parent, false);
    // attachToParent true with a null parent fails with a NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMgReportBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.smlv_file;
      SwipeMenuListView smlvFile = ViewBindings.findChildViewById(rootView, id);
      if (smlvFile == null) {
        break missingId;
      }

      id = R.id.tv_no_data;
      TextView tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentMgReportBinding((LinearLayout) rootView, smlvFile, tvNoData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
