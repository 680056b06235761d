/*
 * Stand-in for the device SDK class jni.uwtSdk, whose native library is not available: the same
 * members, written in Java. It builds the frames the app writes to the device sockets, parses the
 * frames the app reads from them, and holds a small model of a device in setup mode (binding).
 *
 * ============================== Frame format (one place for it) ==============================
 * Every frame, in both directions, is an 80-byte header plus a body:
 *   bytes  0-3   type, int32 big-endian (TYPE_* below)
 *   bytes  4-35  mac, ASCII, NUL-padded (device mac; the phone mac in a keep-alive)
 *   bytes 36-67  session, ASCII, NUL-padded (empty in frames to the app)
 *   bytes 68-71  sn, int32 big-endian (the command's sn; echoed in a status reply)
 *   bytes 72-75  flags, int32 big-endian (FLAG_LOCAL: the frame was built for the LAN socket)
 *   bytes 76-79  body length n, int32 big-endian
 *   bytes 80..   body (n bytes)
 * Text longer than 32 bytes in the mac or session field is cut to 32 bytes.
 *
 * App -> server/device:
 *   TYPE_COMMAND    (10001) from exe_oper: mac, session, sn; body = the command text in UTF-8,
 *                   exactly as given, e.g. "20e001:30e002,20e002:25,...,END" or "60e0ZZ,END".
 *   TYPE_KEEP_ALIVE (10002) from make_keep_alive_data: mac = phone mac, session; n = 0.
 * Server/device -> app:
 *   TYPE_STATUS     (10005) mac, sn, n = 1..50, compact body (below); parse_data expands it.
 *   TYPE_BUSINESS   (10008) n = 8..1000: 8 bytes the app skips (zero here), then UTF-8 text.
 *                   n must not be 255, 511 or 767 (the app drops a header whose byte 79 is 0xFF).
 *   Any other type must have n = 0. Write each frame with a single write (the app wants the
 *   header from one read).
 * LAN device -> app only:
 *   TYPE_LOCAL_KEEP_ALIVE (24051, 0x5df3): 68 bytes = type + 64 bytes, bytes 4-35 the device
 *                   mac, the rest zero. parse_data gives "CLIENT_KEEP_ALIVE,ERROR_OK,<mac>,0".
 *
 * Compact 10005 body. Byte 0 is the kind:
 *   'S' status   -> "STATUS,<mac>,<sn>,0,ERROR_OK,<key:value>,...,END"
 *   'I' invalid  -> "INVALID,<mac>,<sn>,0,ERROR_INVALID,<key:value>,...,END"
 *   'A' alarm    -> "ALARM,<mac>,<sn>,0,0,<code>,..."  (no code = alarm cleared, 5 fields)
 * 'S' / 'I' are followed by entries of a key byte and a value:
 *   key byte   0x00-0x3F  index into KEYS
 *              0x7F       literal: one length byte, then that many ASCII bytes
 *   value byte 0x00-0x3F  index into VALUES (VALUES[1] stands for "same text as the key",
 *                         as in the purifier's "221004:221004")
 *              0x7F       literal: one length byte, then that many UTF-8 bytes
 *              0x80-0xFF  the integer (byte - 0xA0), i.e. -32..95, for temperatures ("25")
 *   Entries are written in KEYS order (unknown keys after, in the order given): for an AC
 *   20e001,20e002,20e004,60e003,20e007,20e005,20e006,20e00a,20e00b,20e00c,20e00d,20e00e,20e00o,
 *   20e00q,20e009, which puts 20e002 in field 6 and 20e007 in field 9 where AirControlPage swaps
 *   them, so mode and room temperature (60e003) come before the set temperature that redraws
 *   the digits.
 * 'A' is followed by one byte per code: 0x21-0x7E stands for "50e00" + that character
 *   (e.g. '2' -> 50e002, 'A' -> 50e00A); 0x7F is a literal code (length byte + ASCII).
 * buildStatusFrame / buildInvalidFrame / buildAlarmFrame / buildBusinessFrame /
 * buildLocalKeepAliveFrame write these frames; decodeFrame and readFrame read any 80-byte-header
 * frame (e.g. the app's commands on the server side); parseCommand splits a command text.
 *
 * ====================================== Other members ======================================
 * parse_data is stateless and never returns null: "" for anything it does not know.
 * Its result does not depend on the wifiType of the instance.
 * search_dev: this stand-in has no LAN discovery (the devices' UDP search protocol is inside the
 * native library), so it always returns "" (no LAN device), and no device becomes LOCAL.
 * get_devInfo / set_devInfo talk to the device in setup mode (its own access point). The model
 * here: setSetupDevice places one device in setup mode; get_devInfo reports it as
 * "ERROR_OK,<wifiType>,<mac>,<name>,<groupName>,0,<ssid>:<signal>,..." ("ERROR_NO_DEVICE" when
 * none); set_devInfo stores the 13 csv fields the app sends (read them with getStoredDevInfo),
 * the device leaves setup mode, and it returns "ERROR_OK" ("ERROR_NO_DEVICE" / "ERROR_PARAM"
 * otherwise). Commas in names, SSIDs or passwords break the lists, as the app's format has no
 * escaping.
 */
