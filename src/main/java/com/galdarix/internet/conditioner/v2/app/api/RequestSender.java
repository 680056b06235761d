/*
 * Builds XML request bodies for a cloud air-conditioner service and hands each one, with its
 * endpoint URL, to a ReqDataTask, or to a LoginReqDataTask for login, together with the caller's
 * callback. The public methods share one pattern: join the shared URL prefix with a relative path,
 * append an XML declaration and one element per line using NEXTLINE, then start the task with a
 * two-element array holding the URL and the body. Most requests carry a session string that the
 * caller supplies, and sendLogin is the call that sends the user's credentials. The voice request
 * is the only one aimed at URL_VOICE_SERVER and the only one that adds a computed hash, built by
 * chaining MD5, SHA-256 and bytesToHexString.
 */
package com.galdarix.internet.conditioner.v2.app.api;

import android.content.Context;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.bean.Dev;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.LocationBean;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.bean.TimingItem;
import com.galdarix.internet.conditioner.v2.app.bean.User;
import com.galdarix.internet.conditioner.v2.app.common.ImageBase64;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.TimeUtils;
import com.galdarix.internet.conditioner.v2.app.ui.BaseActivity;
import com.itotem.loghandler.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

/**
 * Stateless holder of static request builders. Nothing is kept between calls except the constant
 * URL parts and credentials, so callers choose the order of requests. Several methods cast ctx or
 * its application object, which makes the Context type a precondition.
 */
public class RequestSender {
	
	/**
	 * Left non-final, but URL below copies this value when the class is initialized. Assigning a
	 * new server later therefore leaves every endpoint built from URL unchanged.
	 */
	public static String URL_SERVER = "http://iot.cloud.example";	
	public static final int URL_PORT = 80;
	public static final String URL_SERVER_NAME = "/uhome/webservice/";
	/**
	 * Computed once from server, port and service path. Each method appends a relative path to it,
	 * so URL + "device/get_info" yields the device-list endpoint used by getDeviceList.
	 */
	public static final String URL = URL_SERVER + ":" + URL_PORT + URL_SERVER_NAME;
    //语音控制服务器
    public static final String URL_VOICE_SERVER = "http://voice.cloud.example:6082/";
	/**
	 * Used only in sendTtyAsr, where its bytes are hashed with MD5. The raw value itself never
	 * appears in any request body.
	 */
	private static final String comm_passwd = "YOUR_COMM_PASSWORD";
	/**
	 * Used only in sendTtyAsr as part of the SHA-256 input. It is not written into the XML as its
	 * own element.
	 */
	private static final String app_developer_id = "YOUR_APP_DEVELOPER_ID";
	/**
	 * Appended after each element so the body has one element per line. Some methods skip it after
	 * the closing root tag, which changes only trailing whitespace.
	 */
	private static final String NEXTLINE = "\n";
	
	/**
	 * 发送注册请求
	 * @param user 注册用户
	 * @param reqInter 请求回调
	 */
	public static void sendRegister(Context ctx, User user, ReqDataTask.RequestInterface reqInter) {		
		final String ADD = "userauth/register";
		final String URL_REGISTER = URL + ADD;
		final String pass = user.getPass();
		// The password is sent Base64-encoded from its bytes in the platform default charset, so
		// "abc" becomes "YWJj". A null password throws here, before any request is built.
		final String ttyPass = new String(Base64.encodeBase64(pass.getBytes()));
		
		StringBuilder registerInfo = new StringBuilder();//注册信息
		registerInfo.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		registerInfo.append("<register>").append(NEXTLINE);
		// The user name is concatenated as given. sendLogin, by contrast, passes it through
		// StringUtils.encodeString first.
		registerInfo.append("<user>" + user.getUserName() + "</user>").append(NEXTLINE);
		registerInfo.append("<pass>" + ttyPass + "</pass>").append(NEXTLINE);
		// Mobile and email are left out entirely when null, rather than sent as empty elements.
		if(user.getMobile() != null) 
			registerInfo.append("<mobile>" + user.getMobile() + "</mobile>").append(NEXTLINE);
		if(user.getEmail() != null) 
			registerInfo.append("<email>" + user.getEmail() + "</email>").append(NEXTLINE);
		// Registration always sends type 1 here, while sendLogin sends type 2.
		registerInfo.append("<type>1</type>").append(NEXTLINE);
		
		// Only a user type equal to "2" adds usertype, masteruser and checkmessage; any other
		// value sends none of them. A null user type throws at equals.
		if(user.getUsertype().equals("2")) {
			registerInfo.append("<usertype>" + user.getUsertype() + "</usertype>").append(NEXTLINE);
			registerInfo.append("<masteruser>" + user.getMasteruser() + "</masteruser>").append(NEXTLINE);
			// A null or empty check message still produces an empty checkmessage element, so
			// checkmessage is present whenever usertype is.
			if(user.getCheckmessage() != null && !user.getCheckmessage().equals(""))
				registerInfo.append("<checkmessage>" + user.getCheckmessage() + "</checkmessage>").append(NEXTLINE);
			else 
				registerInfo.append("<checkmessage></checkmessage>").append(NEXTLINE);
		}
		registerInfo.append("<flag>UNCHECK</flag>").append(NEXTLINE);
		registerInfo.append("</register>").append(NEXTLINE);
		
		// setProgressMsg returns the task, which lets execute be chained. Every request in this
		// class passes the URL first and the body second.
		new ReqDataTask(ctx, reqInter, true).setProgressMsg(
				R.string.string_msg_registering)
				.execute(new String[] { URL_REGISTER, registerInfo.toString() });
	}
	
