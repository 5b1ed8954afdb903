/*
 * Gives typed access to the seven required child views of the fragment_rcs_detail layout. Both
 * inflate overloads build the layout and pass its root to bind. bind looks up each child in a
 * fixed order and calls the private constructor only after every lookup has succeeded. As a
 * result, a binding object never holds a missing view; bind throws instead of returning.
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
import androidx.viewpager2.widget.ViewPager2;

import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.widget.InterceptTabLayout;

/**
 * Only bind creates instances, so every public field refers to a view found beneath the root
 * passed to bind.
 */
public final class FragmentRcsDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBatteryLevel;

  @NonNull
  public final ImageView ivConnectStatus;

  @NonNull
  public final ImageView ivSolenoidValve;

  /**
   * This field is bound from the layout id tab_layout, not from tabLayout; each field name is the
   * camel-case form of its layout id.
   */
  @NonNull
  public final InterceptTabLayout tabLayout;

  @NonNull
  public final TextView tvBatteryValue;

  @NonNull
  public final TextView tvSolenoidValve;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * The constructor is private, so every instance must pass through bind's lookups and null
   * checks.
   */
  private FragmentRcsDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBatteryLevel, @NonNull ImageView ivConnectStatus,
      @NonNull ImageView ivSolenoidValve, @NonNull InterceptTabLayout tabLayout,
      @NonNull TextView tvBatteryValue, @NonNull TextView tvSolenoidValve,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ivBatteryLevel = ivBatteryLevel;
    this.ivConnectStatus = ivConnectStatus;
    this.ivSolenoidValve = ivSolenoidValve;
    this.tabLayout = tabLayout;
    this.tvBatteryValue = tvBatteryValue;
    this.tvSolenoidValve = tvSolenoidValve;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRcsDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload behaves like inflating with no parent. The root's layout_ attributes are then
    // not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRcsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always inflating with false lets the inflater build the root's layout
    // parameters from parent without attaching it. The root is attached separately below, so bind
    // always receives the layout root itself.
    View root = inflater.inflate(R.layout.fragment_rcs_detail, parent, false);
    // When attachToParent is true, parent must be non-null for addView to succeed.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRcsDetailBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // Each failed lookup leaves this labelled block with id still holding the id that failed. For
    // example, if ivBatteryLevel is found but ivConnectStatus is not, id equals
    // R.id.ivConnectStatus after the break. Only the first missing view in this order is reported.
    missingId: {
      id = R.id.ivBatteryLevel;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when no view has this id.
      ImageView ivBatteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (ivBatteryLevel == null) {
        break missingId;
      }

      id = R.id.ivConnectStatus;
      ImageView ivConnectStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectStatus == null) {
        break missingId;
      }

      id = R.id.ivSolenoidValve;
      ImageView ivSolenoidValve = ViewBindings.findChildViewById(rootView, id);
      if (ivSolenoidValve == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      InterceptTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvBatteryValue;
      TextView tvBatteryValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryValue == null) {
        break missingId;
      }

      id = R.id.tvSolenoidValve;
      TextView tvSolenoidValve = ViewBindings.findChildViewById(rootView, id);
      if (tvSolenoidValve == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // This line is reached only when all seven lookups succeed. The cast throws
      // ClassCastException if the root passed in is not a LinearLayout.
      return new FragmentRcsDetailBinding((LinearLayout) rootView, ivBatteryLevel, ivConnectStatus,
          ivSolenoidValve, tabLayout, tvBatteryValue, tvSolenoidValve, viewPager);
    }
    // This line is reached only through a break. getResourceName returns the full
    // "package:type/entry" name for id, so the message names the exact layout id that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
