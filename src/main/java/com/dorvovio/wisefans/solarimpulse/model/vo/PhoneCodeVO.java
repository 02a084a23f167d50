/*
 * Plain mutable holder of three strings with no logic; each value stays null until its setter is
 * called, and the accessors only store and return what they are given.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

/**
 * A country with its ISO code and its international phone prefix.
 */
public class PhoneCodeVO {
    private String countryName;
    private String countryCode;
    private String phoneCode;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    /**
     * Kept as text exactly as given; nothing here parses it to a number or checks its form.
     */
    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }
}
