/*
 * Runs a trip-planning screen where the user picks an origin and a destination, sees them joined
 * on a map, and requests itineraries. Typing in either field starts a debounced AddressSearchTask
 * whose results replace the rows of the shared CommonAdapter. Taps on a row, the device location
 * and the reverse-geocoded map center all go through selectPlace, which fills fromPlace or toPlace
 * according to focusedField and calls showRoute once both are set. Go runs TripPlanTask and swaps
 * the list over to an ItineraryAdapter. The fields focusedField and searchEnabled coordinate the
 * text watchers with programmatic text changes, and map stays null until onMapReady runs.
 */
package com.mellavio.myttc.old.Activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.old.Adapter.CommonAdapter;
import com.mellavio.myttc.old.Adapter.ItineraryAdapter;
import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.base.BaseActivity;
import com.mellavio.myttc.old.location.LocationFinder;
import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.myttc.old.Util.ListDividerDecoration;
import com.mellavio.myttc.old.Util.PreferenceUtils;
import com.mellavio.ottawatransit.R;
import com.mellavio.transitprediction.Model.SavedAddress;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.TripPlanner.Model.Itinerary;
import com.mellavio.transitprediction.TripPlanner.Model.Leg;
import com.mellavio.transitprediction.TripPlanner.Model.TimeOption;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;
import com.mellavio.transitprediction.TripPlanner.Model.TripResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import transit.api.tasks.address.AddressSearchTask;
import transit.api.tasks.address.ReverseGeocodeTask;
import transit.api.tasks.trip.TripPlanTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One RecyclerView serves two purposes: it shows either suggestion rows through the CommonAdapter
 * or trip results through an ItineraryAdapter, and the activity swaps between the two adapters as
 * needed. The map arrives through OnMapReadyCallback, and taps on suggestion rows arrive through
 * CommonItemClickListener.
 */
