/*
 * Turns proximity triggers into user-facing actions and closes itself when each one is done. The
 * triggers are NFC tag scans, scan and cancel commands, stored event mappings, beacon, fence,
 * Wi-Fi and tag events, notifications, configuration commands and permission requests. onCreate
 * stores the launch intent, and onResume reads it once, clears it and dispatches on its action
 * string. Most paths end in processAction, which switches on the action type to open a web page,
 * fire a platform intent, join a Wi-Fi network, download a vCard or hand custom data to another
 * component. Network work (tag resolving, event reporting, remote action fetching, vCard download)
 * runs in AsyncTasks whose onPostExecute calls back into the activity on the UI thread. The shared
 * fields tagId, lastNdefRecord, webView and backNavigable carry state between those steps.
 */
package com.rennetec.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The activity is passed as ProximityActivity.this to TagResolver.handle, so resolved tags can
 * call back into processAction and logEvent of this same instance.
 */
public class ProximityActivity extends Activity implements ActionHandler {
    private Context appContext;
    /**
     * Set from the NFC tag in onResume and read only by TagScanTask's decrypt step, which indexes
     * bytes 0 to 6, so a shorter id throws there and the catch only logs it.
     */
    private byte[] tagId;
    private WebView webView;
    /**
     * Starts true and is set to false in the def_page web view once it loads a followed link
     * itself. From then on the back key finishes the activity instead of stepping back through
     * WebView history.
     */
    private boolean backNavigable = true;
    /**
     * Holds the second NDEF record of the last scanned message, used as the encrypted payload. A
     * scan whose message has a single record leaves any earlier value in place.
     */
    private NdefRecord lastNdefRecord;
    /**
     * Stays null until the Wi-Fi case finds all three Wi-Fi and location permissions granted, so
     * without them the Wi-Fi action does nothing.
     */
    private WifiManager wifiManager;
    /**
     * Resolves a scanned tag code to a ServerTag off the UI thread and then hands the result to
     * the resolver on the UI thread.
     */
    private class TagScanTask extends AsyncTask<String, Void, ServerTag> {
        Context context;
        TagResolver resolver;
        private String lastCode = null;
        /**
         * When true the activity finishes right after the tag is handled; the NFC path passes
         * false, and stored mapped actions pass true.
         */
        private final boolean notification;

        public TagScanTask(Context context, boolean notification) {
            this.context = context;
            this.notification = notification;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The resolver is built here on the UI thread so that doInBackground and onPostExecute
            // share one instance.
            resolver = new TagResolver(context, new RestClient(appContext));
        }

        @Override
        protected ServerTag doInBackground(String... codes) {
            // Only the first code is used; any further varargs are ignored.
            lastCode = codes[0];
            ServerTag tag = resolver.resolve(lastCode);
            return tag;
        }

        @Override
        protected void onPostExecute(ServerTag tag) {
            if (tag != null) {
                // Decryption is tried only when a second record was captured, it is marked
                // encrypted, and the decryptPayload flag is on. In every other non-null case the
                // tag is handled directly.
                if (lastNdefRecord != null && EncryptedNdefRecord.isEncrypted(lastNdefRecord)) {
                    if (DebugFlags.decryptPayload) {
                        try {
                            EncryptedNdefRecord ndefEncryptor = EncryptedNdefRecord.parse(lastNdefRecord);
                            String key = ndefEncryptor.getPayload();
                            // Builds an 8-byte id from the scanned id's bytes 0 to 6 followed by
                            // byte 0 again, e.g. id 01 02 03 04 05 06 07 gives 01 02 03 04 05 06
                            // 07 01.
                            byte[] tagid = new byte[8];
                            tagid[0] = tagId[0];
                            tagid[1] = tagId[1];
                            tagid[2] = tagId[2];
                            tagid[3] = tagId[3];
                            tagid[4] = tagId[4];
                            tagid[5] = tagId[5];
                            tagid[6] = tagId[6];
                            tagid[7] = tagId[0];
                            PayloadCipher crypto = new PayloadCipher(tagid, DebugFlags.payloadKey);
                            String payload = crypto.decrypt(key);
                            // The decrypted text is only logged; handling below goes ahead whether
                            // or not decryption succeeded.
                            if (DebugFlags.logEnabled) Log.d("ProximitySDK", "Decrypted Payload: " + payload);
                        } catch (Exception e) {
                            if (DebugFlags.logEnabled) Log.d("ProximitySDK", "onPostExecute Decrypt payload: " + e.getMessage());
                        }
                    }

                    // Each handled tag gets a fresh random UUID string as its session id.
                    UUID uuid = UUID.randomUUID();
                    resolver.handle(tag, ProximityActivity.this, uuid.toString(), notification);
                    if (notification) finish();

                } else {
                    UUID uuid = UUID.randomUUID();
                    resolver.handle(tag, ProximityActivity.this, uuid.toString(), notification);
                    if (notification) finish();
                }
            } else {
                // A null result means the code did not resolve, so the activity closes with
                // nothing shown.
                finish();
            }
            super.onPostExecute(tag);
        }
    }

    /**
     * Downloads a contact's vCard into the external Download folder, then opens it with a viewer
     * through a FileProvider URI. The activity finishes afterwards in all cases.
     */
    private class VcardDownloadTask extends AsyncTask<String, Void, Void> {

        private String contactId;
        private String vcardPath;
        /**
         * Set only after the full copy succeeds. onPostExecute reads it to decide whether to open
         * the file.
         */
        private boolean downloaded = false;

        // constructor
        public VcardDownloadTask() {
        }

