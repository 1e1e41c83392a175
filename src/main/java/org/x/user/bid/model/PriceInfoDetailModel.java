/*
 * Mutable bean for one line of a price quote: ten String fields, each with a plain getter and
 * setter and no validation. Unset fields stay null.
 */
package org.x.user.bid.model;

/**
 * 报价费用小项目（酒店、机票、门票、火车票）中的一条
 */
public class PriceInfoDetailModel {

    private String infoName;
    private String name;
    /**
     * Price is a String, so sums or comparisons need parsing by the caller, and a blank or
     * non-numeric value passes through unchanged.
     */
    private String price;
    private String description;
    private String location;
    private String room;
    private String deptPort;
    private String arrivePort;
    private String sight;
    private String site;

    public String getInfoName() {
        return infoName;
    }

    public void setInfoName(String infoName) {
        this.infoName = infoName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDeptPort() {
        return deptPort;
    }

    public void setDeptPort(String deptPort) {
        this.deptPort = deptPort;
    }

    public String getArrivePort() {
        return arrivePort;
    }

    public void setArrivePort(String arrivePort) {
        this.arrivePort = arrivePort;
    }

    public String getSight() {
        return sight;
    }

    public void setSight(String sight) {
        this.sight = sight;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }
}
