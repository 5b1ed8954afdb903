/*
 * Binds the activity_device_ota layout: an update button, a ContentLoadingProgressBar and a
 * content text view under a LinearLayout root. Callers go through inflate, or call bind on a view
 * that is already inflated; bind checks the three ids in order and returns only when all are
 * found.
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
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;

public final class ActivityDeviceOtaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final ContentLoadingProgressBar pbProgress;

  @NonNull
  public final TextView tvContent;

  private ActivityDeviceOtaBinding(@NonNull LinearLayout rootView, @NonNull Button btnUpdate,
      @NonNull ContentLoadingProgressBar pbProgress, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.btnUpdate = btnUpdate;
    this.pbProgress = pbProgress;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceOtaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceOtaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false so that the returned root is the inflated layout;
    // attaching, when asked for, happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_device_ota, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceOtaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.pbProgress;
      // Lookup order decides the error: with btnUpdate present and pbProgress absent, the break
      // leaves id at R.id.pbProgress, and tvContent is never searched.
      ContentLoadingProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The cast requires the layout to start with a LinearLayout; any other root passes every
      // lookup and then fails here with a ClassCastException.
      return new ActivityDeviceOtaBinding((LinearLayout) rootView, btnUpdate, pbProgress,
          tvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
