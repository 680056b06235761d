/*
 * Reacts to a broadcast by asking the server, through RequestSender, to update the language for
 * the logged-in session, and does nothing when AppContext holds no login info. A failed request
 * triggers another attempt from its error callback, and the accessTimes counter caps the requests
 * sent by this receiver instance at three.
 */
package com.galdarix.internet.conditioner.v2.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.itotem.loghandler.Log;

import java.io.InputStream;

public class LocalChangeReceiver extends BroadcastReceiver{
    private static final String TAG = LocalChangeReceiver.class.getSimpleName();
    // 通知服务器更新语言的次数
    private int accessTimes = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,"LocalChangeReceiver has been notified");
        AppContext app= (AppContext) context.getApplicationContext();
        // Without login info there is no session to send, so the broadcast is ignored.
        if(app.loginInfo != null){
            notifyServer(context, app);
        }
    }

    private void notifyServer(final Context context, final AppContext app) {
        // 通知服务器更新本地化语言的通知
        int timelimit = 3; 
        // accessTimes counts sends across retries: the first call sends with count 1, two retries
        // send with 2 and 3, and a fourth call sends nothing, ending the chain.
        if(accessTimes != timelimit){
            accessTimes++;
            RequestSender.sendlanguageChange(context, app.loginInfo.getSession(), new ReqDataTask.RequestInterface() {
                @Override
                public void onReqSuccess(InputStream in) {
                    Log.i(TAG,"sendlanguageChange success");
                }
                
                @Override
                public void onReqError(AppException error) {
                    // A null error is not logged, but the retry below still happens.
                    if(error != null){
                        Log.e(TAG,"sendlanguageChange fail");
                    }
                    // The retry re-enters notifyServer, so the counter check above is what ends
                    // the recursion.
                    notifyServer(context,app);
                }
            });
        }
    }
}
