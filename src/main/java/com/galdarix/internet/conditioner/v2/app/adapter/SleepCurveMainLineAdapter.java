/*
 * Adapter for a list of sleep curves: each row parses the curve's comma-separated time/temperature
 * data, draws it in a SleepShopLine chart and shows its time range. Tapping the chart puts the
 * curve in a field of the shared AppContext and opens SleepCurveActivity. Switching the row's
 * toggle sends a request to run or cancel the curve, either on every device of the current group
 * or on the current device alone. When the request answers, a dialog shows the result and its
 * confirm button sets the toggle. One AlertDialog.Builder is shared by all rows and all replies.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.bean.Temperature;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.ui.SleepCurveActivity;
import com.galdarix.internet.conditioner.v2.app.widget.SleepShopLine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class SleepCurveMainLineAdapter extends BaseAdapter {

	private static final String TAG = "SleepCurveAllLineAdapter";
	private Context context;
	private AppContext app;
	private SharedPreferencesUtil spUtil;
	/**
	 * Reused for every dialog this adapter shows, so each show() builds from whatever title,
	 * message and negative button were set on it last.
	 */
	private AlertDialog.Builder dialog;
	/**
	 * Passed to the chart's setData so it can size the curve to the screen.
	 */
	private DisplayMetrics dm;
	/**
	 * Rows are read from this list by index, and setSleepList can swap it for another list.
	 */
	private ArrayList<SleepLine> sleeps;
	private int width;
	private Activity activity;

	public SleepCurveMainLineAdapter(Context context,
			ArrayList<SleepLine> sleeps, AppContext app, Activity activity,
			DisplayMetrics dm) {
		this.context = context;
		this.sleeps = sleeps;
		this.app = app;
		this.dm = dm;
		dialog = new AlertDialog.Builder(context);
		this.activity = activity;
		this.spUtil = SharedPreferencesUtil.getInstance(context);
	}

	@Override
	public int getCount() {
		return sleeps.size();
	}

	/**
	 * Returns the row index, not the SleepLine, so callers must look the curve up in sleeps
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// A fresh row is inflated on every call, so the toggle state and both click listeners
		// below are bound again each time.
		View view = View.inflate(context, R.layout.item_sleepcurve_main
				, null);
		final TextView name = (TextView) view
				.findViewById(R.id.sleep_curver_item_name);
		final TextView time = (TextView) view
				.findViewById(R.id.sleep_curver_item_time);
		final ToggleButton toggle = (ToggleButton) view
				.findViewById(R.id.sleep_curve_item_toggle);
		final SleepShopLine image = (SleepShopLine) view.
				findViewById(R.id.sleep_curver_item_image);
		final SleepLine sleepLine = sleeps.get(position);
		toggle.setVisibility(View.VISIBLE);
		// Every row starts with its toggle shown as checked, whatever the curve's state on the
		// device.
		toggle.setChecked(true);
		String data = sleepLine.getData();
		// Data alternates time and temperature, e.g. "22:00,26,22:30,25" parses into the two
		// points (22:00, 26) and (22:30, 25). Each even index is a time, and the index after it
		// holds that time's temperature.
		String[] datas = data.split(",");
		ArrayList<Temperature> temperatures = new ArrayList<Temperature>();
		for (int i = 0; i < datas.length; i++) {
			if (i % 2 == 0) {
				temperatures.add(new Temperature(datas[i], Integer.valueOf(datas[i + 1])));
			}
		}

		// pad the curve to 48 half-hour points, continuing the time from the last one
		ArrayList<Temperature> temps = new ArrayList<Temperature>();
		for (int i = 0; i < 48; i++) {
			Temperature temperature = null;
			// Slots covered by parsed points take them as they are; if there are more than 48
			// parsed points, only the first 48 reach temps.
			if (i <= temperatures.size() - 1) {
				temperature = temperatures.get(i);
			} else {
				// Each synthesized slot is half an hour after the slot before it and has
				// temperature 0. For example, "22:00" gives "22:30", and "23:30" gives "00:00"
				// because hours is not below 23.
				String[] hour_minutes = temps.get(i - 1).time.split(":");
				Integer hours = Integer.valueOf(hour_minutes[0]);
				Integer minutes = Integer.valueOf(hour_minutes[1]);
				String minute = null;
				String hour = null;
				if (minutes == 0) {
					minute = String.format("%02d", 30);
					if (hours <= 23) {
						hour = String.format("%02d", hours);
					}
				} else if (minutes == 30) {
					minute = String.format("%02d", 0);
					if (hours < 23) {
						hour = String.format("%02d", hours + 1);
					} else {
						hour = String.format("%02d", 0);
					}

				}
				temperature = new Temperature(hour + ":" + minute, 0);

			}
			temps.add(temperature);

		}
		// The padded 48-slot list is stored on the SleepLine, while the time label and the chart
		// below use only the parsed points.
		sleepLine.setTemperatures(temps);
		name.setText(sleepLine.getName());
		name.setSingleLine(true);
		name.setSelected(true);
		// A marquee only scrolls when the text is single-line and the view is selected, which is
		// why the two calls above come first.
		name.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		name.setFocusableInTouchMode(true);
		// Shows the first and last parsed times, e.g. "(22:00-22:30)". This needs at least one
		// parsed point.
		time.setText("(" + temperatures.get(0).time + "-"
				+ temperatures.get(temperatures.size() - 1).time + ")");
		image.setType(1);
		image.setData(temperatures, dm);
		image.setExecutivePoint(sleepLine.getTime());
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen curve goes through the shared AppContext field, not through the
				// Intent. The current activity is finished only if the constructor was given one.
				app.sleepLine = sleepLine;
				Intent intent = new Intent(context,
						SleepCurveActivity.class);
				context.startActivity(intent);
				if (activity != null) {
					activity.finish();
				}
			}
		});
		toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Group group = app.getCurrentGroup();
				// By the time onClick runs, the ToggleButton has already flipped itself, so
				// checked is the state the user just asked for.
				final boolean checked = toggle.isChecked();
				// A virtual session shows a permission message and sets the toggle back to how it
				// was before the click, so no request is sent.
				if (app.isVirtual) {
					toggle.setChecked(checked);
					dialog.setMessage(context
							.getString(R.string.string_insufficient_permissions));
					dialog.setNegativeButton(
							context.getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
					if (!checked) {
						toggle.setChecked(true);
					} else {
						toggle.setChecked(false);
					}
					return;
				}

				// A toggle switched off cancels the curve, and one switched on runs it.
				if (!checked) {
					sendUnExecuteSleepLine(toggle, sleepLine, group);
				} else {
					sendExecuteSleepLine(toggle, sleepLine, group);
				}
			}

		});
		return view;
	}

	/***
	 * do not execute sleep curve
	 * 
	 * @param toggle
	 * @param sleepLine
	 * @param group
	 */
	private void sendUnExecuteSleepLine(final ToggleButton toggle,
			final SleepLine sleepLine, final Group group) {
		String mac = "";
		// In group-control mode, the non-empty MACs of the group are joined with commas and the
		// last comma is cut off. For example, "A", "" and "B" give "A,B". If no device has a MAC,
		// mac stays as the empty string. Otherwise only the current device's MAC is used.
		if (spUtil.getIsControlByGroup()) {
			StringBuffer sb = new StringBuffer();
			ArrayList<Device> devList = group.getDevList();

			for (Device devStInfo : devList) {
				if (!(devStInfo.mac == null || "".equals(devStInfo.mac))) {
					sb.append(devStInfo.mac + ",");
				}
			}

			if (sb.length() > 0) {
				mac = sb.toString().substring(0, sb.length() - 1);
			}
		} else {
			mac = app.getCurrentDev().mac;
		}
		// Sends the session, the MAC list and the curve id. The XML reply is parsed into a map
		// whose "error" entry decides which dialog is shown.
		RequestSender.sendUnExecuteSleepLineByMac(context,
				app.loginInfo.getSession(), mac, sleepLine.getId(),
				new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream in) {
						try {
							Map<String, String> resultInfo = XMLParserUtil
									.parserUpdateSleepCurveInfo(in);
							// On "ERROR_OK", confirming the dialog leaves the toggle off.
							if (resultInfo.get("error").equals("ERROR_OK")) {
								dialog.setTitle(context
										.getString(R.string.string_func_name_yyqx));
								dialog.setMessage(context
										.getString(R.string.cancel_cur_ok));
								dialog.setNegativeButton(
										context.getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												toggle.setChecked(false);
											}

										});
								dialog.show();
							} else {
								String error_info = resultInfo.get("error");
								dialog.setTitle(context
										.getString(R.string.string_func_name_yyqx));
								// The error code, lowercased, is looked up as a string resource
								// name. If no resource has that name, the message falls back to
								// "error_other". Confirming turns the toggle back on, undoing the
								// user's switch.
								int id = ResourceUtil.getStringId(context,
										error_info.toLowerCase());
								dialog.setMessage(context.getString(id != 0 ? id
										: ResourceUtil.getStringId(context, "error_other")));
								dialog.setNegativeButton(
										context.getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												toggle.setChecked(true);
											}

										});
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A reply that fails to parse is shown as "error_other" and sets the
							// toggle back on, just like a server error.
							dialog.setTitle(context
									.getString(R.string.string_func_name_yyqx));
							dialog.setMessage(context.getString(ResourceUtil
									.getStringId(context, "error_other")));
							dialog.setNegativeButton(
									context.getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											toggle.setChecked(true);
										}

									});
							dialog.show();
						}
					}

					@Override
					public void onReqError(AppException e) {
						// A failed request only shows a toast, and the toggle keeps the state the
						// user chose.
						e.makeToast(context, app.isVirtual);
					}
				});
	}

	/***
	 * execute sleep curve
	 * 
	 * @param toggle
	 * @param sleepLine
	 * @param group
	 */
	private void sendExecuteSleepLine(final ToggleButton toggle,
			final SleepLine sleepLine, final Group group) {
		String mac = "";
		if (spUtil.getIsControlByGroup()) {
			StringBuffer sb = new StringBuffer();
			ArrayList<Device> devList = group.getDevList();

			for (Device devStInfo : devList) {
				if (!(devStInfo.mac == null || "".equals(devStInfo.mac))) {
					sb.append(devStInfo.mac + ",");
				}
			}

			if (sb.length() > 0) {
				mac = sb.toString().substring(0, sb.length() - 1);
			}
		} else {
			mac = app.getCurrentDev().mac;
		}
		// Same request and reply handling as the cancel path, but with the toggle states reversed.
		// Success leaves the toggle checked, while a server error or a parse failure unchecks it.
		RequestSender.sendExecuteSleepLineByMac(context,
				app.loginInfo.getSession(), mac, sleepLine.getId(),
				new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream in) {
						try {
							Map<String, String> resultInfo = XMLParserUtil
									.parserUpdateSleepCurveInfo(in);
							if (resultInfo.get("error").equals("ERROR_OK")) {
								dialog.setTitle(context
										.getString(R.string.string_func_name_yyqx));
								dialog.setMessage(context
										.getString(R.string.set_cur_ok));
								dialog.setNegativeButton(
										context.getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												toggle.setChecked(true);
											}

										});
								dialog.show();
							} else {
								String error_info = resultInfo.get("error");
								dialog.setTitle(context
										.getString(R.string.string_func_name_yyqx));
								int id = ResourceUtil.getStringId(context,
										error_info.toLowerCase());
								dialog.setMessage(context.getString(id != 0 ? id
										: ResourceUtil.getStringId(context, "error_other")));
								dialog.setNegativeButton(
										context.getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												toggle.setChecked(false);
											}

										});
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							dialog.setTitle(context
									.getString(R.string.string_func_name_yyqx));
							dialog.setMessage(context.getString(ResourceUtil
									.getStringId(context, "error_other")));
							dialog.setNegativeButton(
									context.getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											toggle.setChecked(false);
										}

									});
							dialog.show();
						}
					}

					@Override
					public void onReqError(AppException e) {
						e.makeToast(context, app.isVirtual);
					}
				});
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is dropped here and never passed to BaseAdapter.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * set line's width
	 * 
	 * @param px
	 */
	public void setWidth(int px) {
		width = px;
	}

	/**
	 * update list data
	 * 
	 * @param listSleepLine
	 */
	public void setSleepList(ArrayList<SleepLine> listSleepLine) {
		// Only the list reference is replaced. The list view refreshes only after the caller calls
		// notifyDataSetChanged.
		this.sleeps = listSleepLine;
	}
}
