/*
 * Binds activity_password_change to thirteen typed child views under a LinearLayout root: one
 * button, five EditTexts, two ImageViews, three LinearLayouts and two TextViews. Many of the ids,
 * such as et_code and tv_send_code, are the same R.id constants the login binding uses, and each
 * class resolves them within whatever tree it is given. Both inflate methods call bind. bind
 * resolves the ids in a fixed order and throws a NullPointerException naming the first missing
 * one; otherwise it returns an instance holding only final references.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;

public final class ActivityPasswordChangeBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot; bind fills it by casting the view it was given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnChangePassword;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPasswordConfirm;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ImageView ivPasswordEye;

  @NonNull
  public final ImageView ivPasswordEyeConfirm;

  @NonNull
  public final LinearLayout llCode;

  @NonNull
  public final LinearLayout llPassword;

  @NonNull
  public final LinearLayout llPasswordConfirm;

  @NonNull
  public final TextView tvSendCode;

  @NonNull
  public final TextView tvSwitchLoginType;

  /**
   * Same-typed parameters sit next to each other (five EditTexts, three LinearLayouts), so the
   * argument order in bind must match exactly; a swap compiles and mixes up the fields.
   */
  private ActivityPasswordChangeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnChangePassword, @NonNull EditText etCode,
      @NonNull EditText etEmail, @NonNull EditText etPassword,
      @NonNull EditText etPasswordConfirm, @NonNull EditText etPhone,
      @NonNull ImageView ivPasswordEye, @NonNull ImageView ivPasswordEyeConfirm,
      @NonNull LinearLayout llCode, @NonNull LinearLayout llPassword,
      @NonNull LinearLayout llPasswordConfirm, @NonNull TextView tvSendCode,
      @NonNull TextView tvSwitchLoginType) {
    this.rootView = rootView;
    this.btnChangePassword = btnChangePassword;
    this.etCode = etCode;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.etPasswordConfirm = etPasswordConfirm;
    this.etPhone = etPhone;
    this.ivPasswordEye = ivPasswordEye;
    this.ivPasswordEyeConfirm = ivPasswordEyeConfirm;
    this.llCode = llCode;
    this.llPassword = llPassword;
    this.llPasswordConfirm = llPasswordConfirm;
    this.tvSendCode = tvSendCode;
    this.tvSwitchLoginType = tvSwitchLoginType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasswordChangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, since addView is called on it after inflation.
   */
  @NonNull
  public static ActivityPasswordChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. With attaching off, the inflater returns the
    // new root rather than the parent, and that root is what bind needs.
    View root = inflater.inflate(R.layout.activity_password_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException for an absent id, and a ClassCastException when rootView is not
   * a LinearLayout or a found view is not of its field's type.
   */
  @NonNull
  public static ActivityPasswordChangeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so a break leaves it on the missing view. For example,
    // if iv_password_eye is missing, six lookups succeed and id is R.id.iv_password_eye.
    missingId: {
      id = R.id.btn_change_password;
      AppCompatButton btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      id = R.id.et_code;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_email;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_password_confirm;
      EditText etPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.iv_password_eye;
      ImageView ivPasswordEye = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordEye == null) {
        break missingId;
      }

      id = R.id.iv_password_eye_confirm;
      ImageView ivPasswordEyeConfirm = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordEyeConfirm == null) {
        break missingId;
      }

      id = R.id.ll_code;
      LinearLayout llCode = ViewBindings.findChildViewById(rootView, id);
      if (llCode == null) {
        break missingId;
      }

      id = R.id.ll_password;
      LinearLayout llPassword = ViewBindings.findChildViewById(rootView, id);
      if (llPassword == null) {
        break missingId;
      }

      id = R.id.ll_password_confirm;
      LinearLayout llPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (llPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.tv_send_code;
      TextView tvSendCode = ViewBindings.findChildViewById(rootView, id);
      if (tvSendCode == null) {
        break missingId;
      }

      id = R.id.tv_switch_login_type;
      TextView tvSwitchLoginType = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchLoginType == null) {
        break missingId;
      }

      // Reached only when all thirteen views were found; the arguments follow the constructor's
      // parameter order.
      return new ActivityPasswordChangeBinding((LinearLayout) rootView, btnChangePassword, etCode,
          etEmail, etPassword, etPasswordConfirm, etPhone, ivPasswordEye, ivPasswordEyeConfirm,
          llCode, llPassword, llPasswordConfirm, tvSendCode, tvSwitchLoginType);
    }
    // getResourceName turns the failing id into a readable name such as one ending in
    // id/iv_password_eye, which is appended to the fixed message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
