/*
 * Shows one sleep curve taken from shared app state. processLogic runs calculationSet on
 * app.sleepLine, which turns its week codes and time/temperature pairs into label text and a
 * 48-slot half-hour list. That list goes to the MoveLine chart and is published as
 * app.temperatures, which onResume redraws from. The edit button first asks the server which
 * curves are executing on the device or group, and opens SleepCurveEditor only when this curve is
 * not among them. The editor's returned text is written back into the three labels in
 * onActivityResult.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.bean.Temperature;
import com.galdarix.internet.conditioner.v2.app.common.SharedPreferencesUtil;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;
import com.galdarix.internet.conditioner.v2.app.widget.HorizontalScrollViewCustom;
import com.galdarix.internet.conditioner.v2.app.widget.MoveLine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SleepCurveActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code for the editor; onActivityResult compares the literal 20 with the result code,
     * not with this request code.
     */
    private final static int REQUEST_CODE = 20;
    private Button backBtn, editBtn, mAllSleepCurve;

    private MoveLine moveLine;

    private HorizontalScrollViewCustom editorScroll;
    private List<Temperature> temperatures;

    private TextView mSleepTime, mSleepDate, mSleepName;

    /**
     * Same object as app.sleepLine, since calculationSet mutates and returns its argument; its
     * temperatures list is shared with app.temperatures too.
     */
    private SleepLine sleepLine;

    /**
     * Filled with the screen size in processLogic before moveLine.setWindowsWH reads it.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    private AlertDialog.Builder dialog;

    @Override
    protected void processLogic() {
        dialog = new AlertDialog.Builder(this);
        backBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        mAllSleepCurve.setOnClickListener(this);
        // Only the exact value "Yes" hides the all-curves button; a missing extra gives null,
        // "Yes".equals(null) is false, and the button stays visible.
        String isDown = getIntent().getStringExtra("isAll_Line");
        if("Yes".equals(isDown)){
        	mAllSleepCurve.setVisibility(View.GONE);
        }
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // calculationSet also writes the name, time and date labels, so the views bound in
        // findViewById must exist before this call.
        sleepLine = calculationSet(app.sleepLine);
        temperatures = sleepLine.getTemperatures();

        moveLine.setWindowsWH(dm);
        moveLine.setData(temperatures, false);
        moveLine.setScroll(editorScroll);
        // Publishes the padded list so onResume draws the same data.
        app.temperatures = temperatures;

    }

    @Override
    protected void onResume() {
        // Reads app.temperatures rather than the field, so if another screen stores a different
        // list there, the chart shows it when this screen resumes.
        moveLine.setData(app.temperatures, false);
        moveLine.setScroll(editorScroll);
        super.onResume();
    }

    @Override
    protected void findViewById() {
        backBtn = (Button) findViewById(R.id.title_child_left);
        moveLine = (MoveLine) findViewById(R.id.move_line);

        editBtn = (Button) findViewById(R.id.title_child_right);
        editorScroll = (HorizontalScrollViewCustom) findViewById(R.id.sleepcurve_scroll);
        mSleepTime = (TextView) findViewById(R.id.sleepcurve_time);
        mSleepDate = (TextView) findViewById(R.id.sleepcurve_text);
        mAllSleepCurve = (Button) findViewById(R.id.sleepcurve_button);
        mSleepName = (TextView) findViewById(R.id.sleepcurve_name);

        mSleepName.setSingleLine(true);// 不换行
        mSleepName.setMaxEms(10);// 最大宽度
        mSleepName.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));// 跑马灯

        mSleepName.setFocusableInTouchMode(true);// 获取焦点

        mSleepName.setFocusable(true);// 设置可以获取焦点
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.layout_sleepcurve);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击返回
            case R.id.title_child_left:

                finish();
                break;
            // 进入编辑界面
            case R.id.title_child_right:
                // Virtual devices may not edit; they get the forbidden dialog in the else branch.
                if(!app.isVirtual){
                	//获取睡眠曲线执行状态
                	final SharedPreferencesUtil spUtil = SharedPreferencesUtil
    						.getInstance(this);
                	final  Device dev = app.getCurrentDev();
                	 String activeMac = null;
                 	// In group control the query covers the MACs of the current group, passed as
                 	// the one string from getAllMacFromCurGroup; otherwise only the current
                 	// device's MAC is sent.
                 	if (spUtil.getIsControlByGroup()) {
                 		activeMac = app.getAllMacFromCurGroup();
                 	} else {
                 		activeMac = dev.mac;
                 	}
                	// Editing is allowed only when this curve is not executing, so the executing
                	// list is fetched first and the choice is made in the callback.
                	RequestSender.sendGetExecuteSleepLineFromMAC(this, true,
                			app.loginInfo.getSession(), activeMac, new ReqDataTask.RequestInterface() {
								
								@Override
								public void onReqSuccess(InputStream result) {
									try {
										ArrayList<SleepLine> tempSleep =
												XMLParserUtil.parserGetExecuteSleepCurve(result);
										// Builds a comma-terminated id list; a null parse result
										// leaves it empty, so no id matches and the editor opens.
										StringBuffer sb = new StringBuffer();
										if (tempSleep!=null) {
											for (SleepLine sleep : tempSleep) {
												sb.append(sleep.getId()+",");
											}
										}
										// E.g. executing ids 12 and 3 give "12,3,", searched as
										// ",12,3,": id 2 looks for ",2," and misses, while id 3
										// matches.
										String isExecute = sb.toString();
										// 按完整的id匹配，避免id互为子串时误判
										if (("," + isExecute).contains("," + sleepLine.getId() + ",")) {
											   dialog = new AlertDialog.Builder(SleepCurveActivity.this);
												dialog.setMessage(getString(R.string.string_sleepline_executing));
												dialog.setNegativeButton(R.string.confirm,
														new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
												dialog.show();
										}else {
											// 进入编辑界面
								            Intent intent = new Intent(SleepCurveActivity.this, SleepCurveEditor.class);

								            // The editor receives the label text exactly as
								            // currently shown, set either by calculationSet or by
								            // an earlier editor result, plus the isSys and update
								            // flags.
								            intent.putExtra("name", mSleepName.getText().toString().trim());
								            intent.putExtra("time", mSleepTime.getText().toString().trim());
								            intent.putExtra("date", mSleepDate.getText().toString().trim());
								            intent.putExtra("isSys", sleepLine.isSystemSleepLine);
								            intent.putExtra("update", true);
								            // Started with REQUEST_CODE so the editor's reply
								            // arrives in onActivityResult.
								            startActivityForResult(intent, REQUEST_CODE);
										}
										
									}catch (Exception e) {
										e.printStackTrace();
										// Parse failures are wrapped by AppException.http and
										// shown as a toast; nothing else on the screen changes.
										AppException.http(e).makeToast(context, app.isVirtual);
									}
									
								}
								
								@Override
								public void onReqError(AppException e) {
									// Request errors are only toasted; the editor is not opened.
									e.makeToast(context, app.isVirtual);
								}
							});
                	
                }else {
                		dialog = new AlertDialog.Builder(this);
    					dialog.setMessage(R.string.string_operation_forbidden_virtual_air);
    					dialog.setNegativeButton(R.string.confirm,
    							new DialogInterface.OnClickListener() {
    								public void onClick(
    										DialogInterface dialog,
    										int which) {
    									dialog.dismiss();
    								}
    							});
    					dialog.show();
				}
               
                break;
            // 进入全部编辑界面
            case R.id.sleepcurve_button:
                // The all-curves screen is likewise closed to virtual devices.
                if(!app.isVirtual){
                	Intent intent = new Intent(this, SleepCurveAllLine.class);
                    startActivity(intent);
                }else {
                		dialog = new AlertDialog.Builder(this);
    					dialog.setMessage(R.string.string_operation_forbidden_virtual_air);
    					dialog.setNegativeButton(R.string.confirm,
    							new DialogInterface.OnClickListener() {
    								public void onClick(
    										DialogInterface dialog,
    										int which) {
    									dialog.dismiss();
    								}
    							});
    					dialog.show();
				}
                
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The literal 20 is taken as the editor's result, and its name, time and date extras
        // replace the labels; any other result code, including a cancel, changes nothing.
        switch (resultCode) {
            case 20:
            	
                String name = data.getStringExtra("name");
                String time = data.getStringExtra("time");
                String date = data.getStringExtra("date");
                mSleepName.setText(name);
                mSleepTime.setText(time);
                mSleepDate.setText(date);
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the curve's raw week and data strings into display text and a fixed 48-slot list, then
     * mutates and returns the same SleepLine. Both strings must be non-null. data needs an even
     * number of fields, an integer at each odd index, and at least one pair, because padding reads
     * the slot before it.
     */
    private SleepLine calculationSet(SleepLine sleepLine) {

        String weeks = sleepLine.getWeek();

        String[] datas;

        // Codes 1 to 7 map to Monday to Sunday, and unknown codes are skipped. E.g. "1,3,7" gives
        // Monday,Wednesday,Sunday, while "1,3" ends with a trailing comma, since only Sunday is
        // appended without one.
        String[] whichDays = weeks.split(",");

        StringBuilder sb = new StringBuilder();

        if (whichDays.length > 0) {

            for (String week : whichDays) {
                if (week.equals("1")) {
                    sb.append(getString(R.string.string_monday));
                    sb.append(",");
                } else if (week.equals("2")) {
                    sb.append(getString(R.string.string_tuesday));
                    sb.append(",");
                } else if (week.equals("3")) {
                    sb.append(getString(R.string.string_wednesday));
                    sb.append(",");
                } else if (week.equals("4")) {
                    sb.append(getString(R.string.string_thursday));
                    sb.append(",");
                } else if (week.equals("5")) {
                    sb.append(getString(R.string.string_friday));
                    sb.append(",");
                } else if (week.equals("6")) {
                    sb.append(getString(R.string.string_saturday));
                    sb.append(",");
                } else if (week.equals("7")) {
                    sb.append(getString(R.string.string_sunday));
                }
            }

        }
        // 解释数据
        String data = sleepLine.getData();

        /**
         * 用逗号分割内容
         */
        datas = data.split(",");
        // 解析出的睡眠曲线数据
        List<Temperature> temperatures = new ArrayList<Temperature>();
        // 切分数据
        for (int i = 0; i < datas.length; i++) {
            // Each even index is a time and the next index its temperature, e.g.
            // "22:00,26,22:30,25" yields (22:00,26) and (22:30,25).
            if (i % 2 == 0) {
                temperatures.add(new Temperature(datas[i], Integer
                        .valueOf(datas[i + 1])));
            }
        }
        // 存放不够的时间点和温度
        List<Temperature> temps = new ArrayList<Temperature>();
        Integer minutes, hours;

        // 补全为48个时间点的睡眠曲线数据
        for (int i = 0; i < 48; i++) {

            Temperature temperature;

            // I的值小于或等于(temperatures的数组的角标减一)是取值
            if (i <= (temperatures.size() - 1)) {
                // Slots covered by parsed pairs are copied unchanged; pairs beyond the 48th are
                // dropped.
                temperature = temperatures.get(i);
            } else {
                // Each missing slot continues half an hour after the slot just added to temps,
                // always with temperature 0.
                String[] hour_minutes;
                // 拆解得到的目标数组
                hour_minutes = temps.get(i - 1).time.split(":");
                // 分钟与小时
                String hour = null, minute = null;

                // E.g. a previous "06:00" gives "06:30", "06:30" gives "07:00", and "23:30" wraps
                // to "00:00".
                hours = Integer.valueOf(hour_minutes[0]);
                minutes = Integer.valueOf(hour_minutes[1]);
                // 小时的格式化为"00"
                // 便于提示的显示直接变量进行字符串拼接
                if (minutes == 0) {

                    if ((minute = String.format("%02d", 30)) != null) {

                        if (hours <= 23) {

                            hour = String.format("%02d", hours);
                        }
                    }
                } else if (minutes == 30) {

                    if ((minute = String.format("%02d", 0)) != null) {

                        if (hours < 23) {

                            hour = String.format("%02d", hours + 1);
                        } else {
                            hour = String.format("%02d", 0);
                        }
                    }
                }

                // 补全不够的时间点
                temperature = new Temperature(//
                        hour + ":" + minute, 0);

            }
            // Padding reads back from temps, so each new point chains from the one made just
            // before it.
            temps.add(temperature);

        }
        // The 48 points replace the curve's list, but the time label below uses the first and last
        // parsed points, e.g. "22:00-06:00", not the padding.
        sleepLine.setTemperatures(temps);
        mSleepName.setText(sleepLine.getName());
        mSleepTime.setText(temperatures.get(0).time + "-"
                + temperatures.get(temperatures.size() - 1).time);
        mSleepDate.setText(sb.toString());

        return sleepLine;
    }
}
