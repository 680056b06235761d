/*
 * Abstract base for a controllable device: it holds the device's identity and cloud fields and
 * manages a local TCP link to the device on port 56800. connectLocal drops any old link and starts
 * doConnect, whose timer retries buildSocketAndStartListen with growing delays; a successful build
 * starts the listener thread, starts the keep-alive timer and broadcasts success. exeCommand has
 * the JNI sdk build a packet and writes it to the socket. The listener parses keep-alive replies,
 * status frames and alarm frames with the sdk that the latest exeCommand created, so a command
 * must run before frames arrive; the keep-alive sent at delay 0 does this. The socket, streams,
 * cmdExecuting and timeOutCounter are shared by the caller, the timer threads and the listener,
 * and release tears it all down.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.Constants;
import com.galdarix.internet.conditioner.v2.app.common.ByteUtil;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SNGenerator;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.galdarix.internet.conditioner.v2.jni.uwtSdk;
import com.itotem.loghandler.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备类
 * 
 */
public abstract class Device extends Entity {

	private static final long serialVersionUID = 246111087250607326L;

	private static final String TAG = "Device";

	/**
	 * DevType.AC 空调
	 * DevType.Purifier 净化器
	 */
	protected DevType devType;
	public String mac;
	public String ip;
	public String wifiType;
	/**
	 * Returns one of two fixed server codes: "00000033" only when wifiType equals Purifier's wifi
	 * type, and "00000002" for any other value, including null.
	 */
	public static String getServerType(String wifiType){
		return Purifier.wifiType.equals(wifiType)?"00000033":"00000002";
	}
	
	public String nickName;
	public String groupName;
	public String severType;
	
	public String city;
	public boolean isOn;
	public boolean timingOn;
	
	protected boolean online;
	public boolean isVirtual;
	
	/**
	 * 远程连线或者本地连线或者没有连线
	 *
	 */
	public enum ConnectStatus {
		/**
		 * 本地连接
		 */
		LOCAL, 
		/**
		 * 远程连接
		 */
		REMOTE, 
		/**
		 * 尚未连接
		 */
		NONE
	}

	public enum DevType {
		AC,
		Purifier
	}
	
	/**
	 * Stays null until it is set, so isLocal and isRemote are both false and release does nothing.
	 */
	protected ConnectStatus connectStatus;
	/**
	 * 是否已上报
	 */
	protected boolean reportedStatus = false;
	
	/**
	 * Socket, streams, sdk and context are transient, so Java serialization leaves them null in a
	 * copy; setContext must be called before any connect, command or broadcast, because all of
	 * these dereference context.
	 */
	protected transient Socket socket;
	protected transient InputStream in;
	protected transient OutputStream out;
	protected transient uwtSdk sdk;
	protected transient AppContext context;
	
	/**
	 * Gates both the listener loop and keep-alive sends; release clears it and
	 * buildSocketAndStartListen sets it again before the new listener starts.
	 */
	protected boolean cmdExecuting = true;
	
	/**
	 * Calls the abstract setDevType before subclass field initializers have run, so the override
	 * should only assign devType.
	 */
	public Device(){
		setDevType();
	}
	
	protected abstract void setDevType();

	public void setCmdExecuting(boolean cmdExecuting) {
		this.cmdExecuting = cmdExecuting;
	}

	public boolean isLocal() {
		return connectStatus == ConnectStatus.LOCAL;
	}

