/*
 * Shows one travel document as a list row: a title built from traveller names and journey type, a
 * subtitle chosen by document type, and a barcode area that expands and collapses. bind stores the
 * document, installs click handling and renders the barcode for its type. QR, Aztec and PDF417
 * codes are drawn at once. TER JSON tickets are read from a cached file and loaded on an IO
 * scheduler, then shown on the main thread. The expanded and notifyPending fields are shared by
 * applyExpanded and updateBarcodeView, so listener callbacks fire once per real change.
 * onFinishInflate must run before bind or setEnabled, since those use the child views it looks up.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.feature.ter_pao_tickets.interactor.TerPaoTicketLoader;
import com.raldatra.android.feature.ter_pao_tickets.mapper.TerPaoTicketMapper;
import com.raldatra.android.feature.ter_pao_tickets.mapper.TerPaoTicketModelMapper;
import com.raldatra.android.feature.ter_pao_tickets.model.TerPaoTicketViewModel;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.net.DataUri;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.StringUtils;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.BarcodeBitmapEncoder;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.IoUtils;
import com.raldatra.android.util.bitmap.decoder.BitmapDecoder;
import com.raldatra.android.util.scheduler.DefaultSchedulerProvider;
import com.raldatra.android.util.scheduler.SchedulerProvider;
import com.raldatra.android.widget.ExpandableIndicator;
import com.raldatra.android.widget.TextViewHelper;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.SingleSubscriber;

/**
 * Reports itself to accessibility services as a button, since the row reacts to clicks.
 */
public class TravelDocumentView extends LinearLayout {

    // Click handlers, tried in order until one handles the click
    private static final List<TravelDocumentAction> ACTIONS;

    static {
        // Order matters: ToggleExpandAction returns true for any scannable document, so a
        // scannable document never reaches the open actions, even when its type matches one and it
        // has a URL.
        List<TravelDocumentAction> actions = new ArrayList<>();
        actions.add(new ToggleExpandAction());
        actions.add(new OpenDocumentAction(TravelDocument.TravelDocumentType.IMAGE_PNG));
        actions.add(new OpenDocumentAction(TravelDocument.TravelDocumentType.APPLICATION_PDF));
        actions.add(new OpenDocumentAction(TravelDocument.TravelDocumentType.TEXT_HTML));
        ACTIONS = Collections.unmodifiableList(actions);
    }

    /**
     * Kept from the constructor and used for resources, strings and colours in bind, createBarcode
     * and buildTitle.
     */
    private final Context context;

    private View header;
    private View barcodeContainer;
    private View pdf417Container;

    private TextView titleView;
    private TextView subtitleView;
    private TextView barcodeLabel;
    private ExpandableIndicator expandArrow;

    private ImageView barcode;
    private ImageView terPaoBarcode;
    private ImageView pdf417Barcode;

    private View terPaoLayout;
    private TextView customerName;
    private TextView customerDob;
    private TextView periodOfUse;
    private TextView passengerTypesAndFare;
    private TextView directionAndTravelClass;
    private TextView priceAndPurchaseDate;
    private TextView fareName;
    private TextView journey;
    private TextView vias;

    /**
     * Null until the first bind; the click listener and the actions read it.
     */
    private TravelDocument travelDocument;
    private TravelDocumentViewListener listener;
    /**
     * Cached encoder, reused by createBarcode while barcodeFormat and barcodeSize still match the
     * requested format and size.
     */
    private BarcodeBitmapEncoder barcodeGenerator;
    private BarcodeFormat barcodeFormat;
    private int barcodeSize;

    private String titleText;
    /**
     * Raw requested state; isExpanded and updateBarcodeView also require a scannable document
     * before treating the row as expanded.
     */
    private boolean expanded;
    /**
     * Set by applyExpanded and cleared by updateBarcodeView after it calls the listener, so a call
     * from bind without a pending change notifies nobody.
     */
    private boolean notifyPending;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks before the first bind are ignored, because every action reads fields of the
            // document.
            if (travelDocument == null) {
                return;
            }

