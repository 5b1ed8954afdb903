/*
 * Binds the fragment_mg_detail layout to typed fields under a LinearLayout root. These are two
 * ImageViews, a TextView, an InterceptTabLayout and a ViewPager2. inflate turns the resource into
 * a view tree, optionally adds it to a parent, and then calls bind. bind resolves each child by ID
 * in declaration order and builds the binding only if all five resolve. Otherwise it throws with
 * the resource name of the first one missing.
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

public final class FragmentMgDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBatteryLevel;

  @NonNull
  public final ImageView ivConnectStatus;

  @NonNull
  public final InterceptTabLayout tabLayout;

  @NonNull
  public final TextView tvBatteryValue;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentMgDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBatteryLevel, @NonNull ImageView ivConnectStatus,
      @NonNull InterceptTabLayout tabLayout, @NonNull TextView tvBatteryValue,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ivBatteryLevel = ivBatteryLevel;
    this.ivConnectStatus = ivConnectStatus;
    this.tabLayout = tabLayout;
    this.tvBatteryValue = tvBatteryValue;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMgDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMgDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, is used only for the root's layout params. The root is added to it
    // below only on request, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_mg_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMgDetailBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each step overwrites id before the lookup. A break therefore always leaves id at the view
    // that was not found, so the message matches the failing lookup.
    missingId: {
      id = R.id.ivBatteryLevel;
      ImageView ivBatteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (ivBatteryLevel == null) {
        break missingId;
      }

      id = R.id.ivConnectStatus;
      ImageView ivConnectStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectStatus == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      // findChildViewById is generic, and its result is cast to the declared local type. This line
      // therefore needs the view with this ID to be an InterceptTabLayout or a subclass of it.
      InterceptTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvBatteryValue;
      TextView tvBatteryValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryValue == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // ViewPager2 is the last lookup. If the root lacks it, the four earlier views have already
      // been resolved and are discarded along with the failed bind.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // All five children are non-null at this point. The root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new FragmentMgDetailBinding((LinearLayout) rootView, ivBatteryLevel, ivConnectStatus,
          tabLayout, tvBatteryValue, viewPager);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message names a
    // view in the layout rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
