/*
 * Holds one country's strings (pyFull, pyShort, pyIndex, phone zone, time zone, English and
 * display names) plus a boolean flag, each exposed through a plain getter and setter with no
 * validation or derived values.
 */
package org.x.core;

public class CountryItem {
    /**
     * Every field starts null, and isIndex false, until its setter is called; setters store the
     * given value as is, including null.
     */
    private String pyFull;
    private String zonePhone;
    private String pyIndex;
    private String zoneTime;
    private String pyShort;
    private String nameEn;
    private String name;

    /**
     * Its accessors follow the bean boolean pattern, isIndex() and setIndex(boolean), so bean
     * introspection sees this as a property called index.
     */
    private boolean isIndex;

    public String getPyFull() {
        return pyFull;
    }

    public void setPyFull(String pyFull) {
        this.pyFull = pyFull;
    }

    public String getZonePhone() {
        return zonePhone;
    }

    public void setZonePhone(String zonePhone) {
        this.zonePhone = zonePhone;
    }

    public String getPyIndex() {
        return pyIndex;
    }

    public void setPyIndex(String pyIndex) {
        this.pyIndex = pyIndex;
    }

    public String getZoneTime() {
        return zoneTime;
    }

    public void setZoneTime(String zoneTime) {
        this.zoneTime = zoneTime;
    }

    public String getPyShort() {
        return pyShort;
    }

    public void setPyShort(String pyShort) {
        this.pyShort = pyShort;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIndex() {
        return isIndex;
    }

    public void setIndex(boolean index) {
        isIndex = index;
    }
}
