/*
 * Drives a ListView of sleep curves followed by one extra "create new curve" row, showing each
 * curve's name, its first-to-last time span and a hook mark whose visibility comes from
 * app.allSleepLineMap. Tapping a curve row sends an execute or un-execute request by device MAC,
 * long-pressing asks to delete it, and tapping the last row opens SleepCurveEditor with a default
 * 48-slot temperature list. State is shared through AppContext fields (isVirtual, sleepLine,
 * temperatures, allSleepLineMap, executeSleepCurveAndMac) and one reused dialog builder. Server
 * replies are parsed by XMLParserUtil, and an "error" value of "ERROR_OK" means success; the
 * success callbacks cast the context to AdditionalActivity.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.Group;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.bean.Temperature;
import com.galdarix.internet.conditioner.v2.app.common.NestedUtil;
import com.galdarix.internet.conditioner.v2.app.common.ResourceUtil;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.ui.AdditionalActivity;
import com.galdarix.internet.conditioner.v2.app.ui.SleepCurveActivity;
import com.galdarix.internet.conditioner.v2.app.ui.SleepCurveEditor;
import com.itotem.loghandler.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 睡眠曲线适配器
 */
public class SleepLineAdapter extends BaseAdapter {
	// ///////////////////////////////////////////////////////////////////////////
	// Field
	private static final String TAG = "SleepLineAdapter";
	// ///////////////////////////////////////////////////////////////////////////
	// 上下文
	private Context context;
	// 睡眠曲线集合
	private List<SleepLine> listSleepLine;
	// listview
	private ListView curveLv;
	// AppContext
	private AppContext app;
	// 弹出框
	private AlertDialog.Builder dialog;
	// 弹出框alert
	private AlertDialog.Builder alert;
	// SharedPreferences工具类
	private SharedPreferencesUtil spUtil;

	// ///////////////////////////////////////////////////////////////////////////
	// Constructor
	public SleepLineAdapter(Context context, List<SleepLine> listSleepLine,
			ListView curveLv) {
		super();
		this.context = context;
		this.listSleepLine = listSleepLine;
		this.curveLv = curveLv;
		this.app = (AppContext) context.getApplicationContext();
		// This one builder is shared by every row and callback; each use calls setMessage and
		// setNegativeButton again, replacing the previous settings before show().
		this.dialog = new AlertDialog.Builder(context);
		this.alert = new AlertDialog.Builder(context);
		// 初始化
		spUtil = SharedPreferencesUtil.getInstance(context);
	}

