/*
 * Builds an Android settings panel for one scheduled device task and turns the user's choices into
 * a TimingItem that is sent to the server. The nested TimingDetailDataCenter holds every choice as
 * wheel indices and flags and converts them both ways: parseTimingItem fills it from a stored
 * item, and convert writes a new item from it. The outer view inflates the layout, feeds the
 * wheels and check items from the data center's static lists, and routes each listener back into
 * the data center before refreshing the matching summary label. The static isAC flag, the static
 * device lists and two static wheel indices are shared by every instance, so devSwap,
 * editWithTimingItem and save all read state that other views may have set.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.AC;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.TimingItem;
import com.galdarix.internet.conditioner.v2.app.common.AnimUtils;
import com.galdarix.internet.conditioner.v2.app.widget.picker.OnWheelChangedListener;
import com.galdarix.internet.conditioner.v2.app.widget.picker.WheelView;
import com.galdarix.internet.conditioner.v2.app.widget.picker.impl.WheelDrawbleAdapter;
import com.galdarix.internet.conditioner.v2.app.widget.picker.impl.WheelImageView;
import com.galdarix.internet.conditioner.v2.app.widget.picker.impl.WheelTextAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds four collapsible sections (condition, time, repeat, target devices) under one power
 * toggle; only one section's expand area is meant to be open at a time, which OnExtendsListener
 * enforces.
 */
public class CustomTimingDetailView extends LinearLayout {
	
	/**
	 * Root of the inflated ac_timing_detail layout; every findViewById in this class searches
	 * beneath it once it has been added as the only child.
	 */
	private View mView;

	/**
	 * Task id passed to convert on save; stays null until setTaskId is called.
	 */
	private String mTaskId;

	/**
	 * Tracks whether the repeat section is open, so its header background can flip between the
	 * normal and the highlighted drawable on each tap.
	 */
	private boolean repeatIsShow;

	/**
	 * Same open-state flag as repeatIsShow, for the device (for) section.
	 */
	private boolean forIsShow;

	/**
	 * Kept as a field because the mode wheel listener rebuilds the temperature list and must tell
	 * this adapter to redraw.
	 */
	private WheelTextAdapter tempratrueAdapter;

	/**
	 * Kept for the same reason as tempratrueAdapter: the mode listener adds or removes the auto
	 * wind entry and then refreshes this adapter.
	 */
	private WheelDrawbleAdapter windAdapter;

	private AppContext mAppContext;

	private TimingDetailDataCenter mTimingDetailDataCenter;

	// Timing Type
	private ToggleButton mToggleButton;

	// Condition Setting Type
	private View mItemConditionSetting;
	private View mItemConditionSettingTap;
	private View mItemConditionSettingExtend;
	private WheelView mItemConditionSettingWheelMode;
	private WheelView mItemConditionSettingWheelTemp;
	private WheelView mItemConditionSettingWheelWind;
	private ImageView mItemConditionSettingImgMode;
	private ImageView mItemConditionSettingImgWind;
	private TextView mItemConditionSettingTxtTemp;

	// Time Setting Type
	private View mItemTimeSetting;
	private View mItemTimeSettingTap;
	private View mItemTimeSettingExtend;
	private WheelView mItemTimeSettingWheelHour;
	private WheelView mItemTimeSettingWheelMinute;
	private TextView mItemTimeSettingTxtTime;

	// Repeat Setting Type
	public View mItemRepeatSetting;
	private View mItemRepeatSettingTap;
	private View mItemRepeatSettingExtend;
	private CustomCheckItem mItemRepeatSettingCheckMon;
	private CustomCheckItem mItemRepeatSettingCheckTue;
	private CustomCheckItem mItemRepeatSettingCheckWed;
	private CustomCheckItem mItemRepeatSettingCheckTur;
	private CustomCheckItem mItemRepeatSettingCheckFri;
	private CustomCheckItem mItemRepeatSettingCheckSat;
	private CustomCheckItem mItemRepeatSettingCheckSun;
	private TextView mItemRepeatSettingTxtPeriod;

	// For Setting Type
	private View mItemForSetting;
	private View mItemForSettingTap;
	private View mItemForSettingExtend;
	private TextView mItemForSettingTxtForInfo;

	/**
	 * Global switch between air-conditioner tasks (true) and purifier tasks (false); it is static,
	 * so it is set outside this view and read by convert, devSwap, the toggle listener and
	 * updateForLabel.
	 */
	public static boolean isAC = false;
	private AC currentDev;

	/**
	 * One selectable target device: its mac address, the display name, and whether it is currently
	 * ticked in the device section; checked starts false.
	 */
	public static class Mac {
		private String mac;
		private String name;
		private boolean checked;

		public Mac(String mac, String name) {
			super();
			this.mac = mac;
			this.name = name;
		}

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

	}

	/**
	 * Model behind the panel. Fixed option tables are static; the current selection is stored as
	 * indices into them plus a week-day array and a toggle flag, and convert/parseTimingItem
	 * translate between that state and a TimingItem.
	 */
	public static class TimingDetailDataCenter {
		/**
		 * Header prefixes let parseCommands tell which setting a "header:value" pair in the
		 * command string belongs to.
		 */
		public static final String sCommandTurnHeader = "20e001";

		public static final String sCommandModeHeader = "20e007";
		public static final String sCommandTempHeader = "20e002";
		public static final String sCommandWindHeader = "20e004";

		/**
		 * Complete on/off pairs; parseCommands compares a whole pair against these rather than
		 * parsing its value.
		 */
		public static final String sCommandTurnOff = "20e001" + ":" + "30e001";

		public static final String sCommandTurnOn = "20e001" + ":" + "30e002";

		/**
		 * Temperature labels "16" to "30" (15 entries); the mode listener may shrink this list to
		 * the single entry "25" and later rebuild it.
		 */
		public static final ArrayList<String> sTempMap = new ArrayList<String>();

		/**
		 * Mode and wind image pairs are fed straight to the wheel adapters, so the wheel index
		 * equals the list index used for commands and blue icons.
		 */
		public static final ArrayList<WheelImageView.WheelImageViewRes> sModeMap = new ArrayList<WheelImageView.WheelImageViewRes>();;
		public static final List<WheelImageView.WheelImageViewRes> sWindMap = new LinkedList<WheelImageView.WheelImageViewRes>();;

		/**
		 * Icons shown in the collapsed header for the chosen mode and wind, kept in the same order
		 * as sModeMap and sWindMap so one index selects both.
		 */
		public static final ArrayList<Integer> sModeMapBlue = new ArrayList<Integer>();
		public static final ArrayList<Integer> sWindMapBlue = new ArrayList<Integer>();

		/**
		 * Command strings indexed by the mode and wind wheel positions; commands() appends the
		 * entry at the current index and parseCommands recovers the index by matching a whole
		 * entry.
		 */
		public static final String[] sCommandsModeMap = new String[7];
		public static final String[] sCommandsWindMap = new String[7];

		/**
		 * Zero-padded labels, so the wheel index and the time text agree: index 7 shows "07".
		 */
		public static final ArrayList<String> sHourMap = new ArrayList<String>();
		public static final ArrayList<String> sMinuteMap = new ArrayList<String>();
		/**
		 * sWeekNameMap feeds the check item labels, while sWeekNameMap2 feeds the summary text
		 * built by weekString; both run Monday to Sunday.
		 */
		public static final ArrayList<Integer> sWeekNameMap = new ArrayList<Integer>();
		public static final ArrayList<Integer> sWeekNameMap2 = new ArrayList<Integer>();

