/*
 * On any broadcast whose action is not "short", requests user info from the server and, if that
 * succeeds, sends a local DATA_SYNC broadcast unless the application has already synced. The
 * AppContext is cached on the first receive and reused by sendSyncBroadcast, so that method relies
 * on onReceive having run at least once.
 */
package com.galdarix.internet.conditioner.v2.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.itotem.loghandler.Log;

import java.io.InputStream;

public class LocalCheckInternetReceiver extends BroadcastReceiver{
    private static final String TAG = "LocalCheckInternetReceiver";
    private AppContext app;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(app == null){
            app= (AppContext) context.getApplicationContext();
        }
        // Broadcasts with the action "short" do nothing; every other action starts the user-info
        // request.
        if(!intent.getAction().equals("short")){
            RequestSender.sendGetUserInfo(context, "", false,
                    new ReqDataTask.RequestInterface() {
                        @Override
                        public void onReqSuccess(InputStream in){
                            Log.i(TAG, "Ready to Sycn");
                            // A sync is requested only after user info arrives; on error only a
                            // log line is written.
                            sendSyncBroadcast();
                        }
                        @Override
                        public void onReqError(AppException error) {
                            Log.e(TAG, "Can not Sycn");
                        }
                    });
        }
    }
    
    public void sendSyncBroadcast() {
        // hasSynced on the application keeps a second sync from being requested. The broadcast
        // goes through LocalBroadcastManager, so only receivers registered with that manager in
        // this process see it.
        if(!app.hasSynced){
            Intent syncIntent = new Intent("com.galdarix.internet.conditioner.v2.action.DATA_SYNC");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(app);
            localBroadcastManager.sendBroadcast(syncIntent);
        }
    }
}
