package com.mellavio.myttc.old.Fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.x;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.old.Adapter.ItineraryAdapter;
import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.myttc.old.base.BaseFragment;
import com.mellavio.ottawatransit.R;
import com.mellavio.transitprediction.TripPlanner.Model.Itinerary;
import com.mellavio.transitprediction.TripPlanner.Model.Leg;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.i;
import com.google.android.gms.maps.model.j;
import com.google.android.gms.maps.model.l;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one trip itinerary as map lines and markers, with a bottom-sheet list of its legs. The
 * itinerary arrives through a sticky event and the map through j. Only j draws, and only if the
 * itinerary is already set.
 */
public class TripFragment extends BaseFragment implements com.google.android.gms.maps.e_2 {
    private Itinerary itinerary;
    private com.google.android.gms.maps.c_2 map;
    @BindView
    RecyclerView mList;
    private int unitHeight = 0;
    private BottomSheetBehavior bottomSheet;

    private TripPlace startPlace, endPlace;

    /**
     * Each leg becomes a line. Transit legs also get markers at their from and to stops, in the
     * route color. Then the start and end markers are added. Needs map, itinerary, startPlace and
     * endPlace to be non-null. Any exception ends drawing at that point and keeps what was already
     * drawn.
     */
    private void drawItinerary() {
        try {
            map.d();
            for (Leg leg : itinerary.getLegs()) {
                // Walking legs keep this half-transparent black. Transit legs overwrite it below.
                int color = v().getResources().getColor(R.color.black_transparent_50);
                l polyOptions = new l();
                if (leg.isTransitLeg()) {
                    if (leg.getRouteColor() != null) {
                        // Route colors come without the leading '#', so "FF0000" becomes
                        // "#FF0000". A malformed value makes parseColor throw, and the catch then
                        // ends all drawing.
                        color = Color.parseColor("#" + leg.getRouteColor());
                    } else {
                        TypedValue typedValue = new TypedValue();
                        // A transit leg without a route color falls back to the theme's primary
                        // color. Passing true resolves attribute references, so data holds the
                        // final color.
                        o().getTheme().resolveAttribute(R.attr.primaryColor, typedValue, true);
                        color = typedValue.data;
                    }
                    // Both stop markers of this leg share one icon because they use the same
                    // color.
                    com.google.android.gms.maps.model.a icon =
                            com.google.android.gms.maps.model.b_2.a(createStopMarker(color));
                    //start
                    i stopMarker = new i().X(leg.getFrom().getName()).Q(icon).Y(2f).U(new LatLng(leg.getFrom().getLat(), leg.getFrom().getLon()));
                    map.a(stopMarker);
                    //end
                    stopMarker = new i().X(leg.getTo().getName()).Q(icon).Y(2f).U(new LatLng(leg.getTo().getLat(), leg.getTo().getLon()));
                    map.a(stopMarker);
                } else {
                    // walking legs are drawn dashed
                    List<j> patternList = Arrays.asList(new com.google.android.gms.maps.model.f_2(4),
                            new com.google.android.gms.maps.model.e_2(15),
                            new com.google.android.gms.maps.model.f_2(4));
                    polyOptions.S(patternList);
                }

                if (AppUtils.isLollipopOrAbove()) {
                    polyOptions.T(11f);
                } else {
                    polyOptions.T(6f);
                }

                polyOptions.G(color);


                List<LatLng> points = d.b.d.a.a.a(leg.getLegGeometry().getPoints());

                polyOptions.D(points);


                map.b(polyOptions);
            }
            // Start and end markers are square bitmaps of this size. Each drawable is stretched to
            // fill its bitmap.
            int startEndSize = Q().getDimensionPixelSize(R.dimen.trip_planner_map_start_end);

            //Start
            Bitmap bitmap = Bitmap.createBitmap(startEndSize, startEndSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Drawable circle_drawable = Q().getDrawable(R.drawable.ic_stops_start);

            circle_drawable.setBounds(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            circle_drawable.draw(canvas);

            LatLng startPosition = new LatLng(startPlace.getLat(), startPlace.getLon());
            i startMarker = new i()
                    .Y(1.0f)
                    .X(startPlace.getAddress())
                    .Q(com.google.android.gms.maps.model.b_2.a(bitmap))
                    .U(startPosition);
            map.a(startMarker);

            //end
            bitmap = Bitmap.createBitmap(startEndSize, startEndSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            circle_drawable = Q().getDrawable(R.drawable.ic_stops_end);

            circle_drawable.setBounds(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            circle_drawable.draw(canvas);

            LatLng endposition = new LatLng(endPlace.getLat(), endPlace.getLon());
            i endMarker = new i()
                    .Y(1.0f)
                    .X(endPlace.getAddress())
                    .Q(com.google.android.gms.maps.model.b_2.a(bitmap))
                    .U(endposition);
            map.a(endMarker);

            // The camera fits only the start and end points, so leg geometry outside them may fall
            // off screen.
            AppUtils.fitBounds(map, startPosition, endposition, v(), false);

        } catch (Exception e) {
        }

    }

    /**
     * Both places must be non-null, since drawItinerary and onItinerary dereference them.
     */
    public static TripFragment newInstance(TripPlace startPlace, TripPlace endPlace) {
        TripFragment fragment = new TripFragment();
        fragment.startPlace = startPlace;
        fragment.endPlace = endPlace;

        return fragment;
    }

    /**
     * stop_circle must be a LayerDrawable with an R.id.outerRectangle layer, or the cast or lookup
     * fails. SRC_IN keeps the ring's shape and alpha and replaces only its color.
     */
    private Bitmap createStopMarker(int color) {
        int size = Q().getDimensionPixelSize(R.dimen.map_dot_marker_size_small);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable circle_drawable = Q().getDrawable(R.drawable.stop_circle);
        LayerDrawable layers = (LayerDrawable) circle_drawable;

        // tint the outer ring with the route color
        Drawable outer = layers.findDrawableByLayerId(R.id.outerRectangle);
        outer.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        circle_drawable.setBounds(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        circle_drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void K0() {
        super.K0();
        // Before j sets map or onItinerary sets the adapter, this throws. The catch absorbs it,
        // and a null map also skips the adapter pause.
        try {
            map.m(false);
            ((ItineraryAdapter) mList.getAdapter()).pause();
        } catch (Exception e) {
        }
    }

    @Override
    public void P0() {
        super.P0();

        // map is still null until j runs; the catch covers that case.
        try {
            map.m(true);
        } catch (Exception e) {
        }

    }

    @Override
    public void R0() {
        super.R0();
        org.greenrobot.eventbus.c_2.c().n(this);
    }

    @Override
    public void S0() {
        org.greenrobot.eventbus.c_2.c().p(this);
        super.S0();

    }


    /**
     * Relies on unitHeight from y0; if it is 0, the map view height becomes 0.
     */
    public void setupBottomSheet() {
        try {

            mList.setLayoutManager(new LinearLayoutManager(v()));
            mList.setHasFixedSize(true);

            // With a 1920 px display, unitHeight is 192, so the map view gets 1344 px and 576 is
            // passed on the next call.
            Y().findViewById(R.id.mapView).getLayoutParams().height = unitHeight * 7;

            bottomSheet = BottomSheetBehavior.V(mList);
            bottomSheet.k0(unitHeight * 3);
            bottomSheet.o0(4);
            getToolbar().setNavigationIcon(Q().getDrawable(R.drawable.ic_close_white_24dp));

        } catch (Exception e) {

        }
    }

    @Override
    public void j(com.google.android.gms.maps.c_2 googleMap) {
        // The reference is kept so the lifecycle methods above can reach the map.
        map = googleMap;
        try {
            if (itinerary != null) {
                drawItinerary();
            }

            googleMap.j(false);
            googleMap.i(false);
            googleMap.r(false);
            googleMap.g().a(true);
            googleMap.g().c(true);
            googleMap.g().b(false);

            googleMap.m(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void o0(Bundle bundle) {
        super.o0(bundle);
        setupBottomSheet();
        loadAd(R.string.adStopMap);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onItinerary(Itinerary itinerary) {
        try {
            // A sticky event can be delivered again, for example on re-registration. Only the
            // first itinerary is kept, and any later, different one is ignored.
            if (this.itinerary != null) { //we already received this once
                return;
            } else {
                this.itinerary = itinerary;
            }
            // endPlace must be non-null here, or the catch skips building the list.
            setToolbarTitle(endPlace.getName(), AppUtils.formatTime(this.itinerary.getStartTime()) + " - " + AppUtils.formatTime(this.itinerary.getEndTime()));

            // This synthetic "OVERVIEW" leg carries the trip totals and only the transit legs. It
            // is passed to the adapter separately from the full leg list.
            Leg overviewLeg = new Leg();
            overviewLeg.setDuration(itinerary.getDuration());
            overviewLeg.setWalkTime(itinerary.getWalkTime());

            List<Leg> transit = new ArrayList<>();
            for (Leg leg : itinerary.getLegs()) {
                if (leg.isTransitLeg()) {
                    transit.add(leg);
                }
            }
            overviewLeg.setLegs(transit);
            overviewLeg.setMode("OVERVIEW");

            ItineraryAdapter adapter = new ItineraryAdapter(itinerary.getLegs(), 2, v(), overviewLeg, new ItineraryAdapter.ItineraryClickListener() {
                @Override
                public void onItineraryClick(Itinerary itinerary, View v, int pos) {

                }

                @Override
                public void onLegClick(Leg leg, View v, int pos) {
                    // Tapping a leg opens the stop derived from that leg.
                    AppUtils.openStop(TripFragment.this.o(), AppUtils.stopFromLeg(leg), true);
                }
            });
            adapter.setStartPlace(startPlace);
            adapter.setEndPlace(endPlace);
            mList.setAdapter(adapter);
        } catch (Exception e) {

        }
    }

    @Override
    public View y0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {


        View v = layoutInflater.inflate(R.layout.fragment_trip, viewGroup, false);

        ButterKnife.bind(this, v);
        // one tenth of the screen height
        unitHeight = o().getWindowManager().getDefaultDisplay().getHeight() / 10;
        SupportMapFragment mapFragment = new SupportMapFragment();
        x ft = D().l();
        ft.b(R.id.mapView, mapFragment);
        ft.g();

        mapFragment.T1(this);

        return v;
    }


}
