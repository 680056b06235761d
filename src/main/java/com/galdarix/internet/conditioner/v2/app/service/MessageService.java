/*
 * Logs in with the stored user name and password, opens a socket to the server address returned by
 * login on port 56801, then listens for pushed packets while a timer sends a keep-alive packet
 * every 120 seconds. The login reply is parsed on a new thread, and setting the session and
 * calling connect() happen back on the service's Handler. Each packet has an 80-byte header whose
 * first four bytes give its type and last four its body length; type 10008 becomes a fetched
 * message record and type 10005 becomes alarm records with notifications. The listener thread, the
 * timer task and reConnect share the socket, streams and canListen; release() closes them.
 */
package com.galdarix.internet.conditioner.v2.app.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.Constants;
import com.galdarix.internet.conditioner.v2.app.api.LoginReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.LoginResult;
import com.galdarix.internet.conditioner.v2.app.bean.MessageInfo;
import com.galdarix.internet.conditioner.v2.app.bean.User;
import com.galdarix.internet.conditioner.v2.app.common.ByteUtil;
import com.galdarix.internet.conditioner.v2.app.common.Notifier;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.galdarix.internet.conditioner.v2.jni.uwtSdk;
import com.itotem.loghandler.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;

//后台服务,保持Socket活跃,接收服务器推送消息
public class MessageService extends Service{
	private static final String TAG = "MessageService";
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private SimpleDateFormat logfile;//日志格式
	private Notifier notifier;//状态栏通知
	private boolean isDestroy;//是否已经销毁
	private String ip = "";//socket地址
	private String session = "";//远程登陆身份验证
	private String phoneMac;//手机mac地址
	/**
	 * Maps the row id of each inserted alarm message, as a string, to the device MAC, so
	 * removeAirWarn can cancel the matching notifications.
	 */
	private HashMap<String, String> warnMap = new HashMap<String, String>();
	private NotificationManager notificationManager;//推送通知管理器
	private Handler handler = new Handler();
	private SharedPreferencesUtil spUtil;
	/**
	 * Looked up by device MAC to pick the uwtSdk instance used for parsing alarms and building
	 * keep-alive data; onCreate replaces it with the map stored in preferences.
	 */
	private HashMap<String, String> typeIdMap = new HashMap<String, String>();
	private AppContext app;
	/**
	 * Loop flag for the listener thread; release() clears it, so the IOException caused by closing
	 * the socket does not start a reconnect.
	 */
	private boolean canListen = true;
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * One Timer for the service's lifetime; once onDestroy cancels it, it cannot schedule again.
	 */
	Timer timer = new Timer();
	private TimerTask keepAliveTask;

	@Override
	public void onCreate() {
		super.onCreate();
		app = (AppContext)getApplication();
		logfile = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		notifier = new Notifier(this);
		isDestroy = false;
		spUtil = SharedPreferencesUtil.getInstance(MessageService.this);
		typeIdMap = (HashMap<String, String>) spUtil.getSerializableObj("prefs_key_tyep_id_map");
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		phoneMac = app.getPhoneMac();
		String userName = spUtil.getLoginTrueUserName();
		String password = lookUpPass(userName);
		// Without both a stored user name and a stored password no login is attempted, and the
		// service only returns the default start result.
		if(StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)){
			return super.onStartCommand(intent, flags, startId);
		}
		User user = new User();
		user.setUserName(userName);
		user.setPass(password);
		//记录登录信息
		Log.i(TAG, "username: " + userName);
		Log.i(TAG, "phonemac: " + phoneMac);
		//设置超时时间为120s
		int TIME_OUT = 120000;
		RequestSender.sendLogin(this, user, TIME_OUT, new LoginReqDataTask.LoginRequestInterface() {
			@Override
			public void onReqSuccess(final InputStream in) {
				// The login reply is parsed off the callback thread; if parsing throws, the
				// service stays unconnected until another start command.
				new Thread(new Runnable() {
					LoginResult loginResult;
					@Override
					public void run() {
						try {
							loginResult = XMLParserUtil.getLoginResult(in);
							ip = loginResult.getIp();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						// The Handler was created with the service, so session is set and
						// connect() is called on the service's main thread.
						MessageService.this.handler.post(new Runnable() {
							@Override
							public void run() {
								MessageService.this.session = loginResult.getSession();
								Log.i(TAG, "session is:" + MessageService.this.session);
								connect();
							}
						});
					}
				}).start();
			}

			@Override
			public void onReqError(AppException e) {
				e.printStackTrace();
				Log.e(TAG, "后台服务连接建立失败");
			}
		});
		return super.onStartCommand(intent, flags, startId);
	}// End onStartCommand(Intent intent, int flags, int startId)
	
