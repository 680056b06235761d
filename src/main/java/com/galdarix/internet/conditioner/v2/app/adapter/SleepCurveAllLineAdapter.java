/*
 * Binds saved sleep curves to rows showing a name, the scheduled weekdays, a time span, a small
 * chart and an on/off toggle. For each row, getView parses the curve's comma-separated week and
 * time/value data, pads the points to 48 half-hour slots and stores them on the SleepLine. Tapping
 * the chart publishes the curve through app.sleepLine and opens SleepCurveActivity. Flipping the
 * toggle sends an execute or cancel request for the current device or for every device in the
 * current group; a confirmation dialog then sets the toggle and the curve's isExecute flag.
 * setExe_ids marks curves that are already running.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.annotation.SuppressLint;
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

/**
 * 
 * 描述:Sleep适配器
 *
 */
public class SleepCurveAllLineAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<SleepLine> sleeps;
	private AppContext app;
	private DisplayMetrics dm;
	private static final String TAG = "SleepCurveAllLineAdapter";
	private int width;
	private String[] exe_ids;
	/**
	 * One builder is shared by both requests; each response resets its title, message and button
	 * before show.
	 */
	private AlertDialog.Builder dialog;
	private SharedPreferencesUtil spUtil;

	public SleepCurveAllLineAdapter(Context context,
			ArrayList<SleepLine> sleeps, AppContext app, DisplayMetrics dm) {
		this.context = context;
		this.sleeps = sleeps;
		this.app = app;
		this.dm = dm;
		dialog = new AlertDialog.Builder(context);
		spUtil = SharedPreferencesUtil.getInstance(context);
	}

	@Override
	public int getCount() {
		return sleeps.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SleepCurveAll holder;

		// Rows are recycled: a reused view carries its SleepCurveAll holder in its tag, while a
		// new one is inflated and tagged before its child views are looked up.
		if (convertView != null) {
			holder = (SleepCurveAll) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_sleepcurve_shop, null);
			holder = new SleepCurveAll();
			convertView.setTag(holder);

			holder.name = (TextView) convertView
					.findViewById(R.id.sleep_curver_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.sleep_curver_item_time);
			holder.date = (TextView) convertView
					.findViewById(R.id.sleep_curver_item_date);
			holder.image = (SleepShopLine) convertView
					.findViewById(R.id.sleep_curver_item_image);
			holder.toggle = (ToggleButton) convertView
					.findViewById(R.id.sleep_curve_item_toggle);
		}

		final SleepLine sleepLine = this.sleeps.get(position);
		// Toggle state is always rewritten from isExecute, because a recycled row may still show
		// the state of another curve.
		holder.toggle.setVisibility(View.VISIBLE);
		if (sleepLine.isExecute) {
			holder.toggle.setChecked(true);
		} else {
			holder.toggle.setChecked(false);
		}
		String weeks = sleepLine.getWeek();
		// Week codes 1 to 7 map to Monday through Sunday, and anything else is skipped; "1,3"
		// builds the Monday and Wednesday strings, each followed by a space.
		final String[] whichDays = weeks.split(",");
		StringBuilder sb = new StringBuilder();
		if (whichDays.length > 0) {
			for (String week : whichDays) {
				if (week.equals("1")) {
					sb.append(context.getString(R.string.string_monday)).append(" ");
				}else if(week.equals("2")) {
					sb.append(context.getString(R.string.string_tuesday)).append(" ");
				}else if(week.equals("3")) {
					sb.append(context.getString(R.string.string_wednesday)).append(" ");
				}else if(week.equals("4")) {
					sb.append(context.getString(R.string.string_thursday)).append(" ");
				}else if(week.equals("5")) {
					sb.append(context.getString(R.string.string_friday)).append(" ");
				}else if(week.equals("6")) {
					sb.append(context.getString(R.string.string_saturday)).append(" ");
				}else if(week.equals("7")) {
					sb.append(context.getString(R.string.string_sunday)).append(" ");
				}
			}
		}
		
		String data = sleepLine.getData();
		// data holds alternating time and value entries, and only even indexes start a point, so
		// "22:00,26,22:30,25" yields two points: 22:00 at 26 and 22:30 at 25.
		String[] datas = data.split(",");

		// 从服务端获取的实际数据
		ArrayList<Temperature> temperatures = new ArrayList<Temperature>();
    	for(int i=0; i<datas.length; i++){
    		if(i%2 == 0){
    			Temperature temperature = new Temperature(datas[i], Integer.valueOf(datas[i+1]));
    			temperatures.add(temperature);
    		}
    	}
    	
    	//填补完整的数据24 小时
    	ArrayList<Temperature> temps = new ArrayList<Temperature>();
    	// The curve is padded to 48 half-hour slots: after the last real point, each new slot
    	// takes the previous slot's time plus 30 minutes, with value 0.
    	for(int i = 0; i< 48; i++){
    		Temperature temperature = null;
    		if (i <= temperatures.size()-1) {
    			temperature = temperatures.get(i);
			}else {
				//补位
				String[] hour_minutes = temps.get(i-1).time.split(":");
				Integer hours =  Integer.valueOf(hour_minutes[0]);
                Integer minutes = Integer.valueOf(hour_minutes[1]);
                String minute = null;
                String hour = null;
                // A time on the hour moves to half past the same hour, so 07:00 becomes 07:30.
                if(minutes == 0){
                    // 分钟等于0，补到本小时30分
                    minute = String.format("%02d", 30) ;
                    if (hours <= 23) {
                        hour = String.format("%02d", hours);
                    }
                } else if (minutes == 30) {
                    // 分钟等于30，小时加上1
                    minute = String.format("%02d", 00);
                    // Past 23:30 the hour wraps to 00, so a curve ending at 23:30 continues with
                    // 00:00, 00:30 and so on.
                    if (hours < 23) {
                        hour = String.format("%02d", hours+1);
                    }else {
                        // 23点之后显示为00小时
                        hour = String.format("%02d", 00);
                    }
                }
                temperature = new Temperature(hour + ":" + minute, 0);
			}
    		temps.add(temperature);
    	}
    	
    	// The padded 48-slot list is stored on the SleepLine, while the row's chart below gets
    	// only the unpadded points.
    	sleepLine.setTemperatures(temps);

		holder.name.setText(sleepLine.getName());
		
		//右边添加文字跑马灯
		holder.name.setSingleLine(true); 
		// Marquee scrolling runs only while the view is selected, so setSelected(true) is what
		// makes a long name scroll.
		holder.name.setSelected(true);
		holder.name.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		holder.name.setFocusableInTouchMode(true);

		// The span shows the first and last real points, for example (22:00-07:00); padded slots
		// are not used here.
		holder.time.setText("("+temperatures.get(0).time+"-"+temperatures.get(temperatures.size()-1).time+")");
		// When no weekday code matched, the builder trims to empty and the date text is cleared
		// rather than showing empty brackets.
		if (!"".equals(sb.toString().trim())) {
			holder.date.setText("("+sb.toString()+")");
		} else {
			holder.date.setText("");
		}
		
		holder.image.setType(0);

		holder.image.setData(temperatures, this.dm);
		// Listeners are reattached on every bind, so a recycled row acts on its current position
		// and curve.
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The curve is handed over through the shared AppContext field; the intent carries
				// only the isAll_Line flag.
				app.sleepLine = sleepLine;
				Intent intent = new Intent(SleepCurveAllLineAdapter.this.context, SleepCurveActivity.class);
				intent.putExtra("isAll_Line", "Yes");
				SleepCurveAllLineAdapter.this.context.startActivity(intent);
			}
		});
		
		holder.toggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Group group = app.getCurrentGroup();
				// A ToggleButton has already flipped its state by the time onClick runs, so
				// checked is the state the user asked for: unchecked sends a cancel, checked sends
				// an execute.
				boolean checked = holder.toggle.isChecked();
				holder.toggle.setChecked(checked);
				if (!checked) {
					sendUnExecuteSleepLine(position, holder, sleepLine, group);
				}else {
					sendExecuteSleepLine(position, holder, sleepLine,group);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 发送执行请求 
	 */
	private void sendExecuteSleepLine(final int position,
			final SleepCurveAll holder, SleepLine sleepLine,Group group) {
		String mac = "";
		// In group control mode the request covers every device in the current group. Non-empty
		// MACs are joined with commas and the trailing comma is cut, so A, empty, B gives "A,B",
		// and a group with no usable MAC sends an empty string. Otherwise only the current
		// device's MAC is sent.
		if (spUtil.getIsControlByGroup()) {
			StringBuffer sb = new StringBuffer();
			ArrayList<Device> devList = group.getDevList();
			for (Device devStInfo : devList) {
				if (devStInfo.mac!=null && !"".equals(devStInfo.mac)) {
					sb.append(devStInfo.mac+",");
				}
			}
			if (sb.length()>0) {
				mac = sb.toString().substring(0, sb.length()-1);
			}
		}else {
			mac = app.getCurrentDev().mac;
		}
		RequestSender.sendExecuteSleepLineByMac(context,
				app.loginInfo.getSession(), mac,sleepLine.getId(),
				new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream in) {
						Map<String, String> resultInfo;
						try {
							resultInfo = XMLParserUtil
									.parserUpdateSleepCurveInfo(in);
							// The response is parsed into a map whose error entry is ERROR_OK on
							// success; the toggle and isExecute are set only once the user
							// confirms the dialog.
							if (resultInfo.get("error").equals("ERROR_OK")) {
								dialog.setTitle(context
										.getString(R.string.string_func_name_yyqx));
								dialog.setMessage(R.string.set_cur_ok);
								// 确定按钮
								dialog.setNegativeButton(
										context.getString(R.string.confirm),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
													holder.toggle.setChecked(true);
													sleeps.get(position).isExecute = true;
											}

										});
								dialog.show();
							} else {
								String error_info = resultInfo.get("error");
								dialog.setTitle(context
										.getString(R.string.string_func_name_yyqx));
								// Error codes map to string resources by their lowercase name, so
								// ERROR_X looks up error_x; when no such resource exists (id 0),
								// the error_other text is shown.
								int id = ResourceUtil.getStringId(context,
										error_info.toLowerCase());
								dialog.setMessage(context
										.getString(id == 0 ? ResourceUtil
												.getStringId(context,
														"error_other") : id));
								dialog.setNegativeButton(
										context.getString(R.string.confirm),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
													// On failure the execute attempt is rolled back: the
													// toggle is unchecked and the curve is marked as not
													// running.
													holder.toggle.setChecked(false);
													sleeps.get(position).isExecute = false;
											}
										});
								dialog.show();
							}
						} catch (Exception e) {
							// Parse failures are only printed; no dialog appears and the toggle
							// keeps the state the user set.
							e.printStackTrace();
						}
					}

					@Override
					public void onReqError(AppException e) {
						// Request errors are reported through AppException.makeToast; the toggle
						// is not changed here.
						e.makeToast(context, app.isVirtual);
					}
				});
	}

	/**
	 * 发送取消请求
	 */
	private void sendUnExecuteSleepLine(final int position,
			final SleepCurveAll holder, SleepLine sleepLine, Group group) {
		// Builds the MAC list the same way as sendExecuteSleepLine.
		String mac = "";
		if (spUtil.getIsControlByGroup()) {
			StringBuffer sb = new StringBuffer();
			ArrayList<Device> devList = group.getDevList();
			for (Device devStInfo : devList) {
				if (devStInfo.mac!=null && !"".equals(devStInfo.mac)) {
					sb.append(devStInfo.mac+",");
				}
			}
			if (sb.length()>0) {
				mac = sb.toString().substring(0, sb.length()-1);
			}
		}else {
			mac = app.getCurrentDev().mac;
		}
		RequestSender.sendUnExecuteSleepLineByMac(context,
				app.loginInfo.getSession(), mac,sleepLine.getId(),
				new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream in) {
						Map<String, String> resultInfo;
						try {
							resultInfo = XMLParserUtil
									.parserUpdateSleepCurveInfo(in);
							// Mirror of the execute path: success confirms the toggle off and
							// isExecute false, while failure restores both to on.
							if (resultInfo.get("error").equals("ERROR_OK")) {
								dialog.setTitle(context
										.getString(R.string.string_func_name_yyqx));
								dialog.setMessage(context.getString(R.string.cancel_cur_ok));
								// 确定按钮
								dialog.setNegativeButton(
										context.getString(R.string.confirm),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												holder.toggle.setChecked(false);
												sleeps.get(position).isExecute = false;
											}

										});
								dialog.show();
							} else {
								String error_info = resultInfo.get("error");
								dialog.setTitle(context
										.getString(R.string.string_func_name_yyqx));
								int id = ResourceUtil.getStringId(context,
										error_info.toLowerCase());
								dialog.setMessage(context
										.getString(id == 0 ? ResourceUtil
												.getStringId(context,
														"error_other") : id));
								dialog.setNegativeButton(
										context.getString(R.string.confirm),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												holder.toggle.setChecked(true);
												sleeps.get(position).isExecute = true;
											}
										});
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onReqError(AppException e) {
						e.makeToast(context,app.isVirtual);
					}
				});
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Replaces the backing list without notifying; notifyDataSetChanged is needed for the view to
	 * redraw.
	 */
	public void setSleepList(ArrayList<SleepLine> listSleepLine) {
		this.sleeps = listSleepLine;
	}
	
	public void setExe_ids(String ids){
		// Marks each curve whose id appears in the comma-separated list as executing. Curves not
		// listed keep their current flag, so this never clears one; with ids "3,5", only curves 3
		// and 5 are set.
		exe_ids = ids.split(",");
		if (exe_ids == null || exe_ids.length <=0) {
			return;
		}
		for(String id:exe_ids){
			for(SleepLine sleep : sleeps){
				if(sleep.getId().equals(id)){
					sleep.isExecute = true;
				}
			}
		}
	}
}
