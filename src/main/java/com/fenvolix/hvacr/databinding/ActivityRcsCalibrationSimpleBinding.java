/*
 * Binds the activity_rcs_calibration_simple layout, whose root is a ConstraintLayout, to typed
 * fields. inflate builds the tree and calls bind, which finds eight children by id in order and
 * stops at the first missing one with a NullPointerException that names it. The top bar is not
 * stored as a view; it is wrapped in its own LayoutTopBarBlackBinding, so callers reach its parts
 * through that nested binding.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;

public final class ActivityRcsCalibrationSimpleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout btnRoot;

  @NonNull
  public final LinearLayout llSuccessOverlay;

  @NonNull
  public final ProgressBar pbLoading;

  /**
   * Holds the nested binding of the top bar, not the bar's view itself.
   */
  @NonNull
  public final LayoutTopBarBlackBinding topBar;

  @NonNull
  public final TextView tvBtnText;

  @NonNull
  public final TextView tvSuccessOk;

  @NonNull
  public final TextView tvSuccessTitle;

  @NonNull
  public final TextView tvTip;

  /**
   * The constructor is private, so every instance comes from bind with all references already
   * checked non-null.
   */
  private ActivityRcsCalibrationSimpleBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnRoot, @NonNull LinearLayout llSuccessOverlay,
      @NonNull ProgressBar pbLoading, @NonNull LayoutTopBarBlackBinding topBar,
      @NonNull TextView tvBtnText, @NonNull TextView tvSuccessOk, @NonNull TextView tvSuccessTitle,
      @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.btnRoot = btnRoot;
    this.llSuccessOverlay = llSuccessOverlay;
    this.pbLoading = pbLoading;
    this.topBar = topBar;
    this.tvBtnText = tvBtnText;
    this.tvSuccessOk = tvSuccessOk;
    this.tvSuccessTitle = tvSuccessTitle;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRcsCalibrationSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRcsCalibrationSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attaching is asked for, the root is added to parent
    // below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_rcs_calibration_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRcsCalibrationSimpleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup assigns id first, so a break leaves id naming the view just searched for.
      id = R.id.btnRoot;
      LinearLayout btnRoot = ViewBindings.findChildViewById(rootView, id);
      if (btnRoot == null) {
        break missingId;
      }

      id = R.id.llSuccessOverlay;
      LinearLayout llSuccessOverlay = ViewBindings.findChildViewById(rootView, id);
      if (llSuccessOverlay == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.topBar;
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }
      // The nested binding is made before tvBtnText is looked up. Only the top bar's own root is
      // null-checked here; its inner views are left to the nested bind call.
      LayoutTopBarBlackBinding binding_topBar = LayoutTopBarBlackBinding.bind(topBar);

      id = R.id.tvBtnText;
      TextView tvBtnText = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnText == null) {
        break missingId;
      }

      id = R.id.tvSuccessOk;
      TextView tvSuccessOk = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessOk == null) {
        break missingId;
      }

      id = R.id.tvSuccessTitle;
      TextView tvSuccessTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessTitle == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. The nested topBar binding is
      // stored in place of the raw view.
      return new ActivityRcsCalibrationSimpleBinding((ConstraintLayout) rootView, btnRoot,
          llSuccessOverlay, pbLoading, binding_topBar, tvBtnText, tvSuccessOk, tvSuccessTitle,
          tvTip);
    }
    // For example, with every view present except tvSuccessOk, id equals R.id.tvSuccessOk here and
    // its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
