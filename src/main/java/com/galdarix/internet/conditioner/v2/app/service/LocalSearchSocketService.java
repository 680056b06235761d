/*
 * Searches the local network for devices through the native uwtSdk on the IntentService worker
 * thread, parses the comma-separated reply into DevFlag entries of MAC and IP, and marks each
 * device in the app's global group list whose MAC matches as local. A matched device takes the
 * found IP and is connected on port 56800 when it is either not operable or not already local. The
 * service stops itself at the end of each search.
 */
package com.galdarix.internet.conditioner.v2.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.bean.DevFlag;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.jni.uwtSdk;
import com.itotem.loghandler.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchSocketService extends IntentService{
    private static final String TAG = LocalSearchSocketService.class.getSimpleName();
    private AppContext app;
    public LocalSearchSocketService(){
        this(TAG);
    }

    public LocalSearchSocketService(String name) {
        super(name);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        app = (AppContext) this.getApplication();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG,"Begin local air search");
        uwtSdk uwtLocal = new uwtSdk(0, "000000000000000041003AEFE4141410", 1, 0, 1);
        //搜索局域网内的空调
        String air_list = uwtLocal.search_dev(3);
        // parseLocalDevList returns an empty list rather than null, so a failed or empty search
        // skips the matching step.
        ArrayList<DevFlag> tmpDevArray = parseLocalDevList(air_list);
        
        if (tmpDevArray != null && !tmpDevArray.isEmpty()) {
            // 比较并设置是否包含局域网设备
            compareAndSetLocal(tmpDevArray);
        }
        stopSelf();
    }
    
    /**
     * 比较并设置局域网设备中是否有远程设备的MAC地址
     */
    private synchronized void compareAndSetLocal(ArrayList<DevFlag> tmpDevArray) {
        Log.i(TAG,"compareAndSetLocal method is called with DevFlags: "+tmpDevArray);
        Log.i(TAG,"compareAndSetLocal method is called with GloableList: "+app.gloableGroupList);
        // synchronized on the service instance, so calls on this instance do not interleave. The
        // nested loops compare every device of every group with the found entries and stop at the
        // first entry whose MAC matches that device.
        if (tmpDevArray != null) {
            int size = app.gloableGroupList.size();
            for (int i = 0; i < size; i++) {
                Group group = app.gloableGroupList.get(i);
                List<Device> subDevList = group.getDevList();
                int subDevSize = subDevList.size();
                for (int j = 0; j < subDevSize; j++) {
                    Device dev0 = subDevList.get(j);
                    for (DevFlag temp : tmpDevArray) {
                        // MACs are compared as exact strings, so a difference in letter case or
                        // separators means no match.
                        if (temp.mac.equals(dev0.mac)) {
                            Log.i(TAG, "dev0.mac:" + dev0.mac);
                            dev0.ip = temp.ip;
                            Log.i(TAG, "dev0.isCanOper():" + dev0.isCanOper());
                            Log.i(TAG, "dev0.isLocal:" + dev0.isLocal());
                            // A new local connection is opened only when the device is not
                            // operable or not yet local; the status is set to LOCAL in both cases.
                            if ((!dev0.isCanOper() || (!dev0.isLocal()))) {
                                dev0.connectLocal(dev0.ip, 56800);
                            }
                            dev0.setConnectStatus(Device.ConnectStatus.LOCAL);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Accepts only a reply whose first field is "ERROR_OK" and reads it in groups of five fields,
     * taking field 3 of each group as MAC and field 4 as IP. For example "ERROR_OK,a,b,M1,IP1" has
     * 5 fields, so count is 1 and one entry with mac M1 and ip IP1 is returned. Fields after the
     * last full group of five are ignored, and any other reply yields an empty list.
     */
    protected ArrayList<DevFlag> parseLocalDevList(String devList){
        ArrayList<DevFlag> tmpDevList = new ArrayList<DevFlag>();
        if (!TextUtils.isEmpty(devList)) {
            String tmpDevArray[] = devList.split(",");
            int len = tmpDevArray.length;
            if (len > 0 && "ERROR_OK".equals(tmpDevArray[0])) {
                int count = len / 5;
                for (int i = 0; i < count; i++) {
                    DevFlag tmpDev = new DevFlag();
                    tmpDev.ip = tmpDevArray[i * 5 + 4];
                    tmpDev.mac = tmpDevArray[i * 5 + 3];
                    tmpDevList.add(tmpDev);
                }
            }
        }
        return tmpDevList;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG,"service destroy" );
    }
}
