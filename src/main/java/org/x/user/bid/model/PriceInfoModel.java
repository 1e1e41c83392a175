/*
 * One row of the quote's info section: a key name, a display label, a tip and a price kept as
 * text, with plain getters and setters.
 */
package org.x.user.bid.model;

public class PriceInfoModel {

    /**
     * BidPriceActivity switches on this value ("hotel", "airticket", "ticket", "train") and uses
     * it as the key to look up the row's detail list.
     */
    private String infoName;
    private String lable;
    private String tip;
    /**
     * Stored as a String; callers must parse it themselves if they need a number.
     */
    private String price;

    public PriceInfoModel(String infoName, String lable, String tip, String price) {
       this.infoName = infoName;
        this.lable = lable;
        this.tip = tip;
        this.price = price;
    }

    public String getInfoName() {
        return infoName;
    }

    public void setInfoName(String infoName) {
        this.infoName = infoName;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
