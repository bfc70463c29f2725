// Stand-in for the transit web services that the app calls (address search, reverse geocoding,
// trip planning, arrival predictions), which cannot be reached from here. It answers on this
// machine from transit-data.txt and the request, with no canned answers.
// Start: java stubs/server/TransitServer.java [port] [data file]   (port 8089 by default)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransitServer {
    static final double WALK_METRES_PER_MINUTE = 80;
    static final double MAX_WALK_TO_STOP = 800;
    static final double MAX_WALK_TRIP = 3000;

    static class Place {
        String name, code;
        double lat, lon;
        int offset;

        Place(String name, String code, double lat, double lon) {
            this.name = name;
            this.code = code;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static class Route {
        String name, longName, color;
        LocalTime first, last;
        int headway;
        List<Place> stops = new ArrayList<>();
    }

    static final List<Place> addresses = new ArrayList<>();
    static final Map<String, Route> routes = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String data = args.length > 1 ? args[1] : "stubs/server/transit-data.txt";
        for (String line : Files.readAllLines(Paths.get(data))) {
            String[] f = line.split("\\|");
            if (f[0].equals("A")) {
                addresses.add(new Place(f[1], null, Double.parseDouble(f[2]), Double.parseDouble(f[3])));
            } else if (f[0].equals("R")) {
                Route r = new Route();
                r.name = f[1];
                r.longName = f[2];
                r.color = f[3];
                r.first = LocalTime.parse(f[5]);
                r.last = LocalTime.parse(f[6]);
                r.headway = Integer.parseInt(f[7]);
                routes.put(r.name, r);
            } else if (f[0].equals("S")) {
                Place stop = new Place(f[3], f[2], Double.parseDouble(f[4]), Double.parseDouble(f[5]));
                stop.offset = Integer.parseInt(f[6]);
                routes.get(f[1]).stops.add(stop);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", TransitServer::handle);
        server.start();
        System.out.println("Transit stand-in server on http://localhost:" + port + "/");
    }

    static void handle(HttpExchange exchange) {
        try {
            Map<String, String> q = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String path = exchange.getRequestURI().getPath();
            String body;
            if (path.equals("/address/search")) {
                body = search(q.get("q"), num(q, "lat"), num(q, "lon"));
            } else if (path.equals("/address/reverse")) {
                body = address(nearest(addresses, num(q, "lat"), num(q, "lon")));
            } else if (path.equals("/plan")) {
                LocalDateTime when = LocalDateTime.of(LocalDate.parse(q.get("date")), LocalTime.parse(q.get("time")));
                body = plan(new Place("Origin", null, num(q, "fromLat"), num(q, "fromLon")),
                        new Place("Destination", null, num(q, "toLat"), num(q, "toLon")), when, "true".equals(q.get("arriveBy")));
            } else if (path.equals("/predictions")) {
                body = predictions(q.get("stop"), q.get("route"), LocalDateTime.now());
            } else {
                reply(exchange, 404, "{\"error\":\"unknown path\"}");
                return;
            }
            reply(exchange, 200, body);
        } catch (Exception e) {
            reply(exchange, 400, "{\"error\":" + str(String.valueOf(e.getMessage())) + "}");
        }
    }

    static void reply(HttpExchange exchange, int status, String body) {
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
        }
    }

    static double num(Map<String, String> q, String key) {
        return Double.parseDouble(q.get(key));
    }

    static String str(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double metres(Place a, Place b) {
        return metres(a.lat, a.lon, b.lat, b.lon);
    }

    static Place nearest(List<Place> places, double lat, double lon) {
        return places.stream().min(Comparator.comparingDouble(p -> metres(p.lat, p.lon, lat, lon))).orElse(null);
    }

    static String address(Place p) {
        return "{\"address\":" + str(p.name) + ",\"lat\":" + p.lat + ",\"lon\":" + p.lon + "}";
    }

    static String search(String text, double lat, double lon) {
        List<String> found = new ArrayList<>();
        addresses.stream().filter(p -> p.name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)))
                .sorted(Comparator.comparingDouble(p -> metres(p.lat, p.lon, lat, lon)))
                .forEach(p -> found.add(address(p)));
        return "[" + String.join(",", found) + "]";
    }

    // The stops of a route in the order a trip in that direction serves them, each with its
    // minutes from the trip's first stop. Direction 0 runs as listed, direction 1 the other way.
    static List<Place> direction(Route r, int dir) {
        List<Place> stops = new ArrayList<>();
        int end = r.stops.get(r.stops.size() - 1).offset;
        for (Place s : r.stops) {
            Place p = new Place(s.name, s.code, s.lat, s.lon);
            p.offset = dir == 0 ? s.offset : end - s.offset;
            stops.add(dir == 0 ? stops.size() : 0, p);
        }
        return stops;
    }

    // Departures from the first stop of a direction on the day: first, first + headway, ... last.
    static List<LocalDateTime> departures(Route r, LocalDate day) {
        List<LocalDateTime> list = new ArrayList<>();
        for (LocalTime t = r.first; !t.isAfter(r.last); t = t.plusMinutes(r.headway)) {
            list.add(LocalDateTime.of(day, t));
            if (t.plusMinutes(r.headway).isBefore(t)) break;
        }
        return list;
    }

    static String tripId(Route r, int dir, LocalDateTime departure) {
        return r.name + "-" + dir + "-" + departure.toLocalDate() + "T" + departure.toLocalTime();
    }

    static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String place(Place p) {
        return "{\"name\":" + str(p.name) + ",\"stopCode\":" + str(p.code) + ",\"lat\":" + p.lat + ",\"lon\":" + p.lon + "}";
    }

    static String leg(String mode, Route r, String headsign, Place from, Place to, List<Place> path, LocalDateTime start, LocalDateTime end) {
        return "{\"mode\":\"" + mode + "\",\"transitLeg\":" + (r != null) + ",\"route\":" + str(r == null ? null : r.name)
                + ",\"routeColor\":" + str(r == null ? null : r.color) + ",\"headsign\":" + str(headsign)
                + ",\"from\":" + place(from) + ",\"to\":" + place(to) + ",\"legGeometry\":{\"points\":" + str(encode(path)) + "}"
                + ",\"startTime\":" + millis(start) + ",\"endTime\":" + millis(end) + ",\"duration\":" + java.time.Duration.between(start, end).getSeconds() + "}";
    }

    static String itinerary(List<String> legs, LocalDateTime start, LocalDateTime end, long walkSeconds) {
        return "{\"legs\":[" + String.join(",", legs) + "],\"startTime\":" + millis(start) + ",\"endTime\":" + millis(end)
                + ",\"duration\":" + java.time.Duration.between(start, end).getSeconds() + ",\"walkTime\":" + walkSeconds + "}";
    }

    static long walkSeconds(Place a, Place b) {
        return Math.round(metres(a, b) / WALK_METRES_PER_MINUTE * 60);
    }

    static String plan(Place from, Place to, LocalDateTime when, boolean arriveBy) {
        if (metres(from, to) < 50) {
            return "{\"error\":\"The start and the end are the same place\"}";
        }
        List<String> itineraries = new ArrayList<>();
        long walk = walkSeconds(from, to);
        if (metres(from, to) <= MAX_WALK_TRIP) {
            LocalDateTime start = arriveBy ? when.minusSeconds(walk) : when;
            itineraries.add(itinerary(List.of(leg("WALK", null, null, from, to, List.of(from, to), start, start.plusSeconds(walk))), start, start.plusSeconds(walk), walk));
        }
        for (Route r : routes.values()) {
            for (int dir = 0; dir < 2; dir++) {
                String ride = ride(r, dir, from, to, when, arriveBy);
                if (ride != null) itineraries.add(ride);
            }
        }
        if (itineraries.isEmpty()) {
            return "{\"error\":\"No trip can be made between these places\"}";
        }
        return "{\"plan\":{\"itineraries\":[" + String.join(",", itineraries) + "]}}";
    }

    // A walk-ride-walk itinerary on one route and direction: the stop pair with the least walking,
    // on the first trip after the walk (or the last trip that arrives in time).
    static String ride(Route r, int dir, Place from, Place to, LocalDateTime when, boolean arriveBy) {
        List<Place> stops = direction(r, dir);
        int board = -1, alight = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < stops.size(); i++) {
            for (int j = i + 1; j < stops.size(); j++) {
                double w1 = metres(from, stops.get(i)), w2 = metres(stops.get(j), to);
                if (w1 <= MAX_WALK_TO_STOP && w2 <= MAX_WALK_TO_STOP && w1 + w2 < best) {
                    best = w1 + w2;
                    board = i;
                    alight = j;
                }
            }
        }
        if (board < 0) return null;
        Place b = stops.get(board), a = stops.get(alight);
        long walk1 = walkSeconds(from, b), walk2 = walkSeconds(a, to);
        LocalDateTime trip = null;
        for (LocalDate day : List.of(when.toLocalDate().minusDays(1), when.toLocalDate(), when.toLocalDate().plusDays(1))) {
            for (LocalDateTime d : departures(r, day)) {
                boolean fits = arriveBy ? !d.plusMinutes(a.offset).plusSeconds(walk2).isAfter(when)
                        : !d.plusMinutes(b.offset).minusSeconds(walk1).isBefore(when);
                if (fits && (arriveBy || trip == null)) trip = d;
            }
        }
        if (trip == null) return null;
        LocalDateTime boardAt = trip.plusMinutes(b.offset), alightAt = trip.plusMinutes(a.offset);
        String headsign = stops.get(stops.size() - 1).name;
        List<String> legs = List.of(
                leg("WALK", null, null, from, b, List.of(from, b), boardAt.minusSeconds(walk1), boardAt),
                leg("BUS", r, headsign, b, a, stops.subList(board, alight + 1), boardAt, alightAt),
                leg("WALK", null, null, a, to, List.of(a, to), alightAt, alightAt.plusSeconds(walk2)));
        return itinerary(legs, boardAt.minusSeconds(walk1), alightAt.plusSeconds(walk2), walk1 + walk2);
    }

    // For each direction of the route(s) serving the stop: the next three departures there, as
    // minutes from now, with their trip ids.
    static String predictions(String code, String routeName, LocalDateTime now) {
        List<String> out = new ArrayList<>();
        for (Route r : routes.values()) {
            if (routeName != null && !routeName.isEmpty() && !routeName.equals(r.name)) continue;
            for (int dir = 0; dir < 2; dir++) {
                List<Place> stops = direction(r, dir);
                for (int i = 0; i < stops.size() - 1; i++) {
                    if (!stops.get(i).code.equals(code)) continue;
                    List<String> minutes = new ArrayList<>(), trips = new ArrayList<>();
                    for (LocalDate day : List.of(now.toLocalDate(), now.toLocalDate().plusDays(1))) {
                        for (LocalDateTime d : departures(r, day)) {
                            LocalDateTime at = d.plusMinutes(stops.get(i).offset);
                            if (at.isBefore(now) || minutes.size() == 3) continue;
                            minutes.add(String.valueOf((java.time.Duration.between(now, at).getSeconds() + 59) / 60));
                            trips.add(str(tripId(r, dir, d)));
                        }
                    }
                    String towards = stops.get(stops.size() - 1).name;
                    out.add("{\"route\":" + str(r.name) + ",\"branch\":" + str(r.name) + ",\"towards\":" + str(towards)
                            + ",\"fancyTowards\":" + str(r.name + " " + r.longName + " towards " + towards)
                            + ",\"minutes\":[" + String.join(",", minutes) + "],\"trips\":[" + String.join(",", trips) + "]}");
                }
            }
        }
        return "[" + String.join(",", out) + "]";
    }

    // The encoded polyline format: each coordinate in 1e-5 degrees, as a delta from the last,
    // zig-zag signed and written in 5-bit chunks offset by 63.
    static String encode(List<Place> path) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (Place p : path) {
            long lat = Math.round(p.lat * 1e5), lon = Math.round(p.lon * 1e5);
            for (long delta : new long[]{lat - lastLat, lon - lastLon}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLon = lon;
        }
        return sb.toString();
    }
}
