/*
 * Indexes the entities of one booking by id and answers navigation and status questions over them.
 * Callers feed objects in through the add methods, and each goes into its own id-keyed map.
 * Queries then walk the links: the search's folderIds select Folder trips, each Folder's tripIds
 * select Trip segments, each Trip's segmentIds select TrainSegment tickets, and each Trip's
 * passengerId selects a Traveller fare. TravelDocument cards are matched to tickets through their
 * segmentIds. A separately set Inquiry and deadline drive the status checks, and the comparators
 * rank fares against the user, or against the order when there is no user.
 */
package com.raldatra.android.model;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.CouponInfo;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Inquiry;
import com.raldatra.android.http.model.Order;
import com.raldatra.android.http.model.Participant;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.Trip;
import com.raldatra.android.http.model.User;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class OrderBookingModel {

    private final User user;
    private final Order order;
    private final PnrModel search;
    /**
     * The maps below are filled only through storeEntity, so each keeps the first entity seen for
     * an id and never holds a null id.
     */
    private final Map<String, Folder> trips = new ArrayMap<>();
    private final Map<String, Trip> segments = new ArrayMap<>();
    private final Map<String, TrainSegment> tickets = new ArrayMap<>();
    private final Map<String, Station> places = new ArrayMap<>();
    private final Map<String, Traveller> fares = new ArrayMap<>();
    private final Map<String, Condition> insurances = new ArrayMap<>();
    private final Map<String, CouponInfo> bonuses = new ArrayMap<>();
    /**
     * This is the one map scanned in full instead of looked up by id, in findRoutesByTrip.
     */
    private final Map<String, TravelDocument> cards = new ArrayMap<>();

    /**
     * The predicate and mappers below wrap instance methods so Stream calls can use them; they
     * read the maps at call time, so they see entities added after construction.
     */
    private final Predicate<Folder> paidTripPredicate = new Predicate<Folder>() {
        @Override
        public boolean test(Folder trip) {
            return hasPaidTicket(trip);
        }
    };

    private final Mapper<Trip, Traveller> segmentToFare = new Mapper<Trip, Traveller>() {
        @Override
        public Traveller apply(Trip segment) {
            return getFare(segment.passengerId);
        }
    };

    private final Mapper<Folder, List<Trip>> folderSegments = new Mapper<Folder, List<Trip>>() {
        @Override
        public List<Trip> apply(Folder order) {
            return getSegmentsOfTrip(order);
        }
    };
    private final Mapper<Trip, List<TrainSegment>> segmentTickets = new Mapper<Trip, List<TrainSegment>>() {
        @Override
        public List<TrainSegment> apply(Trip segment) {
            return getTicketsOfSegment(segment);
        }
    };

    private final Mapper<Traveller, List<Trip>> fareToSegments = new Mapper<Traveller, List<Trip>>() {
        @Override
        public List<Trip> apply(Traveller fare) {
            return getSegmentsOfFare(fare);
        }
    };

    /**
     * These stay null until setBookingStatus is called, and until then every status check below
     * returns false.
     */
    private Instant statusDeadline;
    private Inquiry bookingStatus;
    private Participant refundOrder;
    private Participant draftOrder;

    /**
     * At least one of user and order must be non-null, because fareComparator falls back from the
     * user to the order.
     */
    public OrderBookingModel(User user, Order order, PnrModel search) {
        if (user == null && order == null) {
            throw new IllegalArgumentException("User and Order can\u2019t be both null");
        }

        this.user = user;
        this.order = order;
        this.search = ObjectUtils.checkNotNullObject(search);
    }

    /**
     * Ignores an entity with a null id and keeps the first one stored for a repeated id, so adding
     * a newer copy of a stored entity has no effect; data itself must be non-null.
     */
    private static <T extends BaseModel> void storeEntity(Map<String, T> out, T data) {
        if (data.id != null && !out.containsKey(data.id)) {
            out.put(data.id, data);
        }
    }

    private static <T extends BaseModel> T findById(Map<String, T> map, String id) {
        return map.get(id);
    }

    /**
     * Resolves ids in their given order, skipping ids with no stored entity, and returns an empty
     * list for a null collection; a repeated id yields its entity twice. Example: ids [a, x, a]
     * with only a stored gives [a, a].
     */
    private static <T extends BaseModel> List<T> findAllById(Map<String, T> map, Collection<String> ids) {
        final List<T> list = new ArrayList<>();

        if (ids != null) {
            for (String id : ids) {
                final T t = map.get(id);
                if (t != null) {
                    list.add(t);
                }
            }
        }

        return list;
    }

    public Order getOrder() {
        return order;
    }

    public PnrModel getSearch() {
        return search;
    }

    public User getUser() {
        return user;
    }

    /**
     * Paid state comes from the search, not from the booking status.
     */
    public boolean isPaid() {
        return search.isPaid;
    }

    public boolean isRefused() {
        return bookingStatus != null && bookingStatus.status == Inquiry.InquiryStatus.REFUSED;
    }

    /**
     * True only while the status is PENDING and the deadline still lies in the future; a null
     * deadline gives false.
     */
    public boolean isPendingExpired() {
        return bookingStatus != null && bookingStatus.status == Inquiry.InquiryStatus.PENDING && statusDeadline != null &&
                statusDeadline.isInFuture();
    }

    /**
     * Same test as isPendingExpired, applied to the WAITING status.
     */
    public boolean isWaitingExpired() {
        return bookingStatus != null && bookingStatus.status == Inquiry.InquiryStatus.WAITING && statusDeadline != null &&
                statusDeadline.isInFuture();
    }

    /**
     * Needs both the search's paid flag and an ACCEPTED status.
     */
    public boolean isAccepted() {
        return search.isPaid && bookingStatus != null && bookingStatus.status == Inquiry.InquiryStatus.ACCEPTED;
    }

    public boolean isNotPaid() {
        return !isPaid();
    }

    /**
     * True only when there is neither an order object nor an order id on the search.
     */
    public boolean isNewOrder() {
        return order == null && search.orderId == null;
    }

    /**
     * A draft without an id is stored as no draft at all; the argument itself must be non-null
     * because its id is read.
     */
    public void setDraft(Participant draftOrder) {
        this.draftOrder = draftOrder.id == null ? null : draftOrder;
    }

    public Participant getDraft() {
        return draftOrder;
    }

    /**
     * An inquiry without an id clears the status, while the deadline is stored either way.
     */
    public void setBookingStatus(Inquiry bookingStatus, Instant deadline) {
        this.bookingStatus = bookingStatus.id == null ? null : bookingStatus;
        statusDeadline = deadline;
    }

    /**
     * Returns the first folder, in folderIds order, that Folder.OUTWARD accepts; getLastTrip does
     * the same with Folder.INWARD.
     */
    public Folder getFirstTrip() {
        return Stream.of(getTrips())
                .filter(Folder.OUTWARD)
                .findFirst();
    }

    private List<Folder> findTrips(Collection<String> ids) {
        return findAllById(trips, ids);
    }

    /**
     * Returns the folders named by the search's folderIds, in that order, leaving out ids not yet
     * added.
     */
    public List<Folder> getTrips() {
        return new ArrayList<>(findTrips(search.folderIds));
    }

    /**
     * Flattens the segments of each trip, in trip order and then in tripIds order within each
     * trip.
     */
    public List<Trip> getSegments() {
        return Stream.of(getTrips())
                .flatMap(folderSegments)
                .collect(Collectors.<Trip>toList());
    }

    public List<TrainSegment> getTickets() {
        return Stream.of(getSegments())
                .flatMap(segmentTickets)
                .collect(Collectors.<TrainSegment>toList());
    }

    public List<Traveller> getFaresById(Collection<String> ids) {
        return findAllById(fares, ids);
    }

    /**
     * Gathers the passenger id of every segment, drops repeats and resolves the ids to fares. It
     * then keeps a fare only if its first name or its last name has not appeared in an earlier
     * kept fare. Example: Ann Lee, Bob Lee, Ann Ray, Bob Ray keeps the first three; Bob Ray is
     * dropped because Bob and Ray were each seen already, though never together.
     */
    public List<Traveller> getUniqueFares() {
        final List<Traveller> uniqueFares = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final List<String> lastNames = new ArrayList<>();
        List<String> ids = new ArrayList<>();

        for (Folder trip : getTrips()) {
            for (Trip segment : getSegmentsOfTrip(trip)) {
                ids.add(segment.passengerId);
            }
        }

        ids = Stream.of(ids)
                .distinct()
                .collect(Collectors.toList());

        List<Traveller> list = getFaresById(ids);

        for (Traveller fare : list) {
            boolean containsName = names.contains(fare.firstName);
            boolean containsLastName = lastNames.contains(fare.lastName);

            if (!containsName || !containsLastName) {
                uniqueFares.add(fare);
                if (!containsName) {
                    names.add(fare.firstName);
                }
                if (!containsLastName) {
                    lastNames.add(fare.lastName);
                }
            }
        }

        return uniqueFares;
    }

    public Trip getSegment(String id) {
        return findById(segments, id);
    }

    private List<Trip> findSegments(Collection<String> ids) {
        return findAllById(segments, ids);
    }

    public List<TrainSegment> getTicketsById(Collection<String> ids) {
        return findAllById(tickets, ids);
    }

    public TrainSegment getTicket(String id) {
        return findById(tickets, id);
    }

    public Traveller getFare(String id) {
        return findById(fares, id);
    }

    public Station getPlace(String id) {
        return findById(places, id);
    }

    /**
     * All add methods share the storeEntity rule: the first entity per id wins and entities
     * without an id are dropped.
     */
    public void addTrip(Folder trip) {
        storeEntity(trips, trip);
    }

    public void addSegment(Trip segment) {
        storeEntity(segments, segment);
    }

    public void addTicket(TrainSegment ticket) {
        storeEntity(tickets, ticket);
    }

    public void addFare(Traveller fare) {
        storeEntity(fares, fare);
    }

    public void addPlace(Station place) {
        storeEntity(places, place);
    }

    public void addInsurance(Condition condition) {
        storeEntity(insurances, condition);
    }

    public void addBonus(CouponInfo couponInfo) {
        storeEntity(bonuses, couponInfo);
    }

    /**
     * As with setDraft, a refund order without an id is stored as null.
     */
    public void setRefundOrder(Participant refundOrder) {
        this.refundOrder = refundOrder.id == null ? null : refundOrder;
    }

    public Participant getRefundOrder() {
        return refundOrder;
    }

    public void addCard(TravelDocument card) {
        storeEntity(cards, card);
    }

    public Inquiry getBookingStatus() {
        return bookingStatus;
    }

    public Instant getStatusDeadline() {
        return statusDeadline;
    }

    public Folder getTrip(String id) {
        return findById(trips, id);
    }

    /**
     * A null trip yields an immutable empty list; otherwise the result is a fresh list of the
     * segments named by tripIds.
     */
    public List<Trip> getSegmentsOfTrip(Folder trip) {
        return trip != null ? new ArrayList<>(findSegments(trip.tripIds)) : Collections.<Trip>emptyList();
    }

    public List<TrainSegment> getTicketsOfTrip(Folder trip) {
        return Stream.of(getSegmentsOfTrip(trip))
                .flatMap(segmentTickets)
                .collect(Collectors.<TrainSegment>toList());
    }

    /**
     * Keeps the first ticket for each distinct digest among the trip's tickets, in segment order.
     */
    public List<TrainSegment> getStationNames(Folder trip) {
        if (trip == null) {
            return Collections.emptyList();
        }

        return Stream.of(getTicketsOfTrip(trip))
                .distinctBy(new Mapper<TrainSegment, String>() {
                    @Override
                    public String apply(TrainSegment train) {
                        return train.digest;
                    }
                })
                .collect(Collectors.<TrainSegment>toList());
    }

    /**
     * Returns the trip's tickets whose digest equals station exactly, or an empty list when the
     * trip is null or the station is null or empty.
     */
    public List<TrainSegment> getTicketsByName(Folder trip, final String station) {
        List<TrainSegment> segmentFilteredByName = new ArrayList<>();

        if (trip == null || TextUtils.isEmpty(station)) {
            return segmentFilteredByName;
        }

        for (Trip segment : getSegmentsOfTrip(trip)) {
            segmentFilteredByName.addAll(getTicketsOfSegment(segment));
        }

        segmentFilteredByName = Stream.of(segmentFilteredByName)
                .filter(new Predicate<TrainSegment>() {
                    @Override
                    public boolean test(TrainSegment train) {
                        return station.equals(train.digest);
                    }
                })
                .collect(Collectors.<TrainSegment>toList());
        return segmentFilteredByName;
    }

    public Folder getLastTrip() {
        return Stream.of(getTrips())
                .filter(Folder.INWARD)
                .findFirst();
    }

    /**
     * Scans every stored card and adds it when any of its segmentIds equals the given id; the
     * break keeps a card from being added twice. Result order follows the map's iteration, and
     * segmentId must be non-null.
     */
    public List<TravelDocument> findRoutesByTrip(String segmentId) {
        final List<TravelDocument> list = new ArrayList<>();

        for (TravelDocument card : cards.values()) {
            for (String segment : card.segmentIds) {
                if (segmentId.equals(segment)) {
                    list.add(card);
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Sorts the matching cards with TYPE_COMPARATOR and keeps only those that share the first
     * card's type; getOtherCards returns the rest. Example: cards of types X, X and Y, sorted with
     * X first, give the two X cards here and the Y card there.
     */
    public List<TravelDocument> getRoutesWithSegment(String segmentId) {
        final Stream<TravelDocument> stream = Stream.of(findRoutesByTrip(segmentId))
                .sorted(TravelDocument.TYPE_COMPARATOR);

        final TravelDocument first = stream.findFirst();
        if (first == null) {
            return Collections.emptyList();
        }

        return stream.filter(new Predicate<TravelDocument>() {
            @Override
            public boolean test(TravelDocument card) {
                return card.type == first.type;
            }
        }).collect(Collectors.<TravelDocument>toList());
    }

    /**
     * Follows ticket to segment to folder; the ticket and its segment must both be stored, because
     * their fields are read without null checks.
     */
    public Folder getTripOfTicket(String seatId) {
        return getTrip(getSegment(getTicket(seatId).tripId).folderId);
    }

    /**
     * Uses the same chain as getTripOfTicket but ends at the segment's passenger fare.
     */
    public Traveller getFareOfTicket(String seatId) {
        return getFare(getSegment(getTicket(seatId).tripId).passengerId);
    }

    public Mapper<Trip, Traveller> getSegmentToFareFunction() {
        return segmentToFare;
    }

    public List<TrainSegment> getTicketsOfSegment(Trip segment) {
        return segment != null ? new ArrayList<>(getTicketsById(segment.segmentIds)) : Collections.<TrainSegment>emptyList();
    }

    /**
     * True when any ticket of the folder reports isWithinTransferWindow; a null folder gives false
     * through its empty segment list.
     */
    public boolean hasPaidTicket(Folder order) {
        return Stream.of(getTicketsOfTrip(order))
                .anyMatch(new Predicate<TrainSegment>() {
                    @Override
                    public boolean test(TrainSegment trip) {
                        return trip.isWithinTransferWindow();
                    }
                });
    }

    /**
     * True when at least one of the search's trips passes hasPaidTicket.
     */
    public boolean hasTrips() {
        return Stream.of(getTrips())
                .distinct()
                .anyMatch(paidTripPredicate);
    }

    public CouponInfo getBonus(String id) {
        return findById(bonuses, id);
    }

    /**
     * Returns the live map rather than a copy, so callers see and can change its contents.
     */
    public Map<String, Station> getPlaces() {
        return places;
    }

    /**
     * Compares against the user when present and otherwise against the order; the constructor
     * guarantees that one of them exists.
     */
    public Comparator<Traveller> fareComparator() {
        return new Comparator<Traveller>() {
            @Override
            public int compare(Traveller lhs, Traveller rhs) {
                if (user != null) {
                    return Traveller.compareForJourney(lhs, rhs, user);
                } else {
                    return Traveller.compareForOrder(lhs, rhs, order);
                }
            }
        };
    }

    /**
     * Resolves each ticket to its fare and keeps the first occurrence of each fare, in ticket
     * order; every id must name a stored ticket whose segment is stored.
     */
    public List<Traveller> getFaresOfTickets(List<String> ticketIds) {
        final List<Traveller> list = new ArrayList<>();
        for (String ticketId : ticketIds) {
            final Traveller fare = getFareOfTicket(ticketId);
            if (!list.contains(fare)) {
                list.add(fare);
            }
        }
        return list;
    }

    public Comparator<TravelDocument> segmentComparator() {
        return new Comparator<TravelDocument>() {
            @Override
            public int compare(TravelDocument lhs, TravelDocument rhs) {
                // A lower journeyType.order sorts first: orders 1 and 3 give -2, which places lhs
                // before rhs.
                if (lhs.journeyType.order != rhs.journeyType.order) {
                    return lhs.journeyType.order - rhs.journeyType.order;
                }
                // The fares of each card's tickets are sorted with the same comparator and
                // compared position by position, and the first unequal pair decides.
                final Comparator<Traveller> sort = fareComparator();
                final List<Traveller> fares1 = getFaresOfTickets(lhs.segmentIds);
                final List<Traveller> fares2 = getFaresOfTickets(rhs.segmentIds);

                Collections.sort(fares1, sort);
                Collections.sort(fares2, sort);

                int site = fares1.size();
                int site_ = fares2.size();
                for (int i = 0; i < site && i < site_; i++) {
                    final int result = sort.compare(fares1.get(i), fares2.get(i));
                    if (result != 0) {
                        return result;
                    }
                }
                // If all compared fares are the same, the group with more fares
                // comes first
                if (site > site_) {
                    return -1;
                } else if (site < site_) {
                    return 1;
                }
                return 0;
            }
        };
    }

    public Mapper<Traveller, List<Trip>> getFareToSegmentsFunction() {
        return fareToSegments;
    }

    /**
     * An unknown id gives a null fare and therefore an empty list.
     */
    public List<TrainSegment> getTicketsOfFareId(String id) {
        return getTicketsOfFare(getFare(id));
    }

    /**
     * Selects segments whose fare has the same non-null first and last name as the given fare,
     * rather than the same id, so a traveller stored under several fare ids counts as one. Returns
     * the tickets of those segments, or an empty list for a null fare.
     */
    public List<TrainSegment> getTicketsOfFare(final Traveller fare) {
        final List<TrainSegment> tickets = new ArrayList<>();
        if (fare != null) {
            List<Trip> list = Stream.of(getSegments())
                    .filter(new Predicate<Trip>() {
                        @Override
                        public boolean test(Trip seg) {
                            final Traveller fare1 = getFare(seg.passengerId);
                            return fare1 != null && fare1.firstName != null && fare1.firstName.equals(fare.firstName) && fare1.lastName != null &&
                                    fare1.lastName.equals(fare.lastName);
                        }
                    }).collect(Collectors.<Trip>toList());
            for (Trip seg : list) {
                tickets.addAll(getTicketsOfSegment(seg));
            }
        }
        return tickets;
    }

    /**
     * Uses the same name match as getTicketsOfFare but returns the segments themselves.
     */
    public List<Trip> getSegmentsOfFare(final Traveller fare) {
        List<Trip> segments = new ArrayList<>();
        if (fare != null) {
            segments = Stream.of(getSegments())
                    .filter(new Predicate<Trip>() {
                        @Override
                        public boolean test(Trip seg) {
                            final Traveller fare1 = getFare(seg.passengerId);
                            return fare1 != null && fare1.firstName != null && fare1.firstName.equals(fare.firstName) && fare1.lastName != null &&
                                    fare1.lastName.equals(fare.lastName);
                        }
                    }).collect(Collectors.<Trip>toList());
        }
        return segments;
    }

    public Condition getInsurance(String id) {
        return findById(insurances, id);
    }

    public List<TravelDocument> getOtherCards(String segmentId) {
        final Stream<TravelDocument> stream = Stream.of(findRoutesByTrip(segmentId))
                .sorted(TravelDocument.TYPE_COMPARATOR);

        final TravelDocument first = stream.findFirst();
        if (first == null) {
            return Collections.emptyList();
        }

        return stream.filter(new Predicate<TravelDocument>() {
            @Override
            public boolean test(TravelDocument card) {
                return card.type != first.type;
            }
        }).collect(Collectors.<TravelDocument>toList());
    }

    /**
     * Unions getRoutesWithSegment over every ticket, skipping repeats by equals, in order of first
     * appearance.
     */
    public List<TravelDocument> getAllRoutes() {
        final List<TravelDocument> list = new ArrayList<>();
        final List<TrainSegment> segments = getTickets();

        for (TrainSegment segment : segments) {
            final String id_ = segment.id;
            final List<TravelDocument> routesCard = getRoutesWithSegment(id_);

            for (TravelDocument routeCard : routesCard) {
                if (routeCard != null) {
                    if (!list.contains(routeCard)) {
                        list.add(routeCard);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Builds the same kind of union from getOtherCards, collecting the cards outside each ticket's
     * leading type.
     */
    public List<TravelDocument> getAllCards() {
        final List<TravelDocument> arrayList = new ArrayList<>();

        final List<TrainSegment> segments = getTickets();
        for (TrainSegment segment : segments) {
            final String id_ = segment.id;
            final List<TravelDocument> allCards = getOtherCards(id_);

            for (TravelDocument travelDocument : allCards) {
                if (!arrayList.contains(travelDocument)) {
                    arrayList.add(travelDocument);
                }
            }
        }
        return arrayList;
    }
}