	public boolean isRemote() {
		// A remote link counts only while the device is also marked online; a local link needs no
		// online flag.
		return connectStatus == ConnectStatus.REMOTE && isOnline() ;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(String online) {
		// Only the exact string "1" means online; null or any other value gives false.
		this.online = "1".equals(online);
	}
	
	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setConnectStatus(ConnectStatus e) {
		this.connectStatus = e;
	}

	public DevType getType() {
		return devType;
	}

	public void setHasReportedStatus() {
		this.reportedStatus = true;
	}

	public boolean hasReportedStatus() {
		return reportedStatus;
	}

	public void setContext(AppContext context) {
		this.context = context;
	}

	/**
	 * 执行指令
	 * 
	 * @param cmd
	 *            指令名
	 * @param sn
	 *            序列号
	 */
	public void exeCommand(String cmd, int sn) {
		// A fresh sdk is made for each command; the last argument is 1 for a local link and 0
		// otherwise, and session and mac must be set before exe_oper builds sendBuf.
		sdk = new uwtSdk(0, wifiType, 1, 0, isLocal()?1:0);
		sdk.session = context.loginInfo.getSession();
		sdk.mac = mac;
		Log.i(TAG, "执行指令前----");
		sdk.exe_oper(cmd, sn, "1,END");
		Log.i(TAG, "执行指令：" + cmd + " SN: " + sn + " 16进制数据：" + uwtSdk.printHexString(sdk.sendBuf));

		// The packet is built and logged even when no writable socket exists, in which case it is
		// simply not sent; a write IOException leads to reConnect.
		if (isExecutable()){
			try {
				out.write(sdk.sendBuf);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "执行命令失败，cmd: " + cmd);
				reConnect();
			} catch(NullPointerException e){
				
			}
		} 
	}
	
	/**
	 * socket是否可执行命令
	 *
	 */
	public boolean isExecutable() {
		//只判断未关闭和已输出的socket
		return socket != null 
				&& socket.isConnected() 
				&& !socket.isClosed() 
				&& !socket.isOutputShutdown()
				&& out != null;
	}
	
	/**
	 * Unlike isExecutable, this does not check isClosed.
	 */
	public boolean isReadable() {
		return socket != null 
				&& socket.isConnected() 
				&& in != null 
				&& !socket.isInputShutdown() ;
	}

	/**
	 * release runs first so an older local socket and its timers are stopped; an empty or null ip
	 * stops there and keeps the previous ip value.
	 */
	public void connectLocal(String ip, int port) {
		Log.i(TAG, "connectLocal with ip & port" + ip + "&" + port);
		release();
		if (!TextUtils.isEmpty(ip)) {
			this.ip = ip;
			doConnect();
		}
	}
	
	private transient Timer connTimer;
	

	private void doConnect() {
		// The delay in minutes is 2 raised to the number of earlier calls, but it is forced to 0
		// when no timer exists yet. Trace: the first call after release gives 0 and timeCalledTime
		// becomes 1; after a failed round the task calls back in with connTimer set, giving 2
		// minutes, then 4, then 8.
		delayTime =  (long) Math.pow(2,timeCalledTime) ;
		Log.i(TAG,"doConnnect:" + delayTime);
		if(connTimer!=null){
			connTimer.cancel();
		}else{
			delayTime = 0L;
		}
		connTimer = new Timer("conn-Timer"); 
		connTimer.schedule(new TimerTask()
		{
			// Counts failed attempts for this task instance only; each new doConnect creates a
			// fresh task that starts again from 0.
			private int reconnTime = 0;
			@Override
			public void run() {
				while(reconnTime<5){
					try {
						Log.i(TAG, "reconnTime: " + reconnTime);
						buildSocketAndStartListen();
						// On success both the task and its timer are cancelled, so the 2-minute
						// period does not fire again.
						this.cancel();
						connTimer.cancel();
						break;
					} catch (Exception e) {
						Log.e(TAG, "socket build Error" + e.getMessage());
						reconnTime++;
					}
				}
				// Five consecutive failures in one run start a new timer with the next, doubled
				// delay, and that call cancels the current one.
				if(reconnTime == 5){
					doConnect();
				}
			}
		},delayTime*60*1000,1000*60*2);
		timeCalledTime++;
	}
	
	
	