		/**
		 * mMacs is the list the panel currently shows; devSwap points it at either mMacs_kt (air
		 * conditioners) or mMacs_jhq (purifiers), so ticking a device changes the Mac objects
		 * inside those shared lists.
		 */
		public static List<Mac> mMacs;
		public static List<Mac> mMacs_kt;
		public static List<Mac> mMacs_jhq;

		private Resources mResources;

		static {

			// Yields "00" to "23"; the minute loop below yields "00" to "59" in the same padded
			// form.
			for (int i = 0; i < 24; i++) {
				sHourMap.add((i < 10 ? "0" : "") + i);
			}

			for (int i = 0; i < 60; i++) {
				sMinuteMap.add((i < 10 ? "0" : "") + i);
			}

			// Upper bound is exclusive, giving 16 through 30 inclusive.
			for (int i = 16; i < 31; i++) {
				sTempMap.add(i + "");
			}

			sModeMap.add(new WheelImageView.WheelImageViewRes(
					R.drawable.ic_timing_detail_mode_freeze_gray,
					R.drawable.ic_timing_detail_mode_freeze_dark));
			sModeMap.add(new WheelImageView.WheelImageViewRes(
					R.drawable.ic_timing_detail_mode_warm_gray,
					R.drawable.ic_timing_detail_mode_warm_dark));
			sModeMap.add(new WheelImageView.WheelImageViewRes(
					R.drawable.ic_timing_detail_mode_remove_wet_gray,
					R.drawable.ic_timing_detail_mode_remove_wet_dark));
			sModeMap.add(new WheelImageView.WheelImageViewRes(
					R.drawable.ic_timing_detail_mode_songfeng_gray,
					R.drawable.ic_timing_detail_mode_songfeng_dark));
			sModeMap.add(new WheelImageView.WheelImageViewRes(
					R.drawable.ic_timing_detail_mode_cloud_gray,
					R.drawable.ic_timing_detail_mode_cloud_dark));

			// Order must match sModeMap entry by entry, since getCurrentModeBlueImgResid uses the
			// mode wheel index on this list.
			sModeMapBlue.add(R.drawable.ic_timing_detail_mode_freeze_blue);
			sModeMapBlue.add(R.drawable.ic_timing_detail_mode_warm_blue);
			sModeMapBlue
					.add(R.drawable.ic_timing_detail_mode_remove_wet_blue);
			sModeMapBlue.add(R.drawable.ic_timing_detail_mode_songfeng_blue);
			sModeMapBlue.add(R.drawable.ic_timing_detail_mode_cloud_blue);

			sWindMap.add(new WheelImageView.WheelImageViewRes(
					R.drawable.ic_timing_detail_wind_low_gray,
					R.drawable.ic_timing_detail_wind_low_large));
			sWindMap.add(new WheelImageView.WheelImageViewRes(
					R.drawable.ic_timing_detail_wind_middle_gray,
					R.drawable.ic_timing_detail_wind_middle_large));
			sWindMap.add(new WheelImageView.WheelImageViewRes(
					R.drawable.ic_timing_detail_wind_high_gray,
					R.drawable.ic_timing_detail_wind_high_large));
			sWindMap.add(new WheelImageView.WheelImageViewRes(
					R.drawable.ic_timing_detail_wind_auto_gray,
					R.drawable.ic_timing_detail_wind_auto_large));

			// Order must match sWindMap, because getCurrentWindBuleImgResid indexes this list with
			// the wind wheel position.
			sWindMapBlue.add(R.drawable.ic_timing_detail_wind_low_blue);
			sWindMapBlue.add(R.drawable.ic_timing_detail_wind_middle_blue);
			sWindMapBlue.add(R.drawable.ic_timing_detail_wind_high_blue);
			sWindMapBlue.add(R.drawable.ic_timing_detail_wind_auto_blue);

			sWeekNameMap.add(R.string.Monday);
			sWeekNameMap.add(R.string.Tuesday);
			sWeekNameMap.add(R.string.Wednesday);
			sWeekNameMap.add(R.string.Thursday);
			sWeekNameMap.add(R.string.Friday);
			sWeekNameMap.add(R.string.Saturday);
			sWeekNameMap.add(R.string.Sunday);

			sWeekNameMap2.add(R.string.string_monday);
			sWeekNameMap2.add(R.string.string_tuesday);
			sWeekNameMap2.add(R.string.string_wednesday);
			sWeekNameMap2.add(R.string.string_thursday);
			sWeekNameMap2.add(R.string.string_friday);
			sWeekNameMap2.add(R.string.string_saturday);
			sWeekNameMap2.add(R.string.string_sunday);

			sCommandsModeMap[0] = "20e007:30e0M2";
			sCommandsModeMap[1] = "20e007:30e0M3";
			sCommandsModeMap[2] = "20e007:30e0M5";
			sCommandsModeMap[3] = "20e007:30e0M4";
			sCommandsModeMap[4] = "20e007:30e0M8";
			sCommandsModeMap[5] = "20e007:30e0M1";

			sCommandsModeMap[6] = "20e007:30e0M6";

			sCommandsWindMap[0] = "20e004:30e0W4";
			sCommandsWindMap[1] = "20e004:30e0W3";
			sCommandsWindMap[2] = "20e004:30e0W2";

			sCommandsWindMap[3] = "20e004:30e0W6";

			sCommandsWindMap[4] = "20e004:30e0W1";
			sCommandsWindMap[5] = "20e004:30e0W7";
			sCommandsWindMap[6] = "20e004:30e0W5";
			
			// Device lists start empty and are filled by initMacForDataCenter; because they are
			// static they keep their entries across every view instance.
			mMacs = new ArrayList<Mac>();
			mMacs_kt = new ArrayList<Mac>();
			mMacs_jhq = new ArrayList<Mac>();

		}

		/**
		 * Power state of the task; in AC mode it also decides whether commands() writes the full
		 * setting set or only the off pair.
		 */
		private boolean mToggleChecked = false;
		private int mIndexOfWheelMode;
		/**
		 * Static, unlike the other indices: every data center, including the new one made by
		 * editWithTimingItem, shares this temperature index and the wind index below.
		 */
		private static int mIndexOfWheelTemp;

		private static int mIndexOfWheelWind;

		private int mIndexOfWheelHour;

		private int mIndexOfWheelMinute;

		/**
		 * Monday is index 0 and Sunday index 6; period() writes each ticked day as index + 1.
		 */
		private boolean[] mWeekDaysChecked = new boolean[7];

		/**
		 * Starts with the current hour and minute selected; the other indices keep their defaults
		 * or the shared static values.
		 */
		public TimingDetailDataCenter(Resources r) {
			this.mResources = r;
			setTimeByDefault();
		}

		/**
		 * Reads the device clock, so a new task defaults to now; for example at 14:09 the hour
		 * index is 14 and the minute index 9.
		 */
		public void setTimeByDefault() {
			Calendar calendar = Calendar.getInstance();
			mIndexOfWheelHour = calendar.get(Calendar.HOUR_OF_DAY);
			mIndexOfWheelMinute = calendar.get(Calendar.MINUTE);
		}

		/**
		 * Builds the outgoing task. AC tasks take their command and status from the wheels and
		 * toggle; purifier tasks use a fixed start or stop pair. Time, period, repeat and targets
		 * are filled the same way for both.
		 */
		public TimingItem convert(String taskid) {
			TimingItem item = new TimingItem();
			if (CustomTimingDetailView.isAC) {
				item.command = commands();
				item.status = status();
			} else {
				// Purifier branch: the toggle alone decides the command, and the status matches
				// it.
				if (mToggleChecked) {
					item.status = "START";
					item.command = "221001:221001,END";
				} else {
					item.status = "STOP";
					item.command = "221002:221002,END";
				}
			}
			// macs() returns an empty string when nothing is ticked, while period() returns null
			// for a one-off task; repeat() turns that null into "N".
			item.mac = macs();
			item.period = period();
			item.repeat = repeat();
			item.taskid = taskid;
			item.time = time();
			return item;
		}

