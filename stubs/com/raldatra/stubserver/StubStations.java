/*
 * Stand-in data for the stand-in server (StubServer): the small station list that the booking,
 * realtime and seat-map answers are computed from. It stands in for the booking server's station
 * database, which can't be had on this machine.
 */
package com.raldatra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class StubStations {

    /** One station: id, name, slug, country, latitude, longitude, carrier code of its network. */
    static final class Station {
        final String id;
        final String name;
        final String slug;
        final String country;
        final double latitude;
        final double longitude;
        final String carrier;

        Station(String id, String name, String slug, String country, double latitude, double longitude, String carrier) {
            this.id = id;
            this.name = name;
            this.slug = slug;
            this.country = country;
            this.latitude = latitude;
            this.longitude = longitude;
            this.carrier = carrier;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", name);
            o.addProperty("slug", slug);
            o.addProperty("country", country);
            o.addProperty("latitude", latitude);
            o.addProperty("longitude", longitude);
            o.addProperty("is_sellable", true);
            o.addProperty("info", country);
            o.addProperty("score", "1");
            JsonArray address = new JsonArray();
            address.add(name);
            o.add("address", address);
            return o;
        }
    }

    static final List<Station> ALL;

    static {
        List<Station> list = new ArrayList<>();
        list.add(new Station("4916", "Paris Gare de Lyon", "paris-gare-de-lyon", "FR", 48.8443, 2.3744, "sncf"));
        list.add(new Station("4924", "Paris Nord", "paris-nord", "FR", 48.8809, 2.3553, "sncf"));
        list.add(new Station("4718", "Lyon Part-Dieu", "lyon-part-dieu", "FR", 45.7606, 4.8593, "sncf"));
        list.add(new Station("4790", "Marseille Saint-Charles", "marseille-saint-charles", "FR", 43.3027, 5.3806, "sncf"));
        list.add(new Station("828", "Bordeaux Saint-Jean", "bordeaux-saint-jean", "FR", 44.8258, -0.5563, "sncf"));
        list.add(new Station("5975", "Lille Europe", "lille-europe", "FR", 50.6392, 3.0757, "sncf"));
        list.add(new Station("4687", "Grenoble", "grenoble", "FR", 45.1913, 5.7146, "ter"));
        list.add(new Station("7527", "Berlin Hbf", "berlin-hbf", "DE", 52.5251, 13.3694, "db"));
        list.add(new Station("7559", "München Hbf", "munchen-hbf", "DE", 48.1402, 11.5600, "db"));
        list.add(new Station("7480", "Frankfurt (Main) Hbf", "frankfurt-main-hbf", "DE", 50.1071, 8.6638, "db"));
        list.add(new Station("8490", "Milano Centrale", "milano-centrale", "IT", 45.4864, 9.2048, "trenitalia"));
        list.add(new Station("8544", "Roma Termini", "roma-termini", "IT", 41.9010, 12.5018, "trenitalia"));
        list.add(new Station("6617", "Madrid Puerta de Atocha", "madrid-puerta-de-atocha", "ES", 40.4066, -3.6893, "renfe"));
        list.add(new Station("6627", "Barcelona Sants", "barcelona-sants", "ES", 41.3791, 2.1404, "renfe"));
        list.add(new Station("8267", "London St Pancras", "london-st-pancras", "GB", 51.5317, -0.1262, "eurostar"));
        list.add(new Station("5893", "Bruxelles-Midi", "bruxelles-midi", "BE", 50.8355, 4.3365, "sncb"));
        list.add(new Station("6208", "Genève", "geneve", "CH", 46.2102, 6.1424, "cff"));
        list.add(new Station("8096", "Wien Hbf", "wien-hbf", "AT", 48.1851, 16.3776, "obb"));
        ALL = Collections.unmodifiableList(list);
    }

    private StubStations() {
    }

    /** The station with this id, slug or (case-insensitive) name; null when none. */
    static Station find(String key) {
        if (key == null) {
            return null;
        }
        for (Station s : ALL) {
            if (s.id.equals(key) || s.slug.equals(key) || s.name.equalsIgnoreCase(key)) {
                return s;
            }
        }
        return null;
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(Station a, Station b) {
        double r = 6371.0;
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    /** Payment system matching a carrier (the values the app's PaymentSystem enum reads). */
    static String systemOf(String carrier) {
        switch (carrier) {
            case "eurostar":
            case "sncb":
                return "benerail";
            case "ter":
                return "sncf";
            default:
                return carrier;
        }
    }

    /** The stations of a country, in list order. */
    static List<Station> inCountry(String country) {
        List<Station> out = new ArrayList<>();
        for (Station s : ALL) {
            if (s.country.equals(country)) {
                out.add(s);
            }
        }
        return out;
    }
}
