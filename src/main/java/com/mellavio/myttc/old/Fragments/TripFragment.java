/*
 * Displays one planned trip on a map with a list of its legs beneath. onCreateView restores the
 * start and end places from JSON arguments and adds a child map fragment, which later calls
 * onMapReady. onActivityCreated then sizes the map and the bottom-sheet list from a tenth of the
 * screen height. The itinerary comes from a sticky EventBus event, delivered on the main thread
 * only while the fragment is registered between onStart and onStop, and it fills the list adapter.
 * onResume and onPause switch the my-location layer, and onPause also pauses the adapter.
 */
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

import androidx.fragment.app.FragmentTransaction;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one trip itinerary as map lines and markers, with a bottom-sheet list of its legs. The
 * itinerary arrives through a sticky event and the map through onMapReady. Only onMapReady draws, and only if the
 * itinerary is already set.
 */
public class TripFragment extends BaseFragment implements OnMapReadyCallback {
    /**
     * Set only by the first onItinerary call; later events are ignored while this is non-null.
     */
    private Itinerary itinerary;
    /**
     * Null until onMapReady runs, so each method that touches it wraps the call in a try block.
     */
    private GoogleMap map;
    @BindView(R.id.list)
    RecyclerView mList;
    /**
     * One tenth of the display height in pixels, set in onCreateView. For a 2000 px display it is
     * 200, so the map gets 1400 px and the sheet peeks at 600 px.
     */
    private int unitHeight = 0;
    private BottomSheetBehavior bottomSheet;

    /**
     * Assigned by newInstance, then assigned again from the arguments in onCreateView so a
     * recreated fragment has them too.
     */
    private TripPlace startPlace, endPlace;

