/*
 * Keeps passengers, their booking cards and reminder journeys in memory behind one lazily created
 * instance. It tells registered DataSetObservers about most changes. Passengers sit in a list and
 * are found by a linear scan on id. Bookings are stored by id in a map and tied to a passenger
 * only through that passenger's bookingIds. The constructor and clear both seed a default
 * passenger. Focus and highlight refer to journeys and are dropped when the journey they hold is
 * removed as a reminder.
 */
package com.raldatra.android.model;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import androidx.collection.ArrayMap;

import com.raldatra.android.http.model.TravelCard;
import com.raldatra.android.util.stream.Mapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The session store holds the passenger, booking and reminder data.
 */
public final class SessionStore {

    private static SessionStore instance;

    public static SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }

        return instance;
    }

    private final DataSetObservable observable = new DataSetObservable();
    private final List<Passenger> sessions = new ArrayList<>();
    private final Map<String, TravelCard> bookings = new ArrayMap<>();
    private final List<Journey> reminders = new ArrayList<>();
    /**
     * Adapts getSession to the stream Mapper type so passenger ids can be mapped to passengers;
     * unknown ids give null.
     */
    private final Mapper<String, Passenger> sessionLookup = new Mapper<String, Passenger>() {
        @Override
        public Passenger apply(String param) {
            return getSession(param);
        }
    };
    private BookingSummary focus;
    private JourneyRef highlight;

    private SessionStore() {
        saveSession(Passenger.createDefault());
    }

    /**
     * Does nothing when no reminder has this reference. Focus and highlight are compared by
     * identity with the removed journey, so ones holding an equal but different object stay set.
     */
    private void removeReminder(String ref) {
        Journey toRemove = getReminder(ref);
        if (toRemove == null) {
            return;
        }

        reminders.remove(toRemove);
        if (focus != null && focus.journey == toRemove) {
            focus = null;
        }
        if (highlight != null && highlight.journey == toRemove) {
            highlight = null;
        }
    }

    /**
     * A reference to an unknown passenger is ignored. The passenger is replaced by a copy carrying
     * the new booking id. saveSession notifies once before the card is stored, and this method
     * notifies again afterwards.
     */
    public void addBooking(TravelCard summary, String sessionRef) {
        Passenger session = getSession(sessionRef);
        if (session == null) {
            return;
        }

        saveSession(session.withBooking(summary.id));
        bookings.put(summary.id, summary);

        observable.notifyChanged();
    }

    /**
     * An existing equal entry is overwritten at its position, so list order stays stable;
     * otherwise the journey is appended.
     */
    public void saveReminder(Journey journey) {
        if (reminders.contains(journey)) {
            int position = reminders.indexOf(journey);
            reminders.set(position, journey);
        } else {
            reminders.add(journey);
        }

        observable.notifyChanged();
    }

    public void saveSession(Passenger session) {
        if (sessions.contains(session)) {
            int position = sessions.indexOf(session);
            sessions.set(position, session);
        } else {
            sessions.add(session);
        }

        observable.notifyChanged();
    }

    /**
     * Leaves one default passenger rather than an empty list.
     */
    public void clear() {
        bookings.clear();
        sessions.clear();
        saveSession(Passenger.createDefault());
        focus = null;
        highlight = null;
        reminders.clear();

        observable.notifyChanged();
    }

    /**
     * Matches by id only, so a passenger differing in other fields still counts as contained.
     */
    public boolean containsSession(Passenger session) {
        return getSession(session.id) != null;
    }

    public BookingSummary getFocus() {
        return focus;
    }

    public Journey getReminder(String ref) {
        for (Journey item : reminders) {
            if (item.reference.equals(ref)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Read-only view over the live list, so later changes show through it.
     */
    public List<Journey> getReminders() {
        return Collections.unmodifiableList(reminders);
    }

    public JourneyRef getHighlight() {
        return highlight;
    }

    public TravelCard getBooking(String ref) {
        for (Map.Entry<String, TravelCard> booking : bookings.entrySet()) {
            if (booking.getKey().equals(ref)) {
                return booking.getValue();
            }
        }

        return null;
    }

    /**
     * Ids with no stored card are skipped, so the result can be shorter than bookingIds; order
     * follows bookingIds.
     */
    public List<TravelCard> getBookings(Passenger session) {
        List<TravelCard> ret = new ArrayList<>();

        TravelCard booking;

        for (String bookingRef : session.bookingIds) {
            booking = bookings.get(bookingRef);

            if (booking != null) {
                ret.add(booking);
            }
        }

        return Collections.unmodifiableList(ret);
    }

    public Passenger getSession(String ref) {
        for (Passenger item : sessions) {
            if (item.id.equals(ref)) {
                return item;
            }
        }

        return null;
    }

    public Mapper<String, Passenger> getSessionLookup() {
        return sessionLookup;
    }

    public List<Passenger> getSessions() {
        return new ArrayList<>(sessions);
    }

    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    /**
     * Also drops this passenger's cards from the shared booking map, and the reminder whose
     * reference equals the passenger id.
     */
    public void removeSession(Passenger session) {
        sessions.remove(session);
        for (String bookingRef : session.bookingIds) {
            bookings.remove(bookingRef);
        }
        removeReminder(session.id);
        observable.notifyChanged();
    }

    /**
     * Unlike setHighlight, this does not notify observers.
     */
    public void setFocus(BookingSummary focus) {
        this.focus = focus;
    }

    public void setHighlight(JourneyRef highlight) {
        this.highlight = highlight;
        observable.notifyChanged();
    }

    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
