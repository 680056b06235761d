/*
 * Stores the app's settings in one private SharedPreferences file, "haier_internet_air".
 * getInstance must first be called with a non-null Context, because that call opens the file and
 * creates the single editor that every save method shares. Until then saveInfo and saveEditor are
 * null and every getter and setter dereferences them. Each save puts one value and commits it at
 * once. Each getter reads its key with a fixed default. Serializable values are Java-serialized,
 * Base64-encoded and kept as strings under lower-cased keys, and their readers reverse those
 * steps.
 */
package com.galdarix.internet.conditioner.v2.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdarix.internet.conditioner.v2.app.bean.DevBind;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

public class SharedPreferencesUtil {
	/**
	 * Holds the application context, not the caller's own context, and is rewritten on every
	 * getInstance call, becoming null when null is passed.
	 */
	private static Context mContext;

	private static final String AUTOLOGIN = "autoLogin";

	private static SharedPreferences saveInfo;
	/**
	 * The one editor behind every save; each save commits straight away, so no pending put is left
	 * for a later call to write.
	 */
	private static SharedPreferences.Editor saveEditor;
	/**
	 * Built during class initialisation, before any getInstance body has set mContext, so the
	 * constructor finds mContext null and opens nothing.
	 */
	private static SharedPreferencesUtil spUtil = new SharedPreferencesUtil();
	private static final String KEY_LAST_USERNAME = "key_last_username";
	private static final String KEY_LAST_PASSWORD = "key_last_password";
	private static final String MESSAGETOGGLE_FLAG = "messageToggle_flag";
	private static final String DOWN_SLEEPCURVE = "down_sleepcurve";
	private static final String LOGIN_TRUE_USERNAME = "login_true_username";
	private static final String ENERGY_SELECTAIR = "energySelectAir";
	private static final String ENERGY_SELECTAIR_Virtual = "energySelectAir_Virtual";
	private static final String KEY_VOICE_FIRST_CLICK = "key_voice_first_click";
	private static final String KEY_IS_NET_LOGIN = "key_is_net_login";
	private static final String KEY_IS_VIRTUAL = "key_is_virtual";
	private static final String KEY_TAG_HOST_FLAG = "key_tag_host_flag";
	private static final String KEY_USER_UPDATELOG = "updatelog";
	
	
	private static final String KEY_PHONE_MAC = "key_phone_mac";
	
	private static final String KEY_WEATHER_INFO_LOOKUP = "key_weather_info_lookup";
	
	private static final String KEY_LAST_USER_LANGUAGEINFO = "key_last_user_languageinfo";
	
	private static final String KEY_HELP_DOC_URL = "key_help_doc_url";
	private static final String KEY_HELP_DOC_VERSION = "key_help_doc_version";
	
	private static final String KEY_FEED_BACK_TIMESTAMP = "key_feed_back_timestamp";
	
	private static final String KEY_IS_BOUNDING_TYPE = "key_is_bounding_type";

	private static final String KEY_GRAMMAR_ID = "key_grammar_id";
	
	private static final String KEY_AIR_CONTROL_STYLE="key_air_control_style";
	private static final String KEY_LAST_AIR_GROUP_INDEX="key_last_air_group_index";
	private static final String KEY_LAST_AIR_GROUP_CHILD_INDEX="key_last_air_group_child_index";

	/**
	 * Opens the file only while none is open and the context is non-null; later calls reuse the
	 * file opened first. The same instance is returned even when nothing could be opened.
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		mContext = context == null ? null : context.getApplicationContext();
		if (saveInfo == null && mContext != null) {
			saveInfo = mContext.getSharedPreferences("haier_internet_air",
					Context.MODE_PRIVATE);
			saveEditor = saveInfo.edit();
		}
		return spUtil;
	}

	private SharedPreferencesUtil() {
		if (mContext != null) {
			saveInfo = mContext.getSharedPreferences("haier_internet_air",
					Context.MODE_PRIVATE);
			saveEditor = saveInfo.edit();
		}
	}

	/** 用于将查询到的所有空调信息存入 */
	public void saveSerializable4DevBind(String username, ArrayList<DevBind> devBind) {
		// The DevBind list is serialized into memory, Base64-encoded and stored as one string; on
		// an IOException only a stack trace is printed and the stored value stays unchanged.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(devBind);
			oos.flush();
			if (oos != null) {
				oos.close();
			}
			// The stream is flushed and closed before toByteArray, so the array holds the complete
			// serialized list.
			String strData = new String(Base64.encodeBase64(baos.toByteArray()));
			// The key is the lower-cased user name plus "_Dev", so "Alice" and "alice" both map to
			// "alice_Dev"; a null user name throws here.
			saveEditor.putString(username.toLowerCase() + "_Dev", strData);
			saveEditor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 取出该用户保存的空调信息 */
	public ArrayList<DevBind> restoreSerializable4DevBind(String _userName) {
		// Lower-casing the same way as the save method makes the lookup find the entry under any
		// capitalisation of the name.
		String username = _userName.toLowerCase();
		// A user with nothing saved gets null here and the method returns null at the end.
		String objectInfo = saveInfo.getString(username + "_Dev", null);
		if (objectInfo != null) {
			ArrayList<DevBind> mAcList =null;
			ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decodeBase64(objectInfo.getBytes()));
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				// Only the raw ArrayList type is checked at run time; a stored object that is not
				// a list throws ClassCastException, which none of these catch blocks handle.
				mAcList = (ArrayList<DevBind>) ois.readObject();
				ois.close();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Also null when decoding or deserialising fails, so callers cannot tell a corrupt
			// entry from a missing one.
			return mAcList;
		}
		return null;
	}

