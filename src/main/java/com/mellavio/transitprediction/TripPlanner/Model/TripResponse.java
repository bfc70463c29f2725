package com.mellavio.transitprediction.TripPlanner.Model;

import java.util.List;

/**
 * The trip planner's answer: a plan with its itineraries, or an error message.
 */
public class TripResponse {
    private Plan plan;
    private String error;

    public static class Plan {
        private List<Itinerary> itineraries;

        public List<Itinerary> getItineraries() { return itineraries; }
    }

    public Plan getPlan() { return plan; }
    public String getError() { return error; }
}
