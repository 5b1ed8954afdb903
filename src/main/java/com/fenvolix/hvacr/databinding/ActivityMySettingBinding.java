/*
 * Binds activity_my_setting, a LinearLayout root, to twelve typed child views: two buttons, a
 * CircleImageView, four LinearLayouts and five TextViews. Both inflate methods go through bind,
 * which looks the twelve ids up in a fixed order and throws a NullPointerException naming the
 * first absent one. Only if all are present does it return an instance, which holds final
 * references and keeps no other state.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityMySettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnChangePassword;

  @NonNull
  public final AppCompatButton btnLogout;

  /**
   * CircleImageView comes from the de.hdodenhof library; bind requires the view with this id to be
   * of that class, or the assignment there throws a ClassCastException.
   */
  @NonNull
  public final CircleImageView ivProfilePicture;

  @NonNull
  public final LinearLayout llLanguage;

  @NonNull
  public final LinearLayout llProfilePicture;

  @NonNull
  public final LinearLayout llUpdate;

  @NonNull
  public final LinearLayout llVersion;

  @NonNull
  public final TextView tvDeleteAccount;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvUnit;

  @NonNull
  public final TextView tvUpdate;

  @NonNull
  public final TextView tvVersion;

  /**
   * The order here matches the call in bind. The four LinearLayouts and five TextViews are
   * adjacent same-typed parameters, so swapping two of them would compile and bind the wrong
   * views.
   */
  private ActivityMySettingBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnChangePassword, @NonNull AppCompatButton btnLogout,
      @NonNull CircleImageView ivProfilePicture, @NonNull LinearLayout llLanguage,
      @NonNull LinearLayout llProfilePicture, @NonNull LinearLayout llUpdate,
      @NonNull LinearLayout llVersion, @NonNull TextView tvDeleteAccount,
      @NonNull TextView tvLanguage, @NonNull TextView tvUnit, @NonNull TextView tvUpdate,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnChangePassword = btnChangePassword;
    this.btnLogout = btnLogout;
    this.ivProfilePicture = ivProfilePicture;
    this.llLanguage = llLanguage;
    this.llProfilePicture = llProfilePicture;
    this.llUpdate = llUpdate;
    this.llVersion = llVersion;
    this.tvDeleteAccount = tvDeleteAccount;
    this.tvLanguage = tvLanguage;
    this.tvUnit = tvUnit;
    this.tvUpdate = tvUpdate;
    this.tvVersion = tvVersion;
  }

  /**
   * Returns the stored root typed as LinearLayout, which is the same view object bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches, so the returned view is the layout root; attaching, when asked for,
   * is done by addView and needs a non-null parent.
   */
  @NonNull
  public static ActivityMySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_my_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMySettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first assigns id, so on a break id identifies the missing view. For example,
    // with tvUnit absent, nine lookups succeed and the message names R.id.tvUnit.
    missingId: {
      id = R.id.btn_change_password;
      AppCompatButton btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      AppCompatButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.ivProfilePicture;
      CircleImageView ivProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePicture == null) {
        break missingId;
      }

      id = R.id.llLanguage;
      LinearLayout llLanguage = ViewBindings.findChildViewById(rootView, id);
      if (llLanguage == null) {
        break missingId;
      }

      id = R.id.llProfilePicture;
      LinearLayout llProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (llProfilePicture == null) {
        break missingId;
      }

      id = R.id.llUpdate;
      LinearLayout llUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llUpdate == null) {
        break missingId;
      }

      id = R.id.llVersion;
      LinearLayout llVersion = ViewBindings.findChildViewById(rootView, id);
      if (llVersion == null) {
        break missingId;
      }

      id = R.id.tvDeleteAccount;
      TextView tvDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteAccount == null) {
        break missingId;
      }

      id = R.id.tvLanguage;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tvUnit;
      TextView tvUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit == null) {
        break missingId;
      }

      id = R.id.tvUpdate;
      TextView tvUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdate == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if rootView is another kind of view, even after every
      // child was found.
      return new ActivityMySettingBinding((LinearLayout) rootView, btnChangePassword, btnLogout,
          ivProfilePicture, llLanguage, llProfilePicture, llUpdate, llVersion, tvDeleteAccount,
          tvLanguage, tvUnit, tvUpdate, tvVersion);
    }
    // Runs only after a break; getResourceName yields a name ending in id/tvUnit or similar, which
    // is appended to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
