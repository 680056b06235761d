/*
 * Represents a purifier and turns its state into one group command string. genGroupCmdString
 * writes each code key followed by a value: the map's value when the key is present, otherwise a
 * value derived from the fields. It ends the string with "END". The keys 221004/221005 and
 * 221006/221007 form pairs where only one side carries its own code, chosen first by the map and
 * then by tongsuoOn or jiashiOn. Numeric fields get their value codes through genSubCmd or
 * genSubCmd4Mode.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import com.itotem.loghandler.Log;

import java.util.Map;

/**
 * 净化器设备
 */
public class Purifier extends Device {
    private static final String TAG = "Purifier";
    public static String wifiType = "01c12002400081084040000000000000";
    public int timingclose = 0;
    public int xiangfen = 0;
    /**
     * The default of 1 becomes "321002" through genSubCmd.
     */
    public int daoban = 1;
    public int wind = 0;
    public int mode = 0;
    public boolean tongsuoOn;
    public boolean jiashiOn;
    public int lvwangUpdate;
    public int airQuality;


    @Override
    protected void setDevType() {
        devType = DevType.Purifier;
    }

    @Override
    public String genGroupCmdString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // When isOn is true and the map lacks both keys, "221001:221001," and "221002:," are
        // written; when it is off, the reverse.
        sb.append("221001:").append(map.containsKey("221001") ? map.get("221001") : isOn ? "221001" : "").append(",");
        sb.append("221002:").append(map.containsKey("221002") ? map.get("221002") : isOn ? "" : "221002").append(",");
        // genSubCmd throws RuntimeException for any value outside 0 to 6, so an out-of-range field
        // aborts the whole string unless the map supplies that key.
        sb.append("221003:").append(map.containsKey("221003") ? map.get("221003") : genSubCmd(timingclose)).append(",");

        // The map overrides the field. A map holding "221005" gives "221005:221005,221004:,"
        // whatever tongsuoOn is. If both keys are present, 221004 wins because it is checked
        // first.
        if (map.containsKey("221004")) {
            sb.append("221004:221004").append(",");
            sb.append("221005:").append(",");
        } else if (map.containsKey("221005")) {
            sb.append("221005:221005").append(",");
            sb.append("221004:").append(",");
        } else {
            sb.append("221005:").append(tongsuoOn ? "221005" : "").append(",");
            sb.append("221004:").append(tongsuoOn ? "" : "221004").append(",");
        }
        if (map.containsKey("221006")) {
            sb.append("221006:221006").append(",");
            sb.append("221007:").append(",");
        } else if (map.containsKey("221007")) {
            sb.append("221007:221007").append(",");
            sb.append("221006:").append(",");
        } else {
            sb.append("221007:").append(jiashiOn ? "221007" : "").append(",");
            sb.append("221006:").append(jiashiOn ? "" : "221006").append(",");
        }

        sb.append("221008:").append(map.containsKey("221008") ? map.get("221008") : genSubCmd(xiangfen)).append(",");
        sb.append("221009:").append(map.containsKey("221009") ? map.get("221009") : genSubCmd(daoban)).append(",");
        sb.append("22100a:").append(map.containsKey("22100a") ? map.get("22100a") : genSubCmd(wind)).append(",");
        // mode uses its own table: 0 gives "321002", 1 gives "321004" and 2 gives "321003". Any
        // other value leaves the result empty, so "22100b:," is written.
        sb.append("22100b:").append(map.containsKey("22100b") ? map.get("22100b") : genSubCmd4Mode(mode)).append(",");

        sb.append("END");
        Log.i(TAG, "group cmd：" + sb.toString());

        return sb.toString();

    }

    /**
     * Returns an empty string rather than throwing for unlisted values, unlike genSubCmd.
     */
    private String genSubCmd4Mode(int wind) {
        String result = "";
        switch (wind) {
            case 0:
                result = "321002";
                break;
            case 1:
                result = "321004";
                break;
            case 2:
                result = "321003";
                break;
            case 3:
                break;
        }

        return result;
    }

    private String genSubCmd(int data) {
        String result = "";
        switch (data) {
            case 0:
                result = "321001";
                break;
            case 1:
                result = "321002";
                break;
            case 2:
                result = "321003";
                break;
            case 3:
                result = "321004";
                break;
            case 4:
                result = "321005";
                break;
            case 5:
                result = "321006";
                break;
            case 6:
                result = "321007";
                break;
            default:
                throw new RuntimeException("无效指令:" + data);
        }
        return result;
    }


    @Override
    public String toString() {
        return "Purifier{" +
                "timingclose=" + timingclose +
                ", xiangfen=" + xiangfen +
                ", daoban=" + daoban +
                ", wind=" + wind +
                ", mode=" + mode +
                ", tongsuoOn=" + tongsuoOn +
                ", jiashiOn=" + jiashiOn +
                ", lvwangUpdate=" + lvwangUpdate +
                ", airQuality=" + airQuality +
                "} " + super.toString();
    }
}
