/*
 * Runs one step of binding a device: it locates the phone, joins the device's own Wi-Fi access
 * point, asks the native SDK for the device's details and the networks it can see, and lists those
 * networks so the user can pick one. A main-thread Handler chains the steps through message codes:
 * waiting for Wi-Fi to turn on, retrying the SSID join, polling the device every 3 s, a 60 s
 * timeout, and publishing the list. The handler, the broadcast receivers and the click listeners
 * share the flags isSearching, isHaierUacConnecting and isLocating and the STATE string, and use
 * them to decide whether a step still applies. A search starts from the first location fix, from
 * cancelling while locating, from the title's right button or from the timeout dialog's retry.
 * cancelConnectHaierUac stops a search by clearing its flags and every pending message.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.adapter.BoundWiFiAdapter;
import com.galdarix.internet.conditioner.v2.app.bean.Dev;
import com.galdarix.internet.conditioner.v2.app.bean.Purifier;
import com.galdarix.internet.conditioner.v2.app.common.NetworkConnectChangedReceiver;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.WifiAdmin;
import com.galdarix.internet.conditioner.v2.app.dao.HaierCityDao;
import com.galdarix.internet.conditioner.v2.app.widget.SaundProgressBar;
import com.galdarix.internet.conditioner.v2.jni.uwtSdk;
import com.itotem.loghandler.Log;

import java.util.ArrayList;

public class SelectNetWorkActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SelectNetWorkActivity";

    private ListView mBoundLv;

    private ArrayList<String> wifisName;

    private ArrayList<String> wifisSignal;

    private BoundWiFiAdapter boundWiFiAdapter;

    /**
     * Set when the timeout fires while the screen is stopped, so onStart shows the deferred dialog
     * instead.
     */
    private boolean isShowTimeoutDialog;

    /**
     * Makes only the first fix that has a city start the search and stop location updates.
     */
    private boolean searchFlag = false;

    /**
     * Makes only the first fix without a city start the search; location updates keep running
     * after it.
     */
    private boolean cityNullFlag;

    /**
     * True from enableMyLocation until a non-null fix arrives; while it is true the cancel control
     * stops location and starts the search instead of cancelling.
     */
    private boolean isLocating;

    private RelativeLayout mWaitingLayout;

    private TextView mProgressHint;

    private SaundProgressBar mProgressBar;

    private TextView mCancel;

    private AlertDialog mDialog;

    private AlertDialog.Builder mBuilder;

    private BroadcastReceiver mWifiStatusReceiver;

    private BroadcastReceiver mDefaultAirReceiver;

    private BroadcastReceiver mFinishReceiver;

    private LocationClient mLocationClient = null;

    private MyLocationListenner mLocListener = new MyLocationListenner();

    private WifiAdmin mWifiAdmin;

    /**
     * Set by searchAirNetwork and cleared when the list is shown or the search is cancelled; the
     * right button is ignored and the timeout only acts while it is true.
     */
    private boolean isSearching;

    private Button mBackButton;

    private Button mRightBtn;

    private static final int MSG_WHAT_NETWORK_OK = 16;

    private static final int MSG_WHAT_RESEARCH_HAIER_UAC = 17;

    private static final int MSG_WHAT_OPEN_WIFI = 18;

    private static final int MSG_WHAT_SEARCH_TIME_OUT = 19;

    private static final int MSG_WHAT_RE_GET_NETWORK_LIST_FROM_uAC = 20;

    /**
     * Gates the connected broadcast, which triggers the device query only while this is true;
     * searchAirNetwork and the finish receiver set it, and cancelling clears it.
     */
    private boolean isHaierUacConnecting;

    /**
     * Starts as "onCreate" and is switched by onStart and onStop; only "onStop" makes
     * showTimeoutDialog defer the dialog.
     */
    private String STATE = "onCreate";

    private SharedPreferencesUtil spUtil;

    /**
     * Created in a field initializer, so it is bound to the main thread; worker threads post here
     * to touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_NETWORK_OK:
                    // The worker has already replaced boundWiFiAdapter and put the matching names
                    // list in obj, so the list, the adapter and the item click stay in step.
                    wifisName = (ArrayList<String>) msg.obj;
                    mBoundLv.setAdapter(boundWiFiAdapter);
                    progress(3);
                    isSearching = false;
                    dissmissDialog();
                    break;
                case MSG_WHAT_RESEARCH_HAIER_UAC:
                    Log.i(TAG, "reConnect --------");
                    connectHaier("Haier-uAC");
                    break;
                case MSG_WHAT_OPEN_WIFI:
                    // Arrives 15 s after the worker asked for Wi-Fi to be turned on; if Wi-Fi is
                    // still off, no further step is scheduled.
                    int state = mWifiAdmin.checkState();
                    if (state == WifiManager.WIFI_STATE_ENABLING
                            || state == WifiManager.WIFI_STATE_ENABLED) {
                        // The 60 s timeout starts only now, about 15 s into a search that first
                        // had to turn Wi-Fi on.
                        startConnectHaierUacTimeoutTrack();
                        handler.sendEmptyMessageDelayed(MSG_WHAT_RESEARCH_HAIER_UAC,
                                15000L);
                        connectHaier("Haier-uAC");
                    }
                    break;
                case MSG_WHAT_SEARCH_TIME_OUT:
                    // The timeout acts only if the waiting layout is visible and a search is still
                    // running; progress(3) hides the layout before the dialog appears.
                    if (mWaitingLayout.isShown()
                            && isSearching) {
                        try {
                            progress(3);
                            showTimeoutDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case MSG_WHAT_RE_GET_NETWORK_LIST_FROM_uAC:

                    getNetWorkListFromUac();
                    break;

                default:
                    Log.e(TAG, "message unhandled !");
                    break;
            }

        }

    };

    /**
     * If the screen is stopped it only records the dialog for onStart; otherwise it builds a
     * dialog whose text depends on the binding mode, where retry restarts the search and both the
     * cancel button and a back-press cancel call cancelConnectHaierUac.
     */
    private void showTimeoutDialog() {
        if (STATE != null && STATE.equals("onStop")) {
            isShowTimeoutDialog = true;
        } else {
            isShowTimeoutDialog = false;
            mBuilder = new AlertDialog.Builder(this);
            mBuilder.setCancelable(true);
            if (! spUtil.getIsAcBounding()) {
                mBuilder.setMessage(R.string.prompt_msg_connect_pur_time_out);
            } else {
                mBuilder.setMessage(R.string.prompt_msg_connect_haier_uac_time_out);
            }
            mBuilder.setPositiveButton(R.string.retry1,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // progress(0) shows the waiting layout again with a fresh hint and bar
                            // before the new search begins.
                            progress(0);
                            searchAirNetwork();
                        }
                    });
            mBuilder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelConnectHaierUac();
                        }
                    });
            mDialog = mBuilder.create();
            // The dialog is cancelable, so this listener covers a dismissal with back, which the
            // negative button's listener does not see.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelConnectHaierUac();
                }
            });
            mDialog.show();
        }
    }

    @Override
    protected void processLogic() {

        // The client is created and the listener registered before enableMyLocation starts it.
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(mLocListener);

        spUtil = SharedPreferencesUtil.getInstance(this);

        mWifiAdmin = new WifiAdmin(context);
        // A fresh Dev, which the worker in getNetWorkListFromUac fills from the device reply.
        app.devInfo = new Dev();
        // Remembers the network the phone is on before the search switches it; quitBound uses it
        // to rejoin on leaving.
        app.lastConfiguredWifiSsid = mWifiAdmin
                .getWifiInfo().getSSID();
        setAllOnClickListener();

        // Shows the waiting layout and marks locating; the search itself starts from the
        // listener's first fix.
        enableMyLocation();

        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On the finish action the receiver unregisters itself before finishing, so it
                // fires at most once.
                if (intent != null && "com.galdarix.internet.conditioner.v2.action.ACTIVITY_FINISH".equals(intent.getAction())) {

                    isHaierUacConnecting = true;
                    LocalBroadcastManager.getInstance(SelectNetWorkActivity.this).unregisterReceiver(
                            mFinishReceiver);
                    finish();
                }
            }
        };

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mFinishReceiver, new IntentFilter("com.galdarix.internet.conditioner.v2.action.ACTIVITY_FINISH"));

        // Sets the waiting hint for the current binding mode, replacing whatever text the layout
        // had.
        devSwap();
    }

    /**
     * Picks the searching hint from the binding mode; progress(0) calls it again to undo the text
     * that step 1 sets.
     */
    void devSwap() {

        if (spUtil.getIsAcBounding()) {
            mProgressHint.setText(R.string.hint_is_searching_haier_uac);
        } else {
            mProgressHint.setText(R.string.hint_is_searching_pur);
        }

    }

    /**
     * Hides the waiting layout and removes all four pending message types, so no retry, poll,
     * Wi-Fi check or timeout fires after cancelling.
     */
    private void cancelConnectHaierUac() {
        Log.i(TAG, "cancelConnectHaierUac method is called");
        isSearching = false;
        isHaierUacConnecting = false;
        progress(3);
        handler.removeMessages(MSG_WHAT_SEARCH_TIME_OUT);
        handler.removeMessages(MSG_WHAT_RESEARCH_HAIER_UAC);
        handler.removeMessages(MSG_WHAT_OPEN_WIFI);
        handler.removeMessages(MSG_WHAT_RE_GET_NETWORK_LIST_FROM_uAC);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, so the pair matches each
        // visible period.
        mWifiStatusReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter0 = new IntentFilter();
        filter0.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter0.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter0.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mWifiStatusReceiver, filter0);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.galdarix.internet.conditioner.v2.action.HAIER_UAC_CONNECTED");
        mDefaultAirReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && "com.galdarix.internet.conditioner.v2.action.HAIER_UAC_CONNECTED".equals(intent.getAction())) {

                    // A connection broadcast that arrives outside a search is ignored.
                    if (isHaierUacConnecting) {
                        getNetWorkListFromUac();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mDefaultAirReceiver, filter1);

        // Visible again, so a later timeout shows its dialog; a deferred one is shown now.
        STATE = "onStart";
        if (isShowTimeoutDialog) {
            showTimeoutDialog();

        }
    }

    /**
     * Removes pending join retries and polls first, so only one chain runs, then moves the bar to
     * step 2 and queries the device on a worker thread, because the native call blocks.
     */
    private void getNetWorkListFromUac() {
        Log.i(TAG, "getNetWorkListFromUac method is called");
        handler.removeMessages(MSG_WHAT_RESEARCH_HAIER_UAC);
        handler.removeMessages(MSG_WHAT_RE_GET_NETWORK_LIST_FROM_uAC);
        progress(2);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The SDK instance is chosen by binding mode: the fixed type literal in AC mode,
                // Purifier.wifiType otherwise.
                String str = uwtSdk.getInstance(spUtil.getIsAcBounding()
                        ? "00000000000000008080000000041410" : Purifier.wifiType).get_devInfo();

                Log.i(TAG, "get_devInfo: " + str);
                // Example: "ERROR_OK,T,M,N,G,X,home:80,guest:40" fills devInfo with T, M, N and G,
                // skips X, and yields names [home, guest] and signals [80, 40].
                String[] strArray = str.split(",");

                if (strArray[0].equals("ERROR_OK")) {
                    // The timeout is removed before the list is posted, so it cannot show its
                    // dialog over the finished list.
                    handler.removeMessages(MSG_WHAT_SEARCH_TIME_OUT);

                    app.getPhoneMac();

                    // The lists are built here, on the worker thread, and wifisName is replaced on
                    // the main thread with the message. The item click indexes wifisName, so it
                    // reads the same list the new adapter shows.
                    ArrayList<String> names = new ArrayList<String>();
                    wifisSignal = new ArrayList<String>();
                    Message msg = Message.obtain();
                    msg.what = MSG_WHAT_NETWORK_OK;
                    // status,wifiType,mac,name,groupName,<unused>,then ssid:signal entries

                    app.devInfo.wifiType = strArray[1];
                    app.devInfo.mac = strArray[2];
                    app.devInfo.name = strArray[3];
                    app.devInfo.groupName = strArray[4];
                    for (int i = 6; i < strArray.length; i++) {
                        // Each entry is split on ':' into the SSID before it and the signal after
                        // it.
                        String[] wifiSSID_Signal = strArray[i].split(":");
                        String wifiName = wifiSSID_Signal[0];
                        String wifiSignal = wifiSSID_Signal[1];
                        names.add(wifiName);
                        wifisSignal.add(wifiSignal);
                    }
                    // The adapter is built here and only attached on the main thread when
                    // MSG_WHAT_NETWORK_OK is handled.
                    boundWiFiAdapter = new BoundWiFiAdapter(SelectNetWorkActivity.this,
                            names, wifisSignal);
                    msg.obj = names;
                    handler.sendMessage(msg);
                } else {
                    // Any status other than ERROR_OK polls again every 3 s. Only
                    // cancelConnectHaierUac, a success or leaving the screen ends the loop. The
                    // search timeout does not remove this message.
                    handler.sendEmptyMessageDelayed(MSG_WHAT_RE_GET_NETWORK_LIST_FROM_uAC,
                            3000L);
                }
            }
        }).start();
    }

    /**
     * Step 0 shows the layout only if it is hidden, resetting the hint and the bar to 1; step 1
     * means the device network is joined (bar 5); step 2 means querying (bar 10); step 3 hides the
     * layout. Any other step throws.
     */
    public void progress(int step) {
        Log.i(TAG, "progress " + step);
        switch (step) {
            case 0:
                if (! mWaitingLayout.isShown()) {
                    mWaitingLayout.setVisibility(View.VISIBLE);
                    devSwap();
                    mProgressBar.setProgress(1);
                }
                break;
            case 1:
                mProgressHint.setText(R.string.hint_is_searching_wireless_network);
                mProgressBar.setProgress(5);
                break;
            case 2:
                mProgressBar.setProgress(10);
                break;
            case 3:
                mWaitingLayout.setVisibility(View.GONE);
                break;

            default:
                throw new RuntimeException("incorrect step");
        }
    }

    /**
     * Starts a scan and drops any queued retry, then queries the device if the phone is already on
     * its SSID; otherwise it saves a network configuration when the scan lists the SSID and tries
     * again in 2 s. Retries go on until the phone is on the SSID or cancelConnectHaierUac removes
     * them.
     */
    public void connectHaier(String hasUsedSSID) {
        Log.i(TAG, "connectHaier method is called");
        mWifiAdmin.startScan();
        handler.removeMessages(MSG_WHAT_RESEARCH_HAIER_UAC);

        WifiInfo info = mWifiAdmin.getCurrentWifiInfo();
        String currentWifiSSID = null;
        if (info != null) {
            currentWifiSSID = info.getSSID();
        }
        Log.i(TAG, "currentWifiSSID<" + currentWifiSSID + ">");
        Log.i(TAG, "app.getNetworkType()<" + app.getNetworkType() + ">");
        if (currentWifiSSID != null
                && "Haier-uAC".equals(currentWifiSSID.replaceAll("\"", ""))) {
            progress(1);
            getNetWorkListFromUac();
        } else if (mWifiAdmin.hasSsid(hasUsedSSID)) {
            Log.i(TAG, "has ssid <" + hasUsedSSID + ">");
            // Re-adds the device network from a fresh or re-saved configuration; the retry 2 s
            // later checks whether the phone has joined it.
            WifiConfiguration haierC = createHaierConfig(hasUsedSSID);
            mWifiAdmin.addNetWork(haierC);
            handler.sendEmptyMessageDelayed(MSG_WHAT_RESEARCH_HAIER_UAC, 2000);
        }
        else {
            handler.sendEmptyMessageDelayed(MSG_WHAT_RESEARCH_HAIER_UAC, 2000);
        }
    }

    /**
     * If no saved configuration has an SSID, fills in an open network with the quoted SSID;
     * otherwise removes the saved one by networkId and returns it to be added again. The looked-up
     * configuration must not be null.
     */
    private WifiConfiguration createHaierConfig(String hasUsedSSID) {
        WifiConfiguration wcg = getWifiConfiguration(hasUsedSSID);
        if (StringUtils.isEmpty(wcg.SSID)) {
            wcg.SSID = "\"" + hasUsedSSID + "\"";
            wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            mWifiAdmin.removeWifiConfig(wcg.networkId);
        }
        return wcg;
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates are stopped on pause only when app.isInValidGroup() is true.
        if (app.isInValidGroup()) {

            disableMyLocation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Undoes both registrations made in onStart.
        context.unregisterReceiver(mWifiStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDefaultAirReceiver);

        // From here a timeout that fires while the screen is hidden defers its dialog to the next
        // onStart.
        STATE = "onStop";

    }

    @Override
    protected void findViewById() {
        mBoundLv = (ListView) findViewById(R.id.bound_lv);
        mBackButton = (Button) findViewById(R.id.title_child_left);
        mRightBtn = (Button) findViewById(R.id.title_child_right);
        mProgressHint = (TextView) findViewById(R.id.tv_waiting_hint11);
        mCancel = (TextView) findViewById(R.id.tv_cancel);
        mProgressBar = (SaundProgressBar) findViewById(R.id.miniprogressbar);
        mWaitingLayout = (RelativeLayout) findViewById(R.id.layout_waiting);
    }

    @Override
    protected void loadViewLayout() {

        setContentView(R.layout.layout_bound_selectnetwork);
    }

    private void setAllOnClickListener() {
        // The position indexes wifisName, the same list the current adapter shows.
        mBoundLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectNetWorkActivity.this,
                        WiFiPassWordInputActivity.class);
                String wifiName = wifisName.get(position);
                intent.putExtra("wifiName", wifiName);
                startActivity(intent);
                // Cancels the search after opening the password screen, so no pending step runs
                // behind it.
                cancelConnectHaierUac();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel
                if (isLocating) {
                    isLocating = false;
                    mLocationClient.stop();
                    searchAirNetwork();
                } else {
                    cancelConnectHaierUac();
                }
            }
        });
        mBackButton.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_child_left:
                quitBound();
                break;
            case R.id.title_child_right:
                // A search starts from the right button only when none is running.
                if (! isSearching) {
                    progress(0);
                    searchAirNetwork();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets both search flags. If Wi-Fi is off, disabling or unknown, it turns Wi-Fi on off the
     * main thread and checks back in 15 s; otherwise it starts the 60 s timeout and tries to join
     * now.
     */
    private void searchAirNetwork() {
        Log.i(TAG, "searchAirNetwork method is called");
        int state = mWifiAdmin.checkState();
        isSearching = true;
        isHaierUacConnecting = true;
        if (state == WifiManager.WIFI_STATE_UNKNOWN
                || state == WifiManager.WIFI_STATE_DISABLED
                || state == WifiManager.WIFI_STATE_DISABLING) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    mWifiAdmin.openWifi();

                    // Handler calls are allowed from any thread; the message is handled on the
                    // main thread.
                    handler.sendEmptyMessageDelayed(MSG_WHAT_OPEN_WIFI, 15000L);
                }
            }).start();
        } else {
            startConnectHaierUacTimeoutTrack();
            connectHaier("Haier-uAC");
        }
    }

    private void startConnectHaierUacTimeoutTrack() {
        // 1 min
        handler.sendEmptyMessageDelayed(MSG_WHAT_SEARCH_TIME_OUT,
                60000L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) asks for confirmation, and back is always
        // consumed, so the default finish never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                quitBound();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On confirm, if the phone is on the device SSID or has no connection, it rejoins the
     * remembered network, or disconnects when none was recorded, and then finishes.
     */
    private void quitBound() {
        showMessage(null, R.string.warn_leave_bound_process, Integer.valueOf(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Log.i(TAG, "mWifiAdmin.getCurrentWifiInfo().getSSID <"
                                + mWifiAdmin.getCurrentWifiInfo().getSSID() + ">");
                        String currentSsid = mWifiAdmin.getCurrentWifiInfo().getSSID();
                        if ((currentSsid != null
                                && "Haier-uAC".equals(currentSsid.replaceAll("\"", "")))
                                || (! app.isNetworkConnected())) {
                            if (! StringUtils.isEmpty(app.lastConfiguredWifiSsid)) {
                                mWifiAdmin
                                        .connetionConfiguration(app.lastConfiguredWifiSsid);
                            } else {
                                mWifiAdmin.disconnect(true);
                            }
                        }
                        finish();
                    }
                }, Integer.valueOf(R.string.cancel), null);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, TAG + " - onDestroy");
        super.onDestroy();
        // Stops location and detaches the listener and the finish receiver, which were set up in
        // processLogic.
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(mLocListener);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                mFinishReceiver);
        // Every step of the search (SSID retries, device polling, timeout) ends with the screen.
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Starts the client, applies the options and requests a fix, then shows the waiting layout and
     * marks locating so the cancel control acts on location.
     */
    public void enableMyLocation() {
        mLocationClient.start();
        setLocationOption();
        mLocationClient.requestLocation();
        try {
            progress(0);
            isLocating = true;
        } catch (Exception e) {

        }
    }

    public void disableMyLocation() {

        mLocationClient.unRegisterLocationListener(mLocListener);
        mLocationClient.stop();
    }

    /**
     * Asks for GPS, a coordinate type, full address detail and no cache, through the service name
     * given.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        String packageName = "com.baidu.location.service_v2.9";
        option.setServiceName(packageName);
        option.setAddrType("all");
        // Fixes repeat every 1000 ms until disableMyLocation, so searchFlag and cityNullFlag keep
        // the search from restarting on each fix.
        option.setScanSpan(1000);
        option.disableCache(true);
        mLocationClient.setLocOption(option);
    }

    public WifiConfiguration getWifiConfiguration(String ssid) {
        return mWifiAdmin.getWifiConfiguration(ssid);
    }

    /**
     * Null fixes are ignored; any other fix clears isLocating and, if it has a city, fills the
     * app's city and location data before the first such fix starts the search.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                isLocating = false;
                if (location.getCity() != null) {
                    Log.i(TAG, "location.getDistrict() : " + location.getDistrict());
                    // The city is looked up by the fix's district name.
                    app.city =
                            HaierCityDao
                                    .selectCityByCityName(location.getDistrict());
                    // Stored as "longitude,latitude", e.g. 116.4 and 39.9 give "116.4,39.9".
                    app.locationBean.coord = new StringBuilder(String.valueOf(location
                            .getLongitude())).append(",").append(location.getLatitude()).toString();
                    app.locationBean.street = location.getStreet();

                    app.locationBean.flag = true;
                    if (! searchFlag) {
                        // 首次定位成功使用定位区域名
                        searchFlag = true;
                        searchAirNetwork();
                        disableMyLocation();
                    }
                } else {
                    Log.i(TAG, "CITY is null");
                    if (! cityNullFlag) {
                        cityNullFlag = true;
                        searchAirNetwork();
                    }
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

}