package com.galdarix.internet.conditioner.v2.jni;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class uwtSdk {

    public static final int TYPE_COMMAND = 10001;
    public static final int TYPE_KEEP_ALIVE = 10002;
    public static final int TYPE_STATUS = 10005;
    public static final int TYPE_BUSINESS = 10008;
    public static final int TYPE_LOCAL_KEEP_ALIVE = 0x5df3;

    public static final int HEADER_LENGTH = 80;
    public static final int LOCAL_KEEP_ALIVE_LENGTH = 68;
    public static final int MAX_STATUS_BODY = 50;
    public static final int BUSINESS_PREFIX = 8;
    public static final int MAX_BUSINESS_BODY = 1000;
    public static final int FLAG_LOCAL = 1;

    /** The wifiType getACInstance uses. */
    public static final String AC_WIFI_TYPE = "00000000000000008080000000041410";

    private static final int FIELD_LENGTH = 32;
    private static final int OFF_MAC = 4;
    private static final int OFF_SESSION = 36;
    private static final int OFF_SN = 68;
    private static final int OFF_FLAGS = 72;
    private static final int OFF_LENGTH = 76;

    private static final int LITERAL = 0x7F;
    private static final int INT_BASE = 0xA0;
    private static final int INT_MIN = 0x80 - INT_BASE;
    private static final int INT_MAX = 0xFF - INT_BASE;
    private static final String ALARM_PREFIX = "50e00";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset ASCII = Charset.forName("US-ASCII");

    /** Status keys by index, in the order entries are written. */
    public static final String[] KEYS = {
            "20e001", "20e002", "20e004", "60e003", "20e007", "20e005", "20e006", "20e00a",
            "20e00b", "20e00c", "20e00d", "20e00e", "20e00o", "20e00q", "20e009",
            "221001", "221002", "221003", "221004", "221005", "221006", "221007", "221008",
            "221009", "22100a", "22100b", "621006", "621007" };

    /** Status values by index; index 1 means "same text as the key". */
    private static final String[] VALUES = {
            "", null, "30e001", "30e002",
            "30e0M1", "30e0M2", "30e0M3", "30e0M4", "30e0M5", "30e0M6", "30e0M7", "30e0M8",
            "30e0W1", "30e0W2", "30e0W3", "30e0W4", "30e0W5", "30e0W6", "30e0W7",
            "321001", "321002", "321003", "321004", "321005", "321006", "321007" };
    private static final int VALUE_SAME_AS_KEY = 1;

    // ---------------------------------------------------------------- instance

    public String session;
    public String mac;
    public byte[] sendBuf;

    private final String wifiType;
    private final int isLocal;

    /**
     * The app passes (0, wifiType, 1, 0, isLocal); the first, third and fourth numbers change
     * nothing here. isLocal 1 marks the frames built by exe_oper with FLAG_LOCAL.
     */
    public uwtSdk(int p1, String wifiType, int p3, int p4, int isLocal) {
        this.wifiType = wifiType;
        this.isLocal = isLocal;
    }

    /** An instance for the device type; wifiType may be null. A new instance on every call. */
    public static uwtSdk getInstance(String wifiType) {
        return new uwtSdk(0, wifiType, 1, 0, 0);
    }

    /** An instance for the AC type, used to read the mac out of a frame. */
    public static uwtSdk getACInstance() {
        return getInstance(AC_WIFI_TYPE);
    }

    /**
     * Fills sendBuf with a TYPE_COMMAND frame for this.mac / this.session: cmd is the body, sn
     * goes in the header. tail (the app always gives "1,END") is not used by this stand-in.
     */
    public String exe_oper(String cmd, int sn, String tail) {
        byte[] body = cmd == null ? new byte[0] : cmd.getBytes(UTF8);
        sendBuf = frame(TYPE_COMMAND, mac, session, sn, isLocal == 1 ? FLAG_LOCAL : 0, body);
        return "ERROR_OK";
    }

    /** Fills sendBuf with a TYPE_KEEP_ALIVE frame and returns it in hex for logging. */
    public String make_keep_alive_data(String session, String phoneMac) {
        sendBuf = frame(TYPE_KEEP_ALIVE, phoneMac, session, 0, 0, new byte[0]);
        return printHexString(sendBuf);
    }

    /** Parses the first len bytes of buf (see the top of the file); never null. */
    public String parse_data(byte[] buf, int len) {
        try {
            if (buf == null) {
                return "";
            }
            len = Math.min(len, buf.length);
            if (len < 4) {
                return "";
            }
            int type = readInt(buf, 0);
            if (type == TYPE_LOCAL_KEEP_ALIVE && len >= OFF_MAC + FIELD_LENGTH) {
                return "CLIENT_KEEP_ALIVE,ERROR_OK," + readField(buf, OFF_MAC) + ",0";
            }
            if (type == TYPE_STATUS && len > HEADER_LENGTH) {
                int n = readInt(buf, OFF_LENGTH);
                if (n < 1 || n > len - HEADER_LENGTH) {
                    return "";
                }
                return expandStatusBody(readField(buf, OFF_MAC), readInt(buf, OFF_SN), buf,
                        HEADER_LENGTH, n);
            }
        } catch (RuntimeException e) {
            // A malformed frame is "unknown".
        }
        return "";
    }

    /** LAN discovery; this stand-in has none, so always "" (no LAN device). */
    public String search_dev(int timeoutSeconds) {
        return "";
    }

    /** Reads the device in setup mode (see the top of the file). */
    public String get_devInfo() {
        synchronized (uwtSdk.class) {
            if (setupMac == null) {
                return "ERROR_NO_DEVICE";
            }
            StringBuilder sb = new StringBuilder("ERROR_OK");
            sb.append(',').append(nz(setupWifiType));
            sb.append(',').append(setupMac);
            sb.append(',').append(nz(setupName));
            sb.append(',').append(nz(setupGroupName));
            sb.append(",0");
            for (Map.Entry<String, Integer> e : setupNetworks.entrySet()) {
                sb.append(',').append(e.getKey()).append(':').append(e.getValue());
            }
            return sb.toString();
        }
    }

    /**
     * Configures the device in setup mode with the app's csv: typeId, useDhcp, ip, mask, gw, dns,
     * nickName, roomName, password, ssid, wifiPassword, serverDomain, serverPort.
     */
    public String set_devInfo(String csv) {
        synchronized (uwtSdk.class) {
            if (setupMac == null) {
                return "ERROR_NO_DEVICE";
            }
            String[] fields = csv == null ? new String[0] : csv.split(",", -1);
            if (fields.length != DEV_INFO_FIELDS) {
                return "ERROR_PARAM";
            }
            storedDevInfo = fields;
            storedDevInfoMac = setupMac;
            clearSetupDevice();
            return "ERROR_OK";
        }
    }

    public static String printHexString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            String hex = Integer.toHexString(x & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- device in setup mode

    /** Number of csv fields set_devInfo takes. */
    public static final int DEV_INFO_FIELDS = 13;

    private static String setupWifiType;
    private static String setupMac;
    private static String setupName;
    private static String setupGroupName;
    private static LinkedHashMap<String, Integer> setupNetworks = new LinkedHashMap<String, Integer>();
    private static String[] storedDevInfo;
    private static String storedDevInfoMac;

    /**
     * Places a device in setup mode, replacing any other. networks maps the SSIDs it sees to
     * their signal, in the order it reports them (may be null).
     */
    public static synchronized void setSetupDevice(String wifiType, String mac, String name,
            String groupName, Map<String, Integer> networks) {
        setupWifiType = wifiType;
        setupMac = mac;
        setupName = name;
        setupGroupName = groupName;
        setupNetworks = new LinkedHashMap<String, Integer>();
        if (networks != null) {
            setupNetworks.putAll(networks);
        }
    }

    /** No device in setup mode any more. */
    public static synchronized void clearSetupDevice() {
        setupWifiType = null;
        setupMac = null;
        setupName = null;
        setupGroupName = null;
        setupNetworks = new LinkedHashMap<String, Integer>();
    }

    /** The csv fields of the last successful set_devInfo (a copy), or null. */
    public static synchronized String[] getStoredDevInfo() {
        return storedDevInfo == null ? null : storedDevInfo.clone();
    }

    /** The mac of the device the last successful set_devInfo configured, or null. */
    public static synchronized String getStoredDevInfoMac() {
        return storedDevInfoMac;
    }

    // ---------------------------------------------------------------- frame writers

    /**
     * A TYPE_STATUS frame ('S'). status maps keys to values (e.g. "20e001" -> "30e002",
     * "20e002" -> "25"); known keys are written in KEYS order, others after in map order.
     * Throws IllegalArgumentException if the body would pass 50 bytes.
     */
    public static byte[] buildStatusFrame(String mac, int sn, Map<String, String> status) {
        return frame(TYPE_STATUS, mac, "", sn, 0, entriesBody('S', status));
    }

    /** A TYPE_STATUS frame of kind 'I' (the device refused the command sn). */
    public static byte[] buildInvalidFrame(String mac, int sn) {
        return frame(TYPE_STATUS, mac, "", sn, 0, entriesBody('I', null));
    }

    /** A TYPE_STATUS frame of kind 'A'; no codes (null or empty) means the alarm is cleared. */
    public static byte[] buildAlarmFrame(String mac, int sn, List<String> codes) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write('A');
        if (codes != null) {
            for (String code : codes) {
                if (code.length() == ALARM_PREFIX.length() + 1 && code.startsWith(ALARM_PREFIX)
                        && code.charAt(5) > 0x20 && code.charAt(5) < LITERAL) {
                    body.write(code.charAt(5));
                } else {
                    writeLiteral(body, code.getBytes(ASCII));
                }
            }
        }
        return frame(TYPE_STATUS, mac, "", sn, 0, checkStatusBody(body.toByteArray()));
    }

    /** A TYPE_BUSINESS frame carrying text (e.g. "offlineAC0000000001", "M0002,<mac>"). */
    public static byte[] buildBusinessFrame(String text) {
        byte[] t = text.getBytes(UTF8);
        byte[] body = new byte[BUSINESS_PREFIX + t.length];
        System.arraycopy(t, 0, body, BUSINESS_PREFIX, t.length);
        if (body.length > MAX_BUSINESS_BODY || (body.length & 0xFF) == 0xFF) {
            throw new IllegalArgumentException("business body of " + body.length
                    + " bytes: must be 8..1000 and not 255, 511 or 767");
        }
        return frame(TYPE_BUSINESS, "", "", 0, 0, body);
    }

    /** The 68-byte keep-alive reply of a LAN device. */
    public static byte[] buildLocalKeepAliveFrame(String mac) {
        byte[] f = new byte[LOCAL_KEEP_ALIVE_LENGTH];
        writeInt(f, 0, TYPE_LOCAL_KEEP_ALIVE);
        writeField(f, OFF_MAC, mac);
        return f;
    }

    // ---------------------------------------------------------------- frame readers

    /** The fields of an 80-byte-header frame. */
    public static class Frame {
        public int type;
        public String mac;
        public String session;
        public int sn;
        public int flags;
        public byte[] body;

        /** The body as UTF-8 text (the command of a TYPE_COMMAND frame). */
        public String text() {
            return new String(body, UTF8);
        }

        @Override
        public String toString() {
            return "Frame{type=" + type + ", mac=" + mac + ", session=" + session + ", sn=" + sn
                    + ", flags=" + flags + ", body=" + text() + "}";
        }
    }

    /** Splits an 80-byte-header frame; throws IllegalArgumentException if it is too short. */
    public static Frame decodeFrame(byte[] frame) {
        if (frame == null || frame.length < HEADER_LENGTH) {
            throw new IllegalArgumentException("frame shorter than the header");
        }
        Frame f = new Frame();
        f.type = readInt(frame, 0);
        f.mac = readField(frame, OFF_MAC);
        f.session = readField(frame, OFF_SESSION);
        f.sn = readInt(frame, OFF_SN);
        f.flags = readInt(frame, OFF_FLAGS);
        int n = Math.max(0, Math.min(readInt(frame, OFF_LENGTH), frame.length - HEADER_LENGTH));
        f.body = Arrays.copyOfRange(frame, HEADER_LENGTH, HEADER_LENGTH + n);
        return f;
    }

    /**
     * Reads one 80-byte-header frame (header and body) from in; null at end of stream before
     * the first byte. Throws EOFException if the stream ends inside a frame.
     */
    public static byte[] readFrame(InputStream in) throws IOException {
        byte[] head = new byte[HEADER_LENGTH];
        int got = 0;
        while (got < HEADER_LENGTH) {
            int r = in.read(head, got, HEADER_LENGTH - got);
            if (r < 0) {
                if (got == 0) {
                    return null;
                }
                throw new EOFException("end of stream inside a frame header");
            }
            got += r;
        }
        int n = readInt(head, OFF_LENGTH);
        if (n < 0 || n > (1 << 20)) {
            throw new IOException("bad frame body length " + n);
        }
        byte[] all = Arrays.copyOf(head, HEADER_LENGTH + n);
        while (got < all.length) {
            int r = in.read(all, got, all.length - got);
            if (r < 0) {
                throw new EOFException("end of stream inside a frame body");
            }
            got += r;
        }
        return all;
    }

    /**
     * Splits a command text such as "20e001:30e002,20e002:25,END" into key -> value, in order.
     * Fields without ':' (END, "60e0ZZ") are skipped; empty values ("221002:") are kept as "".
     */
    public static LinkedHashMap<String, String> parseCommand(String cmd) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if (cmd == null) {
            return map;
        }
        for (String field : cmd.split(",")) {
            int colon = field.indexOf(':');
            if (colon > 0) {
                map.put(field.substring(0, colon), field.substring(colon + 1));
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- internals

    private static String expandStatusBody(String mac, int sn, byte[] b, int off, int n) {
        int end = off + n;
        int kind = b[off] & 0xFF;
        int p = off + 1;
        if (kind == 'A') {
            StringBuilder sb = new StringBuilder("ALARM,").append(mac).append(',').append(sn)
                    .append(",0,0");
            while (p < end) {
                int c = b[p++] & 0xFF;
                if (c == LITERAL) {
                    int len = b[p++] & 0xFF;
                    sb.append(',').append(new String(b, p, len, ASCII));
                    p += len;
                } else {
                    sb.append(',').append(ALARM_PREFIX).append((char) c);
                }
            }
            if (p != end) {
                return "";
            }
            return sb.toString();
        }
        if (kind != 'S' && kind != 'I') {
            return "";
        }
        StringBuilder sb = new StringBuilder(kind == 'S' ? "STATUS," : "INVALID,");
        sb.append(mac).append(',').append(sn).append(",0,")
                .append(kind == 'S' ? "ERROR_OK" : "ERROR_INVALID");
        while (p < end) {
            String key;
            int k = b[p++] & 0xFF;
            if (k == LITERAL) {
                int len = b[p++] & 0xFF;
                key = new String(b, p, len, ASCII);
                p += len;
            } else {
                key = KEYS[k];
            }
            String value;
            int v = b[p++] & 0xFF;
            if (v == LITERAL) {
                int len = b[p++] & 0xFF;
                value = new String(b, p, len, UTF8);
                p += len;
            } else if (v >= 0x80) {
                value = String.valueOf(v - INT_BASE);
            } else if (v == VALUE_SAME_AS_KEY) {
                value = key;
            } else {
                value = VALUES[v];
            }
            sb.append(',').append(key).append(':').append(value);
        }
        if (p != end) {
            return "";
        }
        sb.append(",END");
        return sb.toString();
    }

    private static byte[] entriesBody(char kind, Map<String, String> status) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(kind);
        if (status != null) {
            List<String> known = new ArrayList<String>();
            List<String> unknown = new ArrayList<String>();
            for (String key : status.keySet()) {
                if (key != null) {
                    (indexOf(KEYS, key) >= 0 ? known : unknown).add(key);
                }
            }
            for (String key : KEYS) {
                if (known.contains(key)) {
                    writeEntry(body, key, status.get(key));
                }
            }
            for (String key : unknown) {
                writeEntry(body, key, status.get(key));
            }
        }
        return checkStatusBody(body.toByteArray());
    }

    private static void writeEntry(ByteArrayOutputStream body, String key, String value) {
        int k = indexOf(KEYS, key);
        if (k >= 0) {
            body.write(k);
        } else {
            writeLiteral(body, key.getBytes(ASCII));
        }
        if (value == null) {
            value = "";
        }
        int v = indexOf(VALUES, value);
        Integer number = asSmallInt(value);
        if (value.equals(key)) {
            body.write(VALUE_SAME_AS_KEY);
        } else if (v >= 0) {
            body.write(v);
        } else if (number != null) {
            body.write(number + INT_BASE);
        } else {
            writeLiteral(body, value.getBytes(UTF8));
        }
    }

    /** The value as an int if it is exactly the decimal form of one in INT_MIN..INT_MAX. */
    private static Integer asSmallInt(String value) {
        try {
            int i = Integer.parseInt(value);
            if (i >= INT_MIN && i <= INT_MAX && String.valueOf(i).equals(value)) {
                return i;
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        return null;
    }

    private static void writeLiteral(ByteArrayOutputStream body, byte[] text) {
        if (text.length > 0xFF) {
            throw new IllegalArgumentException("literal longer than 255 bytes");
        }
        body.write(LITERAL);
        body.write(text.length);
        body.write(text, 0, text.length);
    }

    private static byte[] checkStatusBody(byte[] body) {
        if (body.length > MAX_STATUS_BODY) {
            throw new IllegalArgumentException("status body of " + body.length
                    + " bytes, the app reads at most " + MAX_STATUS_BODY);
        }
        return body;
    }

    private static int indexOf(String[] table, String s) {
        for (int i = 0; i < table.length; i++) {
            if (s.equals(table[i])) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] frame(int type, String mac, String session, int sn, int flags,
            byte[] body) {
        byte[] f = new byte[HEADER_LENGTH + body.length];
        writeInt(f, 0, type);
        writeField(f, OFF_MAC, mac);
        writeField(f, OFF_SESSION, session);
        writeInt(f, OFF_SN, sn);
        writeInt(f, OFF_FLAGS, flags);
        writeInt(f, OFF_LENGTH, body.length);
        System.arraycopy(body, 0, f, HEADER_LENGTH, body.length);
        return f;
    }

    private static void writeField(byte[] f, int off, String text) {
        if (text == null) {
            return;
        }
        byte[] t = text.getBytes(UTF8);
        System.arraycopy(t, 0, f, off, Math.min(t.length, FIELD_LENGTH));
    }

    private static String readField(byte[] f, int off) {
        int len = 0;
        while (len < FIELD_LENGTH && f[off + len] != 0) {
            len++;
        }
        return new String(f, off, len, UTF8);
    }

    private static void writeInt(byte[] f, int off, int v) {
        f[off] = (byte) (v >>> 24);
        f[off + 1] = (byte) (v >>> 16);
        f[off + 2] = (byte) (v >>> 8);
        f[off + 3] = (byte) v;
    }

    private static int readInt(byte[] f, int off) {
        return ((f[off] & 0xFF) << 24) | ((f[off + 1] & 0xFF) << 16)
                | ((f[off + 2] & 0xFF) << 8) | (f[off + 3] & 0xFF);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
