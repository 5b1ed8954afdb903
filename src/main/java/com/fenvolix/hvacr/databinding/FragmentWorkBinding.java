/*
 * Exposes the five required views of the fragment_work layout as typed fields: two TextViews, a
 * QMUIPullLayout, a RecyclerView and another TextView. Inflation and binding are separate steps.
 * inflate creates the tree, optionally adds it to a parent, and then calls bind. bind confirms
 * that each child exists in turn and throws on the first one that is absent.
 */
package com.fenvolix.hvacr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.fenvolix.hvacr.R;

/**
 * The only constructor is private, so instances come from bind and always carry all five views.
 */
public final class FragmentWorkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is declared as a TextView, so the view with id btnAdd must be a TextView or a
   * subclass of it.
   */
  @NonNull
  public final TextView btnAdd;

  /**
   * This is the QMUIPullLayout found by the id pull_layout. The field type fixes the class that
   * bind expects at that id.
   */
  @NonNull
  public final QMUIPullLayout pullLayout;

  @NonNull
  public final RecyclerView rcvWork;

  @NonNull
  public final TextView tvListTitle;

  @NonNull
  public final TextView tvNoData;

  private FragmentWorkBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAdd,
      @NonNull QMUIPullLayout pullLayout, @NonNull RecyclerView rcvWork,
      @NonNull TextView tvListTitle, @NonNull TextView tvNoData) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.pullLayout = pullLayout;
    this.rcvWork = rcvWork;
    this.tvListTitle = tvListTitle;
    this.tvNoData = tvNoData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorkBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with a null parent and false, producing a standalone root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWorkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps attachment under this method's control. Supplying parent still
    // lets the root receive layout parameters suited to that container.
    View root = inflater.inflate(R.layout.fragment_work, parent, false);
    // A null parent combined with true makes addView throw, so callers asking to attach must pass
    // a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWorkBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // Lookups run in the order btnAdd, pull_layout, rcv_work, tvListTitle, tv_no_data. The first
    // null result jumps past the return, with id holding that view's id.
    missingId: {
      id = R.id.btnAdd;
      TextView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.pull_layout;
      QMUIPullLayout pullLayout = ViewBindings.findChildViewById(rootView, id);
      if (pullLayout == null) {
        break missingId;
      }

      id = R.id.rcv_work;
      // The RecyclerView is found by the id rcv_work. The field name is the camel-case form of
      // that id.
      RecyclerView rcvWork = ViewBindings.findChildViewById(rootView, id);
      if (rcvWork == null) {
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

      // This is reached only when none of the five lookups returned null. The root must be a
      // LinearLayout for the cast to succeed.
      return new FragmentWorkBinding((LinearLayout) rootView, btnAdd, pullLayout, rcvWork,
          tvListTitle, tvNoData);
    }
    // getResourceName turns the stored int id into its "package:type/entry" name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