		/**
		 * Parses time first, then commands, period and devices; each step writes only its own
		 * fields, so the order does not change the result.
		 */
		private void parseTimingItem(TimingItem item) {
			parseTime(item);
			parseCommands(item);
			parsePeriod(item);
			parseMacs(item);
		}

		/**
		 * Ticks each shown device whose mac appears in the comma-separated list and unticks every
		 * other one; a null mac string leaves all ticks as they were.
		 */
		private void parseMacs(TimingItem item) {
			String macStr = item.mac;
			if (macStr == null) {
				return;
			}
			// Exact string matching, so a mac with spaces around it in the stored list will not
			// match.
			String[] macArr = macStr.split(",");
			List<String> macList = Arrays.asList(macArr);
			for (Mac mac : mMacs) {
				String macName = mac.getMac();
				if (macList.contains(macName)) {
					mac.setChecked(true);
				} else {
					mac.setChecked(false);
				}
			}

		}

		/**
		 * Walks a "header:value,header:value,...,END" string and sets the index or flag each
		 * recognised pair describes. Unrecognised pairs, including the trailing END, fall through
		 * every branch and are ignored; a mode or wind pair that matches no table entry leaves the
		 * old index in place.
		 */
		public void parseCommands(TimingItem item) {
			String commandsStr = item.command;

			String[] modes = commandsStr.split(",");

			for (int i = 0; i < modes.length; i++) {
				String[] header = modes[i].split(":");
				if (header[0].equals(sCommandModeHeader)) {
					for (int j = 0; j < sCommandsModeMap.length; j++) {
						if (modes[i].equals(sCommandsModeMap[j])) {
							setmIndexOfWheelMode(j);
							break;
						}
					}
				} else if (header[0].equals(sCommandTempHeader)) {
					// The value is the two character codes of the temperature digits; "5053"
					// decodes to 25, as traced at getTempWithASCIICode.
					int temp = getTempWithASCIICode(header[1]);
					// If the decoded value is not in the current list, indexOf gives -1, and
					// getmIndexOfWheelTemp later reads that as 0.
					setmIndexOfWheelTemp(sTempMap.indexOf(temp + ""));
				} else if (header[0].equals(sCommandWindHeader)) {
					for (int j = 0; j < sCommandsWindMap.length; j++) {
						if (modes[i].equals(sCommandsWindMap[j])) {
							setmIndexOfWheelWind(j);
							break;
						}
					}
				} else if (header[0].equals(sCommandTurnHeader)) {
					if (modes[i].equals(sCommandTurnOn)) {
						mToggleChecked = true;
					} else if (modes[i].equals(sCommandTurnOff)) {
						mToggleChecked = false;
					}
				} else if (modes[i].equals("221001:221001") || modes[i].equals("221002:221002")) {
					// Purifier power on / off, as convert() writes them.
					mToggleChecked = modes[i].equals("221001:221001");
				}
			}
		}

		/**
		 * Expects "HH:mm"; a part that is not a padded label, such as "7", falls back to index 0.
		 * For "07:05" the indices become 7 and 5.
		 */
		private void parseTime(TimingItem item) {
			String[] times = item.time.split(":");
			int hourIndex = sHourMap.indexOf(times[0]);
			int minIndwx = sMinuteMap.indexOf(times[1]);
			if (hourIndex < 0) {
				hourIndex = 0;
			}
			if (minIndwx < 0) {
				minIndwx = 0;
			}
			setmIndexOfWheelHour(hourIndex);
			setmIndexOfWheelMinute(minIndwx);
		}

		/**
		 * Sets the day for each number 1 to 7 in the list, so "1,3" ticks Monday and Wednesday.
		 * Days already ticked are not cleared, tokens below 1 are skipped, and non-numeric tokens
		 * are dropped by the empty catch.
		 */
		private void parsePeriod(TimingItem item) {
			String period = item.period;
			if (period == null) {
				return;
			}
			String[] periods = period.split(",");
			for (String i : periods) {
				try {
					int index = Integer.parseInt(i);
					if (index >= 1) {
						mWeekDaysChecked[index - 1] = true;
					}
				} catch (NumberFormatException e) {
				}
			}
		}

		/**
		 * Rebuilds "HH:mm" from the two indices, e.g. hour 9 and minute 30 give "09:30".
		 */
		public String time() {
			StringBuilder sb = new StringBuilder();
			sb.append(sHourMap.get(mIndexOfWheelHour)).append(":")
					.append(sMinuteMap.get(mIndexOfWheelMinute));
			return sb.toString();
		}

		private String status() {
			return mToggleChecked ? "START" : "STOP";
		}

		/**
		 * A task repeats exactly when at least one week day is ticked.
		 */
		private String repeat() {
			return (period() == null) ? "N" : "Y";
		}

		/**
		 * Builds the human summary of ticked days: none gives the single-run text, all seven give
		 * the every-day text, otherwise day names joined by commas.
		 */
		public String weekString() {
			StringBuilder sb = new StringBuilder();
			int count = 0;
			for (int i = 0; i < mWeekDaysChecked.length; i++) {
				if (mWeekDaysChecked[i]) {
					// The separator goes in front of every name after the first one written; the i
					// > 0 test adds nothing beyond the length test.
					if (sb.length() > 0 && i > 0) {
						sb.append(",");
					}
					sb.append(mResources.getString(sWeekNameMap2.get(i)));
					count++;
				}
			}

			return count == 0 ? mResources.getString(R.string.single)
					: count == 7 ? mResources
							.getString(R.string.timing_detail_label_peroid_everyday)
							: sb.toString();
		}

		/**
		 * Writes 1-based day numbers joined by commas, e.g. Tuesday and Friday ticked give "2,5";
		 * with nothing ticked it returns null rather than an empty string.
		 */
		public String period() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mWeekDaysChecked.length; i++) {
				if (mWeekDaysChecked[i]) {
					sb.append(new StringBuilder(String.valueOf(i + 1))
							.toString());
					sb.append(",");
				}
			}

