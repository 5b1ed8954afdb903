/*
 * Gives the work-record form thirteen typed, non-null view references so callers skip findViewById
 * and casts. inflate builds the view tree from activity_work_add and passes its root to bind, and
 * bind can also be called directly on a root inflated elsewhere. bind looks up each id under the
 * root in a fixed order. It either returns a binding holding all of them or throws naming the
 * first id it could not find, so a returned binding never holds a null view. All fields are final,
 * so the references stay fixed for the binding's life.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * Holds direct references to the views in activity_work_add, the form that adds, edits or shows a
 * work record. The included top bar is bound separately through LayoutTopBarWhiteBinding.
 */
public final class ActivityWorkAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final EditText etAddress;

  @NonNull
  public final EditText etDeviceName;

  @NonNull
  public final EditText etLocation;

  @NonNull
  public final EditText etName;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final LinearLayout llDate;

  @NonNull
  public final LinearLayout llTime;

  @NonNull
  public final RecyclerView rvImages;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvImageCount;

  @NonNull
  public final TextView tvTime;

  /**
   * Private, so every instance comes from bind with every argument already null-checked. Five
   * parameters are TextViews and four are EditTexts, so swapping two of one type in the call from
   * bind would compile and silently wire the wrong views; keep this order and that call in step.
   */
  private ActivityWorkAddBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnSave, @NonNull EditText etAddress, @NonNull EditText etDeviceName,
      @NonNull EditText etLocation, @NonNull EditText etName, @NonNull ImageView ivLocation,
      @NonNull LinearLayout llDate, @NonNull LinearLayout llTime, @NonNull RecyclerView rvImages,
      @NonNull TextView tvDate, @NonNull TextView tvImageCount, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.etAddress = etAddress;
    this.etDeviceName = etDeviceName;
    this.etLocation = etLocation;
    this.etName = etName;
    this.ivLocation = ivLocation;
    this.llDate = llDate;
    this.llTime = llTime;
    this.rvImages = rvImages;
    this.tvDate = tvDate;
    this.tvImageCount = tvImageCount;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWorkAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout_ attributes on the layout's root are not turned into layout
    // params for it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is this layout's root; parent only supplies
    // the layout params.
    View root = inflater.inflate(R.layout.activity_work_add, parent, false);
    // attachToParent true with a null parent fails with a NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so when a required view is missing the root is already inside
    // parent at the moment the exception is thrown.
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches the descendants of rootView, never rootView itself,
   * and finds nothing when rootView is not a ViewGroup, which here ends in the missing-view
   * exception for btnCancel.
   */
  @NonNull
  public static ActivityWorkAddBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // Order decides the message: if both btnCancel and tvTime were absent, only btnCancel would
      // be named.
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etAddress;
      EditText etAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.etDeviceName;
      EditText etDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (etDeviceName == null) {
        break missingId;
      }

      id = R.id.etLocation;
      EditText etLocation = ViewBindings.findChildViewById(rootView, id);
      if (etLocation == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.ivLocation;
      ImageView ivLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivLocation == null) {
        break missingId;
      }

      id = R.id.llDate;
      LinearLayout llDate = ViewBindings.findChildViewById(rootView, id);
      if (llDate == null) {
        break missingId;
      }

      id = R.id.llTime;
      LinearLayout llTime = ViewBindings.findChildViewById(rootView, id);
      if (llTime == null) {
        break missingId;
      }

      id = R.id.rvImages;
      RecyclerView rvImages = ViewBindings.findChildViewById(rootView, id);
      if (rvImages == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvImageCount;
      TextView tvImageCount = ViewBindings.findChildViewById(rootView, id);
      if (tvImageCount == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityWorkAddBinding((LinearLayout) rootView, btnCancel, btnSave, etAddress,
          etDeviceName, etLocation, etName, ivLocation, llDate, llTime, rvImages, tvDate,
          tvImageCount, tvTime);
    }
    // getResourceName gives the full package:type/name form of the id, such as the package
    // followed by :id/tvTime, and itself throws Resources.NotFoundException for an id not in the
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
