/*
 * Keeps downloaded files in per-type subdirectories of the app's cache directory and applies
 * batches of download or evict operations to them. Each CacheRequest describes one operation, and
 * its factory fixes the action: ofUrl downloads, while ofId and ofType evict. applyRequests walks
 * the list and sends each request to download, which streams the HTTP body into the request's
 * file, or to evict, which deletes that file or the whole type directory. fileFor, uriFor and
 * listFiles2 use the same naming scheme, so callers can find or compare cached files, and every
 * lookup creates the type directory if it is missing.
 */
package com.raldatra.android.sync.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.raldatra.android.http.ClientFactory;
import com.raldatra.android.util.FileUtils;
import com.raldatra.android.util.IoUtils;
import com.raldatra.android.util.ObjectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpFileCache {

    /**
     * Immutable description of one cache operation. Construction rejects an empty type, id or url,
     * while variant may be null; because equal requests hash equally, they can be de-duplicated in
     * sets.
     */
    public static class CacheRequest {

        public static final int ACTION_EVICT = 0;
        public static final int ACTION_DOWNLOAD = 1;


        /**
         * The id "*" makes evict delete the whole type directory rather than a single file.
         */
        public static CacheRequest ofType(String type) {
            return ofId(type, null, "*");
        }


        public static CacheRequest ofId(String type, String variant, String id) {
            return new CacheRequest(ACTION_EVICT, type, variant, id, "http://*");
        }


        public static CacheRequest ofUrl(String type, String variant, String id, String url) {
            return new CacheRequest(ACTION_DOWNLOAD, type, variant, id, url);
        }


        // fields


        public final int action;

        public final String type;

        public final String variant;

        public final String id;

        public final String url;


        /**
         * The action is not validated, and applyRequests silently skips any value other than the
         * two constants.
         */
        private CacheRequest(int action, String type, String variant, String id, String url) {
            if (TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException("type cannot be empty");
            }
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id cannot be empty");
            }
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url cannot be empty");
            }

            this.action = action;
            this.type = type;
            this.variant = variant;
            this.id = id;
            this.url = url;
        }


        @Override
        public boolean equals(Object that) {
            if (this == that) {
                return true;
            }
            if (that == null || getClass() != that.getClass()) {
                return false;
            }

            final CacheRequest other = (CacheRequest) that;
            if (action != other.action) {
                return false;
            }
            if (!id.equals(other.id)) {
                return false;
            }
            if (!type.equals(other.type)) {
                return false;
            }
            // variant is the only nullable field, so it needs the null-tolerant comparison here
            // and the null check in hashCode.
            if (!ObjectUtils.equalsNullable(variant, other.variant)) {
                return false;
            }
            if (!url.equals(other.url)) {
                return false;
            }

            return true;
        }


        @Override
        public int hashCode() {
            int result = action;
            result = 31 * result + id.hashCode();
            result = 31 * result + type.hashCode();
            result = 31 * result + (variant != null ? variant.hashCode() : 0);
            result = 31 * result + url.hashCode();
            return result;
        }
    }

    // fields

    private final Context context;

    // constructors

    public HttpFileCache(Context context) {
        // Holds the application context so the cache never keeps a shorter-lived context alive.
        this.context = context.getApplicationContext();
    }


    /**
     * Requests run in list order, and an IOException from one download stops the loop, so later
     * requests in the list are not applied.
     */
    public void applyRequests(List<CacheRequest> requests) throws IOException {
        for (CacheRequest request : requests) {
            switch (request.action) {
            case CacheRequest.ACTION_DOWNLOAD: {
                download(request);
                break;
            }
            case CacheRequest.ACTION_EVICT: {
                evict(request);
                break;
            }
            }
        }
    }


    private File fileForRequest(CacheRequest request) {
        return fileFor(request.type, request.variant, request.id);
    }


    /**
     * The mkdirs result is ignored because an existing directory is the normal case, which makes
     * every call idempotent.
     */
    private File ensureDirectory(String type) {
        final File dir = new File(context.getCacheDir(), type);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }


    void evict(CacheRequest request) {
        if (request.url.startsWith("invalid://404")) {
            return;
        }

        // For example, ofType("travel_documents") deletes cacheDir/travel_documents, and the next
        // ensureDirectory call recreates it empty.
        if ("*".equals(request.id)) {
            FileUtils.deleteRecursively(ensureDirectory(request.type));
        }
        else {
            // A file that is already missing is not an error, because the delete result is
            // ignored.
            fileForRequest(request).delete();
        }
    }

    void download(CacheRequest request) throws IOException {
        final OkHttpClient client = ClientFactory.getInstance(context, "CACHE").getClient();

        if (request.url.startsWith("invalid://404")) {
            return;
        }

        final Request okRequest = new Request.Builder().url(request.url).build();

        // execute() is a blocking call, so download must not run on the main thread.
        final Response response = client.newCall(okRequest).execute();
        // A non-2xx response leaves any existing cached copy untouched and is not reported as an
        // error.
        if (!response.isSuccessful()) {
            return;
        }

        final ResponseBody body = response.body();
        if (body == null) {
            return;
        }

        final File file = fileForRequest(request);

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = body.byteStream();
            // Opening the stream truncates any previous copy of the file before new bytes arrive.
            outputStream = new FileOutputStream(file);
            IoUtils.copyToInt(inputStream, outputStream);
        }
        catch (IOException e) {
            // delete the incomplete file on error
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            throw e;
        }
        finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
    }


    public File fileFor(String type, String variant, String id) {
        final File dir = ensureDirectory(type);

        // For example, id "abc" with variant "pdf" maps to cacheDir/type/abc.pdf, while a null or
        // empty variant gives plain "abc".
        final String filename = TextUtils.isEmpty(variant) ? id : id + "." + variant;

        return new File(dir, filename);
    }


    public Uri uriFor(String type, String variant, String id) {
        final File file = fileFor(type, variant, id);
        // Returns null until the file has been downloaded.
        return file.exists() ? Uri.fromFile(file) : null;
    }


    Set<File> listFiles2(String type) {
        final File dir = ensureDirectory(type);
        // listFiles returns null on an I/O error, and that case yields an empty set.
        final File[] files = dir.listFiles();

        final HashSet<File> result = new HashSet<File>();
        if (files != null) {
            Collections.addAll(result, files);
        }

        return result;
    }
}
