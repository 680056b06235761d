/*
 * Models one air conditioner's settings and turns them into a group command string. The fields
 * hold the current state. genGroupCmdString walks thirteen command keys in a fixed order; for each
 * key it uses the caller's value from changedMap if one is present, or else encodes the matching
 * field through genStatusCmd, genWindCmd or genModeCmd, while temperature is appended as it is.
 * The wind and mode fields are indexes shared by the command encoders and by the label getters
 * getWindString and getModeString, so both sides must change together.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import com.itotem.loghandler.Log;

import java.util.Map;

public class AC extends Device {

    private static final String TAG = "AC";

    public static final String wifiTypeLi = "0000000000000000C040000000041410";
    public static final String wifiTypeGua = "00000000000000008080000000041410";

    /**
     * Stored as text and copied verbatim into the 20e002 entry of the group command.
     */
    public String temperature = "16"; // 温度
    /**
     * Index 0 to 4; for any other value, genModeCmd and getModeString return null.
     */
    public int mode = 1; // 模式
    public int lastMode = -1; // 上次运行模式，-1表示无意义
    /**
     * Index 0 to 3, and the default 2 encodes as 30e0W4; for other values, genWindCmd and
     * getWindString return null.
     */
    public int wind = 2; // 风速
    public int airQuality;  //空气质量
    public String startUpTime; //开机时间
    public String envTemperature; //环境温度
    public String humidification; //加湿
    private String arroundTemp; //周围温度
    public boolean tBExhaust; //上下排风
    public boolean lRExhaust; //左右排风
    /**
     * formaldehyde and swingWind are not part of the group command, while the other switches in
     * this block are.
     */
    public boolean formaldehyde; //除甲醛
    public boolean selfClean; //自清洁
    public boolean elecHeating; //电热
    public boolean health; //健康
    public boolean oxygen; //富氧
    public boolean swingWind; //摇摆风
    public boolean humidificationSwith; //加湿开关
    public boolean elecLock; // 电热锁口
    public boolean moving;
    public boolean temperatureSnowed = false;

    public AC() {

    }

    public void setArroundTemp(String val){
        this.arroundTemp = val;
    }
    public String getArroundTemp() {
        return arroundTemp;
    }

    public boolean isGuaAC() {
        // The comparison ignores case, so a lower-case wifiType still matches, and a null wifiType
        // gives false.
        return wifiTypeGua.equalsIgnoreCase(wifiType);
    }

    @Override
    public void setDevType() {
        // Tags this instance as DevType.AC for the Device base.
        this.devType = DevType.AC;
    }

    @Override
    public String genGroupCmdString(Map<String, String> changedMap) {
        // Each override from changedMap is inserted verbatim, so callers must pass values that are
        // already encoded, such as 30e002, and keys outside the thirteen below are ignored. For
        // example, with changedMap holding 20e002 mapped to 24 and wind left at 2, the output
        // contains 20e002:24, and 20e004:30e0W4,.
        StringBuilder sb = new StringBuilder();
        sb.append("20e001").append(":");
        if (changedMap.containsKey("20e001")) {
            sb.append(changedMap.get("20e001"));
        } else {
            // isOn comes from Device and is encoded the same way as the boolean switches.
            sb.append(genStatusCmd(this.isOn));
        }
        sb.append(",");

        sb.append("20e002").append(":");
        if (changedMap.containsKey("20e002")) {
            sb.append(changedMap.get("20e002"));
        } else {
            sb.append(this.temperature);
        }
        sb.append(",");

        sb.append("20e004").append(":");
        if (changedMap.containsKey("20e004")) {
            sb.append(changedMap.get("20e004"));
        } else {
            sb.append(genWindCmd(this.wind));
        }
        sb.append(",");

        sb.append("20e005").append(":");
        if (changedMap.containsKey("20e005")) {
            sb.append(changedMap.get("20e005"));
        } else {
            sb.append(genStatusCmd(this.tBExhaust));
        }
        sb.append(",");

        // The key order is fixed by this code and is not sorted: 20e007 comes before 20e006.
        sb.append("20e007").append(":");
        if (changedMap.containsKey("20e007")) {
            sb.append(changedMap.get("20e007"));
        } else {
            sb.append(genModeCmd(this.mode));
        }
        sb.append(",");

        sb.append("20e006").append(":");
        if (changedMap.containsKey("20e006")) {
            sb.append(changedMap.get("20e006"));
        } else {
            sb.append(genStatusCmd(this.lRExhaust));
        }
        sb.append(",");

        sb.append("20e00a").append(":");
        if (changedMap.containsKey("20e00a")) {
            sb.append(changedMap.get("20e00a"));
        } else {
            sb.append(genStatusCmd(this.selfClean));
        }
        sb.append(",");

        sb.append("20e00b").append(":");
        if (changedMap.containsKey("20e00b")) {
            sb.append(changedMap.get("20e00b"));
        } else {
            sb.append(genStatusCmd(this.elecHeating));
        }
        sb.append(",");

        sb.append("20e00c").append(":");
        if (changedMap.containsKey("20e00c")) {
            sb.append(changedMap.get("20e00c"));
        } else {
            sb.append(genStatusCmd(this.health));
        }
        sb.append(",");

        sb.append("20e00d").append(":");
        if (changedMap.containsKey("20e00d")) {
            sb.append(changedMap.get("20e00d"));
        } else {
            sb.append(genStatusCmd(this.oxygen));
        }
        sb.append(",");

        sb.append("20e00e").append(":");
        if (changedMap.containsKey("20e00e")) {
            sb.append(changedMap.get("20e00e"));
        } else {
            sb.append(genStatusCmd(this.humidificationSwith));
        }
        sb.append(",");

        sb.append("20e00o").append(":");
        if (changedMap.containsKey("20e00o")) {
            sb.append(changedMap.get("20e00o"));
        } else {
            sb.append(genStatusCmd(this.elecLock));
        }
        sb.append(",");

        sb.append("20e00q").append(":");
        if (changedMap.containsKey("20e00q")) {
            sb.append(changedMap.get("20e00q"));
        } else {
            sb.append(genStatusCmd(this.moving));
        }
        sb.append(",");

        // Every entry, the last one included, ends with a comma, and the string closes with END,
        // as in ...,20e00q:30e001,END.
        sb.append("END");

        Log.i(TAG, "group cmd：" + sb.toString());
        return sb.toString();
    }

    /**
     * Shared encoder for isOn and the nine boolean switches in the group command.
     */
    private String genStatusCmd(boolean state) {
        if (state) {
            return "30e002";
        } else {
            return "30e001";
        }
    }

    /**
     * Maps wind index 0 to 3 to its command code; any other index returns null.
     */
    private String genWindCmd(int windType) {
        String res = null;
        switch (windType) {
            case 0:
                res = "30e0W2";
                break;
            case 1:
                res = "30e0W3";
                break;
            case 2:
                res = "30e0W4";
                break;
            case 3:
                res = "30e0W6";
                break;
        }
        return res;
    }

    /**
     * Uses the same index space as genWindCmd, so wind 0 encodes as 30e0W2 and is labelled 高风.
     */
    public String getWindString() {
        String res = null;
        switch (this.wind) {
            case 0:
                res = "高风";
                break;
            case 1:
                res = "中风";
                break;
            case 2:
                res = "低风";
                break;
            case 3:
                res = "自动风";
                break;
        }
        return res;
    }

    /**
     * The codes are not in index order: index 3 gives 30e0M5 and index 4 gives 30e0M4, while other
     * indexes return null.
     */
    private String genModeCmd(int modeType) {
        String res = null;
        switch (modeType) {
            case 0:
                res = "30e0M1";
                break;
            case 1:
                res = "30e0M2";
                break;
            case 2:
                res = "30e0M3";
                break;
            case 3:
                res = "30e0M5";
                break;
            case 4:
                res = "30e0M4";
                break;
        }
        return res;
    }

    /**
     * Uses the same index as genModeCmd, so mode 3 is labelled 除湿模式 and encodes as 30e0M5.
     */
    public String getModeString() {
        String res = null;
        switch (this.mode) {
            case 0:
                res = "自动模式";
                break;
            case 1:
                res = "制冷模式";
                break;
            case 2:
                res = "制热模式";
                break;
            case 3:
                res = "除湿模式";
                break;
            case 4:
                res = "送风模式";
                break;
        }
        return res;
    }

    @Override
    public String toString() {
        // Appends Device's own toString after the AC fields.
        return "AC{" +
                "temperature='" + temperature + '\'' +
                ", mode=" + mode +
                ", lastMode=" + lastMode +
                ", wind=" + wind +
                ", airQuality=" + airQuality +
                ", startUpTime='" + startUpTime + '\'' +
                ", envTemperature='" + envTemperature + '\'' +
                ", humidification='" + humidification + '\'' +
                ", arroundTemp='" + arroundTemp + '\'' +
                ", tBExhaust=" + tBExhaust +
                ", lRExhaust=" + lRExhaust +
                ", formaldehyde=" + formaldehyde +
                ", selfClean=" + selfClean +
                ", elecHeating=" + elecHeating +
                ", health=" + health +
                ", oxygen=" + oxygen +
                ", swingWind=" + swingWind +
                ", humidificationSwith=" + humidificationSwith +
                ", elecLock=" + elecLock +
                ", moving=" + moving +
                ", temperatureSnowed=" + temperatureSnowed +
                "} " + super.toString();
    }
}
