/*
 * Converts the server's XML responses into app beans, string lists and maps, with one static
 * parser per response type. Each method feeds its InputStream to a fresh Android pull parser as
 * UTF-8, walks events until END_DOCUMENT, and on START_TAG matches element names and reads leaf
 * text with nextText. Nested responses keep the current parent object in a local that later tags
 * fill; it is appended at its start tag, at a chosen last child tag or at its END_TAG. Some
 * methods pass parser failures on as Exception, others wrap them in AppException, and a few also
 * close the stream.
 */
package com.galdarix.internet.conditioner.v2.app.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.bean.ActiveInfo;
import com.galdarix.internet.conditioner.v2.app.bean.AutoSetResult;
import com.galdarix.internet.conditioner.v2.app.bean.BoundDevFuncResult;
import com.galdarix.internet.conditioner.v2.app.bean.BrokenLineBean;
import com.galdarix.internet.conditioner.v2.app.bean.BrokenLineList;
import com.galdarix.internet.conditioner.v2.app.bean.ChartDataBean;
import com.galdarix.internet.conditioner.v2.app.bean.ChangeGroupResult;
import com.galdarix.internet.conditioner.v2.app.bean.DevUserBoundInfo;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.DeviceFactory;
import com.galdarix.internet.conditioner.v2.app.bean.Energy;
import com.galdarix.internet.conditioner.v2.app.bean.EnergyItem;
import com.galdarix.internet.conditioner.v2.app.bean.FamilyMember;
import com.galdarix.internet.conditioner.v2.app.bean.FeedBack;
import com.galdarix.internet.conditioner.v2.app.bean.FeedBackItem;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.LoginResult;
import com.galdarix.internet.conditioner.v2.app.bean.MessageInfo;
import com.galdarix.internet.conditioner.v2.app.bean.NewestDocInfo;
import com.galdarix.internet.conditioner.v2.app.bean.RegistResult;
import com.galdarix.internet.conditioner.v2.app.bean.Result;
import com.galdarix.internet.conditioner.v2.app.bean.RoundTempInfo;
import com.galdarix.internet.conditioner.v2.app.bean.Server;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.bean.Timing;
import com.galdarix.internet.conditioner.v2.app.bean.TimingItem;
import com.galdarix.internet.conditioner.v2.app.bean.Update;
import com.galdarix.internet.conditioner.v2.app.bean.User;
import com.galdarix.internet.conditioner.v2.app.bean.WeatherInfo;
import com.itotem.loghandler.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has only static members; every parse method creates its own parser and locals, so calls on
 * different streams do not affect each other and need no set-up order.
 */
public class XMLParserUtil {
    
    /**
     * Log tag used by readInputStream; the methods that log error codes pass literal tags such as
     * "error" instead.
     */
    private static final String TAG = "XMLParserUtil";
    
    /**
     * 解析服务器返回用户注册信息(XML)
     * 
     * @param is
     *            InputStream 服务器返回的数据输入流
     * @return RegistResult 注册结果的封装类
     * @throws Exception
     */
    public static RegistResult getRegistResult(InputStream is) throws Exception {
        // Fills one RegistResult from a flat response. Each known tag is matched by exact,
        // case-sensitive name at any depth, so a tag repeated in the document keeps only its last
        // text, and an absent tag leaves its setter uncalled, which the caller sees as the bean's
        // default value.
        RegistResult mRegistInfo = new RegistResult();
        XmlPullParser parser = Xml.newPullParser();
        // Passing the encoding makes the parser decode the bytes as UTF-8 instead of taking the
        // encoding from the XML declaration; every method in this class does the same.
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        // The first event is START_DOCUMENT, which the switch ignores, so real work begins after
        // the first next() call at the bottom of the loop.
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT://文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 开始元素事件
                // nextText returns the element's text (empty for an empty element) and leaves the
                // parser on that element's END_TAG, so the next() below steps past it; if the
                // element holds child elements, nextText throws and the exception leaves this
                // method.
                if (parser.getName().equals("error")) {
                    String is_error = parser.nextText();// 获取返回的错误码
                    mRegistInfo.setError(is_error);
                } else if (parser.getName().equals("error_info")) {
                    String is_error_info = parser.nextText();// 获取返回的错误码信息
                    mRegistInfo.setError_info(is_error_info);
                } else if (parser.getName().equals("session")) {
                    String regist_per_id = parser.nextText();// 注册用户标识
                    mRegistInfo.setSession(regist_per_id);
                } else if (parser.getName().equals("province")) {
                    String regist_per_pro = parser.nextText();// 注册用户所在省份
                    mRegistInfo.setProvince(regist_per_pro);
                } else if (parser.getName().equals("city")) {
                    String regist_per_city = parser.nextText();// 注册用户所在城市
                    mRegistInfo.setCity(regist_per_city);
                } else if (parser.getName().equals("num")) {
                    String regist_conditioner_num = parser.nextText();// 注册用户包含的空调设备数量
                    mRegistInfo.setNum(regist_conditioner_num);
                } else if (parser.getName().equals("ip")) {
                    // 服务器ip
                    String regist_server_ip = parser.nextText();
                    // Unlike getLoginResult, ip, port and name go straight onto the result, so if
                    // the response lists several servers only the last value of each tag is kept.
                    mRegistInfo.setIp(regist_server_ip);
                } else if (parser.getName().equals("port")) {
                    // 服务器端口号
                    String regist_server_port = parser.nextText();
                    mRegistInfo.setPort(regist_server_port);
                } else if (parser.getName().equals("name")) {
                    // 服务器名称
                    String regist_server_name = parser.nextText();
                    mRegistInfo.setName(regist_server_name);
                }
                break;
            // End tags carry no meaning here; the parser tracks no nesting, which is why the tag
            // names alone decide where a value goes.
            case XmlPullParser.END_TAG://元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        // Returns whatever tags were found; nothing here inspects the error code, so deciding
        // whether session and server fields are usable is left to the caller.
        return mRegistInfo;
    }
    