    /**
     * Clears the map and draws every leg as a polyline, with stop markers at both ends of each
     * transit leg. The stop markers use zIndex 2, so they sit above the start and end markers at
     * zIndex 1, and the camera is fitted at the end. An exception at any step ends the drawing
     * there and keeps whatever was already added.
     */
    private void drawItinerary() {
        try {
            map.clear();
            for (Leg leg : itinerary.getLegs()) {
                // Walking legs keep this semi-transparent black; transit legs overwrite it below.
                int color = getContext().getResources().getColor(R.color.black_transparent_50);
                PolylineOptions polyOptions = new PolylineOptions();
                if (leg.isTransitLeg()) {
                    if (leg.getRouteColor() != null) {
                        // The route color is stored without a leading '#', so "FF0000" becomes
                        // "#FF0000" and parses to opaque red.
                        color = Color.parseColor("#" + leg.getRouteColor());
                    } else {
                        // With no route color, the theme's primaryColor attribute is resolved into
                        // typedValue, and its data field is used as the color.
                        TypedValue typedValue = new TypedValue();
                        getActivity().getTheme().resolveAttribute(R.attr.primaryColor, typedValue, true);
                        color = typedValue.data;
                    }
                    // One icon bitmap serves as the marker at both the start and the end of this
                    // leg.
                    BitmapDescriptor icon =
                            BitmapDescriptorFactory.fromBitmap(createStopMarker(color));
                    //start
                    MarkerOptions stopMarker = new MarkerOptions().title(leg.getFrom().getName()).icon(icon).zIndex(2f).position(new LatLng(leg.getFrom().getLat(), leg.getFrom().getLon()));
                    map.addMarker(stopMarker);
                    //end
                    stopMarker = new MarkerOptions().title(leg.getTo().getName()).icon(icon).zIndex(2f).position(new LatLng(leg.getTo().getLat(), leg.getTo().getLon()));
                    map.addMarker(stopMarker);
                } else {
                    // walking legs are drawn dashed
                    List<PatternItem> patternList = Arrays.asList(new Gap(4),
                            new Dash(15),
                            new Gap(4));
                    // The Maps pattern lengths are in pixels, so the line repeats a 4 px gap, a 15
                    // px dash and a 4 px gap.
                    polyOptions.pattern(patternList);
                }

                if (AppUtils.isLollipopOrAbove()) {
                    polyOptions.width(11f);
                } else {
                    polyOptions.width(6f);
                }

                polyOptions.color(color);


                // The leg geometry is an encoded polyline string, which PolyUtil turns into the
                // list of points the line follows.
                List<LatLng> points = PolyUtil.decode(leg.getLegGeometry().getPoints());

                polyOptions.addAll(points);


                map.addPolyline(polyOptions);
            }
            // The start and end markers are square bitmaps with this side length, and each has its
            // drawable stretched to fill the bitmap.
            int startEndSize = getResources().getDimensionPixelSize(R.dimen.trip_planner_map_start_end);

            //Start
            Bitmap bitmap = Bitmap.createBitmap(startEndSize, startEndSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Drawable circle_drawable = getResources().getDrawable(R.drawable.ic_stops_start);

            circle_drawable.setBounds(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            circle_drawable.draw(canvas);

            LatLng startPosition = new LatLng(startPlace.getLat(), startPlace.getLon());
            MarkerOptions startMarker = new MarkerOptions()
                    .zIndex(1.0f)
                    .title(startPlace.getAddress())
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(startPosition);
            map.addMarker(startMarker);

            //end
            bitmap = Bitmap.createBitmap(startEndSize, startEndSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            circle_drawable = getResources().getDrawable(R.drawable.ic_stops_end);

            circle_drawable.setBounds(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            circle_drawable.draw(canvas);

            LatLng endPosition = new LatLng(endPlace.getLat(), endPlace.getLon());
            MarkerOptions endMarker = new MarkerOptions()
                    .zIndex(1.0f)
                    .title(endPlace.getAddress())
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(endPosition);
            map.addMarker(endMarker);

            // The camera is framed on the trip's start and end places only, not on every decoded
            // leg point.
            AppUtils.zoomToFit(map, startPosition, endPosition, getContext(), false);

        } catch (Exception e) {
        }

    }

    /**
     * Both places must be non-null, since drawItinerary and onItinerary dereference them. The
     * system makes the fragment again without them, so onCreateView reads them from its arguments.
     */
    public static TripFragment newInstance(TripPlace startPlace, TripPlace endPlace) {
        TripFragment fragment = new TripFragment();
        fragment.startPlace = startPlace;
        fragment.endPlace = endPlace;
        // Kept in the arguments too, so a fragment that the system makes again after a rotation
        // or a restore still has both places.
        Bundle args = new Bundle();
        // The keys "from" and "to" must match the ones onCreateView reads back with Gson.
        args.putString("from", new Gson().toJson(startPlace));
        args.putString("to", new Gson().toJson(endPlace));
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Draws the stop_circle layer drawable into a square bitmap of the small dot-marker size. The
     * cast only works if that resource is a layer list with an outerRectangle layer; otherwise the
     * exception reaches drawItinerary's catch.
     */
    private Bitmap createStopMarker(int color) {
        int size = getResources().getDimensionPixelSize(R.dimen.map_dot_marker_size_small);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable circle_drawable = getResources().getDrawable(R.drawable.stop_circle);
        LayerDrawable layers = (LayerDrawable) circle_drawable;

        // tint the outer ring with the route color
        Drawable outer = layers.findDrawableByLayerId(R.id.outerRectangle);
        // SRC_IN keeps the ring layer's shape and alpha but replaces its color with the route
        // color. The inner layers keep their own colors.
        outer.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        circle_drawable.setBounds(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        circle_drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Before onMapReady sets map or onItinerary sets the adapter, this throws. The catch absorbs it,
        // and a null map also skips the adapter pause.
        try {
            map.setMyLocationEnabled(false);
            ((ItineraryAdapter) mList.getAdapter()).pause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // map is still null until onMapReady runs; the catch covers that case.
        try {
            map.setMyLocationEnabled(true);
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the subscription is sticky, an itinerary posted before this call is delivered as
        // soon as the fragment registers.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops event delivery while the fragment is no longer
        // visible.
        EventBus.getDefault().unregister(this);
        super.onStop();

    }


    /**
     * Relies on unitHeight from onCreateView; if it is 0, the map view height becomes 0.
     */
    public void setupBottomSheet() {
        try {

            // The layout must give mList a BottomSheetBehavior; otherwise BottomSheetBehavior.from
            // throws, and the catch skips the rest of the setup, including the toolbar icon.
            mList.setLayoutManager(new LinearLayoutManager(getContext()));
            mList.setHasFixedSize(true);

            // The map container takes seven tenths of the screen height, and the collapsed sheet
            // peeks at three tenths.
            getView().findViewById(R.id.mapView).getLayoutParams().height = unitHeight * 7;

            bottomSheet = BottomSheetBehavior.from(mList);
            bottomSheet.setPeekHeight(unitHeight * 3);
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            getToolbar().setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_white_24dp));

        } catch (Exception e) {

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before drawing so that drawItinerary and the lifecycle methods can use
        // it.
        map = googleMap;
        try {
            if (itinerary != null) {
                drawItinerary();
            }

            googleMap.setIndoorEnabled(false);
            googleMap.setBuildingsEnabled(false);
            googleMap.setTrafficEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(false);

            // Enabling the location layer throws a SecurityException without location permission;
            // the catch absorbs it after the other settings have been applied.
            googleMap.setMyLocationEnabled(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // This runs after onCreateView, so getView() and unitHeight are already set when the sheet
        // is sized.
        setupBottomSheet();
        loadAd(R.string.adStopMap);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onItinerary(Itinerary itinerary) {
        try {
            // Sticky events are delivered again on each onStart registration, and this guard keeps
            // the adapter from being rebuilt each time.
            if (this.itinerary != null) { //we already received this once
                return;
            } else {
                this.itinerary = itinerary;
            }
            // The end place's name becomes the title, and the formatted start-to-end time range
            // becomes the second line.
            setToolbarTitle(endPlace.getName(), AppUtils.formatTime(this.itinerary.getStartTime()) + " - " + AppUtils.formatTime(this.itinerary.getEndTime()));

            // A synthetic leg with mode "OVERVIEW" carries the whole trip's duration, its walk
            // time and only its transit legs, and is passed to the adapter with the full leg list.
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

            ItineraryAdapter adapter = new ItineraryAdapter(itinerary.getLegs(), 2, getContext(), overviewLeg, new ItineraryAdapter.ItineraryClickListener() {
                @Override
                public void onItineraryClick(Itinerary itinerary, View v, int pos) {

                }

                @Override
                public void onLegClick(Leg leg, View v, int pos) {
                    // Tapping a leg opens the stop built from that leg.
                    AppUtils.openStop(TripFragment.this.getActivity(), AppUtils.stopFromLeg(leg), true);
                }
            });
            adapter.setStartPlace(startPlace);
            adapter.setEndPlace(endPlace);
            mList.setAdapter(adapter);
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {


        View v = layoutInflater.inflate(R.layout.fragment_trip, viewGroup, false);

        ButterKnife.bind(this, v);
        // Reads back the JSON that newInstance stored, so the places survive the system recreating
        // the fragment.
        startPlace = new Gson().fromJson(getArguments().getString("from"), TripPlace.class);
        endPlace = new Gson().fromJson(getArguments().getString("to"), TripPlace.class);
        // one tenth of the screen height
        unitHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 10;
        // The map fragment is added as a child into the mapView container, and getMapAsync calls
        // onMapReady once the map is ready.
        SupportMapFragment mapFragment = new SupportMapFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.mapView, mapFragment);
        ft.commit();

        mapFragment.getMapAsync(this);

        return v;
    }


}