public class TripPlannerActivity extends BaseActivity implements OnMapReadyCallback, CommonAdapter.CommonItemClickListener {
    @BindView(R.id.list)
    RecyclerView mList;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.imgMapCenter)
    ImageView imgMapCenter;
    @BindView(R.id.viewButtonLocationContainer)
    View viewButtonLocationContainer;

    @BindView(R.id.txtFrom)
    EditText txtFrom;
    @BindView(R.id.txtTo)
    EditText txtTo;

    @BindView(R.id.btnFromClear)
    View btnFromClear;
    @BindView(R.id.btnToClear)
    View btnToClear;

    @BindView(R.id.btnGo)
    FloatingActionButton btnGo;

    @BindView(R.id.btnTakeMapLocation)
    Button btnTakeMapLocation;

    /**
     * Says which field later selections write into: 0 means txtFrom and fromPlace, 1 means txtTo
     * and toPlace. The focus listeners and initViews set it, and selectPlace, clearField and the
     * map-picking branch of onItemClick read it.
     */
    private int focusedField = 0; //0 - from, 1 - to
    private GoogleMap map;
    private CommonAdapter adapter;
    /**
     * Both fields share a single debounce timer. Any keystroke in either field cancels it, so a
     * search still pending for one field is dropped when the other field is edited.
     */
    private Timer searchTimer;
    /**
     * Set to false just before a programmatic setText, so that the afterTextChanged that follows
     * does not schedule an address search. That afterTextChanged sets it back to true, so each
     * false value suppresses exactly one text change.
     */
    private boolean searchEnabled = true;
    /**
     * Holds the search in flight. searchAddresses cancels it before starting a new one, and
     * onResult clears it.
     */
    private AddressSearchTask addressSearchTask;
    private ReverseGeocodeTask reverseGeocodeTask;
    /**
     * Stays non-null while a plan request runs, and planTrip returns early while it is set, so
     * extra taps on Go do nothing until onResult clears it.
     */
    private TripPlanTask tripPlanTask;
    /**
     * The chosen endpoints. A field's place stays null until a suggestion, the device location or
     * a map point is picked. It goes back to null when the field's text drops below five
     * characters or the field is cleared.
     */
    private TripPlace fromPlace, toPlace;
    /**
     * Holds the time settings confirmed in the time dialog. A null value makes planTrip build a
     * default TimeOption.
     */
    private TimeOption timeOption;
    /**
     * The cached list that buildSuggestions returns; setting it to null forces a rebuild from the
     * database on the next call.
     */
    private List<CommonModel> suggestions;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump, so that its inflation interceptors apply to every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trip_planner);
        // ButterKnife.bind must run after setContentView, so that the @BindView fields resolve
        // against the inflated layout, and initViews relies on those bound fields.
        ButterKnife.bind(this);
        setupToolbar(getString(R.string.plan_trip), "", true, false);
        initAds(R.string.adBusLocation);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Hides the soft keyboard when the screen loses the foreground; any failure is
            // ignored.
            AppUtils.hideKeyboard(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The activity stays registered only between onStart and onStop, and any failure to
            // register or unregister is swallowed.
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {
        }
        super.onStop();
    }

    @Subscribe
    public void handleSomethingElse(String event) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trip_planner, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu offers swapping the endpoints, opening the departure-time dialog, and the
        // toolbar home arrow, which closes the screen.
        switch (item.getItemId()) {
            case R.id.action_swap:
                swapPlaces();
                break;

            case R.id.action_time:
                showTimeDialog();
                break;

            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every id, including ones not matched above, so the superclass never
        // handles a menu item.
        return true;
    }

    private void initViews() {
        try {
            // A caller can preset one endpoint through the extras. With isStart true, or with no
            // isStart extra, the address becomes the origin and focus moves to the destination
            // field; otherwise it becomes the destination and focus moves to the origin field.
            if (getIntent().hasExtra("address")) {
                // If the lat or lon extra is missing, that coordinate defaults to 0.
                TripPlace mPlace = new TripPlace(getIntent().getStringExtra("address"), getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
                if (getIntent().getBooleanExtra("isStart", true)) {
                    fromPlace = mPlace;
                    txtFrom.setText(fromPlace.getAddress());
                    txtTo.requestFocus();
                    focusedField = 1;
                } else {
                    toPlace = mPlace;
                    txtTo.setText(toPlace.getAddress());
                    txtFrom.requestFocus();
                    focusedField = 0;
                }
            }

            mList.setLayoutManager(new LinearLayoutManager(this));
            mList.setHasFixedSize(true);
            mList.addItemDecoration(new ListDividerDecoration(this, null));
            // The adapter starts with the default suggestions from buildSuggestions. Search
            // results and itineraries later replace what the list shows.
            adapter = new CommonAdapter(buildSuggestions(), this);
            adapter.setItemClickListener(this);
            mList.setAdapter(adapter);

            // Any change in scroll state hides the keyboard, so the list can be browsed without
            // the keyboard covering it.
            mList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int scc) {
                    super.onScrollStateChanged(recyclerView, scc);

                    try {
                        AppUtils.hideKeyboard(TripPlannerActivity.this);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            // When the field gains focus, its clear button appears, the field is recorded in
            // focusedField, and the suggestion list comes back if the map picker or the route view
            // had hidden it. When it loses focus, the clear button is hidden again.
            txtFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        btnFromClear.setVisibility(View.VISIBLE);
                        focusedField = 0;
                        if (mList.getVisibility() != View.VISIBLE) {
                            showTripList();
                        }
                    } else {
                        btnFromClear.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // Works the same as the origin focus listener, but records focusedField as 1 for the
            // destination field.
            txtTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        btnToClear.setVisibility(View.VISIBLE);
                        focusedField = 1;
                        if (mList.getVisibility() != View.VISIBLE) {
                            showTripList();
                        }
                    } else {
                        btnToClear.setVisibility(View.INVISIBLE);
                    }
                }
            });

            txtFrom.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    // Each edit cancels the pending search before afterTextChanged can schedule a
                    // new one; together these two steps form the debounce.
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // With fewer than five characters after trimming, the field counts as
                        // empty: its place is dropped, Go is hidden, and the list returns to the
                        // default suggestions, replacing any itinerary results. For example,
                        // deleting back to "Main" (four characters) clears fromPlace.
                        if (txtFrom.getText().toString().trim().length() < 5) {
                            fromPlace = null;
                            btnGo.hide();
                            adapter.setItems(buildSuggestions());
                            if (mList.getAdapter() instanceof ItineraryAdapter){
                                mList.setAdapter(adapter);
                            }
                        } else if (fromPlace == null && searchEnabled) {
                            // The search runs 600 ms after the last keystroke. Typing "King St"
                            // quickly cancels each earlier timer in onTextChanged, so only one
                            // search runs, for the full text. The timer fires on its own thread,
                            // which is why the work is posted back with runOnUiThread before it
                            // reads the field and touches views.
                            searchTimer = new Timer();
                            searchTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            searchAddresses(txtFrom.getText().toString().trim());
                                        }
                                    });
                                }
                            }, 600);
                        }

                        // Turns searching back on after it has suppressed one change; see
                        // searchEnabled.
                        if (!searchEnabled) searchEnabled = true;
                    } catch (Exception ignored) {
                    }
                }
            });

            // Mirrors the origin watcher for the destination field: it uses toPlace and the same
            // shared searchTimer.
            txtTo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (txtTo.getText().toString().trim().length() < 5) {
                            toPlace = null;
                            btnGo.hide();
                            adapter.setItems(buildSuggestions());
                            if (mList.getAdapter() instanceof ItineraryAdapter) {
                                mList.setAdapter(adapter);
                            }
                        } else if (toPlace == null && searchEnabled) {
                            searchTimer = new Timer();
                            searchTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            searchAddresses(txtTo.getText().toString().trim());
                                        }
                                    });
                                }
                            }, 600);
                        }

                        if (!searchEnabled) searchEnabled = true;
                    } catch (Exception ignored) {
                    }
                }
            });

            // Both clear buttons call clearField, which acts on focusedField. A clear button is
            // visible only while its own field has focus, so the field that gets cleared is the
            // one whose button was tapped.
            btnFromClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearField();
                }
            });

            btnToClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearField();
                }
            });

            // In map-picking mode, this button takes the point under the center pin as the place
            // for the focused field.
            btnTakeMapLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reverseGeocodeMapCenter();
                }
            });

            // Go is shown only by showRoute, which runs after both places are set, so planTrip is
            // reached with both endpoints filled.
            btnGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    planTrip();
                }
            });

            // getMapAsync returns at once, and map stays null until onMapReady delivers it.
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView));
            mapFragment.getMapAsync(this);

            // A missing connection at startup only shows a toast; the screen still builds.
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showToast(this, R.string.no_internet);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests itineraries from fromPlace to toPlace using timeOption. It is reached from Go and
     * from the time dialog when both places are set.
     */
    private void planTrip() {
        try {
            if (tripPlanTask != null) {
                return;
            }

            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showToast(this, R.string.no_internet);
                return;
            }

            // Without a confirmed time from the dialog, a fresh TimeOption is used for the
            // request.
            if (timeOption == null) {
                timeOption = new TimeOption();
            }
            tripPlanTask = new TripPlanTask(App.tripPlannerApi, fromPlace, toPlace, timeOption, new TripPlanTask.Callback() {
                @Override
                public void onStart() {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onResult(TripResponse response) {
                    try {
                        // Cleared first, so a later plan can be requested even if the rest of this
                        // handler throws.
                        tripPlanTask = null;
                        progressBar.setVisibility(View.INVISIBLE);
                        // A null response, or one that carries an error, shows the no-trips toast.
                        // Otherwise an ItineraryAdapter replaces the suggestions in the list; the
                        // text watchers, selectPlace and searchAddresses put the CommonAdapter
                        // back later.
                        if (response != null && response.getError() == null) {
                            ItineraryAdapter adapter = new ItineraryAdapter(
                                    response.getPlan().getItineraries(),
                                    response.getPlan().getItineraries().size(),
                                    0, TripPlannerActivity.this, new ItineraryAdapter.ItineraryClickListener() {
                                @Override
                                public void onItineraryClick(Itinerary itinerary, View v, int position) {
                                    try {
                                        // The itinerary is posted as a sticky event, so it stays
                                        // available to subscribers that register later, such as a
                                        // screen opened next; the endpoints are passed through
                                        // openTripDetails.
                                        EventBus.getDefault().postSticky(itinerary);
                                        AppUtils.openTripDetails(TripPlannerActivity.this, fromPlace, toPlace);
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onLegClick(Leg leg, View v, int position) {}
                            });
                            mList.setAdapter(adapter);
                            // showView animates only if the list is not already visible.
                            showView(mList);
                            // Go is hidden once results are on screen.
                            btnGo.hide();
                        } else {
                            AppUtils.showToast(TripPlannerActivity.this, R.string.no_trips_found);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // Runs on the thread-pool executor, so the task does not queue behind other AsyncTasks
            // on the default serial executor.
            tripPlanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reached when "my location" is tapped while both the GPS and network providers are off. It
     * asks Play services whether the settings allow a high-accuracy request. If they already do,
     * it goes straight to the permission or location step; if a system prompt can fix them, that
     * prompt opens with request code 1, which onActivityResult handles.
     */
    private void checkLocationSettings() {
        try {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addApi(LocationServices.API);
            // Kept in a field so that both the result callback below and onActivityResult can
            // disconnect it and set it back to null.
            locationClient = builder.build();
            locationClient.connect();
            locationClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    try {
                        // Fall back to the device's location settings screen
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        TripPlannerActivity.this.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            });

            // The request only describes what the settings check should allow: high accuracy, a 30
            // 000 ms interval and a 5 000 ms fastest interval. No location updates are started
            // here.
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(30 * 1000);
            mLocationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder2 = new LocationSettingsRequest.Builder();
            builder2.addLocationRequest(mLocationRequest);
            // setAlwaysShow makes the settings check show its resolution prompt even after earlier
            // refusals.
            builder2.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(locationClient, builder2.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    try {
                        final Status status = result.getStatus();
                        switch (status.getStatusCode()) {
                            // If the settings are already fine, the flow goes straight to the
                            // permission check and then the location lookup.
                            case CommonStatusCodes.SUCCESS:
                                if (hasLocationPermission()) {
                                    requestCurrentLocation();
                                } else {
                                    requestLocationPermission();
                                }
                                break;

                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Request code 1 ties the prompt's result to the branch in
                                    // onActivityResult.
                                    status.startResolutionForResult(TripPlannerActivity.this, 1);
                                } catch (IntentSender.SendIntentException e) {
                                }
                                break;
                        }

                        // Other status codes reach only this cleanup, so nothing is shown for
                        // them.
                        if (locationClient != null) {
                            locationClient.disconnect();
                            locationClient = null;
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception e) {
            // If building or querying the client throws, the system location settings screen opens
            // instead.
            try {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } catch (Exception ignored) {
            }
        }
    }

    private GoogleApiClient locationClient;

    /**
     * Enters map-picking mode: the list slides away, and the center pin appears with its confirm
     * button. The pin marks the camera target that reverseGeocodeMapCenter reads.
     */
    private void showMapPicker() {
        try {
            hideView(mList);
            imgMapCenter.setVisibility(View.VISIBLE);
            viewButtonLocationContainer.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaves map-picking mode and brings the suggestion list back.
     */
    private void showTripList() {
        try {
            showView(mList);
            imgMapCenter.setVisibility(View.GONE);
            viewButtonLocationContainer.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * With only one place set, that place moves to the other field, the field it came from is
     * emptied, and focus goes to the emptied field. With both places set, they trade places and
     * the route is redrawn. searchEnabled is set to false before each setText because every
     * afterTextChanged sets it back to true.
     */
    private void swapPlaces() {
        try {
            if (fromPlace == null || toPlace == null) {
                if (toPlace == null) {
                    // The copy constructor builds a new TripPlace for the moved endpoint.
                    toPlace = new TripPlace(fromPlace);
                    fromPlace = null;
                    searchEnabled = false;
                    txtTo.setText(toPlace.getAddress());
                    searchEnabled = false;
                    txtFrom.setText("");
                    searchEnabled = false;
                    txtFrom.requestFocus();
                } else {
                    fromPlace = new TripPlace(toPlace);
                    toPlace = null;
                    searchEnabled = false;
                    txtFrom.setText(fromPlace.getAddress());
                    searchEnabled = false;
                    txtTo.setText("");
                    searchEnabled = false;
                    txtTo.requestFocus();
                }
                return;
            }

            // The origin is copied before fromPlace is overwritten, so the old origin can still
            // become the destination.
            TripPlace temp = new TripPlace(fromPlace);
            fromPlace = new TripPlace(toPlace);
            toPlace = temp;
            searchEnabled = false;
            txtFrom.setText(fromPlace.getAddress());
            searchEnabled = false;
            txtTo.setText(toPlace.getAddress());
            showRoute();
        } catch (Exception ignored) {
        }
    }

    /**
     * Slides the view down by its own height while fading it out over 300 ms, and sets it to GONE
     * only when the animation ends. A view that is already GONE is left alone.
     */
    private void hideView(final View view) {
        if (view.getVisibility() != View.GONE) {
            view.animate().translationY(view.getHeight()).alpha(0.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Slides the view back to its resting position while fading it in over 300 ms, and sets it to
     * VISIBLE when the animation ends. A view that is already visible is left alone.
     */
    private void showView(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.animate().translationY(0).alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private List<CommonModel> buildSuggestions() {
        // The list is rebuilt only when the cache is null or empty. selectPlace sets it to null
        // after saving a new recent address, so the next call reads the database again.
        if (suggestions == null || suggestions.size() == 0) {
            suggestions = new ArrayList<>();
            try {
                // These two fixed rows always come first. Their types, 26 and 25, are the codes
                // that onItemClick turns into map picking and a current-location lookup.
                suggestions.add(new CommonModel(new SavedAddress(getString(R.string.choose_on_map), R.drawable.ic_place), 26));
                suggestions.add(new CommonModel(new SavedAddress(getString(R.string.my_location), R.drawable.ic_my_location), 25));

                // Saved entries of types 23, 24 and 21 follow in that order; onItemClick treats
                // all three types as plain address picks.
                List<CommonModel> faves = getDatabase().getItems(23, 23);
                if (faves != null && faves.size() > 0) {
                    suggestions.addAll(faves);
                }

                List<CommonModel> faves1 = getDatabase().getItems(24, 24);
                if (faves1 != null && faves1.size() > 0) {
                    suggestions.addAll(faves1);
                }

                List<CommonModel> faves2 = getDatabase().getItems(21, 21);
                if (faves2 != null && faves2.size() > 0) {
                    suggestions.addAll(faves2);
                }

                // A size above 2 means at least one saved entry was added, so a header row is
                // inserted ahead of them. For example, the two fixed rows plus three saved entries
                // give size 5, and the header goes in at index 2: map, location, header, three
                // saved rows.
                if (suggestions.size() > 2) {
                    suggestions.add(2, new CommonModel(getString(R.string.saved_places), 4));
                }

                // Recent searches are entries of type 22, the same type selectPlace writes; their
                // header is added only when at least one exists.
                List<CommonModel> recents = getDatabase().getItems(22, 22);
                if (recents != null && recents.size() > 0) {
                    suggestions.add(new CommonModel(getString(R.string.recent_searches), 4));
                    suggestions.addAll(recents);
                }
            } catch (Exception ignored) {
            }
        }
        return suggestions;
    }

    private void searchAddresses(String address) {
        try {
            // Only one search runs at a time. A request made while one is in flight cancels it, so
            // the newest text is the one searched.
            if (addressSearchTask != null) {
                addressSearchTask.cancel(true);
            }

            // The last stored coordinates are kept in preferences as strings; they are parsed and
            // sent with the query, and fixed fallback values are used when none are stored. A
            // stored value that is not a number makes Double.valueOf throw, the catch below
            // absorbs it, and no search runs.
            addressSearchTask = new AddressSearchTask(address,
                    Double.valueOf(PreferenceUtils.getString(this, PreferenceUtils.PrefKey.LAST_LATITUDE, String.valueOf(45.4215))),
                    Double.valueOf(PreferenceUtils.getString(this, PreferenceUtils.PrefKey.LAST_LONGITUDE, String.valueOf(-75.6972))),
                    new AddressSearchTask.Callback() {
                        @Override
                        public void onStart() {
                            try {
                                progressBar.setVisibility(View.VISIBLE);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Only a newer search cancels this one, and the field already holds
                            // that newer search, so it is left as it is.
                        }

                        @Override
                        public void onResult(List<CommonModel> results) {
                            try {
                                addressSearchTask = null;
                                try {
                                    progressBar.setVisibility(View.INVISIBLE);
                                } catch (Exception ignored) {
                                }
                                // Empty or null results leave the current list as it is. Non-empty
                                // results replace the rows, bring back the CommonAdapter if
                                // itineraries were showing, and leave map-picking mode.
                                if (results != null && results.size() > 0) {
                                    adapter.setItems(results);
                                    if (mList.getAdapter() instanceof ItineraryAdapter){
                                        mList.setAdapter(adapter);
                                    }
                                    showTripList();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
            addressSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up an address for the point under the center pin and passes it to selectPlace, so it
     * lands in the field named by focusedField.
     */
    private void reverseGeocodeMapCenter() {
        try {
            // The camera target is the map center, the same point the center pin marks.
            CameraPosition cameraPosition = map.getCameraPosition();
            reverseGeocodeTask = new ReverseGeocodeTask(cameraPosition.target.latitude,
                    cameraPosition.target.longitude,
                    new ReverseGeocodeTask.Callback() {
                        @Override
                        public void onStart() {
                            try {
                                progressBar.setVisibility(View.VISIBLE);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onCancel() {
                            reverseGeocodeTask = null;
                        }

                        @Override
                        public void onResult(SavedAddress result) {
                            try {
                                reverseGeocodeTask = null;
                                try {
                                    progressBar.setVisibility(View.INVISIBLE);
                                } catch (Exception ignored) {
                                }
                                // A null result leaves both fields unchanged; only the progress
                                // bar is hidden.
                                if (result != null) {
                                    selectPlace(result.getTitle(), result.getLat(), result.getLon());
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
            reverseGeocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {
        }
    }

    /**
     * The common end point for every way of picking a place: it stores the place for the focused
     * field, saves the address to recents, tries to draw the route, and refreshes the suggestions.
     */
    private void selectPlace(String mAddress, double lat, double lon) {
        // The setText below would otherwise start a search; this flag suppresses that one change.
        searchEnabled = false;

        if (focusedField == 0) {
            fromPlace = new TripPlace();
            fromPlace.setAddress(mAddress);
            fromPlace.setLat(lat);
            fromPlace.setLon(lon);
            txtFrom.setText(fromPlace.getAddress());
            // If the other endpoint is still missing, focus moves there, so the next pick fills
            // it.
            if (toPlace == null) {
                txtTo.requestFocus();
            }
        } else {
            toPlace = new TripPlace();
            toPlace.setAddress(mAddress);
            toPlace.setLat(lat);
            toPlace.setLon(lon);
            txtTo.setText(toPlace.getAddress());
            if (fromPlace == null) {
                txtFrom.requestFocus();
            }
        }

        // The "my location" and "choose on map" labels are not saved as recents; any other address
        // is saved with type 22, the type buildSuggestions reads as recent searches.
        if (!mAddress.equals(getString(R.string.my_location)) && !mAddress.equals(getString(R.string.choose_on_map))) {
            getDatabase().saveAddress(mAddress, lat, lon, 22);
            suggestions = null; //To force a refresh on next query
        }
        // Does nothing until both places are set.
        showRoute();
        // Puts the CommonAdapter back if itineraries were showing, so the list offers suggestions
        // again.
        adapter.setItems(buildSuggestions());
        if (mList.getAdapter() instanceof ItineraryAdapter){
            mList.setAdapter(adapter);
        }
    }

    private void showRoute() {
        try {
            if (fromPlace != null && toPlace != null) {
                // Runs only with both endpoints set; a single endpoint leaves the map as it was.
                AppUtils.hideKeyboard(this);

                // Clearing first removes the markers and line of any earlier route before the new
                // ones are added.
                map.clear();

                // Each marker icon is made by drawing a drawable onto a square bitmap whose side
                // is taken from a dimension resource; setBounds stretches the drawable to fill
                // that square.
                int size = getResources().getDimensionPixelSize(R.dimen.trip_planner_map_start_end);
                Bitmap startMarkerBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas startMarkerCanvas = new Canvas(startMarkerBitmap);
                Drawable startMarkerDrawable = getResources().getDrawable(R.drawable.ic_stops_start);
                startMarkerDrawable.setBounds(0, 0, startMarkerBitmap.getWidth(), startMarkerBitmap.getHeight());
                startMarkerDrawable.draw(startMarkerCanvas);
                LatLng startPosition = new LatLng(fromPlace.getLat(), fromPlace.getLon());
                map.addMarker(new MarkerOptions().title(fromPlace.getAddress())
                        .icon(BitmapDescriptorFactory.fromBitmap(startMarkerBitmap))
                        .position(startPosition)
                );

                Bitmap endMarkerBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas endMarkerCanvas = new Canvas(endMarkerBitmap);
                Drawable endMarkerDrawable = getResources().getDrawable(R.drawable.ic_stops_end);
                endMarkerDrawable.setBounds(0, 0, endMarkerBitmap.getWidth(), endMarkerBitmap.getHeight());
                endMarkerDrawable.draw(endMarkerCanvas);

                LatLng endPosition = new LatLng(toPlace.getLat(), toPlace.getLon());
                map.addMarker(new MarkerOptions().title(toPlace.getAddress())
                        .icon(BitmapDescriptorFactory.fromBitmap(endMarkerBitmap))
                        .position(endPosition)
                );

                // The line is a straight segment between the two endpoints, not a transit path.
                PolylineOptions polyLine = new PolylineOptions();
                polyLine.color(Color.BLACK);
                // The line width in pixels is 11 on tablets and 6 otherwise.
                if (AppUtils.isTablet()) {
                    polyLine.width(11);
                } else {
                    polyLine.width(6);
                }

                polyLine.add(startPosition);
                polyLine.add(endPosition);
                map.addPolyline(polyLine);

                // Hides the list and the map picker so the route is in view, then shows Go with a
                // scaling animation.
                hideView(mList);
                imgMapCenter.setVisibility(View.INVISIBLE);
                viewButtonLocationContainer.setVisibility(View.INVISIBLE);
                btnGo.show();
                Animation anim = AnimationUtils.loadAnimation(TripPlannerActivity.this, R.anim.scaling);
                btnGo.startAnimation(anim);
                // Sends the focus request to the container layout rather than to either text
                // field.
                findViewById(R.id.linearTripPlanner).requestFocus();

                // Adjusts the camera so both endpoints are in view.
                AppUtils.zoomToFit(map, startPosition, endPosition, this, true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the field named by focusedField together with its place, keeps focus on that field,
     * hides Go, and removes the drawn route. The setText("") also sends the list back to the
     * default suggestions through the text watcher.
     */
    private void clearField() {
        try {
            if (focusedField == 0) {
                fromPlace = null;
                txtFrom.setText("");
                txtFrom.requestFocus();
            } else {
                toPlace = null;
                txtTo.setText("");
                txtTo.requestFocus();
            }
            btnGo.hide();
            map.clear();
        } catch (Exception ignored) {
        }
    }

    /**
     * Location counts as enabled when either the GPS or the network provider is on. Each provider
     * is checked in its own try block, so a failure on one does not hide the result of the other.
     */
    private boolean isLocationEnabled(){
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false, networkEnabled = false;
            try { gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch (Exception ignored) {}
            try { networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); } catch (Exception ignored) {}
            return gpsEnabled || networkEnabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when both coarse and fine location permission are granted.
     */
    private boolean hasLocationPermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code that links requestPermissions to the check in onRequestPermissionsResult.
     */
    int locationPermissionRequestCode = 101;
    public void requestLocationPermission() {
        // If both permissions are already granted, the lookup starts at once; otherwise both are
        // requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestCurrentLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == locationPermissionRequestCode) {
            // Only the first grant result is checked, which is the coarse permission because it is
            // listed first in the request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCurrentLocation();
            } else {
                AppUtils.showMessage(this, "App requires location permission to find your location");
            }
        }
    }

    /**
     * Shows the progress bar, then asks LocationFinder for a fix. The callback hides the bar and
     * either selects the fix under the "my location" label or shows a message when no location
     * came back.
     */
    private void requestCurrentLocation() {
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }

        try {
            LocationFinder lf = new LocationFinder(this, true);
            lf.findLocation(new LocationFinder.LocationFinderCallback() {
                @Override
                public void onLocationFound(Location location) {
                    try {
                        progressBar.setVisibility(View.INVISIBLE);
                    } catch (Exception ignored) {
                    }

                    try {
                        if (location != null) {
                            // The "my location" label becomes the address, so selectPlace does not
                            // save this pick to recents.
                            selectPlace(getString(R.string.my_location), location.getLatitude(), location.getLongitude());
                        } else {
                            AppUtils.showMessage(TripPlannerActivity.this, getString(R.string.location_issue));
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Dispatches on the row type set in buildSuggestions and in the database entries. Other types,
     * such as the type 4 header rows, are ignored.
     */
    @Override
    public void onItemClick(CommonModel item, View v, int position) {
        try {
            switch (item.getType()){
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    // Address rows take their title and coordinates straight into selectPlace.
                    selectPlace(item.getAddress().getTitle(), item.getAddress().getLat(), item.getAddress().getLon());
                    break;

                case 25:
                    // With location off, the settings check runs first. With it on, the app checks
                    // permission and then looks up the location.
                    if (isLocationEnabled()){
                        if (hasLocationPermission()) {
                            requestCurrentLocation();
                        } else{
                            requestLocationPermission();
                        }
                    } else {
                        checkLocationSettings();
                    }
                    break;

                case 26:
                    // Shows the "choose on map" label in the field without starting a search. The
                    // place is cleared, and the confirm button text and center pin icon are set to
                    // match the field, origin or destination.
                    searchEnabled = false;
                    if (focusedField == 0) {
                        txtFrom.setText(R.string.choose_on_map);
                        btnTakeMapLocation.setText(R.string.set_origin);
                        imgMapCenter.setImageDrawable(getResources().getDrawable(R.drawable.ic_stops_start));
                        fromPlace = null;
                    } else {
                        txtTo.setText(R.string.choose_on_map);
                        btnTakeMapLocation.setText(R.string.set_destination);
                        imgMapCenter.setImageDrawable(getResources().getDrawable(R.drawable.ic_stops_end));
                        toPlace = null;
                    }
                    findViewById(R.id.linearTripPlanner).requestFocus();
                    showMapPicker();
                    AppUtils.hideKeyboard(this);
                    // Removes any drawn route and hides Go, because the field being picked no
                    // longer has a place.
                    map.clear();
                    btnGo.hide();
                    break;
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Sets up the map view: indoor maps, traffic and 3D buildings are turned off, the compass
        // and rotate gestures are turned on, and the map toolbar is hidden.
        if (googleMap != null) {
            try{
                map = googleMap;
                map.setIndoorEnabled(false);
                map.setTrafficEnabled(false);
                map.setBuildingsEnabled(false);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setRotateGesturesEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(false);

                // Centers the camera at zoom 12 on the last stored coordinates, or on the fixed
                // fallback values when none are stored.
                AppUtils.moveCamera(map,
                        Double.valueOf(PreferenceUtils.getString(this, PreferenceUtils.PrefKey.LAST_LATITUDE, String.valueOf(45.4215))),
                        Double.valueOf(PreferenceUtils.getString(this, PreferenceUtils.PrefKey.LAST_LONGITUDE, String.valueOf(-75.6972))), false, 12
                );

                map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                        // The map-center image is dimmed while the camera moves, and the idle
                        // listener below sets it back to full opacity.
                        imgMapCenter.setAlpha(0.6f);
                    }
                });
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        imgMapCenter.setAlpha(1f);
                    }
                });
            }catch (Exception ignored){}
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from startResolutionForResult in checkLocationSettings. RESULT_OK
        // means the user turned location on, so the permission check and lookup run.
        if (requestCode == 1) {
            try{
                if (resultCode == Activity.RESULT_OK) {
                    //Check again once enabled by request
                    if (hasLocationPermission()) {
                        requestCurrentLocation();
                    } else{
                        requestLocationPermission();
                    }
                }
                // Disconnects the settings client if the result callback has not already done so.
                if (locationClient != null) {
                    locationClient.disconnect();
                    locationClient = null;
                }
            }catch (Exception ignored){}
        }
    }

    /**
     * Builds a dialog that can only be closed with its buttons; in it the user picks a date, a
     * time and a spinner mode. Position 0 means now, position 2 sets departure to false, and any
     * other position keeps departure. Set stores the choice in timeOption and replans when both
     * places are set.
     */
    private void showTimeDialog() {
        try {
            // Cleared before the dialog opens, so Cancel, or Set with spinner position 0, leaves
            // no chosen time and planTrip falls back to a default TimeOption.
            timeOption = null;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.dialog_trip_time_settings, null);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false);

            // The dialog fills this object and assigns it to timeOption only when Set is pressed
            // with a non-zero spinner position.
            final TimeOption option = new TimeOption();
            final SimpleDateFormat dateFormat = new SimpleDateFormat("E, MMM dd, yyyy", Locale.US);
            final TextView dateView = dialogView.findViewById(R.id.txtDate);
            final Spinner spinner = dialogView.findViewById(R.id.spinnerTimeOptions);
            dateView.setText(dateFormat.format(Calendar.getInstance().getTime()));
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Calendar c = Calendar.getInstance();
                        DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int mon, int day) {
                                try {
                                    Calendar calWhen = Calendar.getInstance();
                                    calWhen.set(Calendar.YEAR, year);
                                    calWhen.set(Calendar.MONTH, mon);
                                    // Only the date fields change; calWhen keeps the current time
                                    // of day. DatePickerDialog's month is zero-based, the same as
                                    // Calendar.MONTH.
                                    calWhen.set(Calendar.DAY_OF_MONTH, day);
                                    dateView.setText(dateFormat.format(calWhen.getTime()));
                                    option.setDate(calWhen.getTime());

                                    // Choosing a date while the spinner is on position 0, which
                                    // means now, moves it to position 1, so the chosen date is
                                    // kept.
                                    if (spinner.getSelectedItemPosition() == 0) {
                                        spinner.setSelection(1);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show();
                    } catch (Exception ignored) {
                    }
                }
            });
            // A 12-hour format with an AM/PM marker, so 14:05 shows as "02:05 PM".
            final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
            final TextView timeView = dialogView.findViewById(R.id.txtTime);
            timeView.setText(timeFormat.format(Calendar.getInstance().getTime()));
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Calendar c = Calendar.getInstance();
                        TimePickerDialog timePickerDialog = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int min) {
                                try {
                                    Calendar calWhen = Calendar.getInstance();
                                    calWhen.set(Calendar.HOUR_OF_DAY, hour);
                                    // Only the hour and minute change; calWhen keeps today's date,
                                    // and the picker's hour is on the 24-hour scale of
                                    // HOUR_OF_DAY.
                                    calWhen.set(Calendar.MINUTE, min);
                                    timeView.setText(timeFormat.format(calWhen.getTime()));
                                    option.setTime(calWhen.getTime());

                                    if (spinner.getSelectedItemPosition() == 0) {
                                        spinner.setSelection(1);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                        timePickerDialog.show();
                    } catch (Exception ignored) {
                    }
                }
            });

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Returning to position 0 resets both labels to the current date and time. The
                    // values already stored in option are left as they are, because option is not
                    // used at position 0.
                    if (position == 0) {
                        timeView.setText(timeFormat.format(Calendar.getInstance().getTime()));
                        dateView.setText(dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Position 2 marks the option as not a departure time; positions 0 and 1
                        // leave that setting untouched.
                        if (spinner.getSelectedItemPosition() == 2) {
                            option.setDepartureTime(false);
                        }

                        if (spinner.getSelectedItemPosition() != 0) {
                            timeOption = option;
                            // Shows the chosen date and time, joined with a space, as
                            // confirmation.
                            AppUtils.showMessage(TripPlannerActivity.this.getApplicationContext(), timeOption.getDate() + " " + timeOption.getTime());

                            // A new plan is requested at once only when both endpoints are already
                            // set; otherwise the choice waits for the next Go.
                            if (fromPlace != null && toPlace != null) {
                                planTrip();
                            }
                        }
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
