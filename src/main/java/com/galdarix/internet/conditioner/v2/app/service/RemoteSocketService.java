/*
 * Keeps one TCP connection to a remote server whose IP comes from the start intent, hands the
 * socket and its streams to the application for every remote device, and turns incoming frames
 * into local broadcasts and stored alarm messages. doConnect schedules connection attempts on a
 * timer with a growing delay. buildSocketAndStartListen opens the socket, starts a listener thread
 * and starts a keep-alive timer. Listener and keep-alive failures, the reconnect broadcast and
 * connectivity changes all lead to reConnect, which releases the old socket before building a new
 * one. socket, in, out, canListen and reconnectOnlyFlag are shared by the timer, listener and
 * receiver threads.
 */
package com.galdarix.internet.conditioner.v2.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.Constants;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.common.ByteUtil;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SNGenerator;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.galdarix.internet.conditioner.v2.jni.uwtSdk;
import com.itotem.loghandler.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteSocketService extends Service {
    private AppContext app;
    private String ip = "";
    private int port;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    /**
     * Updated by NetChangeReceiver; reConnect returns without connecting while this is false.
     */
    boolean isNetConnected;// 是否已连接网络
    /**
     * Previous connected state and network type, compared on each connectivity broadcast to tell a
     * real change from a repeat.
     */
    private boolean isLastNetConnected;
    private int lastWorkType;
    private NetChangeReceiver mNetReceiver;

    private Timer connTimer;
    /**
     * Seconds before the first connection attempt; multiplied by 1000 when the timer is scheduled.
     */
    private Long delayTime;
    private static final String TAG = "RemoteSocketService";
    private String session = "";
    /**
     * Written by reconnect threads and read by the broadcast receiver, hence volatile; while true,
     * reconnect broadcasts start no new thread.
     */
    private volatile boolean reconnectOnlyFlag = false;
    /**
     * Exponent for the retry delay in doConnect; set back to 0 after a successful connection.
     */
    private int timeCalledCount = 0; // 多次连接次数计数

    @Override
    public void onCreate() {
        super.onCreate();
        this.app = (AppContext) getApplicationContext();
        isNetConnected = this.app.isNetworkConnected();
        isLastNetConnected = isNetConnected;
        lastWorkType = app.getNetworkType();
        // Sent in every keep-alive packet built by buildSocketAndStartListen.
        phoneMac = app.getPhoneMac();//取本地手机的MAC

        // 动态注册网络
        mNetReceiver = new NetChangeReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // 设置广播为高优先级
        mFilter.setPriority(1000);
        registerReceiver(mNetReceiver, mFilter);

        // 注册重连广播接收器
        reconnectReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (!reconnectOnlyFlag) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            reconnectOnlyFlag = true;
                            // A socket that can still be written needs no reconnect, so the flag
                            // is cleared here; reConnect clears it itself on both success and
                            // failure.
                            if (!isWriteable()) {
                                reConnect("offline");
                            } else {
                                reconnectOnlyFlag = false;
                            }
                        }
                    }).start();
                }

            }
        };
        // 注册广播接收器
        IntentFilter mFilter1 = new IntentFilter();
        mFilter1.addAction("com.galdarix.internet.conditioner.v2.action.REMOTE_SOCKET_RECONNECTED");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(app).registerReceiver(reconnectReceiver, mFilter1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "service is start");
        // The session is read again on every start and later passed to the keep-alive packet.
        if (this.app.loginInfo != null) {
            session = this.app.loginInfo.getSession();
        }
        // A null intent carries no IP, so no connection is attempted.
        if (intent != null) {
            this.ip = intent.getStringExtra("com.galdarix.extra.REMOTE_IP");
            // The port is fixed and does not come from the intent.
            this.port = 56801;
            doConnect();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 连接服务器
     */
    private void doConnect() {
        Log.i(TAG, "remote socket building begin...");
        // 连接失败后每2s,4s,8s,16s,32s,64s,128s,256s重新连接
        delayTime = (long) Math.pow(2, Math.min(timeCalledCount, 8));
        // Cancelling the previous timer keeps a single connection timer alive; on the very first
        // call there is none, so the delay is forced to 0 and the first attempt is immediate.
        if (connTimer != null) {
            connTimer.cancel();

        } else {
            delayTime = 0L;
        }
        connTimer = new Timer("conn-Timer");
        connTimer.schedule(new TimerTask() {

            // Belongs to this task, so each doConnect call starts again from zero attempts.
            private int reconnTime = 0;

            @Override
            public void run() {
                // Up to five attempts run back to back with no pause between them.
                while (reconnTime < 5) {
                    try {
                        // Closes any earlier socket and stops its listener before a new one is
                        // opened.
                        release();// 释放原来有可能未释放的资源
                        buildSocketAndStartListen();
                        app.setSocketForAllRmDevs(socket, in, out);
                        // On success the timer is cancelled and the backoff exponent is reset.
                        connTimer.cancel();
                        timeCalledCount = 0;
                        break;
                    } catch (Exception e) {
                        reconnTime += 1;
                    }
                }

                // After five failures doConnect replaces this timer with a longer delay. For
                // example, the second call waits 2 s, the third 4 s, and later calls wait up to
                // 256 s.
                if (reconnTime == 5) {// 如果连接失败5次
                    doConnect();
                }
            }
        }, delayTime * 1000, 2 * 60000); // conn-Timer一个计时器线程
        // Incremented after scheduling, so the next call uses the next higher exponent.
        timeCalledCount += 1;

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is driven only through startService intents.
        return null;
    }

    private String phoneMac;
    private BroadcastReceiver reconnectReceiver;
    /**
     * Loop condition of the listener thread: release sets it to false, and
     * buildSocketAndStartListen sets it back to true before starting a new listener.
     */
    private boolean canListen = true;

    /**
     * Checked after the socket is opened to decide whether a listener thread is started.
     */
    public boolean isReadable() {
        return in != null && socket.isConnected() && socket != null && !socket.isInputShutdown();
    }

    /**
     * Gates the keep-alive writes, and the reconnect broadcast handler uses it to decide whether a
     * reconnect is needed.
     */
    public boolean isWriteable() {
        return out != null && socket != null && socket.isConnected() && !socket.isOutputShutdown();
    }

    /**
     * Any exception, for example from the Socket constructor when the host cannot be reached, goes
     * to the caller, which counts it as a failed attempt.
     */
    private void buildSocketAndStartListen() throws Exception {
        Log.i(TAG, "connectLocal with remote server with param ip & port:" + ip + " & " + port);
        // Connects in blocking mode on the calling thread, which is why every caller runs on a
        // timer or worker thread.
        socket = new Socket(ip, port);
        in = socket.getInputStream();
        out = socket.getOutputStream();
        Log.i(TAG, "connectLocal with remote server[SOCKET:" + socket + "]");

        if (isReadable()) {
            // release sets canListen to false before each connection, so it must be set to true
            // again or the new listener loop would exit at once.
            canListen = true;
            startListen();
        }

        if (isWriteable()) {
            Log.i(TAG,"before sendkeepalivePac with para phoneMac"+" & "+phoneMac);
            // Starts the keep-alive timer, which cancels any earlier one.
            sendKeepAlivePack(session, phoneMac);
        }

    }

    // 重新连接
    protected void reConnect(String param) {
        Log.i(TAG, "reConnect with remote socekt from " + param + " method ");
        // Release happens before the network check, so the old socket is closed even when no
        // reconnect follows.
        release();
        if (!isNetConnected) {
            Log.i(TAG, "network is not OK....");
            return;
        } else {
            try {
                buildSocketAndStartListen();
                // The flag is cleared on both paths so a later reconnect broadcast can start a new
                // attempt.
                reconnectOnlyFlag = false;// 重连完成后恢复标志，便于下次连接
                app.setSocketForAllRmDevs(socket, in, out);
            } catch (Exception e) {
                e.printStackTrace();
                reconnectOnlyFlag = false;
            }
        }
    }

    /**
     * 接收数据包
     */
    private void startListen() {
        // 开始监听服务器端发过来的数据
        Log.i(TAG, "start listen from remote server");
        // Captured so that, after a reconnect swaps the socket, this listener's read error
        // triggers no second reconnect.
        final Socket listenSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    while (canListen) {
                        // Each frame has an 80-byte header: bytes 0 to 3 hold the big-endian
                        // protocol id and bytes 76 to 79 the big-endian payload length.
                        final byte[] protocalHead = new byte[80];

                        final byte[] protocalNameBs = new byte[4];
                        // The header is pre-filled with -1 (0xff); a header whose last byte is -1
                        // after reading is not processed further.
                        initByteArray(protocalHead);
                        readFully(in, protocalHead);
                        if (protocalHead[79] != -1) {
                            System.arraycopy(protocalHead, 0, protocalNameBs, 0, 4);
                            // Example: header bytes 00 00 27 18 give 10008.
                            final int protocalName = ByteUtil.bytes2IntBE(protocalNameBs);

                            Log.i(TAG, "【远程】协议头：" + protocalName);

                            final byte[] dataLen = new byte[4];
                            System.arraycopy(protocalHead, 76, dataLen, 0, 4);
                            final int dataPckSize = ByteUtil.bytes2IntBE(dataLen);
                            Log.i(TAG, "【远程】协议长度：" + dataPckSize);
                            // A zero or negative length leads to no further reading for this
                            // frame.
                            if (dataPckSize > 0) {
                                if (protocalName == 10008) {// 业务消息

                                    Log.i(TAG, "businessMsg>10008");
                                    // Payloads over 1000 bytes are not read here.
                                    if (dataPckSize <= 1000) {
                                        final byte[] dataBs = new byte[dataPckSize];
                                        readFully(in, dataBs);// 接收到业务信息流
                                        // The payload is read even when the message toggle is off.
                                        // With the toggle on, the first 8 bytes are dropped and
                                        // the rest is decoded as UTF-8; for example, a 20-byte
                                        // payload yields 12 bytes of text.
                                        if (dataPckSize >= 8 && SharedPreferencesUtil.getInstance(app).getMessageToggle()) {
                                            final int msgDataLen = dataPckSize - 8;
                                            final byte[] msgBs = new byte[msgDataLen];
                                            System.arraycopy(dataBs, 8, msgBs, 0, msgDataLen);
                                            final String dataPackContent = new String(msgBs, "utf-8");
                                            Intent intent = new Intent("com.galdarix.internet.conditioner.v2.action.PROTOCAL_MESSAGE");
                                            intent.putExtra("com.galdarix.extra.BUSINESS_MESSAGE", dataPackContent);
                                            Log.i(TAG, "【远程】业务数据:" + dataPackContent);
                                            LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                                        }
                                    }
                                } else if (protocalName == 10005) {// 状态通知或报警
                                    // 消息长度要求不超过50
                                    if (dataPckSize <= 50 && dataPckSize >= 1) {
                                        final byte[] dataBs = new byte[dataPckSize];
                                        readFully(in, dataBs);
                                        // The parser receives header and payload together; for
                                        // example, a 30-byte payload gives a 110-byte array.
                                        final byte[] allData = new byte[dataPckSize + 80];
                                        System.arraycopy(protocalHead, 0, allData, 0, 80);
                                        System.arraycopy(dataBs, 0, allData, 80, dataPckSize);

                                        // The first parse uses the AC instance just to obtain the
                                        // device MAC from the second comma field; that MAC then
                                        // selects, through typeIdMap, the instance for the real
                                        // parse.
                                        String tempResult = uwtSdk.getACInstance().parse_data(
                                                allData,
                                                allData.length);
                                        // The result must have at least three comma-separated
                                        // fields before field 1 is used as the MAC.
                                        if (tempResult.split(",").length > 2) {
                                            String devMac = tempResult.split(",")[1];
                                            uwtSdk sdk = uwtSdk.getInstance(app.typeIdMap.get(devMac));
                                            String result = sdk.parse_data(allData,
                                                    allData.length);
                                            Log.i(TAG, "【远程】状态或报警数据： " + result);
                                            Log.i(TAG, "【远程】状态或报警数据16进制： " + uwtSdk.printHexString(allData));
                                            // STATUS and INVALID results are broadcast only for
                                            // devices that are known and not local.
                                            if (result.startsWith("STATUS")
                                                    || result.startsWith("INVALID")) {
                                                String mac = result.split(",")[1];
                                                Device devStInfo = app.getDevByMac(mac);
                                                if (devStInfo != null && !devStInfo.isLocal()) {
                                                    Intent intent = new Intent("com.galdarix.internet.conditioner.v2.action.PROTOCAL_MESSAGE");
                                                    intent.putExtra("com.galdarix.extra.DEV_STATUS", result);
                                                    LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                                                }
                                            } else if (result.startsWith("ALARM")) {// 报警数据
                                                // Fields from index SOCKET_PROTOCAL_ALARM_HEAD_SIZE
                                                // onward are alarm codes; each is turned into text
                                                // through the string resource named "w_" plus the
                                                // code.
                                                String[] alarmArray = result.split(",");
                                                int len = alarmArray.length;
                                                ContentResolver resolver = app.getContentResolver();
                                                Device dev = app.getDevByMac(alarmArray[1]);
                                                boolean hasNewWarn = false;

                                                if (len > Constants.SOCKET_PROTOCAL_ALARM_HEAD_SIZE) {
                                                    for (int i = Constants.SOCKET_PROTOCAL_ALARM_HEAD_SIZE; i < len; i++) {
                                                        ContentValues values = new ContentValues();
                                                        String alarmContent = getResources().getString(
                                                                ResourceUtil.getStringId(app, "w_" + alarmArray[i]));
                                                        // A row is inserted only when the text is non-empty,
                                                        // no row with the same text exists for this MAC, and
                                                        // the device is remote.
                                                        if (!TextUtils.isEmpty(alarmContent)
                                                                && !hasAlarm(alarmContent, alarmArray[1])) {

                                                            if (dev != null && dev.isRemote()) {
                                                                hasNewWarn = true;
                                                                Log.i(TAG, "【远程】报警数据内容：" + alarmContent);
                                                                values.put("MESSAGECONTENT",
                                                                        alarmContent);
                                                                values.put("MESSAGETYPE", 1);
                                                                values.put("MESSAGEREAD", 0);// 0代表未读
                                                                values.put("MAC", alarmArray[1]);
                                                                values.put("MESSAGETIME",
                                                                        Constants.logfile.format(new Date()));
                                                                // insert returns the new row's Uri; the parsed id is
                                                                // not kept.
                                                                ContentUris.parseId(resolver
                                                                        .insert(HaierProvider.Message.CONTENT_URI,
                                                                                values));
                                                            }
                                                        }
                                                    }
                                                }
                                                // The alarm is broadcast and cleared when a new row
                                                // was stored, or when the result holds exactly the
                                                // head fields and no codes; an alarm that was
                                                // already stored is not broadcast again.
                                                if (hasNewWarn || len == Constants.SOCKET_PROTOCAL_ALARM_HEAD_SIZE) {
                                                    Intent intent = new Intent("com.galdarix.internet.conditioner.v2.action.PROTOCAL_MESSAGE");
                                                    intent.putExtra("com.galdarix.extra.DEV_WARN", result);
                                                    LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                                                    try {
                                                        // The sequence number from SNGenerator goes with the
                                                        // clear command.
                                                        int sn = SNGenerator.sn();
                                                        // 消除报警，发送一个指令
                                                        if (dev.getType() == Device.DevType.AC) {// 是空调
                                                            dev.exeCommand("20e0ZX,END", sn);
                                                        } else {
                                                            dev.exeCommand("0000ZX,END", sn);
                                                        }
                                                        Log.i(TAG, "【远程】解除报警");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }

                } catch (IOException e) {
                    // release sets canListen to false before it closes the socket, so the read
                    // error caused by a deliberate close, or by a socket that has since been
                    // replaced, leads to no reconnect.
                    if (canListen && listenSocket == socket) {
                        reConnect(" startListen with " + e.getMessage());
                    }

                }
            }
        }).start();
    }

    /**
     * Returns true when the message table already holds a row with the same MAC and content.
     */
    private boolean hasAlarm(String newAlarmContent, String mac) {
        ContentResolver resolver = getContentResolver();
        String[] strReturnArr = new String[] { "MESSAGECONTENT", };
        String whereClause = "MAC" + "=?" + " AND " + "MESSAGECONTENT"
                + "=? ";
        String[] args = new String[] { mac, newAlarmContent };
        // Queries the message provider with a parameterised MAC and content filter.
        Cursor cursor = resolver.query(HaierProvider.Message.CONTENT_URI, strReturnArr, whereClause, args, null);// 判断是否存在相同的报警记录
        int count = cursor.getCount();
        Log.i(TAG, "Alarm count" + count);
        cursor.close();

        return count > 0;
    }

    /**
     * Keep-alive timer; sendKeepAlivePack replaces it and release cancels it.
     */
    Timer timer = new Timer();

    /**
     * 初始化数组，以`-1`填充
     * 
     * @param bytes
     */
    private void initByteArray(byte[] bytes) {
        // A null array is left alone.
        if (bytes != null) {
            int len = bytes.length;
            for (int i = 0; i < len; i++) {
                bytes[i] = (byte) 0xff;
            }
        }
    }

    /**
     * A single read may return fewer bytes than asked, so it loops until the array is full. For
     * example, an 80-byte header may arrive as 50 and then 30 bytes. End of stream becomes an
     * IOException, which sends the listener into its reconnect path.
     */
    private void readFully(InputStream is, byte[] bs) throws IOException {
        int off = 0;
        while (off < bs.length) {
            int n = is.read(bs, off, bs.length - off);
            if (n < 0) {
                throw new IOException("end of stream");
            }
            off += n;
        }
    }

    /**
     * Sends a keep-alive at once, then every 2 * 60000 = 120000 ms, for as long as the timer is
     * not cancelled.
     */
    public void sendKeepAlivePack(final String session, final String mac) {
        Log.i(TAG, "sendKeepAlivePack...");
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (isWriteable()) {
                        // With no current device nothing is sent; the device's wifiType picks the
                        // uwtSdk instance, and make_keep_alive_data fills sendBuf, which is then
                        // written.
                        Device device = app.getCurrentDev();
                        if (device != null) {
                            uwtSdk sdk = uwtSdk.getInstance(device.wifiType);
                            String ks = sdk.make_keep_alive_data(session, mac);
                            Log.i(TAG, "Remote_socket_alive_pack:" + ks);
                            out.write(sdk.sendBuf);
                            out.flush();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "sendKeepAlivePack socket ERROR");
                    e.printStackTrace();
                    // Runs on the timer thread; reConnect's release cancels this timer, and a
                    // successful rebuild starts a new one.
                    reConnect("sendKeepAlivePack with" + e.getMessage());

                }

            }
        }, 0, 2 * 60000); // 连接一个计时器，

    }

    /**
     * canListen is cleared first so the listener treats the read error from the closing socket as
     * intentional. The keep-alive timer is cancelled, but the connection timer is not.
     */
    public void release() {
        Log.i(TAG, "release method is called");
        canListen = false;
        if (timer != null) {
            timer.cancel();
        }
        try {
            if (socket != null) {
                socket.close();
            }
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        Log.i(TAG, "RemoteSocketService onDestroy...");
        super.onDestroy();
        // The connection timer is cancelled here because release leaves it running.
        if (connTimer != null) {
            connTimer.cancel();
        }
        release();
        if (mNetReceiver != null) {
            unregisterReceiver(mNetReceiver);
        }
        if (reconnectReceiver != null) {
            // 销毁广播接收器
            LocalBroadcastManager.getInstance(app).unregisterReceiver(reconnectReceiver);
        }

    }

    // NetChangeReceiver接收者
    class NetChangeReceiver extends BroadcastReceiver {
        /**
         * Bound to the looper of the thread that creates the receiver; used to delay the
         * disconnect handling.
         */
        Handler mHandler = new Handler();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (app.isNetworkConnected()) {
                Log.i(TAG, "NET OK");
                isNetConnected = true;

                // 每次从非连接到连接状态立即尝试连接socket
                if (!isLastNetConnected || lastWorkType != app.getNetworkType()) { // 当网络状态改变时才执行重连，如果一直连接状态，不执行重连,这里主要是避免2G,3G,4G
                    // 状态转来转去时重复连接
                    new Thread() {
                        public void run() {
                            try {
                                reConnect("NetChangeReceiver");
                                // Local device checking starts only when the network type is 1.
                                if (app.getNetworkType() == 1) { // 延迟进行本地设备侦测
                                    Log.i(TAG, "start local search...");
                                    app.startLocalCheckTimer();
                                }

                                Intent i = new Intent();
                                i.putExtra("state", true);
                                i.setAction("com.galdarix.internet.conditioner.v2.action.REFRESH");
                                LocalBroadcastManager.getInstance(app).sendBroadcast(i);
                                // lastWorkType is updated on the worker thread after the
                                // reconnect, while isLastNetConnected is set at once on the
                                // receiver's thread.
                                lastWorkType = app.getNetworkType();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    isLastNetConnected = true;
                }
            } else {
                Log.e(TAG, "NET disconnected");
                isNetConnected = false;
                isLastNetConnected = false;
                // The air status is reset and the UI refreshed only if the network is still down
                // after 7 s, so short drops leave the shown state unchanged.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isNetConnected) {
                            app.resetAirStatus(false);
                            Intent i = new Intent();
                            i.setAction("com.galdarix.internet.conditioner.v2.action.REFRESH");
                            LocalBroadcastManager.getInstance(app).sendBroadcast(i);
                        }
                    }
                }, 7 * 1000);

                // The server connection is closed right away, without waiting for the 7 s check.
                release();// 关闭网络连接时主动关闭掉与服务器的连接
            }
        }
    }
}
