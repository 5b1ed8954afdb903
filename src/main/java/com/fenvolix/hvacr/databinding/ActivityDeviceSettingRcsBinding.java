/*
 * Gives typed access to the views of the activity_device_setting_rcs layout: five LinearLayout
 * rows, a RecyclerView, an ImageView and five TextViews under a LinearLayout root. Callers go
 * through inflate or call bind on an inflated view. bind resolves the twelve ids in a fixed order
 * and builds the instance only when all are present; otherwise it throws a NullPointerException
 * naming the first absent id. Several R.id names, such as llOTA and tv_ota_version, are the same
 * ones ActivityDeviceSettingMgBinding looks up in its own layout.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;

public final class ActivityDeviceSettingRcsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivOtaVersion;

  @NonNull
  public final LinearLayout llAutoPowerOff;

  @NonNull
  public final LinearLayout llOTA;

  @NonNull
  public final LinearLayout llSettingRecords;

  @NonNull
  public final LinearLayout llWeightCalibration;

  @NonNull
  public final LinearLayout llWeightUnit;

  @NonNull
  public final RecyclerView rcvLog;

  @NonNull
  public final TextView tvAutoPowerOff;

  @NonNull
  public final TextView tvClearRecord;

  @NonNull
  public final TextView tvNoData;

  @NonNull
  public final TextView tvOtaVersion;

  @NonNull
  public final TextView tvWeightUnit;

  /**
   * The argument order in bind must match this parameter list; with five LinearLayouts and then
   * five TextViews, a swap compiles and silently misassigns views.
   */
  private ActivityDeviceSettingRcsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivOtaVersion, @NonNull LinearLayout llAutoPowerOff,
      @NonNull LinearLayout llOTA, @NonNull LinearLayout llSettingRecords,
      @NonNull LinearLayout llWeightCalibration, @NonNull LinearLayout llWeightUnit,
      @NonNull RecyclerView rcvLog, @NonNull TextView tvAutoPowerOff,
      @NonNull TextView tvClearRecord, @NonNull TextView tvNoData, @NonNull TextView tvOtaVersion,
      @NonNull TextView tvWeightUnit) {
    this.rootView = rootView;
    this.ivOtaVersion = ivOtaVersion;
    this.llAutoPowerOff = llAutoPowerOff;
    this.llOTA = llOTA;
    this.llSettingRecords = llSettingRecords;
    this.llWeightCalibration = llWeightCalibration;
    this.llWeightUnit = llWeightUnit;
    this.rcvLog = rcvLog;
    this.tvAutoPowerOff = tvAutoPowerOff;
    this.tvClearRecord = tvClearRecord;
    this.tvNoData = tvNoData;
    this.tvOtaVersion = tvOtaVersion;
    this.tvWeightUnit = tvWeightUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceSettingRcsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceSettingRcsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching is done by addView afterwards so that bind receives
    // the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.activity_device_setting_rcs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceSettingRcsBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup jump straight past the constructor with id still set to the
    // search that failed; for example, a layout lacking rcvLog reports rcvLog even if later ids
    // such as tvClearRecord are also absent.
    missingId: {
      id = R.id.iv_otaVersion;
      ImageView ivOtaVersion = ViewBindings.findChildViewById(rootView, id);
      if (ivOtaVersion == null) {
        break missingId;
      }

      id = R.id.llAutoPowerOff;
      LinearLayout llAutoPowerOff = ViewBindings.findChildViewById(rootView, id);
      if (llAutoPowerOff == null) {
        break missingId;
      }

      id = R.id.llOTA;
      LinearLayout llOTA = ViewBindings.findChildViewById(rootView, id);
      if (llOTA == null) {
        break missingId;
      }

      id = R.id.llSettingRecords;
      LinearLayout llSettingRecords = ViewBindings.findChildViewById(rootView, id);
      if (llSettingRecords == null) {
        break missingId;
      }

      id = R.id.llWeightCalibration;
      LinearLayout llWeightCalibration = ViewBindings.findChildViewById(rootView, id);
      if (llWeightCalibration == null) {
        break missingId;
      }

      id = R.id.llWeightUnit;
      LinearLayout llWeightUnit = ViewBindings.findChildViewById(rootView, id);
      if (llWeightUnit == null) {
        break missingId;
      }

      id = R.id.rcvLog;
      // The RecyclerView is only located here; this class sets no adapter or layout manager on it.
      RecyclerView rcvLog = ViewBindings.findChildViewById(rootView, id);
      if (rcvLog == null) {
        break missingId;
      }

      id = R.id.tvAutoPowerOff;
      TextView tvAutoPowerOff = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoPowerOff == null) {
        break missingId;
      }

      id = R.id.tvClearRecord;
      TextView tvClearRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvClearRecord == null) {
        break missingId;
      }

      id = R.id.tvNoData;
      TextView tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      id = R.id.tv_ota_version;
      TextView tvOtaVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvOtaVersion == null) {
        break missingId;
      }

      id = R.id.tvWeightUnit;
      TextView tvWeightUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvWeightUnit == null) {
        break missingId;
      }

      // Nothing checks the root's class before this cast, so a layout whose root is not a
      // LinearLayout passes every lookup and then fails with a ClassCastException.
      return new ActivityDeviceSettingRcsBinding((LinearLayout) rootView, ivOtaVersion,
          llAutoPowerOff, llOTA, llSettingRecords, llWeightCalibration, llWeightUnit, rcvLog,
          tvAutoPowerOff, tvClearRecord, tvNoData, tvOtaVersion, tvWeightUnit);
    }
    // Resolving the name uses the view's Resources, and the message built from it is the only
    // indication of which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