        protected Void doInBackground(String... arg) {
            Void voids = null;
            contactId = arg[0];
            try {
                // The contact id is placed straight into the file name, so the canonical path
                // check below rejects ids that leave the folder. For example, "../x" resolves
                // outside Download and throws before any network access.
                String filePath = "Download/" + contactId + ".vcf";
                vcardPath = Environment.getExternalStorageDirectory() + "/" + filePath;
                File downloadDir = new File(Environment.getExternalStorageDirectory(), "Download");
                if (!isInside(downloadDir, new File(vcardPath))) {
                    throw new IOException("Invalid contact id: " + contactId);
                }
                // The same contact id forms the remote file name, e.g. id "42" fetches 42.vcf into
                // Download/42.vcf.
                String source = "http://cards.example/vcards/" + contactId + ".vcf";
                URL url = new URL(source);
                InputStream is = (InputStream) url.getContent();
                OutputStream os = new FileOutputStream(vcardPath);
                byte[] buffer = new byte[1024];
                int c;
                // Copies in 1 KB chunks until read returns 0 or -1. Any exception, including the
                // path check, skips straight to the log with downloaded left false.
                while ((c = is.read(buffer)) > 0) {
                    os.write(buffer, 0, c);
                }
                os.close();
                is.close();
                downloaded = true;
            } catch (Exception e) {
                if (DebugFlags.logEnabled) Log.e("ProximitySDK", "error " + e);
            }
            return voids;
        }

        /**
         * Compares canonical paths, which resolves ".." and symlinks. The trailing separator keeps
         * a sibling such as ".../Download2/x.vcf" from matching ".../Download".
         */
        private boolean isInside(File base, File file) throws IOException {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        }