	@Override
	public int getCount() {
		// One more than the curve count, for the trailing "create new curve" row; an empty list
		// still yields 1 row.
		return listSleepLine.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer rather than the SleepLine; callers needing the
		// curve must index listSleepLine themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so each bind starts
		// from the layout's default hook image and visibility and gets new listeners.
		View view = View.inflate(context, R.layout.item_additional_curve, null);
		// 名字
		TextView sleepLineName = (TextView) view
				.findViewById(R.id.curve_curvename);
		// 时间
		TextView sleepLineTime = (TextView) view
				.findViewById(R.id.curve_curvetime);
		// item
		RelativeLayout sleepLineItem = (RelativeLayout) view
				.findViewById(R.id.additional_curve_item);
		// 是否打勾
		final ImageView sleepLineHook = (ImageView) view
				.findViewById(R.id.curve_grouphook);
		// 睡眠曲线编辑图片
		final ImageView rightHook = (ImageView) view
				.findViewById(R.id.curve_right_hook);
		// Picks the background from the row's place in the list: count 1 gives a single entry;
		// count 2 gives top then bottom; count 4 gives top at 0, middle at 1 and 2, bottom at 3.
		if (getCount() == 1) {
			sleepLineItem.setBackgroundResource(R.drawable.entry_click);
		} else if (getCount() == 2) // 正常情况下，列表中至少有一条信息，再加上添加项
		{
			if (position == 0) {
				sleepLineItem.setBackgroundResource(R.drawable.entry_up_click);
			} else {
				sleepLineItem
						.setBackgroundResource(R.drawable.entry_down_click);
			}
		} else if (getCount() >= 3) {
			if (position == 0) {
				sleepLineItem.setBackgroundResource(R.drawable.entry_up_click);
			} else if (position == getCount() - 1) {
				sleepLineItem
						.setBackgroundResource(R.drawable.entry_down_click);
			} else {
				sleepLineItem
						.setBackgroundResource(R.drawable.entry_middle_click);
			}
		}

		// Index equal to the list size is the trailing create row, which has no SleepLine behind
		// it.
		if (position == listSleepLine.size()) {
			sleepLineName.setText(context
					.getString(R.string.create_new_curve));
			// 直接跳转到编辑界面
			rightHook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In virtual mode every action on this screen shows the "operation forbidden"
					// message instead of acting.
					if (!app.isVirtual) {
						Intent intent = new Intent(context,
								SleepCurveActivity.class);
						context.startActivity(intent);
					} else {
						dialog.setMessage(R.string.string_operation_forbidden_virtual_air);
						dialog.setNegativeButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
					}
				}
			});
		}
		if (position < listSleepLine.size()) {
			final SleepLine sleepLine = listSleepLine.get(position);
			sleepLineName.setText(sleepLine.getName());

			// 滚动条
			sleepLineName.setSingleLine(true);
			// Single line, at most 5 ems wide, with marquee ellipsizing; setSelected(true) is what
			// makes the marquee actually scroll.
			sleepLineName.setMaxEms(5);
			sleepLineName.setSelected(true);
			sleepLineName.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
			sleepLineName.setFocusableInTouchMode(true);

			// Shows the span as "(start-end)", for example "(22:00-06:00)", built by getTimeString
			// from the curve's data string.
			sleepLineTime.setText("(" + getTimeString(sleepLine) + ")");

			// 编辑按钮的事件
			rightHook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!app.isVirtual) {
						Intent intent = new Intent(context,
								SleepCurveActivity.class);
						// The chosen curve reaches SleepCurveActivity through the shared
						// app.sleepLine field, not through intent extras, so it must be set before
						// startActivity.
						app.sleepLine = sleepLine;
						context.startActivity(intent);
					} else {
						dialog.setMessage(R.string.string_operation_forbidden_virtual_air);
						dialog.setNegativeButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
					}
				}
			});
		} else {
			rightHook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!app.isVirtual) {
						Intent intent = new Intent(context,
								SleepCurveEditor.class);
						// The editor receives the default temperatures through app.temperatures
						// and, as extras, an empty name, the span 22:00-06:00 and the default date
						// text.
						List<Temperature> temperatures = creatDefaultTemperatures();
						intent.putExtra("name", "");
						intent.putExtra("time", "22:00-06:00");
						intent.putExtra("date", context.getString(
								R.string.sleepcurve_editor_default_date));
						app.temperatures = temperatures;
						context.startActivity(intent);
					} else {
						dialog.setMessage(R.string.string_operation_forbidden_virtual_air);
						dialog.setNegativeButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
					}
				}
			});
		}

		// 群组控制时，仅当组内所有空调都在执行该曲线才显示完整的勾
		if (position != listSleepLine.size()) {
			// Under group control the full hook image is used only when the executing MAC list has
			// as many entries as the current group, e.g. "a,b" against "a,b,c" gives the partial
			// hook; an empty or absent MAC string leaves the layout's default image.
			if (spUtil.getIsControlByGroup()) {
				try {
					String mac = app.executeSleepCurveAndMac
							.get(listSleepLine.get(position).getId());
					if (mac != null && mac.length() > 0) {
						String[] macs = mac.split(",");
						String[] allMac = app.getAllMacFromCurGroup().split(",");
						if (macs.length == allMac.length) {
							sleepLineHook.setImageResource(R.drawable.hook);
						} else {
							sleepLineHook
									.setImageResource(R.drawable.bg_sleepcurve_hook);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				sleepLineHook.setImageResource(R.drawable.hook);
			}
		}
		if (position != listSleepLine.size()) {
			try {
				// A curve id missing from allSleepLineMap gives null, and unboxing it throws; the
				// catch then leaves the layout's visibility and isExecute unchanged.
				Boolean state = app.allSleepLineMap
						.get(listSleepLine.get(position).getId());
				if (state) {
					sleepLineHook.setVisibility(View.VISIBLE);
					// isExecute is recorded on the model here because the long-press handler reads
					// it to refuse deleting a running curve.
					listSleepLine.get(position).isExecute = true;
				} else {
					sleepLineHook.setVisibility(View.INVISIBLE);
					listSleepLine.get(position).isExecute = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 长按事件
		view.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning true consumes the long press, so the row's click handler does not also
			// run.
			@Override
			public boolean onLongClick(View v) {
				if (!app.isVirtual) {
					if (position != listSleepLine.size()) {
						// A running curve cannot be deleted, and neither can a system template
						// curve; any other curve goes to a confirm dialog that calls
						// deleteSleepLine.
						if (listSleepLine.get(position).isExecute) {
							// The executed sleep curve can not be canceled
							alert = new AlertDialog.Builder(context);
							alert.setTitle(R.string.prompt);
							alert.setMessage(context
									.getString(R.string.no_cancel));
							alert.setNegativeButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							alert.show();
						} else {
							alert = new AlertDialog.Builder(context);
							alert.setTitle(R.string.prompt);
							if (listSleepLine.get(position) != null
									&& listSleepLine.get(position).isSystemSleepLine) {
								// 系统模板睡眠曲线，不允许删除
								alert.setMessage(R.string.warn_system_sleep_line_can_not_edit);
								alert.setPositiveButton(R.string.confirm, null);
								alert.show();
							} else {
								alert.setMessage(context
										.getString(R.string.sure_cancel));
								alert.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												deleteSleepLine(position);
											}
										});
								alert.setNegativeButton(R.string.cancel, null);
								alert.show();
							}
						}
					}
				} else {
					dialog.setMessage(R.string.string_operation_forbidden_virtual_air);
					dialog.setNegativeButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
				return true;
			}
		});
		// 点击事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.isVirtual) {
					// The create row opens the editor like the arrow does, except the "date" extra
					// here is the string_week_list text.
					if (position == listSleepLine.size()) {
						Intent intent = new Intent(context,
								SleepCurveEditor.class);
						List<Temperature> temperatures = creatDefaultTemperatures();
						intent.putExtra("name", "");
						intent.putExtra("time", "22:00-06:00");
						intent.putExtra("date", context
								.getString(R.string.string_week_list));
						app.temperatures = temperatures;
						context.startActivity(intent);
					}else{
						Group group = app.getCurrentGroup();
						SleepLine sleepLine = listSleepLine.get(position);
						// The hook's on-screen state picks the action: shown means the curve is
						// running and gets un-executed, hidden means execute; isShown is also
						// false when an ancestor is hidden.
						if(sleepLineHook.isShown()){
							unExecuteSleepLine(position, sleepLineHook, group, sleepLine);
						}else{
							executeSleepLine(position, sleepLineHook, group);
						}
					}
				} else {
					dialog.setMessage(R.string.string_operation_forbidden_virtual_air);
					dialog.setNegativeButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			}
		});
		return view;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setSleepList(List<SleepLine> listSleepLine) {
		this.listSleepLine = listSleepLine;
	}

	/**
	 * 创建一个默认的值
	 */
	private List<Temperature> creatDefaultTemperatures() {
		// Returns 48 half-hour slots from 00:00 to 23:30; only the first two carry 25, the rest 0.
		List<Temperature> temperatures = new ArrayList<Temperature>();
		temperatures.add(new Temperature("00:00", 25));
		temperatures.add(new Temperature("00:30", 25));
		temperatures.add(new Temperature("01:00", 0));
		temperatures.add(new Temperature("01:30", 0));
		temperatures.add(new Temperature("02:00", 0));
		temperatures.add(new Temperature("02:30", 0));
		temperatures.add(new Temperature("03:00", 0));
		temperatures.add(new Temperature("03:30", 0));
		temperatures.add(new Temperature("04:00", 0));
		temperatures.add(new Temperature("04:30", 0));
		temperatures.add(new Temperature("05:00", 0));
		temperatures.add(new Temperature("05:30", 0));
		temperatures.add(new Temperature("06:00", 0));
		temperatures.add(new Temperature("06:30", 0));
		temperatures.add(new Temperature("07:00", 0));
		temperatures.add(new Temperature("07:30", 0));
		temperatures.add(new Temperature("08:00", 0));
		temperatures.add(new Temperature("08:30", 0));
		temperatures.add(new Temperature("09:00", 0));
		temperatures.add(new Temperature("09:30", 0));
		temperatures.add(new Temperature("10:00", 0));
		temperatures.add(new Temperature("10:30", 0));
		temperatures.add(new Temperature("11:00", 0));
		temperatures.add(new Temperature("11:30", 0));
		temperatures.add(new Temperature("12:00", 0));
		temperatures.add(new Temperature("12:30", 0));
		temperatures.add(new Temperature("13:00", 0));
		temperatures.add(new Temperature("13:30", 0));
		temperatures.add(new Temperature("14:00", 0));
		temperatures.add(new Temperature("14:30", 0));
		temperatures.add(new Temperature("15:00", 0));
		temperatures.add(new Temperature("15:30", 0));
		temperatures.add(new Temperature("16:00", 0));
		temperatures.add(new Temperature("16:30", 0));
		temperatures.add(new Temperature("17:00", 0));
		temperatures.add(new Temperature("17:30", 0));
		temperatures.add(new Temperature("18:00", 0));
		temperatures.add(new Temperature("18:30", 0));
		temperatures.add(new Temperature("19:00", 0));
		temperatures.add(new Temperature("19:30", 0));
		temperatures.add(new Temperature("20:00", 0));
		temperatures.add(new Temperature("20:30", 0));
		temperatures.add(new Temperature("21:00", 0));
		temperatures.add(new Temperature("21:30", 0));
		temperatures.add(new Temperature("22:00", 0));
		temperatures.add(new Temperature("22:30", 0));
		temperatures.add(new Temperature("23:00", 0));
		temperatures.add(new Temperature("23:30", 0));
		return temperatures;
	}

	/**
	 * 获取睡眠曲线的开始时间到结束时间
	 * 
	 * @param sleepLine
	 * @return
	 */
	private String getTimeString(SleepLine sleepLine) {
		// Data alternates time and temperature, so even indexes are times and the next index is
		// parsed as an integer; "22:00,26,22:30,25,06:00,24" yields "22:00-06:00".
		String[] datas = sleepLine.getData().split(",");
		ArrayList<Temperature> temperatures = new ArrayList<Temperature>();
		// An odd-length data string makes datas[i + 1] go out of bounds, a non-numeric temperature
		// throws NumberFormatException, and empty data fails at get(0); none of these are caught
		// here, so they leave getView.
		for (int i = 0; i < datas.length; i++) {
			if (i % 2 == 0) {
				temperatures.add(new Temperature(datas[i], Integer
						.valueOf(datas[i + 1])));
			}
		}
		return (new StringBuilder()).append(temperatures.get(0).time)
				.append("-")
				.append(temperatures.get((temperatures.size() - 1)).time)
				.toString();
	}

	private void executeSleepLine(final int position,
			final ImageView sleepLineHook, final Group group) {
		// If the unit is offline while the network is up, a retry dialog calls this method again
		// with the same arguments; when the network is down this method shows nothing.
		if (!app.checkIfAcOnline(context)) {
			if (app.isNetworkConnected()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setMessage(context
						.getString(R.string.can_not_set_sleepline_as_network_fault));
				alert.setNegativeButton(R.string.cancel, null);
				alert.setPositiveButton(R.string.retry,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								executeSleepLine(position, sleepLineHook, group);
							}
						});
				alert.show();
			}
		} else {
			String mac = "";
			// Group control joins every non-empty device MAC with commas and trims the trailing
			// comma, e.g. "A," and "B," become "A,B"; a group without MACs sends an empty string.
			if (spUtil.getIsControlByGroup()) {
				StringBuffer sb = new StringBuffer();
				ArrayList<Device> devList = group.getDevList();
				for (Device devStInfo : devList) {
					if (null != devStInfo.mac && !"".equals(devStInfo.mac)) {
						sb.append(devStInfo.mac + ",");
					}
				}
				if (sb.length() > 0) {
					mac = sb.toString().substring(0, sb.length() - 1);
				}
			} else {
				mac = app.getCurrentDev().mac;
			}
			// The request carries the login session, the MAC list and the id of the curve at this
			// position.
			RequestSender.sendExecuteSleepLineByMac(context,
					app.loginInfo.getSession(), mac, listSleepLine
							.get(position).getId(),
					new ReqDataTask.RequestInterface() {
						@Override
						public void onReqSuccess(InputStream result) {
							try {
								Map<String, String> resultInfo = XMLParserUtil
										.parserUpdateSleepCurveInfo(result);
								// A reply without an "error" entry throws a NullPointerException
								// here, which the catch below only prints, so no dialog appears.
								if (resultInfo.get("error")
										.equals("ERROR_OK")) {
									dialog.setMessage(context
											.getString(R.string.set_cur_ok));
									// On success the model, the shared map and the activity's
									// sleep-curve state are all updated before the hook is shown
									// with the full image.
									listSleepLine.get(position).isExecute = true;
									Log.i(TAG,"listSleepLine.get(position).getId():"+listSleepLine.get(position).getId());
									app.allSleepLineMap.put(listSleepLine
											.get(position).getId(), true);
									((AdditionalActivity) context)
											.openSleepCurve();
									sleepLineHook.setImageResource(R.drawable.hook);
									sleepLineHook.setVisibility(View.VISIBLE);
									dialog.setNegativeButton(
											R.string.confirm,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									dialog.show();
								} else {
									String error_info = resultInfo
											.get("error");
									// The error code, lowercased, is used as a string resource
									// name; when no such resource exists the id is 0 and
									// "error_other" is shown instead.
									int id = ResourceUtil.getStringId(context,
											error_info.toLowerCase());

									dialog.setMessage(context
											.getString(id != 0 ? id
													: ResourceUtil
															.getStringId(
																	context,
																	"error_other")));
									dialog.setNegativeButton(
											R.string.confirm,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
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
							// Transport failures show a toast built by the exception itself.
							e.makeToast(context, app.isVirtual);
						}
					});
		}
	}

	private void unExecuteSleepLine(final int position,final ImageView sleepLineHook, Group group, SleepLine sleepLine){
		String mac = "";
		// Builds the MAC list the same way as executeSleepLine, joining group MACs or using the
		// current device's MAC.
		if (spUtil.getIsControlByGroup()) {
			StringBuffer sb = new StringBuffer();
			ArrayList<Device> devList = group.getDevList();
			for (Device devStInfo : devList) {
				if (null != devStInfo.mac && !"".equals(devStInfo.mac)) {
					sb.append(devStInfo.mac + ",");
				}
			}
			if (sb.length() > 0) {
				mac = sb.toString().substring(0, sb.length() - 1);
			}
		} else {
			mac = app.getCurrentDev().mac;
		}
		RequestSender.sendUnExecuteSleepLineByMac(context,
				app.loginInfo.getSession(), mac, listSleepLine
						.get(position).getId(),
				new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream result) {
						try {
							Map<String, String> resultInfo = XMLParserUtil
									.parserUpdateSleepCurveInfo(result);
							if (resultInfo.get("error")
									.equals("ERROR_OK")) {
								dialog.setMessage(context
										.getString(R.string.cancel_cur_ok));
								// The curve is marked stopped both in the model and in
								// allSleepLineMap before counting the running ones below.
								listSleepLine.get(position).isExecute = false;
								app.allSleepLineMap.put(listSleepLine
										.get(position).getId(), false);
								// 没有正在执行的睡眠曲线时关闭睡眠曲线
								Set<Map.Entry<String, Boolean>> entrySet = app.allSleepLineMap.entrySet();
								// Counts true values in allSleepLineMap; when none remain the
								// activity's sleep curve is closed, e.g. map {7:false, 9:false}
								// gives 0 and triggers closeSleepCurve.
								int num = 0;
								for (Map.Entry<String, Boolean> entry : entrySet) {
									Boolean value = entry.getValue();
									if(value){
										num++;
									}
								}
								if(num == 0){
									((AdditionalActivity) context).closeSleepCurve();
								}
								// Hiding the hook makes the next tap on this row execute the curve
								// again.
								sleepLineHook.setVisibility(View.INVISIBLE);
								dialog.setNegativeButton(
										R.string.confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});
								dialog.show();
							} else {
								String error_info = resultInfo
										.get("error");
								int id = ResourceUtil.getStringId(context,
										error_info.toLowerCase());
								dialog.setMessage(context
										.getString(id != 0 ? id
												: ResourceUtil
														.getStringId(
																context,
																"error_other")));
								dialog.setNegativeButton(
										R.string.confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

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
						e.makeToast(context, app.isVirtual);
					}
				});
	
	}
	
	
	/**
	 * 删除睡眠曲线
	 * 
	 * @param position
	 */
	private void deleteSleepLine(final int position) {
		// The position was captured when the row was bound, so it indexes the list as it stood at
		// that bind.
		RequestSender.sendDeleteSleepLine(context,
				app.loginInfo.getSession(), listSleepLine.get(position)
						.getId(), new ReqDataTask.RequestInterface() {
					@Override
					public void onReqSuccess(InputStream in) {
						try {
							Map<String, String> resultInfo = XMLParserUtil
									.parserUpdateSleepCurveInfo(in);
							if (resultInfo.get("error")
									.equals("ERROR_OK")) {
								// Stored ids are comma-separated "x:id" entries; entries whose
								// part after the colon equals the deleted id are dropped, so
								// "1:7,2:9" with id 9 saves "1:7,".
								String ids = spUtil.getDownSleepCurveIDS();
								if (!"".equals(ids)) {
									String[] idsArr = ids.split(",");
									StringBuffer sb = new StringBuffer();
									for (int i = 0; i < idsArr.length; i++) {
										
										// An entry without a colon throws here; the outer catch
										// then skips the list removal and the success dialog as
										// well.
										if (!idsArr[i].split(":")[1].equals(
												listSleepLine.get(position)
														.getId())) {
											sb.append(idsArr[i] + ",");
										}
									}
									spUtil.saveDownSleepCurveIDS(sb.toString());
								}
								// The curve is removed before the height recalculation and
								// notifyDataSetChanged so both see the shorter list and getCount
								// drops by one.
								listSleepLine.remove(position);
								NestedUtil util = new NestedUtil();
								util.setListViewHeightBasedOnChildren(curveLv);
								notifyDataSetChanged();
								dialog.setMessage(context
										.getString(R.string.delete_cur_ok));
								dialog.setNegativeButton(R.string.confirm, null);
								dialog.show();
							} else {
								// Any error code other than ERROR_OK shows the generic
								// delete-failed message, unlike execute and un-execute which map
								// codes to resources.
								dialog.setMessage(context
										.getString(R.string.delete_cur_false));
								dialog.setNegativeButton(R.string.confirm, null);
								dialog.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onReqError(AppException e) {
						// Network errors show only a toast; the list and stored ids stay
						// unchanged.
						e.makeToast(context, app.isVirtual);

					}
				});
	}
}
