/*
 * Builds the rows of a list of sleep curves, each showing a name, a start-to-end time, weekday
 * labels and a curve drawing, plus a download button. initUsedLine runs from the constructor and
 * marks lines as already downloaded by matching their ids against a string kept in shared
 * preferences. A successful download appends to that same string, so the next initUsedLine marks
 * the line again. Tapping the drawing stores the line on the app context and opens
 * SleepCurveShopInfo with its id. The dialog builder and the preferences helper are shared by
 * every row's callbacks.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.bean.Temperature;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.ui.SleepCurveShopInfo;
import com.galdarix.internet.conditioner.v2.app.widget.SleepShopLine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class SleepCurveShopAdapter extends BaseAdapter {
	private static final String TAG = "SleepCurveShopAdapter";
	private SharedPreferencesUtil spUtil;
	private ArrayList<SleepLine> sleeps;
	private Context context;
	private AppContext app;
	private int width;
	/**
	 * Entries of the stored download string split on commas, each of the form "localId:curveId".
	 */
	private String[] idsArr;
	private DisplayMetrics dm;
	/**
	 * One builder is reused for both success and error messages, so each use sets a new message
	 * and button before show.
	 */
	private AlertDialog.Builder dialog;

	public SleepCurveShopAdapter(Context context, ArrayList<SleepLine> sleeps_sys, AppContext app, DisplayMetrics dm) {
		super();
		spUtil = SharedPreferencesUtil.getInstance(context);
		this.sleeps = sleeps_sys;
		initUsedLine(context, sleeps);
		this.context = context;
		this.app = app;
		this.dm = dm;
		dialog = new AlertDialog.Builder(context);
	}

	@Override
	public int getCount() {
		return sleeps.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the SleepLine, so callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SleepShop holder;
		if (convertView != null) {
			// A recycled row already carries its holder in the tag, so the lookups below run once
			// per inflated view.
			holder = (SleepShop) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_sleepcurve_shop, null);
			holder = new SleepShop();

			convertView.setTag(holder);

			holder.name = (TextView) convertView.findViewById(R.id.sleep_curver_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.sleep_curver_item_time);
			holder.date = (TextView) convertView.findViewById(R.id.sleep_curver_item_date);
			holder.down = (Button) convertView.findViewById(R.id.sleep_curve_item_down);
			holder.image = (SleepShopLine) convertView.findViewById(R.id.sleep_curver_item_image);
		}
		
		holder.down.setVisibility(View.VISIBLE);
		final SleepLine sleepLine = (SleepLine) sleeps.get(position);
		// The tag lets the async download callback check whether this recycled button still shows
		// the same line.
		holder.down.setTag(sleepLine);
		String weeks = sleepLine.getWeek();
		// Week is comma-separated digits where 1 to 7 map to Monday to Sunday; "1,3" gives the
		// Monday and Wednesday strings, each followed by a space, and other values are skipped.
		String[] whichDays = weeks.split(",");
		final StringBuilder sb = new StringBuilder();

		if (whichDays.length > 0) {
			for (String week : whichDays) {
				if (week.equals("1")) {
					sb.append(context.getString(R.string.string_monday)).append(" ");
				} else if (week.equals("2")) {
					sb.append(context.getString(R.string.string_tuesday)).append(" ");
				} else if (week.equals("3")) {
					sb.append(context.getString(R.string.string_wednesday)).append(" ");
				} else if (week.equals("4")) {
					sb.append(context.getString(R.string.string_thursday)).append(" ");
				} else if (week.equals("5")) {
					sb.append(context.getString(R.string.string_friday)).append(" ");
				} else if (week.equals("6")) {
					sb.append(context.getString(R.string.string_saturday)).append(" ");
				} else if (week.equals("7")) {
					sb.append(context.getString(R.string.string_sunday)).append(" ");
				}
			}
		}

		// Data is a flat list of "time,temperature" pairs
		String data = sleepLine.getData();
		String[] datas = data.split(",");
		ArrayList<Temperature> temperatures = new ArrayList<Temperature>();
		Temperature temperature;
		// Even indexes are times and the next index is the value, so "22:00,26,22:30,25" yields
		// two points.
		for (int i = 0; i < datas.length; i++) {
			if (i % 2 == 0) {
				temperature = new Temperature(datas[i], Integer.valueOf(datas[i + 1]));
				temperatures.add(temperature);
			}
		}

		// Pad the curve to 48 half-hour slots, continuing the time after the last point
		ArrayList<Temperature> temps = new ArrayList<Temperature>();
		// Fills exactly 48 half-hour slots; slots past the parsed points get a time 30 minutes
		// after the previous slot and a value of 0.
		for (int i = 0; i < 48; i++) {
			if (i <= temperatures.size() - 1) {
				temperature = temperatures.get(i);
			} else {
				// Reads the previous padded entry, so padding chains from the last parsed point:
				// "07:00" gives "07:30", then "08:00".
				String lastTime = temps.get(i - 1).time;
				String[] hour_minutes = lastTime.split(":");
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
					// Half past 23 rolls over to hour 0, so "23:30" becomes "00:00".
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
		
		sleepLine.setTemperatures(temps);
		
		holder.name.setText(sleepLine.getName());
		holder.name.setSingleLine(true);
		holder.name.setMaxEms(5);
		holder.name.setSelected(true);
		// Marquee scrolling needs the single-line, selected and focusable settings set around it.
		holder.name.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		holder.name.setFocusableInTouchMode(true);
		// Shows the first and last parsed times, such as "22:00-07:00", and relies on data holding
		// at least one pair.
		holder.time.setText((new StringBuilder()).append(temperatures.get(0).time).append("-").append(temperatures.get(temperatures.size() - 1).time).toString());
		// Weekday labels are wrapped in parentheses only when at least one digit mapped to a day.
		if (!"".equals(sb.toString().trim())) {
			holder.date.setText("(" + sb.toString() + ")");
		} else {
			holder.date.setText("");
		}
		holder.image.setType(0);
		holder.image.setData(temperatures, this.dm);
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The line travels through the app context, while only its id goes in the intent.
				app.sleepLine = sleepLine;
				Intent intent = new Intent(context, SleepCurveShopInfo.class);
				intent.putExtra("id", sleepLine.getId());
				context.startActivity(intent);
			}
		});

		if (sleepLine.isExecute) {
			holder.down.setBackgroundResource(R.drawable.sleepcurve_isdown);
			holder.down.setText(context.getString(R.string.string_downloaded));
			// A downloaded line's button shows the downloaded state and stops taking clicks.
			holder.down.setClickable(false);
		} else {
			holder.down.setBackgroundResource(R.drawable.sleepcurve_down);
			holder.down.setText(context.getString(R.string.string_download));
		}

		if (!sleepLine.isExecute) {
			holder.down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RequestSender.sendAddSleepLine(context, app.loginInfo.getSession(), sleepLine, new ReqDataTask.RequestInterface() {

						@Override
						public void onReqError(AppException e) {
							e.makeToast(context, app.isVirtual);
						}

						@Override
						public void onReqSuccess(InputStream result) {
							try {
								Map<String, String> returnInfo = XMLParserUtil.parserAddSleepCurveInfo(result);
								// The parsed "error" value "ERROR_OK" marks success; anything else
								// is shown as an error message.
								if (returnInfo.get("error").equals("ERROR_OK")) {
									// Only updates the button if it has not been recycled for
									// another line meanwhile.
									if (holder.down.getTag() == sleepLine) {
										holder.down.setBackgroundResource(R.drawable.sleepcurve_isdown);
										holder.down.setText(context.getString(R.string.string_downloaded));
										holder.down.setClickable(false);
									}
									sleeps.get(position).isExecute = true;
									dialog.setMessage(context.getString(R.string.string_sleep_line_download_success));

									String ids = spUtil.getDownSleepCurveIDS();
									String curve_id = (String) returnInfo.get("curve_id");
									// Appends "localId:curveId,", which initUsedLine later splits;
									// "5:12," plus id 7 and curve 20 becomes "5:12,7:20,".
									ids += sleepLine.getId() + ":" + curve_id + ",";
									spUtil.saveDownSleepCurveIDS(ids);
									dialog.setNegativeButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									});
									dialog.show();
								} else {
									String error = returnInfo.get("error");
									// The error code, lowercased, is looked up as a string
									// resource name; 0 means no such resource, so error_other is
									// shown instead.
									int id = ResourceUtil.getStringId(context, error.toLowerCase());
									dialog.setMessage(context.getString(id == 0 ? ResourceUtil.getStringId(context, "error_other") : id));
									dialog.setNegativeButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									});
									dialog.show();
								}
							} catch (Exception e) {
								// Parse failures are only printed, and no dialog appears.
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
		return convertView;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public void setWidth(int px) {
		width = px;
	}

	/**
	 * Replaces the list, clears every line's downloaded flag, then sets it for each line whose id
	 * matches the part before ':' of any stored entry.
	 */
	public void initUsedLine(Context context, ArrayList<SleepLine> sleepList) {
		this.sleeps = sleepList;
		String ids = this.spUtil.getDownSleepCurveIDS();
		for (SleepLine sleep : sleeps) {
			// Clearing first means a line counts as downloaded only if the current stored string
			// lists it.
			sleep.isExecute = false;
		}
		idsArr = ids.split(",");
		for (String id : idsArr) {
			for (SleepLine sleep : sleeps) {
				if (id.split(":")[0].equals(sleep.getId())) {
					sleep.isExecute = true;
				}
			}
		}
	}

}