    /**
     * 解析服务器返回登录信息(XML)
     * 
     * @param is
     *            InputStream 服务器返回的数据输入流
     * @return LoginResult 登录成功后数据的封装类
     * @throws Exception
     */
    public static LoginResult getLoginResult(InputStream is) throws Exception {
        // Reads the login response like getRegistResult, except that ip, port and name arrive as
        // repeated server entries; these are gathered into a list first and only the entry named
        // AIRCMD is copied onto the result after the whole document has been read.
        LoginResult loginResult = new LoginResult();
        // 服务器列表
        ArrayList<Server> items = new ArrayList<Server>();
        // 服务器实体类
        Server item = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    String error = parser.nextText();// 获取返回的错误码
                    loginResult.setError(error);
                } else if (parser.getName().equals("error_info")) {
                    String error_info = parser.nextText();// 获取返回的错误码信息
                    loginResult.setError_info(error_info);
                } else if (parser.getName().equals("session")) {
                    String per_id = parser.nextText();// 注册用户标识
                    loginResult.setSession(per_id);
                } else if (parser.getName().equals("num")) {
                    String conditioner_num = parser.nextText();// 注册用户包含的空调设备数量
                    loginResult.setNum(conditioner_num);
                } else if (parser.getName().equals("province")) {
                    String regist_per_pro = parser.nextText();// 注册用户所在省份
                    loginResult.setProvince(regist_per_pro);
                } else if (parser.getName().equals("city")) {
                    String per_city = parser.nextText();// 注册用户所在城市
                    loginResult.setCity(per_city);
                } else if (parser.getName().equals("ip")) {
                    // 服务器ip
                    item = new Server();
                    // Each ip tag opens a new Server, so within an entry ip has to come before
                    // port and name; port and name are written only when some ip has already
                    // created a Server.
                    String server_ip = parser.nextText();
                    item.ip = server_ip;
                } else if (parser.getName().equals("port")) {
                    // 服务器端口号
                    if (item != null) {
                        String server_port = parser.nextText();
                        item.port = server_port;
                    }
                } else if (parser.getName().equals("name")) {
                    // 服务器名称
                    if (item != null) {
                        String server_name = parser.nextText();
                        item.name = server_name;
                    }
                    // The name tag closes an entry: this is where the current Server is appended,
                    // so an entry that has ip and port but no name tag never reaches the list.
                    items.add(item);
                } else if (parser.getName().equals("familyid")) {
                    // 家庭标识
                    String familyId = parser.nextText();;
                    loginResult.setFamilyId(familyId);
                }
                break;
            case XmlPullParser.END_TAG://元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        
        // 遍历服务器集合
        for (Server serverItem : items) {
            // Picks the server by exact, case-sensitive name. If several entries are named AIRCMD
            // the last one wins; if none is, ip, port and name on the result stay unset. For
            // entries named LOG then AIRCMD, only the second entry's ip, port and name are copied.
            if ("AIRCMD".equals(serverItem.name)) {
                loginResult.setIp(serverItem.ip);
                loginResult.setPort(serverItem.port);
                loginResult.setName(serverItem.name);
            }
        }
        return loginResult;
    }
    
    /**
     * 解析服务器labelinfo XML
     * 
     * @param is
     *            InputStream 服务器返回的数据输入流
     * @throws Exception
     */
    public static ArrayList<Group> getGroupDevice(InputStream is, Context context) throws Exception {
        // 标签类
        Group group = null;
        // 标签列表
        ArrayList<Group> items = new ArrayList<Group>();
        // 设备实体类
        String mac = "";
        // These locals buffer one device's fields while its dev element is open; they are copied
        // into a Device at the dev end tag and then reset to empty or false, so a field absent
        // from one device does not inherit the previous device's value.
        String nickName = "";
        String city = "";
        String wifiType = "";
        String severType = "";
        boolean isOnLine = false;
        // 判断是否是标签里的信息
        boolean isChild = false;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {//文档结束
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                // A class element starts a new Group; id and name tags outside any dev are written
                // to this group, so they have to appear inside a class element.
                if (parser.getName().equals("class")) {
                    group = new Group();
                } else if (parser.getName().equals("id")) {
                    // isChild is true only between a dev start and end tag, and it alone decides
                    // whether id and name describe the device or the enclosing group.
                    if (isChild) {
                        // 设备ID
                        mac = parser.nextText();
                    } else {
                        // 标签ID
                        group.setId(parser.nextText());
                    }
                } else if (parser.getName().equals("name")) {
                    if (isChild) {
                        // 设备名称
                        nickName = parser.nextText();
                    } else {
                        // 标签名称
                        String groupName = parser.nextText();
                        // TextUtils.isEmpty treats null and "" alike, so a group with an empty
                        // name gets the localized default_group_name string, which is the reason
                        // this method needs a Context.
                        if (TextUtils.isEmpty(groupName)) {
                            group.setGroupName(context.getString(R.string.default_group_name));
                        } else {
                            group.setGroupName(groupName);
                        }
                    }
                } else if (parser.getName().equals("dev")) {
                    // Only the dev start tag sets isChild; the matching end tag clears it, so id
                    // and name tags after a dev closes belong to the group again.
                    isChild = true;
                } else if (parser.getName().equals("city")) {
                    // city, tname, mname and online are buffered whether or not a dev is open;
                    // they are consumed and reset only when a dev closes, so values met outside a
                    // dev end up on the next device.
                    city = parser.nextText();
                } else if (parser.getName().equals("tname")) {
                    severType = parser.nextText();
                } else if (parser.getName().equals("mname")) {
                    wifiType = parser.nextText();
                } else if (parser.getName().equals("online")) {
                    // Only the exact text "1" means online; "0", "true", an empty element or any
                    // other text all give false.
                    isOnLine = "1".equals(parser.nextText()) ? true : false;
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                // The closing dev tag is where a device is assembled from the buffered fields and
                // attached to the current group.
                if (parser.getName().equals("dev")) {
                    isChild = false;
                    // 获取设备
                    Device device = DeviceFactory.getDevice(wifiType);
                    device.mac = mac;
                    device.nickName = nickName;
                    device.city = city;
                    device.wifiType = wifiType;
                    device.severType = severType;
                    device.setOnline(isOnLine);
                    // The group's name is copied at this moment, so the group's own name tag must
                    // come before its dev elements close for devices to carry it.
                    device.groupName = group.getGroupName();
                    group.addDev(device);
                    // 将临时变量中的值恢复默认状态
                    mac = "";
                    nickName = "";
                    city = "";
                    wifiType = "";
                    severType = "";
                    isOnLine = false;
                } else if (parser.getName().equals("class")) {
                    // 将每个完整的标签实体添加到集合
                    items.add(group);
                    group = null;
                }
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        // Groups come back in document order, each holding its devices in document order; a
        // response without class elements yields an empty list.
        return items;
    }
    
    /**
     * 解析能耗曲线info XML
     * 
     * @param is
     *            数据的输入流
     * @param step
     *            能耗的时间间隔
     * @return 封装能耗的类
     * @throws Exception
     */
    public static Energy getEnergyConsumption(InputStream is, String step, boolean isSplit) throws Exception {
        // 封装能耗的类
        Energy energy = new Energy();
        // 能耗的集合
        ArrayList<EnergyItem> data = null;
        // 能耗项
        EnergyItem item = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {//文档结束
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<data>开头 以</data>结束
            case XmlPullParser.START_TAG:// 元素开始
                // error and error_info are stored on the Energy result itself, so a failed request
                // still returns an Energy whose energyItems may be null.
                if (parser.getName().equals("error")) {
                    String error = parser.nextText();// 获取返回的错误码
                    energy.error = error;
                } else if (parser.getName().equals("error_info")) {
                    String error_info = parser.nextText();// 获取返回的错误码信息
                    energy.error_info = error_info;
                } else if (parser.getName().equals("group")) {
                    // Each group tag replaces the list, so when the response holds several groups
                    // only the items of the last group end up in energyItems.
                    data = new ArrayList<EnergyItem>();
                } else if (parser.getName().equals("item")) {
                    // An item tag opens a new EnergyItem; date and value write into it, and the
                    // time tag appends it, so time acts as the last field of each item.
                    item = new EnergyItem();
                } else if (parser.getName().equals("date")) {
                    // With isSplit, only part of the date is kept: STEP_HOUR splits on a space and
                    // keeps the second piece, so a date-and-time value keeps only its time;
                    // STEP_DAY splits on hyphens and keeps the third piece, so a year-month-day
                    // value keeps only the day. step must be non-null here, and any other step
                    // leaves date unset.
                    if (isSplit) {
                        if (step.equals("STEP_HOUR")) {
                            String[] splitStr = parser.nextText().split(" ");
                            // A date with no space has only one piece, so index 1 throws
                            // ArrayIndexOutOfBoundsException, which leaves the method as its
                            // Exception.
                            item.date = splitStr[1];
                        } else if (step.equals("STEP_DAY")) {
                            String[] splitStr = parser.nextText().split("-");
                            item.date = splitStr[2];
                        }
                    } else {
                        item.date = parser.nextText();
                    }
                } else if (parser.getName().equals("value")) {
                    String value = parser.nextText();
                    // Float.valueOf throws NumberFormatException on empty or non-numeric text, and
                    // the exception ends the whole parse rather than skipping the item.
                    item.value = Float.valueOf(value);
                } else if (parser.getName().equals("time")) {
                    String time = parser.nextText();
                    item.time = time;
                    // The item is appended when its time is read, so an item without a time tag
                    // never reaches the list, and time has to follow item and group for both
                    // locals to exist.
                    data.add(item);
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        // 将最终的结果添加到类中
        energy.energyItems = data;
        return energy;
    }
    
    /**
     * 解析一周内定时信息 XML
     * 
     * @param is
     *            返回的数据输入流
     * @return 返回一周内定时信息类
     * @throws Exception
     */
    public static Timing getWeekTimingInfo(InputStream is) throws Exception {
        // 一周内定时信息类
        Timing timing = new Timing();
        // 定时项集合
        ArrayList<TimingItem> items = null;
        // 最终数据的封装类
        TimingItem data = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<tasklist>开头 以</tasklist>结束
            case XmlPullParser.START_TAG:// 元素开始
                // Error fields go onto the Timing result, which is returned even when no task was
                // parsed.
                if (parser.getName().equals("error")) {
                    String error = parser.nextText();// 获取返回的错误码
                    timing.error = error;
                } else if (parser.getName().equals("error_info")) {
                    String error_info = parser.nextText();// 获取返回的错误码信息
                    timing.error_info = error_info;
                } else if (parser.getName().equals("tasklist")) {
                    // tasklist creates the list; a second tasklist tag would start a fresh list
                    // and drop tasks collected before it.
                    items = new ArrayList<TimingItem>();
                } else if (parser.getName().equals("task")) {
                    // A task tag opens a new TimingItem; the tags from taskid to status fill it,
                    // so they have to appear inside a task.
                    data = new TimingItem();
                } else if (parser.getName().equals("taskid")) {
                    String taskid = parser.nextText();
                    data.taskid = taskid;
                } else if (parser.getName().equals("mac")) {
                    String mac = parser.nextText();
                    data.mac = mac;
                } else if (parser.getName().equals("time")) {
                    String time = parser.nextText();
                    data.time = time;
                } else if (parser.getName().equals("command")) {
                    String command = parser.nextText();
                    data.command = command;
                } else if (parser.getName().equals("repeat")) {
                    String repeat = parser.nextText();
                    data.repeat = repeat;
                } else if (parser.getName().equals("period")) {
                    String period = parser.nextText();
                    data.period = period;
                } else if (parser.getName().equals("dt")) {
                    String dt = parser.nextText();
                    data.dt = dt;
                } else if (parser.getName().equals("type")) {
                    String type = parser.nextText();
                    data.type = type;
                } else if (parser.getName().equals("status")) {
                    String status = parser.nextText();
                    data.status = status;
                    // status is the closing field of each task: it is where the TimingItem is
                    // appended, so a task without a status tag is dropped.
                    items.add(data);
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        // timgingItems stays null when the response has no tasklist element.
        timing.timgingItems = items;
        return timing;
    }
    
    /**
     * 读取输入流的全部内容并输出到日志
     * 
     * @param is
     *            要读取的数据输入流
     */
    public static void readInputStream(InputStream is) {
        // A null stream is ignored and nothing is logged.
        if (is != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = -1;
            try {
                // Reads 512 bytes at a time into a growing buffer until read returns -1, which
                // consumes the stream, so the same stream cannot be parsed afterwards.
                byte[] buffer = new byte[512];
                while ((len = (is.read(buffer))) != -1) {
                    baos.write(buffer, 0, len);
                }
            } catch (IOException ex) {
                // On a read error the stack trace is printed and the bytes read so far are still
                // logged below.
                ex.printStackTrace();
            }
            // The bytes are decoded with the platform default charset rather than the UTF-8 the
            // parsers use; the stream itself is left open.
            Log.i(TAG, new String(baos.toByteArray()).toString());
        }
    }
    
    /**
     * 解析用户家庭成员列表
     * 
     * @param is
     * @return
     * @throws AppException
     */
    public static FamilyMember parseFamilyMember(InputStream is) throws AppException {
        // Builds the family member list: each dev element becomes a DevUserBoundInfo with userid,
        // id and name, error codes are kept only after a result tag, and the stream is closed in
        // every case.
        FamilyMember familyMember = new FamilyMember();
        XmlPullParser xmlParser = Xml.newPullParser();
        
        // 设备家庭成员绑定信息实体
        DevUserBoundInfo boundInfo = null;
        
        try {
            
            // 设置输入流
            xmlParser.setInput(is, "UTF-8");
            
            int evtType = xmlParser.getEventType();
            
            // 一直循环，直到文档结束
            while (evtType != XmlPullParser.END_DOCUMENT) {
                // The name is read for every event, but it is only used in the START_TAG and
                // END_TAG branches, where the pull parser returns a non-null name.
                String tag = xmlParser.getName();
                switch (evtType) {
                case XmlPullParser.START_TAG:
                    // 解析返回错误码
                    if (tag.contains("result")) {
                        familyMember.result = new Result();
                    } else if (familyMember.result != null) {
                        // Error tags are matched case-insensitively and only once a Result exists,
                        // so error and error_info before the result tag are skipped; their text is
                        // trimmed.
                        if (tag.equalsIgnoreCase("error")) {
                            familyMember.result.setErrorCode(xmlParser.nextText().trim());
                        } else if (tag.equalsIgnoreCase("error_info")) {
                            familyMember.result.setErrorMessage(xmlParser.nextText().trim());
                        } 
                    }
                    
                    // A plain if rather than else-if, so a dev tag is checked here even after the
                    // result branches above.
                    if (tag.equalsIgnoreCase("dev")) {
                        // 开始标签，实例化一个家庭成员绑定信息
                        boundInfo = new DevUserBoundInfo();
                    }
                    
                    // Once the first dev has been seen, boundInfo is never cleared, so userid, id
                    // and name tags that follow a closed dev still write into the last entry,
                    // which the list already references.
                    if (boundInfo != null) {
                        // 如果家庭成员绑定信息不为空
                        if (tag.equalsIgnoreCase("userid")) {
                            boundInfo.userId = xmlParser.nextText().trim();
                        }
                        
                        if (tag.equalsIgnoreCase("id")) {
                            boundInfo.mac = xmlParser.nextText().trim();
                        }
                        
                        if (tag.equalsIgnoreCase("name")) {
                            boundInfo.devName = xmlParser.nextText().trim();
                        }
                    }
                    
                    break;
                case XmlPullParser.END_TAG:
                    // The entry is added when its dev closes, after its fields have been read;
                    // userid, id and name before the first dev are never recorded.
                    if (tag.equalsIgnoreCase("dev")) {
                        familyMember.getData().add(boundInfo);
                    }
                    break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            // XML syntax errors and I/O errors are wrapped into the two AppException kinds so
            // callers handle a single exception type.
            throw AppException.xml(e);
        } catch (IOException e) {
            throw AppException.io(e);
        } finally {
            // The stream is closed whether parsing succeeds or fails; if close itself fails, its
            // AppException replaces any exception already thrown from the try block.
            try {
                is.close();
            } catch (IOException e) {
                throw AppException.io(e);
            }
        }
        
        // Called only after the whole list is built and only when parsing did not throw, so it
        // sees every dev entry.
        familyMember.buildUserDevMap();
        return familyMember;
    }
    
    /**
     * 解析设备主功能设置数据
     * 
     * @param is
     * @return
     * @throws AppException
     */
    public static BoundDevFuncResult parseDevMainFunc(InputStream is) throws AppException {
        XmlPullParser xmlParser = Xml.newPullParser();
        
        // Reads only error, error_info and funid; the checks are separate ifs and
        // case-insensitive, and unlike parseFamilyMember the text is not trimmed.
        BoundDevFuncResult devFunc = new BoundDevFuncResult();
        
        try {
            // 设置输入流
            xmlParser.setInput(is, "UTF-8");
            
            int evtType = xmlParser.getEventType();
            
            // 一直循环，直到文档结束
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = xmlParser.getName();
                switch (evtType) {
                case XmlPullParser.START_TAG:
                    // 解析返回错误码
                    if (tag.equalsIgnoreCase("error")) {
                        devFunc.setErrorCode(xmlParser.nextText());
                    }
                    
                    if (tag.equalsIgnoreCase("error_info")) {
                        devFunc.setErrorMessage(xmlParser.nextText());
                    }
                    
                    if (tag.equalsIgnoreCase("funid")) {
                        // If funid appears more than once, the last value wins.
                        devFunc.funcId = xmlParser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            throw AppException.xml(e);
        } catch (IOException e) {
            throw AppException.io(e);
        } finally {
            // Closing here ties the stream's lifetime to this call; the caller must not read it
            // again.
            try {
                is.close();
            } catch (IOException e) {
                throw AppException.io(e);
            }
        }
        
        return devFunc;
    }
    
    /**
     * 解析推送消息列表
     * 
     * @param is
     * @return 推送消息集合
     * @throws Exception
     */
    @SuppressWarnings("null")
    public static ArrayList<MessageInfo> parseMessage(InputStream is) throws Exception {
        // 推送消息集合
        ArrayList<MessageInfo> items = new ArrayList<MessageInfo>();
        // 单条消息
        MessageInfo info = null;
        // Builds a list of MessageInfo from msg elements; error and error_info are only written to
        // the log, so a response without msg elements returns an empty list and the caller cannot
        // tell why.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    Log.i("error", parser.nextText().toString());
                } 
                // After nextText the parser sits on the element's END_TAG, whose getName is still
                // the same element name, so these unchained ifs never match one element twice.
                if (parser.getName().equals("error_info")) {
                    Log.i("error_info", parser.nextText().toString());
                }
                
                // 获取消息条数
                if (parser.getName().equals("message_number")) {
                    if (parser.nextText().equals(0)) {
                        // 若消息条数为0，则直接返回空
                        return null;
                    }
                }if (parser.getName().equals("messagelist")) {
                    // 创建集合
                    Log.i("messagelist", "创建集合");
                }
                // A msg tag opens a new MessageInfo that messagcontent and messagtime then fill,
                // so both have to appear inside a msg.
                if (parser.getName().equals("msg")) {
                    info = new MessageInfo();
                }if (parser.getName().equals("messagcontent")) {
                    // 消息内容
                    String messagcontent = parser.nextText().trim();
                    // The content is trimmed before it is stored.
                    info.setContent(messagcontent);
                }
                
                // 获取消息发送时间
                if (parser.getName().equals("messagtime")) {
                    String messagtime = parser.nextText();
                    info.time = messagtime;
                    // messagtime closes each message: it is where the MessageInfo is appended, so
                    // a message without that tag is not returned.
                    items.add(info);
                }
                
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return items;
    }
    
    /**
     * 绑定(解除绑定)空调设备返回结果的解析
     * 
     * @param is
     * @return
     * @throws AppException
     */
    public static ArrayList<String> parseBoundAirInfo(InputStream is) throws AppException {
        // The returned list holds the error code and error message in document order; callers read
        // them by position, so an absent tag shifts the later entries forward.
        ArrayList<String> items = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8");// 设置输入流并指定编码
            int event = parser.getEventType();// 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:// 文档开始
                    break;
                // XML文件以<result>开头 以</result>结束
                case XmlPullParser.START_TAG:// 元素开始
                    if (parser.getName().equals("error")) {
                        String errorcode = parser.nextText();// 获取返回的错误码
                        items.add(errorcode);
                    } else if (parser.getName().equals("error_info")) {
                        String errorinfo = parser.nextText();// 获取返回的错误码信息
                        items.add(errorinfo);
                    }
                    break;
                case XmlPullParser.END_TAG:// 元素结束
                    break;
                }
                // 进入下一个标记点
                event = parser.next();
            }
        } catch (Exception e) {
            // Every failure, XML syntax errors included, is wrapped as an I/O AppException; the
            // stream is not closed here.
            throw AppException.io(e);
        }
        return items;
    }
    
    /**
     * 修改空调设备所在标签列表
     * 
     * @param is
     * @return
     * @throws Exception
     */
    public static ArrayList<String> parseChangeClass(InputStream is) throws Exception {
        // Returns error, error_info and classid texts in document order, read by position. With
        // all three present the list is [error, error_info, classid] and classid sits at index 2;
        // without error_info it moves to index 1.
        ArrayList<String> items = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    String errorcode = parser.nextText();// 获取返回的错误码
                    items.add(errorcode);
                } if (parser.getName().equals("error_info")) {
                    String errorinfo = parser.nextText();// 获取返回的错误码信息
                    items.add(errorinfo);
                }
                if (parser.getName().equals("classid")) {
                    String classid = parser.nextText();// 获取返回的标签id
                    items.add(classid);
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return items;
    }
    
    /**
     * 解析修改空调设备所在标签列表时返回的结果
     * 
     * @param is
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unused")
    public static ChangeGroupResult parseChangeGroup(InputStream is) throws Exception {
        XmlPullParser xmlParser = Xml.newPullParser();
        // Same walk as parseChangeClass but into named fields of ChangeGroupResult, so absent tags
        // do not shift anything; tags are matched case-insensitively.
        ChangeGroupResult changeGroupResult = new ChangeGroupResult();
        
        try {
            // 设置输入流
            xmlParser.setInput(is, "UTF-8");
            
            int evtType = xmlParser.getEventType();
            
            // 一直循环，直到文档结束
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = xmlParser.getName();
                switch (evtType) {
                case XmlPullParser.START_TAG:
                    // 解析返回错误码
                    if (tag.equalsIgnoreCase("error")) {
                        changeGroupResult.setErrorCode(xmlParser.nextText());
                    }
                    
                    if (tag.equalsIgnoreCase("error_info")) {
                        changeGroupResult.setErrorMessage(xmlParser.nextText());
                    }
                    
                    if (tag.equalsIgnoreCase("classid")) {
                        // If classid repeats, the last value is kept.
                        changeGroupResult.classId = xmlParser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            throw AppException.xml(e);
        } catch (IOException e) {
            throw AppException.io(e);
        } finally {
            try {
                // As in parseFamilyMember, the stream is closed on both success and failure.
                is.close();
            } catch (IOException e) {
                throw AppException.io(e);
            }
        }
        return changeGroupResult;
    }
    
    /**
     * 用户信息修改返回结果的解析
     * 
     * @param is
     * @return User
     * @throws Exception
     */
    public static User parseUserInfo(InputStream is) throws Exception {
        // Maps each known tag of a flat user record onto User with exact, case-sensitive names;
        // absent tags leave fields unset.
        User user = new User();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<root>开头 以</root>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    // 获取返回的错误码
                    String error = parser.nextText();
                    user.error = error;
                } else if (parser.getName().equals("error_info")) {
                    // 获取返回的错误码信息
                    String error_info = parser.nextText();
                    user.error_info = error_info;
                } else if (parser.getName().equals("user")) {
                    // 获取用户的账号
                    String user_user = parser.nextText();
                    // user has to be a text-only element; if it wrapped the other fields, nextText
                    // would throw and the whole parse would fail.
                    user.setUserName(user_user);
                } else if (parser.getName().equals("nickname")) {
                    // 获取用户的昵称
                    String user_nike = parser.nextText();
                    user.setNickname(user_nike);
                } else if (parser.getName().equals("sex")) {
                    // 获取用户的性别
                    String user_sex = parser.nextText();
                    user.setSex(user_sex);
                } else if (parser.getName().equals("family")) {
                    // 获取用户所在家庭
                    String user_family = parser.nextText();
                    user.setFamily(user_family);
                } else if (parser.getName().equals("province")) {
                    // 获取用户所在省份
                    String user_province = parser.nextText();
                    user.setProvince(user_province);
                } else if (parser.getName().equals("city")) {
                    // 获取用户的所在城市
                    String user_city = parser.nextText();
                    user.setCity(user_city);
                } else if (parser.getName().equals("usertype")) {
                    // 获取用户账号类型
                    String user_accountType = parser.nextText();
                    user.setUsertype(user_accountType);
                } else if (parser.getName().equals("document_type")) {
                    // 获取证件类型
                    String document_type = parser.nextText();
                    user.setDocument_type(document_type);
                } else if (parser.getName().equals("document_number")) {
                    // 获取证件号
                    String document_number = parser.nextText();
                    user.setDocument_number(document_number);
                } else if (parser.getName().equals("address")) {
                    // 获取地址
                    String user_add = parser.nextText();
                    user.setAddress(user_add);
                } else if (parser.getName().equals("zip")) {
                    // 获取邮编
                    String user_zip = parser.nextText();
                    user.setZip(user_zip);
                } else if (parser.getName().equals("phone")) {
                    // 获取电话
                    String user_phone = parser.nextText();
                    user.setPhone(user_phone);
                } else if (parser.getName().equals("mobile")) {
                    // 获取手机号码
                    String user_mobile = parser.nextText();
                    user.setMobile(user_mobile);
                } else if (parser.getName().equals("email")) {
                    // 获取邮箱
                    String user_mail = parser.nextText();
                    user.setEmail(user_mail);
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return user;
        
    }
    
    /**
     * 用户密码修改返回的结果
     * @param is
     * @return
     */
    public static ArrayList<String> parseChangePassword(InputStream is) throws Exception {
        // Collects only error and error_info, in document order, so index 0 is normally the code
        // and index 1 the message.
        ArrayList<String> items = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码

        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    String errorcode = parser.nextText();// 获取返回的错误码
                    items.add(errorcode);
                } else if (parser.getName().equals("error_info")) {
                    String errorinfo = parser.nextText();// 获取返回的错误码信息
                    items.add(errorinfo);
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return items;
        
    }
    
    /**
     * Splits the curves into two lists stored under the keys system_list and custom_list; each
     * curve is flagged with the list it came from. A key is present only if its list element
     * appeared.
     */
    @SuppressWarnings("unused")
    public static Map<String, ArrayList<SleepLine>> parseGetAllSleepCurveInfo(InputStream is) throws Exception {
        // The map holds the same list objects that items points to, so curves appended later still
        // show up under the key put earlier.
        Map<String, ArrayList<SleepLine>> allSleepCurveInfoMap = new HashMap<String, ArrayList<SleepLine>>();
        // 睡眠曲线集合
        ArrayList<SleepLine> items = null;
        SleepLine sleep = null;
        XmlPullParser parser = Xml.newPullParser();
        // Copied into every new curve; it starts false, so a curve seen before either list element
        // would count as custom, though items would then be null.
        boolean isSystemSleepLine = false;
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    Log.i("error", parser.nextText());
                } else if (parser.getName().equals("error_info")) {
                    Log.i("error_info", parser.nextText());
                } if (parser.getName().equals("system_sleep_curve_list")) {
                    items = new ArrayList<SleepLine>();
                    allSleepCurveInfoMap.put("system_list", items);
                    // Marks curves that follow as system curves until a custom_sleep_curve_list
                    // tag turns the flag off.
                    isSystemSleepLine = true;
                } if (parser.getName().equals("curve")) {
                    sleep = new SleepLine();
                    // The curve is appended as soon as it opens and filled in place afterwards, so
                    // id, name, week and data have to be inside a curve.
                    items.add(sleep);
                    sleep.isSystemSleepLine = isSystemSleepLine;
                } if (parser.getName().equals("id")) {
                    sleep.setId(parser.nextText());
                } else if (parser.getName().equals("name")) {
                    sleep.setName(parser.nextText());
                } else if (parser.getName().equals("week")) {
                    sleep.setWeek(parser.nextText());
                } else if (parser.getName().equals("data")) {
                    sleep.setData(parser.nextText());
                } else if (parser.getName().equals("custom_sleep_curve_list")) {
                    // Starts the second list; curves after this tag go into the custom list with
                    // the flag cleared.
                    items = new ArrayList<SleepLine>();
                    allSleepCurveInfoMap.put("custom_list", items);
                    isSystemSleepLine = false;
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return allSleepCurveInfoMap;
    }
    
    /**
     * Returns the texts of error, error_info and curve_id under the same key names; map.get
     * returns null for any of them the response lacks.
     */
    public static  Map<String, String> parserAddSleepCurveInfo(InputStream is) throws Exception {
        Map<String, String> tmp = new HashMap<String, String>();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    tmp.put("error", parser.nextText());
                } else if (parser.getName().equals("error_info")) {
                    tmp.put("error_info", parser.nextText());
                } else if (parser.getName().equals("curve_id")) {
                    tmp.put("curve_id", parser.nextText());
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return tmp;
    }
    
    /**
     * Returns only error and error_info, keyed by tag name; absent tags have no map entry.
     */
    public static  Map<String, String> parserUpdateSleepCurveInfo(InputStream is) throws Exception {
        Map<String, String> tmp = new HashMap<String, String>();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    tmp.put("error", parser.nextText());
                } else if (parser.getName().equals("error_info")) {
                    tmp.put("error_info", parser.nextText());
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return tmp;
    }
    
    /**
     * Same shape as parserUpdateSleepCurveInfo: a map holding error and error_info when present.
     */
    public static  Map<String, String> parserChangeCity(InputStream is) throws Exception {
        Map<String, String> tmp = new HashMap<String, String>();
        
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
                // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    tmp.put("error", parser.nextText());
                } else if (parser.getName().equals("error_info")) {
                    tmp.put("error_info", parser.nextText());
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return tmp;
    }

    /**
     * Reads the curves being executed into a flat list, ignoring error and error_info entirely.
     */
    @SuppressWarnings("unused")
    public static ArrayList<SleepLine> parserGetExecuteSleepCurve(InputStream is) throws Exception {
        ArrayList<SleepLine> items = new ArrayList<SleepLine>();
        SleepLine sleep = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                // error and error_info are skipped outright, so a failed request looks the same as
                // an empty result.
                if (!parser.getName().equals("error") && !parser.getName().equals("error_info")) {
                    if (parser.getName().equals("curve")) {
                        // A curve tag opens a new SleepLine; id, name and data fill it, and week
                        // appends it.
                        sleep = new SleepLine();
                    } else if (parser.getName().equals("id")) {
                        sleep.setId(parser.nextText());
                    } else if (parser.getName().equals("name")) {
                        sleep.setName(parser.nextText());
                    } else if (parser.getName().equals("data")) {
                        sleep.setData(parser.nextText());
                    } else if (parser.getName().equals("week")) {
                        sleep.setWeek(parser.nextText());
                        // week is the closing field: a curve whose week tag is absent is never
                        // added, and one with week before data is added before its data is set,
                        // though the same object is still updated afterwards.
                        items.add(sleep);
                    }
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return items;
    }
    
    /**
     * Maps each executing curve to the mac of the device it belongs to; the SleepLine object
     * itself is the key and the mac string is the value.
     */
    @SuppressWarnings("unused")
    public static HashMap<SleepLine, String> parserGetExecuteSleepCurveForMac(InputStream is) throws Exception {
        HashMap<SleepLine, String> items = new HashMap<SleepLine, String>();
        SleepLine sleep = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        // Holds the most recent mac tag; it is not reset between curves. For mac A, curve 1, curve
        // 2, mac B, curve 3, the first two curves map to A and the third to B.
        String mac = "";
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (!parser.getName().equals("error") && !parser.getName().equals("error_info")) {
                if (parser.getName().equals("mac")) {
                    mac  =  parser.nextText();
                } else if (parser.getName().equals("curve")) {
                        sleep = new SleepLine();
                        // The curve is put into the map as soon as it opens, with the mac current
                        // at that point, and its fields are filled on the same object afterwards.
                        items.put(sleep, mac);
                    } else if (parser.getName().equals("id")) {
                        sleep.setId(parser.nextText());
                    } else if (parser.getName().equals("name")) {
                        sleep.setName(parser.nextText());
                    } else if (parser.getName().equals("data")) {
                        sleep.setData(parser.nextText());
                    } else if (parser.getName().equals("week")) {
                        sleep.setWeek(parser.nextText());
                }
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return items;
    }

    /**
     * Fills an AutoSetResult from error, error_info, cloud_mac and sleep_mac; XML and I/O failures
     * are wrapped in AppException, and the stream stays open.
     */
    public static AutoSetResult parseExtra(InputStream in) throws AppException {
        AutoSetResult result = new AutoSetResult();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");// 设置输入流并指定编码
            int event = parser.getEventType();// 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:// 文档开始
                    break;
                // XML文件以<data>开头 以</data>结束
                case XmlPullParser.START_TAG:// 元素开始
                    if (parser.getName().equals("error")) {
                        String error = parser.nextText();// 获取返回的错误码
                        result.setErrorCode(error);
                    } else if (parser.getName().equals("error_info")) {
                        String error_info = parser.nextText();// 获取返回的错误码信息
                        result.setErrorMessage(error_info);
                    } else if (parser.getName().equals("cloud_mac")) {
                        String cloudMacs = parser.nextText();
                        // The mac lists are stored as the raw element text, without any splitting
                        // here.
                        result.cloudStrs = cloudMacs;
                    } else if (parser.getName().equals("sleep_mac")) {
                        String sleepMacs = parser.nextText();
                        result.sleepStrs = sleepMacs;
                    }
                    break;
                case XmlPullParser.END_TAG:// 元素结束
                    break;
                }
                // 进入下一个标记点
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // The stack trace is printed before the exception is wrapped and rethrown, so the
            // failure reaches both the log and the caller.
            e.printStackTrace();
            throw AppException.xml(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.io(e);
        }
        return result;
    }

    /**
     * Collects one ActiveInfo per info element, skipping error and error_info.
     */
    @SuppressWarnings("unused")
    public static ArrayList<ActiveInfo> parserGetActiveInfo(InputStream is) throws Exception {
        ArrayList<ActiveInfo> items = new ArrayList<ActiveInfo>();
        ActiveInfo info = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (!parser.getName().equals("error") && !parser.getName().equals("error_info")) {
                    if (parser.getName().equals("info")) {
                        info = new ActiveInfo();
                        // Appended as soon as info opens, so mac, id and time must come inside an
                        // info element and update the object already in the list.
                        items.add(info);
                    } else if (parser.getName().equals("mac")) {
                        info.mac = parser.nextText();
                    } else if (parser.getName().equals("id")) {
                        info.setId(parser.nextText());
                    } else if (parser.getName().equals("time")) {
                        info.time = parser.nextText();
                    }
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return items;
    }

    /**
     * Maps the update-check response onto Update with exact tag names.
     */
    public static Update parseUpadateApp(InputStream in) throws Exception {
        Update update = new Update();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<root>开头 以</root>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    // 获取返回的错误码
                    String error = parser.nextText();
                    update.error = error;
                } else if (parser.getName().equals("error_info")) {
                    // 获取返回的错误码信息
                    String error_info = parser.nextText();
                    update.error_info = error_info;
                } else if (parser.getName().equals("appid")) {
                    // 获取app的id
                    String appid = parser.nextText();
                    update.appid = appid;
                } else if (parser.getName().equals("appversion")) {
                    // 获取app的版本号
                    String appversion = parser.nextText();
                    // appversion must be an integer; empty or non-numeric text throws
                    // NumberFormatException and ends the parse.
                    update.appversion = Integer.valueOf(appversion);
                } else if (parser.getName().equals("apppath")) {
                    // 获取到新apk的httpurl
                    String apppath = parser.nextText();
                    update.apppath = apppath;
                } else if (parser.getName().equals("ismust")) {
                    // 获取是否为强制更新apk
                    String ismust = parser.nextText();
                    // ismust is kept as the raw text; interpreting it is left to the caller.
                    update.ismust = ismust;
                } else if (parser.getName().equals("comment")) {
                    // 获取到新版本的描述
                    String comment = parser.nextText();
                    update.comment = comment;
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return update;
    }

    /**
     * Returns error and error_info keyed by tag name; any other tag is ignored.
     */
    public static Map<String, String> parserUpdateLog(InputStream is) throws Exception {
       Map<String, String> map = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    map.put("error", parser.nextText());
                } else if (parser.getName().equals("error_info")) {
                    map.put("error_info", parser.nextText());
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return map;
    }

    /**
     * Joins the text of every asr_text element in document order with no separator, so pieces
     * "turn on" and "cooling" give "turn oncooling"; with no asr_text the result is the empty
     * string.
     */
    public static String parseVoiceCommand(InputStream in) throws AppException{
        StringBuilder builder = new StringBuilder();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");// 设置输入流并指定编码
            int event = parser.getEventType();// 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:// 文档开始
                    break;
                // XML文件以<result>开头 以</result>结束
                case XmlPullParser.START_TAG:// 元素开始
                    if (parser.getName().equals("asr_text")) {
                        String text = parser.nextText();// 命令字符串
                        builder.append(text);
                    }
                    break;
                case XmlPullParser.END_TAG:// 元素结束
                    break;
                }
                // 进入下一个标记点
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Errors are printed and wrapped in AppException; the stream is not closed here.
            throw AppException.xml(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.io(e);
        }
        return builder.toString();
    }
    
    /**
     * Returns error and error_info texts in document order, read by position.
     */
    public static ArrayList<String> sendFeedBackResult(InputStream is) throws Exception {
        ArrayList<String> items = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    String errorcode = parser.nextText();// 获取返回的错误码
                    items.add(errorcode);
                } if (parser.getName().equals("error_info")) {
                    String errorinfo = parser.nextText();// 获取返回的错误码信息
                    items.add(errorinfo);
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return items;
    }
    
    /**
     * Builds the feedback history: message_info_list starts the list, each message_info_node adds
     * one FeedBackItem, and the picture tags attach up to nine URLs to the current item.
     */
    public static FeedBack getFeedBackResult(InputStream in) throws Exception {
        FeedBack mFeedBack = new FeedBack();
        // 反馈消息集合
        ArrayList<FeedBackItem> feedBackList = null;
        ArrayList<String> urlList = null;
        FeedBackItem mFeedBackItem = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<data>开头 以</data>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    String error = parser.nextText();// 获取返回的错误码
                    mFeedBack.error = error;
                } else if (parser.getName().equals("error_info")) {
                    String error_info = parser.nextText();// 获取返回的错误码信息
                    mFeedBack.error_info = error_info;
                } else if (parser.getName().equals("message_info_list")) {
                    // 集合的开始标记
                    feedBackList = new ArrayList<FeedBackItem>();
                } else if (parser.getName().equals("message_info_node")) {
                    // 单个反馈信息的开始标记
                    mFeedBackItem = new FeedBackItem();
                    // The item is added when its node opens and filled in place by the tags that
                    // follow, so those tags have to be inside a node.
                    feedBackList.add(mFeedBackItem);
                } else if (parser.getName().equals("suggestion_id")) {
                    // 单个反馈信息的编号
                    String suggestion_id = parser.nextText();
                    mFeedBackItem.suggestion_id = suggestion_id;
                } else if (parser.getName().equals("message_info")) {
                    // 消息内容
                    String message_info = parser.nextText();
                    mFeedBackItem.message_info = message_info;
                } else if (parser.getName().equals("flag")) {
                    // 标识
                    String flag = parser.nextText();
                    // flag must be an integer; other text throws NumberFormatException and ends
                    // the parse.
                    mFeedBackItem.flag = Integer.parseInt(flag);
                } else if (parser.getName().equals("createdate")) {
                    // 创建时间
                    String createdate = parser.nextText();
                    mFeedBackItem.createdate = createdate;
                } else if (parser.getName().equals("pic1_url")) {
                    // 图片url的集合
                    urlList = new ArrayList<String>();
                    // pic1_url creates the URL list and attaches it to the current item, so each
                    // node's pictures must begin with pic1_url; a node without it gets no picList.
                    mFeedBackItem.picList = urlList;
                    String url = parser.nextText();
                    urlList.add(url);
                } else if (parser.getName().equals("pic2_url")) {
                    // pic2_url to pic9_url append to the list made by the most recent pic1_url, so
                    // URLs keep the order of their tags.
                    urlList.add(parser.nextText());
                } else if (parser.getName().equals("pic3_url")) {
                    urlList.add(parser.nextText());
                } else if (parser.getName().equals("pic4_url")) {
                    urlList.add(parser.nextText());
                } else if (parser.getName().equals("pic5_url")) {
                    urlList.add(parser.nextText());
                }else if (parser.getName().equals("pic6_url")) {
                    urlList.add(parser.nextText());
                }else if (parser.getName().equals("pic7_url")) {
                    urlList.add(parser.nextText());
                }else if (parser.getName().equals("pic8_url")) {
                    urlList.add(parser.nextText());
                }else if (parser.getName().equals("pic9_url")) {
                    urlList.add(parser.nextText());
                }
                
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        // message_info_list stays null when the response has no message_info_list element.
        mFeedBack.message_info_list = feedBackList;
        return mFeedBack;
    }

    /**
     * Copies the weather fields onto WeatherInfo as strings without conversion; XML and I/O errors
     * are wrapped in AppException.
     */
    public static WeatherInfo parseWeatherInfo(InputStream in) throws AppException{
        WeatherInfo result = new WeatherInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");// 设置输入流并指定编码
            int event = parser.getEventType();// 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:// 文档开始
                    break;
                // XML文件以<data>开头 以</data>结束
                case XmlPullParser.START_TAG:// 元素开始
                    if (parser.getName().equals("error")) {
                        String error = parser.nextText();// 获取返回的错误码
                        result.setErrorCode(error);
                    } else if (parser.getName().equals("error_info")) {
                        String error_info = parser.nextText();// 获取返回的错误码信息
                        result.setErrorMessage(error_info);
                    } else if (parser.getName().equals("cityid")) {
                        String cityid = parser.nextText();// 天气地区ID
                        result.cityid = cityid;
                    } else if (parser.getName().equals("city")) {
                        String city = parser.nextText();// 地区
                        result.city = city;
                    } else if (parser.getName().equals("temp")) {
                        String temp = parser.nextText();// 气温
                        result.temp = temp;
                    } else if (parser.getName().equals("wd")) {
                        String wd = parser.nextText();// 风向
                        result.wd = wd;
                    } else if (parser.getName().equals("ws")) {
                        String ws = parser.nextText();// 风速
                        result.ws = ws;
                    } else if (parser.getName().equals("sd")) {
                        String sd = parser.nextText();
                        result.sd = sd;
                    } else if (parser.getName().equals("wse")) {
                        String wse = parser.nextText();
                        result.wse = wse;
                    } else if (parser.getName().equals("time")) {
                        String time = parser.nextText();// 请求时间
                        result.time = time;
                    } else if (parser.getName().equals("radar")) {
                        String radar = parser.nextText();// 雷达读数
                        result.radar = radar;
                    } else if (parser.getName().equals("weather")) {
                        String weather = parser.nextText();// 详细描述
                        result.weather = weather;
                    }
                    break;
                case XmlPullParser.END_TAG:// 元素结束
                    break;
                }
                // 进入下一个标记点
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // The stack trace is printed before the exception is wrapped and rethrown; the stream
            // stays open.
            e.printStackTrace();
            throw AppException.xml(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.io(e);
        }
        return result;
    }

    /**
     * Returns error, error_info and pic_base64 texts in document order; the picture data stays as
     * encoded text for the caller to decode.
     */
    public static ArrayList<String> getFeedBackPictureResult(InputStream is) throws Exception {
        ArrayList<String> items = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    String errorcode = parser.nextText();// 获取返回的错误码
                    items.add(errorcode);
                } if (parser.getName().equals("error_info")) {
                    String errorinfo = parser.nextText();// 获取返回的错误码信息
                    items.add(errorinfo);
                } if (parser.getName().equals("pic_base64")) {
                    String pic_base64 = parser.nextText();// 获取返回的图片base64编码
                    items.add(pic_base64);
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return items;
    }

    /**
     * Fills one MessageInfo; error codes go into its httpResult, which this method assumes
     * MessageInfo already holds.
     */
    public static MessageInfo parseMessageInfo(InputStream in) throws AppException {
        MessageInfo messageInfo = new MessageInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");// 设置输入流并指定编码
            int event = parser.getEventType();// 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:// 文档开始
                    break;
                // XML文件以<data>开头 以</data>结束
                case XmlPullParser.START_TAG:// 元素开始
                    if (parser.getName().equals("error")) {
                        String error = parser.nextText();// 获取返回的错误码
                        messageInfo.httpResult.setErrorCode(error);
                    } else if (parser.getName().equals("error_info")) {
                        String error_info = parser.nextText();// 获取返回的错误码信息
                        messageInfo.httpResult.setErrorMessage(error_info);
                    } else if (parser.getName().equals("id")) {
                        String cityid = parser.nextText();// id
                        messageInfo.msgId = cityid;
                    } else if (parser.getName().equals("type")) {
                        String text = parser.nextText().toString();// 类型
                        // type must be an integer; other text throws NumberFormatException, which
                        // is not among the caught exceptions and reaches the caller unwrapped.
                        messageInfo.showType = Integer.parseInt(text);
                    } else if (parser.getName().equals("title")) {
                        String title = parser.nextText();// 标题
                        messageInfo.title = title;
                    } else if (parser.getName().equals("content")) {
                        String content = parser.nextText();// 内容
                        messageInfo.setContent(content);
                    } else if (parser.getName().equals("icon")) {
                        String icon = parser.nextText();// 图片url
                        // The icon text is passed to setIconUrls as one raw string.
                        messageInfo.setIconUrls(icon);
                    }
                    break;
                case XmlPullParser.END_TAG:// 元素结束
                    break;
                }
                // 进入下一个标记点
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw AppException.xml(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.io(e);
        }
        return messageInfo;
    }
    
    /**
     * 回温功能的结果
     * @param is
     * @return
     * @throws Exception
     */
    public static RoundTempInfo parseRoundTemperature(InputStream is) throws Exception  {
        // Reads error, error_info and temp into RoundTempInfo; the temperature stays a string.
        RoundTempInfo roundTemp = new RoundTempInfo();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码

        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<result>开头 以</result>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    String errorcode = parser.nextText();// 获取返回的错误码
                    roundTemp.error = errorcode;
                } else if (parser.getName().equals("error_info")) {
                    String errorinfo = parser.nextText();// 获取返回的错误码信息
                    roundTemp.error_info = errorinfo;
                } else if (parser.getName().equals("temp")) {
                    String temp = parser.nextText();// 获取返回的温度信息
                    roundTemp.temperature = temp;
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return roundTemp;
    }

    /**
     * Maps the document-check response onto NewestDocInfo with exact tag names.
     */
    public static NewestDocInfo parseNewestDoc(InputStream in) throws Exception {
        NewestDocInfo result = new NewestDocInfo();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");// 设置输入流并指定编码

        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            // XML文件以<data>开头 以</data>结束
            case XmlPullParser.START_TAG:// 元素开始
                if (parser.getName().equals("error")) {
                    String error = parser.nextText();// 获取返回的错误码
                    result.error = error;
                } else if (parser.getName().equals("error_info")) {
                    String error_info = parser.nextText();// 获取返回的错误码信息
                    result.error_info = error_info;
                } else if (parser.getName().equals("docId")) {
                    String docId = parser.nextText();// 文档ID
                    result.docId = docId;
                } else if (parser.getName().equals("language")) {
                    String language = parser.nextText();// 文档语言
                    result.language = language;
                } else if (parser.getName().equals("isUpdate")) {
                    String isUpdate = parser.nextText();// 是否有新文档
                    // Only the exact, lowercase text "true" sets isUpdate; "True", "1" or an empty
                    // element all give false.
                    if("true".equals(isUpdate)){
                        result.isUpdate = true;
                    }else {
                        result.isUpdate = false;
                    }
                } else if (parser.getName().equals("url")) {
                    String doc_url = parser.nextText();// 文档
                    result.doc_url = doc_url;
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        return result;
    }

    /**
     * 解析设备图表数据(XML)
     * <pre>
     * &lt;result&gt;
     *   &lt;error&gt;ERROR_OK&lt;/error&gt;&lt;error_info/&gt;
     *   &lt;timeType&gt;1&lt;/timeType&gt;            1 日(12个两小时点)，2 周(7点)，3 月(每天一点)
     *   &lt;pmMark&gt;85&lt;/pmMark&gt;                 舒适度得分 0-100
     *   &lt;dev_description&gt;...&lt;/dev_description&gt;
     *   &lt;brokenLineList&gt;
     *     &lt;dev&gt;
     *       &lt;mac/&gt;&lt;devName/&gt;&lt;electric/&gt;&lt;usedtime/&gt;
     *       &lt;line&gt;&lt;lineType&gt;1&lt;/lineType&gt;&lt;data&gt;12,15,,20&lt;/data&gt;&lt;/line&gt;   1 PM，2 温度，3 湿度
     *     &lt;/dev&gt;
     *   &lt;/brokenLineList&gt;
     * &lt;/result&gt;
     * </pre>
     * Every device gets exactly three lines, PM, temperature and humidity in that order; a line
     * the response lacks has no data, so its chart is hidden. An empty value in data is a point
     * without data (0.1111F).
     *
     * @param is
     *            InputStream 服务器返回的数据输入流
     * @return ChartDataBean
     * @throws Exception
     */
    public static ChartDataBean parseChartTemp(InputStream is) throws Exception {
        // Builds chart data for all devices: dev opens a device with three line slots, each line
        // is stored in the slot of its lineType when it closes, and the device is completed and
        // appended when dev closes.
        ChartDataBean chart = new ChartDataBean();
        // dev, devLines and line hold the device and line being read; each is reset to null once
        // its element closes.
        BrokenLineList dev = null;
        // Slot i holds the line whose lineType is i + 1, which fixes the PM, temperature, humidity
        // order whatever order the response uses.
        BrokenLineBean[] devLines = null;
        BrokenLineBean line = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");// 设置输入流并指定编码
        int event = parser.getEventType();// 产生第一个事件
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:// 文档开始
                break;
            case XmlPullParser.START_TAG:// 元素开始
                // The name is taken once per start tag; the dev and line null checks below keep
                // device and line tags from being read outside their parent.
                String name = parser.getName();
                if (name.equals("error")) {
                    chart.error = parser.nextText();// 获取返回的错误码
                } else if (name.equals("error_info")) {
                    chart.error_info = parser.nextText();// 获取返回的错误码信息
                } else if (name.equals("timeType")) {
                    // timeType must be an integer after trimming; other text throws
                    // NumberFormatException and ends the parse.
                    chart.timeType = Integer.parseInt(parser.nextText().trim());
                } else if (name.equals("pmMark")) {
                    // An empty or blank pmMark becomes 0 rather than failing.
                    chart.pmMark = parseChartValue(parser.nextText(), 0f);
                } else if (name.equals("dev_description")) {
                    chart.dev_description = parser.nextText();
                } else if (name.equals("dev")) {
                    // 单个设备的开始标记
                    dev = new BrokenLineList();
                    // A fresh set of three empty slots per device, so lines never carry over from
                    // one device to the next.
                    devLines = new BrokenLineBean[3];
                } else if (dev != null && name.equals("mac")) {
                    dev.mac = parser.nextText();
                } else if (dev != null && name.equals("devName")) {
                    dev.devName = parser.nextText();
                } else if (dev != null && name.equals("electric")) {
                    dev.electric = parser.nextText();
                } else if (dev != null && name.equals("usedtime")) {
                    dev.usedtime = parser.nextText();
                } else if (dev != null && name.equals("line")) {
                    // A line element counts only inside a dev, and it starts with no type and no
                    // data until its children are read.
                    line = new BrokenLineBean();
                } else if (line != null && name.equals("lineType")) {
                    // lineType must be an integer after trimming; other text throws and ends the
                    // parse.
                    line.lineType = Integer.parseInt(parser.nextText().trim());
                } else if (line != null && name.equals("data")) {
                    String text = parser.nextText().trim();
                    // A data element that is empty or only whitespace gives a zero-length array,
                    // so the chart has no points.
                    if (text.length() == 0) {
                        line.data = new float[0];
                    } else {
                        // The limit of -1 keeps trailing empty values: "12,15,,20" gives [12, 15,
                        // 0.1111, 20] and "12," gives [12, 0.1111]; without it, trailing empties
                        // would be dropped and the series would come out shorter.
                        String[] values = text.split(",", -1);
                        line.data = new float[values.length];
                        for (int i = 0; i < values.length; i++) {
                            // 0.1111F 表示无数据
                            line.data[i] = parseChartValue(values[i], 0.1111F);
                        }
                    }
                }
                break;
            case XmlPullParser.END_TAG:// 元素结束
                // The line counts only if its start tag created one, so a stray line end tag
                // outside a dev is ignored.
                if (parser.getName().equals("line") && line != null) {
                    // A line with an unknown type is dropped.
                    if (line.lineType >= 1 && line.lineType <= 3) {
                        // lineType 2 lands in devLines[1]; if two lines share a type, the later
                        // one replaces the earlier.
                        devLines[line.lineType - 1] = line;
                    }
                    // Clearing line makes lineType and data tags outside a line be ignored.
                    line = null;
                } else if (parser.getName().equals("dev") && dev != null) {
                    // Gives every device exactly three lines: an empty slot becomes a line of the
                    // right type with no points, and a line that had no data tag gets an empty
                    // array, so callers never see a null data.
                    for (int i = 0; i < devLines.length; i++) {
                        if (devLines[i] == null) {
                            devLines[i] = new BrokenLineBean();
                            devLines[i].lineType = i + 1;
                            devLines[i].data = new float[0];
                        } else if (devLines[i].data == null) {
                            devLines[i].data = new float[0];
                        }
                        dev.lines.add(devLines[i]);
                    }
                    // Devices are appended in document order, each only once its dev element has
                    // closed.
                    chart.brokenLineList.add(dev);
                    // Resetting dev and devLines stops mac, devName and line tags between devices
                    // from editing a finished device.
                    dev = null;
                    devLines = null;
                }
                break;
            }
            // 进入下一个标记点
            event = parser.next();
        }
        // An absent error_info tag leaves the field null; it is set to "" so callers can use it
        // without a null check.
        if (chart.error_info == null) {
            chart.error_info = "";
        }
        return chart;
    }

    /**
     * Parses one chart value, returning the given marker for null, empty or whitespace-only text:
     * " 15 " gives 15.0 and "" gives the marker, 0.1111 for data points or 0 for pmMark.
     */
    private static float parseChartValue(String value, float empty) {
        if (value == null || value.trim().length() == 0) {
            return empty;
        }
        // Text that is not a number, such as "abc", throws NumberFormatException, which ends the
        // whole chart parse.
        return Float.parseFloat(value.trim());
    }
}
