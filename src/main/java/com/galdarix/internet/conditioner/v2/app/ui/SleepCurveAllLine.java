/*
 * Lists all sleep curves, marks those executing on the current device, and offers creating a new
 * one. Each onResume reloads the data. lodingData fetches every curve, merges the custom and
 * system lists, stores them and their id strings on app, and hands the list to the adapter. Only
 * after that does it call getExecuteSleepLine, which fetches the executing curves for dev.mac,
 * gives their ids to the adapter and redraws. The add button opens SleepCurveEditor with default
 * values, while virtual devices get a permission dialog instead.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.adapter.SleepCurveAllLineAdapter;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.bean.Device;
import com.galdarix.internet.conditioner.v2.app.bean.SleepLine;
import com.galdarix.internet.conditioner.v2.app.bean.Temperature;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SleepCurveAllLine extends BaseActivity implements View.OnClickListener {

    private ListView mAllSleepCurveView;

    private Button mBack, mAddSleepCurve;

    /**
     * Screen size read in processLogic and passed to the adapter.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    /**
     * Starts empty; lodingData replaces it with the server's custom list, to which the system
     * curves are appended.
     */
    private ArrayList<SleepLine> listSleepLine;

    private SleepCurveAllLineAdapter adapter;
    /**
     * Shared scratch builder for the comma-terminated id strings; each loop starts from a new one,
     * so nothing carries over between strings.
     */
    private StringBuilder sb;

    private AlertDialog.Builder alert;

	/**
	 * Captured once in processLogic; getExecuteSleepLine queries its MAC on every reload.
	 */
	private Device dev;
	private TextView middleText;
    @Override
    protected void processLogic() {
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dev=app.getCurrentDev();
        middleText.setText(getString(R.string.all_sleepline));
        mBack.setOnClickListener(this);
        mAddSleepCurve.setOnClickListener(this);
        mAddSleepCurve.setVisibility(View.VISIBLE);
        listSleepLine = new ArrayList<SleepLine>();

        // The adapter starts with the empty list; rows appear only after lodingData calls
        // setSleepList.
        adapter = new SleepCurveAllLineAdapter(context, listSleepLine, app, dm);

        mAllSleepCurveView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        // 获得数据
        lodingData();
        super.onResume();

    }

    @Override
    protected void findViewById() {
    	middleText=(TextView) findViewById(R.id.title_child_text);
        mBack = (Button) findViewById(R.id.title_child_left);
        mAllSleepCurveView = (ListView) findViewById(R.id.sleepcurve_all_line);
        mAddSleepCurve = (Button) findViewById(R.id.sleepcurve_addline);

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.layout_sleepcurve_all_line);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_child_left:
                finish();

                break;
            case R.id.sleepcurve_addline:
                if(!app.isVirtual){
                	// 进入编辑界面
                    Intent intent = new Intent(this, SleepCurveEditor.class);
                    // A new curve starts with a blank name, 22:00-06:00 and the week-list string
                    // resource. The editor is started without a result, so the refresh comes from
                    // onResume.
                    intent.putExtra("name", "");
                    intent.putExtra("time","22:00-06:00");
                    intent.putExtra("date",getString(R.string.string_week_list));
                    startActivity(intent);
                }else {
                	// Virtual devices cannot add curves.
                	alert = new AlertDialog.Builder(this);
					alert.setMessage(getString(R.string.string_insufficient_permissions));
					alert.setNegativeButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alert.show();
				}
                break;
            default:
                break;
        }
    }

    /**
     * Returns 48 half-hour slots from 00:00 to 23:30, the first two at 25 and the rest at 0; the
     * literal 00 is plain integer zero.
     */
    private List<Temperature> creatDefaultTemperatures() {

        List<Temperature> temperatures = new ArrayList<Temperature>();

        temperatures.add(new Temperature("00:00", 25));
        temperatures.add(new Temperature("00:30", 25));
        temperatures.add(new Temperature("01:00", 00));
        temperatures.add(new Temperature("01:30", 00));
        temperatures.add(new Temperature("02:00", 00));
        temperatures.add(new Temperature("02:30", 00));
        temperatures.add(new Temperature("03:00", 00));
        temperatures.add(new Temperature("03:30", 00));
        temperatures.add(new Temperature("04:00", 00));
        temperatures.add(new Temperature("04:30", 00));
        temperatures.add(new Temperature("05:00", 00));
        temperatures.add(new Temperature("05:30", 00));
        temperatures.add(new Temperature("06:00", 00));
        temperatures.add(new Temperature("06:30", 00));
        temperatures.add(new Temperature("07:00", 00));
        temperatures.add(new Temperature("07:30", 00));
        temperatures.add(new Temperature("08:00", 00));
        temperatures.add(new Temperature("08:30", 00));
        temperatures.add(new Temperature("09:00", 00));
        temperatures.add(new Temperature("09:30", 00));
        temperatures.add(new Temperature("10:00", 00));
        temperatures.add(new Temperature("10:30", 00));
        temperatures.add(new Temperature("11:00", 00));
        temperatures.add(new Temperature("11:30", 00));
        temperatures.add(new Temperature("12:00", 00));
        temperatures.add(new Temperature("12:30", 00));
        temperatures.add(new Temperature("13:00", 00));
        temperatures.add(new Temperature("13:30", 00));
        temperatures.add(new Temperature("14:00", 00));
        temperatures.add(new Temperature("14:30", 00));
        temperatures.add(new Temperature("15:00", 00));
        temperatures.add(new Temperature("15:30", 00));
        temperatures.add(new Temperature("16:00", 00));
        temperatures.add(new Temperature("16:30", 00));
        temperatures.add(new Temperature("17:00", 00));
        temperatures.add(new Temperature("17:30", 00));
        temperatures.add(new Temperature("18:00", 00));
        temperatures.add(new Temperature("18:30", 00));
        temperatures.add(new Temperature("19:00", 00));
        temperatures.add(new Temperature("19:30", 00));
        temperatures.add(new Temperature("20:00", 00));
        temperatures.add(new Temperature("20:30", 00));
        temperatures.add(new Temperature("21:00", 00));
        temperatures.add(new Temperature("21:30", 00));
        temperatures.add(new Temperature("22:00", 00));
        temperatures.add(new Temperature("22:30", 00));
        temperatures.add(new Temperature("23:00", 00));
        temperatures.add(new Temperature("23:30", 00));

        return temperatures;
    }

    private void lodingData() {
        // 获得睡眠曲线数据
        RequestSender.sendGetSleepCurve(SleepCurveAllLine.this,
                app.loginInfo.getSession(), new ReqDataTask.RequestInterface() {

                    @Override
                    public void onReqSuccess(InputStream result) {

                        try {
                            // The parser's map is keyed "custom_list" and "system_list". If a key
                            // is missing, a later call throws, and the catch below only prints it;
                            // the list and the executing marks then stay as they were, and the
                            // executing request is skipped.
                            Map<String, ArrayList<SleepLine>> allSleepInfos = XMLParserUtil
                                    .parseGetAllSleepCurveInfo(result);
                            app.allSleepLine = allSleepInfos;

                            // listSleepLine is the map's own custom list, so the addAll below also
                            // appends the system curves to the custom_list held in
                            // app.allSleepLine.
                            listSleepLine = app.allSleepLine
                                    .get("custom_list");
                            ArrayList<SleepLine> sysList = app.allSleepLine
                                    .get("system_list");

                            listSleepLine.addAll(sysList);

                            adapter.setSleepList(listSleepLine);

                            // cus_ids thus holds custom and system ids together, e.g. custom 5 and
                            // 9 plus system 1 and 2 give "5,9,1,2,". Curves with a null id are
                            // skipped.
                            sb = new StringBuilder();
                            for (SleepLine sleepLine : listSleepLine) {
                                if (sleepLine.getId() != null) {
                                    sb.append(sleepLine.getId() + ",");
                                }
                            }

                            app.cus_ids = sb.toString();

                            // sys_ids holds only the system ids, e.g. "1,2,".
                            sb = new StringBuilder();
                            for (SleepLine sleepLine : sysList) {
                                if (sleepLine.getId() != null) {
                                    sb.append(sleepLine.getId() + ",");
                                }
                            }
                            app.sys_ids = sb.toString();
                            // Chained here so the executing marks are requested only once the list
                            // they apply to is in place.
                            getExecuteSleepLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onReqError(AppException e) {
                        // Any request error shows a network-not-connected prompt. The empty button
                        // handler works because AlertDialog closes itself when one of its buttons
                        // is pressed.
                        alert = new AlertDialog.Builder(SleepCurveAllLine.this);
						alert.setTitle(R.string.prompt);
						alert
								.setMessage(R.string.network_not_connected);
						alert.setNegativeButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										
									}
								});
						alert.show();

                    }
                });
    }
    
    private void getExecuteSleepLine(){
        // 获取执行睡眠曲线数据
        RequestSender.sendGetExecuteSleepLine(SleepCurveAllLine.this,
                app.loginInfo.getSession(), dev.mac, new ReqDataTask.RequestInterface() {

                    @Override
                    public void onReqSuccess(InputStream result) {

                        try {
                            // 结果转换成需要的类型
                            ArrayList<SleepLine> executeSleepCurve = XMLParserUtil
                                    .parserGetExecuteSleepCurve(result);

                            // The raw executing list is kept on app; the adapter only receives the
                            // ids.
                            app.executeSleepCurve = executeSleepCurve;                

                            // E.g. executing ids 9 and 2 give "9,2,", skipping null ids.
                            sb = new StringBuilder();
                            for (SleepLine sleepLine : executeSleepCurve) {
                                if (sleepLine.getId() != null) {
                                    sb.append(sleepLine.getId() + ",");
                                }
                            }

                            adapter.setExe_ids(sb.toString());

                            // Redraws the rows so both the list set in lodingData and these ids
                            // take effect.
                            adapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onReqError(AppException e) {
                        // Here the button gets a null listener instead of an empty one; pressing
                        // it still closes the dialog.
                        alert = new AlertDialog.Builder(SleepCurveAllLine.this);
						alert.setTitle(R.string.prompt);
						alert
								.setMessage(R.string.network_not_connected);
						alert.setNegativeButton(R.string.confirm,null);
						alert.show();

                    }
                });
    }


}
