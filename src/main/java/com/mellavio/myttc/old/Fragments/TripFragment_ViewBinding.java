/*
 * Binds the RecyclerView with id list into TripFragment.mList, and clears it on unbind. Because
 * target is set to null, a second unbind throws IllegalStateException.
 */
package com.mellavio.myttc.old.Fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mellavio.ottawatransit.R;

public class TripFragment_ViewBinding implements Unbinder {
  private TripFragment target;

  public TripFragment_ViewBinding(TripFragment target, View source) {
    this.target = target;
    target.mList = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mList = null;
    target = null;
  }
}
