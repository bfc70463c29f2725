/*
 * Connects the view fields of a TripPlannerActivity to the views of its layout and later lets them
 * go. The constructor looks each view up by id inside the given root, and unbind clears every
 * field it filled; unbind may run once per binding.
 */
package com.mellavio.myttc.old.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mellavio.ottawatransit.R;

public class TripPlannerActivity_ViewBinding implements Unbinder {
  private TripPlannerActivity target;

  /**
   * findRequiredView throws when the id is missing from source; the quoted text names the field in
   * that error.
   */
  public TripPlannerActivity_ViewBinding(TripPlannerActivity target, View source) {
    this.target = target;
    // Fills each @BindView field from the view with its id inside source.
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.imgMapCenter = Utils.findRequiredViewAsType(source, R.id.imgMapCenter, "field 'imgMapCenter'", ImageView.class);
    // The location container and the two clear buttons are kept as plain Views, so no cast is made
    // and any view type with that id fits.
    target.viewButtonLocationContainer = Utils.findRequiredView(source, R.id.viewButtonLocationContainer, "field 'viewButtonLocationContainer'");
    target.txtFrom = Utils.findRequiredViewAsType(source, R.id.txtFrom, "field 'txtFrom'", EditText.class);
    target.txtTo = Utils.findRequiredViewAsType(source, R.id.txtTo, "field 'txtTo'", EditText.class);
    target.btnFromClear = Utils.findRequiredView(source, R.id.btnFromClear, "field 'btnFromClear'");
    target.btnToClear = Utils.findRequiredView(source, R.id.btnToClear, "field 'btnToClear'");
    target.btnGo = Utils.findRequiredViewAsType(source, R.id.btnGo, "field 'btnGo'", FloatingActionButton.class);
    target.btnTakeMapLocation = Utils.findRequiredViewAsType(source, R.id.btnTakeMapLocation, "field 'btnTakeMapLocation'", Button.class);
  }

  @Override
  public void unbind() {
    TripPlannerActivity target = this.target;
    // A second unbind throws here instead of failing later on the null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target and each field drops the binding's hold on the activity and its views.
    this.target = null;
    target.mList = null;
    target.progressBar = null;
    target.imgMapCenter = null;
    target.viewButtonLocationContainer = null;
    target.txtFrom = null;
    target.txtTo = null;
    target.btnFromClear = null;
    target.btnToClear = null;
    target.btnGo = null;
    target.btnTakeMapLocation = null;
  }
}
