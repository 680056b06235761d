/*
 * City record holding ids and names in several forms; toString prints the name, id, English name
 * and native name, and leaves out COUNTRYID and lowerlevel.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class City extends Entity {
    public String cityId;
    public String cityName_en;
    public String cityName;
    public String cityName_native;
    public String COUNTRYID;
    public String lowerlevel;

    public City() {

    }

    /**
     * Sets only the two ids, so every name field stays null and prints as null in toString.
     */
    public City(String cityId, String countryId) {
        this.cityId = cityId;
        this.COUNTRYID = countryId;
    }

    @Override
    public String toString() {
        return "[" + cityName + "," + cityId + "," + cityName_en + "," + cityName_native + "]";
    }
}
