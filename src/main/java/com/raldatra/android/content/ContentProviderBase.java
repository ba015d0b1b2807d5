/*
 * Base for SQLite-backed providers that runs each insert, update and delete in a transaction and
 * sends change notifications afterwards. A per-thread flag set by applyBatch makes those calls
 * skip their own transaction and notification, so a whole batch shares one transaction and one
 * notifyChanges. URIs queued through queueNotification wait in a shared set until notifyChanges
 * drains it.
 */
package com.raldatra.android.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class ContentProviderBase extends ContentProvider {

    /**
     * Per-thread, so a batch on one thread leaves concurrent calls on other threads running their
     * own transactions.
     */
    private final ThreadLocal<Boolean> batchFlag = new ThreadLocal<>();
    private final Set<Uri> pendingUris = new HashSet<>();
    private SQLiteOpenHelper openHelper;

    /**
     * A thread that never entered applyBatch holds null, which counts as not batching.
     */
    private boolean isBatching() {
        return batchFlag.get() != null && batchFlag.get();
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // This method will optimize the number of notifications triggered during the bulk.
        final SQLiteDatabase db = openHelper.getWritableDatabase();

        boolean needsNotify = false;
        int ops = 0;
        int yield = 0;
        db.beginTransaction();

        try {
            // Set inside the try so the finally always clears it; insert, update and delete
            // reached through operation.apply then skip their own transaction.
            batchFlag.set(true);

            final ContentProviderResult[] results = new ContentProviderResult[operations.size()];

            for (int i = 0, c = operations.size(); i < c; i++) {

                // ops counts operations since the last yield point including this one, and the
                // check runs before the reset below. The exception reports how many yields
                // succeeded.
                if (++ops >= MAX_OPERATIONS_PER_YIELD_POINT) {
                    throw new OperationApplicationException("Too many content provider operations between yield points. "
                            + "The maximum number of operations per yield point is " + MAX_OPERATIONS_PER_YIELD_POINT,
                            yield
                    );
                }

                final ContentProviderOperation operation = operations.get(i);

                if (!needsNotify && shouldNotifyBatch(operation.getUri())) {
                    needsNotify = true;
                }

                // The first operation never yields. When another thread waits,
                // yieldIfContendedSafely commits, sleeps SLEEP_AFTER_YIELD_DELAY milliseconds and
                // reopens the transaction; ops resets either way.
                if (i > 0 && operation.isYieldAllowed()) {
                    if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) {
                        yield++;
                    }

                    ops = 0;
                }

                results[i] = operation.apply(this, results, i);
            }

            db.setTransactionSuccessful();

            return results;
        } finally {
            // The flag is cleared and the transaction committed or rolled back before
            // notifications go out, and notification runs even when an operation threw.
            batchFlag.set(false);
            db.endTransaction();
            notifyChanges(needsNotify);
        }
    }

    /**
     * With Integer.MAX_VALUE the check trips only at the 2147483647th operation without a yield
     * point.
     */
    static final int MAX_OPERATIONS_PER_YIELD_POINT = Integer.MAX_VALUE;

    static final long SLEEP_AFTER_YIELD_DELAY = 4000L;

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] valuesArray) {
        final boolean notify = shouldNotifyBatch(uri);
        final SQLiteOpenHelper helper = openHelper;
        final SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransaction();
        try {
            for (ContentValues values : valuesArray) {
                insertInternal(uri, values, notify);
                // No-delay overload: yields to a waiting thread between rows without sleeping.
                db.yieldIfContendedSafely();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Reached only after a successful commit. The count returned is the array length, whatever
        // insertInternal did.
        notifyChanges(notify);

        return valuesArray.length;
    }

    /**
     * <p>Reset the database: ensure that the underlying database has been deleted and recreate a
     * new helper.</p>
     *
     * <p>Note: This method closes the underlying database connection.</p>
     */
    public void resetDatabase() {
        Context context = getContext();
        String name = openHelper.getDatabaseName();
        // Closed before deleteDatabase so the file is not removed under an open connection.
        openHelper.close();
        context.deleteDatabase(name);
        openHelper = createOpenHelper(getContext());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final boolean notify = shouldNotifyBatch(uri);

        int deleted;

        // Outside a batch the delete gets its own transaction and notification after commit; if
        // deleteInternal throws, the work rolls back and notifyChanges is skipped. Inside
        // applyBatch both are left to the batch.
        if (!isBatching()) {
            final SQLiteDatabase db = openHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                deleted = deleteInternal(uri, selection, selectionArgs, notify);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyChanges(notify);
        } else {
            deleted = deleteInternal(uri, selection, selectionArgs, notify);
        }

        return deleted;
    }

    protected ContentResolver getResolver() {
        Context context = getContext();
        return context != null ? context.getContentResolver() : null;
    }

    public SQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri inserted;
        final boolean notify = shouldNotifyBatch(uri);
        // Same split as delete.
        if (!isBatching()) {
            final SQLiteDatabase db = openHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                inserted = insertInternal(uri, values, notify);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyChanges(notify);
        } else {
            inserted = insertInternal(uri, values, notify);
        }

        return inserted;
    }

    protected boolean shouldNotifyBatch(final Uri uri) {
        return false;
    }

    protected void notifyChanges(final boolean notify) {
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            // Without a resolver, queued URIs stay in the set for a later call.
            return;
        }

        final Set<Uri> copy;

        synchronized (pendingUris) {
            // Copied and cleared under the lock, then notified outside it, so resolver calls never
            // hold the lock.
            copy = new HashSet<>(pendingUris);
            pendingUris.clear();
        }

        for (Uri uri : copy) {
            // The boolean is true only when notify is false and shouldNotifyDescendants agrees;
            // with both default hooks it is always false.
            resolver.notifyChange(uri, null, !notify && shouldNotifyDescendants(uri));
        }
    }

    protected void queueNotification(final Uri uri) {
        synchronized (pendingUris) {
            pendingUris.add(uri);
        }
    }

    protected boolean shouldNotifyDescendants(final Uri uri) {
        return false;
    }

    @Override
    public boolean onCreate() {
        openHelper = createOpenHelper(getContext());
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated;
        final boolean notify = shouldNotifyBatch(uri);
        if (!isBatching()) {
            final SQLiteDatabase db = openHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                updated = updateInternal(uri, values, selection, selectionArgs, notify);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyChanges(notify);
        } else {
            updated = updateInternal(uri, values, selection, selectionArgs, notify);
        }

        return updated;
    }

    /**
     * Called from onCreate and again by resetDatabase after the old helper is closed.
     */
    public abstract SQLiteOpenHelper createOpenHelper(Context context);

    /**
     * The boolean receives the shouldNotifyBatch result for the URI; every caller in this class
     * opens the transaction first.
     */
    public abstract int deleteInternal(Uri uri, String selection, String[] selectionArgs, boolean skipNotify);

    public abstract Uri insertInternal(Uri uri, ContentValues values, boolean skipNotify);

    public abstract int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean skipNotify);
}