        protected void onPostExecute(Void para) {
            if (downloaded) {
                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_VIEW);
                // The FileProvider authority is the package name plus ".provider.files", which
                // must match the provider declared for this app. The read-grant flag lets the
                // viewer open the file.
                i.setDataAndType(FileProvider.getUriForFile(ProximityActivity.this, getPackageName() + ".provider.files", new File(vcardPath)), "text/x-vcard");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);
            }
            // Finishes whether or not the download worked, since this task is the last step of the
            // contact action.
            finish();
            super.onPostExecute(para);
        }
    }

    /**
     * Maps an object's state to an event code before logging. For a Beacon, states 1, 4, 2 and 3
     * give 10, 11, 12 and 13, and other states give 0. For a Fence, state 1 gives 20. For a
     * WifiNetwork, state 2 gives 31. Any other type, such as ServerTag, gives 0.
     */
    private void reportEvent(ProximityObject obj, String session, int beaconState, int eventType) {
        int i = 0;
        if (obj instanceof Beacon) {
            if (beaconState == 1) i = 10;
            if (beaconState == 4) i = 11;
            if (beaconState == 2) i = 12;
            if (beaconState == 3) i = 13;
        } else if (obj instanceof Fence) {
            i = beaconState + 19;
        } else if (obj instanceof WifiNetwork) {
            i = beaconState + 29;
        }

        // logEvent takes its arguments in the order (beaconState, uuid, eventType, eventIndex). So
        // the object id lands in its first slot, the computed code in its third and the campaign
        // event type in its fourth.
        logEvent(obj.getId(), session, i, eventType);
    }

    private void runStoredActions(String eventId) {
        // Looks up actions stored under this event id. An empty list does nothing, and the
        // activity is not finished here.
        ArrayList<MappedAction> actions = MappedActionStore.getInstance(appContext).getActions(appContext, eventId);
        if (actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++) {
                MappedAction action = actions.get(i);
                String code = action.getValue(appContext, "tag_id");
                int ruleType = action.getRuleType();
                switch (ruleType) {
                    case 1:
                        // Rule type 1 resolves the stored tag code with notification on, so
                        // TagScanTask finishes the activity once handled.
                        new TagScanTask(appContext, true).execute(code);
                        break;
                    case 2:
                        // Rule type 2 cancels any scheduled scan for the code. Other rule types
                        // are skipped.
                        ScanScheduler.getInstance(appContext).cancelScan(appContext, code);
                        break;
                }
            }
        }
    }

    /**
     * Sends one event report through RestClient off the UI thread; the fields just carry the
     * constructor values into doInBackground.
     */
    private class SendEventTask extends AsyncTask<Void, Void, Boolean> {
        private String eventName;
        private int beaconState;
        private int eventIndex;
        private int eventType;

        // constructor
        SendEventTask(int beaconState, int eventType, int eventIndex, String eventName) {
            this.eventName = eventName;
            this.beaconState = beaconState;
            this.eventType = eventType;
            this.eventIndex = eventIndex;
        }

        protected Boolean doInBackground(Void... arg) {
            RestClient restRequest = new RestClient(appContext);
            // The Boolean from sendEvent is returned to onPostExecute, which only calls super.
            Boolean result = restRequest.sendEvent(beaconState, eventType, eventIndex, eventName);
            return result;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Fetches a replacement action from the current action's "url" parameter off the UI thread,
     * then runs it through processAction on the UI thread. execute passes the action plus a null,
     * and only arg[0] is read.
     */
    protected void runRemoteAction(ProximityAction action, final String state, final Serializable data) {
        new AsyncTask<ProximityAction, Void, ProximityAction>() {
            protected ProximityAction doInBackground(ProximityAction... arg) {
                String conversation_url = arg[0].getParam("url");
                RestClient restRequest = new RestClient(appContext);
                ProximityAction action = restRequest.fetchAction(conversation_url);
                return action;
            }

            protected void onPostExecute(ProximityAction action) {
                super.onPostExecute(action);

                if (action != null) {
                    // A null fetch result runs nothing and does not finish the activity; it stays
                    // open until the user leaves.
                    processAction(state, data, action);
                }
            }
        }.execute(action, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void processAction(String state, Object target, ProximityAction action) {
        Intent intent;

        if (DebugFlags.logEnabled)
            Log.d("ProximitySDK", "processAction: type: " + action.getType());

        switch (action.getType()) {
            case 0:
            case 12:
                String url = action.getParam("url");

                if (DebugFlags.logEnabled)
                    Log.d("ProximitySDK", "processAction: url: " + url);

                // parseBoolean yields false for a missing or non-"true" value, so software info is
                // injected only when explicitly requested.
                boolean includeSWInfoURL = Boolean.parseBoolean(action.getParam("includeSWInfo"));

                // An invalid URL breaks out instead of returning, so the activity finishes without
                // showing anything.
                if (UrlValidator.isValid(url)) {
                    setContentView(webView);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Links to the configured scheme's "close" host end the activity.
                            // Every other link returns false and loads inside this WebView.
                            if (url.startsWith(DebugFlags.urlScheme + "://close")) {
                                finish();
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    webView.getSettings().setJavaScriptEnabled(true);
                    // evaluateJavascript exists only from KITKAT (API 19) on. The script runs
                    // before loadUrl starts the page.
                    if (includeSWInfoURL && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                        SoftwareInfo swInfo = new SoftwareInfo(appContext);
                        String jsonData = swInfo.getScript();
                        webView.evaluateJavascript(jsonData, null);
                    }

                    webView.loadUrl(url);
                    return;
                }
                break;
            case 1:
                if (DebugFlags.logEnabled) Log.d("ProximitySDK", "processAction: uri: " + action.getParam("uri"));

                intent = new Intent(android.content.Intent.ACTION_VIEW);
                // The "uri" parameter is opened as-is with ACTION_VIEW. If no app can handle it,
                // startActivity throws out of processAction.
                intent.setData(Uri.parse(action.getParam("uri")));
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(Intent.ACTION_DIAL);
                if (DebugFlags.logEnabled) Log.d("ProximitySDK","processAction: number: " + action.getParam("number"));
                // Opens the dialer with the number filled in, without placing the call.
                intent.setData(Uri.parse("tel:" + action.getParam("number")));
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(Intent.ACTION_VIEW);
                if (DebugFlags.logEnabled) Log.d("ProximitySDK","processAction: number: " + action.getParam("number"));
                intent.setData(Uri.parse("sms:" + action.getParam("number")));
                // The "subject" parameter becomes the SMS body text.
                intent.putExtra("sms_body", action.getParam("subject"));
                startActivity(intent);
                break;
            case 5:
                String emailTo = action.getParam("to");
                String emailCc = action.getParam("cc");
                // Null recipients are replaced with empty strings, so each of the single-element
                // to and cc arrays always holds a string.
                if (emailCc == null) emailCc = "";
                if (emailTo == null) emailTo = "";
                if (DebugFlags.logEnabled) Log.d("ProximitySDK", "processAction: to: " + action.getParam("to"));
                String subject = action.getParam("subject");
                String message = action.getParam("message");

                Intent emailintent = new Intent(android.content.Intent.ACTION_SEND);
                // set the type to 'email'
                emailintent.setType("vnd.android.cursor.item/email");
                String to[] = {emailTo};
                String cc[] = {emailCc};
                emailintent.putExtra(Intent.EXTRA_EMAIL, to);
                emailintent.putExtra(Intent.EXTRA_CC, cc);
                emailintent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailintent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(emailintent);
                break;
            case 6:
                if (DebugFlags.logEnabled)
                    Log.d("ProximitySDK", "processAction: contact_id: " + action.getParam("contact_id"));
                // The task finishes the activity itself after the download, so this case returns
                // instead of breaking.
                VcardDownloadTask vcardDownloader = new VcardDownloadTask();
                vcardDownloader.execute(action.getParam("contact_id"));
                return;
            case 8: // Wifi
                // All three permissions must be granted before the Wi-Fi service is fetched.
                // Otherwise the field keeps its earlier value, normally null.
                if ((ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(appContext, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)) {
                    wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                }

                if (wifiManager != null) {

                    String ssid = action.getParam("ssid");
                    String pass = action.getParam("password");
                    String type = action.getParam("security");

                    if (DebugFlags.logEnabled)
                        Log.d("ProximitySDK", "processAction: ssid: " + action.getParam("ssid"));

                    boolean add = true;
                    // getConfiguredNetworks can return null, so an empty list stands in and every
                    // SSID then counts as new.
                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    for (WifiConfiguration i : list) {
                        // Stored SSIDs are quoted, so the raw ssid is wrapped in quotes to
                        // compare. Each matching entry gets the new quoted password, and adding is
                        // skipped.
                        if (("\"" + ssid + "\"").equals(i.SSID)) {
                            i.SSID = "\"" + ssid + "\"";
                            i.preSharedKey = "\"" + pass + "\"";
                            wifiManager.updateNetwork(i);
                            add = false;
                        }
                    }
                    if (add) {
                        WifiConfiguration wifiConfig = new WifiConfiguration();
                        wifiConfig.SSID = ssid;
                        // This local variable shadows the field for the rest of the add block.
                        // Both branches below use it.
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        wifiConfig.SSID = "\"" + ssid + "\"";
                        wifiConfig.hiddenSSID = true;

                        // A missing, empty or "0" security value selects the WPA/WPA2 PSK branch.
                        // Any other number selects the WEP branch. A non-numeric value throws
                        // NumberFormatException out of processAction.
                        if ((type == null) || (type.equals("")) || (Integer.valueOf(type) == 0)) {
                            wifiConfig.preSharedKey = "\"" + pass + "\"";
                            wifiConfig.status = WifiConfiguration.Status.ENABLED;
                            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                            // addNetwork returns -1 on failure, and that id is still passed to
                            // enableNetwork. The results are only logged.
                            int id = wifiManager.addNetwork(wifiConfig);
                            if (DebugFlags.logEnabled)
                                Log.d("ProximitySDK", "add Network returned " + id);
                            boolean c = wifiManager.enableNetwork(id, true);
                            if (DebugFlags.logEnabled)
                                Log.d("ProximitySDK", "enableNetwork returned " + c);

                        } else {
                            // The WEP key goes in slot 0 as a quoted string, and slot 0 is also
                            // the transmit key.
                            wifiConfig.wepKeys[0] = "\"" + pass + "\"";
                            wifiConfig.wepTxKeyIndex = 0;
                            wifiConfig.priority = 40;
                            wifiConfig.status = WifiConfiguration.Status.DISABLED;
                            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            // Wi-Fi is switched on before the network is added, saved and enabled,
                            // in that order.
                            wifiManager.setWifiEnabled(true);
                            int res = wifiManager.addNetwork(wifiConfig);
                            if (DebugFlags.logEnabled)
                                Log.d("ProximitySDK", "add Network returned " + res);
                            boolean b = wifiManager.saveConfiguration();
                            if (DebugFlags.logEnabled)
                                Log.d("ProximitySDK", "saveConfiguration returned " + b);
                            boolean ex = wifiManager.enableNetwork(res, true);
                            if (DebugFlags.logEnabled)
                                Log.d("ProximitySDK", "enableNetwork returned " + ex);
                        }
                    }
                }
                break;
            case 9:
                // process action google play
                String appName = action.getParam("android");

                if (DebugFlags.logEnabled)
                    Log.d("ProximitySDK", "processAction: name: " + action.getParam("android"));

                // When the target package is this app, a local "application-launch-action"
                // broadcast carries state and action. The activity stays open.
                if (appName.equals(getPackageName())) {
                    Intent customActionIntent = new Intent("application-launch-action");
                    customActionIntent.putExtra("state", state);
                    customActionIntent.putExtra("action", action);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(customActionIntent);
                    return;
                } else {
                    intent = new Intent(android.content.Intent.ACTION_VIEW);
                    String campaign = "unknown";
                    String adId = "unknown";

                    // Campaign and ad id default to "unknown" for any other target type.
                    if (target instanceof Beacon) {
                        campaign = "beacon";
                        Beacon iBeacon = (Beacon) target;
                        adId = String.valueOf(iBeacon.getId());
                    } else if (target instanceof Fence) {
                        campaign = "geofence";
                        Fence fence = (Fence) target;
                        adId = String.valueOf(fence.getId());
                    } else if (target instanceof ServerTag) {
                        campaign = "tag";
                        ServerTag tag = (ServerTag) target;
                        adId = String.valueOf(tag.getCode());
                    } else if (target instanceof WifiNetwork) {
                        campaign = "wifi";
                        WifiNetwork wifi = (WifiNetwork) target;
                        adId = String.valueOf(wifi.getId());
                    }

                    intent.setData(Uri.parse("market://details?id=" + appName + "&referrer=" + campaign + "_" + adId));
                    startActivity(intent);
                }
                return;
            case 10:
                if (DebugFlags.logEnabled)
                    Log.d("ProximitySDK", "processAction: id: " + action.getParam("id"));
                PackageManager packageManager = appContext.getPackageManager();
                // Opens the Facebook page for the "id" parameter, through the Facebook app when it
                // is installed.
                intent = buildFacebookIntent(packageManager, "https://www.facebook.com/" + action.getParam("id"));
                startActivity(intent);
                break;
            case 11:
                if (DebugFlags.logEnabled)
                    Log.d("ProximitySDK", "processAction: venue: " + action.getParam("venue"));

                // Returns without finishing, so the activity stays open behind the opened venue
                // page.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://m.foursquare.com/venue/" + action.getParam("venue"))));
                return;
            case 13:   // Twitter
                if (DebugFlags.logEnabled)
                    Log.d("ProximitySDK", "processAction: name: " + action.getParam("name"));
                try {
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + action.getParam("name")));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } catch (final Exception e) {
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + action.getParam("name")));
                    startActivity(intent);
                }
                break;
            case 14: // YouTube
                String id = action.getParam("id");
                if (DebugFlags.logEnabled)
                    Log.d("ProximitySDK", "processAction: id: " + action.getParam("id"));

                try {
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
                    startActivity(intent);
                }
                break;
            case 16:
                String url2 = action.getParam("def_page");
                boolean includeSWInfo = Boolean.parseBoolean(action.getParam("includeSWInfo"));

                if (DebugFlags.logEnabled)
                    Log.d("ProximitySDK", "processAction: def_page: " + action.getParam("def_page"));

                // "def_page" holds HTML content, not a URL. Content of one character or less
                // breaks out and finishes. A missing parameter throws NullPointerException out of
                // processAction.
                if (url2.length() > 1) {
                    setContentView(webView);
                    webView.getSettings().setJavaScriptEnabled(true);
                    if (includeSWInfo && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                        SoftwareInfo swInfo = new SoftwareInfo(appContext);
                        String jsonData = swInfo.getScript();
                        webView.evaluateJavascript(jsonData, null);
                    }
                    final Activity a = this;
                    webView.setWebChromeClient(new WebChromeClient() {
                        public void onProgressChanged(WebView view, int progress) {
                            a.setProgress(progress * 1000);
                        }
                    });

                    webView.setWebViewClient(new WebViewClient() {

                        // Two onReceivedError overloads cover the older signature and the
                        // request-based one from API 23; both show a short toast.
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Toast.makeText(a, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                        }

                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            Toast.makeText(a, "Oh no! " + error.getDescription().toString(), Toast.LENGTH_SHORT).show();
                        }

                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }

                        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                            super.onReceivedHttpAuthRequest(view, handler, host, realm);
                        }

                        @Override
                        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                            super.onReceivedLoginRequest(view, realm, account, args);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                            if (url.startsWith(DebugFlags.urlScheme + "://close")) {
                                finish();
                                return true;
                            } else {
                                // Followed links are loaded by this WebView and mark history as
                                // not back-navigable, so the back key then closes the activity.
                                backNavigable = false;
                                view.loadUrl(url);
                                return true;
                            }
                        }
                    });
                    // The HTML is loaded with DebugFlags.baseUrl as base so relative links resolve
                    // against it, with "about:blank" as the history URL.
                    webView.loadDataWithBaseURL(DebugFlags.baseUrl, url2, "text/html", "UTF-8", "about:blank");
                    return;
                }
                break;
            case 126:
                // The target is cast to Serializable. A target that is not Serializable throws
                // ClassCastException here.
                runRemoteAction(action, state, (Serializable)target);
                return;
            case 127:
                String className = "";
                Class<?> cls = null;

                // An empty class name or one that fails to load leaves cls null. The data then
                // goes out as a local broadcast instead of an explicit activity start.
                if (!DebugFlags.customActionActivity.equals("")) {
                    try {
                        className = DebugFlags.customActionActivity;
                        cls = Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        if (DebugFlags.logEnabled) Log.e("ProximitySDK", "custom action target activity: " + e.getMessage());
                    }
                }

                // Each target type sends the same shape: action "custom-proximity-action", an
                // object_type of beacon, tag, fence or wifi, one extra per custom data item, plus
                // state and action. An item whose key matches "object_type", "state" or "action"
                // is overwritten by the later putExtra.
                if (target instanceof Beacon) {
                    Beacon beacon = (Beacon) target;
                    if (cls != null) {
                        Intent beaconIntent = new Intent(getApplicationContext(), cls);
                        beaconIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        beaconIntent.setAction("custom-proximity-action");
                        beaconIntent.putExtra("object_type", "beacon");
                        ArrayList<CustomDataItem> beaconData = beacon.getCustomData();
                        for (CustomDataItem data : beaconData) {
                            beaconIntent.putExtra(data.getKey(), data.getValue());
                        }
                        beaconIntent.putExtra("state", state);
                        beaconIntent.putExtra("action", action);
                        startActivity(beaconIntent);
                    } else {
                        Intent beaconIntent = new Intent("custom-proximity-action");
                        beaconIntent.putExtra("object_type", "beacon");
                        ArrayList<CustomDataItem> beaconData = beacon.getCustomData();
                        for (CustomDataItem data : beaconData) {
                            beaconIntent.putExtra(data.getKey(), data.getValue());
                        }
                        beaconIntent.putExtra("state", state);
                        beaconIntent.putExtra("action", action);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(beaconIntent);
                    }
                } else if (target instanceof ServerTag) {
                    ServerTag tag = (ServerTag) target;
                    if (cls != null) {
                        Intent tagIntent = new Intent(getApplicationContext(), cls);
                        tagIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        tagIntent.setAction("custom-proximity-action");
                        tagIntent.putExtra("object_type", "tag");
                        ArrayList<CustomDataItem> tagData = tag.getCustomData();
                        for (CustomDataItem data : tagData) {
                            tagIntent.putExtra(data.getKey(), data.getValue());
                        }
                        tagIntent.putExtra("state", state);
                        tagIntent.putExtra("action", action);
                        startActivity(tagIntent);
                    } else {
                        Intent tagIntent = new Intent("custom-proximity-action");
                        tagIntent.putExtra("object_type", "tag");
                        ArrayList<CustomDataItem> tagData = tag.getCustomData();
                        for (CustomDataItem data : tagData) {
                            tagIntent.putExtra(data.getKey(), data.getValue());
                        }
                        tagIntent.putExtra("state", state);
                        tagIntent.putExtra("action", action);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(tagIntent);
                    }
                } else if (target instanceof Fence) {
                    Fence f = (Fence) target;
                    if (cls != null) {
                        Intent fenceIntent = new Intent(getApplicationContext(), cls);
                        fenceIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        fenceIntent.setAction("custom-proximity-action");
                        fenceIntent.putExtra("object_type", "fence");
                        ArrayList<CustomDataItem> fenceData = f.getCustomData();
                        for (CustomDataItem data : fenceData) {
                            fenceIntent.putExtra(data.getKey(), data.getValue());
                        }
                        fenceIntent.putExtra("state", state);
                        fenceIntent.putExtra("action", action);
                        startActivity(fenceIntent);
                    } else {
                        Intent fenceIntent = new Intent("custom-proximity-action");
                        fenceIntent.putExtra("object_type", "fence");
                        ArrayList<CustomDataItem> fenceData = f.getCustomData();
                        for (CustomDataItem data : fenceData) {
                            fenceIntent.putExtra(data.getKey(), data.getValue());
                        }
                        fenceIntent.putExtra("state", state);
                        fenceIntent.putExtra("action", action);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(fenceIntent);
                    }
                } else if (target instanceof WifiNetwork) {
                    WifiNetwork w = (WifiNetwork) target;

                    if (cls != null) {
                        Intent wifiIntent = new Intent(getApplicationContext(), cls);
                        wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        wifiIntent.setAction("custom-proximity-action");
                        wifiIntent.putExtra("object_type", "wifi");
                        ArrayList<CustomDataItem> wifiData = w.getCustomData();
                        for (CustomDataItem data : wifiData) {
                            wifiIntent.putExtra(data.getKey(), data.getValue());
                        }
                        wifiIntent.putExtra("state", state);
                        wifiIntent.putExtra("action", action);
                        startActivity(wifiIntent);
                    } else {
                        Intent wifiIntent = new Intent("custom-proximity-action");
                        wifiIntent.putExtra("object_type", "wifi");
                        ArrayList<CustomDataItem> wifiData = w.getCustomData();
                        for (CustomDataItem data : wifiData) {
                            wifiIntent.putExtra(data.getKey(), data.getValue());
                        }
                        wifiIntent.putExtra("state", state);
                        wifiIntent.putExtra("action", action);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(wifiIntent);
                    }
                }
                // Targets of any other type send nothing but still finish.
                break;
            default:
                return;
        }
        // Only reached by cases that break; returning cases skip it.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WebView debugging is process-wide and available only from KITKAT on.
        if (DebugFlags.isWebDebuggingEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // One WebView is created per activity and reused by both web action cases. It is shown
        // only when setContentView is called in processAction.
        webView = new WebView(this);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        appContext = getApplicationContext();

        // The PermissionChecker instance is not kept.
        new PermissionChecker(appContext);
        // Routes the launch intent through onNewIntent so onResume always reads it through
        // getIntent.
        onNewIntent(getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Steps back in WebView history only while navigation is allowed and history exists.
            // Otherwise the back key finishes the activity.
            if (backNavigable && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent lets the following onResume pick it up.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void logEvent(int beaconState, String uuid, int eventType, int eventIndex) {
        // Passes eventIndex as the task's beaconState and beaconState as its eventIndex. Through
        // reportEvent this gives the task the campaign event type, the computed code, the object
        // id and the session uuid.
        SendEventTask sendTask = new SendEventTask(eventIndex, eventType, beaconState, uuid);
        sendTask.execute();
    }

    /**
     * Casts every raw message to NdefMessage. With no messages extra, it returns one message
     * holding a single TNF_UNKNOWN record with empty type, id and payload. An empty extra array
     * returns zero messages.
     */
    private NdefMessage[] getNdefMessages(Intent intent) {
        NdefMessage[] msgs;
        Parcelable[] rawMessages =
                intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMessages != null) {
            msgs = new NdefMessage[rawMessages.length];
            for (int i = 0; i < rawMessages.length; i++) {
                msgs[i] = (NdefMessage) rawMessages[i];
            }
        } else {
            // Unknown tag type
            byte[] empty = new byte[]{};
            // This placeholder record is not a URI record, so the NFC path ends without starting a
            // scan.
            NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
            NdefMessage msg = new NdefMessage(new NdefRecord[]{record});
            msgs = new NdefMessage[]{msg};
        }

        return msgs;
    }

    private void applyConfig(HashMap<String, String> config) {
        // Only the five known keys change the shared flags, and other keys are ignored there.
        // DEBUG_LEVEL must parse as a long or the exception ends onResume's handling.
        DebugFlags debugFlags = ProximitySettings.getFlags();

        for (Map.Entry<String, String> entry : config.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            switch (key) {
                case "APPLICATION_ID":
                    debugFlags.setApplicationId(value);
                    break;
                case "API_SECRET":
                    debugFlags.setApiSecret(value);
                    break;
                case "API_KEY":
                    debugFlags.setApiKey(value);
                    break;
                case "DEBUG_LOG":
                    debugFlags.setDebugLog(Boolean.parseBoolean(value));
                    break;
                case "DEBUG_LEVEL":
                    debugFlags.setDebugLevel(Long.parseLong(value));
                    break;
                default:
                    break;
            }
        }

        // Every entry, known or not, is persisted, and the tracker is updated from the reloaded
        // values instead of the map passed in.
        InstallParams.save(appContext, config);
        InstallTracker.getInstance().update(InstallParams.load(appContext));
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // The intent is cleared before handling, so a later resume without a new intent does
        // nothing.
        setIntent(null);

        try {
            // Null intents, intents without an action and ACTION_MAIN are skipped, leaving the
            // activity open.
            if ((intent != null) && (intent.getAction() != null) && !intent.getAction().equals(Intent.ACTION_MAIN)) {
                if (intent.getAction().equals("proximity-service-configuration")) {
                    if (DebugFlags.logEnabled) Log.i("ProximitySDK", "Config Command received");

                    Object object = intent.getSerializableExtra("proximity-service-configuration");

                    // A HashMap extra is applied as a whole. Otherwise an optional clear is
                    // followed by flat key/value pairs.
                    if (object instanceof HashMap) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> configuration = (HashMap<String, String>) object;
                        applyConfig(configuration);
                    } else {
                        SdkLogger.log(appContext, "ProximitySDK", "PROXIMITY_SERVICE_CONFIGURATION: Not hashmap.");
                        if (intent.getBooleanExtra("clearValues", false)) {
                            SdkLogger.log(appContext, "ProximitySDK", "Clearing runtime config.");
                            InstallParams.clear(appContext);
                        }

                        String[] configValues = intent.getStringArrayExtra("configValues");
                        if (configValues != null) {
                            // The pairs alternate key then value, e.g. {"A","1","B","2"} saves A=1
                            // and B=2. An odd length is rejected and only logged.
                            if (configValues.length % 2 == 0) {
                                HashMap<String, String> configuration = new HashMap<>();
                                for (int i = 0; i < configValues.length; i += 2) {
                                    configuration.put(configValues[i], configValues[i + 1]);
                                }
                                InstallParams.save(appContext, configuration);
                                InstallTracker.getInstance().update(InstallParams.load(appContext));
                            } else {
                                SdkLogger.log(appContext, "ProximitySDK", "Unmatched key/value combination");
                            }
                        }
                    }

                } else if (intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                        // EXTRA_TAG is cast to Tag without a null check; a missing tag throws into
                        // the outer catch.
                        tagId = ((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)).getId();
                        NdefMessage[] msgs = getNdefMessages(intent);
                        if (msgs.length < 1) return;
                        NdefRecord[] records = msgs[0].getRecords();
                        // The first record carries the tag URI. A second record, when present, is
                        // kept for decryption in TagScanTask.
                        NdefRecord record = records[0];
                        if (records.length > 1) lastNdefRecord = records[1];

                        if (UriNdefRecord.isUriRecord(record)) {
                            UriNdefRecord parser = UriNdefRecord.parse(record);
                            // The code is the URI's last path segment, e.g. ".../t/AB12" gives
                            // "AB12". Non-URI records start no scan.
                            String code = parser.getUri().getLastPathSegment();
                            new TagScanTask(appContext, false).execute(code);
                        }
                        // Returns so the activity stays open until TagScanTask finishes it.
                        return;
                    } else {
                        SdkLogger.log(appContext, "ProximitySDK", "NFC requires GINGERBREAD_MR1 or higher.");
                    }
                } else if (intent.getAction().equals("application-scan-action")) {
                    if (intent.hasExtra("code")) {
                        String code = intent.getStringExtra("code");
                        // as-notification defaults to false, so the activity stays open after
                        // handling unless the sender sets it.
                        new TagScanTask(appContext, intent.getBooleanExtra("as-notification", false)).execute(code);
                    }
                } else if (intent.getAction().equals("application-cancel-scan-action")) {
                    if (intent.hasExtra("code")) {
                        String tagId = intent.getStringExtra("code");
                        ScanScheduler.getInstance(appContext).cancelScan(appContext, tagId);
                    }
                } else if (intent.getAction().equals("application-mapped-event-action")) {
                    if (intent.hasExtra("eventId")) {
                        String eventId = intent.getStringExtra("eventId");
                        runStoredActions(eventId);
                    }
                } else if (intent.getAction().equals("beacon")) {
                    if (DebugFlags.logEnabled) Log.d("ProximitySDK", "onResume: got intent beacon Action:");
                    // Beacon, Wi-Fi, fence and tag intents share one pattern: read the object, the
                    // uuid and a state that defaults to 1. Then, only when a campaign event is
                    // present, report the event and run its action with the state as a string.
                    Beacon beacon = (Beacon) intent.getSerializableExtra("com.smartwhere.proximity.Beacon");
                    String campaignKey = intent.getStringExtra("uuid");
                    int beaconState = intent.getIntExtra("state", 1);
                    if (intent.hasExtra("com.smartwhere.proximity.Event")) {
                        CampaignEvent crcEvent = (CampaignEvent) intent.getSerializableExtra("com.smartwhere.proximity.Event");
                        reportEvent(beacon, campaignKey, beaconState, crcEvent.getEventType());
                        ProximityAction action = crcEvent.getAction();
                        processAction(String.valueOf(beaconState), beacon, action);
                    } else if (DebugFlags.logEnabled) {
                        Log.d("ProximitySDK", "onResume: intent doesn't contain the event");
                    }
                    return;
                } else if (intent.getAction().equals("wifinetwork")) {
                    if (DebugFlags.logEnabled)
                        Log.d("ProximitySDK", "onResume: got intent wifinetwork Action:");

                    WifiNetwork wifiNetwork = (WifiNetwork) intent.getSerializableExtra("com.smartwhere.proximity.WifiNetwork");
                    String campaignKey = intent.getStringExtra("uuid");
                    int beaconState = intent.getIntExtra("state", 1);

                    if (intent.hasExtra("com.smartwhere.proximity.Event")) {
                        CampaignEvent crcEvent = (CampaignEvent) intent.getSerializableExtra("com.smartwhere.proximity.Event");
                        reportEvent(wifiNetwork, campaignKey, beaconState, crcEvent.getEventType());
                        ProximityAction action = crcEvent.getAction();
                        processAction(String.valueOf(beaconState), wifiNetwork, action);
                    } else if (DebugFlags.logEnabled) {
                        Log.d("ProximitySDK", "onResume: intent doesn't contain the event");
                    }
                    return;
                } else if (intent.getAction().equals("fence")) {
                    if (DebugFlags.logEnabled) Log.d("ProximitySDK", "onResume: got intent fence Action:");
                    Fence fence = (Fence) intent.getSerializableExtra("com.smartwhere.proximity.Fence");
                    String campaignKey = intent.getStringExtra("uuid");
                    int beaconState = intent.getIntExtra("state", 1);
                    if (intent.hasExtra("com.smartwhere.proximity.Event")) {
                        CampaignEvent crcEvent = (CampaignEvent) intent.getSerializableExtra("com.smartwhere.proximity.Event");
                        reportEvent(fence, campaignKey, beaconState, crcEvent.getEventType());
                        ProximityAction action = crcEvent.getAction();
                        processAction(String.valueOf(beaconState), fence, action);
                    } else if (DebugFlags.logEnabled) {
                        Log.d("ProximitySDK", "onResume: intent doesn't contain the event");
                    }
                    return;
                } else if (intent.getAction().equals("tag")) {
                    if (DebugFlags.logEnabled) Log.d("ProximitySDK", "onResume: got intent tag Action:");
                    ServerTag tag = (ServerTag) intent.getSerializableExtra("com.smartwhere.proximity.ServerTag");
                    String campaignKey = intent.getStringExtra("uuid");
                    int beaconState = intent.getIntExtra("state", 1);

                    if (intent.hasExtra("com.smartwhere.proximity.Event")) {
                        CampaignEvent crcEvent = (CampaignEvent) intent.getSerializableExtra("com.smartwhere.proximity.Event");
                        reportEvent(tag, campaignKey, beaconState, crcEvent.getEventType());
                        ProximityAction action = crcEvent.getAction();
                        processAction(String.valueOf(beaconState), tag, action);
                    } else {
                        if (DebugFlags.logEnabled) {
                            Log.d("ProximitySDK", "onResume: tag intent doesn't contain the event");
                        }
                    }
                    return;
                } else if (intent.getAction().equals("proximity-notification")) {
                    if (DebugFlags.logEnabled)
                        Log.d("ProximitySDK", "onResume: got intent proximity notification");

                    ProximityNotification notification = (ProximityNotification) intent.getSerializableExtra("proximityNotification");
                    CampaignEvent crcEvent = (CampaignEvent) notification.getEvent();
                    // The notification's UUID becomes the session, and its state drives both the
                    // event code and the action's state string.
                    reportEvent((ProximityObject) notification.getTarget(), notification.getUuid().toString(), notification.getState(), crcEvent.getEventType());
                    processAction(String.valueOf(notification.getState()), notification.getTarget(), ((CampaignEvent) notification.getEvent()).getAction());
                    return;
                } else if (intent.getAction().equals("proximity-permission-request")) {
                    // finish() does not return, so the steps below still run on this intent. A
                    // missing time extra makes Long.valueOf throw into the outer catch.
                    if ((ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (!intent.hasExtra("proximity-permission-request-reason"))) {
                        finish();
                    }

                    String reason = intent.getStringExtra("proximity-permission-request-reason");
                    String sTime = intent.getStringExtra("proximity-permission-time-since-last-request");
                    long lastRequestTime = Long.valueOf(sTime);

                    if (DebugFlags.logEnabled) {
                        Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: " + reason);
                        Log.d("ProximitySDK", "onResume: proximity-permission-time-since-last-request: " + sTime);
                    }

                    // "user-revoked" only logs, then reaches the finish() after the chain.
                    if (reason.equalsIgnoreCase("user-revoked")) {
                        if (DebugFlags.logEnabled) {
                            Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: Don't request because the user just revoked permission");
                        }
                    } else if (reason.equalsIgnoreCase("user-denied")) {
                        // When the platform says no rationale should be shown, the user chose not
                        // to be asked again, so no request is made.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (DebugFlags.logEnabled) {
                                Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: User requested to never be asked again...");
                            }
                        } else {
                            // The request repeats only once the elapsed time passes the configured
                            // interval. The result arrives in onRequestPermissionsResult under
                            // code 99.
                            if (lastRequestTime > DebugFlags.getPermissionRequestInterval()) {
                                // Check what's the interval in which we are allowed to request again
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        99);
                                return;
                            } else {
                                if (DebugFlags.logEnabled) {
                                    Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: Don't request because it's inside of the interval");
                                }
                            }
                        }
                    } else if (reason.equalsIgnoreCase("unknown") || reason.equalsIgnoreCase("first-request")) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                99);
                        return;
                    } else {
                        // Unrecognised reasons return without finishing.
                        return;
                    }
                } else {
                    // Unrecognised actions return without finishing, so the activity stays open.
                    return;
                }
                // Reached by configuration, scan, cancel, mapped-event and some permission paths.
                finish();
            }
        } catch (Exception e) {
            // Any exception in the dispatch, such as a failed cast or parse, is only logged, and
            // the activity is not finished.
            if (DebugFlags.logEnabled) Log.d("ProximitySDK", "onResume: No action. Exception: " + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (DebugFlags.logEnabled) Log.d("ProximitySDK", "onRequestPermissionsResult: ");

        switch (requestCode) {
            case 99: {
                int i = 0;
                // i tracks the position in permissions so the matching grantResults entry is read.
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        int permissionResult = grantResults[i];
                        if (DebugFlags.logEnabled) {
                            Log.d("ProximitySDK", "onRequestPermissionsResult: Location fine permission: " + permissionResult);
                        }
                        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                            LocationPermission.setGranted(this, true);
                        } else {
                            LocationPermission.setGranted(this, false);
                        }
                        // The result for fine location is stored and the activity closes. If that
                        // permission is absent from the result, the method returns and the
                        // activity stays open.
                        finish();
                        return;
                    }
                    i++;
                }
                return;
            }
        }
    }

    /**
     * Probes for the Facebook app package; when it is installed, the web URL is wrapped in the
     * app's facewebmodal link. Otherwise the plain URL is opened.
     */
    public static Intent buildFacebookIntent(PackageManager pm, String url) {
        Uri uri;
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse(url);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