	/** 用于序列化一个可以序列化的对象，如ArrayList<String> */
	public void saveSerializableObj(String key, Object value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.flush();
			if (oos != null) {
				oos.close();
			}
			String strData = new String(Base64.encodeBase64(baos.toByteArray()));
			// The key is lower-cased here and again in getSerializableObj, so the two must stay
			// matched; putSNStateString writes keys unchanged.
			saveEditor.putString(key.toLowerCase(), strData);
			saveEditor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 取出序列化对象 */
	public Object getSerializableObj(String _key) {
		String key = _key.toLowerCase();
		Object obj = null;
		String objectInfo = saveInfo.getString(key, null);
		if (objectInfo == null) {
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decodeBase64(objectInfo.getBytes()));
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			obj = ois.readObject();
			ois.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null both for an absent key and for a value that failed to decode.
		return obj;
	}

	public String getIsrGrammar() {
		// Empty string until saveIsrGammar has stored a value.
		return saveInfo.getString(KEY_GRAMMAR_ID, "");
	}

	public void saveIsrGammar(String grammarId) {
		saveEditor.putString(KEY_GRAMMAR_ID, grammarId);
		saveEditor.commit();
	}
	
	public boolean getIsControlByGroup() {
		// Per-group control is off by default.
		return saveInfo.getBoolean(KEY_AIR_CONTROL_STYLE, false);
	}

	public void saveIsControlByGroup(boolean b) {
		saveEditor.putBoolean(KEY_AIR_CONTROL_STYLE, b);
		saveEditor.commit();
	}
	
	public int getLastAirGroupIndex(){
		// Index 0 until one is saved.
		return saveInfo.getInt(KEY_LAST_AIR_GROUP_INDEX, 0);
	}
	
	public void saveLastAirGroupIndex(int index){
		saveEditor.putInt(KEY_LAST_AIR_GROUP_INDEX, index);
		saveEditor.commit();
	}
	
	public void saveLastAirGroupChildIndex(int index){
		saveEditor.putInt(KEY_LAST_AIR_GROUP_CHILD_INDEX, index);
		saveEditor.commit();
	}

	/** 用于保存最后一次登陆的用户名 */
	public void saveLastUserName(String username) {
		saveEditor.putString(KEY_LAST_USERNAME, username);
		saveEditor.commit();
	}

	public String getLastUserName() {
		return saveInfo.getString(KEY_LAST_USERNAME, "");
	}

	public void saveLastPassWord(String password) {
		// The password is stored Base64-encoded using the platform default charset;
		// getLastPassWord reverses this with the same charset.
		saveEditor.putString(KEY_LAST_PASSWORD, new String(Base64.encodeBase64(password.getBytes())));
		saveEditor.commit();
	}

	public String getLastPassWord() {
		// An absent key decodes to an empty string.
		return new String(Base64.decodeBase64(saveInfo.getString(KEY_LAST_PASSWORD, "").getBytes()));
	}

	public void saveMessageToggle(boolean toggleFlag) {
		saveEditor.putBoolean(MESSAGETOGGLE_FLAG, toggleFlag);
		saveEditor.commit();
	}

	public boolean getMessageToggle() {
		// The message toggle defaults to on.
		return saveInfo.getBoolean(MESSAGETOGGLE_FLAG, true);
	}

	public void saveEnergySelectAir(String name, String macstring) {
		// The key is "energySelectAir_" followed by the name, e.g. "energySelectAir_bob"; unlike
		// the DevBind keys, it is case-sensitive.
		saveEditor.putString(ENERGY_SELECTAIR + "_" + name, macstring);
		saveEditor.commit();
	}

	public String getEnergySelectAir(String name) {
		return saveInfo.getString(ENERGY_SELECTAIR + "_" + name, "");
	}

	public void saveAutoLogin(boolean b) {
		saveEditor.putBoolean(AUTOLOGIN, b);
		saveEditor.commit();
	}

	public boolean getAutoLogin() {
		return saveInfo.getBoolean(AUTOLOGIN, false);

	}

	public void saveLoginTrueUserName(String name) {
		saveEditor.putString(LOGIN_TRUE_USERNAME, name);
		saveEditor.commit();
	}

	public String getLoginTrueUserName() {
		return saveInfo.getString(LOGIN_TRUE_USERNAME, "");
	}

	public void saveDownSleepCurveIDS(String ids) {
		saveEditor.putString(DOWN_SLEEPCURVE, ids);
		saveEditor.commit();
	}

	public String getDownSleepCurveIDS() {
		return saveInfo.getString(DOWN_SLEEPCURVE, "");
	}

	public boolean getIsFirstClick() {
		// Returns true until saveIsFirstClick has run once; that method can only write false, so
		// after that this always returns false.
		return saveInfo.getBoolean(KEY_VOICE_FIRST_CLICK, true);
	}

	public void saveIsFirstClick() {
		saveEditor.putBoolean(KEY_VOICE_FIRST_CLICK, false);
		saveEditor.commit();
	}
	
	public String getVirtualEnergySelectAir() {
		// Returns twelve "F" characters when the key has never been written.
		return saveInfo.getString(ENERGY_SELECTAIR_Virtual, "FFFFFFFFFFFF");
	}
	
	public void saveIsNetLogin(boolean b) {
		saveEditor.putBoolean(KEY_IS_NET_LOGIN, b);
		saveEditor.commit();
	}

	public boolean getIsNetLogin() {
		// Network login is assumed unless false has been saved.
		return saveInfo.getBoolean(KEY_IS_NET_LOGIN, true);
	}

	public void saveIsVirtual(boolean b) {
		saveEditor.putBoolean(KEY_IS_VIRTUAL, b);
		saveEditor.commit();
	}
	
	
	public boolean getIsVirtual() {
		return saveInfo.getBoolean(KEY_IS_VIRTUAL, false);
	}
	
	public void saveTabHostFlag(boolean b) {
		saveEditor.putBoolean(KEY_TAG_HOST_FLAG, b);
		saveEditor.commit();
	}

	public boolean getTabHostFlag() {
		return saveInfo.getBoolean(KEY_TAG_HOST_FLAG, false);
	}
	
	//保存手机的Mac
	public void savePhoneMac(String macAddress){
		saveEditor.putString(KEY_PHONE_MAC, macAddress);
		saveEditor.commit();
		
	}
	
	//保存是否显示过新功能更新
	public void saveUpdatelog(int updatelog){
		saveEditor.putInt(KEY_USER_UPDATELOG, updatelog);
		saveEditor.commit();
	}
	
	public int getUpdateLog(){
		// 0 until saveUpdatelog stores a value.
		return saveInfo.getInt(KEY_USER_UPDATELOG, 0);
	}
	
	public String getPhoneMac(){
		return saveInfo.getString(KEY_PHONE_MAC, "");
	}
	
	public void saveWeatherLookupedInfo(boolean hasWeatherLookuped){
		saveEditor.putBoolean(KEY_WEATHER_INFO_LOOKUP, hasWeatherLookuped);
		saveEditor.commit();
	}
	
	public boolean getWeatherLookupedInfo(){
		return saveInfo.getBoolean(KEY_WEATHER_INFO_LOOKUP, false);
	}
	
	public void saveLastUserLanguageInfo(String country){
		saveEditor.putString(KEY_LAST_USER_LANGUAGEINFO, country);
		saveEditor.commit();
	}
	
	public String getLastUserLanguageInfo(){
		return saveInfo.getString(KEY_LAST_USER_LANGUAGEINFO, "");
	}
	
	public void saveHelpDocUrl(String country){
		saveEditor.putString(KEY_HELP_DOC_URL, country);
		saveEditor.commit();
	}
	
	public String getHelpDocUrl(){
		return saveInfo.getString(KEY_HELP_DOC_URL, "");
	}
	
	public void saveHelpDocVersion(String country){
		saveEditor.putString(KEY_HELP_DOC_VERSION, country);
		saveEditor.commit();
	}
	
	public String getHelpDocVersion(){
		// Unlike the other string getters, this defaults to "0" rather than an empty string.
		return saveInfo.getString(KEY_HELP_DOC_VERSION, "0");
	}
	
	public void saveFeedBackTimestamp(long country){
		saveEditor.putLong(KEY_FEED_BACK_TIMESTAMP, country);
		saveEditor.commit();
	}
	
	public long getFeedBackTimestamp(){
		// 0 means no timestamp has been saved.
		return saveInfo.getLong(KEY_FEED_BACK_TIMESTAMP, 0);
	}
	
	public void saveIsAcBounding(boolean b){
		saveEditor.putBoolean(KEY_IS_BOUNDING_TYPE, b);
		saveEditor.commit();
	}
	
	public boolean getIsAcBounding(){
		// Defaults to true when nothing has been saved.
		return saveInfo.getBoolean(KEY_IS_BOUNDING_TYPE, true);
	}
	/**
	 * The caller's key is used as given, with no prefix or lower-casing, so it shares one
	 * namespace with the fixed keys above.
	 */
	public void putSNStateString(String key, String value) {
		saveEditor.putString(key, value);
		saveEditor.commit();
	}

	public String getSNStateString(String key) {
		return saveInfo.getString(key, "");
	}
	
	public void removeSNStateString(String key){
		// Removing a key makes getSNStateString return its empty-string default again.
		saveEditor.remove(key);
		saveEditor.commit();
	}
}
