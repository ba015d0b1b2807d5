/*
 * Builds one page of identification-document editors: a header inflated from a layout, then either
 * one IdentificationDocumentEditView per passenger or a single editor shared by all passengers,
 * chosen by the selection mode that the metadata gives for the carrier rule. configure must run
 * before setStore or setUser, because rebuildViews reads carrierRule and selectionMode. Each call
 * to setStore or setUser reruns rebuildViews, which creates the children only while the page is
 * empty and otherwise just passes the new store to the existing editors. Editor states are saved
 * in this view's own DocumentsPageState, keyed by each editor's saved-state key, and are reapplied
 * when the editors are created. Editor events pass through documentViewListener to the page
 * callback.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.request.Identification;
import com.raldatra.android.http.model.request.IdentityDocumentRequest;
import com.raldatra.android.metadata.IdentificationDocumentMetadata;
import com.raldatra.android.model.EntityIndex;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.view.ViewGroupUtils;
import com.raldatra.android.widget.listitem.IdentificationDocumentEditView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A page of the identification documents container. It holds either one {@link IdentificationDocumentEditView} per
 * {@link Passenger} or a single one for all passengers, depending on the selection mode of the carrier rule.
 */
public class PassengersIdentificationDocumentsPageView extends LinearLayout {
    /**
     * Resolves the selection mode for a carrier rule in configure.
     */
    private final IdentificationDocumentMetadata metadata;
    /**
     * Shared by every editor this page creates. A document change reaches the callback as
     * onDocumentReset, while an expiration date change reaches it as onDocumentChanged with the
     * passenger and date. Events are dropped while no callback is set.
     */
    private final IdentificationDocumentEditView.Callback documentViewListener = new IdentificationDocumentEditView.Callback() {
        @Override
        public void onDocumentChanged(IdentificationDocumentEditView source) {
            if (callback != null) {
                callback.onDocumentReset();
            }
        }

        @Override
        public void onExpirationDateChanged(IdentificationDocumentEditView source, Passenger passenger, DateComponents expirationDateComponents) {
            if (callback != null) {
                callback.onDocumentChanged(passenger, expirationDateComponents);
            }
        }
    };
    /**
     * Used only for the header progress text. For example, passengerIndex 0 with passengerCount 3
     * shows "1/3".
     */
    private int passengerCount;
    private int passengerIndex;
    private IdentificationDocumentMetadata.SelectionMode selectionMode;
    /**
     * The passengers shown come from this store; while it is null the page has no children.
     */
    private EntityIndex store;

    private User user;

    private CarrierDocumentRule carrierRule;

    /**
     * The view may need to be restored with its current state. Save this state here so that it can be restored when
     * creating new child views
     */
    private DocumentsPageState savedState;

    private DocumentsPageCallback callback;

    public PassengersIdentificationDocumentsPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassengersIdentificationDocumentsPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.metadata = IdentificationDocumentMetadata.getInstance(context);

