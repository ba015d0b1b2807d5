/*
 * Displays a travel document as an image. onViewCreated first points imageUri at the document's
 * PNG location in HttpFileCache. onActivityCreated then starts a provider query for the document's
 * URL only if that lookup produced no URI. Every change to imageUri goes through setImageUri,
 * which reloads through Picasso into picassoTarget and shows the progress bar until the bitmap
 * arrives or fails. A query that returns no row finishes the activity.
 */
package com.raldatra.android;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class TravelDocumentFragment extends BaseFragment2 {

    private TrackingContext sourceTracking;
    private String travelDocumentId;

    private View progressBar;
    private ImageView imageView;

    /**
     * The current image source; null means there is nothing to show.
     */
    private Uri imageUri;

    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new AccountLoaderCallbacks<Cursor>() {

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            super.onLoaderReset(loader);

            switch (loader.getId()) {
                case 0:
                    // A reset clears the image and hides the progress bar, as long as a view
                    // exists.
                    setImageUri(null);
                    break;
            }
        }

        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getAccount();
        }

        @Override
        public Loader<Cursor> createLoader(int id, Bundle args) {
            // Returns the document loader for any id, whereas createAccountLoader answers only id
            // 0.
            return buildLoader();
        }

        @Override
        public Loader<Cursor> createAccountLoader(int id, Bundle args, Account2 account) {
            switch (id) {
                case 0:
                    return buildLoader();
            }

            return null;
        }

        public CursorLoader buildLoader() {
            // Queries this document's row, projected to the single URL column that onLoadFinished
            // reads.
            return new CursorLoader(getActivity(), ProviderContract.TravelDocuments.forId(travelDocumentId),
                    Projection.columns, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            super.onLoadFinished(loader, data);

            switch (loader.getId()) {
                case 0:
                    if (CursorUtils2.hasRows(data)) {
                        // Column 0 is travel_document_url, the only projected column.
                        setImageUri(Uri.parse(data.getString(0)));
                    } else {
                        // No row for this id means there is nothing to show, so the screen is
                        // closed.
                        getActivity().finish();
                    }
                    break;
            }
        }
    };

    /**
     * Kept in a field because Picasso holds targets only weakly; a target without a strong
     * reference could be collected before the bitmap arrives.
     */
    private final Target picassoTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Results can arrive after the view was destroyed, when progressBar and imageView are
            // null.
            if (getView() == null) {
                return;
            }

            progressBar.setVisibility(View.GONE);
            // 160 is the baseline density, so each bitmap pixel counts as one density-independent
            // pixel and is scaled up on denser screens; at 320 dpi, for example, it is doubled.
            bitmap.setDensity(160);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            if (getView() == null) {
                return;
            }

            // On failure the image view keeps whatever it was showing, and only the progress bar
            // goes away.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public static TravelDocumentFragment newInstance(TrackingContext sourceTracking, String travelDocumentId) {
        final TravelDocumentFragment fragment = new TravelDocumentFragment();
        final Bundle args = new Bundle();

        args.putParcelable("arg:sourceTracking", sourceTracking);
        args.putString("arg:travelDocumentId", travelDocumentId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return sourceTracking.getPath().append("travelDocument");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onViewCreated has already set imageUri from the cache, so the loader starts only when
        // that lookup produced null.
        if (imageUri == null) {
            getLoaderManager().initLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        sourceTracking = args.getParcelable("arg:sourceTracking");
        travelDocumentId = args.getString("arg:travelDocumentId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_travel_document, container, false);
    }

    @Override
    public void onDestroyView() {
        progressBar = null;
        imageView = null;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_bar);
        imageView = (ImageView) view.findViewById(R.id.travel_document_image);

        // The cache location is keyed by the travel_documents folder, the PNG extension and the
        // document id.
        setImageUri(new HttpFileCache(getActivity()).uriFor("travel_documents", TravelDocument.TravelDocumentType.IMAGE_PNG.extension, travelDocumentId));
    }

    private void setImageUri(Uri uri) {
        // An unchanged value is ignored, so repeating the same URI does not reload the image.
        if (!ObjectUtils.equalsNullable(imageUri, uri)) {
            imageUri = uri;
            updateImage();
        }
    }

    private void updateImage() {
        // Without a view, only the field is updated.
        if (getView() == null) {
            return;
        }

        if (imageUri != null) {
            progressBar.setVisibility(View.VISIBLE);
            Picasso.get().load(imageUri).into(picassoTarget);
        } else {
            progressBar.setVisibility(View.GONE);
            // Clearing the drawable removes any image from a previous URI.
            imageView.setImageDrawable(null);
        }
    }

    /**
     * The projection used by buildLoader; onLoadFinished reads its first column by index.
     */
    private interface Projection {
        String[] columns = {
                "travel_document_url",
        };
    }
}