			// Drops the trailing comma left by the loop.
			return sb.length() == 0 ? null : sb.deleteCharAt(sb.length() - 1)
					.toString();
		}

		/**
		 * Joins the macs of ticked devices in list order with commas and no trailing separator.
		 */
		private String macs() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mMacs.size(); i++) {
				if (mMacs.get(i).isChecked()) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(mMacs.get(i).getMac());
				}
			}
			return sb.toString();
		}

		/**
		 * When on, yields the on pair, then mode, temperature and wind; e.g. temperature 25
		 * becomes "20e002:5053". When off, only the off pair is written. Either way ",END" closes
		 * the string.
		 */
		private String commands() {
			StringBuilder sb = new StringBuilder();
			if (ismToggleChecked()) {
				sb.append(sCommandTurnOn).append(",");
				sb.append(sCommandsModeMap[mIndexOfWheelMode]).append(",");
				sb.append(sCommandTempHeader + ":" + getASCIICodeWithTemp())
						.append(",");
				sb.append(sCommandsWindMap[mIndexOfWheelWind]);
			} else {
				sb.append(sCommandTurnOff);
			}
			sb.append(",END");
			return sb.toString();
		}

		/**
		 * Turns each digit character of the two-character label into its character code: "25"
		 * gives '2' = 50 and '5' = 53, so "5053". It reads exactly two characters, which every
		 * entry in sTempMap has.
		 */
		private String getASCIICodeWithTemp() {
			String temp = sTempMap.get(mIndexOfWheelTemp);
			String ascii = new StringBuilder(String.valueOf((int) temp
					.charAt(0))).append((int) temp.charAt(1)).toString();
			return ascii;
		}

		/**
		 * Inverse of getASCIICodeWithTemp: "5053" splits into 50 and 53, minus 48 each gives 2 and
		 * 5, so 25.
		 */
		private int getTempWithASCIICode(String ascii) {
			int result = 0;
			if (ascii.length() == 4) {
				int tens = Integer.parseInt(ascii.substring(0, 2)) - 48;
				int units = Integer.parseInt(ascii.substring(2)) - 48;
				result = tens * 10 + units;
			} else {
				// Any value that is not four characters long is read as 16, the lowest temperature
				// in the list.
				result = 16;
			}
			return result;
		}

		/**
		 * The blue icon for the chosen mode; the index must be within the five entries of
		 * sModeMapBlue.
		 */
		public Integer getCurrentModeBlueImgResid() {
			return sModeMapBlue.get(getmIndexOfWheelMode());
		}

		public Integer getCurrentWindBuleImgResid() {
			return sWindMapBlue.get(getmIndexOfWheelWind());
		}

		public String getCurrentTempString() {
			return sTempMap.get(getmIndexOfWheelTemp());
		}

		public void setWeekDayChecked(int index, boolean b) {
			mWeekDaysChecked[index] = b;
		}

		public boolean ismToggleChecked() {
			return mToggleChecked;
		}

		public void setmToggleChecked(boolean mToggleChecked) {
			this.mToggleChecked = mToggleChecked;
		}

		public int getmIndexOfWheelMode() {
			return mIndexOfWheelMode;
		}

		public void setmIndexOfWheelMode(int mIndexOfWheelMode) {
			this.mIndexOfWheelMode = mIndexOfWheelMode;
		}

		/**
		 * Clamps a negative index, left by a failed indexOf in parseCommands, to 0 and stores it
		 * so later reads agree.
		 */
		public int getmIndexOfWheelTemp() {
			if (mIndexOfWheelTemp < 0) {
				mIndexOfWheelTemp = 0;
			}
			return mIndexOfWheelTemp;
		}

		/**
		 * Writes the static field, so the new temperature is seen by every data center instance.
		 */
		public void setmIndexOfWheelTemp(int mIndexOfWheelTemp) {
			TimingDetailDataCenter.mIndexOfWheelTemp = mIndexOfWheelTemp;
		}

		public int getmIndexOfWheelWind() {
			return mIndexOfWheelWind;
		}

		public void setmIndexOfWheelWind(int mIndexOfWheelWind) {
			TimingDetailDataCenter.mIndexOfWheelWind = mIndexOfWheelWind;
		}

		public int getmIndexOfWheelHour() {
			return mIndexOfWheelHour;
		}

		public void setmIndexOfWheelHour(int mIndexOfWheelHour) {
			this.mIndexOfWheelHour = mIndexOfWheelHour;
		}

		/**
		 * Returns and accepts the live array, not a copy, so callers that change it change the
		 * panel's week state.
		 */
		public boolean[] getmWeekDaysChecked() {
			return mWeekDaysChecked;
		}

		public void setmWeekDaysChecked(boolean[] mWeekDaysChecked) {
			this.mWeekDaysChecked = mWeekDaysChecked;
		}

		/**
		 * Counts ticked devices in the current list, for the "N devices" text in the device
		 * section header.
		 */
		public int getMacForAmount() {
			int count = 0;
			for (Mac mac : mMacs) {
				if (mac.isChecked()) {
					count++;
				}
			}
			return count;
		}

		public List<Mac> getmMacs() {
			return mMacs;
		}

		/**
		 * Replaces the shared static reference, so every instance then shows the same device list.
		 */
		public void setmMacs(List<Mac> mMacs) {
			TimingDetailDataCenter.mMacs = null;
			TimingDetailDataCenter.mMacs = mMacs;
		}

		public int getmIndexOfWheelMinute() {
			return mIndexOfWheelMinute;
		}

		public void setmIndexOfWheelMinute(int mIndexOfWheelMinute) {
			this.mIndexOfWheelMinute = mIndexOfWheelMinute;
		}

	}

	/**
	 * Layout inflation path: builds the whole panel through initialize.
	 */
	public CustomTimingDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	@Override
	public void focusableViewAvailable(View v) {
		super.focusableViewAvailable(v);
	}

	/**
	 * Does not call initialize, so the inflated layout, views and data center stay null when the
	 * view is built this way.
	 */
	public CustomTimingDetailView(Context context) {
		super(context);
	}

	/**
	 * Order matters: basic inflates the layout and creates the data center, findViews needs that
	 * layout, listeners need the views, and initData then pushes the data center's state into the
	 * widgets.
	 */
	private void initialize() {
		basic();
		findViews();
		setListeners();
		initData();
	}
	
	
	/**
	 * Switches the device list between air conditioners and purifiers.
	 */
	public  void devSwap() {
		// Both branches show and enable the toggle and rebuild the device rows from the chosen
		// static list; only the purifier branch hides the condition section, since purifier tasks
		// carry no mode, temperature or wind.
		if(isAC){
			mToggleButton.setEnabled(true);
			mToggleButton.setVisibility(View.VISIBLE);
			mTimingDetailDataCenter.setmMacs(TimingDetailDataCenter.mMacs_kt);
			initForSettingData();
		}else{
			mToggleButton.setEnabled(true);
			mToggleButton.setVisibility(View.VISIBLE);
			mItemConditionSetting.setVisibility(View.GONE);
			mTimingDetailDataCenter.setmMacs(TimingDetailDataCenter.mMacs_jhq);
			initForSettingData();
		}
		
	}

	/**
	 * Inflates without a parent and then adds the result as this layout's child filling its full
	 * size.
	 */
	private void basic() {
		mAppContext = (AppContext) getContext().getApplicationContext();
		// The application context is cast to AppContext, which supplies the group list and the
		// login session used later.
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.ac_timing_detail, null);
		mView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		this.addView(mView);
		initTimingDataCenter();
	}

	private void initTimingDataCenter() {
		mTimingDetailDataCenter = new TimingDetailDataCenter(getResources());
		initMacForDataCenter();
	}

	/**
	 * Copies every AC and purifier device from all groups into the two static lists, skipping a
	 * mac already present, so repeated calls, as in editWithTimingItem, do not add duplicates.
	 */
	private void initMacForDataCenter() {
		for (Group g : mAppContext.gloableGroupList) {
			for (Device info : g.getDevList()) {
				if (info.getType() == Device.DevType.AC) {
					boolean macExist = false;
					if(TimingDetailDataCenter.mMacs_kt.size() > 0){
						for (int i = 0; i < TimingDetailDataCenter.mMacs_kt.size(); i++) {
							Mac temp = TimingDetailDataCenter.mMacs_kt.get(i);
							if (temp != null && temp.mac.equals(info.mac)) {
								macExist = true;
								break;
							}
						}
					}
					if (!macExist) {
						TimingDetailDataCenter.mMacs_kt
								.add(new CustomTimingDetailView.Mac(info.mac,
										info.nickName));
					}
				}
				if (info.getType() == Device.DevType.Purifier) {
					boolean macExist = false;
					if(TimingDetailDataCenter.mMacs_jhq.size() > 0){
						for (int i = 0; i < TimingDetailDataCenter.mMacs_jhq.size(); i++) {
							Mac temp = TimingDetailDataCenter.mMacs_jhq.get(i);
							if (temp != null && temp.mac.equals(info.mac)) {
								macExist = true;
								break;
							}
						}
					}
					if (!macExist) {
						TimingDetailDataCenter.mMacs_jhq
								.add(new CustomTimingDetailView.Mac(info.mac,
										info.nickName));
					}
				}
			}
		}
	}

	/**
	 * Each section layout reuses the same child ids (buttonLayout, expandLayout), so every lookup
	 * below is scoped to its own section view.
	 */
	private void findViews() {

		findTingTypeViews();

		findConditionSettingViews();

		findTimeSettingViews();

		findRepeatSettingViews();

		findForSettingViews();

	}

	private void findTingTypeViews() {
		mToggleButton = (ToggleButton) findViewById(R.id.toggleButton);
	}

	/**
	 * The header (tap), the collapsible body (extend), three wheels and three summary widgets of
	 * the condition section.
	 */
	private void findConditionSettingViews() {
		mItemConditionSetting = findViewById(R.id.itemConditionSetting);

		mItemConditionSettingTap = mItemConditionSetting
				.findViewById(R.id.buttonLayout);
		mItemConditionSettingExtend = mItemConditionSetting
				.findViewById(R.id.expandLayout);

		mItemConditionSettingWheelMode = (WheelView) mItemConditionSetting
				.findViewById(R.id.wheelMode);
		mItemConditionSettingWheelTemp = (WheelView) mItemConditionSetting
				.findViewById(R.id.wheelTemp);
		mItemConditionSettingWheelWind = (WheelView) mItemConditionSetting
				.findViewById(R.id.wheelWind);

		mItemConditionSettingImgMode = (ImageView) mItemConditionSetting
				.findViewById(R.id.imgMode);
		mItemConditionSettingImgWind = (ImageView) mItemConditionSetting
				.findViewById(R.id.imgWind);
		mItemConditionSettingTxtTemp = (TextView) mItemConditionSetting
				.findViewById(R.id.txtTempratrue);

	}

	private void findTimeSettingViews() {
		mItemTimeSetting = findViewById(R.id.itemTimeSetting);
		mItemTimeSettingTap = mItemTimeSetting.findViewById(R.id.buttonLayout);
		mItemTimeSettingExtend = mItemTimeSetting
				.findViewById(R.id.expandLayout);
		mItemTimeSettingWheelHour = (WheelView) mItemTimeSetting
				.findViewById(R.id.wheelHour);
		mItemTimeSettingWheelMinute = (WheelView) mItemTimeSetting
				.findViewById(R.id.wheelMinute);
		mItemTimeSettingTxtTime = (TextView) mItemTimeSetting
				.findViewById(R.id.time);
	}

	private void findRepeatSettingViews() {
		mItemRepeatSetting = findViewById(R.id.itemRepeat);
		mItemRepeatSettingTap = mItemRepeatSetting
				.findViewById(R.id.buttonLayout);
		mItemRepeatSettingExtend = mItemRepeatSetting
				.findViewById(R.id.expandLayout);

		mItemRepeatSettingCheckMon = (CustomCheckItem) mItemRepeatSetting
				.findViewById(R.id.checkItemMon);
		mItemRepeatSettingCheckTue = (CustomCheckItem) mItemRepeatSetting
				.findViewById(R.id.checkItemTue);
		mItemRepeatSettingCheckWed = (CustomCheckItem) mItemRepeatSetting
				.findViewById(R.id.checkItemWed);
		mItemRepeatSettingCheckTur = (CustomCheckItem) mItemRepeatSetting
				.findViewById(R.id.checkItemTur);
		mItemRepeatSettingCheckFri = (CustomCheckItem) mItemRepeatSetting
				.findViewById(R.id.checkItemFri);
		mItemRepeatSettingCheckSat = (CustomCheckItem) mItemRepeatSetting
				.findViewById(R.id.checkItemSat);
		mItemRepeatSettingCheckSun = (CustomCheckItem) mItemRepeatSetting
				.findViewById(R.id.checkItemSun);
		// The repeat summary shares the id time with the time section; the lookup is scoped to the
		// repeat section so it finds its own text view.
		mItemRepeatSettingTxtPeriod = (TextView) mItemRepeatSetting
				.findViewById(R.id.time);

	}

	private void findForSettingViews() {
		mItemForSetting = findViewById(R.id.itemFor);
		mItemForSettingTap = mItemForSetting.findViewById(R.id.buttonLayout);
		mItemForSettingExtend = mItemForSetting.findViewById(R.id.expandLayout);

		mItemForSettingTxtForInfo = (TextView) mItemForSetting
				.findViewById(R.id.conditionNum);

	}

	/**
	 * Each section gets a header tap listener, plus change listeners on its wheels or check items
	 * that write into the data center.
	 */
	private void setListeners() {
		setTimingTypeListeners();
		setConditionSettingListeners();
		setTimingSettingListeners();
		setRepeatSettingListeners();
		setForSettingListeners();
	}

	/**
	 * In AC mode the toggle also shows or hides the condition section; in purifier mode it only
	 * updates the power flag.
	 */
	private void setTimingTypeListeners() {
		mToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (CustomTimingDetailView.isAC) {
							mItemConditionSetting
									.setVisibility(isChecked ? View.VISIBLE
											: View.GONE);
							mTimingDetailDataCenter.setmToggleChecked(isChecked);
						} else {
							// Reads the button itself rather than isChecked; both hold the same
							// value inside this callback.
							mTimingDetailDataCenter.mToggleChecked = mToggleButton.isChecked();
						}
					}
				});

	}

	/**
	 * Mode, temperature and wind wheels each write their new index into the data center and
	 * refresh the header icons and text.
	 */
	private void setConditionSettingListeners() {
		mItemConditionSettingTap.setOnClickListener(new OnExtendsListener(
				mItemConditionSettingExtend));

		mItemConditionSettingWheelMode
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {

						// Stores the mode index before any list change, so updateConditionLabel
						// below reads the new mode.
						mTimingDetailDataCenter.setmIndexOfWheelMode(newValue);
						/* Fan mode (index 3) only offers 25 degrees and no auto wind */
						if (newValue == 3) {
							TimingDetailDataCenter.mIndexOfWheelTemp = 0;
							TimingDetailDataCenter.mIndexOfWheelWind = 0;
							TimingDetailDataCenter.sTempMap.clear();
							TimingDetailDataCenter.sTempMap.add("25");
							TimingDetailDataCenter.sWindMap.remove(3);
							tempratrueAdapter.notifyDataChangedEvent();
							windAdapter.notifyDataChangedEvent();
						} else {
							// The size check means the lists are rebuilt only when leaving the fan
							// mode, not on every change between other modes; leaving it restores
							// auto wind at index 3, the full 16 to 30 temperature list, and index
							// 0 for both.
							if (TimingDetailDataCenter.sWindMap.size() < 4) {
								TimingDetailDataCenter.sWindMap
										.add(3,
												new WheelImageView.WheelImageViewRes(
														R.drawable.ic_timing_detail_wind_auto_gray,
														R.drawable.ic_timing_detail_wind_auto_large));
								TimingDetailDataCenter.mIndexOfWheelTemp = 0;
								TimingDetailDataCenter.mIndexOfWheelWind = 0;
								TimingDetailDataCenter.sTempMap.clear();
								for (int i = 16; i < 31; i++) {
									TimingDetailDataCenter.sTempMap
											.add(i + "");
								}
								windAdapter.notifyDataChangedEvent();
								tempratrueAdapter.notifyDataChangedEvent();
							}

						}
						updateConditionLabel();
					}
				});

		// Temperature and wind wheels change nothing but their own index and the header.
		mItemConditionSettingWheelTemp
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						mTimingDetailDataCenter.setmIndexOfWheelTemp(newValue);
						updateConditionLabel();
					}

				});

		mItemConditionSettingWheelWind
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						mTimingDetailDataCenter.setmIndexOfWheelWind(newValue);
						updateConditionLabel();
					}

				});
	}

	/**
	 * Hour and minute wheels update the data center and redraw only the time text.
	 */
	private void setTimingSettingListeners() {

		mItemTimeSettingTap.setOnClickListener(new OnExtendsListener(
				mItemTimeSettingExtend));

		mItemTimeSettingWheelHour
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						mTimingDetailDataCenter.setmIndexOfWheelHour(newValue);
						updateTimeLabel();
					}
				});

		mItemTimeSettingWheelMinute
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						mTimingDetailDataCenter
								.setmIndexOfWheelMinute(newValue);
						updateTimeLabel();
					}
				});

	}

	/**
	 * Each check item writes its own day slot: 0 is Monday and 6 is Sunday, matching
	 * mWeekDaysChecked.
	 */
	private void setRepeatSettingListeners() {

		mItemRepeatSettingTap.setOnClickListener(new OnExtendsListener(
				mItemRepeatSettingExtend));

		mItemRepeatSettingCheckMon
				.setOnCheckedChangeListener(new OnWeekDayCheckedListener(0));
		mItemRepeatSettingCheckTue
				.setOnCheckedChangeListener(new OnWeekDayCheckedListener(1));
		mItemRepeatSettingCheckWed
				.setOnCheckedChangeListener(new OnWeekDayCheckedListener(2));
		mItemRepeatSettingCheckTur
				.setOnCheckedChangeListener(new OnWeekDayCheckedListener(3));
		mItemRepeatSettingCheckFri
				.setOnCheckedChangeListener(new OnWeekDayCheckedListener(4));
		mItemRepeatSettingCheckSat
				.setOnCheckedChangeListener(new OnWeekDayCheckedListener(5));
		mItemRepeatSettingCheckSun
				.setOnCheckedChangeListener(new OnWeekDayCheckedListener(6));

	}

	private void setForSettingListeners() {
		mItemForSettingTap.setOnClickListener(new OnExtendsListener(
				mItemForSettingExtend));

	}
	
	/* Init */

	private void initData() {

		// Fills each section's widgets from the data center; editWithTimingItem calls it again
		// after parsing, so it must read state rather than reset it.
		initTimingTypeData();

		initConditionSettingData();

		initTimingSettingData();

		initRepeatSettingData();

		initForSettingData();

	}

	/**
	 * Syncs the toggle with the stored flag and hides the condition section for the off state.
	 */
	private void initTimingTypeData() {
		boolean checked = mTimingDetailDataCenter.ismToggleChecked();
		mToggleButton.setChecked(checked);
		if (!checked && mItemConditionSetting.getVisibility() != View.GONE) {
			mItemConditionSetting.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the device section: a select-all row first (only when the list has devices), then
	 * one row per Mac tagged with that Mac, so the select-all handler can walk children from
	 * position 1 onward.
	 */
	private void initForSettingData() {
		((LinearLayout) mItemForSettingExtend).removeAllViews();
		if(mTimingDetailDataCenter.getmMacs().size() > 0){
			final CustomCheckItem item = generateCustomCheckItem(
					getResources().getString(
							R.string.timing_detail_label_for_select_all),null);
			// The select-all row's tag is a Boolean flag, not a Mac; its handler reads it to
			// decide whether to apply the change to every row.
			item.setTag(true);
			item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// With the flag true, every device row and its Mac take the new state and the
					// count text is refreshed; otherwise the event only sets the flag back to true
					// and leaves the rows untouched.
					boolean act = (Boolean) item.getTag();
					if(act){
						int c  =((LinearLayout)mItemForSettingExtend ).getChildCount();
						for (int i = 1; i < c; i++) {
							CustomCheckItem temp = (CustomCheckItem)((LinearLayout)mItemForSettingExtend).getChildAt(i);
							Mac mac = (Mac)temp.getTag();
							mac.setChecked(isChecked);
							temp.setChecked(isChecked);
						}
						updateForLabel();
					}
					else{
						item.setTag(true);
					}

				}
			});
			item.setPadding(0, 5, 0, 5);
			((LinearLayout) mItemForSettingExtend).addView(item);
		}
		for (final Mac mac : mTimingDetailDataCenter.getmMacs()) {
			final CustomCheckItem item = generateCustomCheckItem(
					mac.getName(), mac);
			item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Mac mac = (Mac) item.getTag();
					mac.setChecked(isChecked);
					updateForLabel();
				}
			});
			((LinearLayout) mItemForSettingExtend).addView(item);
			// Set after the listener is attached, so for a ticked Mac the listener also runs and
			// refreshes the count.
			item.setChecked(mac.isChecked());
		}
		// Covers the empty list, where no row listener runs, so the header still shows a count of
		// 0.
		updateForLabel();
	}

	/**
	 * Creates a wrap-content check item; a null tag argument leaves the tag unset, which the
	 * select-all row then sets itself.
	 */
	private CustomCheckItem generateCustomCheckItem(String name, Object o) {
		CustomCheckItem item = new CustomCheckItem(getContext());
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		item.setLayoutParams(p);
		item.setLabel(name);
		if (o != null) {
			item.setTag(o);
		}

		return item;
	}

	/**
	 * The adapters take the static lists directly, so when the mode listener edits sTempMap or
	 * sWindMap it only has to notify the adapters to redraw.
	 */
	private void initConditionSettingData() {

		mItemConditionSettingWheelMode
				.setViewAdapter(new WheelDrawbleAdapter(getContext(),
						generateDefaultConditionSettingWheelModeData()));
		mItemConditionSettingWheelMode
				.setCenterDrawableWithLanguageCN(R.drawable.bg_timing_detail_wheel_center_rect_mode);

		// Stored in a field so the mode listener can notify it; the numeric arguments are passed
		// through to WheelTextAdapter unchanged, as for the time wheels.
		tempratrueAdapter = new WheelTextAdapter(getContext(),
				generateDefaultConditionSettingWheelTemperatureData(), 30, 0);
		mItemConditionSettingWheelTemp.setViewAdapter(tempratrueAdapter);
		mItemConditionSettingWheelTemp
				.setCenterDrawableWithLanguageCN(R.drawable.bg_timing_detail_wheel_center_rect_tempratrue);

		windAdapter = new WheelDrawbleAdapter(
				getContext(), generateDefaultConditionSettingWheelWindData());
		mItemConditionSettingWheelWind.setViewAdapter(windAdapter);
		mItemConditionSettingWheelWind
				.setCenterDrawableWithLanguageCN(R.drawable.bg_timing_detail_wheel_center_rect_wind);

		updateConditionLabel();
	}

	/**
	 * Builds the hour and minute wheels and moves them to the data center's indices, which default
	 * to the current time.
	 */
	private void initTimingSettingData() {

		mItemTimeSettingWheelHour.setViewAdapter(new WheelTextAdapter(
				getContext(), generateDefaultTimeSettingWheelHourData(), 30, 0));
		mItemTimeSettingWheelHour
				.setCenterDrawableWithLanguageCN(R.drawable.bg_timing_detail_wheel_center_rect_hour);
		// Done after the adapter is set, so the wheel has items to position on.
		mItemTimeSettingWheelHour.setCurrentItem(mTimingDetailDataCenter
				.getmIndexOfWheelHour());

		mItemTimeSettingWheelMinute.setViewAdapter(new WheelTextAdapter(
				getContext(), generateDefaultTimeSettingWheelMinuteData(), 30,
				0));
		mItemTimeSettingWheelMinute
				.setCenterDrawableWithLanguageCN(R.drawable.bg_timing_detail_wheel_center_rect_minute);
		mItemTimeSettingWheelMinute.setCurrentItem(mTimingDetailDataCenter
				.getmIndexOfWheelMinute());

		updateTimeLabel();

	}

	/**
	 * Labels come from sWeekNameMap; checked states come from the data center so an edited task
	 * shows its saved days.
	 */
	private void initRepeatSettingData() {
		mItemRepeatSettingCheckMon.setLabel(getResources().getString(
				TimingDetailDataCenter.sWeekNameMap.get(0)));
		mItemRepeatSettingCheckTue.setLabel(getResources().getString(
				TimingDetailDataCenter.sWeekNameMap.get(1)));
		mItemRepeatSettingCheckWed.setLabel(getResources().getString(
				TimingDetailDataCenter.sWeekNameMap.get(2)));
		mItemRepeatSettingCheckTur.setLabel(getResources().getString(
				TimingDetailDataCenter.sWeekNameMap.get(3)));
		mItemRepeatSettingCheckFri.setLabel(getResources().getString(
				TimingDetailDataCenter.sWeekNameMap.get(4)));
		mItemRepeatSettingCheckSat.setLabel(getResources().getString(
				TimingDetailDataCenter.sWeekNameMap.get(5)));
		mItemRepeatSettingCheckSun.setLabel(getResources().getString(
				TimingDetailDataCenter.sWeekNameMap.get(6)));
		mItemRepeatSettingCheckMon
				.setChecked(mTimingDetailDataCenter.mWeekDaysChecked[0]);
		mItemRepeatSettingCheckTue
				.setChecked(mTimingDetailDataCenter.mWeekDaysChecked[1]);
		mItemRepeatSettingCheckWed
				.setChecked(mTimingDetailDataCenter.mWeekDaysChecked[2]);
		mItemRepeatSettingCheckTur
				.setChecked(mTimingDetailDataCenter.mWeekDaysChecked[3]);
		mItemRepeatSettingCheckFri
				.setChecked(mTimingDetailDataCenter.mWeekDaysChecked[4]);
		mItemRepeatSettingCheckSat
				.setChecked(mTimingDetailDataCenter.mWeekDaysChecked[5]);
		mItemRepeatSettingCheckSun
				.setChecked(mTimingDetailDataCenter.mWeekDaysChecked[6]);
		updateRepeatLabel();
	}

	/* update */

	private void updateConditionLabel() {
		// Refreshes the condition header icons and temperature text, and the time text as well.
		mItemConditionSettingImgMode.setImageResource(mTimingDetailDataCenter
				.getCurrentModeBlueImgResid());
		mItemConditionSettingImgWind.setImageResource(mTimingDetailDataCenter
				.getCurrentWindBuleImgResid());
		mItemConditionSettingTxtTemp.setText(mTimingDetailDataCenter
				.getCurrentTempString());
		mItemTimeSettingTxtTime.setText(mTimingDetailDataCenter.time());
	}

	private void updateTimeLabel() {
		mItemTimeSettingTxtTime.setText(mTimingDetailDataCenter.time());
	}

	/**
	 * Wraps long summaries: a country of CN allows 9 characters, any other 12. Past that limit one
	 * character is replaced by a line break through replace; an out-of-range position ends up in
	 * the catch and the label keeps its old text.
	 */
	private void updateRepeatLabel() {
		try {
			if (getLanguage().equalsIgnoreCase("CN")) {
				if (mTimingDetailDataCenter.weekString().length() > 9) {
					mItemRepeatSettingTxtPeriod.setText(replace(
							mTimingDetailDataCenter.weekString(), 9, "\n"));
				} else {
					mItemRepeatSettingTxtPeriod
							.setText(mTimingDetailDataCenter.weekString());
				}

			} else {
				if (mTimingDetailDataCenter.weekString().length() > 12) {
					mItemRepeatSettingTxtPeriod.setText(replace(
							mTimingDetailDataCenter.weekString(), 12, "\n"));
				} else {
					mItemRepeatSettingTxtPeriod
							.setText(mTimingDetailDataCenter.weekString());
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the ticked device count followed by the AC or purifier suffix, e.g. 2 ticked air
	 * conditioners give "2" plus the fix suffix.
	 */
	public void updateForLabel() {
		mItemForSettingTxtForInfo
				.setText(new StringBuilder(String.valueOf(
						mTimingDetailDataCenter.getMacForAmount())).append(
						getResources().getString(
								CustomTimingDetailView.isAC ? R.string.timing_detail_label_for_fix
										: R.string.timing_detail_label_for_pur))
						.toString());
	}

	/* Interface */

	private class OnExtendsListener implements OnClickListener {

		/**
		 * The body this header toggles; onClick compares it by identity with the four section
		 * bodies to know which section was tapped.
		 */
		View mExtendsView;

		public OnExtendsListener(View v) {
			mExtendsView = v;
		}

		@Override
		public void onClick(View v) {
			// Flips the tapped body first; the branch below then closes the other bodies and
			// resets the other headers' backgrounds.
			mExtendsView
					.setVisibility(mExtendsView.getVisibility() == View.GONE ? View.VISIBLE
							: View.GONE);

			// Condition and time taps clear both open-state flags, so the next repeat or for tap
			// shows those headers as closed.
			if (mExtendsView == mItemConditionSettingExtend) {
				repeatIsShow = false;
				forIsShow = false;
				AnimUtils.startAnim(getContext(), mItemConditionSettingExtend,
						false);
				mItemForSettingExtend.setVisibility(View.GONE);
				mItemForSettingTap
						.setBackgroundResource(R.drawable.bg_timing_detail_item_normal);
				mItemRepeatSettingTap
						.setBackgroundResource(R.drawable.bg_timing_detail_item_normal);
				mItemTimeSettingExtend.setVisibility(View.GONE);
				mItemRepeatSettingExtend.setVisibility(View.GONE);
			} else if (mExtendsView == mItemForSettingExtend) {
				// The header background mirrors the state after this tap: highlighted when
				// opening, normal when closing.
				if (forIsShow == true) {
					mItemForSettingTap
							.setBackgroundResource(R.drawable.bg_timing_detail_item_normal);
				} else {
					mItemForSettingTap
							.setBackgroundResource(R.drawable.bg_timing_detail_item_normal1);
				}
				forIsShow = !forIsShow;
				repeatIsShow = false;
				AnimUtils.startAnim(getContext(), mItemForSettingExtend, false);
				mItemConditionSettingExtend.setVisibility(View.GONE);
				mItemRepeatSettingTap
						.setBackgroundResource(R.drawable.bg_timing_detail_item_normal);
				mItemTimeSettingExtend.setVisibility(View.GONE);
				mItemRepeatSettingExtend.setVisibility(View.GONE);
			} else if (mExtendsView == mItemTimeSettingExtend) {
				repeatIsShow = false;
				forIsShow = false;
				AnimUtils
						.startAnim(getContext(), mItemTimeSettingExtend, false);
				mItemForSettingTap
						.setBackgroundResource(R.drawable.bg_timing_detail_item_normal);
				mItemConditionSettingExtend.setVisibility(View.GONE);
				mItemRepeatSettingTap
						.setBackgroundResource(R.drawable.bg_timing_detail_item_normal);
				mItemForSettingExtend.setVisibility(View.GONE);
				mItemRepeatSettingExtend.setVisibility(View.GONE);
			} else if (mExtendsView == mItemRepeatSettingExtend) {
				if (repeatIsShow) {
					mItemRepeatSettingTap
							.setBackgroundResource(R.drawable.bg_timing_detail_item_normal);
				} else {
					mItemRepeatSettingTap
							.setBackgroundResource(R.drawable.bg_timing_detail_item_normal1);
				}
				repeatIsShow = !repeatIsShow;
				forIsShow = false;
				// Unlike the other sections, the repeat body is animated with the flag true.
				AnimUtils.startAnim(getContext(), mItemRepeatSettingExtend,
						true);
				mItemForSettingTap
						.setBackgroundResource(R.drawable.bg_timing_detail_item_normal);
				mItemConditionSettingExtend.setVisibility(View.GONE);
				mItemForSettingExtend.setVisibility(View.GONE);
				mItemTimeSettingExtend.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Links one week-day check item to its slot in the data center, then refreshes the repeat
	 * summary.
	 */
	private class OnWeekDayCheckedListener implements
			CompoundButton.OnCheckedChangeListener {

		private int mIndex;

		public OnWeekDayCheckedListener(int index) {
			mIndex = index;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mTimingDetailDataCenter.setWeekDayChecked(mIndex, isChecked);
			updateRepeatLabel();
		}

	}

	/* Generate */

	private List<WheelImageView.WheelImageViewRes> generateDefaultConditionSettingWheelModeData() {
		// Each generator returns the shared static list itself, not a copy, so the wheels see
		// later edits to it.
		return TimingDetailDataCenter.sModeMap;
	}

	private List<String> generateDefaultConditionSettingWheelTemperatureData() {
		return TimingDetailDataCenter.sTempMap;
	}

	private List<WheelImageView.WheelImageViewRes> generateDefaultConditionSettingWheelWindData() {
		return TimingDetailDataCenter.sWindMap;
	}

	private List<String> generateDefaultTimeSettingWheelHourData() {
		return TimingDetailDataCenter.sHourMap;
	}

	private List<String> generateDefaultTimeSettingWheelMinuteData() {
		return TimingDetailDataCenter.sMinuteMap;
	}

	/* public method */

	public TimingDetailDataCenter getmTimingDetailDataCenter() {
		return mTimingDetailDataCenter;
	}

	public void setmTimingDetailDataCenter(
			TimingDetailDataCenter mTimingDetailDataCenter) {
		this.mTimingDetailDataCenter = mTimingDetailDataCenter;
	}

	/**
	 * Parses the item into the data center without touching any widgets; call refreshUi or
	 * editWithTimingItem to show the result.
	 */
	public void setTimingDetaiDataCenter(TimingItem item) {
		mTimingDetailDataCenter.parseTimingItem(item);
	}

	/**
	 * Redraws all four headers from the data center; wheels and check items are not repositioned.
	 */
	public void refreshUi() {
		updateConditionLabel();
		updateForLabel();
		updateRepeatLabel();
		updateTimeLabel();

	}

	/**
	 * Sends without a callback.
	 */
	public void save() {
		save(null);
	}

	public void setTaskId(String id) {
		mTaskId = id;
	}

	/**
	 * Converts the current selection with the stored task id and hands it, with the session from
	 * AppContext, to RequestSender.
	 */
	public void save(ReqDataTask.RequestInterface r) {
		TimingItem item = mTimingDetailDataCenter.convert(mTaskId);
		RequestSender.setWeektimingTask(getContext(), mAppContext.loginInfo
				.getSession(), item, r);
	}

	/**
	 * Loads a saved task: a new data center starts from the current time and no ticked days, the
	 * item overwrites those fields, the wheels and sections are set from the result, and the
	 * device count is redrawn.
	 */
	public void editWithTimingItem(TimingItem item) {
		// The new data center still shares the static temperature and wind indices and the static
		// device lists with the old one.
		initTimingDataCenter();
		mTimingDetailDataCenter.parseTimingItem(item);
		// The condition wheels follow the item too. Moving the mode wheel may restore or shrink
		// the temperature and wind lists and reset their indices, so the commands are read again.
		mItemConditionSettingWheelMode.setCurrentItem(mTimingDetailDataCenter.getmIndexOfWheelMode());
		mTimingDetailDataCenter.parseCommands(item);
		mItemConditionSettingWheelTemp.setCurrentItem(mTimingDetailDataCenter.getmIndexOfWheelTemp());
		mItemConditionSettingWheelWind.setCurrentItem(mTimingDetailDataCenter.getmIndexOfWheelWind());
		// Pushes the parsed time, week days, toggle and device ticks into the widgets; the device
		// rows are rebuilt from mMacs with their parsed ticks.
		initData();
		updateForLabel();
	}

	/**
	 * Collapses every section and moves all wheels to their first entry; the toggle and week check
	 * items are turned off through setChecked, so their change listeners decide what the data
	 * center records.
	 */
	public void reSetInitializtion() {

		// Turning the toggle off runs its listener, which clears the data center's power flag and,
		// in AC mode, hides the condition section.
		mToggleButton.setChecked(false);
		mItemConditionSettingExtend.setVisibility(View.GONE);
		mItemTimeSettingExtend.setVisibility(View.GONE);
		mItemRepeatSettingExtend.setVisibility(View.GONE);
		mItemForSettingExtend.setVisibility(View.GONE);

		mItemTimeSettingWheelHour.setCurrentItem(0);
		mItemTimeSettingWheelMinute.setCurrentItem(0);

		mItemConditionSettingWheelMode.setCurrentItem(0);
		mItemConditionSettingWheelTemp.setCurrentItem(0);
		mItemConditionSettingWheelWind.setCurrentItem(0);

		// After resetting positions, every wheel is made cyclic, so scrolling past the end wraps
		// to the start.
		mItemTimeSettingWheelHour.setCyclic(true);
		mItemTimeSettingWheelMinute.setCyclic(true);
		mItemConditionSettingWheelMode.setCyclic(true);
		mItemConditionSettingWheelTemp.setCyclic(true);
		mItemConditionSettingWheelWind.setCyclic(true);
		
		// Shows the single-run summary directly instead of rebuilding it with weekString.
		mItemRepeatSettingTxtPeriod.setText(R.string.single);
		mItemRepeatSettingCheckMon.setChecked(false);
		mItemRepeatSettingCheckTue.setChecked(false);
		mItemRepeatSettingCheckWed.setChecked(false);
		mItemRepeatSettingCheckTur.setChecked(false);
		mItemRepeatSettingCheckFri.setChecked(false);
		mItemRepeatSettingCheckSat.setChecked(false);
		mItemRepeatSettingCheckSun.setChecked(false);
	}

	/**
	 * Replaces the character at 1-based position index with s: replace("abcdefghijk", 9, "\n")
	 * keeps "abcdefgh", drops "i", and appends "jk".
	 */
	public static String replace(String targ, int index, String s)
			throws Throwable {
		String tempStr = null;
		try {
			// An index of 0, or one beyond the string length, makes substring throw; any such
			// exception is turned into a Throwable for the caller.
			tempStr = targ.substring(0, index - 1) + s
					+ targ.substring(index, targ.length());

		} catch (Exception e) {
			throw new Throwable("替换的位数大于字符串的位数");
		}

		return tempStr;
	}

	/**
	 * Returns the country code of the resource locale, e.g. "CN", which updateRepeatLabel compares
	 * with CN to choose the wrap width.
	 */
	private String getLanguage() {
		String c = this.getResources().getConfiguration().locale.getCountry();
		return c;
	}

}