        setOrientation(VERTICAL);
    }

    /**
     * Creates the header and the document views when there are no children yet, otherwise only updates the store of
     * the existing document views.
     */
    private void rebuildViews() {
        // Both store and user are required. If either is null, every child, the header included,
        // is removed, so the next call with both set rebuilds the page from scratch.
        if (store == null || user == null) {
            removeAllViews();
        } else {
            final Context context = getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);

            // Decided before the header is inflated, since inflating it adds children and would
            // make this check false.
            final boolean shouldCreateViews = getChildCount() == 0;

            final List<Passenger> passengers = store.getLegs();

            // The header is inflated only once, along with the document views
            if (shouldCreateViews) {
                inflater.inflate(R.layout.identification_documents_passenger_page_header, this, true);
            }

            // The progress title is shown only when there is more than one passenger, so a single
            // passenger gets no "1/1".
            if (passengerCount > 1) {
                findViewById(R.id.identification_document_passenger_title).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.identification_document_passenger_title_progress)).setText(
                        passengerIndex + 1 + "/" + passengerCount);
            } else {
                findViewById(R.id.identification_document_passenger_title).setVisibility(GONE);
            }
            ((ImageView) findViewById(R.id.carrier_rule_logo)).setImageResource(carrierRule.iconRes);
            ((TextView) findViewById(R.id.warning)).setText(carrierRule.getDescription(context, passengers.size()));

            if (shouldCreateViews) {
                // selectionMode is only set by configure, so configure must have been called
                // before the first build.
                switch (selectionMode.getMode()) {
                    case PASSENGER:
                        for (Passenger passenger : passengers) {
                            final IdentificationDocumentEditView view = IdentificationDocumentEditView
                                    .createForPassenger(context, this, documentViewListener, carrierRule, passenger, user);
                            // The store is set before any saved hierarchy state is restored, so
                            // the restored input applies on top of the store's data.
                            view.setStore(store);

                            // savedState is present only after onRestoreInstanceState. Each editor
                            // looks up its own entry by its saved-state key, and a missing entry
                            // leaves the editor as created.
                            if (savedState != null) {
                                SparseArray<Parcelable> viewState = savedState.viewStates
                                        .getSparseParcelableArray(view.getSavedStateKey());
                                if (viewState != null) {
                                    view.restoreHierarchyState(viewState);
                                }
                            }

                            addView(view);
                        }
                        break;
                    case PNR:
                        // In this mode one editor covers the whole passenger list, so only one
                        // state entry can be restored.
                        IdentificationDocumentEditView view = IdentificationDocumentEditView.createForPassengers(context, this, documentViewListener, carrierRule, passengers, user);
                        view.setStore(store);

                        if (savedState != null) {
                            SparseArray<Parcelable> viewState = savedState.viewStates.getSparseParcelableArray(
                                    view.getSavedStateKey());
                            if (viewState != null) {
                                view.restoreHierarchyState(viewState);
                            }
                        }

                        addView(view);
                        break;
                    default:
                        // Any mode other than PASSENGER or PNR fails here, and only on the build
                        // that creates the views.
                        throw new UnsupportedOperationException(
                                "We only manage per Passenger & per PNR document selection");
                }
            } else {
                // When the children already exist, the editors are kept as they are and only their
                // store is replaced. Non-editor children such as the header are skipped.
                for (int i = 0; i < getChildCount(); i++) {
                    final View child = getChildAt(i);
                    if (child instanceof IdentificationDocumentEditView) {
                        ((IdentificationDocumentEditView) child).setStore(store);
                    }
                }
            }
        }
    }

    /**
     * Returns true when there are no editors, because only IdentificationDocumentEditView children
     * are checked and the first invalid one stops the scan.
     */
    public boolean allDocumentsValid() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof IdentificationDocumentEditView) {
                if (!((IdentificationDocumentEditView) child).isValid()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True as soon as any editor reports changes. A page with no editors returns false.
     */
    public boolean hasEditedDocument() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof IdentificationDocumentEditView) {
                if (((IdentificationDocumentEditView) child).hasChanges()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Restores only this view's own state, so the children are not restored from the container by
     * their ids. Their state is reapplied from savedState when rebuildViews creates them.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Children are restored from our own saved state when they are created
        dispatchThawSelfOnly(container);
    }

    /**
     * Saves only this view's own state. The children's states are collected into
     * DocumentsPageState by onSaveInstanceState instead.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Children states are stored in our own saved state
        dispatchFreezeSelfOnly(container);
    }

    /**
     * Forwards the passenger to each document view, clearing its expiration date.
     */
    public void setPassenger(Passenger passenger) {
        // Calls clearExpirationDate with the same passenger on every editor child, and each editor
        // decides what that passenger means to it.
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            final View child = getChildAt(i);
            if (child instanceof IdentificationDocumentEditView) {
                ((IdentificationDocumentEditView) child).clearExpirationDate(passenger);
            }
        }
    }

    /**
     * Sends the same passenger and date to every editor child through setExpirationDate.
     */
    public void setPassengerAndDate(Passenger passenger, DateComponents date) {
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            final View child = getChildAt(i);
            if (child instanceof IdentificationDocumentEditView) {
                ((IdentificationDocumentEditView) child).setExpirationDate(passenger, date);
            }
        }
    }

    /**
     * Only stores the values and does not rebuild. They take effect on the next setStore or
     * setUser, and a page whose views already exist keeps its editors even if the new rule's
     * selection mode differs.
     */
    public void configure(int passengerCount, int passengerIndex, CarrierDocumentRule carrierRule) {
        this.carrierRule = carrierRule;
        this.selectionMode = metadata.getSelectionMode(carrierRule);

        this.passengerCount = passengerCount;
        this.passengerIndex = passengerIndex;
    }

    /**
     * The result is all or nothing: one invalid editor returns an empty list, even if earlier
     * editors were valid. For example, with three editors and the second invalid, the result is
     * empty. Valid editors that return a null request are left out.
     */
    public List<PassengerDocumentRequest> getEditedPassengerIdentificationDocuments() {
        final List<PassengerDocumentRequest> results = new ArrayList<>();

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof IdentificationDocumentEditView) {
                final IdentificationDocumentEditView documentView = (IdentificationDocumentEditView) child;

                if (!documentView.isValid()) {
                    return Collections.emptyList();
                } else {
                    final PassengerDocumentRequest passengerIdentificationDocumentRequest = documentView
                            .getPassengerIdentificationDocumentRequest();

                    if (passengerIdentificationDocumentRequest != null) {
                        results.add(passengerIdentificationDocumentRequest);
                    }
                }
            }
        }

        return results;
    }

    /**
     * Same all-or-nothing rule as getEditedPassengerIdentificationDocuments, but here a null
     * selection from a valid editor is still added.
     */
    public List<Identification> getSelectedIdentificationDocumentIds() {
        final List<Identification> results = new ArrayList<>();

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof IdentificationDocumentEditView) {
                final IdentificationDocumentEditView documentView = (IdentificationDocumentEditView) child;

                if (!documentView.isValid()) {
                    return Collections.emptyList();
                } else {
                    results.add(documentView.getSelectedIdentificationDocument());
                }
            }
        }

        return results;
    }

    @Override
    public void onRestoreInstanceState(Parcelable p) {
        // The parcelable must be a DocumentsPageState; any other type fails this cast. It is kept
        // so that children created later can restore from it.
        final DocumentsPageState state = (DocumentsPageState) p;
        savedState = state;

        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final DocumentsPageState state = new DocumentsPageState(superState);
        // A fresh bundle is used on every save, so it holds only the editors present at this
        // moment.
        state.viewStates = new Bundle();

        final int containerViewsCount = getChildCount();
        for (int i = 0; i < containerViewsCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof IdentificationDocumentEditView) {
                final SparseArray<Parcelable> viewState = new SparseArray<>();
                // Each editor saves its whole hierarchy into its own sparse array, stored under
                // its saved-state key. Two editors with the same key would overwrite each other's
                // entry.
                child.saveHierarchyState(viewState);
                state.viewStates.putSparseParcelableArray(((IdentificationDocumentEditView) child).getSavedStateKey(),
                        viewState);
            }
        }

        return state;
    }

    public void setCallback(DocumentsPageCallback callback) {this.callback = callback;}

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Extends the enabled state to the child views, which super.setEnabled does not do for a
        // ViewGroup.
        ViewGroupUtils.setChildrenEnabled(this, enabled);
    }

    /**
     * Triggers a rebuild, which does nothing visible until a user is also set.
     */
    public void setStore(EntityIndex store) {
        this.store = store;
        rebuildViews();
    }

    /**
     * Triggers a rebuild, which does nothing visible until a store is also set.
     */
    public void setUser(User user) {
        this.user = user;
        rebuildViews();
    }

    /**
     * Adds the editors' saved states, as a bundle, to the standard view state.
     */
    public static final class DocumentsPageState extends BaseSavedState {
        public static final DefaultLoaderCreator<DocumentsPageState> CREATOR = new DefaultLoaderCreator<DocumentsPageState>() {

            @Override
            public DocumentsPageState createFromParcel(Parcel source, ClassLoader loader) {
                return new DocumentsPageState(source, loader);
            }

            @Override
            public DocumentsPageState[] newArray(int size) {
                return new DocumentsPageState[size];
            }
        };

        /**
         * Maps each editor's saved-state key to the sparse array saved from that editor's
         * hierarchy.
         */
        private Bundle viewStates;

        public DocumentsPageState(Parcelable superState) {
            super(superState);
        }

        private DocumentsPageState(Parcel in, ClassLoader loader) {
            super(in);
            // Reads the bundle right after the superclass fields, the same order writeToParcel
            // writes them in.
            this.viewStates = in.readBundle(loader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBundle(viewStates);
        }
    }

    /**
     * Document details of one passenger, as returned by an editor. All fields are public and may
     * be null.
     */
    public static final class PassengerDocumentRequest implements Parcelable {
        public static final DefaultLoaderCreator<PassengerDocumentRequest> CREATOR = new DefaultLoaderCreator<PassengerDocumentRequest>() {

            @Override
            public PassengerDocumentRequest createFromParcel(Parcel source, ClassLoader loader) {
                return new PassengerDocumentRequest(source, loader);
            }

            @Override
            public PassengerDocumentRequest[] newArray(int size) {
                return new PassengerDocumentRequest[size];
            }
        };

        public String number;
        public com.raldatra.android.http.model.request.PassengerDocumentRequest details;
        public String firstName;
        public String lastName;
        public IdentityDocumentRequest country;
        public String expiryDate;

        public PassengerDocumentRequest() {
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them: number, details, first
         * name, last name, country, expiry date. Changing one side without the other corrupts the
         * unparceled object.
         */
        public PassengerDocumentRequest(Parcel source, ClassLoader loader) {
            this.number = source.readString();
            this.details = source.readParcelable(loader);
            this.firstName = source.readString();
            this.lastName = source.readString();
            this.country = source.readParcelable(loader);
            this.expiryDate = source.readString();
        }

        /**
         * The nested request is optional, so callers test it here before using it.
         */
        public boolean hasDetails() {
            return details != null;
        }

        public boolean hasCountry() {
            return country != null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(number);
            out.writeParcelable(details, flags);
            out.writeString(firstName);
            out.writeString(lastName);
            out.writeParcelable(country, flags);
            out.writeString(expiryDate);
        }
    }

    /**
     * Implemented by the page's owner, which receives editor events relayed by
     * documentViewListener.
     */
    public interface DocumentsPageCallback {
        void onDocumentChanged(Passenger passenger, DateComponents expirationDateComponents);

        void onDocumentReset();
    }
}
