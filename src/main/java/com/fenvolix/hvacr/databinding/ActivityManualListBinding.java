/*
 * Binds the activity_manual_list layout, a LinearLayout root with four TextView children looked up
 * by id. The inflate methods inflate the layout and call bind. bind checks the four ids in field
 * order and throws a NullPointerException naming the first one missing; otherwise it returns a
 * binding holding all four.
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

import com.fenvolix.hvacr.R;

public final class ActivityManualListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed TextView, as are the other three fields; the views with these ids must be TextViews, or
   * the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final TextView llMG10;

  @NonNull
  public final TextView llMG100;

  @NonNull
  public final TextView llRCS320;

  @NonNull
  public final TextView llRCS320CV;

  private ActivityManualListBinding(@NonNull LinearLayout rootView, @NonNull TextView llMG10,
      @NonNull TextView llMG100, @NonNull TextView llRCS320, @NonNull TextView llRCS320CV) {
    this.rootView = rootView;
    this.llMG10 = llMG10;
    this.llMG100 = llMG100;
    this.llRCS320 = llRCS320;
    this.llRCS320CV = llRCS320CV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManualListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManualListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so bind gets the inflated LinearLayout even when a parent
    // is given; attaching is done afterwards by addView.
    View root = inflater.inflate(R.layout.activity_manual_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManualListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so when a break runs it still names the view just not found.
    // For example, it holds R.id.llRCS320 if the first two views were found and that one was not.
    missingId: {
      id = R.id.llMG10;
      TextView llMG10 = ViewBindings.findChildViewById(rootView, id);
      if (llMG10 == null) {
        break missingId;
      }

      id = R.id.llMG100;
      TextView llMG100 = ViewBindings.findChildViewById(rootView, id);
      if (llMG100 == null) {
        break missingId;
      }

      id = R.id.llRCS320;
      TextView llRCS320 = ViewBindings.findChildViewById(rootView, id);
      if (llRCS320 == null) {
        break missingId;
      }

      id = R.id.llRCS320CV;
      TextView llRCS320CV = ViewBindings.findChildViewById(rootView, id);
      if (llRCS320CV == null) {
        break missingId;
      }

      return new ActivityManualListBinding((LinearLayout) rootView, llMG10, llMG100, llRCS320,
          llRCS320CV);
    }
    // Reached only through a break; converts the id to its resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
