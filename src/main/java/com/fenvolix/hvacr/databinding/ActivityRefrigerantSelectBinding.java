/*
 * Binds the activity_refrigerant_select layout to typed fields. inflate builds the tree and calls
 * bind, which finds a search EditText, a LinearLayout, a ListView and an XTabLayout by id and
 * stores them with the LinearLayout root. A missing view stops bind with a NullPointerException
 * naming its id.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.androidkun.xtablayout.XTabLayout;
import com.fenvolix.hvacr.R;

public final class ActivityRefrigerantSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText cetSearch;

  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final ListView lvRefrigerant;

  /**
   * XTabLayout comes from the com.androidkun.xtablayout library rather than the platform.
   */
  @NonNull
  public final XTabLayout tabs;

  private ActivityRefrigerantSelectBinding(@NonNull LinearLayout rootView,
      @NonNull EditText cetSearch, @NonNull LinearLayout llSearch, @NonNull ListView lvRefrigerant,
      @NonNull XTabLayout tabs) {
    this.rootView = rootView;
    this.cetSearch = cetSearch;
    this.llSearch = llSearch;
    this.lvRefrigerant = lvRefrigerant;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRefrigerantSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRefrigerantSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_refrigerant_select, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRefrigerantSelectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Underscore ids map to camelCase fields: cet_search to cetSearch, ll_search to llSearch,
      // and lv_refrigerant to lvRefrigerant.
      id = R.id.cet_search;
      EditText cetSearch = ViewBindings.findChildViewById(rootView, id);
      if (cetSearch == null) {
        break missingId;
      }

      id = R.id.ll_search;
      LinearLayout llSearch = ViewBindings.findChildViewById(rootView, id);
      if (llSearch == null) {
        break missingId;
      }

      id = R.id.lv_refrigerant;
      // A view with this id that is not a ListView fails the assignment with ClassCastException,
      // not the missing-view message.
      ListView lvRefrigerant = ViewBindings.findChildViewById(rootView, id);
      if (lvRefrigerant == null) {
        break missingId;
      }

      id = R.id.tabs;
      XTabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // Reached only when all four views were found; the LinearLayout cast fails for any other
      // root type.
      return new ActivityRefrigerantSelectBinding((LinearLayout) rootView, cetSearch, llSearch,
          lvRefrigerant, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
