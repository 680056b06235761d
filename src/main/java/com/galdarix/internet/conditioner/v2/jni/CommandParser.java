/*
 * Turns status strings reported by a device into calls on one of two callback interfaces. Each
 * string has the form key:value; parseCommand splits it, uses the device type to look the key up
 * in the AC or purifier table, and the resulting number selects a switch case that converts the
 * value with a small helper and invokes the matching callback. The two tables are static, filled
 * once when the class loads and only read afterwards, so every instance shares them. Callbacks run
 * synchronously on the caller's thread, in the order the commands arrive.
 */
package com.galdarix.internet.conditioner.v2.jni;

import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Purifier;

import java.util.HashMap;
import java.util.Map;

/***
 * Command parser for device status commands.
 *
 */
public class CommandParser {

    /**
     * Receives AC results; it must be set before any AC command is parsed, since it is called
     * directly.
     */
    AcOperateCallBack acOperateCallBack;
    PurOperateCallBack purOperateCallBack;

    /**
     * Maps a command key to a case number in parseAcCommand; keys absent here are dropped by
     * parseCommand. The 15 entries map to 0 through 14, each handled by one case.
     */
    static Map<String, Integer> cmdMapAC = new HashMap<String, Integer>();

    static {
        cmdMapAC.put("20e001", 0);// 开关
        cmdMapAC.put("20e007", 1);// 模式
        cmdMapAC.put("20e002", 2);// 温度
        cmdMapAC.put("20e004", 3);// 风速
        cmdMapAC.put("20e005", 4);
        cmdMapAC.put("20e006", 5);
        cmdMapAC.put("20e009", 6);
        cmdMapAC.put("20e00a", 7);
        cmdMapAC.put("20e00b", 8);
        cmdMapAC.put("20e00c", 9);
        cmdMapAC.put("20e00d", 10);
        cmdMapAC.put("20e00e", 11);
        cmdMapAC.put("20e00o", 12);
        cmdMapAC.put("20e00q", 13);
        cmdMapAC.put("60e003", 14);// 室内环境温度
    }

    /**
     * Same role for purifiers: 13 keys map to cases 0 through 12 of parsePuriferCommand.
     */
    static Map<String, Integer> cmdMapPurifier = new HashMap<String, Integer>();

    static {
        cmdMapPurifier.put("221001", 0);// 开机
        cmdMapPurifier.put("221002", 1);// 关机
        cmdMapPurifier.put("221003", 2);// 定时
        cmdMapPurifier.put("221004", 3);// 童锁off
        cmdMapPurifier.put("221005", 4);// 童锁on
        cmdMapPurifier.put("221006", 5);// 加湿off
        cmdMapPurifier.put("221007", 6);// 加湿on
        cmdMapPurifier.put("221008", 7);// 香分
        cmdMapPurifier.put("221009", 8);// 导板
        cmdMapPurifier.put("22100a", 9);// 风档
        cmdMapPurifier.put("22100b", 10); // 模式
        cmdMapPurifier.put("621006", 11); // 滤网
        cmdMapPurifier.put("621007", 12); // 空气质量
    }

    public CommandParser(AcOperateCallBack acOperateCallBack,
                         PurOperateCallBack purOperateCallBack) {
        this.acOperateCallBack = acOperateCallBack;
        this.purOperateCallBack = purOperateCallBack;
    }

    /**
     * Parses each string in array order, so callbacks fire in that order; an empty array does
     * nothing.
     */
    public void parseCommand(String[] arry, Device dev) {
        for (String str : arry) {
            parseCommand(str, dev);
        }
    }

