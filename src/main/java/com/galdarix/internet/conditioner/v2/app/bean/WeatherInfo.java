package com.galdarix.internet.conditioner.v2.app.bean;

/**
 * Inherits OK() from Result, but Result.parse only ever builds a plain Result.
 */
public class WeatherInfo extends Result {

    // 温度
    public String temp;
    // 风向
    public String wd;
    public String ws;
    // 城市
    public String city;
    // 城市id
    public String cityid;
    // 湿度
    public String sd;
    // 天气
    public String weather;
    // 更新时间
    public String time;
    // 雷达图片
    public String radar;
    public String wse;
}
