/*
 * Plain data holder for one quote post, with public fields only and no logic. It holds the
 * requirement's own values, per-category price totals and the overall price. It also holds one
 * list per kind of line item, using the same key names that BidPriceActivity writes into its
 * Request. toString prints every field for debugging.
 */
package org.x.user.bid.model;

import java.util.List;

public class PostDataModel {

    public String action;
    /**
     * Like hotelPrice, ticketPrice and trainPrice, this is the sum of the item prices in the
     * matching list below; BidPriceActivity adds them up while building each list.
     */
    public long airticketPrice;
    public long commissionRate;
    public long currency;
    public String currencyName;
    public long day;
    public long guide;
    public long hotelPrice;
    public long person;
    /**
     * Overall quote amount; the activity fills the matching key from the layout helper's mAmount,
     * not from the category totals.
     */
    public long price;
    public long requireId;
    public long ticketPrice;
    public String requireName;
    public long timestamp;
    public long trainPrice;
    public long userCredit;
    public long userCreditRank;
    public long userId;
    public String userName;
    public int validDay;
    /**
     * Carried as a success flag. The activity sends it as true and reads the same key back from
     * server replies.
     */
    public boolean xeach;

    /**
     * Each list matches an array of documents the activity writes under the same key; a null list
     * prints as "null" in toString.
     */
    public List<Airticket> airtickets;
    public List<Cost> costs;
    public List<Day> days;
    public List<Hotel> hotels;
    public List<Price> prices;
    public List<Ticket> tickets;
    public List<Train> trains;

    public static class Airticket {
        public String arrivePort;
        public String deptPort;
        public String description;
        public String name;
        public long price;
    }

    public static class Cost {
        public long amount;
        public String name;
    }

    public static class Day {
        public long amount;
        public long day;
        public long month;
        public String name;
    }

    public static class Hotel {
        public String description;
        public String location;
        public String name;
        public String room;
        public long price;
    }

    public static class Price {
        public long price;
        public long timestamp;
        public long userCredit;
        public long userId;
        public String userName;
    }

    public static class Ticket {
        public String description;
        public String name;
        public long price;
        public String sight;
    }

    public static class Train {
        /**
         * Capitalised on purpose: the activity writes train descriptions under the key
         * "Description", unlike the lowercase key used by the other item kinds.
         */
        public String Description;
        public String name;
        public long price;
        public String site;
    }

    @Override
    public String toString() {
        // The nested item classes do not override toString, so list entries print as default
        // class-name-and-hash text rather than their field values.
        return "PostDataModel{" +
                "action='" + action + '\'' +
                ", airticketPrice=" + airticketPrice +
                ", commissionRate=" + commissionRate +
                ", currency=" + currency +
                ", currencyName='" + currencyName + '\'' +
                ", day=" + day +
                ", guide=" + guide +
                ", hotelPrice=" + hotelPrice +
                ", person=" + person +
                ", price=" + price +
                ", requireId=" + requireId +
                ", ticketPrice=" + ticketPrice +
                ", requireName='" + requireName + '\'' +
                ", timestamp=" + timestamp +
                ", trainPrice=" + trainPrice +
                ", userCredit=" + userCredit +
                ", userCreditRank=" + userCreditRank +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", validDay=" + validDay +
                ", xeach=" + xeach +
                ", airtickets=" + airtickets +
                ", costs=" + costs +
                ", days=" + days +
                ", hotels=" + hotels +
                ", prices=" + prices +
                ", tickets=" + tickets +
                ", trains=" + trains +
                '}';
    }
}
