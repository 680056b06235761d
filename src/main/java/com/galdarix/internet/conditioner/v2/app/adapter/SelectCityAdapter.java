/*
 * Feeds a list view for a step-by-step location picker. One adapter instance shows countries,
 * provinces, cities or second-level cities, depending on the current type. Callers hand in each
 * level's list through its setter and switch levels with setType. getCount and getView then read
 * only the list that matches that type, so that list must be set before the view asks for rows.
 * Countries come in through the constructor and are the level shown until the type changes.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.bean.City;
import com.galdarix.internet.conditioner.v2.app.bean.Country;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;

import java.util.List;

public class SelectCityAdapter extends BaseAdapter{
	private List<City> provinces;
	private List<City> citys;
	private List<Country> countrys;
	private AppContext app;
	
	Context context;
	/**
	 * Starts at TYPE_COUNTRY, the only level whose list is filled by the constructor.
	 */
	int type = 10;// 默认为国家
	public static final int TYPE_COUNTRY = 10;
	public static final int TYPE_PROVINCE = 1;

	public static final int TYPE_CITY = 2;
	
	public static final int TYPE_SECOND_CITY = 3;
	
	private List<City> secondCitys;
	private static final String TAG = "SelectCityAdapter";
	
	public SelectCityAdapter(Context context,AppContext app,List<Country> countrys) {
		super();
		this.app = app;
		this.context = context;
		this.countrys = countrys;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		
		if (type == TYPE_COUNTRY) {
			Log.i(TAG, "return countrys size:" + countrys.size());
			return countrys.size();
		}else if (type == TYPE_PROVINCE) {
			Log.i(TAG, "return provinces size:" + provinces.size());
			return provinces.size();
		}else if (type == TYPE_CITY) {
			Log.i(TAG, "return citys size:" + citys.size());
			return citys.size();
		}else if (type == TYPE_SECOND_CITY) {
			Log.i(TAG, "return secondCitys size:" + secondCitys.size());
			return secondCitys.size();
		}
		// Reached only when type matches none of the four constants; the type value itself is then
		// returned as the count.
		return type;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not a bean; the row's data lives in the list for the current type.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		 // A new row is inflated on every call, so convertView is never reused and no holder is
		 // kept.
		 convertView = View.inflate(context, R.layout.item_selectcity, null);
		 TextView itemName = (TextView) convertView.findViewById(R.id.selectcity_itemtext);
		 RelativeLayout item = (RelativeLayout) convertView.findViewById(R.id.selectcity_item);
		 ImageView seletArrow = (ImageView) convertView.findViewById(R.id.selectcity_arrow);
		 if (type == TYPE_COUNTRY) {// 国家列表
			 seletArrow.setVisibility(View.VISIBLE);
			 // The first row takes entry_up_click, the last row takes entry_down_click, a lone row
			 // takes entry_click, and middle rows keep the layout's default. With three countries,
			 // row 0 is up, row 1 is default and row 2 is down.
			 if (position == 0) {
					item.setBackgroundResource(R.drawable.entry_up_click);
					Log.i(TAG,position+"");
					// 如果只有一行
					if (countrys.size() == 1) {
						item.setBackgroundResource(R.drawable.entry_click);
					}
				} else if (position == countrys.size() -1){
					Log.e(TAG,position+"");
					item.setBackgroundResource(R.drawable.entry_down_click);
				}
				Country bean = countrys.get(position);
				// Countries choose between the two name fields by app.isChinese(), while the other
				// levels pass app.getLanguage() to StringUtils.getName.
				if (app.isChinese()) {
					itemName.setText(bean.countryName);
				}else {
					itemName.setText(bean.countryName_en);
				}
		 }
		
		if (type == TYPE_PROVINCE) {// 省列表
			if (position == 0) {
				item.setBackgroundResource(R.drawable.entry_up_click);
				Log.i(TAG,position+"");
				// 如果只有一行
				if (provinces.size() == 1) {
					item.setBackgroundResource(R.drawable.entry_click);
				}
			} else if (position == provinces.size() -1){
				Log.e(TAG,position+"");
				item.setBackgroundResource(R.drawable.entry_down_click);
			}
			City province = provinces.get(position);
			itemName.setText(StringUtils.getName(app.getLanguage(), province));
			//下一级标志
			if ("1".equals(province.lowerlevel)) {
				seletArrow.setVisibility(View.VISIBLE);
			}else {
				seletArrow.setVisibility(View.INVISIBLE);
			}
		}
		if (type == TYPE_CITY) {// 市列表
			if (position == 0) {
				item.setBackgroundResource(R.drawable.entry_up_click);
				Log.e(TAG,position+"");
				//如果只有一行
				if (citys.size() == 1) {
					item.setBackgroundResource(R.drawable.entry_click);
				}
			} else if (position == citys.size() -1){
				Log.e(TAG,position+"");
				item.setBackgroundResource(R.drawable.entry_down_click);
			}
			City city = citys.get(position);
			itemName.setText(StringUtils.getName(app.getLanguage(), city));
			//下一级标志
			if ("1".equals(city.lowerlevel)) {
				seletArrow.setVisibility(View.VISIBLE);
			}else {
				seletArrow.setVisibility(View.INVISIBLE);
			}
		}
		
		// Same layout and arrow rule as the city level, drawn from secondCitys.
		if (type == TYPE_SECOND_CITY) {//二级市列表
			if (position == 0) {
				item.setBackgroundResource(R.drawable.entry_up_click);
				//如果只有一行
				if (secondCitys.size() == 1) {
					item.setBackgroundResource(R.drawable.entry_click);
				}
			} else if (position == secondCitys.size() -1){
				item.setBackgroundResource(R.drawable.entry_down_click);
			}
			City city = secondCitys.get(position);
			itemName.setText(StringUtils.getName(app.getLanguage(), city));
			//下一级标志
			if ("1".equals(city.lowerlevel)) {
				seletArrow.setVisibility(View.VISIBLE);
			}else {
				seletArrow.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	public void setProvinces(List<City> provinces) {
		this.provinces = provinces;
	}
	
	public void setCitys(List<City> citys) {
		this.citys = citys;
	}
	
	public void setSecondCitys(List<City> secondCitys) {
		this.secondCitys = secondCitys;
	}
	
	/**
	 * Changing the type does not refresh the list by itself; the matching list must already be set
	 * before the view next calls getCount or getView.
	 */
	public void setType(int type){
		this.type = type;
	}
	
}