	/**
	 * 发送登录请求
	 * @param user 登录用户
	 * @param reqInter 请求回调
	 */
	public static void sendLogin(Context ctx, User user, int timeOut, LoginReqDataTask.LoginRequestInterface reqInter) {
		final String ADD = "userauth/login";
		final String URL_REGISTER = URL + ADD;
		final String macAddress = ((AppContext)ctx.getApplicationContext()).getPhoneMac();
		final String pass = user.getPass();
		final String ttyPass = new String(Base64.encodeBase64(pass.getBytes()));
		
		StringBuilder loginInfo = new StringBuilder();
		AppContext app = (AppContext)ctx.getApplicationContext();
		loginInfo.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		loginInfo.append("<login>").append(NEXTLINE);
		// Unlike sendRegister, the login user name goes through StringUtils.encodeString before
		// being placed in the element.
		loginInfo.append("<user>" + StringUtils.encodeString(user.getUserName()) + "</user>").append(NEXTLINE);
		loginInfo.append("<pass>" + ttyPass + "</pass>").append(NEXTLINE);
		// The language comes from the application at send time, not from the User object.
		loginInfo.append("<language>" + app.getLanguage() + "</language>").append(NEXTLINE);
		loginInfo.append("<type>2</type>").append(NEXTLINE);
		// Concatenation turns a null token into the text "null" instead of omitting the element.
		// The same holds for every value concatenated in this class.
		loginInfo.append("<token>" + user.getToken() + "</token>").append(NEXTLINE);
		loginInfo.append("<mac>" + macAddress + "</mac>").append(NEXTLINE);
		// An empty casa element and the fixed version NEW are sent on every login.
		loginInfo.append("<casa></casa>").append(NEXTLINE);
		loginInfo.append("<version>NEW</version>").append(NEXTLINE);
		loginInfo.append("</login>").append(NEXTLINE);
		
		// Login uses LoginReqDataTask with its own callback type and the caller's timeout. It
		// passes false as the third argument and sets no progress message.
		new LoginReqDataTask(ctx, reqInter, false, timeOut).execute(new String[] { URL_REGISTER, loginInfo.toString() });
	}
	
	/**
	 * 发送注销请求
	 * @param session 登录的会话ID
	 * @param token 注册后的Token值	 
	 * @param reqInter 请求回调
	 */
	public static void sendLogout(Context ctx, String session, String token, ReqDataTask.RequestInterface reqInter) {		
		final String ADD = "userauth/logout";
		final String URL_LOGOUT = URL + ADD;

		
		StringBuilder logoutInfo = new StringBuilder();//注销信息
		logoutInfo.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		logoutInfo.append("<logout_account>").append(NEXTLINE);
		// The body holds only session and token; no password or user name is sent at logout.
		logoutInfo.append("<session>" + session + "</session>").append(NEXTLINE);
		logoutInfo.append("<token>" + token + "</token>").append(NEXTLINE);
		logoutInfo.append("</logout_account>").append(NEXTLINE);
		
		new ReqDataTask(ctx, reqInter, true).setProgressMsg(
				R.string.string_msg_logouting)
				.execute(new String[] { URL_LOGOUT, logoutInfo.toString() });
	}
	
	/**
	 * 查询设备列表
	 */
	public static void getDeviceList(Context ctx, String session, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "device/get_info";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder getDevices = new StringBuilder();
		getDevices.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		getDevices.append("<get_dev>").append(NEXTLINE);
		getDevices.append("<session>" + session + "</session>").append(NEXTLINE);
		// A fixed comma-separated type list is sent with every device query, and callers cannot
		// change it.
		getDevices.append("<type>00000002,00000033</type>").append(NEXTLINE);
		getDevices.append("</get_dev>").append(NEXTLINE);
		// No progress message is set, and false is passed as the third argument.
		new ReqDataTask(ctx, reqInter, false).execute(
				new String[] { URL_GETDEVICES, getDevices.toString() });
	}
	
	
	/**
	 * 查询电费
	 * @param session
	 * @param mac
	 * @param start
	 * @param end
	 * @param step
	 * @param reqInter
	 */
	public static void sendEnergyInfo(Context ctx, String session, String mac, 
			String start, String end, String step, ReqDataTask.RequestInterface reqInter) {
		
		final String ADD = "electric/get_electric";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder getDevices = new StringBuilder();
		getDevices.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		getDevices.append("<get_uaircon_cloud_electric>").append(NEXTLINE);
		getDevices.append("<session>" + session + "</session>").append(NEXTLINE);
		getDevices.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		// start, end and step are copied as strings, so their format is entirely up to the caller.
		getDevices.append("<start>" + start + "</start>").append(NEXTLINE);
		getDevices.append("<end>" + end + "</end>").append(NEXTLINE);
		getDevices.append("<step>" + step + "</step>").append(NEXTLINE);
		getDevices.append("</get_uaircon_cloud_electric>").append(NEXTLINE);
		
		// Passes true as the third argument without setting a progress message of its own.
		new ReqDataTask(ctx, reqInter, true).execute(
				new String[] { URL_GETDEVICES, getDevices.toString() });
	}
	
