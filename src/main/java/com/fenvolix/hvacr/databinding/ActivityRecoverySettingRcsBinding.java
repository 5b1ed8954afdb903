/*
 * Binds the activity_recovery_setting_rcs layout to 25 typed child references plus its
 * LinearLayout root. inflate builds the view tree and calls bind, which checks the ids one by one
 * in field order, from btnSave to tvUnit2. The first id with no matching view ends the search and
 * becomes a NullPointerException naming that id, so a returned binding has every field set. The
 * binding only holds references and sets no text, values or listeners.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;

/**
 * All fields are final and public except rootView, which is exposed through getRoot typed as
 * LinearLayout.
 */
public final class ActivityRecoverySettingRcsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSave;

  /**
   * The eight AppCompatEditText fields come in pairs ending in 1 and 2: tank empty, tank full,
   * tank safe, and the plain etValue pair.
   */
  @NonNull
  public final AppCompatEditText etTankEmptyValue1;

  @NonNull
  public final AppCompatEditText etTankEmptyValue2;

  @NonNull
  public final AppCompatEditText etTankFullValue1;

  @NonNull
  public final AppCompatEditText etTankFullValue2;

  @NonNull
  public final AppCompatEditText etTankSafeValue1;

  @NonNull
  public final AppCompatEditText etTankSafeValue2;

  @NonNull
  public final AppCompatEditText etValue1;

  @NonNull
  public final AppCompatEditText etValue2;

  /**
   * This is the only ImageButton in the binding; like every other view, it must exist or bind
   * throws.
   */
  @NonNull
  public final ImageButton ibExcessProtection;

  /**
   * Five LinearLayout containers are bound by id, so callers can reach them directly without
   * searching the tree.
   */
  @NonNull
  public final LinearLayout llTankEmptyValue1;

  @NonNull
  public final LinearLayout llTankFullValue1;

  @NonNull
  public final LinearLayout llTankParameters;

  @NonNull
  public final LinearLayout llTankSafeValue1;

  @NonNull
  public final LinearLayout llValue1;

  @NonNull
  public final TextView tvSettingTitle;

  /**
   * Six tank unit labels follow the same 1 and 2 suffixes as the tank edit boxes, and tvUnit1 and
   * tvUnit2 share suffixes with etValue1 and etValue2.
   */
  @NonNull
  public final TextView tvTankEmptyUnit1;

  @NonNull
  public final TextView tvTankEmptyUnit2;

  @NonNull
  public final TextView tvTankFullUnit1;

  @NonNull
  public final TextView tvTankFullUnit2;

  @NonNull
  public final TextView tvTankSafeUnit1;

  @NonNull
  public final TextView tvTankSafeUnit2;

  /**
   * This field is a TextView, not an edit box, even though its name resembles etTankSafeValue1 and
   * etTankSafeValue2; its lookup casts to TextView.
   */
  @NonNull
  public final TextView tvTankSafeValue;

  @NonNull
  public final TextView tvUnit1;

  @NonNull
  public final TextView tvUnit2;

  /**
   * The constructor is private and is called only from bind, so each field is a view that bind has
   * already confirmed non-null.
   */
  private ActivityRecoverySettingRcsBinding(@NonNull LinearLayout rootView, @NonNull Button btnSave,
      @NonNull AppCompatEditText etTankEmptyValue1, @NonNull AppCompatEditText etTankEmptyValue2,
      @NonNull AppCompatEditText etTankFullValue1, @NonNull AppCompatEditText etTankFullValue2,
      @NonNull AppCompatEditText etTankSafeValue1, @NonNull AppCompatEditText etTankSafeValue2,
      @NonNull AppCompatEditText etValue1, @NonNull AppCompatEditText etValue2,
      @NonNull ImageButton ibExcessProtection, @NonNull LinearLayout llTankEmptyValue1,
      @NonNull LinearLayout llTankFullValue1, @NonNull LinearLayout llTankParameters,
      @NonNull LinearLayout llTankSafeValue1, @NonNull LinearLayout llValue1,
      @NonNull TextView tvSettingTitle, @NonNull TextView tvTankEmptyUnit1,
      @NonNull TextView tvTankEmptyUnit2, @NonNull TextView tvTankFullUnit1,
      @NonNull TextView tvTankFullUnit2, @NonNull TextView tvTankSafeUnit1,
      @NonNull TextView tvTankSafeUnit2, @NonNull TextView tvTankSafeValue,
      @NonNull TextView tvUnit1, @NonNull TextView tvUnit2) {
    // These are plain assignments in declaration order; no view is changed, only referenced.
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.etTankEmptyValue1 = etTankEmptyValue1;
    this.etTankEmptyValue2 = etTankEmptyValue2;
    this.etTankFullValue1 = etTankFullValue1;
    this.etTankFullValue2 = etTankFullValue2;
    this.etTankSafeValue1 = etTankSafeValue1;
    this.etTankSafeValue2 = etTankSafeValue2;
    this.etValue1 = etValue1;
    this.etValue2 = etValue2;
    this.ibExcessProtection = ibExcessProtection;
    this.llTankEmptyValue1 = llTankEmptyValue1;
    this.llTankFullValue1 = llTankFullValue1;
    this.llTankParameters = llTankParameters;
    this.llTankSafeValue1 = llTankSafeValue1;
    this.llValue1 = llValue1;
    this.tvSettingTitle = tvSettingTitle;
    this.tvTankEmptyUnit1 = tvTankEmptyUnit1;
    this.tvTankEmptyUnit2 = tvTankEmptyUnit2;
    this.tvTankFullUnit1 = tvTankFullUnit1;
    this.tvTankFullUnit2 = tvTankFullUnit2;
    this.tvTankSafeUnit1 = tvTankSafeUnit1;
    this.tvTankSafeUnit2 = tvTankSafeUnit2;
    this.tvTankSafeValue = tvTankSafeValue;
    this.tvUnit1 = tvUnit1;
    this.tvUnit2 = tvUnit2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that bind received, narrowed to LinearLayout.
    return rootView;
  }

  @NonNull
  public static ActivityRecoverySettingRcsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root is neither attached nor
    // given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecoverySettingRcsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here stops the inflater from attaching; the branch below attaches instead, and it
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_recovery_setting_rcs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecoverySettingRcsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // btnSave is checked first, so a layout missing every view reports btnSave.
      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // The generic lookup takes its type from the variable, so a view with this id that is not an
      // AppCompatEditText throws ClassCastException instead of reaching the missing-view message.
      id = R.id.etTankEmptyValue1;
      AppCompatEditText etTankEmptyValue1 = ViewBindings.findChildViewById(rootView, id);
      if (etTankEmptyValue1 == null) {
        break missingId;
      }

      id = R.id.etTankEmptyValue2;
      AppCompatEditText etTankEmptyValue2 = ViewBindings.findChildViewById(rootView, id);
      if (etTankEmptyValue2 == null) {
        break missingId;
      }

      id = R.id.etTankFullValue1;
      AppCompatEditText etTankFullValue1 = ViewBindings.findChildViewById(rootView, id);
      if (etTankFullValue1 == null) {
        break missingId;
      }

      id = R.id.etTankFullValue2;
      AppCompatEditText etTankFullValue2 = ViewBindings.findChildViewById(rootView, id);
      if (etTankFullValue2 == null) {
        break missingId;
      }

      id = R.id.etTankSafeValue1;
      AppCompatEditText etTankSafeValue1 = ViewBindings.findChildViewById(rootView, id);
      if (etTankSafeValue1 == null) {
        break missingId;
      }

      id = R.id.etTankSafeValue2;
      AppCompatEditText etTankSafeValue2 = ViewBindings.findChildViewById(rootView, id);
      if (etTankSafeValue2 == null) {
        break missingId;
      }

      // etValue1 and etValue2 come after all six tank edit boxes, so a missing etValue1 is
      // reported only when those six exist.
      id = R.id.etValue1;
      AppCompatEditText etValue1 = ViewBindings.findChildViewById(rootView, id);
      if (etValue1 == null) {
        break missingId;
      }

      id = R.id.etValue2;
      AppCompatEditText etValue2 = ViewBindings.findChildViewById(rootView, id);
      if (etValue2 == null) {
        break missingId;
      }

      id = R.id.ibExcessProtection;
      ImageButton ibExcessProtection = ViewBindings.findChildViewById(rootView, id);
      if (ibExcessProtection == null) {
        break missingId;
      }

      // The checks continue past the edit boxes only if all eight were found; for example, if
      // etValue2 is missing, the LinearLayout lookups below never run.
      id = R.id.llTankEmptyValue1;
      LinearLayout llTankEmptyValue1 = ViewBindings.findChildViewById(rootView, id);
      if (llTankEmptyValue1 == null) {
        break missingId;
      }

      id = R.id.llTankFullValue1;
      LinearLayout llTankFullValue1 = ViewBindings.findChildViewById(rootView, id);
      if (llTankFullValue1 == null) {
        break missingId;
      }

      // Each id is searched from rootView, not inside a container found earlier, so the order of
      // these LinearLayout lookups does not depend on nesting.
      id = R.id.llTankParameters;
      LinearLayout llTankParameters = ViewBindings.findChildViewById(rootView, id);
      if (llTankParameters == null) {
        break missingId;
      }

      id = R.id.llTankSafeValue1;
      LinearLayout llTankSafeValue1 = ViewBindings.findChildViewById(rootView, id);
      if (llTankSafeValue1 == null) {
        break missingId;
      }

      id = R.id.llValue1;
      LinearLayout llValue1 = ViewBindings.findChildViewById(rootView, id);
      if (llValue1 == null) {
        break missingId;
      }

      // From here on, only TextView lookups remain, ten in all, ending with tvUnit2.
      id = R.id.tvSettingTitle;
      TextView tvSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingTitle == null) {
        break missingId;
      }

      id = R.id.tvTankEmptyUnit1;
      TextView tvTankEmptyUnit1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTankEmptyUnit1 == null) {
        break missingId;
      }

      id = R.id.tvTankEmptyUnit2;
      TextView tvTankEmptyUnit2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTankEmptyUnit2 == null) {
        break missingId;
      }

      id = R.id.tvTankFullUnit1;
      TextView tvTankFullUnit1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTankFullUnit1 == null) {
        break missingId;
      }

      id = R.id.tvTankFullUnit2;
      TextView tvTankFullUnit2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTankFullUnit2 == null) {
        break missingId;
      }

      id = R.id.tvTankSafeUnit1;
      TextView tvTankSafeUnit1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTankSafeUnit1 == null) {
        break missingId;
      }

      id = R.id.tvTankSafeUnit2;
      TextView tvTankSafeUnit2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTankSafeUnit2 == null) {
        break missingId;
      }

      id = R.id.tvTankSafeValue;
      TextView tvTankSafeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTankSafeValue == null) {
        break missingId;
      }

      id = R.id.tvUnit1;
      TextView tvUnit1 = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit1 == null) {
        break missingId;
      }

      // This is the last lookup; passing it means all 25 views were found.
      id = R.id.tvUnit2;
      TextView tvUnit2 = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit2 == null) {
        break missingId;
      }

      // The root cast to LinearLayout throws ClassCastException if the layout root is another
      // type. The arguments follow the constructor's parameter order.
      return new ActivityRecoverySettingRcsBinding((LinearLayout) rootView, btnSave,
          etTankEmptyValue1, etTankEmptyValue2, etTankFullValue1, etTankFullValue2, etTankSafeValue1,
          etTankSafeValue2, etValue1, etValue2, ibExcessProtection, llTankEmptyValue1,
          llTankFullValue1, llTankParameters, llTankSafeValue1, llValue1, tvSettingTitle,
          tvTankEmptyUnit1, tvTankEmptyUnit2, tvTankFullUnit1, tvTankFullUnit2, tvTankSafeUnit1,
          tvTankSafeUnit2, tvTankSafeValue, tvUnit1, tvUnit2);
    }
    // getResourceName turns the int id into a readable name for the message, such as
    // "com.fenvolix.hvacr:id/btnSave".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, which keeps the @NonNull promise on bind's result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
