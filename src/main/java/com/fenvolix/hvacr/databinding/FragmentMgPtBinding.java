/*
 * Gives fragment_mg_pt twenty-three typed, non-null view references under a NestedScrollView root.
 * inflate builds the tree and passes its root to bind, which can also be called on a root inflated
 * elsewhere. bind looks each id up under the root in a fixed order, returning a binding only when
 * all are found and otherwise throwing with the first missing id's name. Two fields are
 * CompleteGaugeView, a widget from this app's own widget package, and the rest are framework
 * views. Seven TextViews have a matching ...Unit TextView, so a value and its unit are set
 * separately.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.widget.CompleteGaugeView;

/**
 * Holds direct references to the views in fragment_mg_pt: the low and high pressure gauges, the
 * temperature and superheat/subcooling readings with their units, and the refrigerant row.
 */
public final class FragmentMgPtBinding implements ViewBinding {
  /**
   * Typed as NestedScrollView, so getRoot returns the scroll container itself and not the content
   * inside it.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The local in bind is declared CompleteGaugeView, so if the view at gvHigh in the layout were
   * another class, the generic lookup's result would fail with ClassCastException at that
   * assignment rather than be reported as missing.
   */
  @NonNull
  public final CompleteGaugeView gvHigh;

  @NonNull
  public final CompleteGaugeView gvLow;

  @NonNull
  public final ImageView ivThEdit;

  @NonNull
  public final ImageView ivTlEdit;

  @NonNull
  public final LinearLayout llRefrigerant;

  @NonNull
  public final RelativeLayout rlTh;

  @NonNull
  public final RelativeLayout rlTl;

  /**
   * R.id.tvClear is a single app-wide constant that the fragment_mg_vacuum binding also looks up;
   * each binding searches only under its own root, so the two never pick up each other's view.
   */
  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvCo;

  @NonNull
  public final TextView tvCoUnit;

  @NonNull
  public final TextView tvEv;

  @NonNull
  public final TextView tvEvUnit;

  @NonNull
  public final TextView tvRefrigerant;

  @NonNull
  public final TextView tvSC;

  @NonNull
  public final TextView tvSCUnit;

  @NonNull
  public final TextView tvSH;

  @NonNull
  public final TextView tvSHUnit;

  @NonNull
  public final TextView tvTH;

  @NonNull
  public final TextView tvTHUnit;

  @NonNull
  public final TextView tvTL;

  @NonNull
  public final TextView tvTLDifTH;

  @NonNull
  public final TextView tvTLDifTHUnit;

  @NonNull
  public final TextView tvTLUnit;

  /**
   * Private so only bind creates instances. Sixteen parameters are TextViews, so two swapped in
   * the call from bind would compile and wire the wrong views; this order and that call must
   * change together.
   */
  private FragmentMgPtBinding(@NonNull NestedScrollView rootView, @NonNull CompleteGaugeView gvHigh,
      @NonNull CompleteGaugeView gvLow, @NonNull ImageView ivThEdit, @NonNull ImageView ivTlEdit,
      @NonNull LinearLayout llRefrigerant, @NonNull RelativeLayout rlTh,
      @NonNull RelativeLayout rlTl, @NonNull TextView tvClear, @NonNull TextView tvCo,
      @NonNull TextView tvCoUnit, @NonNull TextView tvEv, @NonNull TextView tvEvUnit,
      @NonNull TextView tvRefrigerant, @NonNull TextView tvSC, @NonNull TextView tvSCUnit,
      @NonNull TextView tvSH, @NonNull TextView tvSHUnit, @NonNull TextView tvTH,
      @NonNull TextView tvTHUnit, @NonNull TextView tvTL, @NonNull TextView tvTLDifTH,
      @NonNull TextView tvTLDifTHUnit, @NonNull TextView tvTLUnit) {
    this.rootView = rootView;
    this.gvHigh = gvHigh;
    this.gvLow = gvLow;
    this.ivThEdit = ivThEdit;
    this.ivTlEdit = ivTlEdit;
    this.llRefrigerant = llRefrigerant;
    this.rlTh = rlTh;
    this.rlTl = rlTl;
    this.tvClear = tvClear;
    this.tvCo = tvCo;
    this.tvCoUnit = tvCoUnit;
    this.tvEv = tvEv;
    this.tvEvUnit = tvEvUnit;
    this.tvRefrigerant = tvRefrigerant;
    this.tvSC = tvSC;
    this.tvSCUnit = tvSCUnit;
    this.tvSH = tvSH;
    this.tvSHUnit = tvSHUnit;
    this.tvTH = tvTH;
    this.tvTHUnit = tvTHUnit;
    this.tvTL = tvTL;
    this.tvTLDifTH = tvTLDifTH;
    this.tvTLDifTHUnit = tvTLDifTHUnit;
    this.tvTLUnit = tvTLUnit;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMgPtBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into layout params; pass
    // a parent, such as a fragment's container, to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMgPtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is this layout's root; parent only supplies
    // the layout params.
    View root = inflater.inflate(R.layout.fragment_mg_pt, parent, false);
    // attachToParent true with a null parent fails with a NullPointerException on addView.
    if (attachToParent) {
      // The root is added to parent before bind checks ids, so a failed bind leaves it attached.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search the descendants of rootView, not rootView itself; a rootView that is not a
   * ViewGroup finds nothing and fails on gvHigh.
   */
  @NonNull
  public static FragmentMgPtBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below with id still holding
    // that view's id; only the success path returns from inside it.
    missingId: {
      id = R.id.gvHigh;
      CompleteGaugeView gvHigh = ViewBindings.findChildViewById(rootView, id);
      if (gvHigh == null) {
        break missingId;
      }

      id = R.id.gvLow;
      CompleteGaugeView gvLow = ViewBindings.findChildViewById(rootView, id);
      if (gvLow == null) {
        break missingId;
      }

      // Ids in this layout mix snake_case (iv_th_edit, rl_th) and camelCase (gvHigh); lookups go
      // by the R.id constant, so renaming an id in the XML means changing its constant here too.
      id = R.id.iv_th_edit;
      ImageView ivThEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivThEdit == null) {
        break missingId;
      }

      id = R.id.iv_tl_edit;
      ImageView ivTlEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivTlEdit == null) {
        break missingId;
      }

      id = R.id.llRefrigerant;
      LinearLayout llRefrigerant = ViewBindings.findChildViewById(rootView, id);
      if (llRefrigerant == null) {
        break missingId;
      }

      id = R.id.rl_th;
      RelativeLayout rlTh = ViewBindings.findChildViewById(rootView, id);
      if (rlTh == null) {
        break missingId;
      }

      id = R.id.rl_tl;
      RelativeLayout rlTl = ViewBindings.findChildViewById(rootView, id);
      if (rlTl == null) {
        break missingId;
      }

      id = R.id.tvClear;
      TextView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
        break missingId;
      }

