/*
 * Wraps the activity_login layout as typed references to its views, with a LinearLayout as the
 * root. Callers either inflate the layout through one of the two inflate methods, which both end
 * in bind, or call bind directly on a view tree they already hold. bind looks up twenty-four child
 * views by id in a fixed order and stops at the first absent one, throwing a NullPointerException
 * that names it. Only when all are found does it build the binding, whose fields are all final, so
 * the object just holds the references the screen's code reads and writes.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.androidkun.xtablayout.XTabLayout;
import com.fenvolix.hvacr.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The top view of the layout, kept private and reached through getRoot; bind fills it by casting
   * the view it was given, so it is that same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnLogin;

  @NonNull
  public final AppCompatButton btnLoginByCode;

  @NonNull
  public final CheckBox cbPolicy;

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
  public final LinearLayout llCustomer;

  @NonNull
  public final LinearLayout llPassword;

  @NonNull
  public final LinearLayout llPasswordConfirm;

  @NonNull
  public final LinearLayout llPolicy;

  @NonNull
  public final XTabLayout tabs;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvAnd;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvPasswordReset;

  @NonNull
  public final TextView tvPolicy;

  @NonNull
  public final TextView tvSendCode;

  @NonNull
  public final TextView tvSwitchLoginType;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameters are stored in the order bind passes them. Several share a type (five EditTexts,
   * five LinearLayout children, eight TextViews), so reordering either this list or the call in
   * bind still compiles but swaps views between fields.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnLogin,
      @NonNull AppCompatButton btnLoginByCode, @NonNull CheckBox cbPolicy,
      @NonNull EditText etCode, @NonNull EditText etEmail, @NonNull EditText etPassword,
      @NonNull EditText etPasswordConfirm, @NonNull EditText etPhone,
      @NonNull ImageView ivPasswordEye, @NonNull ImageView ivPasswordEyeConfirm,
      @NonNull LinearLayout llCode, @NonNull LinearLayout llCustomer,
      @NonNull LinearLayout llPassword, @NonNull LinearLayout llPasswordConfirm,
      @NonNull LinearLayout llPolicy, @NonNull XTabLayout tabs, @NonNull TextView tvAgreement,
      @NonNull TextView tvAnd, @NonNull TextView tvContent, @NonNull TextView tvPasswordReset,
      @NonNull TextView tvPolicy, @NonNull TextView tvSendCode, @NonNull TextView tvSwitchLoginType,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnLoginByCode = btnLoginByCode;
    this.cbPolicy = cbPolicy;
    this.etCode = etCode;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.etPasswordConfirm = etPasswordConfirm;
    this.etPhone = etPhone;
    this.ivPasswordEye = ivPasswordEye;
    this.ivPasswordEyeConfirm = ivPasswordEyeConfirm;
    this.llCode = llCode;
    this.llCustomer = llCustomer;
    this.llPassword = llPassword;
    this.llPasswordConfirm = llPasswordConfirm;
    this.llPolicy = llPolicy;
    this.tabs = tabs;
    this.tvAgreement = tvAgreement;
    this.tvAnd = tvAnd;
    this.tvContent = tvContent;
    this.tvPasswordReset = tvPasswordReset;
    this.tvPolicy = tvPolicy;
    this.tvSendCode = tvSendCode;
    this.tvSwitchLoginType = tvSwitchLoginType;
    this.tvTitle = tvTitle;
  }

  /**
   * Satisfies ViewBinding by returning the stored root, with the return type narrowed to
   * LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attaching, so the layout
   * attributes on the root element are not turned into layout params.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates activity_login and hands the result to bind; passing true for attachToParent requires
   * a non-null parent, because addView is called on it.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that fit it. Attaching is
    // always false here and done by hand below, so bind receives the inflated root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of an activity_login tree. Throws a NullPointerException if any
   * required id is absent, and a ClassCastException if rootView is not a LinearLayout or a found
   * view is not of its field's class.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id currently being searched, so after a break it names the first view
    // not found. For example, if et_email is missing, four lookups succeed, id is left at
    // R.id.et_email, and the code after this block reports it.
    missingId: {
      id = R.id.btn_login;
      AppCompatButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_login_by_code;
      AppCompatButton btnLoginByCode = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginByCode == null) {
        break missingId;
      }

      id = R.id.cb_policy;
      CheckBox cbPolicy = ViewBindings.findChildViewById(rootView, id);
      if (cbPolicy == null) {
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

      id = R.id.ll_customer;
      LinearLayout llCustomer = ViewBindings.findChildViewById(rootView, id);
      if (llCustomer == null) {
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

      id = R.id.ll_policy;
      LinearLayout llPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llPolicy == null) {
        break missingId;
      }

      id = R.id.tabs;
      // findChildViewById has a generic return type, so the cast to XTabLayout happens at this
      // assignment; a view with this id of another class fails here rather than later.
      XTabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_and;
      TextView tvAnd = ViewBindings.findChildViewById(rootView, id);
      if (tvAnd == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_password_reset;
      TextView tvPasswordReset = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordReset == null) {
        break missingId;
      }

      id = R.id.tv_policy;
      TextView tvPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicy == null) {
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

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups succeeded; the arguments follow the
      // constructor's parameter order exactly.
      return new ActivityLoginBinding((LinearLayout) rootView, btnLogin, btnLoginByCode, cbPolicy,
          etCode, etEmail, etPassword, etPasswordConfirm, etPhone, ivPasswordEye,
          ivPasswordEyeConfirm, llCode, llCustomer, llPassword, llPasswordConfirm, llPolicy, tabs,
          tvAgreement, tvAnd, tvContent, tvPasswordReset, tvPolicy, tvSendCode, tvSwitchLoginType,
          tvTitle);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, so the
    // message ends with something like id/et_email. This local shares the label's name, which Java
    // allows because labels have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
