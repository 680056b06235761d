/*
 * Returns how many days a month (1 to 12) has in a given year, adding a day to February in leap
 * years.
 */
package com.galdarix.internet.conditioner.v2.app.common;

/**
 * 日期帮助类
 * @className DateUtil
 */
public class DateUtil {
	/**返回一月的总天数
	 * 
	 * @param year 年份
	 * @param month 月份
	 * @return 返回当前月份总天数
	 */
	public static int getMaxDayOfMonth(int year, int month) {
		int[] monDays = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };// 天数组
		// && binds before ||, so the test means divisible by 4 but not by 100, or divisible by
		// 400. 2000 gives February 29 days and 1900 gives 28.
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
			monDays[1] += 1;
		}
		// A month outside 1 to 12 matches no case and keeps 31.
		int maxDay = 31;
		switch (month - 1) {
		case 0:
			maxDay = monDays[0];
			break;
		case 1:
			maxDay = monDays[1];
			break;
		case 2:
			maxDay = monDays[2];
			break;
		case 3:
			maxDay = monDays[3];
			break;
		case 4:
			maxDay = monDays[4];
			break;
		case 5:
			maxDay = monDays[5];
			break;
		case 6:
			maxDay = monDays[6];
			break;
		case 7:
			maxDay = monDays[7];
			break;
		case 8:
			maxDay = monDays[8];
			break;
		case 9:
			maxDay = monDays[9];
			break;
		case 10:
			maxDay = monDays[10];
			break;
		case 11:
			maxDay = monDays[11];
			break;
		}
		return maxDay;
	}
}
