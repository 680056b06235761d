/*
 * Receives purifier state parsed from device commands, each call naming the Purifier it concerns.
 * Features with a setting take the index CommandParser derived from the value, where -1 means the
 * value was not recognized.
 */
package com.galdarix.internet.conditioner.v2.jni;

import com.galdarix.internet.conditioner.v2.app.bean.Purifier;

public interface PurOperateCallBack {
    void operBootup(Purifier p);

    void operShutdown(Purifier p);

    void setTimingClose(int subCmdIndex, Purifier p);

    void setTongsuoOff(Purifier p);

    void setTongsuoOn(Purifier p);

    void setJiashiOff(Purifier p);

    void setJiashiOn(Purifier p);

    void setXiangfen(int subCmdIndex, Purifier p);

    void setDaoban(int subCmdIndex, Purifier p);

    void setWind(int subCmdIndex, Purifier p);

    void setMode(int subCmdIndex, Purifier p);

    void setLvWangUpdate(int subCmdIndex, Purifier p);

    void setAirQuality(int subCmdIndex, Purifier p);
}
