/*
 * Holds typed references to the three required views of the fragment_report layout: a
 * SwipeMenuListView and two TextViews. inflate builds the layout and calls bind, which checks each
 * id and either constructs the binding or throws, naming the first id it could not find.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fenvolix.hvacr.R;

/**
 * Every field is final and non-null once bind has returned successfully.
 */
public final class FragmentReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This view is found by the id smlv_file. Its field type comes from the com.baoyz
   * swipemenulistview library.
   */
  @NonNull
  public final SwipeMenuListView smlvFile;

  @NonNull
  public final TextView tvListTitle;

  @NonNull
  public final TextView tvNoData;

  private FragmentReportBinding(@NonNull LinearLayout rootView,
      @NonNull SwipeMenuListView smlvFile, @NonNull TextView tvListTitle,
      @NonNull TextView tvNoData) {
    this.rootView = rootView;
    this.smlvFile = smlvFile;
    this.tvListTitle = tvListTitle;
    this.tvNoData = tvNoData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReportBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes a null parent and false, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only so the inflater can build layout parameters; attachment happens in the
    // next statement.
    View root = inflater.inflate(R.layout.fragment_report, parent, false);
    // When this flag is true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReportBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // Lookup order is smlv_file, tvListTitle, then tv_no_data. For example, if tvListTitle is
    // absent, id is left as R.id.tvListTitle and tv_no_data is never checked.
    missingId: {
      id = R.id.smlv_file;
      SwipeMenuListView smlvFile = ViewBindings.findChildViewById(rootView, id);
      if (smlvFile == null) {
        break missingId;
      }

      id = R.id.tvListTitle;
      TextView tvListTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvListTitle == null) {
        break missingId;
      }

      id = R.id.tv_no_data;
      TextView tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      // This line runs only after all three views were found. The cast requires the root to be a
      // LinearLayout.
      return new FragmentReportBinding((LinearLayout) rootView, smlvFile, tvListTitle, tvNoData);
    }
    // The resource name is resolved from the id kept by the failed lookup, so the message
    // identifies the missing view by its layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
