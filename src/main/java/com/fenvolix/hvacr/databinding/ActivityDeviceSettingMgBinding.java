/*
 * Gives typed access to the settings views of the activity_device_setting_mg layout: five
 * LinearLayout rows, five TextViews and two ImageViews under a LinearLayout root. inflate builds
 * the layout and passes its root to bind. bind finds the twelve children one by one in a fixed
 * order and stops at the first one missing, throwing with that id's resource name. Only a fully
 * resolved set reaches the private constructor, so every public field is non-null once an instance
 * exists.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;

public final class ActivityDeviceSettingMgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivOtaVersion;

  @NonNull
  public final ImageView ivRefrigerantVersion;

  @NonNull
  public final LinearLayout llAutoPowerOff;

  @NonNull
  public final LinearLayout llOTA;

  @NonNull
  public final LinearLayout llPressureUnit;

  @NonNull
  public final LinearLayout llRefrigerantUpdate;

  @NonNull
  public final LinearLayout llTemperUnit;

  @NonNull
  public final TextView tvAutoPowerOff;

  @NonNull
  public final TextView tvOtaVersion;

  @NonNull
  public final TextView tvPressureUnit;

  @NonNull
  public final TextView tvRefrigerantVersion;

  @NonNull
  public final TextView tvTemperUnit;

  /**
   * Parameters are positional, and several neighbours share a type, for example the five
   * LinearLayouts, so a reordered argument list still compiles but puts views into the wrong
   * fields.
   */
  private ActivityDeviceSettingMgBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivOtaVersion, @NonNull ImageView ivRefrigerantVersion,
      @NonNull LinearLayout llAutoPowerOff, @NonNull LinearLayout llOTA,
      @NonNull LinearLayout llPressureUnit, @NonNull LinearLayout llRefrigerantUpdate,
      @NonNull LinearLayout llTemperUnit, @NonNull TextView tvAutoPowerOff,
      @NonNull TextView tvOtaVersion, @NonNull TextView tvPressureUnit,
      @NonNull TextView tvRefrigerantVersion, @NonNull TextView tvTemperUnit) {
    this.rootView = rootView;
    this.ivOtaVersion = ivOtaVersion;
    this.ivRefrigerantVersion = ivRefrigerantVersion;
    this.llAutoPowerOff = llAutoPowerOff;
    this.llOTA = llOTA;
    this.llPressureUnit = llPressureUnit;
    this.llRefrigerantUpdate = llRefrigerantUpdate;
    this.llTemperUnit = llTemperUnit;
    this.tvAutoPowerOff = tvAutoPowerOff;
    this.tvOtaVersion = tvOtaVersion;
    this.tvPressureUnit = tvPressureUnit;
    this.tvRefrigerantVersion = tvRefrigerantVersion;
    this.tvTemperUnit = tvTemperUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceSettingMgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceSettingMgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the layout's own root as the result while still
    // letting a non-null parent supply LayoutParams; when attachToParent is true, parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.activity_device_setting_mg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceSettingMgBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each search, so the break leaves it at the first absent view; for
    // example, if both image views and llAutoPowerOff exist but llOTA does not, the thrown message
    // names llOTA and the remaining seven ids are never searched.
    missingId: {
      // The R.id names must match the ids declared in the layout, and their style differs from the
      // field names: tv_ota_version feeds tvOtaVersion, while llOTA feeds llOTA.
      id = R.id.iv_otaVersion;
      // findChildViewById returns a generic type, so a view with this id but of another class
      // fails with a ClassCastException on this assignment, not with the missing-view message.
      ImageView ivOtaVersion = ViewBindings.findChildViewById(rootView, id);
      if (ivOtaVersion == null) {
        break missingId;
      }

      id = R.id.iv_refrigerantVersion;
      ImageView ivRefrigerantVersion = ViewBindings.findChildViewById(rootView, id);
      if (ivRefrigerantVersion == null) {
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

      id = R.id.llPressureUnit;
      LinearLayout llPressureUnit = ViewBindings.findChildViewById(rootView, id);
      if (llPressureUnit == null) {
        break missingId;
      }

      id = R.id.llRefrigerantUpdate;
      LinearLayout llRefrigerantUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llRefrigerantUpdate == null) {
        break missingId;
      }

      id = R.id.llTemperUnit;
      LinearLayout llTemperUnit = ViewBindings.findChildViewById(rootView, id);
      if (llTemperUnit == null) {
        break missingId;
      }

      id = R.id.tvAutoPowerOff;
      TextView tvAutoPowerOff = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoPowerOff == null) {
        break missingId;
      }

      id = R.id.tv_ota_version;
      TextView tvOtaVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvOtaVersion == null) {
        break missingId;
      }

      id = R.id.tvPressureUnit;
      TextView tvPressureUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvPressureUnit == null) {
        break missingId;
      }

      id = R.id.tv_refrigerantVersion;
      TextView tvRefrigerantVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvRefrigerantVersion == null) {
        break missingId;
      }

      id = R.id.tvTemperUnit;
      TextView tvTemperUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperUnit == null) {
        break missingId;
      }

      return new ActivityDeviceSettingMgBinding((LinearLayout) rootView, ivOtaVersion,
          ivRefrigerantVersion, llAutoPowerOff, llOTA, llPressureUnit, llRefrigerantUpdate,
          llTemperUnit, tvAutoPowerOff, tvOtaVersion, tvPressureUnit, tvRefrigerantVersion,
          tvTemperUnit);
    }
    // getResourceName gives the full package:type/entry form of the id, so the message identifies
    // the view where the bare integer id would not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
