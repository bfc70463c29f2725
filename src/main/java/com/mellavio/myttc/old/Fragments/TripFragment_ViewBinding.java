package com.mellavio.myttc.old.Fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mellavio.ottawatransit.R;

public class TripFragment_ViewBinding implements Unbinder {
  public TripFragment_ViewBinding(TripFragment target, View source) {
    // Fills the @BindView field mList from the view with id R.id.list inside source, typed as
    // RecyclerView.
    target.mList = butterknife.b.a.c(source, R.id.list, "field 'mList'", RecyclerView.class);
  }
}
