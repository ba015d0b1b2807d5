/*
 * Fills a vertical layout with one TravelDocumentView row per document of a trip, sorted by the
 * trip's segment order. Documents of the JSON type that can be downloaded but are not yet in the
 * file cache get no row. The expanded document is remembered by id. Expanding a row collapses the
 * others, and the id goes through SavedState. With no remembered id, the first row with an ongoing
 * segment opens. Row events are forwarded to the registered Listener.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raldatra.android.R;
import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.widget.listitem.TravelDocumentView;

import java.util.Collections;
import java.util.List;

/**
 * A view displaying a list of {@link com.raldatra.android.widget.listitem.TravelDocumentView}.
 */
public final class TravelDocumentsView extends LinearLayout {

    /**
     * Interface definition for a callback to be invoked when one of the elements provided
     * by this view changed its state.
     */
    public interface Listener {
        void onExpansionChanged();

        void onDocumentAction(TravelDocument document, String type);
    }

    /**
     * One instance is shared by every row. It keeps expandedDocumentId in step with the rows and
     * forwards each event to listener when one is set.
     */
    private final TravelDocumentView.TravelDocumentViewListener itemListener = new TravelDocumentView.TravelDocumentViewListener() {
        @Override
        public void onExpanded(TravelDocumentView v) {
            // Collapses every other document row so only the one just expanded stays open;
            // children of other types are skipped.
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child instanceof TravelDocumentView && child != v) {
                    ((TravelDocumentView) child).setExpanded(false);
                }
            }

            // Kept as an id rather than a view reference, so it survives setDocuments rebuilding
            // the rows and can be written to SavedState.
            expandedDocumentId = v.getTravelDocument().id;
            if (listener != null) {
                listener.onExpansionChanged();
            }
        }

        @Override
        public void onCollapsed(TravelDocumentView v) {
            // Clears the id only when the collapsed row is the remembered one; collapsing some
            // other row leaves it in place.
            if (expandedDocumentId != null && expandedDocumentId.equals(v.getTravelDocument().id)) {
                expandedDocumentId = null;
            }

            if (listener != null) {
                listener.onExpansionChanged();
            }
        }

        @Override
        public void onDocumentSelected(TravelDocumentView v, TravelDocument document) {
            if (listener != null) {
                // The row's title is passed as the action type string.
                listener.onDocumentAction(document, v.getTitle());
            }
        }
    };

    private OrderBookingModel trip;
    private List<TravelDocument> documents;
    /**
     * Null means no remembered expansion, which makes restoreExpandedState fall back to the
     * ongoing-segment choice.
     */
    private String expandedDocumentId;
    private Listener listener;
    private HttpFileCache syncCache;

    public TravelDocumentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Expands rows without animation and never collapses any. With an id, every row whose document
     * id matches is expanded, so repeated ids open several rows. Without one, only the first row
     * with an ongoing segment is expanded.
     */
    private void restoreExpandedState() {
        if (expandedDocumentId != null) {
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof TravelDocumentView) {
                    TravelDocumentView documentView = (TravelDocumentView) child;
                    BaseModel document = documentView.getTravelDocument();
                    if (document != null && expandedDocumentId.equals(document.id)) {
                        documentView.setExpandedWithoutAnimation(true);
                    }
                }
            }
        } else {
            final int childCount = getChildCount();
            // Only expand the first TravelDocumentView that match a train segment that is ongoing
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof TravelDocumentView) {
                    TravelDocumentView documentView = (TravelDocumentView) child;
                    TravelDocument document = documentView.getTravelDocument();
                    if (document != null
                            && Stream.of(trip.getTicketsById(document.segmentIds)).anyMatch(TrainSegment.IS_ONGOING)) {
                        documentView.setExpandedWithoutAnimation(true);
                        break;
                    }
                }
            }
        }
    }

    private void init() {
        setOrientation(VERTICAL);
        // The cache is read by setDocuments to tell whether a downloadable ticket is already
        // stored locally.
        syncCache = new HttpFileCache(getContext());
    }

    /**
     * Binds this view with the provided <code>trip</code> and <code>documents</code>.
     *
     * @param trip      Cannot be null
     * @param documents Cannot be null, can be empty
     */
    public void setDocuments(OrderBookingModel trip, List<TravelDocument> documents) {
        this.trip = trip;
        this.documents = documents;

        removeAllViews();

        if (!documents.isEmpty()) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            // Sorts the caller's list in place, so the caller sees it reordered after this call.
            Collections.sort(documents, trip.segmentComparator());

            for (TravelDocument d : documents) {
                final List<Traveller> f = trip.getFaresById(d.segmentIds);
                Collections.sort(f, trip.fareComparator());

                TravelDocumentView v = ((TravelDocumentView) inflater.inflate(R.layout.list_item_travel_document, this, false));
                // Hide not yet downloaded tickets
                if (d.type == TravelDocument.TravelDocumentType.APPLICATION_VND_TL_TER_JSON && d.isDownloadable() && !d.isDownloaded(syncCache)) {
                    continue;
                }
                v.setOnTravelDocumentViewListener(itemListener);
                v.bind(d, f);
                addView(v);
            }

            // Runs after all rows are added, so an id lookup sees every row.
            restoreExpandedState();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState written by onSaveInstanceState; any other Parcelable fails this
        // cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        expandedDocumentId = savedState.savedExpandedId;

        // Only affects rows already present; rows added later get the id when setDocuments calls
        // restoreExpandedState again.
        restoreExpandedState();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);

        // Only the expanded id is stored; the trip and documents have to be bound again through
        // setDocuments.
        state.savedExpandedId = expandedDocumentId;

        return state;
    }

    /**
     * Registers a callback to be invoked when the state of one of the elements
     * provided by this view changed.
     */
    public void setListener(Listener l) {
        listener = l;
    }

    static final class SavedState extends BaseSavedState {
        public static final DefaultLoaderCreator<SavedState> CREATOR = new DefaultLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        String savedExpandedId;

        /**
         * Constructor called from {@link TravelDocumentsView#onSaveInstanceState()}
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: the superclass state first, then the
            // id string.
            savedExpandedId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(savedExpandedId);
        }
    }

}
