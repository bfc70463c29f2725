/*
 * Fills rows with itineraries or legs, using CommonAdapter's row view. The constructor picks the
 * mode: the itinerary one takes a list and a row count, and the leg one takes legs and an overview
 * leg and counts one extra row for it. onBindViewHolder branches on type, and clicks go to the
 * listener as onItineraryClick or onLegClick. The start and end places, if set before binding,
 * rename the trip's first and last stops.
 */
package com.mellavio.myttc.old.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.transitprediction.TripPlanner.Model.Itinerary;
import com.mellavio.transitprediction.TripPlanner.Model.Leg;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;

import java.util.List;

/**
 * Either the planner's itineraries (type 0), one row each, or one itinerary's legs (type 2), its
 * overview leg first.
 */
public class ItineraryAdapter extends RecyclerView.Adapter<CommonAdapter.ViewHolder> {
    private List<Itinerary> itineraries;
    private List<Leg> legs;
    private Leg overviewLeg;
    /**
     * getItemCount returns this as it is; in itinerary mode it must not exceed the list size,
     * since each row reads itineraries.get(position).
     */
    private final int count;
    private final int type;
    private final Context context;
    private final ItineraryClickListener listener;
    private TripPlace startPlace, endPlace;

    public interface ItineraryClickListener {
        void onItineraryClick(Itinerary itinerary, View v, int position);

        void onLegClick(Leg leg, View v, int position);
    }

    public ItineraryAdapter(List<Itinerary> itineraries, int count, int type, Context context, ItineraryClickListener listener) {
        this.itineraries = itineraries;
        this.count = count;
        this.type = type;
        this.context = context;
        this.listener = listener;
    }

    public ItineraryAdapter(List<Leg> legs, int type, Context context, Leg overviewLeg, ItineraryClickListener listener) {
        this.legs = legs;
        // One row per leg plus row 0 for the overview: 3 legs give 4 rows.
        this.count = legs.size() + 1;
        this.type = type;
        this.context = context;
        this.overviewLeg = overviewLeg;
        this.listener = listener;
    }

    public void setStartPlace(TripPlace startPlace) {
        this.startPlace = startPlace;
    }

    public void setEndPlace(TripPlace endPlace) {
        this.endPlace = endPlace;
    }

    /**
     * The rows hold nothing that runs, so there is nothing to stop while the screen is paused.
     */
    public void pause() {
    }

    @Override
    public CommonAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CommonAdapter.ViewHolder.create(context);
    }

    @Override
    public void onBindViewHolder(final CommonAdapter.ViewHolder holder, int position) {
        // Any type other than 2 binds as an itinerary row.
        if (type == 2) {
            bindLeg(holder, position);
            return;
        }
        final Itinerary itinerary = itineraries.get(position);
        StringBuilder routes = new StringBuilder();
        for (Leg leg : itinerary.getLegs()) {
            // Transit legs are named by route, others by mode, joined by " > ": a walk then route
            // 95 reads "<mode> > 95".
            routes.append(routes.length() > 0 ? " > " : "").append(leg.isTransitLeg() ? leg.getRoute() : leg.getMode());
        }
        // Integer division turns the duration into whole minutes and drops the rest: 1830 reads as
        // 30 min.
        holder.text.setText(AppUtils.formatTime(itinerary.getStartTime()) + " - " + AppUtils.formatTime(itinerary.getEndTime())
                + " (" + itinerary.getDuration() / 60 + " min)\n" + routes);
        // The click calls the listener without a null check, so itinerary mode needs a listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItineraryClick(itinerary, v, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Row 0 is the overview; row i is leg i - 1, whose first and last ends are named after the
     * trip's start and end places.
     */
    private void bindLeg(final CommonAdapter.ViewHolder holder, int position) {
        if (position == 0) {
            // The ride count is the size of the overview leg's own legs list, not of this
            // adapter's legs; this row is not clickable.
            holder.text.setText(overviewLeg.getLegs().size() + " rides, " + overviewLeg.getDuration() / 60 + " min, walk " + overviewLeg.getWalkTime() / 60 + " min");
            holder.itemView.setOnClickListener(null);
            return;
        }
        final Leg leg = legs.get(position - 1);
        // With 3 legs, position 1 is the first leg and position 3 (legs.size()) the last; the
        // places replace only those two ends, and only when set.
        String from = position == 1 && startPlace != null ? startPlace.getName() : leg.getFrom().getName();
        String to = position == legs.size() && endPlace != null ? endPlace.getName() : leg.getTo().getName();
        holder.text.setText(AppUtils.formatTime(leg.getStartTime()) + " " + (leg.isTransitLeg() ? leg.getRoute() + " " + leg.getHeadsign() : leg.getMode())
                + "\n" + from + " - " + to);
        // Only a transit leg has a stop to open.
        holder.itemView.setOnClickListener(!leg.isTransitLeg() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLegClick(leg, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
