/*
 * Receives air conditioner state parsed from device commands, one method per feature, each given
 * the AC the state belongs to. CommandParser passes switches as booleans, mode and wind speed as
 * indexes with -1 for unrecognized values, and temperatures as the raw reported strings.
 */
package com.galdarix.internet.conditioner.v2.jni;

import com.galdarix.internet.conditioner.v2.app.bean.AC;

public interface AcOperateCallBack {
    void operSwitch(boolean opened, AC ac);

    void setMode(int mode, AC ac);

    void setTemperature(String temperature, AC ac);

    void setWindV(int wind, AC ac);

    void operTBExhaust(boolean opened, AC ac);

    void operLRExhaust(boolean opened, AC ac);

    void operFormaldehyde(boolean opened, AC ac);

    void operSelfClean(boolean opened, AC ac);

    void operElecHeating(boolean opened, AC ac);

    void operHealth(boolean opened, AC ac);

    void operOxygen(boolean opened, AC ac);

    void operHumidification(boolean opened, AC ac);

    void operElecLock(boolean opened, AC ac);

    void operMoving(boolean opened, AC ac);

    void setHumidification(String humidity, AC ac);

    void setStartupTime(String time, AC ac);

    void setEnvTemperature(String temperature, AC ac);

    void setAirQuality(int value, AC ac);

    void operSwingWind(boolean opened, AC ac);
}