    /**
     * Splits on colons: part 0 is the lookup key and part 1 the value; a string without a colon
     * yields one part and is ignored, and parts after the second are discarded. For example,
     * "22100a:321003" on a purifier finds case 9, indexOfSubCmd4Wind turns 321003 into 2, and
     * setWind(2, dev) runs. Devices of any other type produce no call.
     */
    public void parseCommand(String cmd, Device dev) {
        String[] cmdPart = cmd.split(":");
        if (cmdPart.length >= 2) {
            String part0 = cmdPart[0];
            String part1 = cmdPart[1];
            // The cast to AC relies on getType agreeing with the object's class; a mismatch throws
            // ClassCastException.
            if (dev.getType() == Device.DevType.AC) {
                Integer cmdNo = cmdMapAC.get(part0);
                // An unknown key ends handling of this string without any callback.
                if (cmdNo == null) {
                    return;
                }
                parseAcCommand(cmdNo, part1, (AC) dev);
            }
            if (dev.getType() == Device.DevType.Purifier) {
                Integer cmdNo = cmdMapPurifier.get(part0);
                if (cmdNo == null) {
                    return;
                }
                parsePuriferCommand(cmdNo, part1, (Purifier) dev);
            }
        }
    }

    /**
     * Converts part1 with the helper that matches the feature, so the same value can give
     * different indexes: 321002 is 1 through indexOfSubCmd, 0 through indexOfSubCmd4Mode and 1
     * through indexOfSubCmd4Wind. Cases 0, 1, 3, 4, 5 and 6 ignore part1 entirely.
     */
    private void parsePuriferCommand(Integer cmdNo, String part1, Purifier dev) {
        switch (cmdNo) {
            case 0: // 开机
                purOperateCallBack.operBootup(dev);
                break;
            case 1: // 关机
                purOperateCallBack.operShutdown(dev);
                break;
            case 2: // 定时
                purOperateCallBack.setTimingClose(indexOfSubCmd(part1), dev);
                break;
            case 3: // 童锁off
                purOperateCallBack.setTongsuoOff(dev);
                break;
            case 4: // 童锁on
                purOperateCallBack.setTongsuoOn(dev);
                break;
            case 5: // 加湿off
                purOperateCallBack.setJiashiOff(dev);
                break;
            case 6: // 加湿on
                purOperateCallBack.setJiashiOn(dev);
                break;
            case 7: // 香分
                purOperateCallBack.setXiangfen(indexOfSubCmd(part1), dev);
                break;
            case 8: // 导板
                purOperateCallBack.setDaoban(indexOfSubCmd(part1), dev);
                break;
            case 9: // 风档
                purOperateCallBack.setWind(indexOfSubCmd4Wind(part1), dev);
                break;
            case 10: // 模式
                purOperateCallBack.setMode(indexOfSubCmd4Mode(part1), dev);
                break;
            case 11: // 滤网
                purOperateCallBack.setLvWangUpdate(indexOfSubCmd(part1), dev);
                break;
            case 12: // 空气质量
                purOperateCallBack.setAirQuality(indexOfSubCmd(part1), dev);
                break;
        }
    }

    /**
     * Folds two value strings into each of 0 and 2, maps 321004 to 1 and 321001 to 1000, a value
     * outside the 0 to 2 range the other branches use; anything else gives -1.
     */
    private int indexOfSubCmd4Mode(String part1) {
        int index = -1;
        if ("321002".equals(part1) || "321005".equals(part1)) { // 关闭
            index = 0;
        } else if ("321003".equals(part1) || "321006".equals(part1)) {// 强劲
            index = 2;
        } else if ("321004".equals(part1)) {// 静音
            index = 1;
        } else if ("321001".equals(part1)) {// 自动
            index = 1000;
        }
        return index;
    }

    // 只返回自动或中度或关闭,其他不处理
    private int indexOfSubCmd4Wind(String part1) {
        // Maps 321001 to 0, 321002 to 1 and both 321003 and 321004 to 2; other values, including
        // 321005 and above, give -1.
        int index = -1;
        if ("321001".equals(part1)) { //自动
            index = 0;
        } else if ("321002".equals(part1)) { // 关闭
            index = 1;
        } else if ("321003".equals(part1) || "321004".equals(part1)) {// 超强 中度
            index = 2;
        }
        return index;
    }

