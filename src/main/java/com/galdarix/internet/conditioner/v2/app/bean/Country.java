/*
 * Country record whose toString prints the id, name and English name in brackets.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class Country extends Entity {
    public String countryId;
    public String countryName;
    public String countryName_en;

    @Override
    public String toString() {
        return "[" + countryId + "," + countryName + "," + countryName_en + "]";
    }
}