	/**
	 * Finds the password case-insensitively by lowering both the column and the argument, then
	 * decodes it from Base64. A missing row or a null column gives an empty string, which makes
	 * onStartCommand return early; the cursor is closed in finally on every path.
	 */
	private String lookUpPass(String userName) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(HaierProvider.User.CONTENT_URI,
					new String[] { "password" }, "lower(username)=?",
					new String[] { userName.toLowerCase() }, null);

			if (cursor != null && cursor.moveToFirst()) {
				String password = cursor.getString(cursor
						.getColumnIndex("password"));
				if (password != null) {
					return (new String(Base64.decodeBase64(password.getBytes())));
				} else {
					return "";
				}
			}
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public boolean isReadable() {
		return in != null && socket.isConnected() && socket != null && !socket.isInputShutdown();
	}

	public boolean isWriteable() {
		return out != null && socket != null && socket.isConnected() && !socket.isOutputShutdown();
	}
	
	private void connect(){
		// Android rejects network calls on the main thread, so the socket is built on a new
		// thread; a failure goes through reConnect a single time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					buildSocketAndStartListen();
				}catch (Exception e) {
					reConnect("connectLocal");
				}
				
			}
		}).start();;
	}
	
	private void buildSocketAndStartListen() throws Exception
	{
		Log.i(TAG, "buildSocketAndStartListen...");
		// Blocks until connected to the login-provided ip; a failure throws, and the caller turns
		// it into a reconnect attempt.
		socket = new Socket(ip, 56801);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		Log.i(TAG, "connectLocal with remote server[SOCKET:" + socket + "]");
		canListen = true;
		// The listener starts only when the input stream was obtained, and keep-alive only when
		// the output stream was; sendKeepAlivePack cancels any earlier task, so repeated
		// reconnects keep one keep-alive schedule.
		if (isReadable()) {
			startListen();
			Log.i(TAG, "start listen OK");
		}
		if (isWriteable()) {
			canListen = true;
			// 添加保活机制
			sendKeepAlivePack(session, phoneMac);
			Log.i(TAG, "sendKeepAlivePack OK");
		}
	}
	
	protected void reConnect(String msg){
		Log.i(TAG, "reConnect with " + msg);
		// Once onDestroy has set isDestroy nothing is rebuilt. release() stops the old listener
		// loop and closes the old socket before a new one is built; a failure here is only printed
		// and not retried from this method.
		if(!isDestroy){
			try {
				release();
				buildSocketAndStartListen();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startListen()
	{
		Log.i(TAG, "start listen from remote server");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// Each pass reads one full 80-byte header, then reads a body only for types
					// 10008 and 10005; bodies of other types are not read.
					while (canListen) {
						/**
						 * 
						 * 接收包协议：[4字节协议名+72字节空+4字节数据包body长度+数据包body]
						 */
						// 接收包头信息
						final int temp_len = 80;// 数据包协议头长度
						byte[] pro_head = new byte[temp_len];
						byte[] pro_name_temp = new byte[4];
						// 初始化协议头数据数组
						initByteArray(pro_head);
						readFully(pro_head);// 读取数据存放在缓冲区字节数组,接收数据包头信息，包含判断数据包类型的信息
						// 取前4个字节判断包头
						// 当前数据包数据type
						int pro_name = 0;// 初始化协议名
						System.arraycopy(pro_head, 0, pro_name_temp, 0, 4);// 0，1，2，3
						// Bytes 0 to 3 are read as a big-endian int; bytes 76 to 79 give the body
						// length the same way, e.g. 00 00 00 2A means a 42-byte body.
						pro_name = ByteUtil.bytes2IntBE(pro_name_temp);// 转化成int类型的协议名
						Log.i(TAG, "Protocal-Name" + pro_name);
						byte[] pro_len_temp = new byte[4];
						System.arraycopy(pro_head, 76, pro_len_temp, 0, 4);// 76,77,78,79
						int pro_len = ByteUtil.bytes2IntBE(pro_len_temp);// 包头最后4个字节存储实际数据包长度值（int形式）
						Log.i(TAG, "Protocal-Len" + pro_len);
						// A zero or negative length moves straight on to the next header.
						if (pro_len <= 0) {
							continue;
						}
						//获取业务消息
						if (pro_name == 10008) {
							// Business bodies outside 8 to 1000 bytes are skipped without being
							// read. For a 20-byte body the first 8 bytes are dropped and the other
							// 12 are decoded as UTF-8 and passed on as the message id.
							if(pro_len > 1000 || pro_len < 8){
								continue;
							}
							byte[] pro_data = new byte[ pro_len ];
							readFully(pro_data);// 读取数据存放在缓冲区字节数组，接收第二个数据包，真正的数据
							// The body is always consumed, but it becomes a message only when the
							// message toggle in preferences is on.
							if (spUtil.getMessageToggle()) {
								String dataTemp = "";
								byte[] proTemp = new byte[pro_len - 8];
								System.arraycopy(pro_data, 8, proTemp, 0, pro_len - 8);// 跳过前8个字节
								dataTemp = new String(proTemp, "utf-8");
								handleBusinessMsg(dataTemp);
							}
						}
						//获取预警消息
						if (pro_name == 10005) {
							// Alarm bodies must be 1 to 50 bytes. The header and body are joined
							// back into one buffer because the native parser takes the whole
							// packet.
							if(pro_len > 50 || pro_len < 1){
								continue;
							}
							byte[] pro_data = new byte[ pro_len ];
							readFully(pro_data);// 读取数据存放在缓冲区字节数组，接收第二个数据包，真正的数据
							byte[] buff = new byte[pro_len + 80];// 协议头加数据包
							System.arraycopy(pro_head, 0, buff, 0, 80);// 0-79
							System.arraycopy(pro_data, 0, buff, 80, pro_len);// 80-（80+datalen）
							// A first parse with the AC instance only yields the device MAC from
							// the second comma field; that MAC selects the uwtSdk instance used
							// for the real parse.
							String tempResult = uwtSdk.getACInstance().parse_data(buff, buff.length);
							String[] ay = tempResult.split(",");
							if(ay.length > 2){
								String devMac = tempResult.split(",")[1];
								uwtSdk uwt2 = uwtSdk.getInstance(typeIdMap.get(devMac));
								String result = uwt2.parse_data(buff, buff.length);
								Log.i(TAG, "Protocal-data： " + result);
								if (result.startsWith("ALARM")) {
									String[] alarmArray = result.split(",");
									int len = alarmArray.length;
									ContentResolver resolver = getContentResolver();
									// 用来将ContentValues中的Key/Value值插入到URI对应的表中
									if (len > Constants.SOCKET_PROTOCAL_ALARM_HEAD_SIZE) {
										for (int i = Constants.SOCKET_PROTOCAL_ALARM_HEAD_SIZE; i < len; i++) {
											ContentValues values = new ContentValues();
											String alarmContent = app.getResources().getString(ResourceUtil.getStringId(app, "w_" + alarmArray[i]));
											values.put("MESSAGECONTENT", alarmContent);
											values.put("MESSAGETYPE", 1);
											values.put("MESSAGEREAD", 0);
											values.put("MAC", alarmArray[1]);
											values.put("MESSAGETIME", logfile.format(new Date()));
											// 插入表中，返回对应的id
											long warnMsgId = ContentUris.parseId(resolver.insert(HaierProvider.Message.CONTENT_URI, values));
											// 异常信息的话，key存储的是warn对应表中的id值，value存储的是设备的mac值，以便有一个对应关系
											warnMap.put(warnMsgId + "", alarmArray[1]);
											// 在状态栏显示对应的通知
											notifier.notify(app.getString(R.string.string_air_warn), alarmContent, logfile.format(new Date()), warnMsgId, Notifier.NOTIFY_TYPE_0);
										}
									} else if (len == Constants.SOCKET_PROTOCAL_ALARM_HEAD_SIZE){
										removeAirWarn(alarmArray[1]);
									}
								}
							}
						}
					}
				}catch (IOException e) {
					// An IOException after release() has cleared canListen ends the thread
					// quietly; otherwise the listener reconnects.
					if(canListen){
						reConnect("listen");
					}
				}
			}
		}).start();
	}

	/**
	 * Fetches the message for the given id in the app's language, upper-cased, stores it as an
	 * unread type-0 row and notifies using the new row id; only an OK result is stored, and
	 * request errors are ignored.
	 */
	private void handleBusinessMsg(final String msgId) {
		final ContentResolver resolver = getContentResolver();
		final ContentValues values = new ContentValues();
		RequestSender.sendGetMessageInfo(MessageService.this, session, app.getLocalLanguage().toUpperCase(), msgId, new ReqDataTask.RequestInterface() {
			@Override
			public void onReqSuccess(InputStream in) {
				try {
					final MessageInfo info = XMLParserUtil.parseMessageInfo(in);
					String time = sdf.format(new Date());
					if(info.httpResult.OK()){
						values.put("MESSAGECONTENT", info.getContent());
						values.put("MESSAGECONTENTORI", info.getNotifierContent());
						values.put("MESSAGETITLE",info.title);
						values.put("MESSAGETYPE", 0);
						values.put("MESSAGEREAD", 0);
						values.put("MESSAGETIME", time);
						notifier.notify(info.title, info.getNotifierContent(),time,ContentUris.parseId(resolver.insert(HaierProvider.Message.CONTENT_URI, values)), Notifier.NOTIFY_TYPE_0);
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReqError(AppException error) {
				
			}
		});
	}

	// 移除推送消息异常报警信息
	private void removeAirWarn(String mac) {
		if (TextUtils.isEmpty(mac)) {
			Log.e(TAG, "air-warn-alarm is empty");
		} else {
			// Deletes every message row for the MAC, then cancels each notification whose id
			// warnMap records for that MAC; the entries stay in warnMap afterwards.
			ContentResolver resolver = ((AppContext)getApplication()).getContentResolver();
			// delete the message with the specific mac
			int warnRemovedSize = resolver.delete(
					HaierProvider.Message.CONTENT_URI, "MAC = ?",
					new String[] { mac });
			Log.i(TAG, "Warn size:" + warnRemovedSize);
			Set<Map.Entry<String, String>> entrySet = warnMap.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				if (mac.equals(entry.getValue())) {
					// cancel the notify with the specific id and key
					notificationManager.cancel(Integer.parseInt(entry.getKey()));
					Log.i(TAG, "Integer.parseInt(entry.getKey()):" + Integer.parseInt(entry.getKey()));
				}
			}
		}
	}

	/**
	 * InputStream.read may return fewer bytes than asked, so this loops until the buffer is full;
	 * end of stream throws, which ends or reconnects the listener.
	 */
	private void readFully(byte[] buffer) throws IOException {
		int offset = 0;
		while (offset < buffer.length) {
			int count = in.read(buffer, offset, buffer.length - offset);
			if (count < 0) {
				throw new IOException("end of stream");
			}
			offset += count;
		}
	}

	private void initByteArray(byte[] bytes) {
		if(bytes != null){
			int len = bytes.length;
			for (int i = 0; i < len; i++) {
				// The cast keeps only the low byte, so every element becomes 0xFF, that is -1.
				bytes[i] = (byte) 0xFFFF;
			}
		}
	}
	
	/**
	 * 定时发送socket保活信息
	 */
	public void sendKeepAlivePack(final String session , final String mac) {
		Log.i(TAG, "sendKeepAlivePack...");
		// Cancelling the earlier task keeps a single schedule across reconnects.
		if (keepAliveTask != null) {
			keepAliveTask.cancel();
		}
		keepAliveTask = new TimerTask() {
			@Override
			public void run() {
				try {
					if(isWriteable()){
						uwtSdk uwt2 = uwtSdk
								.getInstance(typeIdMap.get(mac));
						// The bytes written are taken from uwt2.sendBuf after
						// make_keep_alive_data; the returned string is only logged.
						String ks = uwt2.make_keep_alive_data(session, mac);
						Log.i(TAG, "Remote_socket_alive_pack:" + ks);
						out.write(uwt2.sendBuf);
						out.flush();
					}
				} catch (Exception e) {
					// This runs on the timer thread, so a reconnect started here builds the new
					// socket on that thread.
					reConnect("keep-alive");
				}
			}
		};
		// The first run is immediate, then it repeats every 120000 ms.
		timer.schedule(keepAliveTask, 0L, 120000L);
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG,"MessageService onDestory" );
		super.onDestroy();
		// isDestroy is set before release() so that a reconnect triggered by the closing socket
		// does nothing.
		isDestroy = true;
		if(timer != null){
			timer.cancel();
		}
		release();
	}
	
	public void release(){
		Log.i(TAG,"message service release");
		// canListen is cleared first so the listener does not reconnect when the socket closes;
		// the streams are closed after the socket, and an IOException skips any closes still left.
		canListen = false;
		try {
            if(socket != null){
            	socket.close();
            }
            if(in != null){
            	in.close();
            }
            if(out != null){
            	out.close();
            }
            Log.i(TAG,"MessageService release complete");
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
}
