/*
 * Background loader that caches its last result, watches the provider's content URI tree and
 * reloads when it changes. onStartLoading registers the observer once and then redelivers or
 * loads. deliverResult caches each result and forwards it only while the loader is started.
 * onReset stops work, unregisters the observer and drops the cache.
 */
package com.raldatra.android.content;

import android.content.ContentResolver;
import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.raldatra.android.provider.ProviderContract;

/**
 * {@link AsyncTaskLoader} that observes the provider's content URI and reloads when it changes.
 */
public abstract class ContentObserverLoader<T> extends AsyncTaskLoader<T> {

    private final Loader<T>.ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();

    private T data;

    private boolean observerRegistered;

    public ContentObserverLoader(Context context) {
        super(context);
    }

    @Override
    public void onCanceled(T data) {
        // Only the cached value is dropped, and only when the canceled result is that same object.
        if (data == this.data) {
            this.data = null;
        }
    }

    @Override
    public void deliverResult(T data) {
        // Results that arrive after the loader is abandoned are discarded, not cached.
        if (isAbandoned()) {
            return;
        }
        this.data = data;

        // While stopped the result is still cached, so the next onStartLoading redelivers it.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Stops loading before unregistering the observer.
        onStopLoading();

        ContentResolver resolver = getContext().getContentResolver();
        resolver.unregisterContentObserver(contentObserver);
        observerRegistered = false;

        this.data = null;
    }

    @Override
    protected void onStartLoading() {
        if (!observerRegistered) {
            ContentResolver resolver = getContext().getContentResolver();
            // Registered once until reset, observing all descendant URIs.
            resolver.registerContentObserver(ProviderContract.contentUri, true, contentObserver);
            observerRegistered = true;
        }
        if (data != null) {
            deliverResult(data);
        }
        // Reloads when the observer flagged a change while stopped, or when nothing is cached yet,
        // as on the first start or after a reset.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
