/*
 * Runs a long-lived Android service that watches BLE advertisements, Wi-Fi scan and connection
 * broadcasts, and fused location, and moves each known beacon and Wi-Fi network through visit
 * states (0 new, 1 inside, 2 dwelling, 3 exited) to report enter, dwell, hover, exit, connect and
 * disconnect events. onCreate wires up the receivers, the BLE scan cycle, a permission-polling
 * thread that starts or stops monitoring through a main-looper handler, and the background
 * runners. Monitoring proper begins when the Google API client connects and onConnected schedules
 * the loaders and location updates. Every transition follows one pattern: get the VisitEvent,
 * queue it as delayed or store it now, mark it triggered, record it, persist the entity and hand
 * it to eventSender.
 */
package com.rennetec.library;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PatternMatcher;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that monitors BLE beacons, Wifi networks and geofences and reports visits.
 **/

public class ProximityService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate and returned by getInstance; closeBeaconVisits and closeWifiVisits reach
     * eventSender through it, so it must be assigned before monitoring can be stopped.
     */
    private static ProximityService instance;

    private Context appContext;
    /**
     * Start id of the most recent onStartCommand. The stop command and onUnbind pass it to
     * stopSelf, which only stops the service if no newer start request has arrived. It stays -1
     * until the first start.
     */
    private int lastStartId = -1;
    private WifiManager wifiManager;
    /**
     * Clock time of the last Wi-Fi scan batch accepted by processScanResults; batches arriving
     * less than 500 ms after it are ignored. It is only updated when a non-empty batch is
     * accepted.
     */
    private long lastWifiScanTime = 0;
    /**
     * Set only at the very end of onCreate. It stays false when checkCredentials stops the service
     * early, and onStartCommand then returns START_NOT_STICKY without initialising anything.
     */
    private boolean started = false;
    /**
     * True once startProximityMonitoring has a Google API client to connect, and false again after
     * stopProximityMonitoring2; read through isMonitoring.
     */
    private boolean monitoring = false;
    private IBinder binder = new LocalBinder();
    /**
     * Marks that startProximityMonitoring has issued connect(); cleared on connection failure and
     * whenever monitoring is started or stopped.
     */
    private boolean connecting = false;
    private TimerStore timerStore;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    /**
     * Callback for the API 18-20 startLeScan path, created together with bluetoothAdapter in
     * initBluetoothAdapter; stopLeScan needs this same instance to stop the scan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * API 21+ scan callback, replaced on every scan start and set back to null by stopBleScan
     * together with leScanner.
     */
    private BleScanCallback scanCallback;

    /**
     * Set by checkBluetoothFeatures when the device reports the BLE feature; updateBleScanState
     * will not start scanning without it.
     */
    private boolean bleSupported = false;
    /**
     * Shared time source. Code calls clock.refresh() before clock.getTime() so a reading reflects
     * the current moment; within one scan batch the receiver refreshes once and reuses the value.
     */
    private Clock clock = createClock();
    /**
     * True only when checkGmsLocation finds the fused location listener class; it gates building
     * the Google API client, creating the LocationTracker and scheduling geofence loading.
     */
    protected static boolean gmsLocationAvailable;
    /**
     * Kept static so onDestroy can interrupt the permission-polling thread; its run loop exits on
     * interruption.
     */
    private static Thread monitorControlThread;
    /**
     * Thread running eventSender; interrupted in onDestroy.
     */
    private static Thread trackingRunnerThread;
    /**
     * Permission results cached by startWifiStateScan and checkBluetoothFeatures during
     * onStartCommand and compared with PERMISSION_GRANTED by the receiver, the scan tasks and the
     * app-start runner.
     */
    private int changeWifiStatePermission;
    private int accessWifiStatePermission;
    private int bluetoothPermission;
    /**
     * Drives the alternating start and stop scan runnables chosen in createBleScanControl.
     */
    private BleScanControl bleScanControl;
    /**
     * Static handlers built with the no-argument constructor, so they post to the looper of the
     * thread that initialises the class; stopProximityMonitoring2 removes the tasks posted on
     * them.
     */
    protected static Handler geoFenceUpdateHandler = new Handler();
    private static Handler regionMonitorHandler = new Handler();
    protected static Handler wifiHandler = new Handler();
    private static Handler locationUpdateHandler = new Handler();
    protected static Handler periodicHandler = new Handler();

    /**
     * Foreground and background fused requests, both built in onConnected; locationUpdateTask
     * returns without requesting anything while the request it needs is still null.
     */
    protected LocationRequest locationRequest;
    protected LocationRequest backgroundLocationRequest;
    /**
     * Created only when gmsLocationAvailable; receives fused updates and supplies the last
     * location used by the location tasks and the region logger.
     */
    private LocationTracker locationProvider;
    protected GoogleApiClient googleApiClient = null;
    /**
     * Runnable event queue started on its own thread by startTrackingRunner; every transition
     * hands its entity to trackEvent here, and closed visits go through closeVisit.
     */
    protected EventSender eventSender;
    private ProximityMonitoringControl monitorControlRunner;
    private ApplicationDataRunner applicationDataRunner;

    protected static ProximityService getInstance() {
        return instance;
    }

    /**
     * Probes with Class.forName whether the fused location listener class is on the classpath. Any
     * failure leaves gmsLocationAvailable false and is only logged, so the service then runs
     * without fused location or geofences.
     */
    private void checkGmsLocation() {
        try {
            Class.forName("com.google.android.gms.location.LocationListener");
            gmsLocationAvailable = true;
        } catch (Exception e) {
            Logger.error(appContext, "ProximitySDK", "Can't locate gms.location.LocationListener");
        }
    }

    /**
     * Runs the shared DelayedActionRunner on a fresh thread; onDestroy stops it through the same
     * singleton after cancelling all queued delayed events.
     */
    private void startDelayedEventRunner() {
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "startDelayedEventRunner: DelayedActionRunner.start()");
        }
        new Thread(DelayedActionRunner.getInstance(appContext)).start();
    }


    /**
     * Reloads timer state, then starts the runner after 10 seconds if a load is already due, or
     * otherwise after the remaining whole minutes converted to milliseconds: 5 minutes left gives
     * 5 * 60000 = 300000 ms.
     */
    private void startApplicationDataRunner() {
        timerStore.refresh();
        long currentTime = System.currentTimeMillis();
        applicationDataRunner = new ApplicationDataRunner(appContext);
        if (timerStore.isApplicationDataLoadDue(currentTime)) {
            applicationDataRunner.start(10000);
        } else {
            applicationDataRunner.start(timerStore.getMinutesUntilApplicationDataLoad(currentTime) * DateUtils.MINUTE_IN_MILLIS);
        }
    }

    /**
     * Creates eventSender and runs it on trackingRunnerThread. It must exist before any scan
     * handler or transition calls trackEvent.
     */
    private void startTrackingRunner() {
        eventSender = new EventSender(appContext);
        trackingRunnerThread = new Thread(eventSender);
        trackingRunnerThread.start();
    }


    /**
     * Bridges the permission-polling thread to the main thread: ProximityMonitoringControl sends
     * messages whose arg1 of 1 starts monitoring and any other value stops it, so starting or
     * stopping always happens on the main looper.
     */
    private void startMonitorControlRunner() {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.arg1 == 1) {
                    startProximityMonitoring();
                } else {
                    stopProximityMonitoring2();
                }
            }
        };
        // The constructor already checks the permission once and may start monitoring immediately;
        // the thread then only watches for later changes.
        monitorControlRunner = new ProximityMonitoringControl(appContext, handler);
        monitorControlThread = new Thread(monitorControlRunner);
        monitorControlThread.start();
    }

    /**
     * Looks up the advertising id on an AsyncTask because the lookup must not run on the main
     * thread. DebugFlags.advertiserId becomes null when no info is returned and "unknown" when the
     * lookup throws.
     */
    private void setAdvertiserId() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    String id;
                    if (adInfo != null) {
                        id = adInfo.getId();
                    } else {
                        id = null;
                    }
                    DebugFlags.advertiserId = id;
                } catch (Exception e) {
                    if (DebugFlags.debug) {
                        Log.d("ProximitySDK", "setAdvertiserId: error: " + e.getLocalizedMessage());
                    }
                    DebugFlags.advertiserId = "unknown";
                }
                return null;
            }
        }.execute(null, null);
    }

    /**
     * Registers intentReceiver for the custom service-command and permission-result actions plus
     * battery, Wi-Fi and connectivity broadcasts. RECEIVER_NOT_EXPORTED keeps other apps from
     * sending the custom actions while system broadcasts still arrive. Deliveries run on the main
     * thread, so none reaches onReceive until onCreate has returned and eventSender exists.
     */
    private void registerScanReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smartwhere.proximity.servicecommand");
        filter.addAction("com.smartwhere.proximity.permissionRequestResult");
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ContextCompat.registerReceiver(this, intentReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * API 21+ gets the filtered BluetoothLeScanner task and older versions the startLeScan task;
     * both share stopBleScanTask, which closes each scan window and schedules the next start.
     */
    private void createBleScanControl() {
        if (Build.VERSION.SDK_INT >= 21) {
            bleScanControl = new BleScanControl(appContext, newBleScanTask, stopBleScanTask);
        } else {
            bleScanControl = new BleScanControl(appContext, bleScanTask, stopBleScanTask);
        }
    }

    /**
     * Starts one MonitoredRegionLogger on a new thread when the logging interval is positive; the
     * logger reposts this task after the interval, so an interval of 0 ends the loop.
     */
    private Runnable regionLoggingTask = new Runnable() {
        @Override
        public void run() {
            if (settings.getRegionLoggingInterval() > 0) {
                MonitoredRegionLogger mtrl = new MonitoredRegionLogger();
                Thread loggingThread = new Thread(mtrl);
                loggingThread.start();
            }
        }
    };

    /**
     * Start half of the scan cycle below API 21. It begins a legacy LE scan and schedules the stop
     * after the configured scan duration even when no adapter could be obtained, so the cycle
     * keeps turning. Without the Bluetooth permission nothing is scheduled and the cycle ends
     * here.
     */
    private Runnable bleScanTask = new Runnable() {
        @Override
        public void run() {
            if (bluetoothPermission == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 18) {
                    if (bluetoothAdapter == null) {
                        initBluetoothAdapter();
                    }
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.startLeScan(leScanCallback);

                    }

                    if (DebugFlags.debug) {
                        Log.i("ProximitySDK", "mTriggerBluetoothSmartScan - starting scan.");
                    }
                    bleScanControl.scheduleStop(ProximitySettings.getInstance().getBleScanDuration());
                } else {
                    if (DebugFlags.debug) {
                        Log.i("ProximitySDK", "mTriggerBluetoothSmartScan - requires JELLY_BEAN_MR2 or higher.");
                    }
                }
            }
        }
    };

    /**
     * Start half of the scan cycle on API 21+. On API 23+ without fine location it disables the
     * controller and returns before scheduling a stop, ending the cycle. Otherwise it starts a
     * balanced-mode scan with no report delay using the controller's filters, then schedules the
     * stop after the scan duration.
     */
    private Runnable newBleScanTask = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(appContext,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (DebugFlags.debug) {
                    Log.i("ProximitySDK",
                            "mTriggerNewBluetoothSmartScan - location permission is denied - disabling scan.");
                }
                bleScanControl.disable();
                return;
            }
            if (bluetoothPermission == PackageManager.PERMISSION_GRANTED) {
                if (bluetoothAdapter == null) {
                    initBluetoothAdapter();
                }
                // A new callback per scan lets stopBleScan stop exactly this scan and then drop
                // both references.
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                scanCallback = new BleScanCallback();
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED).setReportDelay(0L).build();
                ArrayList<ScanFilter> filters = bleScanControl.getScanFilters();
                // When no scanner is returned, only a log is written, but the stop below is still
                // scheduled, so the next start is attempted after the scan interval.
                if (leScanner != null) {
                    leScanner.startScan(filters, scanSettings, scanCallback);
                    if (DebugFlags.debug) {
                        Log.i("ProximitySDK", "mTriggerNewBluetoothSmartScan - starting scan.");
                    }
                } else if (DebugFlags.debug) {
                    Log.i("ProximitySDK", "mTriggerNewBluetoothSmartScan - failed to start scan - mLEScanner is null.");
                }
                bleScanControl.scheduleStop(ProximitySettings.getInstance().getBleScanDuration());
            }
        }
    };

    /**
     * End half of the scan cycle. It stops the scan, then walks every inside or dwelling beacon
     * and exits those that are validated and report isGone: exit event with code 3, state 3, fresh
     * last-seen time and expiry, hover state cleared, persisted and tracked as a BLE exit. Finally
     * it schedules the next scan start after the scan interval.
     */
    private Runnable stopBleScanTask = new Runnable() {
        @Override
        public void run() {
            clock.refresh();
            stopBleScan();
            DebugFlags settings = ProximitySettings.getInstance();

            for (Beacon beacon : BeaconList.getInstance(appContext).getBeacons()) {
                int beaconState = beacon.getState();
                // 1: inside, 2: dwelling
                if (beaconState == 1 || beaconState == 2) {
                    long now = clock.getTime();
                    long stateTime = beacon.getStateTime();
                    long diff = now - stateTime;
                    boolean isGone = beacon.isGone();
                    if (DebugFlags.debug) {
                        Log.i("ProximitySDK", String.format("mStopBluetoothSmartScan - Beacon %d Valid %d Validating %b Now %d stateTime %d diff %d isGone %b", beacon.getId(), beacon.getValidCount(), beacon.isValidating(), now, stateTime, diff, isGone));
                    }
                    // Only beacons with a positive valid count can exit here; a gone beacon that
                    // was never validated keeps its inside or dwelling state.
                    if (beacon.getValidCount() > 0 && isGone) {
                        clock.refresh();
                        VisitEvent event = beacon.getEvent(appContext, EventType.EXIT_EVENT);

                        if (event != null) {
                            if (event.isDelayed()) {
                                DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                                        3, beacon);
                                DelayedEventQueue.getInstance(appContext).add(appContext, delayed);

                            } else {
                                getEventStore(appContext).storeEvent(3, beacon, event);

                            }
                            event.markTriggered(appContext, clock.getTime());

                            beacon.recordEvent(EventType.EXIT_EVENT, event);
                        }
                        // The new state and hover reset are persisted before trackEvent so the
                        // list already holds the exited beacon when the exit is sent.
                        beacon.setState(3);
                        beacon.setLastSeenTime(clock.getTime());
                        beacon.setExpiry(settings.getBeaconExpiry());
                        beacon.setHoverState(0);
                        BeaconList.getInstance(appContext).updateBeacon(beacon);
                        eventSender.trackEvent(appContext, beacon, EventSource.swBleExit);
                    }
                }
            }

            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "mStopBluetoothSmartScan - stopping scan.");
            }
            // Scheduling the next start here is what makes scanning periodic; the start tasks in
            // turn schedule this stop.
            bleScanControl.scheduleStart(ProximitySettings.getInstance().getBleScanInterval());

        }
    };

    /**
     * Adapts API 21+ scan results to the same handleBleScanResult path the legacy callback uses.
     */
    private class BleScanCallback extends ScanCallback {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            byte[] scanRecord = null;
            ScanRecord record = result.getScanRecord();
            // A missing scan record becomes an empty array, so the length checks in isIBeacon and
            // isEddystone reject it and parseBeacon returns null.
            if (record != null) {
                scanRecord = record.getBytes();
            } else {
                scanRecord = new byte[0];
            }
            handleBleScanResult(device, rssi, scanRecord);

        }
    }

    /**
     * Receives NDEF discoveries matched by the filter in registerNfcReceiver; it only optionally
     * waits for a debugger and logs.
     */
    private BroadcastReceiver nfcIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DebugFlags.waitForDebugger) {
                Debug.waitForDebugger();
            }
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "ProximityService BroadcastReceiver mNfcIntentReceiver OnReceive");
            }
        }

    };

    /**
     * Runs on its own thread for a network marked validating. It asks ReferrerHandler to discover
     * the network, flushes queued events, clears the validating flag and stamps the discovery
     * time. If discovery left a positive offer state and the network is new (0) or exited (3), it
     * enters it: state 1, new visit, enter event with code 1. The network is persisted in every
     * case, which takes it out of the validating branch of handleWifiFound.
     */
    public class WifiNetworkDiscoveryRunner implements Runnable {

        private WifiNetwork wifiNetwork;

        WifiNetworkDiscoveryRunner(WifiNetwork network) {
            wifiNetwork = network;
        }

        @Override
        public void run() {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "mTriggerWifinetworkDiscovery - starting.");
            }
            DebugFlags settings = ProximitySettings.getInstance();
            ReferrerHandler rh = new ReferrerHandler(appContext);
            rh.discoverWifiNetwork(wifiNetwork);
            eventSender.flush(settings.getEventFlushDelay());
            wifiNetwork.setValidating(false);
            // A separate clock stamps the discovery time; the shared clock is refreshed again
            // before the entry timestamps.
            Clock wifiClock = createClock();
            wifiClock.refresh();
            wifiNetwork.setDiscoveredTime(wifiClock.getTime());

            int wifiState = wifiNetwork.getState();
            // 0: new, 3: exited
            if (wifiNetwork.getOfferState() > 0 && (wifiState == 0
                    || wifiState == 3)) {

                wifiNetwork.setState(1);
                clock.refresh();
                wifiNetwork.setLastSeenTime(clock.getTime());
                wifiNetwork.startNewVisit();
                wifiNetwork.setStateStartTime(clock.getTime());

                VisitEvent event = wifiNetwork.getEvent(appContext, EventType.ENTER_EVENT);

                if (event != null ) {
                    if (event.isDelayed()) {
                        DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                                1, wifiNetwork);
                        DelayedEventQueue.getInstance(appContext).add(appContext, delayed);

                    } else {
                        getEventStore(appContext).storeEvent(1, wifiNetwork, event);

                    }
                    event.markTriggered(appContext, clock.getTime());

                    wifiNetwork.recordEvent(EventType.ENTER_EVENT, event);

                }
                eventSender.trackEvent(appContext, wifiNetwork, EventSource.swWifiEnter);
            }
            WifiNetworkList.getInstance(appContext).updateNetwork(wifiNetwork);
        }
    }

    /**
     * Runs on its own thread for a beacon marked validating. After discovery and an event flush it
     * clears the validating flag; a beacon with a positive valid count that is new (0) or exited
     * (3) is entered with state 1, a new visit, fresh expiry and an enter event with code 1. Any
     * other beacon only has its last-seen time, expiry and checked time refreshed. Both branches
     * persist the beacon.
     */
    public class BeaconDiscoveryRunner implements Runnable {

        private Beacon beacon;


        BeaconDiscoveryRunner(Beacon b) {
            beacon = b;
        }

        @Override
        public void run() {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "mTriggerBeaconDiscovery - starting.");
            }
            DebugFlags settings = ProximitySettings.getInstance();
            ReferrerHandler rh = new ReferrerHandler(appContext);
            rh.discoverBeacon(beacon);

            eventSender.flush(settings.getEventFlushDelay());

            beacon.setValidating(false);
            int beaconState = beacon.getState();

            // 0: new, 3: exited
            if (beacon.getValidCount() > 0 && (beaconState == 0
                    || beaconState == 3)) {

                beacon.setState(1);

                clock.refresh();
                beacon.setLastSeenTime(clock.getTime());
                beacon.setStateStartTime(clock.getTime());
                beacon.startNewVisit();
                beacon.setExpiry(settings.getBeaconExpiry());

                VisitEvent event = beacon.getEvent(appContext, EventType.ENTER_EVENT);

                if (event != null ) {
                    if (event.isDelayed()) {
                        DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                                1, beacon);
                        DelayedEventQueue.getInstance(appContext).add(appContext, delayed);

                    } else {
                        getEventStore(appContext).storeEvent(1, beacon, event);

                    }
                    event.markTriggered(appContext, clock.getTime());

                    beacon.recordEvent(EventType.ENTER_EVENT, event);

                }
                BeaconList.getInstance(appContext).updateBeacon(beacon);
                eventSender.trackEvent(appContext, beacon, EventSource.swBleEnter);
            } else {
                clock.refresh();
                beacon.setLastSeenTime(clock.getTime());
                beacon.setExpiry(settings.getBeaconExpiry());
                beacon.setCheckedTime(clock.getTime());
                BeaconList.getInstance(appContext).updateBeacon(beacon);
            }


        }
    }

    /**
     * Collects the location, Wi-Fi and connectivity managers plus Bluetooth and NFC enabled flags
     * and passes them to ReferrerHandler.trackAppStart on the worker thread started by
     * sendAppStartEvent.
     */
    public class AppStartTrackingRunner implements Runnable {

        @Override
        public void run() {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "App start Tracking - starting.");
            }
            ReferrerHandler referrerHandler = new ReferrerHandler(appContext);

            BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
            NfcManager nfcManager = (NfcManager) appContext.getSystemService(Context.NFC_SERVICE);
            NfcAdapter nfcAdapter = null;
            if (nfcManager != null) {
                nfcAdapter = nfcManager.getDefaultAdapter();
            }
            LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connectMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Bluetooth is reported as disabled when there is no adapter, when the cached
            // permission is not granted, or when isEnabled throws.
            boolean btEnabled = false;
            try {
                if (mBTAdapter != null) {
                    if (bluetoothPermission == PackageManager.PERMISSION_GRANTED) {
                        btEnabled = mBTAdapter.isEnabled();
                    }
                }
            } catch (Exception e) {
                Logger.error(appContext, "ProximitySDK", "AppStartTrackingServerRunner: error getting bluetooth enabled " + e.getMessage());
            }

            // NFC counts as enabled only with an adapter that reports enabled; a device without
            // NFC yields false.
            boolean nfcEnabled = (nfcAdapter != null && nfcAdapter.isEnabled());

            referrerHandler.trackAppStart(manager, wifiManager, connectMgr, btEnabled, nfcEnabled);
        }
    }

    /**
     * Started by sendInstallEvent whenever checkAppVersion sees a new package and version
     * identifier.
     */
    public class InstallTrackingRunner implements Runnable {

        @Override
        public void run() {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "Install Tracking - starting.");
            }
            ReferrerHandler referrerHandler = new ReferrerHandler(appContext);
            referrerHandler.trackInstall("");
        }
    }

    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {

        // Applies one scan sighting to the configured network with the same SSID, if any. A
        // validating network only gets its last-seen time; one needing discovery is marked
        // validating and handed to a WifiNetworkDiscoveryRunner thread. Otherwise state 3
        // re-enters with an enter event (code 1) and state 1 becomes dwelling (code 2) once the
        // dwell delay has passed; both return. State 2 and unknown states return unchanged, so
        // only state 0 reaches the offer-state switch below.
        private void handleWifiFound(String ssid, ArrayList<WifiNetwork> networks) {
            WifiNetwork wifiVisit = findWifiVisit(ssid, networks);
            if (wifiVisit != null) {
                if (wifiVisit.isValidating()) {
                    clock.refresh();
                    wifiVisit.setLastSeenTime(clock.getTime());

                    WifiNetworkList.getInstance(appContext).updateNetwork(wifiVisit);
                } else if (wifiVisit.needsDiscovery()) {
                    wifiVisit.setValidating(true);
                    // Uses the clock value refreshed in onReceive for the whole scan batch.
                    wifiVisit.setLastSeenTime(clock.getTime());
                    WifiNetworkList.getInstance(appContext).updateNetwork(wifiVisit);

                    WifiNetworkDiscoveryRunner dr = new WifiNetworkDiscoveryRunner(wifiVisit);
                    Thread t = new Thread(dr);
                    t.start();
                } else {
                    int wifiState = wifiVisit.getState();
                    switch (wifiState) {
                        case 0:
                            break;
                        case 3: {
                            wifiVisit.setState(1);
                            wifiVisit.setLastSeenTime(clock.getTime());
                            wifiVisit.startNewVisit();
                            wifiVisit.setStateStartTime(clock.getTime());
                            VisitEvent event = wifiVisit.getEvent(appContext, EventType.ENTER_EVENT);
                            if (event != null) {
                                if (event.isDelayed()) {
                                    DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                                            1, wifiVisit);
                                    DelayedEventQueue.getInstance(appContext).add(appContext, delayed);

                                } else {
                                    getEventStore(appContext).storeEvent(1, wifiVisit, event);

                                }
                                event.markTriggered(appContext, clock.getTime());

                                wifiVisit.recordEvent(EventType.ENTER_EVENT, event);

                            }

                            WifiNetworkList.getInstance(appContext).updateNetwork(wifiVisit);
                            eventSender.trackEvent(appContext, wifiVisit, EventSource.swWifiEnter);

                            if (DebugFlags.debug) {
                                Logger.info(appContext, "ProximitySDK", "(RE)Entered Wifi Network " + wifiVisit.getSsid());
                            }
                            return;
                        }
                        case 1: {
                            // The dwell delay is in seconds. With a delay of 60 and entry at
                            // 1000000 ms, a sighting at 1060000 gives 60000 <= 60000 and stays
                            // inside, while one at 1060001 moves to dwelling.
                            long dwellDelayMillis = wifiVisit.getDwellDelay() * 1000L;
                            long wifiVisitInsideStartTime = wifiVisit.getStateStartTime();
                            long visitTimeFromLastTransition = clock.getTime() - wifiVisitInsideStartTime;
                            if (visitTimeFromLastTransition <= dwellDelayMillis) {
                                return;
                            }
                            wifiVisit.setState(2);
                            wifiVisit.setLastSeenTime(clock.getTime());
                            VisitEvent event = wifiVisit.getEvent(appContext, EventType.DWELL_EVENT);
                            if (event != null) {
                                if (event.isDelayed()) {
                                    DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                                            2, wifiVisit);
                                    DelayedEventQueue.getInstance(appContext).add(appContext, delayed);

                                } else {
                                    getEventStore(appContext).storeEvent(2, wifiVisit, event);

                                }

                                event.markTriggered(appContext, clock.getTime());

                                wifiVisit.recordEvent(EventType.DWELL_EVENT, event);

                            }

                            WifiNetworkList.getInstance(appContext).updateNetwork(wifiVisit);
                            eventSender.trackEvent(appContext, wifiVisit, EventSource.swWifiDwell);
                            if (DebugFlags.debug) {
                                Logger.info(appContext, "ProximitySDK", "Dwelled Wifi Network " + wifiVisit.getSsid());
                            }
                            return;
                        }
                        default:
                            return;
                    }

                    // Reached only for state 0: an offer state of -1 starts discovery again, 1 may
                    // auto-connect, and any other value does nothing.
                    int wifiOfferState = wifiVisit.getOfferState();
                    switch (wifiOfferState) {
                        case -1: //Not set
                            wifiVisit.setValidating(true);
                            WifiNetworkList.getInstance(appContext).updateNetwork(wifiVisit);
                            WifiNetworkDiscoveryRunner dr = new WifiNetworkDiscoveryRunner(wifiVisit);
                            Thread t = new Thread(dr);
                            t.start();
                            break;
                        case 1: //enter
                            if (DebugFlags.debug) {
                                Logger.info(appContext, "ProximitySDK", "Entered Wifi Network " + wifiVisit.getSsid());
                            }
                            String connectedSsid = WifiNetworkList.getInstance(appContext).getConnectedSsid();
                            // Auto-connect is tried only when the device is not already on this
                            // SSID and the network's auto-connect value is positive; the SSID
                            // compared is the one from the scan result.
                            if (connectedSsid == null || !ssid.equals(connectedSsid)) {
                                if (wifiVisit.getAutoConnect() > 0) {
                                    if (DebugFlags.debug) {
                                        Logger.info(appContext, "ProximitySDK", "Offer to connect to Wifi Network " + ssid);
                                    }
                                    connectWifiNetwork(wifiVisit);
                                    if (DebugFlags.debug)
                                        Logger.info(appContext, "ProximitySDK", "Skipping offer and auto-connecting to Wifi Network " + ssid);

                                }
                            } else {
                                if (DebugFlags.debug)
                                    Logger.info(appContext, "ProximitySDK", "Already Connected to Wifi Network " + WifiNetworkList.getInstance(appContext).getConnectedSsid());
                            }

                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Drops a whole batch arriving less than 500 ms after the last accepted one: last at 10000
        // and now 10400 is skipped, 10500 is processed. For each result inside the entry RSSI
        // window it first updates the matching network, then builds a WifiScanResult with level,
        // frequency, signal bucket and, when known, the last location, and passes it to the
        // per-fence scan caches.
        private void processScanResults(List<ScanResult> scanResults,    ArrayList<WifiNetwork> networks) {

            if ((clock.getTime() - lastWifiScanTime) < 500) {
                if (DebugFlags.debug) {
                    Logger.info(appContext, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION - skipping too soon");
                }
            } else {
                if (scanResults != null && scanResults.size() > 0) {
                    lastWifiScanTime = clock.getTime();
                    for (ScanResult result : scanResults) {
                        int rssi = result.level;
                        if (!isRssiAboveWifiMin(rssi)) {
                            continue;
                        }
                        // calculateSignalLevel maps the RSSI onto 5 buckets, 0 to 4; that bucket
                        // is stored as the signal level next to the raw level.
                        int accuracy = WifiManager.calculateSignalLevel(rssi, 5);
                        String foundSsid = result.SSID;
                        String foundBssid = result.BSSID;
                        handleWifiFound(foundSsid, networks);


                        String recordId = "";
                        WifiScanResult wifiScanResult = new WifiScanResult(foundSsid, foundBssid, recordId);

                        // Collect wifi data for logScans
                        wifiScanResult.setLevel(result.level);
                        wifiScanResult.setFrequency(result.frequency);

                        wifiScanResult.setDescription(result.toString());

                        // A new LastLocationProvider is asked for every result, so each result
                        // carries the latest fix known when it is handled; altitude, speed and
                        // bearing are copied only when the fix has them.
                        Location loc = getLastLocation();

                        if (loc != null) {
                            wifiScanResult.setLatitude(loc.getLatitude());
                            wifiScanResult.setLongitude(loc.getLongitude());
                            wifiScanResult.setLocationTime(loc.getTime());
                            wifiScanResult.setAccuracy(loc.getAccuracy());

                            if (loc.hasAltitude()) {
                                wifiScanResult.setAltitude(loc.getAltitude());
                            }
                            if (loc.hasSpeed()) {
                                wifiScanResult.setSpeed(loc.getSpeed());
                            }
                            if (loc.hasBearing()) {
                                wifiScanResult.setBearing(loc.getBearing());
                            }
                        }
                        wifiScanResult.setScanTime(clock.getTime());
                        wifiScanResult.setSignalLevel(accuracy);

                        if (DebugFlags.debug) {
                            Logger.info(appContext, "ProximitySDK", "BSSID " + foundBssid + " SSID " + foundSsid + " accuracy " + accuracy + " - " + rssi);
                        }

                        notifyWifiListeners(wifiScanResult);
                    }
                }
            }
        }

        // Linear search returning the first network whose SSID equals the scanned one exactly,
        // case included, or null; handleWifiFound ignores SSIDs that are not configured.
        private WifiNetwork findWifiVisit(String ssid, ArrayList<WifiNetwork> networks) {
            WifiNetwork result = null;
            for (WifiNetwork wifiNetwork : networks) {
                if (ssid.equals(wifiNetwork.getSsid())) {
                    result = wifiNetwork;
                    break;
                }
            }
            return result;
        }

        // Exits every inside or dwelling network that has no result in this batch with the same
        // SSID and an RSSI strictly between the exit minimum and the maximum. It uses
        // getWifiExitMinRssi rather than the entry minimum, so the cut-off for staying can differ
        // from the one for entering. An exit sets state 3, emits the exit event with code 3,
        // persists the network, and tracks both the visit and the last location.
        private void checkWifiExits(List<ScanResult> scanResults,  ArrayList<WifiNetwork> networks) {
            for (WifiNetwork wifiNetwork : networks) {
                int wifiState = wifiNetwork.getState();
                // 1: inside, 2: dwelling
                if (wifiState != 1 && wifiState != 2) {
                    continue;
                }
                boolean found = false;
                // The loop keeps going after a match; any single access point with this SSID and a
                // qualifying RSSI keeps the network inside.
                for (ScanResult result : scanResults) {
                    if (result.SSID.equals(wifiNetwork.getSsid()) && isRssiWithinWifiBounds(result.level)) {
                        found = true;
                    }
                }

                if (!found) {
                    wifiState = wifiNetwork.getState();
                    if (wifiState == 1 ||
                            wifiState == 2) {
                        wifiNetwork.setState(3);
                        wifiNetwork.setLastSeenTime(clock.getTime());

                        VisitEvent event = wifiNetwork.getEvent(appContext, EventType.EXIT_EVENT);

                        if (event != null) {
                            if (event.isDelayed()) {
                                DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                                        3, wifiNetwork);
                                DelayedEventQueue.getInstance(appContext).add(appContext, delayed);

                            } else {
                                getEventStore(appContext).storeEvent(3, wifiNetwork, event);
                            }

                            event.markTriggered(appContext, clock.getTime());

                            wifiNetwork.recordEvent(EventType.EXIT_EVENT, event);
                        }
                        WifiNetworkList.getInstance(appContext).updateNetwork(wifiNetwork);
                        if (DebugFlags.debug) {
                            Logger.info(appContext, "ProximitySDK", "queueing wifi exit transition for " + wifiNetwork.getSsid() + " for visit " + wifiNetwork.getVisitId());
                        }
                        eventSender.trackEvent(appContext, wifiNetwork, EventSource.swWifiExit);
                        eventSender.trackLocationEvent(getLastLocation(), wifiNetwork, EventSource.swWifiExit);
                    } else {
                        if (DebugFlags.debug) {
                            Logger.info(appContext, "ProximitySDK", "Exiting wifi " + wifiNetwork.getSsid() + " but state is not entered or dwelled: " + wifiNetwork.getState());
                        }
                    }
                    if (DebugFlags.debug) {
                        Logger.info(appContext, "ProximitySDK", "Exiting Wifi Network "
                                + wifiNetwork.getSsid());
                    }
                }
            }
        }


        // Checks the command extra before the action, so an intent carrying command "stop" stops
        // the service whatever its action. Scan results need the cached Wi-Fi access permission
        // and fine location; exits are checked before new sightings are applied. BLE scanning is
        // re-evaluated after every scan broadcast, even when permissions block the Wi-Fi part.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DebugFlags.waitForDebugger) {
                Debug.waitForDebugger();
            }
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "ProximityService BroadcastReceiver OnReceive");
            }
            String action = intent.getAction();
            String command = intent.getStringExtra("command");
            if ("bootstrap".equals(command)) {
                if (DebugFlags.debug) {
                    Log.i("ProximitySDK", "Bootstrap Command received");
                }

            } else if ("stop".equals(command)) {
                if (DebugFlags.debug) {
                    Log.i("ProximitySDK", "Stop Command received");
                }
                // stopSelf with the last start id does nothing if a newer start request has
                // arrived since.
                stopSelf(lastStartId);
            } else if ("com.smartwhere.proximity.permissionRequestResult".equalsIgnoreCase(action)) {
                if (DebugFlags.debug) {
                    Log.i("ProximitySDK", "com.smartwhere.proximity.permissionRequestResult received");
                }
                // The result string is handed to the monitoring control, which stores it with the
                // current time as the new permission state.
                if (monitorControlRunner != null && intent.hasExtra("com.smartwhere.proximity.permissionRequestResult")) {
                    monitorControlRunner.updatePermissionState(intent.getStringExtra("com.smartwhere.proximity.permissionRequestResult"));
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                if (DebugFlags.debug) {
                    Log.i("ProximitySDK", "ACTION_BATTERY_CHANGED intent received");
                }

            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                clock.refresh();
                if (DebugFlags.debug) {
                    Logger.info(context, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION received");
                }
                // The wifiManager null check covers broadcasts that arrive before onStartCommand
                // has fetched the manager.
                if (wifiManager != null && accessWifiStatePermission == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    List<ScanResult> scanResults = wifiManager.getScanResults();

                    if (DebugFlags.debug) {
                        Logger.info(context, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION: " + scanResults.toString());
                    }

                    ArrayList<WifiNetwork> networks = WifiNetworkList.getInstance(context).getNetworks();
                    if (scanResults != null && networks != null) {
                        checkWifiExits(scanResults, networks);
                        processScanResults(scanResults, networks);
                    }
                }
                // Runs on every scan broadcast so BLE scanning follows the current Wi-Fi and fence
                // tracking states.
                updateBleScanState();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // Keeps one connected SSID in WifiNetworkList. A Wi-Fi connection to B while A is
                // stored gives A a disconnect event (code 5), then B becomes connected with a
                // connect event (code 4). With nothing stored only the connect fires, and a
                // broadcast for the same SSID fires neither. A connected network of another type
                // disconnects the stored SSID and clears SSID and BSSID; a NetworkInfo that is not
                // connected changes nothing.
                if (changeWifiStatePermission == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (DebugFlags.debug) {
                        Logger.info(context, "ProximitySDK", "NETWORK_STATE_CHANGED_ACTION received");
                    }
                    if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            String conType = networkInfo.getTypeName();
                            if (conType != null && conType.equals("WIFI")) {
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                if (wifiInfo != null) {
                                    String connectedSsid = wifiInfo.getSSID();
                                    // getSSID returns the name wrapped in double quotes; stripping
                                    // them lets it match the unquoted SSIDs kept in the network
                                    // list.
                                    connectedSsid = connectedSsid.replace("\"", "");
                                    if (WifiNetworkList.getInstance(context).getConnectedSsid() != null && !connectedSsid.equals(WifiNetworkList.getInstance(context).getConnectedSsid())) {
                                        WifiNetwork wn = WifiNetworkList.getInstance(context).getNetworkBySsid(WifiNetworkList.getInstance(context).getConnectedSsid());
                                        if (wn != null) {
                                            VisitEvent event = wn.getEvent(context, EventType.DISCONNECT_EVENT);

                                            if (event != null) {
                                                if (event.isDelayed()) {
                                                    DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                                                            5, wn);
                                                    DelayedEventQueue.getInstance(context).add(context, delayed);

                                                } else {
                                                    getEventStore(context).storeEvent(5, wn, event);

                                                }
                                                event.markTriggered(context, clock.getTime());

                                                wn.recordEvent(EventType.DISCONNECT_EVENT, event);
                                            }
                                            WifiNetworkList.getInstance(context).updateNetwork(wn);
                                            eventSender.trackEvent(context, wn, EventSource.swWifiDisconnect);
                                        }
                                    }
                                    if (!connectedSsid.equals(WifiNetworkList.getInstance(context).getConnectedSsid())) {
                                        WifiNetworkList.getInstance(context).setConnectedSsid(connectedSsid);
                                        WifiNetwork wn = WifiNetworkList.getInstance(context).getNetworkBySsid(connectedSsid);
                                        if (wn != null) {
                                            VisitEvent event = wn.getEvent(context, EventType.CONNECT_EVENT);
                                            if (event != null) {
                                                if (event.isDelayed()) {
                                                    DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                                                            4, wn);
                                                    DelayedEventQueue.getInstance(context).add(context, delayed);

                                                } else {
                                                    getEventStore(context).storeEvent(4, wn, event);

                                                }
                                                event.markTriggered(context, clock.getTime());

                                                wn.recordEvent(EventType.CONNECT_EVENT, event);
                                            }
                                            WifiNetworkList.getInstance(context).updateNetwork(wn);

                                            eventSender.trackEvent(context, wn, EventSource.swWifiConnect);
                                        }
                                    }

                                    if (DebugFlags.debug) {
                                        Logger.info(context, "ProximitySDK", "Connected to Wifi Network " + wifiInfo.getSSID());
                                    }
                                    // The BSSID comes from the broadcast extra rather than from
                                    // wifiInfo and is recorded on every Wi-Fi connect broadcast,
                                    // even when the SSID did not change.
                                    WifiNetworkList.getInstance(context).setConnectedBssid(intent.getStringExtra(WifiManager.EXTRA_BSSID));
                                } else {
                                    if (DebugFlags.debug) {
                                        Logger.error(context, "ProximitySDK", "wifiInfo is null");
                                    }
                                }
                            } else {

                                // Only a stored SSID that matches a configured network produces
                                // the disconnect event; the stored SSID and BSSID are cleared
                                // either way.
                                if (WifiNetworkList.getInstance(context).getConnectedSsid() != null) {
                                    WifiNetwork wn = WifiNetworkList.getInstance(context).getNetworkBySsid(WifiNetworkList.getInstance(context).getConnectedSsid());
                                    if (wn != null) {
                                        VisitEvent event = wn.getEvent(context, EventType.DISCONNECT_EVENT);
                                        if (event != null) {
                                            if (event.isDelayed()) {
                                                DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                                                        5, wn);
                                                DelayedEventQueue.getInstance(context).add(context, delayed);

                                            } else {
                                                getEventStore(context).storeEvent(5, wn, event);

                                            }
                                            event.markTriggered(context, clock.getTime());

                                            wn.recordEvent(EventType.DISCONNECT_EVENT, event);
                                        }
                                        WifiNetworkList.getInstance(context).updateNetwork(wn);

                                        eventSender.trackEvent(context, wn, EventSource.swWifiDisconnect);
                                    }
                                }
                                WifiNetworkList.getInstance(context).setConnectedSsid(null);
                                WifiNetworkList.getInstance(context).setConnectedBssid(null);
                            }
                        }
                    }
                }
            }

        }
    };


    /**
     * Binding returns an empty LocalBinder; when the client unbinds, onUnbind stops the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /*
     * Methods for ConnectionCallbacks
     */
    @Override
    public void onConnected(Bundle arg0) {
        // Runs once the Google API client connects. It builds both location requests, registers
        // background updates, and removes all fences registered through the client. It then checks
        // for an install or upgrade, sends app-start tracking, schedules the Wi-Fi loader (10 s if
        // due, else the remaining delay) and, with fused location, the geofence loader the same
        // way, and finally starts region logging and the location task. Everything after the
        // connected check runs even if the client is no longer connected.
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "Google Play on Connected triggered");
        }
        if (googleApiClient != null && googleApiClient.isConnected()) {

            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "onConnected: new GeofenceServerRunner().removeAllFencesFromGooglePlay()");
            }

            createLocationRequest();

            createBackgroundLocationRequest();

            LocationUpdater.setGoogleApiClient(googleApiClient);

            LocationUpdater.requestUpdates(appContext, backgroundLocationRequest, locationProvider);

            // All fences registered through the client are removed before the geofence loader is
            // scheduled further down.
            new GeofenceLoader(appContext).removeAllFences();
        }

        checkAppVersion(appContext);

        sendAppStartEvent();

        TimerStore timers = TimerStore.getInstance(appContext);
        long currentTime = System.currentTimeMillis();
        //WiFi & BT
        if (timers.isWifiLoadDue(currentTime)) {
            new WifiLoader(appContext).schedule(10000);
        } else {
            new WifiLoader(appContext).schedule(timers.getWifiLoadDelay(currentTime));
        }

        //GeoFences
        if (gmsLocationAvailable) {
            if (timers.isGeofenceLoadDue(currentTime)) {
                new GeofenceLoader(appContext).schedule(10000);
            } else {
                new GeofenceLoader(appContext).schedule(timers.getGeofenceLoadDelay(currentTime));
            }
        }
        regionMonitorHandler.post(regionLoggingTask);
        locationUpdateHandler.post(locationUpdateTask);
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        // Only clears the connecting flag; a later call to startProximityMonitoring, for example
        // after a new permission grant, tries again.
        connecting = false;
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "onConnectionSuspended: Connection suspended");
        }
        if (googleApiClient != null) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "onConnectionSuspended: connecting...");
            }
            // Reconnects the same client; a successful reconnect reruns all of onConnected,
            // including scheduling the loaders again.
            googleApiClient.connect();
        } else {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "onConnectionSuspended: mGoogleApiClient is null.");
            }
        }
    }

    /**
     * Flushes periodic visits when enabled and reposts itself every 1000 ms.
     */
    protected Runnable periodicScanTask = new Runnable() {
        @Override
        public void run() {
            //flushes periodic visits
            if (settings.isPeriodicVisitsEnabled()) {
                VisitManager visitManager = new VisitManager(appContext, ProximitySettings.getInstance());
                visitManager.flushPeriodicVisits();
            }
            // Removing pending copies before reposting keeps a single instance queued however
            // often the task is posted.
            periodicHandler.removeCallbacks(periodicScanTask);
            periodicHandler.postDelayed(periodicScanTask, 1000 * 1);

        }
    };

    private class ProximityMonitoringControl implements Runnable {

        /**
         * Last observed fine-location grant; run() compares it with the live value once a second
         * and flips it when the two differ.
         */
        private boolean permissionGranted = false;
        private Context context;
        private Handler handler;
        /**
         * Two-element array [state, time in ms] read from the "sw_perm" store, replaced by
         * updatePermissionState.
         */
        private String[] permissionState;

        /**
         * Runs on the caller's thread, the main thread when called from onCreate. With fine
         * location granted it starts monitoring unless TimerStore reports dormant or
         * ReferrerHandler has not yet contacted the server. Without it, it clears the stored
         * fence, beacon and Wi-Fi lists and may launch the permission activity.
         */
        public ProximityMonitoringControl(Context context, Handler handler) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "Proximity Monitoring Control.");
            }
            this.context = context;
            this.handler = handler;
            permissionState = readPermissionState(this.context);

            ReferrerHandler referrerHandler = new ReferrerHandler(this.context);
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
                if (TimerStore.getInstance(this.context).isDormant()) {
                    if (DebugFlags.debug) {
                        Logger.info(this.context, "ProximitySDK", "Proximity Monitoring Control.  Dormant.");

                    }
                } else {
                    if (referrerHandler.hasContactedServer()) {
                        startProximityMonitoring();
                    } else {
                        if (DebugFlags.debug) {
                            Logger.info(this.context, "ProximitySDK", "Proximity Monitoring Control. Have not made server contact.");
                        }
                    }
                }
            } else {
                clearStoredLists();
                showPermissionRequest(permissionState);
            }
        }

        /**
         * Launches the permission activity only when DebugFlags enables permission requests, with
         * a reason derived from the stored state and the milliseconds since the stored time.
         */
        private void showPermissionRequest(String[] permissionState) {
            String deniedState = permissionState[0];
            String deniedTime = permissionState[1];
            if (DebugFlags.isPermissionRequestEnabled()) {
                Intent i = getPermissionActivityIntent();
                // The context here is the application context, and starting an activity from
                // outside an activity requires FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction("proximity-permission-request");
                i.putExtra("proximity-permission-request-reason", getRequestReason(deniedState));
                i.putExtra("proximity-permission-time-since-last-request", timeSinceLastRequest(deniedTime));
                this.context.startActivity(i);
            }
        }

        /**
         * Compares the live fine-location check with permissionGranted without updating it; run()
         * flips the flag. The log names the new state, "Revoked" when it had been granted.
         */
        private boolean hasPermissionChanged() {

            boolean result = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;

            if (permissionGranted != result) {
                if (DebugFlags.debug) {
                    Log.i("ProximitySDK", "Proximity Monitoring Control permission grant has changed to " + (permissionGranted ? "Revoked" : "Granted"));
                }
                return true;
            } else {
                return false;
            }
        }


        /**
         * Uses the activity class named in DebugFlags when one is set and loadable; an unknown
         * class name is logged and falls back to ProximityActivity.
         */
        private Intent getPermissionActivityIntent() {

            Class<?> locationActivityClass = null;

            if (!DebugFlags.getPermissionActivityClassName().equals("")) {
                try {
                    locationActivityClass = Class.forName(DebugFlags.getPermissionActivityClassName());
                } catch (ClassNotFoundException e) {
                    if (DebugFlags.debug) {
                        Log.e("ProximitySDK", "Location Permission Activity: " + e.getMessage());
                    }
                }
            }
            if (locationActivityClass != null) {
                return new Intent(this.context, locationActivityClass);
            }
            return new Intent(this.context, ProximityActivity.class);
        }

        /**
         * Returns "0" for a stored time of "0", otherwise now minus the stored time as a decimal
         * string: a stored 1000 read at 61000 gives "60000". Long.valueOf throws
         * NumberFormatException for a non-numeric time.
         */
        private String timeSinceLastRequest(String lastRequestTime) {
            String result = "0";
            if (!lastRequestTime.equalsIgnoreCase("0")) {
                long diff = System.currentTimeMillis() - Long.valueOf(lastRequestTime);
                result = String.valueOf(diff);
            }
            return result;

        }

        /**
         * Maps the stored state, ignoring case: empty gives "first-request", "true" gives
         * "user-revoked" and rewrites the stored state to "false", so the next request reports
         * "user-denied", and "false" gives "user-denied". Anything else gives "unknown".
         */
        private String getRequestReason(String deniedReason) {
            String result = "unknown";
            if (deniedReason.equalsIgnoreCase("")) {
                result = "first-request";
            } else if (deniedReason.equalsIgnoreCase("true")) {
                updatePermissionState("false");
                result = "user-revoked";
            } else if (deniedReason.equalsIgnoreCase("false")) {
                result = "user-denied";
            }
            return result;
        }

        /**
         * Persists the result with the current time and keeps the parsed pair, or the default ["",
         * "0"] if writing fails.
         */
        public void updatePermissionState(String result) {
            permissionState = writePermissionState(this.context, result);
        }

        /**
         * Polls every second until interrupted, which onDestroy does. A revocation disables BLE
         * scanning, asks the main handler to stop monitoring (arg1 2) and shows the permission
         * request; a new grant asks it to start (arg1 1). The flag flips before the message is
         * sent, so each change is acted on once.
         */
        @Override
        public void run() {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "Proximity Monitoring Control thread start.");
            }
            try {
                while (!Thread.interrupted()) {
                    Thread.sleep(1000);
                    if (hasPermissionChanged()) {
                        if (this.permissionGranted) {
                            permissionGranted = false;

                            if (bleScanControl != null) {
                                bleScanControl.disable();
                            }
                            // A fresh Message is sent for each change; the handler only reads
                            // arg1.
                            Message msg = new Message();
                            msg.arg1 = 2;
                            handler.sendMessage(msg);
                            showPermissionRequest(permissionState);
                        } else {
                            permissionGranted = true;
                            Message msg = new Message();
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }
            } catch (InterruptedException e) {
                if (DebugFlags.debug) {
                    Log.i("ProximitySDK", "Proximity Monitoring Control has been interrupted.");
                }
            }
        }
    }

    /**
     * Requests fused updates with the foreground request while FenceList reports being inside a
     * fence and with the background request otherwise. Until onConnected has built the needed
     * request it returns without requesting anything.
     */
    protected Runnable locationUpdateTask = new Runnable() {

        @Override
        public void run() {
            Location lastKnownLocation = locationProvider.getLastLocation();
            if (DebugFlags.debug) {
                if (lastKnownLocation != null) {
                    String message = String.format(
                            "mTriggerLocationUpdate (location trace) - starting. lastKnowLocation %f %f %f #fences %d",
                            lastKnownLocation.getLatitude(),
                            lastKnownLocation.getLongitude(),
                            lastKnownLocation.getAccuracy(), FenceList.getInstance(appContext).getCount());
                    Log.i("ProximitySDK", message);
                } else {
                    String message = String.format(
                            "mTriggerLocationUpdate (location trace) - starting. lastKnowLocation unknown #fences %d",
                            FenceList.getInstance(appContext).getCount());
                    Log.i("ProximitySDK", message);
                }
            }
            LocationRequest lr = null;
            // Being inside a fence selects the foreground request, which is built from the
            // foreground settings rather than the background ones.
            if (FenceList.getInstance(appContext).isInsideFence()) {
                if (locationRequest == null) {
                    return;
                }
                if (DebugFlags.debug) {
                    Logger.info(appContext, "ProximitySDK", String.format(Locale.US,
                            "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d",
                            locationRequest.getPriority(), locationRequest.getInterval(), locationRequest.getFastestInterval()));
                }
                lr = locationRequest;
            } else {
                if (backgroundLocationRequest == null) {
                    return;
                }
                if (DebugFlags.debug) {
                    Logger.info(appContext, "ProximitySDK", String.format(Locale.US,
                            "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d",
                            backgroundLocationRequest.getPriority(), backgroundLocationRequest.getInterval(), backgroundLocationRequest.getFastestInterval()));
                }
                lr = backgroundLocationRequest;
            }
            LocationUpdater.requestUpdates(appContext, lr, locationProvider);
        }
    };

    /**
     * Switches back to background-rate updates instead of removing them. stopProximityMonitoring2
     * runs it directly and then removes updates entirely; with no locationProvider it does
     * nothing.
     */
    protected Runnable stopLocationUpdateTask = new Runnable() {

        @Override
        public void run() {
            if (locationProvider != null) {
                Location lastKnownLocation = locationProvider.getLastLocation();
                if (DebugFlags.debug) {
                    if (lastKnownLocation != null) {
                        String message = String.format(
                                "mStopTriggerLocationUpdate (location trace) - stopping. lastKnowLocation %f %f %f #fences %d",
                                lastKnownLocation.getLatitude(),
                                lastKnownLocation.getLongitude(),
                                lastKnownLocation.getAccuracy(), FenceList.getInstance(appContext).getCount());
                        Log.i("ProximitySDK", message);
                    } else {
                        String message = String.format(
                                "mStopTriggerLocationUpdate (location trace) - stopping. lastKnowLocation unknown #fences %d",
                                FenceList.getInstance(appContext).getCount());
                        Log.i("ProximitySDK", message);
                    }
                }
                if (backgroundLocationRequest != null) {
                    if (DebugFlags.debug) {
                        Logger.info(appContext, "ProximitySDK", String.format(Locale.US,
                                "mStopTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d",
                                backgroundLocationRequest.getPriority(), backgroundLocationRequest.getInterval(), backgroundLocationRequest.getFastestInterval()));
                    }
                    LocationUpdater.requestUpdates(appContext, backgroundLocationRequest, locationProvider);
                }

            }
        }
    };

    /**
     * Snapshots fences, beacons and Wi-Fi networks as JSON objects with type, name, state and a
     * description, adds the last location from locationProvider and sends everything as a local
     * broadcast. It then reposts regionLoggingTask after the logging interval. A JSONException
     * leaves a partly filled object, which is still added.
     */
    public class MonitoredRegionLogger implements Runnable {
        @Override
        public void run() {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "mTriggerMonitoredRegionLogging - starting.");
            }
            Intent intent = new Intent("proximity-monitored-regions-action");
            ArrayList<FenceEntry> allFences = new ArrayList<>(FenceList.getInstance(appContext).getFences());
            ArrayList<JSONObject> allGeoFences = new ArrayList<>();
            //Get Fences
            for (FenceEntry fenceEntry : allFences) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("type", "Geo");
                    jo.put("name", fenceEntry.getName());
                    jo.put("state", fenceEntry.getState());
                    // The fence description is "lat lon radius" formatted with Locale.US, so
                    // decimals always use a dot.
                    String description = String.format(Locale.US,
                            "%f %f %d",
                            fenceEntry.getLatitude(), fenceEntry.getLongitude(),
                            fenceEntry.getRadius());
                    jo.put("description", description);
                } catch (JSONException e) {
                    if (DebugFlags.debug) {
                        Log.i("ProximitySDK", "mTriggerMonitoredRegionLogging - Fence Exception: " + e.getLocalizedMessage());
                    }
                }
                allGeoFences.add(jo);
            }
            //Get Beacons
            ArrayList<Beacon> allBeacons = BeaconList.getInstance(appContext).getBeacons();
            ArrayList<JSONObject> allBeaconRegions = new ArrayList<>();
            for (Beacon beacon : allBeacons) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("type", "BLE");
                    if (beacon.getName() != null) {
                        jo.put("name", beacon.getName());
                    } else {
                        jo.put("name", "unknown");
                    }
                    if (beacon.getServerName() != null) {
                        jo.put("server_name", beacon.getServerName());
                    } else {
                        jo.put("server_name", "unknown");
                    }
                    jo.put("state", beacon.getState());
                    jo.put("rssi", beacon.getRssi());
                    // The beacon description is "uuid major minor"; name and server_name fall back
                    // to "unknown" when null.
                    String description = String.format(Locale.US, "%s %d %d",
                            beacon.getUuid(), beacon.getMajor(), beacon.getMinor());
                    jo.put("description", description);
                } catch (JSONException e) {
                    if (DebugFlags.debug) {
                        Log.i("ProximitySDK", "mTriggerMonitoredRegionLogging - Beacon Exception: " + e.getLocalizedMessage());
                    }
                }
                allBeaconRegions.add(jo);
            }
            ArrayList<WifiNetwork> networks = WifiNetworkList.getInstance(appContext).getNetworks();
            ArrayList<JSONObject> allWifiNetworks = new ArrayList<>();
            //Get Networks
            for (WifiNetwork wifiNetwork : networks) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("type", "WiFi");
                    jo.put("name", wifiNetwork.getName());
                    jo.put("state", wifiNetwork.getState());

                    String description = String.format("%s",
                            wifiNetwork.getSsid());
                    jo.put("description", description);
                } catch (JSONException e) {
                    if (DebugFlags.debug) {
                        Log.i("ProximitySDK", "mTriggerMonitoredRegionLogging - WiFi Exception: " + e.getLocalizedMessage());
                    }
                }
                allWifiNetworks.add(jo);
            }
            intent.putExtra("geofences", allGeoFences);
            intent.putExtra("beacons", allBeaconRegions);
            intent.putExtra("wifiNetworks", allWifiNetworks);
            intent.putExtra("location", locationProvider.getLastLocation());
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            // Removing pending copies before reposting keeps one logging task queued; the post
            // goes to the static handler from this worker thread.
            regionMonitorHandler.removeCallbacks(regionLoggingTask);
            regionMonitorHandler.postDelayed(regionLoggingTask, ProximitySettings.getInstance().getRegionLoggingInterval());
        }
    }

    /**
     * Empty binder returned by onBind; it exposes no methods.
     */
    public class LocalBinder extends Binder {

    }

    /**
     * Sets the service up once. It publishes the instance, loads stored install parameters, and
     * returns early with started still false when credentials are missing. After that the order
     * matters: checkGmsLocation must run before startLocationListener and before the monitoring
     * control can build the Google API client, and createBleScanControl must run before the
     * control thread may disable scanning.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        // Published first so the static getInstance works for anything started later in this
        // method.
        instance = this;
        appContext = getApplicationContext();
        Logger.info(appContext, "ProximitySDK", "ProximityService version: " + ProximitySettings.getInstance().getSdkVersion());
        DebugFlags.packageName = appContext.getPackageName();
        timerStore = TimerStore.getInstance(appContext);

        HashMap<String, String> params = InstallParams.load(appContext);
        if (params != null) {
            InstallTracker.getInstance().setParams(params);
        }

        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "Debugging enabled");
            Log.i("ProximitySDK", "OnCreate-start");
        }
        if (DebugFlags.waitForDebugger) {
            Debug.waitForDebugger();
        }
        //Check user credentials
        if (checkCredentials()) {//stops service if credentials missing.
            return;
        }

        checkGmsLocation();//set a boolean for google location api availability

        setAdvertiserId();

        // Registered before eventSender exists; this works because broadcasts are delivered on the
        // main thread, which is busy in onCreate until it returns.
        registerScanReceiver();

        registerNfcReceiver();

        createBleScanControl();

        startLocationListener();

        startMonitorControlRunner();

        startTrackingRunner();

        startApplicationDataRunner();

        startDelayedEventRunner();

        started = true;
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "OnCreate-exit");
        }
    }

    /**
     * Without fused location, locationProvider stays null; the location tasks and region logger
     * read it directly.
     */
    private void startLocationListener() {
        if (gmsLocationAvailable) {
            locationProvider = new LocationTracker(appContext, settings);
        }
    }

    /**
     * Settings singleton captured when the instance is constructed; the receiver, region logging,
     * periodic task and network check read it through this field.
     */
    DebugFlags settings = ProximitySettings.getInstance();

    /**
     * Runs on every start request and returns START_NOT_STICKY if onCreate bailed out. Otherwise
     * it remembers the start id, copies user attributes, fetches the Wi-Fi manager before
     * startWifiStateScan needs it, gets the Bluetooth adapter on API 18+, caches permissions, and
     * passes intents that carry an action to VisitManager. START_STICKY asks the system to
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (DebugFlags.debug) {
            Logger.info(appContext, "ProximitySDK", "onStartCommand-start");
        }
        if (!started) {
            return Service.START_NOT_STICKY;
        }

        // Each new start id replaces the previous one, so a stop request only succeeds with the
        // newest id.
        lastStartId = startId;
        loadUserAttributes();
        initWifiManager();
        if (Build.VERSION.SDK_INT >= 18) {
            initBluetoothAdapter();
        }

        startWifiStateScan();
        checkBluetoothFeatures();
        handleServiceCommand(intent);
        if (DebugFlags.debug) {
            Logger.info(appContext, "ProximitySDK", "onStartCommand-exit");
        }

        /*We want this service to continue running until it is explicitly stopped, so return sticky. */
        return Service.START_STICKY;
    }

    /**
     * Returns true, after calling stopSelf, when the API key, secret or app id is null or empty.
     * stopSelf does not end onCreate, so the caller must return at once.
     */
    private boolean checkCredentials() {
        boolean result = false;
        if (DebugFlags.apiKey == null || DebugFlags.apiKey.length() == 0
                || DebugFlags.apiSecret == null || DebugFlags.apiSecret.length() == 0
                || DebugFlags.appId == null || DebugFlags.appId.length() == 0) {
            result = true;
        }
        if (result) {
            Log.i("ProximitySDK", "ProximityService Stopping!  Credentials are not set");
            stopSelf();//Stop the service since credentials are not set.
        }
        return result;

    }

    /**
     * Stops with the last start id, which only succeeds if no newer start request arrived;
     * returning true asks for onRebind when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Stop the service since it is no longer used.
        stopSelf(lastStartId);
        return true;
    }


    /**
     * Tears down in order: stop monitoring, which closes visits while the lists still exist; drop
     * the scan caches; disable BLE; interrupt the worker threads; stop the data runner; cancel and
     * stop delayed events; unregister the receivers; and set all load times to -1.
     */
    @Override
    public void onDestroy() {
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "onDestroy");
        }
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "onDestroy: stopProximityMonitoring()");
        }
        stopProximityMonitoring2();//both Geo and BT
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "onDestroy: SWBeaconScanCache.setInstance(null)");
        }
        BeaconScanCache.setInstance(null);
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "onDestroy: SWWifiScanCache.setInstance(null)");
        }

        WifiScanCache.setInstance(null);
        if (bleScanControl != null) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "onDestroy: mBLEScanControl.disable()");
            }
            bleScanControl.disable();
        }
        if (trackingRunnerThread != null) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "onDestroy: mTrackingRunnerThread.interrupt()");
            }
            trackingRunnerThread.interrupt();
        }
        if (monitorControlThread != null) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "onDestroy: mMonitorControlRunnerThread.interrupt()");
            }
            monitorControlThread.interrupt();
        }

        if (applicationDataRunner != null) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "onDestroy: mApplicationDataRunner.stop()");
            }
            applicationDataRunner.stop();
        }

        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "onDestroy: DelayedActionRunner.cancelAllEvents()");
        }
        DelayedEventQueue.getInstance(appContext).cancelAll(appContext);

        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "onDestroy: DelayedActionRunner.stop()");
        }
        DelayedActionRunner.getInstance(appContext).stop();

        try {
            // Wrapped because onCreate may have returned before registering the receivers, and
            // unregisterReceiver throws for a receiver that was never registered.
            unregisterReceiver(intentReceiver);
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mIntentReceiver)");
            }

        } catch (Exception e) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mIntentReceiver) failed: " + e.getMessage());
            }

        }

        try {
            unregisterReceiver(nfcIntentReceiver);
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mNfcIntentReceiver)");
            }

        } catch (Exception e) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mNfcIntentReceiver) failed: " + e.getMessage());
            }

        }

        // Setting every load time to -1 clears the schedule kept in TimerStore for the next
        // service instance.
        TimerStore timers = TimerStore.getInstance(appContext);
        timers.setApplicationDataLoadTime(-1);//never
        timers.setWifiLoadTime(-1);
        timers.setGeofenceLoadTime(-1);
        super.onDestroy();
    }

    /**
     * Stores "state:millis" under "sw_perm" and returns it split into [state, millis]: "false"
     * written at 1000 gives ["false", "1000"]. On failure it returns the default ["", "0"], which
     * getRequestReason reads as a first request. A state containing ':' would split into more than
     * two parts.
     */
    private String[] writePermissionState(Context context, String state) {

        String[] partialResponse = null;
        long time = System.currentTimeMillis();

        String deniedTime = state + ":" + String.valueOf(time);

        try {
            new KeyValueStore(context).write("sw_perm", deniedTime);
            partialResponse = deniedTime.split(":");
        } catch (Exception e) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "writePermissoinString failed. " + e.getMessage());
            }
            partialResponse = new String[]{"", "0"};
        }
        return partialResponse;
    }

    /**
     * Called from onStartCommand, outside any incoming IPC call, so checkCallingOrSelfPermission
     * checks the app's own BLUETOOTH grant.
     */
    private void checkBluetoothFeatures() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bleSupported = true;
        }
        // Any value other than PERMISSION_GRANTED makes both scan start tasks skip scanning.
        bluetoothPermission = appContext.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);

    }

    /**
     * Caches the Wi-Fi permission results used by the receiver, then requests a scan only when
     * Wi-Fi access and fine location are granted and Wi-Fi is on or background scanning is
     * available. Results arrive later as SCAN_RESULTS_AVAILABLE_ACTION in intentReceiver.
     */
    protected void startWifiStateScan() {

        changeWifiStatePermission = appContext.checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE);
        accessWifiStatePermission = appContext.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE");
        if (accessWifiStatePermission == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 18) {
                // wifiManager comes from initWifiManager, which onStartCommand calls just before
                // this method.
                if ((wifiManager != null) && (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED || wifiManager.isScanAlwaysAvailable())) {
                    try {
                        boolean okay = wifiManager.startScan();
                        if (DebugFlags.debug) {
                            Logger.debug(appContext, "ProximitySDK", "startWifiStateScan: Starting scan.  Returned " + (okay ? "true" : "false"));
                        }
                    } catch (SecurityException e) {
                        if (DebugFlags.debug) {
                            Logger.debug(appContext, "ProximitySDK", "startWifiStateScan: Security Exception");
                        }
                    }
                } else {
                    if (DebugFlags.debug) {
                        Logger.debug(appContext, "ProximitySDK", "startWifiStateScan: Didn't start scan: "
                                + (wifiManager == null ? "wifiManager is null." : "") +
                                ((wifiManager != null) && (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) ? (" wifiManager.state = " +
                                        wifiManager.getWifiState()) : "") +
                                ((wifiManager != null) && (wifiManager.isScanAlwaysAvailable()) ? " wifiScanning is always available" : ""));
                    }
                }
            }
        } else {
            if (DebugFlags.debug) {
                Logger.debug(appContext, "ProximitySDK", "startWifiStateScan: Requires JELLY_BEAN_MR2");
            }
        }
    }

    /**
     * Copies every entry of the "user_attributes" preferences into UserAttributeStore as a string,
     * turning boolean text into digits: a stored true becomes "1" and false becomes "0". Other
     * values keep their toString form.
     */
    private void loadUserAttributes() {
        SharedPreferences preferences = appContext.getSharedPreferences("user_attributes", Context.MODE_PRIVATE);
        Map values = preferences.getAll();
        Iterator iterator = values.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            String value = pair.getValue().toString();
            // Both checks compare the exact lower-case text, so "True" is kept unchanged.
            if (value.equals("true")) {
                value = "1";
            }
            if (value.equals("false")) {
                value = "0";
            }

            UserAttributeStore.getInstance(appContext).setAttribute((String) pair.getKey(), value);

        }
    }

    private void registerNfcReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        mFilter.addDataScheme("http");
        mFilter.addDataAuthority(DebugFlags.nfcHost, null);
        mFilter.addDataAuthority("www." + DebugFlags.nfcHost, null);
        mFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mFilter.addDataPath("/" + DebugFlags.appId + "/.*", PatternMatcher.PATTERN_SIMPLE_GLOB);
        registerReceiver(nfcIntentReceiver, mFilter);
    }

    /**
     * Foreground request used by locationUpdateTask while inside a fence; priority, interval and
     * fastest interval all come from settings.
     */
    protected void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(ProximitySettings.getInstance().getLocationPriority());
        locationRequest.setInterval(ProximitySettings.getInstance().getLocationInterval());
        locationRequest.setFastestInterval(ProximitySettings.getInstance().getLocationFastestInterval());
    }

    /**
     * Background request registered in onConnected and again whenever location updates fall back
     * outside fences.
     */
    protected void createBackgroundLocationRequest() {
        backgroundLocationRequest = LocationRequest.create();
        backgroundLocationRequest.setPriority(ProximitySettings.getInstance().getBackgroundLocationPriority());
        backgroundLocationRequest.setInterval(ProximitySettings.getInstance().getBackgroundLocationInterval());
        backgroundLocationRequest.setFastestInterval(ProximitySettings.getInstance().getBackgroundLocationFastestInterval());
    }

    /**
     * Always uses the application context to fetch the Wi-Fi service.
     */
    private void initWifiManager() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Creates the adapter and the legacy callback only once, so the callback passed to stopLeScan
     * is the same one given to startLeScan.
     */
    private void initBluetoothAdapter() {  //Applies only to Android 4.3 (API level 18) and above.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            //Only used in Android API 18 - 20
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    handleBleScanResult(device, rssi, scanRecord);
                }
            };
        }
    }

    /**
     * Turns one advertisement into beacon state. A known beacon that is validating only gets RSSI,
     * last-seen and expiry; one needing discovery is discovered if its UUID is in the controller's
     * list and otherwise marked checked; any other known beacon gets location, update time and a
     * visit transition, and is offered to the per-fence caches. An unknown identity creates a new
     * beacon. Hover tracking then runs for beacons that were already listed.
     */
    private void handleBleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        DebugFlags settings = ProximitySettings.getInstance();
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "BeaconScan: scanned device " + device.getAddress() + " RSSI = " + String.valueOf(rssi) + " Scanrecord " + Arrays.toString(scanRecord));
            String typeString = "";
            if (Build.VERSION.SDK_INT >= 18) {
                typeString = String.valueOf(device.getType());
            }
            Log.i("ProximitySDK", "BeaconScan: name =" + device.getName() + " Type = " + typeString + " toString " + device.toString());
        }
        // Only iBeacon layouts and Eddystone frames of type 0 produce an identity; every other
        // advertisement is ignored.
        BeaconIdentity identity = parseBeacon(scanRecord);
        if (identity != null) {
            Beacon beacon = BeaconList.getInstance(appContext).findBeacon(
                    identity.uuid, identity.major, identity.minor);

            clock.refresh();

            if (beacon != null) {
                // While discovery runs on its thread, sightings only keep the beacon fresh without
                // changing its state.
                if (beacon.isValidating()) {
                    beacon.setRssi(rssi);
                    beacon.setLastSeenTime(clock.getTime());
                    beacon.setExpiry(settings.getBeaconExpiry());
                    BeaconList.getInstance(appContext).updateBeacon(beacon);
                } else if (beacon.needsDiscovery()) {
                    beacon.setRssi(rssi);
                    beacon.setLastSeenTime(clock.getTime());
                    beacon.setExpiry(settings.getBeaconExpiry());
                    BeaconList.getInstance(appContext).updateBeacon(beacon);
                    if (bleScanControl.isInUuidList(beacon)) {
                        beacon.setValidating(true);
                        BeaconDiscoveryRunner dr = new BeaconDiscoveryRunner(beacon);
                        Thread t = new Thread(dr);
                        t.start();
                    } else {
                        if (DebugFlags.debug) {
                            Log.i("ProximitySDK", "Existing beacon found but not in uuid list. " + beacon.getUuid());
                        }
                        beacon.setCheckedTime(clock.getTime());
                        BeaconList.getInstance(appContext).updateBeacon(beacon);
                    }
                } else {

                    // Settled beacons get a full update and then the visit transition for their
                    // current state.
                    clock.refresh();
                    beacon.setLastSeenTime(clock.getTime());
                    beacon.setExpiry(settings.getBeaconExpiry());
                    beacon.setRssi(rssi);
                    Location loc = getLastLocation();
                    if (loc != null) {
                        beacon.setLatitude(loc.getLatitude());
                        beacon.setLongitude(loc.getLongitude());
                        beacon.setLocationTime(loc.getTime());
                        beacon.setAccuracy(loc.getAccuracy());
                        if (loc.hasAltitude()) {
                            beacon.setAltitude(loc.getAltitude());
                        }
                        if (loc.hasSpeed()) {
                            beacon.setSpeed(loc.getSpeed());
                        }
                        if (loc.hasBearing()) {
                            beacon.setBearing(loc.getBearing());
                        }
                    }
                    beacon.setUpdateTime(clock.getTime());

                    int beaconState = beacon.getState();
                    // 0: new, 1: inside, 2: dwelling, 3: exited
                    switch (beaconState) {
                        // A new beacon starts its visit and state timer but stays in state 0;
                        // within this class only BeaconDiscoveryRunner moves it to inside.
                        case 0:
                            beacon.setStateStartTime(clock.getTime());
                            beacon.startNewVisit();
                            break;

                        // Dwells once validated and more than getDwellDelay() seconds after entry;
                        // with a delay of 30, entry at 0 and now at 30001 ms, 30001 > 30000 and
                        // the beacon moves to state 2 with a dwell event (code 2).
                        case 1:
                            // Handle Dwell
                            if (beacon.getValidCount() > 0
                                    && clock.getTime() - beacon.getStateStartTime() > (beacon.getDwellDelay() * 1000L)) {
                                VisitEvent event = beacon.getEvent(appContext, EventType.DWELL_EVENT);

                                beacon.setState(2);

                                if (event != null) {
                                    if (event.isDelayed()) {
                                        DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                                                2, beacon);
                                        DelayedEventQueue.getInstance(appContext).add(appContext, delayed);

                                    } else {
                                        getEventStore(appContext).storeEvent(2, beacon, event);

                                    }
                                    event.markTriggered(appContext, clock.getTime());

                                    beacon.recordEvent(EventType.DWELL_EVENT, event);
                                }
                                eventSender.trackEvent(appContext, beacon, EventSource.swBleDwell);
                            }
                            break;

                        // An exited beacon seen again re-enters at once: state 1, new visit, state
                        // start reset, hover state cleared and an enter event with code 1.
                        case 3: {
                            VisitEvent event = beacon.getEvent(appContext, EventType.ENTER_EVENT);
                            beacon.setState(1);
                            clock.refresh();
                            beacon.setStateStartTime(clock.getTime());
                            beacon.startNewVisit();
                            beacon.setHoverState(0);
                            if (event != null) {
                                if (event.isDelayed()) {
                                    DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                                            1, beacon);
                                    DelayedEventQueue.getInstance(appContext).add(appContext, delayed);

                                } else {
                                    getEventStore(appContext).storeEvent(1, beacon, event);

                                }
                                clock.refresh();
                                event.markTriggered(appContext, clock.getTime());

                                beacon.recordEvent(EventType.ENTER_EVENT, event);
                            }
                            eventSender.trackEvent(appContext, beacon, EventSource.swBleEnter);
                            break;
                        }

                        default:
                            break;
                    }
                    BeaconList.getInstance(appContext).updateBeacon(beacon);
                    notifyBeaconListeners(beacon);

                }
            } else {
                // First sighting: stored with the device name, measured power, raw record and
                // address, stamped with the current location, before discovery decides anything.
                Beacon newBeacon = new Beacon(identity.uuid, identity.major, identity.minor, device.getName(), identity.measuredPower);

                newBeacon.setRssi(rssi);
                newBeacon.setLastSeenTime(clock.getTime());
                newBeacon.setExpiry(settings.getBeaconExpiry());
                newBeacon.setScanRecord(scanRecord);
                newBeacon.setAddress(device.getAddress());


                Location loc = getLastLocation();
                if (loc != null) {
                    newBeacon.setLatitude(loc.getLatitude());
                    newBeacon.setLongitude(loc.getLongitude());
                    if (loc.hasAltitude()) {
                        newBeacon.setAltitude(loc.getAltitude());
                    }
                    if (loc.hasSpeed()) {
                        newBeacon.setSpeed(loc.getSpeed());
                    }
                    if (loc.hasBearing()) {
                        newBeacon.setBearing(loc.getBearing());
                    }
                    newBeacon.setLocationTime(loc.getTime());
                    newBeacon.setAccuracy(loc.getAccuracy());

                }

                newBeacon.setUpdateTime(clock.getTime());
                BeaconList.getInstance(appContext).addBeacon(newBeacon);

                // Beacons whose UUID is not in the controller's list are stored but only marked
                // checked; the rest are validated on a discovery thread.
                if (!bleScanControl.isInUuidList(newBeacon)) {
                    if (DebugFlags.debug) {
                        Log.i("ProximitySDK", "New Beacon found but not in uuid list. " + newBeacon.getUuid());
                    }
                    newBeacon.setCheckedTime(clock.getTime());
                    BeaconList.getInstance(appContext).updateBeacon(newBeacon);
                } else {
                    newBeacon.setValidating(true);
                    BeaconDiscoveryRunner dr = new BeaconDiscoveryRunner(newBeacon);
                    Thread t = new Thread(dr);
                    t.start();
                }
            }
            // Hover tracking needs a beacon that existed before this sighting, so a first sighting
            // skips it.
            if (beacon != null) {
                handleBeaconRssi(appContext, rssi, identity, beacon);
            }


        }


    }

    /**
     * Reads an iBeacon layout from fixed offsets or delegates type-0 Eddystone frames to
     * parseEddystoneFrame; any other record yields null.
     */
    private BeaconIdentity parseBeacon(byte[] scanRecord) {
        BeaconIdentity identity = null;
        String uuid;
        int major;
        int minor;
        byte measuredPower;
        if (isIBeacon(scanRecord)) {
            StringBuilder uuidStringBuilder = new StringBuilder();
            // Bytes 9 to 24 become 32 lowercase hex digits; masking turns a negative byte such as
            // -1 into 255, so it prints "ff" rather than "ffffffff".
            for (int i = 0; i < 16; i++) {
                int uuidBytes = scanRecord[9 + i];
                if (uuidBytes < 0) {
                    uuidBytes = uuidBytes & 0xff;
                }
                uuidStringBuilder.append(String.format("%02x", uuidBytes));
            }
            // %02x on a byte argument always prints two digits, so each pair concatenates to four
            // hex digits: bytes 0x01 and 0x02 give "0102", parsed as 258.
            String beaconMajor = String.format("%02x", scanRecord[25]) +
                    String.format("%02x", scanRecord[26]);
            String beaconMinor = String.format("%02x", scanRecord[27]) +
                    String.format("%02x", scanRecord[28]);
            // Byte 29 is the signed measured power that handleBeaconRssi later compares the RSSI
            // against.
            measuredPower = scanRecord[29];
            major = Integer.parseInt(beaconMajor, 16);
            minor = Integer.parseInt(beaconMinor, 16);
            uuid = uuidStringBuilder.toString();

            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "BeaconScan: uuid = " + uuid +
                        " major = " + Integer.toString(major) +
                        " minor = " + Integer.toString(minor) +
                        " rssi_1m = " + measuredPower);
            }


            // An identity is built only when the UUID string has exactly 32 characters.
            if (uuid.length() == 32) {
                identity = new BeaconIdentity(uuid, major, minor, measuredPower);
            }
        } else if (isEddystone(scanRecord)) {
            // Frame type 0 is the only Eddystone frame turned into an identity; other frame types
            // return null.
            int eFrameType = getEddystoneFrameType(scanRecord);
            if (eFrameType == 0x00) {
                identity = parseEddystoneFrame(scanRecord);
                if (DebugFlags.debug) {
                    Log.i("ProximitySDK", "BeaconScan: EddyStone uuid = " + identity.uuid +
                            " major = " + Integer.toString(identity.major) +
                            " minor = " + Integer.toString(identity.minor) +
                            " rssi_1m = " + identity.measuredPower);
                }
            }
        }
        return identity;
    }

    /**
     * Counts as in hover range when the RSSI is above the measured power: -55 against -59 is in
     * range, while -65 resets hovering.
     */
    protected void handleBeaconRssi(Context context, int rssi, BeaconIdentity identity, Beacon beacon) {
        if (rssi > identity.measuredPower) {
            handleBeaconRange(context, rssi, beacon);
        } else {
            resetBeaconState(beacon);
        }
    }

    /**
     * Hover state 0 starts the hover timer; state 1 fires a hover event once the elapsed time
     * exceeds the hover time; state 2 stays until resetBeaconState drops it.
     */
    private void handleBeaconRange(Context context, int rssi, Beacon beacon) {
        // hover state 0: out of range, 1: in range, 2: hovering
        switch (beacon.getHoverState()) {
            case 0:
                markBeaconEntered(beacon);
                break;
            case 1:
                clock.refresh();
                if (DebugFlags.debug) {
                    Log.i("ProximitySDK", "handleInsideHoverRange now = " + clock.getTime());
                    Log.i("ProximitySDK", "handleInsideHoverRange start = " + beacon.getHoverStartTime());
                    Log.i("ProximitySDK", "handleInsideHoverRange diff = " + (clock.getTime() - beacon.getHoverStartTime()));
                    Log.i("ProximitySDK", "handleInsideHoverRange hovertime = " + beacon.getHoverTime());
                    Log.i("ProximitySDK", "handleInsideHoverRange rssi = " + rssi);
                }
                // getHoverTime() is compared directly with the millisecond difference, without the
                // seconds-to-milliseconds factor used for the dwell delay.
                if (clock.getTime() - beacon.getHoverStartTime() > beacon.getHoverTime()) {
                    handleHoverEvent(context, rssi, beacon);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Overridable access to the event store; every event that is not delayed is stored through it.
     */
    protected EventStore getEventStore(Context context) {
        return EventStore.getInstance(context);
    }

    /**
     * Moves the beacon to hover state 2, refreshes its last-seen time and emits the hover event
     * with code 4, the same code used for Wi-Fi connect events, then tracks it as a BLE hover.
     */
    private void handleHoverEvent(Context context, int rssi, Beacon beacon) {
        VisitEvent event = beacon.getEvent(context, EventType.HOVER_EVENT);
        beacon.setHoverState(2);

        clock.refresh();
        beacon.setLastSeenTime(clock.getTime());

        if (event != null) {
            if (event.isDelayed()) {
                DelayedEvent delayed = new DelayedEvent(clock.getTime(), event, null,
                        4, beacon);
                DelayedEventQueue.getInstance(context).add(context, delayed);
            } else {
                getEventStore(context).storeEvent(4, beacon, event);
            }
            event.markTriggered(context, clock.getTime());
            beacon.recordEvent(EventType.HOVER_EVENT, event);
        }
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "Hovering Triggered: RSSI = " + String.valueOf(rssi));
        }

        eventSender.trackEvent(context, beacon, EventSource.swBleHover);
    }

    /**
     * Starts hover timing: hover state 1 with the start time set to now, persisted so the next
     * in-range sighting can measure from it.
     */
    private void markBeaconEntered(Beacon beacon) {
        beacon.setHoverState(1);
        clock.refresh();
        beacon.setHoverStartTime(clock.getTime());
        BeaconList.getInstance(appContext).updateBeacon(beacon);
    }

    /**
     * Overridable factory; it is called during field initialisation for clock, so an override runs
     * before a subclass's own fields are set.
     */
    protected Clock createClock() {
        return new Clock();

    }

    /**
     * Requires more than 29 bytes, so every index parseBeacon reads exists, plus fixed values at
     * offsets 5 to 8; masking with 0xFF compares the bytes as unsigned values.
     */
    private boolean isIBeacon(byte[] scanRecord) {
        return scanRecord.length > 29 &&
                ((scanRecord[5] & 0xFF) == 0x4c) &&
                ((scanRecord[6] & 0xFF) == 0x00) &&
                ((scanRecord[7] & 0xFF) == 0x02) &&
                ((scanRecord[8] & 0xFF) == 0x15);
    }

    /**
     * Requires more than 12 bytes and fixed values at offsets 5 and 6; the frame type is then read
     * at offset 11.
     */
    private boolean isEddystone(byte[] scanRecord) {
        return scanRecord.length > 12 &&
                ((scanRecord[5] & 0xFF) == 0xaa) &&
                ((scanRecord[6] & 0xFF) == 0xfe);
    }

    /**
     * Frame type byte at offset 11, read as unsigned.
     */
    private int getEddystoneFrameType(byte[] scanRecord) {
        return (scanRecord[11] & 0xFF);
    }

    /**
     * Eddystone identities are built with an empty uuid and major and minor 0, carrying tx power
     * from byte 12, a 10-byte namespace from bytes 13 to 22 and a 6-byte instance from bytes 23 to
     * 28. Arrays.copyOfRange zero-fills positions past the end of a shorter record.
     */
    protected BeaconIdentity parseEddystoneFrame(byte[] scanRecord) {
        BeaconIdentity identity = new BeaconIdentity("", 0, 0, 0);
        identity.setTxPower(scanRecord[12]);
        identity.setNamespace(Arrays.copyOfRange(scanRecord, 13, 23));
        identity.setInstance(Arrays.copyOfRange(scanRecord, 23, 29));
        return identity;
    }

    /**
     * Leaving hover range drops the hover state to 0 and restamps the start time; a beacon already
     * at 0 is left alone, so repeated weak readings do not keep rewriting it.
     */
    private void resetBeaconState(Beacon beacon) {
        if (beacon.getHoverState() != 0) {
            beacon.setHoverState(0);
            beacon.setHoverStartTime(clock.getTime());
        }
    }

    /**
     * Builds "package_version" and compares it with the identifier stored under "sw_ver". On any
     * difference it sends an install event and stores the new identifier, then records the current
     * time as the upgrade time and, when no previous identifier was read, as the install time as
     * well.
     */
    protected void checkAppVersion(Context context) {
        DebugFlags settings = ProximitySettings.getInstance();
        String version = settings.getAppVersion(context);
        String versionIdentifier = context.getPackageName() + "_" + version;
        String currentVersionIdentifier = readVersion(context);
        if (!versionIdentifier.equals(currentVersionIdentifier)) {
            sendInstallEvent();
            writeVersion(context, versionIdentifier);
            Clock appClock = createClock();
            appClock.refresh();
            // Only the first identifier ever stored writes "sw_instm"; every later change writes
            // only "sw_ugdtm".
            if (currentVersionIdentifier.equals("")) {
                settings.setValue(context, "sw_instm", String.valueOf(appClock.getTime()));
            }
            settings.setValue(context, "sw_ugdtm", String.valueOf(appClock.getTime()));
        }
    }

    /**
     * Install tracking runs on its own thread so onConnected does not wait for it.
     */
    protected void sendInstallEvent() {
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "Sending Intall track event.");
        }
        InstallTrackingRunner intr = new InstallTrackingRunner();
        Thread t = new Thread(intr);
        t.start();
    }

    /**
     * Returns the identifier stored under "sw_ver", or an empty string when the store read throws.
     */
    private String readVersion(Context context) {
        String result = "";
        try {
            KeyValueStore store = new KeyValueStore(context);
            result = (String) store.read("sw_ver");
        } catch (ClassNotFoundException e) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "readVersion. Version not yet set");
            }
        } catch (Exception e) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "readVersion failed. " + e.getMessage());
            }
        }
        return result;

    }

    /**
     * Write failures are only logged, so the next onConnected sees the old identifier and sends
     * the install event again.
     */
    private void writeVersion(Context context, String version) {
        try {
            KeyValueStore store = new KeyValueStore(context);
            store.write("sw_ver", version);
        } catch (Exception e) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "WriteVersion failed. " + e.getMessage());
            }
        }

    }

    /**
     * Reads "state:millis" from "sw_perm" and splits it on ':'; when reading throws it returns the
     * default ["", "0"].
     */
    private String[] readPermissionState(Context context) {
        try {
            KeyValueStore store = new KeyValueStore(context);
            String permissionString = (String) store.read("sw_perm");
            return permissionString.split(":");
        } catch (Exception e) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "readPermissionString failed. " + e.getMessage());
            }
            return new String[]{"", "0"};
        }

    }

    /**
     * Posted rather than run, so the request executes on the location handler's looper.
     */
    protected void postStartLocationUpdate() {
        locationUpdateHandler.post(locationUpdateTask);

    }

    /**
     * Posted rather than run, for the same reason; stopProximityMonitoring2 removes both tasks
     * when monitoring stops.
     */
    protected void postStopLocationUpdate() {
        locationUpdateHandler.post(stopLocationUpdateTask);

    }

    /**
     * App-start tracking is opt-in through settings and runs on its own thread.
     */
    protected void sendAppStartEvent() {
        if (ProximitySettings.getInstance().isAppStartTrackingEnabled()) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "Sending App Start track event.");
            }
            AppStartTrackingRunner intr = new AppStartTrackingRunner();
            Thread t = new Thread(intr);
            t.start();
        }
    }

    /**
     * Tracking counts as on when either the fence list or the Wi-Fi list reports tracking state 2;
     * it gates the scan caches.
     */
    private boolean isTrackingEnabled() {
        return FenceList.getInstance(appContext).getTrackingState() == 2 ||
                WifiNetworkList.getInstance(appContext).getTrackingState() == 2;

    }

    /**
     * Checks the current connectivity against the network policy from settings; used together with
     * isTrackingEnabled before anything is cached.
     */
    private boolean isNetworkAllowed() {
        NetworkChecker networkChecker = new NetworkChecker(appContext, (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE));

        return networkChecker.isAllowed(settings.getNetworkPolicy());

    }

    /**
     * Start intents without an action, including the null intent a START_STICKY restart delivers,
     * are ignored.
     */
    private void handleServiceCommand(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            VisitManager visitManager = new VisitManager(appContext, ProximitySettings.getInstance());
            visitManager.handleIntent(intent);
        }
    }


    /**
     * Builds the Google API client lazily and only when fused location is available; otherwise
     * googleApiClient stays null and monitoring cannot start.
     */
    private void ensureGoogleApiClient() {
        if (gmsLocationAvailable && googleApiClient == null) {
            buildGoogleApiClient();
        }
    }

    /**
     * The client reports to this service through onConnected, onConnectionSuspended and
     * onConnectionFailed, and only adds the location services API.
     */
    protected synchronized void buildGoogleApiClient() {
        if (DebugFlags.debug) {

            Log.i("ProximitySDK", "buildGoogleApiClient");
        }
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Clears connecting, builds the client if possible, and calls connect when needed. Because
     * connecting was just reset, the test reduces to not connected or not connecting. monitoring
     * becomes true only when a client exists.
     */
    protected void startProximityMonitoring() {
        connecting = false;
        ensureGoogleApiClient();
        if (googleApiClient != null) {
            // With connecting reset on the line above, a client that is currently connecting and
            // also connected is the only case that skips connect().
            if (!googleApiClient.isConnected() || (!googleApiClient.isConnecting() && !connecting)) {
                connecting = true;
                if (DebugFlags.debug) {
                    Log.i("ProximitySDK", "startProximityMonitoring: attempting to connect to google api");
                }
                googleApiClient.connect();
            }
            monitoring = true;
        }
    }

    /**
     * True between a start that had a client and the next stop.
     */
    public boolean isMonitoring() {
        return monitoring;
    }

    /**
     * Stops every kind of monitoring. Visits are closed first while the lists still hold the
     * entered ids; then fence timers are cancelled, pending loader, logging and location tasks
     * removed, location updates dropped, fences removed and the client disconnected if connected,
     * and the stored lists are cleared last.
     */
    protected void stopProximityMonitoring2() {
        connecting = false;
        closeAllVisits();
        if (DebugFlags.debug) {
            Log.i("ProximitySDK", "stopProximityMonitoring: globalData.cancelAllFenceTimers()");
        }
        settings.cancelAllFenceTimers();

        if (geoFenceUpdateHandler != null && gmsLocationAvailable) {

            if (DebugFlags.debug) {
                Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: mGeoFenceUpdateHandler.removeCallbacks(mTriggerGeofenceLoad)");
            }
            geoFenceUpdateHandler.removeCallbacks(new GeofenceLoader(appContext).loadTask);
        }

        if (regionMonitorHandler != null) {

            if (DebugFlags.debug) {
                Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: mRegionMonitorHandler.removeCallbacks(mTriggerMonitoredRegionLogging)");
            }
            regionMonitorHandler.removeCallbacks(regionLoggingTask);
        }

        if (wifiHandler != null) {

            if (DebugFlags.debug) {
                Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: mWifiHandler.removeCallbacks(triggerApplicationDataLoad)");
            }
            wifiHandler.removeCallbacks(new WifiLoader(appContext).loadTask);

        }

        if (locationUpdateHandler != null) {
            if (DebugFlags.debug) {
                Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: mLocationUpdateHandler.removeCallbacks(mStopTriggerLocationUpdate)");
            }
            locationUpdateHandler.removeCallbacks(stopLocationUpdateTask);
            if (DebugFlags.debug) {
                Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: mLocationUpdateHandler.removeCallbacks(mTriggerLocationUpdate)");
            }
            locationUpdateHandler.removeCallbacks(locationUpdateTask);
        }

        if (locationProvider != null) {
            if (DebugFlags.debug) {
                Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: mLocationManager.removeUpdates(mLocationListener)");
            }
            // Running the stop task first returns to the background request, and removeUpdates
            // then cancels updates for this provider.
            stopLocationUpdateTask.run();
            LocationUpdater.removeUpdates(appContext, locationProvider);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (DebugFlags.debug) {
                Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: new GeofenceServerRunner().removeAllFencesFromGooglePlay()");
            }
            GeofenceLoader loader = new GeofenceLoader(appContext);
            loader.removeAllFences();
            if (DebugFlags.debug) {
                Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: mGoogleApiClient.disconnect()");
            }
            googleApiClient.disconnect();

        }
        // Clearing the lists after disconnecting means later scans start from empty lists until
        // the loaders fill them again.
        clearStoredLists();

        monitoring = false;
    }

    /**
     * Closes VisitManager's visits, then every entered beacon and Wi-Fi visit; it must run before
     * clearStoredLists because it reads the entered ids from those lists.
     */
    private void closeAllVisits() {
        if (DebugFlags.debug) {
            Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: closeVisits()");
        }
        VisitManager visitManager = new VisitManager(appContext, ProximitySettings.getInstance());
        visitManager.closeVisits();
        closeBeaconVisits();
        closeWifiVisits();
    }

    /**
     * Closes each beacon listed in getEnteredIds as a BLE exit with the last location; ids without
     * a beacon are skipped, and a bad array entry is logged without stopping the loop.
     */
    private void closeBeaconVisits() {
        JSONArray enteredList = BeaconList.getInstance(appContext).getEnteredIds();
        //Process BLE
        for (int i = 0; enteredList != null && i < enteredList.length(); i++) {
            try {
                int id = enteredList.getInt(i);
                Beacon b = BeaconList.getInstance(appContext).getBeaconById(id);
                if (b != null) {
                    if (DebugFlags.debug) {
                        Logger.info(appContext, "ProximitySDK", "closeVisits: Closing visit for beacon: " + b.getId() + " visit: " + b.getVisitId());
                    }
                    // Goes through the static instance to reach eventSender; onCreate sets it
                    // before any monitoring can stop.
                    ProximityService serviceInstance = ProximityService.getInstance();
                    serviceInstance.eventSender.closeVisit(appContext, getLastLocation(), b, EventSource.swBleExit);
                }
            } catch (JSONException e) {
                Logger.error(appContext, "ProximitySDK", "closeBLEVisits: failed to get value from enteredList: " + e.getMessage());
            }
        }
    }

    /**
     * Same as closeBeaconVisits for Wi-Fi networks, closing each entered network as a Wi-Fi exit.
     */
    private void closeWifiVisits() {
        JSONArray enteredList = WifiNetworkList.getInstance(appContext).getEnteredIds();
        for (int i = 0; enteredList != null && i < enteredList.length(); i++) {
            try {
                int id = enteredList.getInt(i);
                WifiNetwork w = WifiNetworkList.getInstance(appContext).getNetworkById(id);
                if (w != null) {
                    if (DebugFlags.debug) {
                        Logger.info(appContext, "ProximitySDK", "closeVisits: Closing visit for wifi: " + w.getId() + " visit: " + w.getVisitId());
                    }
                    ProximityService serviceInstance = ProximityService.getInstance();
                    serviceInstance.eventSender.closeVisit(appContext, getLastLocation(), w, EventSource.swWifiExit);
                }
            } catch (JSONException e) {
                Logger.error(appContext, "ProximitySDK", "closeWifiVisits: failed to get value from enteredList: " + e.getMessage());
            }
        }
    }

    /**
     * Empties the fence, beacon and Wi-Fi lists; used when monitoring stops and when the
     * constructor of the monitoring control finds no location permission.
     */
    private void clearStoredLists() {
        if (DebugFlags.debug) {
            Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: FenceList.getInstance(context).clear()");
        }
        FenceList.getInstance(appContext).clear();
        if (DebugFlags.debug) {
            Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: BeaconList.getInstance(context).clear()");
        }
        BeaconList.getInstance(appContext).clear();
        if (DebugFlags.debug) {
            Logger.info(appContext, "ProximitySDK", "stopProximityMonitoring: globalData.getWifiNetworks().clear()");
        }
        WifiNetworkList.getInstance(appContext).clear();
    }

    /**
     * A new LastLocationProvider is created per call, so callers may get null when no fix is known
     * and must check for it.
     */
    private Location getLastLocation() {
        LastLocationProvider lastLocationProvider = new LastLocationProvider(appContext);
        return lastLocationProvider.getLastLocation();
    }

    /**
     * On API 21+ stops the scanner with the callback it was started with and drops both; on API
     * 18-20 stops the legacy scan with the shared callback; below 18 nothing was started.
     */
    private void stopBleScan() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (leScanner != null) {
                leScanner.stopScan(scanCallback);
                leScanner = null;
                scanCallback = null;
            }
        } else if (Build.VERSION.SDK_INT >= 18) {
            if (bluetoothAdapter == null) {
                initBluetoothAdapter();
            }
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);

            }

        }
    }

    /**
     * With no Wi-Fi or fence tracking and an inactive BleScanControl instance, it disables the
     * controller and stops any running scan. Otherwise, given an adapter and BLE support, it
     * enables scan caching only when tracking is on and the network policy allows, and starts a
     * scan cycle at once.
     */
    protected void updateBleScanState() {

        if (WifiNetworkList.getInstance(appContext).getTrackingState() == 0
                && FenceList.getInstance(appContext).getTrackingState() == 0
                && !BleScanControl.getInstance().isActive()) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "No WifiNetworks or Geofences enabled for ble scanning... stopping BLE scan");
            }
            if (bleScanControl != null) {
                bleScanControl.disable();
            }
            stopBleScan();
        } else if (bluetoothAdapter != null && bleSupported) {
            if (DebugFlags.debug) {
                Log.i("ProximitySDK", "starting BLE Scan");
            }
            // Scan results are cached per fence only while tracking state is 2 and the current
            // network is allowed.
            boolean ntwk = isTrackingEnabled() && isNetworkAllowed();
            BleScanControl.setScanCacheEnabled(ntwk);

            if (bleScanControl != null) {
                bleScanControl.enable();
                bleScanControl.scheduleStart(0);
            }

        }
    }

    /**
     * Writes a Wi-Fi configuration for the network and asks the system to join it. Existing
     * configurations with the same quoted SSID only get the quoted password and are updated;
     * otherwise a new configuration is added and enabled. WifiConfiguration expects the SSID and
     * key wrapped in double quotes.
     */
    private void connectWifiNetwork(WifiNetwork wn) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            configuredNetworks = new ArrayList<>();
        }
        boolean found = false;
        for (WifiConfiguration wifiConfiguration : configuredNetworks) {
            // Saved configurations hold the SSID in quotes, so the comparison adds them around the
            // stored SSID.
            if (("\"" + wn.getSsid() + "\"").equals(wifiConfiguration.SSID)) {
                wifiConfiguration.SSID = "\"" + wn.getSsid() + "\"";
                wifiConfiguration.preSharedKey = "\"" + wn.getPassword() + "\"";
                wifiManager.updateNetwork(wifiConfiguration);
                found = true;
            }
        }
        if (!found) {
            WifiConfiguration wc = new WifiConfiguration();
            wc.SSID = "\"" + wn.getSsid() + "\""; //IMP! This should be in Quotes!!
            String passkey = "\"" + wn.getPassword() + "\""; //IMP! This should be in Quotes!!
            // Security type 1 gets a WPA pre-shared-key configuration with TKIP and CCMP ciphers,
            // added and enabled with the other networks disabled.
            if (wn.getSecurityType() == 1) {   //assume wpa
                wc.preSharedKey = passkey;
                wc.status = WifiConfiguration.Status.ENABLED;
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                int result = wifiManager.addNetwork(wc);
                if (DebugFlags.debug) {
                    Log.d("ProximitySDK", "add Network returned " + result);
                }
                boolean b = wifiManager.enableNetwork(result, true);
                if (DebugFlags.debug) {
                    Log.d("ProximitySDK", "enableNetwork returned " + b);
                }
            } else {
                // Every other security type gets a configuration with the password as WEP key 0
                // and priority 40; Wi-Fi is switched on and the configuration saved before it is
                // enabled.
                wc.status = WifiConfiguration.Status.DISABLED;
                wc.priority = 40;
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wc.wepKeys[0] = passkey;
                wc.wepTxKeyIndex = 0;
                wifiManager.setWifiEnabled(true);
                int result = wifiManager.addNetwork(wc);
                if (DebugFlags.debug) {
                    Log.d("ProximitySDK", "add Network returned " + result);
                }
                boolean b = wifiManager.saveConfiguration();
                if (DebugFlags.debug) {
                    Log.d("ProximitySDK", "saveConfiguration returned " + b);
                }
                boolean enableResult = wifiManager.enableNetwork(result, true);
                if (DebugFlags.debug) {
                    Log.d("ProximitySDK", "enableNetwork returned " + enableResult);
                }
            }
        }
    }

    /**
     * Adds the beacon to the shared scan cache once per fence identifier, and only while tracking
     * is on and the network policy allows.
     */
    private void notifyBeaconListeners(Beacon b) {
        if(isTrackingEnabled() && isNetworkAllowed())
        {
            BeaconScanCache cache = null;
            for (String fenceIdentifier : FenceList.getInstance(appContext).getFenceIdentifiers())
            {
                cache = BeaconScanCache.getInstance();
                cache.addBeacon(fenceIdentifier, b);
            }
        }
    }

    /**
     * Adds the scan result to the shared Wi-Fi cache once per fence identifier, under the same
     * tracking and network checks as beacons.
     */
    private void notifyWifiListeners(WifiScanResult swWifiScanResult) {
        if (isTrackingEnabled() && isNetworkAllowed())
        {
            WifiScanCache cache;
            for (String fenceIdentifier : FenceList.getInstance(appContext).getFenceIdentifiers()) {
                cache = WifiScanCache.getInstance();
                cache.addResult(fenceIdentifier, swWifiScanResult);
            }
        }
    }

    /**
     * Entry window for a scan result: the RSSI must lie strictly between the minimum and the
     * maximum from settings. With a minimum of -85 and a maximum of 0, -70 passes while -85 and
     * -90 fail.
     */
    private boolean isRssiAboveWifiMin(int wifiStrength) {

        DebugFlags settings = ProximitySettings.getInstance();
        long wss = wifiStrength;
        boolean result = wss > settings.getWifiMinRssi();
        result = result && wss <  settings.getWifiMaxRssi();
        return  result;

    }

    /**
     * Exit window: the same as the entry window but with the exit minimum, so a network stays
     * inside as long as one matching result is strictly between the exit minimum and the maximum.
     */
    private boolean isRssiWithinWifiBounds(int wifiStrength) {
        DebugFlags settings = ProximitySettings.getInstance();
        long wss = wifiStrength;
        boolean result = wss > settings.getWifiExitMinRssi();
        result = result && wss < settings.getWifiMaxRssi();
        return result;
    }

}
