/*
 * Lays out a chart screen as a list of 2N+1 rows, where N is the number of devices in the
 * ChartDataBean given to setData. Row 0 is a summary circle whose left and right buttons move the
 * activity's searchTime back or forward and ask it to fetch data again. Rows 1..N show each
 * device's usage text, and rows N+1..2N show each device's three line charts. The adapter reads
 * and writes the activity's searchTime, now_time and searchTimeType. setData must run before the
 * list asks for its count, because getCount reads chartBean.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.bean.ChartDataBean;
import com.galdarix.internet.conditioner.v2.app.ui.AirChartActivity;
import com.galdarix.internet.conditioner.v2.app.widget.CircleTextView;
import com.galdarix.internet.conditioner.v2.app.widget.LayoutView;

public class AirChartAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The owning screen, used both as the context for inflating and toasts and as the holder of
     * the search-time state changed by the row 0 buttons.
     */
    private AirChartActivity mActivity;
    /**
     * Set only through setData and read by every count, type and bind call.
     */
    private ChartDataBean chartBean;

    public AirChartAdapter(AirChartActivity mActivity) {
        super();
        this.mActivity = mActivity;
        this.inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole data set, then makes the list ask for count, types and views again.
     */
    public void setData(ChartDataBean bean) {
        chartBean = bean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One summary row plus two rows per device. For example, 3 devices give 1 + 3*2 = 7 rows,
        // and an empty list gives 1 row.
        return chartBean.brokenLineList != null ? chartBean.brokenLineList.size() * 2 + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position itself stands in for the item, because rows are bound straight from
        // chartBean by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder0 holder0 = null;
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        // The type decides both which layout to inflate and which holder to cast the tag to, so a
        // recycled view always carries the matching holder.
        int type = getItemViewType(position);
        // A new view is inflated for its type and its child views are looked up once and cached in
        // the tag, so later binds skip findViewById.
        if (view == null) {
            switch (type) {
                case TYPE_0:
                    holder0 = new ViewHolder0();
                    view = inflater.inflate(R.layout.item_air_chart_circle, null);
                    holder0.air_description = (TextView) view.findViewById(R.id.air_description);
                    holder0.comfort_chart = (CircleTextView) view.findViewById(R.id.comfort_chart);
                    holder0.chart_circle_left = (Button) view.findViewById(R.id.chart_circle_left);
                    holder0.chart_circle_right = (Button) view.findViewById(R.id.chart_circle_right);
                    view.setTag(holder0);
                    break;
                case TYPE_1:
                    holder1 = new ViewHolder1();
                    view = inflater.inflate(R.layout.item_air_chart_middle, null);

                    holder1.dev_name = (TextView) view.findViewById(R.id.dev_name);
                    holder1.chart_use_time = (TextView) view.findViewById(R.id.chart_use_time);
                    holder1.chart_haodianliang = (TextView) view.findViewById(R.id.chart_haodianliang);
                    view.setTag(holder1);
                    break;
                case TYPE_2:
                    holder2 = new ViewHolder2();
                    view = inflater.inflate(R.layout.item_air_chart_broken_line, null);
                    holder2.layout_pm = (LinearLayout) view.findViewById(R.id.layout_pm);
                    holder2.layout_temp = (LinearLayout) view.findViewById(R.id.layout_temp);
                    holder2.layout_humidity = (LinearLayout) view.findViewById(R.id.layout_humidity);

                    holder2.dev_name01 = (TextView) view.findViewById(R.id.dev_name01);
                    holder2.dev_name02 = (TextView) view.findViewById(R.id.dev_name02);
                    holder2.dev_name03 = (TextView) view.findViewById(R.id.dev_name03);
                    holder2.chart_bottom = (TextView) view.findViewById(R.id.chart_line_bottom);
                    holder2.layout_view_pm = (LayoutView) view.findViewById(R.id.layout_view_pm);
                    holder2.layout_view_temp = (LayoutView) view.findViewById(R.id.layout_view_temp);
                    holder2.layout_view_humidity = (LayoutView) view.findViewById(R.id.layout_view_humidity);
                    view.setTag(holder2);
                    break;
            }
        } else {
            // A recycled view comes from the pool for the same type, so its tag can be cast to
            // that type's holder.
            switch (type) {
                case TYPE_0:
                    holder0 = (ViewHolder0) view.getTag();
                    break;
                case TYPE_1:
                    holder1 = (ViewHolder1) view.getTag();
                    break;
                case TYPE_2:
                    holder2 = (ViewHolder2) view.getTag();
                    break;
            }
        }

        // With no devices, getCount is 1 and that single row 0 is left exactly as inflated,
        // without any text, value or button listeners.
        if (chartBean.brokenLineList.size() > 0) {
            switch (type) {
                case TYPE_0:
                    holder0.air_description.setText(chartBean.dev_description);
                    holder0.comfort_chart.setPrimaryValue(chartBean.pmMark);
                    // The listener is set again on every bind, so it always acts on the current
                    // activity state. It steps searchTime back by one unit with getFormatData and
                    // refetches.
                    holder0.chart_circle_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mActivity.searchTime = mActivity.getFormatData(mActivity.searchTime, -1);
                            mActivity.requestData();
                        }
                    });
                    holder0.chart_circle_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Moving forward stops once searchTime falls on the same day as
                            // now_time. The toast says it is already the last day, week or month
                            // for searchTimeType "1", "2" or "3", and any other type shows
                            // nothing.
                            if (mActivity.isSameDay(mActivity.now_time, mActivity.searchTime)) {
                                if (mActivity.searchTimeType.equals("1")) {
                                    Toast.makeText(mActivity,"已经是最后一天了",Toast.LENGTH_SHORT).show();
                                }else if (mActivity.searchTimeType.equals("2")){
                                    Toast.makeText(mActivity,"已经是最后一星期了",Toast.LENGTH_SHORT).show();
                                }else if (mActivity.searchTimeType.equals("3")){
                                    Toast.makeText(mActivity,"已经是最后一月了",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Otherwise searchTime steps forward by one unit and the data is
                                // requested again.
                                mActivity.searchTime = mActivity.getFormatData(mActivity.searchTime, 1);
                                mActivity.requestData();
                            }

                        }
                    });

                    break;
                case TYPE_1:
                    // Rows 1..N map to device indexes 0..N-1, so row 1 shows the first device.
                    int tempPos1 = position - 1;
                    holder1.dev_name.setText("[" + chartBean.brokenLineList.get(tempPos1).devName + "]");
                    holder1.chart_use_time.setText(chartBean.brokenLineList.get(tempPos1).usedtime);
                    holder1.chart_haodianliang.setText(chartBean.brokenLineList.get(tempPos1).electric);
                    break;
                case TYPE_2:
                    // The second block starts after the N text rows. With N = 3, row 4 maps to
                    // index 0 and row 6 to index 2.
                    int tempPos2 = position - chartBean.brokenLineList.size() - 1;
                    holder2.dev_name01.setText("[" + chartBean.brokenLineList.get(tempPos2).devName + "]");
                    holder2.dev_name02.setText("[" + chartBean.brokenLineList.get(tempPos2).devName + "]");
                    holder2.dev_name03.setText("[" + chartBean.brokenLineList.get(tempPos2).devName + "]");
                    // The bottom text shows only on the last row. It is hidden on every other row
                    // because a recycled view may have shown it before.
                    if (position == getCount() - 1) {
                        holder2.chart_bottom.setVisibility(View.VISIBLE);
                    } else {
                        holder2.chart_bottom.setVisibility(View.GONE);
                    }
                    // The lines list is read at indexes 0, 1 and 2 for the PM, temperature and
                    // humidity charts, so each device needs at least three entries. searchTime
                    // goes along with timeType to each chart.
                    holder2.layout_view_pm.setData(chartBean.brokenLineList.get(tempPos2).lines.get(0),
                            chartBean.timeType, mActivity.searchTime);
                    holder2.layout_view_temp.setData(chartBean.brokenLineList.get(tempPos2).lines.get(1),
                            chartBean.timeType, mActivity.searchTime);
                    holder2.layout_view_humidity.setData(chartBean.brokenLineList.get(tempPos2).lines.get(2),
                            chartBean.timeType, mActivity.searchTime);
                    // each chart is hidden when it has no data or its first value is the 0.2222f marker
                    if (chartBean.brokenLineList.get(tempPos2).lines.get(0) != null && chartBean.brokenLineList.get(tempPos2).lines.get(0).data != null && chartBean.brokenLineList.get(tempPos2).lines.get(0).data.length > 0 && chartBean.brokenLineList.get(tempPos2).lines.get(0).data[0] != 0.2222f) {
                        // Each branch sets visibility explicitly so a recycled row does not keep
                        // the previous device's shown or hidden state.
                        holder2.layout_pm.setVisibility(View.VISIBLE);
                    } else {
                        holder2.layout_pm.setVisibility(View.GONE);
                    }
                    if (chartBean.brokenLineList.get(tempPos2).lines.get(1) != null && chartBean.brokenLineList.get(tempPos2).lines.get(1).data != null && chartBean.brokenLineList.get(tempPos2).lines.get(1).data.length > 0 && chartBean.brokenLineList.get(tempPos2).lines.get(1).data[0] != 0.2222f) {
                        holder2.layout_temp.setVisibility(View.VISIBLE);
                    } else {
                        holder2.layout_temp.setVisibility(View.GONE);
                    }
                    if (chartBean.brokenLineList.get(tempPos2).lines.get(2) != null && chartBean.brokenLineList.get(tempPos2).lines.get(2).data != null && chartBean.brokenLineList.get(tempPos2).lines.get(2).data.length > 0 && chartBean.brokenLineList.get(tempPos2).lines.get(2).data[0] != 0.2222f) {
                        holder2.layout_humidity.setVisibility(View.VISIBLE);
                    } else {
                        holder2.layout_humidity.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        return view;
    }

    /**
     * The values must stay between 0 and getViewTypeCount() - 1, because the list uses them as
     * indexes into its pools of recycled views.
     */
    private static final int TYPE_0 = 0x00;
    private static final int TYPE_1 = 0x01;
    private static final int TYPE_2 = 0x02;

    @Override
    public int getItemViewType(int position) {
        // A position above N is a chart row, positions 1..N are text rows, and 0 is the summary.
        // With N = 3, position 0 gives TYPE_0, positions 1 to 3 give TYPE_1 and positions 4 to 6
        // give TYPE_2.
        return position > chartBean.brokenLineList.size() ? TYPE_2 : (position > 0 ? TYPE_1 : TYPE_0);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, so that recycling
        // keeps the layouts apart.
        return 3;
    }

    /**
     * Cached children of the summary row: the description text, the circle value and the two
     * buttons that move the search time.
     */
    private static class ViewHolder0 {
        public TextView air_description;
        public CircleTextView comfort_chart;
        public Button chart_circle_left;
        public Button chart_circle_right;
    }

    /**
     * Cached text views of a device's usage row: the bracketed name, the used time and the
     * electric value.
     */
    private static class ViewHolder1 {
        public TextView dev_name;
        public TextView chart_use_time;
        public TextView chart_haodianliang;
    }

    /**
     * Cached children of a device's chart row: three name labels, the bottom text, three chart
     * views, and the three containers that hide a chart without data.
     */
    private static class ViewHolder2 {
        public TextView dev_name01;
        public TextView dev_name02;
        public TextView dev_name03;
        public TextView chart_bottom;
        public LayoutView layout_view_pm;
        public LayoutView layout_view_temp;
        public LayoutView layout_view_humidity;

        public LinearLayout layout_pm;
        public LinearLayout layout_temp;
        public LinearLayout layout_humidity;
    }
}
