/*
 * Reads a read-only SQLite database of places from a fixed app-private path and turns its rows
 * into Country and City beans, both for a step-by-step location picker and for lookups by id or
 * name. getCountry lists the countries and adds China with the id "-1". getProvince and getCity
 * then switch on that id between the Chinese tables PROVINCE, CITY and city_sec and the external_*
 * tables used for every other country. Lookups by id or name try the Chinese tables first and fall
 * back to external_city, and Chinese names get an English form through specificName and spell. All
 * methods share one static connection that is opened when the class loads.
 */
package com.galdarix.internet.conditioner.v2.app.dao;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdarix.internet.conditioner.v2.app.bean.City;
import com.galdarix.internet.conditioner.v2.app.bean.Country;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 城市列表数据库
 */
@SuppressLint("SdCardPath")
public class HaierCityDao {

	/**
	 * The database file must already exist at this path before the class is first touched, because
	 * the connection below is opened in the static initializer.
	 */
	private static final String path = "/data/data/com.galdarix.internet.conditioner.v2/files/haiercity.db";
	/**
	 * Opened once at class load and never closed here; each query first checks isOpen and returns
	 * an empty list or an empty City when it is false.
	 */
	private static SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null,
			SQLiteDatabase.OPEN_READONLY);

	/**
	 * Each external_country row is mapped by its _ID, COUNTRYNAME and COUNTRYNAME_EN columns; the
	 * LinkedList makes the insert at index 0 below cheap.
	 */
	public static List<Country> getCountry() {
		Country bean = null;
		List<Country> list = new LinkedList<Country>();
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				String sql = "select * from external_country";
				cursor = db.rawQuery(sql, null);
				while (cursor != null && cursor.moveToNext()) {
					bean = new Country();
					bean.countryId = cursor.getString(cursor.getColumnIndex("_ID"));
					bean.countryName = cursor.getString(cursor.getColumnIndex("COUNTRYNAME"));
					bean.countryName_en = cursor.getString(cursor.getColumnIndex("COUNTRYNAME_EN"));
					list.add(bean);
				}
				// China is put at index 0 with id "-1", the marker that getProvince and getCity
				// test for; it is added only when the table gave at least one row, so an empty
				// table yields an empty list rather than China alone.
				if (list.size() > 0) {
					bean = new Country();
					bean.countryId = "-1";
					bean.countryName = "中国";
					bean.countryName_en = "China";
					list.add(0, bean);
				}
			} finally {
				// Closing in finally releases the cursor even if a column lookup throws; a failure
				// while closing is only printed.
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	/**
	 * 根据国家id获取省
	 */
	public static List<City> getProvince(String countryid) {
		List<City> list = null;
		// Only the exact string "-1" selects the Chinese PROVINCE table; any other id, null
		// included, goes to external_province.
		if ("-1".equals(countryid)) {
			list = getProvince_zh();
		} else {
			list = getProvince_en(countryid);
		}
		return list;
	}
	/**
	 * 根据省获取城市
	 */
	public static List<City> getCity(City bean) {
		List<City> list = null;
		// bean must be non-null; its COUNTRYID, set to "-1" by getProvince_zh or copied from the
		// row by getProvince_en, picks the tables, and its cityId carries the province id.
		if ("-1".equals(bean.COUNTRYID)) {
			list = getCity_zh(bean.cityId);
		} else {
			list = getCity_en(bean);
		}
		return list;
	}
	/**
	 * 获取第二级城市
	 */
	public static List<City> getSecond_City(City bean) {
		City city = null;
		List<City> list = new ArrayList<City>();
		if (db.isOpen()) {
			// 查询city_sec表
			Cursor cursor = null;
			try {
				// city_sec holds the level below a Chinese city, keyed by the parent's cityId;
				// results get lowerlevel "0" like the leaf cities from getCity_en, and COUNTRYID
				// is left unset.
				String sql = "SELECT * FROM city_sec WHERE cityid =?";
				cursor = db.rawQuery(sql,new String[]{bean.cityId});
				while (cursor != null && cursor.moveToNext()) {
					city = new City();
					city.cityId = cursor.getString(cursor.getColumnIndex("seccityid"));
					city.cityName = cursor.getString(cursor.getColumnIndex("seccityname"));
					city.cityName_en = specificName(city.cityName);
					city.lowerlevel = "0";
					list.add(city);
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	/**
	 * 根据城市id获取城市名称
	 */
	public static City getCityNameById(String cityId) {
		City bean = null;
		// A null or empty id returns an empty City without any query.
		if (cityId == null || cityId.length() == 0) {
			bean = new City();
		} else {
			bean = getCityNameById_zh(cityId);
			// An empty cityId means neither CITY nor city_sec matched, so external_city is tried;
			// if that also misses, the caller gets a City whose cityId is null.
			if (bean.cityId == null || bean.cityId.length() <= 0) {
				bean = getCityNameById_en(cityId);
			}
		}
		return bean;
	}
	/**
	 * 根据城市名称获取城市,找不到时默认为青岛市
	 */
	public static City selectCityByCityName(String cityname) {
		City bean = null;
		bean = selectCityByCityName_zh(cityname);
		// cityname must be non-null, since both lookups call trim on it.
		if (bean.cityId == null || bean.cityId.length() <= 0) {
			bean = selectCityByCityName_en(cityname);
			if (bean.cityId == null || bean.cityId.length() <= 0) {
				// Both searches missed, so the empty City returned by selectCityByCityName_en is
				// filled with fixed default values instead of being returned blank.
				bean.cityId = "101120201";
				bean.cityName = "青岛市";
				bean.cityName_en = "QingdaoShi";
			}
		}
		return bean;
	}

	private static List<City> getProvince_zh() {
		City bean = null;
		List<City> list = new ArrayList<City>();
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				// Province beans get COUNTRYID "-1" and lowerlevel "1", so a later getCity call
				// routes them to getCity_zh; the English name is derived from the Chinese one.
				String sql = "SELECT * FROM PROVINCE";
				cursor = db.rawQuery(sql, null);
				while (cursor != null && cursor.moveToNext()) {
					bean = new City();
					bean.cityId = cursor.getString(cursor.getColumnIndex("PROVINCEID"));
					bean.cityName = cursor.getString(cursor.getColumnIndex("PROVINCENAME"));
					bean.cityName_en = specificName(bean.cityName);
					bean.COUNTRYID = "-1";
					bean.lowerlevel = "1";
					list.add(bean);
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	private static String specificName(String string){
		// Five names have fixed English forms and everything else goes to pinyin; trim applies
		// only to this comparison, so spell gets the untrimmed string, and a null name fails here
		// before spell's own null check.
		if("香港".equals(string.trim())){
			return "HongKong";
		}else if("香港岛".equals(string.trim())){
			return "HongKong island";
		}else if("九龙".equals(string.trim())){
			return "Kowloon";
		}else if("新界".equals(string.trim())){
			return "HongKong_NewTerroteris";
		}else if("澳门".equals(string.trim())){
			return "Macau";
		}
		return spell(string);
	}
	private static List<City> getCity_zh(String cityId) {
		City city = null;
		List<City> list = new ArrayList<City>();
		if (db.isOpen()) {
			// 查询city表
			Cursor cursor = null;
			try {
				// Unlike for provinces, lowerlevel is read from each CITY row instead of being
				// fixed.
				String sql = "SELECT * FROM CITY WHERE PROVINCEID=?";
				cursor = db.rawQuery(sql, new String[] { cityId });
				while (cursor != null && cursor.moveToNext()) {
					city = new City();
					city.lowerlevel = cursor.getString(cursor.getColumnIndex("lowerlevel"));
					city.cityId = cursor.getString(cursor.getColumnIndex("CITYID"));
					city.cityName = cursor.getString(cursor.getColumnIndex("CITYNAME"));
					city.cityName_en =specificName(city.cityName);
					city.COUNTRYID = "-1";
					list.add(city);
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	private static List<City> getProvince_en(String countryid) {
		City city = null;
		City city2 = null;
		List<City> list = new ArrayList<City>();
		List<City> list2 = new ArrayList<City>();
		
		if (db.isOpen()) {
			Cursor cursor = null;
			try {
				// Only provinces that have at least one city of this country in external_city are
				// listed, because the inner GROUP BY gives each province id once; rows are sorted
				// by the province's own countryid, descending.
				String sql = "select t.* from external_province t where t._id in (select t1.provinceid from external_city t1 where t1.countryid=? group by t1.provinceid) order by t.countryid desc";
				cursor = db.rawQuery(sql, new String[] { countryid });
				while (cursor != null && cursor.moveToNext()) {
					city = new City();
					city.cityId = cursor.getString(cursor.getColumnIndex("_ID"));
					city.cityName = cursor.getString(cursor.getColumnIndex("PROVINCENAME"));
					city.cityName_en = cursor.getString(cursor.getColumnIndex("PROVINCENAME_EN"));
					city.COUNTRYID = cursor.getString(cursor.getColumnIndex("COUNTRYID"));
					city.cityName_native = cursor.getString(cursor.getColumnIndex("NATIVENAME"));
					city.lowerlevel = "1";
					list.add(city);
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// "other"省份替换为其下属城市
		for(int i=0;i<list.size();i++){
			if("other".equals(list.get(i).cityName)){
				list.remove(i);
				city2 = new City("106", countryid);
				list2 = getCity_en(city2);
				break;
			}
		}
		list.addAll(list2);
		return list;
	}
	private static List<City> getCity_en(City bean) {
		City city2 = null;
		List<City> list2 = new ArrayList<City>();
		if (db.isOpen()) {
			// 查询city表
			Cursor cursor = null;
			try {
				// Both country and province filter the rows, so bean must carry both; each result
				// copies bean's COUNTRYID and is marked lowerlevel "0".
				String sql = "select * from external_city where countryid = ? and provinceid = ?";
				cursor = db.rawQuery(sql, new String[] { bean.COUNTRYID,bean.cityId });
				while (cursor != null && cursor.moveToNext()) {
					city2 = new City();
					city2.cityId = cursor.getString(cursor.getColumnIndex("CITYID"));
					city2.cityName = cursor.getString(cursor.getColumnIndex("CITYNAME"));
					city2.cityName_en = cursor.getString(cursor.getColumnIndex("CITYNAME_EN"));
					city2.cityName_native = cursor.getString(cursor.getColumnIndex("NATIVENAME"));
					city2.COUNTRYID = bean.COUNTRYID;
					city2.lowerlevel = "0";
					list2.add(city2);
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list2;
	}
	/**
	 * cityId must be non-null because of trim; the search looks in CITY first and then city_sec,
	 * and if neither matches, an empty City comes back.
	 */
	public static City getCityNameById_zh(String cityId) {
		City bean = new City();
		if (db.isOpen()) {
			// 查询city表
			Cursor cursor = null;
			try {
				String sql = "SELECT * FROM CITY WHERE CITYID=?";
				cursor = db.rawQuery(sql, new String[] { cityId.trim() });
				// The first cursor is closed before the variable is reused, because the finally
				// block only closes whichever cursor the variable holds last.
				if (cursor.getCount() == 0) {
					cursor.close();
					sql = "SELECT * FROM city_sec WHERE seccityid=?";
					cursor = db.rawQuery(sql, new String[] { cityId.trim() });
					if (cursor.getCount() != 0 && cursor.moveToFirst()) {
						bean.cityId = cursor.getString(cursor
								.getColumnIndex("seccityid"));
						bean.cityName = cursor.getString(cursor
								.getColumnIndex("seccityname"));
						bean.cityName_en = specificName(bean.cityName);
					}

				} else {
					// When several rows share the id, only the first is used.
					cursor.moveToFirst();
					bean.cityId = cursor.getString(cursor
							.getColumnIndex("CITYID"));
					bean.cityName = cursor.getString(cursor
							.getColumnIndex("CITYNAME"));
					bean.cityName_en = specificName(bean.cityName);
				}

			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bean;
	}
	private static City getCityNameById_en(String cityId) {
		City city = new City();
		if (db.isOpen()) {
			// 查询city表
			Cursor cursor = null;
			try {
				// External rows take their English and native names straight from the table
				// instead of computing them; COUNTRYID and lowerlevel stay unset.
				String sql = "select * from external_city where cityid = ?";
				cursor = db.rawQuery(sql, new String[] { cityId.trim() });
				if (cursor != null && cursor.moveToFirst()) {
					city.cityId = cursor.getString(cursor.getColumnIndex("CITYID"));
					city.cityName = cursor.getString(cursor.getColumnIndex("CITYNAME"));
					city.cityName_en = cursor.getString(cursor.getColumnIndex("CITYNAME_EN"));
					city.cityName_native = cursor.getString(cursor.getColumnIndex("NATIVENAME"));
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return city;
	}
	private static City selectCityByCityName_zh(String cityname) {
		City city = new City();
		if (db.isOpen()) {
			// 查询city表
			Cursor cursor = null;
			try {
				// Exact match on the trimmed name; if several cities share it, the first row wins,
				// and city_sec is searched only when CITY has no match.
				String sql = "SELECT * FROM CITY WHERE CITYNAME=?";
				cursor = db.rawQuery(sql, new String[] { cityname.trim() });
				if (cursor.getCount() == 0) {
					cursor.close();
					sql = "SELECT * FROM city_sec WHERE seccityname=?";
					cursor = db.rawQuery(sql, new String[] { cityname.trim() });
					if (cursor.getCount() != 0 && cursor.moveToFirst()) {
						city.cityId = cursor.getString(cursor
								.getColumnIndex("seccityid"));
						city.cityName = cursor.getString(cursor
								.getColumnIndex("seccityname"));
						city.cityName_en = specificName(city.cityName);
					}

				} else {
					cursor.moveToFirst();
					city.cityId = cursor.getString(cursor
							.getColumnIndex("CITYID"));
					city.cityName = cursor.getString(cursor
							.getColumnIndex("CITYNAME"));
					city.cityName_en = specificName(city.cityName);
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return city;
	}
	private static City selectCityByCityName_en(String cityname) {
		City city = new City();
		if (db.isOpen()) {
			// 查询city表
			Cursor cursor = null;
			try {
				// The name is matched against CITYNAME, not CITYNAME_EN.
				String sql = "select * from external_city where cityname = ?";
				cursor = db.rawQuery(sql, new String[] { cityname.trim() });
				if (cursor != null && cursor.moveToFirst()) {
					city.cityId = cursor.getString(cursor.getColumnIndex("CITYID"));
					city.cityName = cursor.getString(cursor.getColumnIndex("CITYNAME"));
					city.cityName_en = cursor.getString(cursor.getColumnIndex("CITYNAME_EN"));
					city.cityName_native = cursor.getString(cursor.getColumnIndex("NATIVENAME"));
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return city;
	}
	/**
     * 将字符串中的中文转化为首字母大写的拼音,无法转换的字符被忽略
     */
    public static String spell(String inputString) {
        if (inputString == null) {
            return "";
        }

        // Syllables come out lowercase and without tone marks, with ü written as v.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        StringBuilder output = new StringBuilder();

        try {
            // Characters are converted one at a time; one with no pinyin, such as a Latin letter,
            // digit or punctuation mark, gives no array and is skipped, and for a character with
            // several readings the first is taken. Example: "青岛市" gives qing, dao, shi, which
            // become "QingdaoShi", the same form as the default in selectCityByCityName.
            for (int i = 0; i < inputString.length(); i++) {
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                        inputString.charAt(i), format);
                if (temp != null && temp.length != 0) {
                    // Only the first letter of each syllable is raised, so the syllables join
                    // without separators in camel case.
                    output.append(temp[0].substring(0, 1).toUpperCase()+temp[0].substring(1));
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // A rejected format combination throws away any partial output and returns "".
            e.printStackTrace();
            return "";
        }

        return output.toString();
    }
}