	/**
	 * Adopts an externally opened socket as the remote link; it starts neither a listener nor
	 * keep-alive, which is left to the caller.
	 */
	public void initSocket(Socket socket, InputStream in, OutputStream out) {
		Log.i(TAG, "initSocket with socket " + socket );
		try {
			this.socket = socket;
			this.in = in;
			this.out = out;
			this.connectStatus = ConnectStatus.REMOTE;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Virtual devices can always be operated; real ones need a local or online remote status and a
	 * writable socket.
	 */
	public boolean isCanOper(){
		return ((isRemote() || isLocal()) && isExecutable())|| isVirtual ;
	}

	private transient Timer timer;
	/**
	 * Counts keep-alive ticks since the last matching reply; the listener resets it to 0.
	 */
	private int timeOutCounter = 0;

	/**
	 * Opens a blocking connection to the stored ip on port 56800 and throws on failure, which
	 * doConnect counts as a retry.
	 */
	public void buildSocketAndStartListen() throws Exception {
		Log.i(TAG, "buildSocketAndStartListen");

		socket = new Socket(ip, 56800);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		Log.i(TAG, "Local Socket has built");
		// cmdExecuting must be true before startListen, because release left it false and the new
		// listener loop would otherwise exit at once.
		timeOutCounter = 0;
		cmdExecuting = true;
		if (isReadable()) {
			startListen();
		}
		if (isExecutable()){
			sendKeepAlivePack();
		}

		Intent i = new Intent();
		i.setAction("com.galdarix.internet.conditioner.v2.action.LOCAL_SOCKET_BUILD_SUCCESS");
		i.putExtra("mac", mac);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	/**
	 * Sends a keep-alive at once and then every 80 seconds. The counter check comes before each
	 * send: ticks 1 to 3 raise it to 3 unless a reply resets it, and tick 4 then releases the link
	 * and broadcasts a refresh, about 240 seconds after the last reply.
	 */
	public void sendKeepAlivePack() {
		if (timer != null) {
			timer.cancel();
			timeOutCounter = 0;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (timeOutCounter == 3) {
					Log.i(TAG,"设备无响应");
					release();
					timeOutCounter = 0;
					Intent refreshIntent = new Intent("com.galdarix.internet.conditioner.v2.action.REFRESH");
					LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
					this.cancel();
					timer.cancel();
				}

				try {
					if (cmdExecuting) {
						Log.i(TAG, "###KEEY-ALPACKIVE--LOCAL");
						// The keep-alive command string depends on whether this is the purifier
						// wifi type.
						exeCommand(Purifier.wifiType.equals(wifiType)?"0000ZW":"20e0ZW,END",SNGenerator.sn());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				timeOutCounter++;
				Log.i(TAG, "timeOutCounter: " + timeOutCounter);
			}
		}, 0, 80000);
	}
	
	/**
	 * A remote link is not rebuilt here: a broadcast asks another part of the app to do it. A
	 * local link is released and rebuilt once, synchronously on the calling thread, and a failure
	 * is only logged.
	 */
	public void reConnect() {
		Log.i(TAG, "reConnect");
		if (isRemote()) {
			Log.i(TAG, "reconnect remote socket...");
			Intent sendRC = new Intent("com.galdarix.internet.conditioner.v2.action.REMOTE_SOCKET_RECONNECTED");
			LocalBroadcastManager.getInstance(context).sendBroadcast(sendRC);
		} else {
			try {
				release();
				// 完全释放socket后重试
				buildSocketAndStartListen();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Long delayTime;
	/**
	 * Exponent for the doConnect backoff; release resets it to 0.
	 */
	private int timeCalledTime = 0;

	
	private void startListen() {
		Log.i(TAG, "startListen");
		// Keeps the socket this thread reads from, so a failure on a socket that has since been
		// replaced does not trigger reConnect.
		final Socket listenSocket = socket;

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (cmdExecuting) {
						byte[] protocalNameBs = new byte[4];
						// read protocal name 
						int protocalNameLen = readFully(protocalNameBs);
						int protocalName = 0;
						if (protocalNameLen == 4) {
							protocalName = ByteUtil.bytes2IntBE(protocalNameBs);
							Log.i(TAG, "【本地】协议头：" + protocalName);
							// A keep-alive reply is a 4-byte header followed by 64 bytes; the two
							// are joined into one 68-byte buffer because parse_data expects the
							// full frame.
							if (protocalName == 0x5df3) {// client_keep_alive

								byte[] protocalAllData = new byte[68];
								byte[] protocalKeepliveData = new byte[64];
								// read data
								readFully(protocalKeepliveData);
								System.arraycopy(protocalNameBs, 0, protocalAllData, 0, 4);
								System.arraycopy(protocalKeepliveData, 0, protocalAllData, 4, 64);
								String result = sdk.parse_data(protocalAllData, protocalAllData.length);
								protocalNameBs = null;
								protocalNameBs = null;
								Log.i(TAG, "-------------Keep alive data-----------: " + result);

								// The parsed reply is comma-separated, and it counts only when it
								// has more than 3 fields, field 1 is ERROR_OK and field 2 equals
								// this device's mac.
								if (result.startsWith("CLIENT_KEEP_ALIVE")) {
									String[] resultArray = result.split(",");
									if (resultArray.length > 3) {
										if ("ERROR_OK".equals(resultArray[1])) {
											String mc = resultArray[2];
											if (mc.equals(mac)) {
												timeOutCounter = 0;
											}
										}
									}

								}

							} 
							// A status frame has 76 more header bytes, and bytes 72 to 75 of them
							// hold the big-endian payload length.
							if(protocalName == 0x2715) {// recieve status data
								// read the protocal length
								byte[] protocalStatusData = new byte[76];

								int protocalStatusLen = readFully(protocalStatusData);
								if (protocalStatusLen == 76) {
									byte[] dataLen = new byte[4];
									System.arraycopy(protocalStatusData, 72, dataLen, 0, 4);
									// skip packets whose data length is out of range
									int dataPckSize = ByteUtil.bytes2IntBE(dataLen);
									if (dataPckSize <= 50 && dataPckSize >= 1) {
										byte[] dataBs = new byte[dataPckSize];// data
										readFully(dataBs);
										// The frame is rebuilt as header, status block and
										// payload: for a payload of 10 bytes the buffer is 90
										// bytes, with the status block at offset 4 and the payload
										// at offset 80.
										byte[] allData = new byte[80 + dataPckSize];
										System.arraycopy(protocalNameBs, 0, allData, 0, 4);
										System.arraycopy(protocalStatusData, 0, allData, 4, 76);
										System.arraycopy(dataBs, 0, allData, 80, dataPckSize);
										String result = sdk.parse_data(allData, allData.length);
										Log.i(TAG, "【本地】状态或报警数据： " + result);
										Log.i(TAG, "【本地】状态或报警数据16进制： " + uwtSdk.printHexString(allData));

										// STATUS and INVALID results are both forwarded as device
										// status.
										if (result.startsWith("STATUS") || result.startsWith("INVALID")) {
											Intent intent = new Intent("com.galdarix.internet.conditioner.v2.action.PROTOCAL_MESSAGE");
											intent.putExtra("com.galdarix.extra.DEV_STATUS", result);
											LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
										}

										// Fields from SOCKET_PROTOCAL_ALARM_HEAD_SIZE onward are
										// alarm codes, each looked up as the string resource "w_"
										// plus the code; field 1 is the device mac.
										if (result.startsWith("ALARM")) {

											boolean hasNewWarn = false;

											String[] alarmArray = result.split(",");

											int len = alarmArray.length;
											ContentResolver cr = context.getContentResolver();
											
											if (len >= Constants.SOCKET_PROTOCAL_ALARM_HEAD_SIZE) {
												for (int i = Constants.SOCKET_PROTOCAL_ALARM_HEAD_SIZE; i < len; i++) {
													ContentValues cv = new ContentValues();
													String alarmContent = context.getString(ResourceUtil.getStringId(context, "w_"+alarmArray[i]));
													
													if(!TextUtils.isEmpty(alarmContent)){
														// Each alarm text is stored only once per mac, as an
														// unread type-1 message with the current time.
														if(!hasAlarm(alarmContent, alarmArray[1])){
															hasNewWarn = true;
															Log.i(TAG,"【本地】报警数据内容：" + alarmContent);
															cv.put("MESSAGECONTENT", alarmContent);
															cv.put("MESSAGETYPE", 1);
															cv.put("MESSAGEREAD", 0);
															cv.put("MAC",alarmArray[1]);
															cv.put("MESSAGETIME", Constants.logfile.format(new Date()));
															Uri idUri = cr.insert(HaierProvider.Message.CONTENT_URI, cv);
															
															ContentUris.parseId(idUri);
														}												
													}
												}
												// The warning is broadcast when a new alarm was
												// stored or when the result has exactly 5 fields.
												if(hasNewWarn||len==5){
													Intent intent = new Intent("com.galdarix.internet.conditioner.v2.action.PROTOCAL_MESSAGE");
													intent.putExtra("com.galdarix.extra.DEV_WARN", result);
													LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
												}
												// The acknowledgement command is sent after every
												// alarm frame that has enough fields, even when none
												// of its alarms was new.
												exeCommand(Purifier.wifiType.equals(wifiType)?"0000ZX":"20e0ZX,END",SNGenerator.sn());
												Log.i(TAG, "【远程】解除报警");
											}
										}
									}
								}
							}
						} else {
							Log.e(TAG, "Protocal-Name-Error-receive" + protocalName);
						}
					}
				} catch (IOException e) {
					// After release, cmdExecuting is false, so closing the socket ends this thread
					// without reconnecting.
					if (cmdExecuting && listenSocket == socket) {
						reConnect();
					}
				}
			}

		}).start();
	}
	
	
	/**
	 * Reads until the buffer is full; throws when the stream ends first.
	 */
	private int readFully(byte[] b) throws IOException {
		// Returns b.length on success; short reads are added up until the buffer is full.
		int n = 0;
		while (n < b.length) {
			int r = in.read(b, n, b.length - n);
			if (r < 0) {
				throw new IOException("end of stream");
			}
			n += r;
		}
		return n;
	}

	/**
	 * True when the message store already holds a message with this mac and this exact text.
	 */
	private boolean hasAlarm(String alarmContent, String mac) {
		ContentResolver cr = context.getContentResolver();
		String[] p = new String[] {"MESSAGECONTENT"};
		String sel = "MAC=? AND MESSAGECONTENT=? ";
		String[] selArgs = new String[] { mac, alarmContent };
		Cursor cursor = cr.query(HaierProvider.Message.CONTENT_URI, p, sel, selArgs, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * Acts only on a local link: it stops the listener loop, resets the backoff, cancels the
	 * connect and keep-alive timers, closes the socket and streams, and sets the status to NONE. A
	 * remote socket is left untouched.
	 */
	public void release() {
		Log.i(TAG, "release");
		if (isLocal()) {
			cmdExecuting = false;
			delayTime = 0L;
			timeCalledTime = 0;
			if(connTimer!=null){
				connTimer.cancel();
				connTimer = null;
			}
			if (timer != null) {
				timer.cancel();
				timeOutCounter = 0;
			}
	
			try {
				if (socket != null) {
					if (!socket.isClosed()) {
						socket.close();
					}
				}
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				this.setConnectStatus(ConnectStatus.NONE);
	
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public abstract String genGroupCmdString(Map<String, String> param);

	@Override
	public String toString() {
		return "Device{" +
				"mac='" + mac + '\'' +
				", ip='" + ip + '\'' +
				", wifiType='" + wifiType + '\'' +
				", nickName='" + nickName + '\'' +
				", groupName='" + groupName + '\'' +
				", city='" + city + '\'' +
				", online=" + online +
				", isVirtual=" + isVirtual +
				", reportedStatus=" + reportedStatus +
				'}';
	}
}
