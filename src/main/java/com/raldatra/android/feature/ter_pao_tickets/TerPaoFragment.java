/*
 * Shows one TER/PAO ticket from a JSON file in HttpFileCache, located by the travel document id,
 * cache file type and extension given to newInstance. onViewCreated opens the file. An Rx Single
 * then parses it with TerPaoTicketLoader and maps the domain ticket to a TerPaoTicketViewModel on
 * the io scheduler, and the result is delivered on the main thread to bind. bind draws the picture
 * and an Aztec barcode and fills the label lines, hiding the empty ones. The subscription is kept
 * so that onDestroyView can stop delivery.
 */
package com.raldatra.android.feature.ter_pao_tickets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.raldatra.android.R;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.feature.ter_pao_tickets.interactor.TerPaoTicketLoader;
import com.raldatra.android.feature.ter_pao_tickets.mapper.TerPaoTicketMapper;
import com.raldatra.android.feature.ter_pao_tickets.mapper.TerPaoTicketModelMapper;
import com.raldatra.android.feature.ter_pao_tickets.model.TerPaoTicketViewModel;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.BarcodeBitmapEncoder;
import com.raldatra.android.util.IoUtils;
import com.raldatra.android.util.bitmap.decoder.BitmapDecoder;
import com.raldatra.android.util.scheduler.DefaultSchedulerProvider;
import com.raldatra.android.util.scheduler.SchedulerProvider;
import com.raldatra.android.util.tracking.TrackingPath;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.functions.Func1;

/**
 * Shows one TER/PAO ticket read from the travel document cached on the device: the ticket
 * picture, its Aztec barcode and the label lines.
 */
public class TerPaoFragment extends BaseFragment2 {

    /**
     * Argument keys; openTicket reads all three back to locate the cached file.
     */
    private static final String ARG_TRAVEL_DOCUMENT_ID = "arg:travelDocumentId";
    private static final String ARG_CACHE_FILE_TYPE = "arg:cacheFileType";
    private static final String ARG_EXTENSION = "arg:extension";

    /**
     * Assigned only when a ticket file was opened, so it stays null otherwise, which is why
     * onDestroyView checks it.
     */
    private Subscription subscription;

    /**
     * The three values together name the cached file; openTicket passes them to fileFor in the
     * order type, extension, id.
     */
    public static TerPaoFragment newInstance(String travelDocumentId, String cacheFileType, String extension) {
        TerPaoFragment fragment = new TerPaoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRAVEL_DOCUMENT_ID, travelDocumentId);
        args.putString(ARG_CACHE_FILE_TYPE, cacheFileType);
        args.putString(ARG_EXTENSION, extension);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("ter_pao_ticket");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ter_pao_ticket, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no cached file the screen stays as inflated: nothing is loaded, bound or
        // subscribed.
        final Reader reader = openTicket();
        if (reader == null) {
            return;
        }
        // One pixel size serves as both width and height, for the mapper's two size arguments and
        // for the barcode builder's setSize in bind.
        final int size = getResources().getDimensionPixelSize(R.dimen.ter_pao_barcode_size);
        final TerPaoTicketModelMapper modelMapper = new TerPaoTicketModelMapper(new BitmapDecoder(), new DateFormatter(), size, size);
        final SchedulerProvider schedulers = DefaultSchedulerProvider.getInstance();
        // Parsing and mapping, including the mapper that holds the BitmapDecoder, run on the io
        // scheduler; only the finished model reaches the main thread, where views may be touched.
        subscription = new TerPaoTicketLoader(new TerPaoTicketMapper(), reader, new Gson())
                .load()
                .map(new Func1<com.raldatra.android.feature.ter_pao_tickets.domain.TerPaoTicket, TerPaoTicketViewModel>() {
                    @Override
                    public TerPaoTicketViewModel call(com.raldatra.android.feature.ter_pao_tickets.domain.TerPaoTicket ticket) {
                        return modelMapper.toModel(ticket);
                    }
                })
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(new SingleSubscriber<TerPaoTicketViewModel>() {
                    @Override
                    public void onSuccess(TerPaoTicketViewModel model) {
                        // The reader is closed in both outcomes so the file handle is released
                        // once the Single finishes.
                        IoUtils.closeQuietly(reader);
                        bind(view, model, size);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A parse or mapping failure leaves the inflated layout unbound; nothing
                        // is shown or logged.
                        IoUtils.closeQuietly(reader);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops a late result from calling bind with a view that no longer exists.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * The ticket is the JSON file the sync stored for the travel document; none yet gives null.
     */
    private Reader openTicket() {
        Bundle args = getArguments();
        try {
            return new BufferedReader(new FileReader(new HttpFileCache(getContext()).fileFor(
                    args.getString(ARG_CACHE_FILE_TYPE), args.getString(ARG_EXTENSION), args.getString(ARG_TRAVEL_DOCUMENT_ID))));
        } catch (FileNotFoundException e) {
            // Reached when the file is missing or can't be opened; the caller treats null as
            // nothing to show.
            return null;
        }
    }

    /**
     * The barcode bitmap is encoded here on the main thread from model.barcode, at the same square
     * size that was given to the mapper.
     */
    private void bind(View view, TerPaoTicketViewModel model, int barcodeSize) {
        ((ImageView) view.findViewById(R.id.ter_pao_picture)).setImageBitmap(model.ticketImage);
        ((ImageView) view.findViewById(R.id.ter_pao_barcode)).setImageBitmap(
                new BarcodeBitmapEncoder.Builder(BarcodeFormat.AZTEC).setSize(barcodeSize).build().encode(model.barcode));
        setText(view, R.id.ter_pao_customer_name, model.customerName);
        setText(view, R.id.ter_pao_customer_dob, model.customerDateOfBirth);
        setText(view, R.id.ter_pao_journey, model.journey);
        setText(view, R.id.ter_pao_vias, model.vias);
        setText(view, R.id.ter_pao_period_of_use, model.periodOfUse);
        setText(view, R.id.ter_pao_passenger_types, model.passengerTypes);
        setText(view, R.id.ter_pao_fare_name, model.fareName);
        setText(view, R.id.ter_pao_price_class, model.priceClassName);
        setText(view, R.id.ter_pao_direction, model.direction);
        setText(view, R.id.ter_pao_travel_class, model.travelClass);
        setText(view, R.id.ter_pao_price, model.price);
        setText(view, R.id.ter_pao_purchase_date, model.purchaseDate);
    }

    /**
     * Sets the text even when it will be hidden, then uses GONE for null or empty text so the
     * layout closes the gap; non-empty text makes the view visible again.
     */
    private static void setText(View root, int id, String text) {
        TextView view = (TextView) root.findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
