/*
 * Collects the rows of one joined inquiry query into entities without duplicates, plus id lists
 * for each PNR. TripsLoader creates it with the inquiry and requester from the first row, then
 * calls add once per row. Each entity map is keyed by id and keeps the first instance seen. The
 * lists for each PNR hold only ids, and the getters turn them back into entities by looking them
 * up in the maps. Getters build new lists on each call, so later adds do not change a list already
 * returned.
 */
package com.raldatra.android.model;

import androidx.collection.ArrayMap;

import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Inquiry;
import com.raldatra.android.http.model.Participant;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.Trip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An inquiry with the PNRs (options) it asks to approve: each PNR's folders, the travellers booked
 * in them and the stations they run between. Built by {@link TripsLoader}.
 */
public final class TripBundle {

    private final Inquiry inquiry;
    private final Participant requester;
    private final Map<String, PnrModel> pnrs = new ArrayMap<>();
    private final Map<String, Folder> folders = new ArrayMap<>();
    private final Map<String, Traveller> travellers = new ArrayMap<>();
    private final Map<String, Station> stations = new ArrayMap<>();
    /**
     * Folder ids per PNR id and traveller ids per PNR id, in the order rows came.
     */
    private final Map<String, List<String>> folderIdsByPnr = new ArrayMap<>();
    private final Map<String, List<String>> travellerIdsByPnr = new ArrayMap<>();

    TripBundle(Inquiry inquiry, Participant requester) {
        this.inquiry = inquiry;
        this.requester = requester;
    }

    /**
     * Adds one row of the inquiry: a PNR, one of its folders and a traveller of that folder's trip.
     * Entities already added are kept as they are.
     */
    void add(PnrModel pnr, Folder folder, Trip trip, Traveller traveller, Station departure, Station arrival) {
        // The first row of a PNR creates its empty id lists, so the get calls below never return
        // null for pnr.id.
        if (!pnrs.containsKey(pnr.id)) {
            pnrs.put(pnr.id, pnr);
            folderIdsByPnr.put(pnr.id, new ArrayList<String>());
            travellerIdsByPnr.put(pnr.id, new ArrayList<String>());
        }
        // A folder id already stored under any PNR is not listed again, so a folder shared by two
        // PNRs appears only under the first one seen; rows with a null folder id add no folder.
        if (folder.id != null && !folders.containsKey(folder.id)) {
            folders.put(folder.id, folder);
            folderIdsByPnr.get(pnr.id).add(folder.id);
        }
        // The traveller list is filled from the trip's passengerId, not from traveller.id;
        // getReservationsForPnr finds a traveller only when it was stored under an id equal to
        // that passengerId.
        if (trip.passengerId != null && !travellerIdsByPnr.get(pnr.id).contains(trip.passengerId)) {
            travellerIdsByPnr.get(pnr.id).add(trip.passengerId);
        }
        if (traveller.id != null && !travellers.containsKey(traveller.id)) {
            travellers.put(traveller.id, traveller);
        }
        addStation(departure);
        addStation(arrival);
    }

    private void addStation(Station station) {
        if (station.id != null && !stations.containsKey(station.id)) {
            stations.put(station.id, station);
        }
    }

    public Inquiry getInquiry() {
        return inquiry;
    }

    /**
     * The traveller who asked for approval.
     */
    public Participant getRequester() {
        return requester;
    }

    public List<PnrModel> getPnrs() {
        // A fresh copy of the values, wrapped read-only, so callers cannot change the map through
        // it.
        return Collections.unmodifiableList(new ArrayList<>(pnrs.values()));
    }

    /**
     * The station with the given id, or null when no folder of the inquiry runs from or to it.
     */
    public Station getExtraById(String stationId) {
        return stations.get(stationId);
    }

    public List<Folder> getTripsForPnr(PnrModel pnr) {
        final List<Folder> out = new ArrayList<>();
        final List<String> ids = folderIdsByPnr.get(pnr.id);
        if (ids != null) {
            for (String id : ids) {
                // Every listed id was put in folders in the same add call, so this lookup always
                // finds a folder.
                out.add(folders.get(id));
            }
        }
        return out;
    }

    public List<Traveller> getReservationsForPnr(PnrModel pnr) {
        final List<Traveller> out = new ArrayList<>();
        final List<String> ids = travellerIdsByPnr.get(pnr.id);
        if (ids != null) {
            for (String id : ids) {
                final Traveller traveller = travellers.get(id);
                // A passengerId with no traveller stored under the same id is skipped instead of
                // being returned as null.
                if (traveller != null) {
                    out.add(traveller);
                }
            }
        }
        return out;
    }
}