      id = R.id.tvCo;
      TextView tvCo = ViewBindings.findChildViewById(rootView, id);
      if (tvCo == null) {
        break missingId;
      }

      id = R.id.tvCoUnit;
      TextView tvCoUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvCoUnit == null) {
        break missingId;
      }

      id = R.id.tvEv;
      TextView tvEv = ViewBindings.findChildViewById(rootView, id);
      if (tvEv == null) {
        break missingId;
      }

      id = R.id.tvEvUnit;
      TextView tvEvUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvEvUnit == null) {
        break missingId;
      }

      id = R.id.tvRefrigerant;
      TextView tvRefrigerant = ViewBindings.findChildViewById(rootView, id);
      if (tvRefrigerant == null) {
        break missingId;
      }

      id = R.id.tvSC;
      TextView tvSC = ViewBindings.findChildViewById(rootView, id);
      if (tvSC == null) {
        break missingId;
      }

      id = R.id.tvSCUnit;
      TextView tvSCUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvSCUnit == null) {
        break missingId;
      }

      id = R.id.tvSH;
      TextView tvSH = ViewBindings.findChildViewById(rootView, id);
      if (tvSH == null) {
        break missingId;
      }

      id = R.id.tvSHUnit;
      TextView tvSHUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvSHUnit == null) {
        break missingId;
      }

      id = R.id.tvTH;
      TextView tvTH = ViewBindings.findChildViewById(rootView, id);
      if (tvTH == null) {
        break missingId;
      }

      id = R.id.tvTHUnit;
      TextView tvTHUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvTHUnit == null) {
        break missingId;
      }

      id = R.id.tvTL;
      TextView tvTL = ViewBindings.findChildViewById(rootView, id);
      if (tvTL == null) {
        break missingId;
      }

      id = R.id.tvTLDifTH;
      TextView tvTLDifTH = ViewBindings.findChildViewById(rootView, id);
      if (tvTLDifTH == null) {
        break missingId;
      }

      id = R.id.tvTLDifTHUnit;
      TextView tvTLDifTHUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvTLDifTHUnit == null) {
        break missingId;
      }

      // tvTLUnit is checked last, so it is named in the message only when every view before it was
      // found.
      id = R.id.tvTLUnit;
      TextView tvTLUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvTLUnit == null) {
        break missingId;
      }

      // The root must be a NestedScrollView, or this cast throws ClassCastException.
      return new FragmentMgPtBinding((NestedScrollView) rootView, gvHigh, gvLow, ivThEdit, ivTlEdit,
          llRefrigerant, rlTh, rlTl, tvClear, tvCo, tvCoUnit, tvEv, tvEvUnit, tvRefrigerant, tvSC,
          tvSCUnit, tvSH, tvSHUnit, tvTH, tvTHUnit, tvTL, tvTLDifTH, tvTLDifTHUnit, tvTLUnit);
    }
    // getResourceName yields the package:type/name form, such as the package followed by :id/tvSC,
    // and throws Resources.NotFoundException if the id is not in the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so code guarding bind must catch that type to see a
    // missing-view failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
