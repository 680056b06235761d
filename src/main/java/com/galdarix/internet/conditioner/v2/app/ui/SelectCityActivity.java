/*
 * Activity that walks the user down a location hierarchy (country, then province, city and
 * second-level city) and hands the picked City back to the caller through setResult. One ListView
 * and one SelectCityAdapter are reused for every level. The type field records the current level,
 * and each change of type is mirrored into the adapter with setType plus the matching list setter
 * before notifyDataSetChanged. List clicks move one level down or return a result; the title-bar
 * back button moves one level up, or closes the screen at the country level.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.adapter.SelectCityAdapter;
import com.galdarix.internet.conditioner.v2.app.bean.City;
import com.galdarix.internet.conditioner.v2.app.bean.Country;
import com.galdarix.internet.conditioner.v2.app.dao.HaierCityDao;

import java.util.List;

public class SelectCityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code used for every setResult call here, so the calling screen can recognise a
     * returned City.
     */
    private static final int RESULTCODE = 5;

    private Button backBtn;
    private TextView middleText;

    private ListView mSelectCityLv;
    private SelectCityAdapter adapter;
    /**
     * Each level's list is loaded from HaierCityDao only when an item of the level above is
     * clicked. The back handler only calls setType, so it relies on the lists already given to the
     * adapter.
     */
    private List<Country> countrys;
    private List<City> provinces;
    private List<City> citys;
    private List<City> secondCitys;
    /**
     * Must always match the value last passed to adapter.setType; both the click handler and the
     * back handler switch on it.
     */
    private int type = 10;// 1：省；2：市；3：二级市；10：国家

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_selectcity);
        backBtn = (Button) findViewById(R.id.title_child_left);
        mSelectCityLv = (ListView) findViewById(R.id.select_city_lv);
        middleText = (TextView) findViewById(R.id.title_child_text);
        backBtn.setOnClickListener(this);

        // The screen starts at the country level (type 10), so the country list is loaded once
        // here.
        countrys = HaierCityDao.getCountry();
        adapter = new SelectCityAdapter(context, app, countrys);
        mSelectCityLv.setAdapter(adapter);
        middleText.setText(getString(R.string.select_country));
        mSelectCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (type) {// 得到 点击的信息 来源
                case 1:
                    City proBean = provinces.get(position);
                    // A province whose lowerlevel is "1" opens its city list. Any other value
                    // returns the province itself as the result.
                    if ("1".equals(proBean.lowerlevel)) {
                        citys = HaierCityDao.getCity(proBean);
                        middleText.setText(R.string.select_city);
                        type = 2;
                        adapter.setType(2);
                        adapter.setCitys(citys);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("city", proBean);
                        setResult(RESULTCODE, intent);
                        finish();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    City cityBean = citys.get(position);
                    // Only cities whose COUNTRYID is "-1" are queried for second-level cities. If
                    // that query returns null or an empty list, the city itself is returned, just
                    // as for every other city.
                    if ("-1".equals(cityBean.COUNTRYID)) {
                        secondCitys = HaierCityDao.getSecond_City(cityBean);

                        if (null != secondCitys && secondCitys.size() > 0) {
                            middleText.setText(R.string.select_city);
                            type = 3;
                            adapter.setType(3);
                            adapter.setSecondCitys(secondCitys);
                            adapter.notifyDataSetChanged();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("city", cityBean);
                            setResult(RESULTCODE, intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("city", cityBean);
                        setResult(RESULTCODE, intent);
                        finish();
                    }
                    break;
                // The third level is the deepest, so a click here always returns the clicked
                // entry.
                case 3:
                    City secondcity = secondCitys.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("city", secondcity);
                    setResult(RESULTCODE, intent);
                    finish();
                    break;
                case 10:
                    Country couBean = countrys.get(position);
                    provinces = HaierCityDao.getProvince(couBean.countryId);
                    // The title depends on the loaded provinces. If lowerlevel values are
                    // ["1","0"], getlowerlevel returns true and the title reads select_city; if
                    // they are ["1","1"], it reads select_province.
                    if (getlowerlevel(provinces)) {
                        middleText.setText(R.string.select_city);
                    } else {
                        middleText.setText(R.string.select_province);
                    }
                    type = 1;
                    adapter.setType(1);
                    adapter.setProvinces(provinces);
                    adapter.notifyDataSetChanged();
                default:
                    break;
                }

            }
        });
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void loadViewLayout() {
    }

    @Override
    public void onClick(View v) {
        // Back moves one level up, 3 to 2 to 1 to 10, resetting the title to match. At level 10 it
        // finishes the activity.
        switch (v.getId()) {
        case R.id.title_child_left:
            if (type == 3) {
                middleText.setText(R.string.select_city);
                type = 2;
                adapter.setType(2);
                adapter.notifyDataSetChanged();
            } else if (type == 2) {
                // Same title rule as when the provinces were first shown, so the title matches on
                // the way back up.
                if (getlowerlevel(provinces)) {
                    middleText.setText(R.string.select_city);
                } else {
                    middleText.setText(R.string.select_province);
                }
                type = 1;
                adapter.setType(1);
                adapter.notifyDataSetChanged();
            } else if (type == 1) {
                middleText.setText(R.string.select_country);
                type = 10;
                adapter.setType(10);
                adapter.notifyDataSetChanged();
            } else if (type == 10) {
                finish();
                middleText.setText(R.string.select_country);
                type = 10;
                adapter.setType(10);
                adapter.notifyDataSetChanged();
            }
        default:
            break;
        }
    }

    /**
     * Scans the list and returns true at the first entry whose lowerlevel is exactly "0". It
     * returns false for an empty list or when no entry matches. The list must not be null; both
     * callers pass provinces, which is set by the country click before level 1 or 2 can be
     * reached.
     */
    private boolean getlowerlevel(List<City> provinces2) {
        List<City> provinces = provinces2;
        boolean b = false;

        for (int i = 0; i < provinces.size(); i++) {
            if ("0".equals(provinces.get(i).lowerlevel)) {
                b = true;
                return b;
            }
        }
        return b;
    }
}
