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

/**
 * Holds direct references to the views in activity_scan_device: the rescan button, the rotating
 * scan icon and the device grid. The included top bar is bound separately through
 * LayoutTopBarBlackBinding.
 */
public final class ActivityScanDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnRescan;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final RecyclerView rcvDevice;

  private ActivityScanDeviceBinding(@NonNull LinearLayout rootView, @NonNull TextView btnRescan,
      @NonNull ImageView ivScan, @NonNull RecyclerView rcvDevice) {
    this.rootView = rootView;
    this.btnRescan = btnRescan;
    this.ivScan = ivScan;
    this.rcvDevice = rcvDevice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is this layout's root; parent only supplies
    // the layout params.
    View root = inflater.inflate(R.layout.activity_scan_device, parent, false);
    // attachToParent true with a null parent fails with a NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanDeviceBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.btn_rescan;
      TextView btnRescan = ViewBindings.findChildViewById(rootView, id);
      if (btnRescan == null) {
        break missingId;
      }

      id = R.id.ivScan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.rcv_device;
      RecyclerView rcvDevice = ViewBindings.findChildViewById(rootView, id);
      if (rcvDevice == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityScanDeviceBinding((LinearLayout) rootView, btnRescan, ivScan, rcvDevice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