    /**
     * Maps 321001 through 321007 to 0 through 6 in order; any other string, null included, gives
     * -1 because equals is called on the literal.
     */
    private int indexOfSubCmd(String part1) {
        int index = -1;
        if ("321001".equals(part1)) {
            index = 0;
        } else if ("321002".equals(part1)) {
            index = 1;
        } else if ("321003".equals(part1)) {
            index = 2;
        } else if ("321004".equals(part1)) {
            index = 3;
        } else if ("321005".equals(part1)) {
            index = 4;
        } else if ("321006".equals(part1)) {
            index = 5;
        } else if ("321007".equals(part1)) {
            index = 6;
        }
        return index;
    }

    /**
     * Being public, it can be called with a case number directly, bypassing the key table; cmdHead
     * is the value part of the command, not its key. Temperatures in cases 2 and 14 are passed on
     * unconverted, while every other case turns the value into a boolean or index first. Example:
     * "20e001:30e002" reaches case 0 and calls operSwitch(true, ac).
     */
    public void parseAcCommand(int cmdNo, String cmdHead, AC ac) {
        switch (cmdNo) {
            case 0:
                acOperateCallBack.operSwitch(isOn(cmdHead), ac);
                break;
            case 1:
                acOperateCallBack.setMode(indexOfModeCmd(cmdHead), ac);
                break;
            case 2:
                acOperateCallBack.setTemperature(cmdHead, ac);
                break;
            case 3:
                acOperateCallBack.setWindV(indexOfWindCmd(cmdHead), ac);
                break;
            case 4:
                acOperateCallBack.operTBExhaust(isOn(cmdHead), ac);
                break;
            case 5:
                acOperateCallBack.operLRExhaust(isOn(cmdHead), ac);
                break;
            case 6:
                acOperateCallBack.operFormaldehyde(isOn(cmdHead), ac);
                break;
            case 7:
                acOperateCallBack.operSelfClean(isOn(cmdHead), ac);
                break;
            case 8:
                acOperateCallBack.operElecHeating(isOn(cmdHead), ac);
                break;
            case 9:
                acOperateCallBack.operHealth(isOn(cmdHead), ac);
                break;
            case 10:
                acOperateCallBack.operOxygen(isOn(cmdHead), ac);
                break;
            case 11:
                acOperateCallBack.operHumidification(isOn(cmdHead), ac);
                break;
            case 12:
                acOperateCallBack.operElecLock(isOn(cmdHead), ac);
                break;
            case 13:
                acOperateCallBack.operMoving(isOn(cmdHead), ac);
                break;
            case 14:
                acOperateCallBack.setEnvTemperature(cmdHead, ac);
                break;
        }
    }

    /**
     * True only for the exact string 30e002; any other value, unknown ones included, counts as
     * off.
     */
    private boolean isOn(String part1) {
        return "30e002".equals(part1);
    }

    /**
     * Two strings each map to 0, 1 and 2 and one maps to 3; no string matches two branches, so
     * their order does not change the result. Unrecognized values give -1, which setWindV receives
     * as is.
     */
    private int indexOfWindCmd(String part1) {
        int index = -1;
        if ("30e0W6".equals(part1)) {// 自动
            index = 3;
        } else if ("30e0W2".equals(part1) || "30e0W1".equals(part1)) {// 关闭
            index = 0;
        } else if ("30e0W3".equals(part1) || "30e0W7".equals(part1)) {// 低风
            index = 1;
        } else if ("30e0W4".equals(part1) || "30e0W5".equals(part1)) { // 中风
            index = 2;
        }
        return index;
    }

    /**
     * Three strings fold into 0 and one each into 1 to 4; unrecognized values give -1.
     */
    private int indexOfModeCmd(String part1) {
        int index = -1;
        if ("30e0M1".equals(part1) || "30e0M8".equals(part1)
                || "30e0M6".equals(part1)) {// 自动
            index = 0;
        } else if ("30e0M2".equals(part1)) {// 制冷
            index = 1;
        } else if ("30e0M3".equals(part1)) { // 制热
            index = 2;
        } else if ("30e0M5".equals(part1)) { // 送风
            index = 3;
        } else if ("30e0M4".equals(part1)) { // 除湿
            index = 4;
        }
        return index;
    }
}