	/**
	 * 查询本周电费概况
	 * @param session
	 * @param mac
	 * @param date
	 * @param reqInter
	 */
	public static void sendEnergyWeekInfo(Context ctx, String session, String mac, 
			String date, ReqDataTask.RequestInterface reqInter) {
		
		final String ADD = "electric/get_electric_week";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<get_electric_week>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		// The single date string is sent unchanged; no week range is computed on the client.
		sb.append("<date>" + date + "</date>").append(NEXTLINE);
		sb.append("</get_electric_week>").append(NEXTLINE);
		
		new ReqDataTask(ctx, reqInter, true).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 接收消息
	 * @param session
	 * @param reqInter
	 */
	public static void sendMessageInfo(Context ctx, String session, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "message_receive/message_not_receive";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<message_not_receiven_info>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("</message_not_receiven_info>").append(NEXTLINE);
		
		// Sends only the session, so the reply depends on nothing but the logged-in session.
		new ReqDataTask(ctx, reqInter, false).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 查询消息
	 * @param session
	 * @param reqInter
	 */
	public static void sendGetMessageInfo(Context ctx, String session, 
			String language, String messageId, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "message/get_message";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<get_message_info>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		// The language here comes from the caller, unlike sendLogin and sendlanguageChange, which
		// read it from AppContext.
		sb.append("<language>" + language + "</language>").append(NEXTLINE);
		sb.append("<messageId>" + messageId + "</messageId>").append(NEXTLINE);
		sb.append("</get_message_info>").append(NEXTLINE);
		
		new ReqDataTask(ctx, reqInter, false).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	//绑定设备
	public static void sendBoundDevice(Context ctx, String session, Dev dev, LocationBean location, 
			boolean flag, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "device/dev_bind";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<dev_bind>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		
		sb.append("<class>").append(NEXTLINE);
		// A null or empty groupId sends an empty id element rather than the text "null". groupName
		// on the next line gets no such check.
		if(dev.groupId == null || "".equals(dev.groupId)) sb.append("<id></id>").append(NEXTLINE);
		else sb.append("<id>" + dev.groupId + "</id>").append(NEXTLINE);
		sb.append("<name>" + dev.groupName + "</name>").append(NEXTLINE);
		sb.append("</class>").append(NEXTLINE);
		sb.append("<dev>").append(NEXTLINE);
		sb.append("<id>" + dev.getId() + "</id>").append(NEXTLINE);
		sb.append("<name>" + dev.name + "</name>").append(NEXTLINE);
		// The type element comes from Device.getServerType applied to wifiType, while the same
		// wifiType is also sent raw as mname.
		sb.append("<type>" + Device.getServerType(dev.wifiType) + "</type>").append(NEXTLINE);
		sb.append("<mname>" + dev.wifiType + "</mname>").append(NEXTLINE);
		// flag picks the province prefix length. With city "1010100", true sends "10101" and false
		// sends "101". city must have at least 5 or 3 characters respectively, or substring
		// throws.
		if(flag) {
			sb.append("<province>" + dev.city.substring(0, 5) + "</province>").append(NEXTLINE);
		} else {
			sb.append("<province>" + dev.city.substring(0, 3) + "</province>").append(NEXTLINE);
		}
		sb.append("<city>" + dev.city + "</city>").append(NEXTLINE);
		sb.append("</dev>").append(NEXTLINE);
		// The location block is added only when location.flag is true. location is dereferenced
		// either way, so it must not be null.
		if(location.flag) {
			sb.append("<location>").append(NEXTLINE);
			sb.append("<coord>" + location.coord + "</coord>").append(NEXTLINE);
			sb.append("<street>" + location.street + "</street>").append(NEXTLINE);
			sb.append("</location>").append(NEXTLINE);
		}
		sb.append("</dev_bind>").append(NEXTLINE);
		// Binding runs with false as the third argument and no progress message.
		new ReqDataTask(ctx, reqInter, false).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 解绑设备
	 * @param ctx
	 * @param session
	 * @param mac
	 * @param reqInter
	 */
	public static void sendUnBindDevice(Context ctx, String session, 
			String mac, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "device/dev_unbind";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<dev_unbind>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		// The device is identified only by its MAC; no group or name is needed to unbind.
		sb.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		sb.append("</dev_unbind>").append(NEXTLINE);
		
		new ReqDataTask(ctx, reqInter, true).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	//改变设备所属组别
	public static void sendChangeClass(Context ctx, String session, String mac, 
			String before_id, String after_id, String after_name,
			ReqDataTask.RequestInterface reqInter) {
		final String ADD = "device/change_class";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<change_class>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		// Both the old and new group ids are sent, along with the new group name, so the caller
		// must already know the device's current group.
		sb.append("<before_id>" + before_id + "</before_id>").append(NEXTLINE);
		sb.append("<after_id>" + after_id + "</after_id>").append(NEXTLINE);
		sb.append("<after_name>" + after_name + "</after_name>").append(NEXTLINE);
		sb.append("</change_class>").append(NEXTLINE);
		new ReqDataTask(ctx, reqInter, true).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	//改变房间名称 change_classname
	public static void sendChangeGroupName(Context ctx, String session, String groupId,
			String groupName, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "device/change_classname";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<change_classname>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<class>").append(NEXTLINE);
		// Renames the group identified by groupId; the name is concatenated without any content
		// check.
		sb.append("<id>" + groupId + "</id>").append(NEXTLINE);
		sb.append("<name>" + groupName + "</name>").append(NEXTLINE);
		sb.append("</class>").append(NEXTLINE);
		sb.append("</change_classname>").append(NEXTLINE);
		new ReqDataTask(ctx, reqInter, true).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	

	//改变设备名称 
	public static void sendChangeDevName(Context ctx, String session, String mac,
			String upname, ReqDataTask.RequestInterface reqInter, boolean isShowdialog) {
		final String ADD = "airconditioner/update_macname";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<update_macname_info>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		sb.append("<upname>" + upname + "</upname>").append(NEXTLINE);
		sb.append("</update_macname_info>").append(NEXTLINE);
		// The caller's isShowdialog value is passed straight through as the task's third argument.
		new ReqDataTask(ctx, reqInter, isShowdialog).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	//修改密码 
	public static void sendChangePassword(Context ctx, String session, User user, 
				String ori_pass, String new_pass, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "userauth/change_info";
		final String URL_GETDEVICES = URL + ADD;
			
		// Old and new passwords are Base64-encoded the same way as in sendRegister, using
		// default-charset bytes. A null for either throws before the request is built.
		String pass_old = new String(Base64.encodeBase64(ori_pass.getBytes()));
		String pass_new = new String(Base64.encodeBase64(new_pass.getBytes()));
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<change_info>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<user>" + user.getUserName() + "</user>").append(NEXTLINE);
		// The nickname is sent alongside the password change, so a null nickname is written as
		// "null".
		sb.append("<nickname>" + user.getNickname() + "</nickname>").append(NEXTLINE);
		sb.append("<ori_pass>" + pass_old + "</ori_pass>").append(NEXTLINE);
		sb.append("<new_pass>" + pass_new + "</new_pass>").append(NEXTLINE);
		sb.append("</change_info>").append(NEXTLINE);
		new ReqDataTask(ctx, reqInter, true).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 获取云平台用户信息 
	 * @param ctx
	 * @param session
	 * @param reqInter
	 */
	public static void sendGetUserInfo(Context ctx, String session, boolean flag, 
						ReqDataTask.RequestInterface reqInter) {
		final String ADD = "userauth/get_info";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<get_info>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("</get_info>").append(NEXTLINE);
		// The caller's flag becomes the task's third argument, which lets the same query run with
		// or without the dialog-style behavior.
		new ReqDataTask(ctx, reqInter, flag).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 获取自定义曲线信息
	 * @param ctx
	 * @param session
	 * @param reqInter
	 */
	public static void sendGetSleepCurve(Context ctx, String session, 
			ReqDataTask.RequestInterface reqInter) {
		final String ADD = "sleepline/get_info";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<get_uaircon_sleep_curve>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("</get_uaircon_sleep_curve>").append(NEXTLINE);
		// Fetches the user's curves with only the session, so curve ids for later update, exec or
		// delete calls come from this reply.
		new ReqDataTask(ctx, reqInter, true).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}

	/**
	 * 删除房间
	 * @param ctx
	 * @param session
	 * @param srcGroupId
	 * @param reqInter
	 */
	public static void removeGroup(Context ctx, String session,
			String srcGroupId,ReqDataTask.RequestInterface reqInter) {

		final String ADD = "device/del_class";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<del_class>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<classid>" + srcGroupId + "</classid>").append(NEXTLINE);
		// The closing tag is not followed by NEXTLINE, unlike the other elements.
		sb.append("</del_class>");
		// Passes false and an empty progress message.
		new ReqDataTask(ctx, reqInter, false).setProgressMsg("").execute(new String[]{URL_GETDEVICES,sb.toString()});
		
	}	
	
	/**
	 * 增加睡眠曲线
	 * @param ctx
	 * @param session
	 * @param sleepLine
	 * @param reqInter
	 */
	public static void sendAddSleepLine(Context ctx, String session, SleepLine sleepLine, 
				ReqDataTask.RequestInterface reqInter) {
		// A null sleepLine makes the method return without creating any task, so reqInter is never
		// invoked.
		if(sleepLine != null) {
			// Names rejected by StringUtils.isValidXmlContent are shown in a dialog instead of
			// being sent; ctx must then be a BaseActivity or the cast throws. Only the name is
			// checked, not data or week.
			if(!StringUtils.isValidXmlContent(sleepLine.getName())){
				((BaseActivity)ctx).showMessage(ctx.getString(R.string.prompt), 
						ctx.getString(R.string.warn_sleep_name_contains_Illegal_character));
			}else{
				final String ADD = "sleepline/add_sleep";
				final String URL_GETDEVICES = URL + ADD;
				
				StringBuilder sb = new StringBuilder();
				sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
				sb.append("<add_uaircon_sleep_curve>").append(NEXTLINE);
				sb.append("<session>" + session + "</session>").append(NEXTLINE);
				sb.append("<curve>").append(NEXTLINE);
				sb.append("<name>" + sleepLine.getName() + "</name>").append(NEXTLINE);
				sb.append("<data>" + sleepLine.getData() + "</data>").append(NEXTLINE);
				sb.append("<week>" + sleepLine.getWeek() + "</week>").append(NEXTLINE);
				sb.append("</curve>").append(NEXTLINE);
				sb.append("</add_uaircon_sleep_curve>");
				
				// The progress text is resolved with getString here, while other methods pass the
				// resource id. Both forms are accepted by setProgressMsg.
				new ReqDataTask(ctx, reqInter, true).setProgressMsg(ctx.getString(R.string.loading_data))
								.execute(new String[] { URL_GETDEVICES, sb.toString() });
			}
		}
	}
	
	/**
	 * 更新自定义曲线
	 * @param ctx
	 * @param session
	 * @param sleepLine
	 * @param reqInter
	 */
	public static void sendUpdateSleepLine(Context ctx, String session, SleepLine sleepLine,
			ReqDataTask.RequestInterface reqInter) {
		if(sleepLine != null) {
			// Uses the same name check and dialog as sendAddSleepLine, so ctx must be a
			// BaseActivity when the name is rejected.
			if(!StringUtils.isValidXmlContent(sleepLine.getName())){
				((BaseActivity)ctx).showMessage(ctx.getString(R.string.prompt), 
						ctx.getString(R.string.warn_sleep_name_contains_Illegal_character));
			}else{
				final String ADD = "sleepline/update_sleep";
				final String URL_GETDEVICES = URL + ADD;
				
				StringBuilder sb = new StringBuilder();
				sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
				sb.append("<update_uaircon_sleep_curve>").append(NEXTLINE);
				sb.append("<session>" + session + "</session>").append(NEXTLINE);
				sb.append("<curve>").append(NEXTLINE);
				// Unlike adding, the update carries the curve id so that the existing curve is
				// replaced rather than a new one created.
				sb.append("<id>" + sleepLine.getId() + "</id>").append(NEXTLINE);
				sb.append("<name>" + sleepLine.getName() + "</name>").append(NEXTLINE);
				sb.append("<data>" + sleepLine.getData() + "</data>").append(NEXTLINE);
				sb.append("<week>" + sleepLine.getWeek() + "</week>").append(NEXTLINE);
				sb.append("</curve>").append(NEXTLINE);
				sb.append("</update_uaircon_sleep_curve>");
				
				new ReqDataTask(ctx, reqInter, true).setProgressMsg(ctx.getString(R.string.data_is_submitting))
										.execute(new String[] { URL_GETDEVICES, sb.toString() });
			}
		}
	}
	
	/**
	 * 查询正在执行的Sleep
	 * @param ctx
	 * @param session
	 * @param device_id
	 * @param reqInter
	 */
	public static void sendGetExecuteSleepLine(Context ctx, String session, String device_id,
			ReqDataTask.RequestInterface reqInter) {
		final String ADD = "sleepline/get_active";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<get_uaircon_sleep_curve_active>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		// The device is named by device_id here, while the other sleep-line calls take a MAC.
		sb.append("<device_id>" + device_id + "</device_id>").append(NEXTLINE);
		sb.append("</get_uaircon_sleep_curve_active>");
		
		// Runs with false and an empty progress message.
		new ReqDataTask(ctx, reqInter, false).setProgressMsg("")
							.execute(new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	
	/**
	 * 获取设备额外信息
	 * @param ctx
	 * @param session 
	 * @param maclist 设备的MAC地址
	 * @param type
	 * @param reqInter
	 */
	public static void sendGetExtra(Context ctx, String session, String maclist, String type, 
			ReqDataTask.RequestInterface reqInter) {
		final String ADD = "air/get_extra";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<get_extra>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		// maclist goes into one mac element as given, so any list separator is chosen by the
		// caller.
		sb.append("<mac>" + maclist + "</mac>").append(NEXTLINE);
		sb.append("<type>" + type + "</type>").append(NEXTLINE);
		sb.append("</get_extra>");
		new ReqDataTask(ctx, reqInter, false).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 智能自动设定
	 */
	public static void sendAutoSet(Context ctx, String session, String classid, 
			String mac, ReqDataTask.RequestInterface reqInter) {
		
		final String ADD = "air/auto_set";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<air_auto_setting>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<classid>" + classid + "</classid>").append(NEXTLINE);
		sb.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		sb.append("</air_auto_setting>");

		// Passes a resource id as the progress message and true as the third argument.
		new ReqDataTask(ctx, reqInter, true).setProgressMsg(R.string.string_waiting_dev_response).
				execute(new String[] {URL_GETDEVICES,sb.toString()});
	}
	
	
	/**
	 * 按MAC查询设备正在执行的睡眠曲线
	 * @param ctx
	 * @param flag
	 * @param session
	 * @param mac
	 * @param reqInter
	 */
	public static void sendGetExecuteSleepLineFromMAC(Context ctx, boolean flag,
				String session, String mac, ReqDataTask.RequestInterface reqInter) {

		final String ADD = "sleepline/sleep_select";
		final String URL_GETDEVICES = URL + ADD;

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<sleep_select>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		sb.append("</sleep_select>");

		// The caller's flag is the third argument, but the loading message is set whether it is
		// true or false.
		new ReqDataTask(ctx, reqInter, flag)
		.setProgressMsg(ctx.getString(R.string.default_loading))
		.execute(new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 获取设备信息
	 */
	public static void sendGetActiveInfo(Context ctx, String session,
			String mac, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "device/get_active_info";
		final String URL_GETDEVICES = URL + ADD;

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<get_active_info>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		sb.append("</get_active_info>");

		// Sets the curve-data loading text as the progress message.
		new ReqDataTask(ctx, reqInter, true)
				.setProgressMsg(ctx.getString(R.string.obtaining_curve_data))
				.execute(new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 设备取消执行睡眠曲线
	 * @param ctx 
	 * @param reqInter
	 */
	public static void sendUnExecuteSleepLineByMac(Context ctx,
			String session,String mac, String curve_id,ReqDataTask.RequestInterface reqInter) {

		final String ADD = "sleepline/sleep_unexec_by_mac";
		final String URL_GETDEVICES = URL + ADD;

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<sleep_unexec_by_mac>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		// Takes both mac and curve_id. sendExecuteSleepLineByMac builds the same body, differing
		// only in the root element and progress text.
		sb.append("<curve_id>" + curve_id + "</curve_id>").append(NEXTLINE);
		sb.append("</sleep_unexec_by_mac>");

		new ReqDataTask(ctx, reqInter, true)
				.setProgressMsg(ctx.getString(R.string.canceling_curve_please_wait))
				.execute(new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 设备执行睡眠曲线
	 * @param ctx
	 * @param session
	 * @param mac
	 * @param curve_id
	 * @param reqInter
	 */
	public static void sendExecuteSleepLineByMac(Context ctx,
			String session, String mac, String curve_id,ReqDataTask.RequestInterface reqInter) {

		final String ADD = "sleepline/sleep_exec_by_mac";
		final String URL_GETDEVICES = URL + ADD;

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<sleep_exec_by_mac>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		// Mirrors sendUnExecuteSleepLineByMac, with the sleep_exec_by_mac root element.
		sb.append("<curve_id>" + curve_id + "</curve_id>").append(NEXTLINE);
		sb.append("</sleep_exec_by_mac>");

		new ReqDataTask(ctx, reqInter, true)
				.setProgressMsg(ctx.getString(R.string.running_curve_please_wait))
				.execute(new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 删除Sleep
	 * @param ctx
	 * @param session
	 * @param curve_id
	 * @param reqInter
	 */
	public static void sendDeleteSleepLine(Context ctx, String session, String curve_id,
			ReqDataTask.RequestInterface reqInter) {
				final String ADD = "sleepline/del_sleep";
				final String URL_GETDEVICES = URL + ADD;
				
				StringBuilder sb = new StringBuilder();
				sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
				sb.append("<delete_uaircon_sleep_curve>").append(NEXTLINE);
				sb.append("<session>" + session + "</session>").append(NEXTLINE);
				// Deletion needs only the session and the curve id.
				sb.append("<curve_id>" + curve_id + "</curve_id>").append(NEXTLINE);
				sb.append("</delete_uaircon_sleep_curve>");
				new ReqDataTask(ctx, reqInter, true).setProgressMsg(ctx.getString(R.string.deleting_curve_please_wait))
								.execute(new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 修改城市
	 * @param ctx
	 * @param session
	 * @param mac
	 * @param cityID
	 * @param reqInter
	 */
	public static void sendChangeCity(Context ctx, String session, 
			String mac, String cityID, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "device/change_city";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<change_city>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		// cityID is sent in the city element, matching the city value that sendBoundDevice sends
		// at bind time.
		sb.append("<city>" + cityID + "</city>").append(NEXTLINE);
		sb.append("</change_city>");
		new ReqDataTask(ctx, reqInter, false).execute(
				new String[] {URL_GETDEVICES,sb.toString()});
	}
	
	/**
	 * 查询更新信息
	 * @param ctx
	 * @param session
	 * @param reqInter
	 */
	public static void sendUpdateApp(Context ctx, String session, ReqDataTask.RequestInterface reqInter) {

		final String ADD = "AppUpdateService/getApp";
		final String URL_GETDEVICES = URL + ADD;

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<get_app>").append(NEXTLINE);
		// appid is fixed to A1 here and in sendUpdatelog.
		sb.append("<appid>A1</appid>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("</get_app>");
		new ReqDataTask(ctx, reqInter, false).execute(new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 获取最新文档信息
	 */
	public static void getDoc(Context ctx, String doc_version, String language, 
			String session, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "newest/getDoc";
		final String URL_GETDEVICES = URL + ADD;

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<getNewestDocInfo>").append(NEXTLINE);
		// doc_version is sent under docId, and phoneType is always android.
		sb.append("<docId>" + doc_version + "</docId>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<language>" + language + "</language>").append(NEXTLINE);
		sb.append("<phoneType>android</phoneType>").append(NEXTLINE);
		sb.append("</getNewestDocInfo>");
		new ReqDataTask(ctx, reqInter, false).execute(new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 发送语音请求
	 * @param ctx
	 * @param tty
	 * @param asr_text
	 * @param reqInter
	 */
	public static void sendTtyAsr(Context ctx, String tty, String asr_text,
			ReqDataTask.RequestInterface reqInter) {
		final String ADD = "haierubic/semanticrecognization";
		// The only endpoint built on the voice server base instead of URL.
		final String URL_TTYASR = URL_VOICE_SERVER + ADD;
		byte[] digest = null;
		// The timestamp is read once and used both in the hash input and in tty_dt, so the two
		// values always agree.
		final String ttyDt = TimeUtils.getDateFormat();
		try {
			// tty_pass = SHA-256(tty + MD5(comm_passwd) + app_developer_id + 时间)
			MessageDigest digester = MessageDigest.getInstance("MD5");
			// MD5 of comm_passwd yields 16 bytes, which become 32 lowercase hex characters before
			// concatenation.
			digest = digester.digest(comm_passwd.getBytes());
			String hexPassStr = bytesToHexString(digest);
			// The order must follow the formula above: tty, the hex password hash, developer id,
			// then timestamp. Any reordering changes tty_pass.
			String data = tty + hexPassStr + app_developer_id + ttyDt;
			digester = MessageDigest.getInstance("SHA-256");
			// SHA-256 over the default-charset bytes of data yields 32 bytes, which replace the
			// MD5 result in digest.
			digest = digester.digest(data.getBytes());
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();
		bytesToHexString(digest);		
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<tty_asr>").append(NEXTLINE);
		sb.append("<tty>" + tty + "</tty>").append(NEXTLINE);
		// tty_pass is the lowercase hex of the SHA-256 digest, 64 characters long.
		sb.append("<tty_pass>" + bytesToHexString(digest) + "</tty_pass>").append(NEXTLINE);
		sb.append("<tty_dt>" + ttyDt + "</tty_dt>").append(NEXTLINE);
		sb.append("<proto_ver>0.0.4</proto_ver>").append(NEXTLINE);
		// The recognized text is concatenated as given and travels with fixed proto_ver, bus_type
		// and dev_type values.
		sb.append("<asr_text>" + asr_text + "</asr_text>").append(NEXTLINE);
		sb.append("<bus_type>BUS_ZNYYKT</bus_type>").append(NEXTLINE);
		sb.append("<dev_type>DEV_AC</dev_type>").append(NEXTLINE);
		sb.append("</tty_asr>");
		
		new ReqDataTask(ctx, reqInter, true).execute(
				new String[] { URL_TTYASR, sb.toString() });
		// Logging happens after execute is called, so the log line does not delay the request
		// being started.
		Log.i("smalant", "asr_text:" + asr_text);
	}
	
	private static String bytesToHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
	
	/**
	 * 更新日志
	 * @param ctx
	 * @param session
	 * @param appversion
	 * @param reqInter
	 */
	
	public static void sendUpdatelog(Context ctx, String session, String appversion, ReqDataTask.RequestInterface reqInter){
		final String ADD = "AppUpdateService/setupdatelog";
		final String URL_GETDEVICES = URL + ADD;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		// Reuses the get_app root and the fixed appid from sendUpdateApp, adding the caller's
		// appversion.
		sb.append("<get_app>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<appid>A1</appid>").append(NEXTLINE);
		sb.append("<appversion>" + appversion+ "</appversion>").append(NEXTLINE);
		sb.append("</get_app>");
		new ReqDataTask(ctx, reqInter, false).execute(new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 提交意见与建议
	 * @param ctx
	 * @param session
	 * @param reqInter
	 */
	public static void sndSuggestion(Context ctx, String session, String msgContent, 
			ArrayList<String> pictureList, ReqDataTask.RequestInterface reqInter) {
		// Feedback text that fails StringUtils.isValidXmlContent is shown in a dialog and not
		// sent; ctx must be a BaseActivity in that case.
		if(!StringUtils.isValidXmlContent(msgContent)){
			((BaseActivity)ctx).showMessage(ctx.getString(R.string.prompt), 
					ctx.getString(R.string.warn_feedback_contains_Illegal_character));
		}else{
			final String ADD = "suggestion/send_suggestion";
			final String URL_GETDEVICES = URL + ADD;

			StringBuilder getDevices = new StringBuilder();
			getDevices.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
			getDevices.append("<send_suggestion>").append(NEXTLINE);
			getDevices.append("<session>" + session + "</session>").append(NEXTLINE);
			getDevices.append("<suggestion_content>" + msgContent + "</suggestion_content>").append(NEXTLINE);
			
			// A null or empty picture list adds no picture nodes, and the text-only suggestion is
			// still sent.
			if(pictureList != null) {
				int size = pictureList.size();
				if(size > 0) {
					//图片Base64编码
					for(int i = 0; i < size; i++) {
						// Each entry is handed to ImageBase64.GetImageBase64Str, and the result
						// goes on its own line inside one suggestion_pic_node per entry, in list
						// order, so two entries give two nodes.
						String picBase64 = ImageBase64.GetImageBase64Str(pictureList.get(i));
						
						getDevices.append("<suggestion_pic_node>").append(NEXTLINE);
						getDevices.append("<pic_base64>").append(NEXTLINE);
						getDevices.append(picBase64).append(NEXTLINE);
						getDevices.append("</pic_base64>").append(NEXTLINE);
						
						getDevices.append("</suggestion_pic_node>").append(NEXTLINE);
					}
				}
			}
			getDevices.append("</send_suggestion>").append(NEXTLINE);
			// Passes true as the third argument without setting a custom progress message.
			new ReqDataTask(ctx, reqInter, true).execute(
					new String[] { URL_GETDEVICES, getDevices.toString() });
		}
	}
	
	/**
	 * 获取反馈信息
	 * @param ctx
	 * @param session
	 * @param reqInter
	 */
	public static void getFeedBackMsg(Context ctx, String session, 
			ReqDataTask.RequestInterface reqInter) {
		final String ADD = "suggestion/get_feedback";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder getDevices = new StringBuilder();
		getDevices.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		getDevices.append("<get_feedback>").append(NEXTLINE);
		getDevices.append("<session>" + session + "</session>").append(NEXTLINE);
		getDevices.append("</get_feedback>").append(NEXTLINE);
		// Feedback is fetched with only the session, using true as the third argument.
		new ReqDataTask(ctx, reqInter, true).execute(
				new String[] { URL_GETDEVICES, getDevices.toString() });
	}
	
	/**
	 * 获取图片反馈信息
	 * @param ctx
	 * @param session
	 * @param reqInter
	 */
	public static void getFeedBackPicture(Context ctx, String session, 
			String picUrl, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "suggestion/get_suggestion_pic";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder getDevices = new StringBuilder();
		getDevices.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		getDevices.append("<get_suggestion_pic>").append(NEXTLINE);
		getDevices.append("<session>" + session + "</session>").append(NEXTLINE);
		// picUrl is sent as given, so the caller needs the value from an earlier feedback reply.
		getDevices.append("<pic_url>" + picUrl + "</pic_url>").append(NEXTLINE);
		getDevices.append("</get_suggestion_pic>").append(NEXTLINE);
		new ReqDataTask(ctx, reqInter, false).execute(
				new String[] { URL_GETDEVICES, getDevices.toString() });
	}
	
	/**
	 * 查询定时命令
	 * @param ctx
	 * @param session
	 * @param taskid 定时任务Id
	 * @param reqInter
	 */
	public static void getWeekTimingInfo(Context ctx, String session,
			String taskid, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "weektiming/get_weektiming";
		final String URL_GETDEVICES = URL + ADD;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<get_weektiming>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		// A null taskid omits the element; any other value, including an empty string, is sent.
		if(taskid != null) sb.append("<taskid>" + taskid + "</taskid>").append(NEXTLINE);
		sb.append("</get_weektiming>").append(NEXTLINE);
		new ReqDataTask(ctx, reqInter, true).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}
	
	/**
	 * 设置定时命令
	 * @param ctx
	 * @param session
	 * @param task 定时任务，taskid为空时不发送
	 * @param reqInter
	 */
	public static void setWeektimingTask(Context ctx, String session, 
			TimingItem task, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "weektiming/set_weektiming";
		final String URL_SETWEEKTIMINGTASK = URL + ADD;
		
		StringBuilder body = new StringBuilder();
		body.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		body.append("<set_weektiming>").append(NEXTLINE);
		body.append("<session>" + session + "</session>").append(NEXTLINE);
		body.append("<task>").append(NEXTLINE);
		// Only null omits taskid; an empty string still sends an empty taskid element.
		if(task.taskid != null) {
			body.append("<taskid>" + task.taskid + "</taskid>").append(NEXTLINE);
		}		
		body.append("<mac>" + task.mac + "</mac>").append(NEXTLINE);
		body.append("<time>" + task.time + "</time>").append(NEXTLINE);
		body.append("<command>" + task.command + "</command>").append(NEXTLINE);
		body.append("<repeat>" + task.repeat + "</repeat>").append(NEXTLINE);
		// Any repeat value other than "N" adds the period element. A null repeat throws at equals.
		if(!task.repeat.equals("N")) 
			body.append("<period>" + task.period + "</period>").append(NEXTLINE);
		body.append("<status>" + task.status + "</status>").append(NEXTLINE);
		body.append("</task>").append(NEXTLINE);
		body.append("</set_weektiming>").append(NEXTLINE);
		new ReqDataTask(ctx, reqInter, true).execute(
				new String[] { URL_SETWEEKTIMINGTASK, body.toString() });
	}
	
	/**
	 * 改变定时任务状态 
	 * @param ctx
	 * @param session
	 * @param taskId 定时任务Id
	 * @param taskStatus 定时任务状态
	 * @param reqInter
	 */
	public static void changeWeekTiming(Context ctx, String session,
			String taskId, String taskStatus, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "weektiming/change_weektiming_status";
		final String URL_CHANGEWEEKTIMING = URL + ADD;
		
		StringBuilder body = new StringBuilder();
		body.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		body.append("<change_weektiming_status>").append(NEXTLINE);
		body.append("<session>" + session + "</session>").append(NEXTLINE);
		body.append("<task>").append(NEXTLINE);
		// Only the task id and its new status are sent; the task's other fields are left to the
		// server.
		body.append("<taskid>" + taskId + "</taskid>").append(NEXTLINE);
		body.append("<status>" + taskStatus + "</status>").append(NEXTLINE);
		body.append("</task>").append(NEXTLINE);
		body.append("</change_weektiming_status>").append(NEXTLINE);
		
		new ReqDataTask(ctx, reqInter, true).execute(
			new String[] { URL_CHANGEWEEKTIMING, body.toString() });
	}
	
	
	/**
	 * 删除定时任务
	 * @param ctx
	 * @param session
	 * @param taskId 定时任务ID
	 * @param reqInter
	 */
	public static void delWeekTiming(Context ctx, String session, 
			String taskId, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "weektiming/del_weektiming";
		final String URL_CHANGEWEEKTIMING = URL + ADD;
		
		StringBuilder body = new StringBuilder();
		body.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		body.append("<del_weektiming>").append(NEXTLINE);
		body.append("<session>" + session + "</session>").append(NEXTLINE);
		// Unlike the status change, taskid sits directly under the root element rather than inside
		// a task element.
		body.append("<taskid>" + taskId + "</taskid>").append(NEXTLINE);
		body.append("</del_weektiming>").append(NEXTLINE);
		new ReqDataTask(ctx, reqInter, true).execute(
			new String[] { URL_CHANGEWEEKTIMING, body.toString() });
	}
	
	/**
	 * 获取天气信息
	 * @param ctx
	 * @param session
	 * @param cityCode 城市代码
	 * @param reqInter
	 */
	public static void getWeatherInfo(Context ctx, String session, String cityCode, 
			ReqDataTask.RequestInterface reqInter) {
		final String ADD = "weather/get_info";
		final String URL_GETWEATHERINFO = URL + ADD;
		
		StringBuilder body = new StringBuilder();
		body.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		// Shares the get_info root element name with sendGetUserInfo; only the endpoint path and
		// the citycode element set them apart.
		body.append("<get_info>").append(NEXTLINE);
		body.append("<session>" + session + "</session>").append(NEXTLINE);
		body.append("<citycode>" + cityCode + "</citycode>").append(NEXTLINE);
		body.append("</get_info>").append(NEXTLINE);
		new ReqDataTask(ctx, reqInter, false).execute(
				new String[] { URL_GETWEATHERINFO, body.toString() });
	}

	//设置用户语言
	public static  void sendlanguageChange(Context ctx,String session, final ReqDataTask.RequestInterface reqInter){
		
		// The language is read from AppContext when this runs, so the application's language must
		// be updated before this call.
		AppContext app = (AppContext)ctx.getApplicationContext();
		
		final String ADD = "userauth/set_language";
		final String URL_SETLANGUAGE = URL + ADD;
		StringBuilder body = new StringBuilder();
		body.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		body.append("<set_language>").append(NEXTLINE);
		body.append("<session>" + session + "</session>").append(NEXTLINE);
		body.append("<language>" + app.getLanguage() + "</language>").append(NEXTLINE);
		body.append("</set_language>").append(NEXTLINE);
		new ReqDataTask(ctx, reqInter, false).execute(
				new String[] { URL_SETLANGUAGE, body.toString() });
	}
	
	//获取周围环境的室温
	public static void getAroundTemperature(Context ctx, String mac, String session, 
			ReqDataTask.RequestInterface reqInter) {
		final String ADD = "around/around_temp";
		final String URL_GETDEVICES = URL + ADD;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<aroundTempInfo>").append(NEXTLINE);
		// The mac element comes before session here, the reverse of most other bodies.
		sb.append("<mac>" + mac + "</mac>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("</aroundTempInfo>");
		new ReqDataTask(ctx, reqInter, false).execute(
				new String[] { URL_GETDEVICES, sb.toString() });
	}

	/**
	 * 获取设备图表数据(PM、温度、湿度及用电)
	 * @param macs 空调的MAC地址，以逗号分隔
	 * @param date 查询日期 yyyy-MM-dd
	 * @param timeType 1 日，2 周，3 月
	 * @param session
	 * @param reqInter
	 */
	public static void getDevChart(Context ctx, String macs, String date, String timeType,
			String session, ReqDataTask.RequestInterface reqInter) {
		final String ADD = "device/get_chart";
		final String URL_GETCHART = URL + ADD;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>").append(NEXTLINE);
		sb.append("<get_chart>").append(NEXTLINE);
		sb.append("<session>" + session + "</session>").append(NEXTLINE);
		sb.append("<mac>" + macs + "</mac>").append(NEXTLINE);
		sb.append("<date>" + date + "</date>").append(NEXTLINE);
		// timeType and date are sent as the strings the caller passes, without validation.
		sb.append("<timeType>" + timeType + "</timeType>").append(NEXTLINE);
		sb.append("</get_chart>");
		new ReqDataTask(ctx, reqInter, false).execute(
				new String[] { URL_GETCHART, sb.toString() });
	}
}