            for (TravelDocumentAction action : ACTIONS) {
                if (action.tryHandle(TravelDocumentView.this)) {
                    return;
                }
            }
        }
    };

    public TravelDocumentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TravelDocumentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up once after inflation, and later methods use them without null
        // checks, so the layout must contain every one of these ids.
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        expandArrow = (ExpandableIndicator) findViewById(R.id.arrow);
        barcode =  findViewById(R.id.barcode);
        terPaoBarcode = findViewById(R.id.ter_pao_barcode);
        pdf417Barcode =  findViewById(R.id.pdf417_barcode);
        terPaoLayout = findViewById(R.id.ter_pao_layout);
        customerName = findViewById(R.id.customer_name);
        customerDob = findViewById(R.id.customer_dob);
        periodOfUse = findViewById(R.id.period_of_use);
        passengerTypesAndFare = findViewById(R.id.passenger_types_and_fare);
        directionAndTravelClass = findViewById(R.id.direction_and_travel_class);
        priceAndPurchaseDate = findViewById(R.id.price_and_purchase_date);
        fareName = findViewById(R.id.fareName);
        journey = findViewById(R.id.journey);
        vias = findViewById(R.id.vias);

        header = findViewById(R.id.header);
        barcodeContainer = findViewById(R.id.barcode_container);
        pdf417Container = findViewById(R.id.pdf417_container);
        barcodeLabel = (TextView) findViewById(R.id.barcode_label);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(Button.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(Button.class.getName());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled state is passed down only to the title, subtitle, arrow and main barcode image,
        // not to the TER or PDF417 views.
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        expandArrow.setEnabled(enabled);
        barcode.setEnabled(enabled);
    }

    public void setExpanded(boolean expanded) {
        applyExpanded(expanded, true);
    }

    public void setExpandedWithoutAnimation(boolean expanded) {
        applyExpanded(expanded, false);
    }

    private void applyExpanded(boolean expanded, boolean animate) {
        // Setting the same value again does nothing: no redraw, no announcement and no listener
        // callback.
        if (this.expanded != expanded) {
            this.expanded = expanded;
            // Must be set before updateBarcodeVisibility so that updateBarcodeView reports the
            // change to the listener.
            notifyPending = true;
            updateBarcodeVisibility(animate);
        }
    }

    public void setOnTravelDocumentViewListener(TravelDocumentViewListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds the row to a document; travellers must not be null, since buildTitle calls size on
     * it.
     */
    public void bind(TravelDocument document, List<Traveller> travellers) {
        travelDocument = document;

        // For TER tickets only the header toggles and the ticket layout runs the action chain; for
        // other types the whole row runs the chain.
        if (document.type == TravelDocument.TravelDocumentType.APPLICATION_VND_TL_TER_JSON) {
            // onHeaderClick toggles only scannable documents and does not reach the open actions.
            header.setOnClickListener(view -> this.onHeaderClick(view));
            terPaoLayout.setOnClickListener(clickListener);
        } else {
            setOnClickListener(clickListener);
        }

        // Must follow the assignment of travelDocument, because buildTitle reads its journey type
        // and document type.
        titleText = buildTitle(travellers);
        TextViewHelper.setTextOrHide(titleView, titleText);

        String subtitleText = null;
        if (document.type != null) {
            switch (document.type) {
                case TEXT_VND_CT_QR_CODE: {
                    // QR codes use the same pixel size as Aztec codes; an empty url gives a null
                    // drawable, and the container is then left as it is.
                    final BitmapDrawable barcode = createBarcode(BarcodeFormat.QR_CODE, travelDocument.url, context.getResources().getDimensionPixelSize(R.dimen.aztec_size));

                    if (barcode != null) {
                        showBarcode(barcodeContainer, this.barcode, barcode);
                        // The label is shown for any non-empty value, but only "ticket" and
                        // "reservation", in any letter case, get a localized text.
                        if (!TextUtils.isEmpty(travelDocument.label)) {
                            barcodeLabel.setVisibility(View.VISIBLE);
                            if ("ticket".equalsIgnoreCase(travelDocument.label)) {
                                barcodeLabel.setText(R.string.data_travel_document_label_ticket);
                            } else if ("reservation".equalsIgnoreCase(travelDocument.label)) {
                                barcodeLabel.setText(R.string.data_travel_document_label_reservation);
                            }
                        }
                    }
                    break;
                }

                case TEXT_VND_CT_AZTEC: {
                    final BitmapDrawable barcode = createBarcode(BarcodeFormat.AZTEC, travelDocument.url, context.getResources().getDimensionPixelSize(R.dimen.aztec_size));

                    if (barcode != null) {
                        showBarcode(barcodeContainer, this.barcode, barcode);
                    }
                    break;
                }

                case PDF_417: {
                    final BitmapDrawable barcode = createBarcode(BarcodeFormat.PDF_417, travelDocument.url, context.getResources().getDimensionPixelSize(R.dimen.pdf417_barcode_size));

                    if (barcode != null) {
                        showBarcode(pdf417Container, pdf417Barcode, barcode);
                    }
                    break;
                }

                case APPLICATION_VND_TL_TER_JSON:
                    final SchedulerProvider schedulerProvider = DefaultSchedulerProvider.getInstance();
                    // Opens the cached ticket file named by document id and type extension; null
                    // means the file is missing and no load starts.
                    final Reader reader = openTravelDocumentReader(document.id, document.type.extension);

                    if (reader == null) {
                        break;
                    }

                    final TerPaoTicketLoader loader = new TerPaoTicketLoader(
                        new TerPaoTicketMapper(),
                        reader,
                        new Gson()
                    );

                    // One size serves both the model mapper's width and height and the Aztec
                    // drawable built in onSuccess.
                    final int size = context.getResources().getDimensionPixelSize(R.dimen.ter_pao_barcode_size);

                    final TerPaoTicketModelMapper modelMapper = new TerPaoTicketModelMapper(
                        new BitmapDecoder(),
                        new DateFormatter(),
                        size,
                        size
                    );

                    // Load the ticket off the main thread, then fill the views; the reader is closed either way
                    loader.load()
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.mainThread())
                        .map(modelMapper::toModel)
                        .subscribe(new SingleSubscriber<TerPaoTicketViewModel>() {
                            @Override
                            public void onError(Throwable e) {
                                IoUtils.closeQuietly(reader);
                            }

                            @Override
                            public void onSuccess(TerPaoTicketViewModel viewModel) {
                                // The view may have been rebound to another document while
                                // loading, so a result for an older document is dropped; the check
                                // compares references.
                                if (travelDocument != document) {
                                    IoUtils.closeQuietly(reader);
                                    return;
                                }

                                // This call passes a different size from the bind-time barcodes,
                                // so it can rebuild the cached encoder.
                                final BitmapDrawable barcode = createBarcode(BarcodeFormat.AZTEC, viewModel.barcode, size);
                                if (barcode != null) {
                                    terPaoBarcode.setImageDrawable(barcode);
                                }

                                customerName.setText(viewModel.customerName);
                                customerDob.setText(viewModel.customerDateOfBirth);
                                periodOfUse.setText(viewModel.periodOfUse);
                                journey.setText(viewModel.journey);
                                fareName.setText(viewModel.fareName);

                                setPassengerTypesAndFare(viewModel.passengerTypes, viewModel.priceClassName);
                                setDirectionAndTravelClass(viewModel.direction, viewModel.travelClass);
                                setPriceAndPurchaseDate(viewModel.price, viewModel.purchaseDate);

                                if (TextUtils.isEmpty(viewModel.vias)) {
                                    vias.setVisibility(View.GONE);
                                } else {
                                    vias.setText(viewModel.vias);
                                    vias.setVisibility(View.VISIBLE);
                                }

                                // The ticket content is now in place, so its layout is shown or
                                // hidden to match the expanded state, without animation.
                                updateBarcodeVisibility(false);

                                IoUtils.closeQuietly(reader);
                            }
                        });

                    break;

                case IMAGE_PNG:
                    // Only the handy ticket, PDF and HTML types set a subtitle; the barcode and
                    // TER types leave it null.
                    subtitleText = context.getString(R.string.ui_travelDocuments_handyTicketSubtitle);
                    break;

                case APPLICATION_PDF:
                    subtitleText = travelDocument.fileName;
                    break;

                case TEXT_HTML:
                    final PlaceholderText ph = PlaceholderText.fromResource(context, R.string.ui_travelDocuments_htmlSubtitle);
                    // The host of the document URL fills the "domainName" placeholder; for
                    // example, a url on example.org puts "example.org" into the subtitle.
                    subtitleText = ph.put("domainName", Uri.parse(travelDocument.url).getHost()).format();
                    break;
            }
        }

        TextViewHelper.setTextOrHide(subtitleView, subtitleText);

        // The TER PAO layout is updated once its ticket has loaded
        if (document.type != TravelDocument.TravelDocumentType.APPLICATION_VND_TL_TER_JSON) {
            updateBarcodeVisibility(false);
        }
    }

    private void onHeaderClick(View view) {
        // travelDocument is set here, because bind stores it before it installs this handler.
        if (travelDocument.isScannable()) {
            setExpanded(!isExpanded());
        }
    }

    public String getTitle() {
        return titleText;
    }

    public boolean isExpanded() {
        // The expanded flag survives a rebind, but it is hidden while the bound document has no
        // barcode.
        return hasBarcode() && expanded;
    }

    public TravelDocument getTravelDocument() {
        return travelDocument;
    }

    private boolean hasBarcode() {
        return travelDocument != null && travelDocument.isScannable();
    }

    private String toLatin1String(byte[] bytes) {
        // ISO-8859-1 maps each byte to exactly one character from 0 to 255, so the barcode gets
        // the payload bytes unchanged; byte 0xE9, for example, becomes 'é'.
        String latin1;
        try {
            latin1 = new String(bytes, StandardCharsets.ISO_8859_1);
        } catch (UnsupportedOperationException e) {
            latin1 = new String(bytes);
        }
        return latin1;
    }

    private void updateBarcodeVisibility(boolean animate) {
        // TER tickets use the ticket layout and PDF417 uses its own container; every other type,
        // including QR, Aztec, non-barcode types and a null type, uses barcodeContainer.
        final TravelDocument.TravelDocumentType type = travelDocument.type;
        if (type == TravelDocument.TravelDocumentType.APPLICATION_VND_TL_TER_JSON) {
            updateBarcodeView(animate, terPaoLayout);
        } else if (type == TravelDocument.TravelDocumentType.PDF_417) {
            updateBarcodeView(animate, pdf417Container);
        } else {
            updateBarcodeView(animate, barcodeContainer);
        }
    }

    /**
     * Runs on every bind and every real toggle; the view is shown only when the document is
     * scannable and the flag is set.
     */
    private void updateBarcodeView(boolean animate, final View view) {
        String description;
        final boolean canExpand = hasBarcode();

        Resources resources = getContext().getResources();

        if (canExpand && expanded) {
            view.setVisibility(View.VISIBLE);
            description = resources.getString(R.string.ui_pnr_accessibility_barcodeVisible);
        } else {
            view.setVisibility(View.GONE);
            description = resources.getString(R.string.ui_pnr_accessibility_barcodeNotVisible);
        }

        view.setContentDescription(description);

        // The state is announced on every call, including plain rebinds, not only on user toggles.
        expandArrow.announceForAccessibility(view.getContentDescription());
        if (canExpand) {
            expandArrow.setExpanded(expanded, animate);
            expandArrow.setVisibility(View.VISIBLE);
        } else {
            expandArrow.setVisibility(View.GONE);
        }

        // Only notify the listener after an actual change of the expanded state
        if (notifyPending) {
            notifyPending = false;
            if (listener != null) {
                // The callback follows the effective state: a change to expanded on a
                // non-scannable document is reported as onCollapsed.
                if (canExpand && expanded) {
                    listener.onExpanded(this);
                } else {
                    listener.onCollapsed(this);
                }
            }
        }
    }

    /**
     * Returns null for empty data, so callers leave the image unchanged. The data string is parsed
     * as a data URI, and its bytes become the barcode content.
     */
    private BitmapDrawable createBarcode(BarcodeFormat format, String data, int size) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // The encoder is reused while the format and size stay the same, and rebuilt when either
        // changes.
        if (barcodeGenerator == null || format != barcodeFormat || size != barcodeSize) {
            barcodeFormat = format;
            barcodeSize = size;
            barcodeGenerator = new BarcodeBitmapEncoder.Builder(format)
                    .setBackgroundColor(Color.TRANSPARENT)
                    .setForegroundColor(ContextCompat.getColor(context, R.color.ct_dark_gray))
                    .setSize(size)
                    .build();
        }

        DataUri uri = DataUri.parse(data, true);
        final String body = toLatin1String(uri.getBytes());
        return new BitmapDrawable(getResources(), barcodeGenerator.encode(body));
    }

    /**
     * Looks up the file under the "travel_documents" cache area, keyed by extension and id. The
     * caller owns the returned reader and must close it; bind's subscriber closes it on error, on
     * success and when a result is dropped.
     */
    private Reader openTravelDocumentReader(String id, String type) {
        try {
            final HttpFileCache httpFileCache = new HttpFileCache(getContext());
            return new BufferedReader(new FileReader(httpFileCache.fileFor("travel_documents", type, id)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Joins the traveller names, then the journey type label after a non-breaking space and a
     * dash, then for TER tickets appends the fixed suffix. For example, names "A" and "B" with type
     * label "Outward" on a TER ticket give the joined names, then " - Outward", then " - " and the
     * suffix.
     */
    private String buildTitle(List<Traveller> travellers) {
        final StringBuilder title = new StringBuilder();

        // With an empty traveller list the joined label is empty and is skipped.
        final List<String> travellerNames = new ArrayList<>(travellers.size());
        for (Traveller traveller : travellers) {
            travellerNames.add(traveller.getFullName());
        }

        final String travellersLabel = StringUtils.joinList(context, travellerNames);

        if (!TextUtils.isEmpty(travellersLabel)) {
            title.append(travellersLabel);
        }

        String typeLabel = null;
        if (travelDocument.journeyType != null) {
            typeLabel = travelDocument.journeyType.getLabel(context);
        }

        if (!TextUtils.isEmpty(typeLabel)) {
            // The separator is added only after existing text, but the TER suffix always gets one;
            // with no travellers and no journey type, a TER title therefore starts with a
            // non-breaking space and a dash.
            if (!TextUtils.isEmpty(title)) {
                title.append("\u00A0- ");
            }
            title.append(typeLabel);
        }
        if (travelDocument.type == TravelDocument.TravelDocumentType.APPLICATION_VND_TL_TER_JSON) {
            title.append("\u00A0- ").append(getResources().getString(R.string.ui_travelDocuments_terPaoBarcodeTitleSuffix));
        }
        return title.toString();
    }

    /**
     * Joins passenger types and price class with " , " into one line.
     */
    private void setPassengerTypesAndFare(String passengerTypes, String priceClassName) {
        passengerTypesAndFare.setText(
            DelimitedStringBuilder.of(" , ")
            .append(passengerTypes)
            .append(priceClassName)
            .toString()
        );
    }

    /**
     * Joins direction and travel class with " , " into one line.
     */
    private void setDirectionAndTravelClass(String direction, String travelClass) {
        directionAndTravelClass.setText(
            DelimitedStringBuilder.of(" , ")
            .append(direction)
            .append(travelClass)
            .toString()
        );
    }

    /**
     * Joins price and purchase date with " , " into one line.
     */
    private void setPriceAndPurchaseDate(String price, String purchaseDate) {
        priceAndPurchaseDate.setText(
            DelimitedStringBuilder.of(" , ")
            .append(price)
            .append(purchaseDate)
            .toString()
        );
    }

    /**
     * This makes the container visible at once, but bind then calls updateBarcodeVisibility, which
     * hides it again unless the row is expanded.
     */
    private void showBarcode(View container, ImageView imageView, BitmapDrawable barcode) {
        container.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(barcode);
    }

    /**
     * Hands the document to the listener only when its type matches this action's type, its url is
     * non-empty and a listener is set; otherwise returns false so the next action is tried.
     */
    private static class OpenDocumentAction implements TravelDocumentAction {

        private final TravelDocument.TravelDocumentType documentType;

        private OpenDocumentAction(TravelDocument.TravelDocumentType documentType) {
            this.documentType = documentType;
        }

        @Override
        public boolean tryHandle(TravelDocumentView view) {
            final TravelDocument document = view.getTravelDocument();

            if (documentType != null &&
                    documentType.equals(document.type) &&
                    !TextUtils.isEmpty(document.url) &&
                    view.listener != null) {
                view.listener.onDocumentSelected(view, document);
                return true;
            }

            return false;
        }
    }

    /**
     * Consumes the click for any scannable document and flips the expanded state with animation.
     */
    private static class ToggleExpandAction implements TravelDocumentAction {

        @Override
        public boolean tryHandle(TravelDocumentView view) {
            if (view.getTravelDocument().isScannable()) {
                view.setExpanded(!view.isExpanded());
                return true;
            }
            return false;
        }
    }

    /**
     * Returning true stops the chain; returning false passes the click to the next action in
     * ACTIONS.
     */
    private interface TravelDocumentAction {

        boolean tryHandle(TravelDocumentView view);
    }

    /**
     * onExpanded and onCollapsed come from updateBarcodeView after a state change;
     * onDocumentSelected comes from OpenDocumentAction.
     */
    public interface TravelDocumentViewListener {
        void onExpanded(TravelDocumentView view);
        void onCollapsed(TravelDocumentView view);
        void onDocumentSelected(TravelDocumentView view, TravelDocument document);
    }
}
