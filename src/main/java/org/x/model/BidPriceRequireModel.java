/*
 * Requirement detail for the quote page, as a tree of read-only beans. The top level holds
 * requirement and user fields, per-day and cost lists, a commission block and InfosBean texts.
 * Each of hotel, air ticket, ticket and train has a total price field beside a list of entries
 * that carry their own prices.
 */
package org.x.model;

import java.util.List;

/**
 * 报价页的需求详情
 */
public class BidPriceRequireModel {
    private boolean xeach;
    private String action;
    /**
     * Numeric currency code, with its display text in currencyName; both are stored as received.
     */
    private int currency;
    private String currencyName;
    private int day;
    private int person;
    /**
     * A long here, while Navigate.showBidPrice takes requireId as a String extra, so callers
     * convert between the two.
     */
    private long requireId;
    private String requireName;
    /**
     * Stored as a raw long; no unit or conversion is applied in this class.
     */
    private long timestamp;
    private int userCredit;
    /**
     * userCredit and userCreditRank are separate ints, and neither is derived from the other here.
     */
    private int userCreditRank;
    private long userId;
    private String userName;
    private int validDay;
    private List<DaysBean> days;
    private List<CostsBean> costs;
    /**
     * commission and infos are single objects with no initializer, so they stay null when the
     * response leaves them out.
     */
    private CommissionBean commission;
    private InfosBean infos;
    /**
     * Each category total is stored as sent; nothing in this class sums the list's prices into it.
     */
    private double hotelPrice;
    private List<HotelsBean> hotels;
    private double airticketPrice;
    private List<AirticketsBean> airtickets;
    private double ticketPrice;
    private List<TicketsBean> tickets;
    private double trainPrice;
    /**
     * Missing price fields stay 0.0 and missing lists stay null, so an empty category can look
     * like a zero total with a null list.
     */
    private List<TrainsBean> trains;

    public boolean isXeach() {
        return xeach;
    }

    public String getAction() {
        return action;
    }

    public int getCurrency() {
        return currency;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public int getDay() {
        return day;
    }

    public int getPerson() {
        return person;
    }

    public long getRequireId() {
        return requireId;
    }

    public String getRequireName() {
        return requireName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getUserCredit() {
        return userCredit;
    }

    public int getUserCreditRank() {
        return userCreditRank;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getValidDay() {
        return validDay;
    }

    public List<DaysBean> getDays() {
        return days;
    }

    public List<CostsBean> getCosts() {
        return costs;
    }

    public CommissionBean getCommission() {
        return commission;
    }

    public InfosBean getInfos() {
        return infos;
    }

    public double getHotelPrice() {
        return hotelPrice;
    }

    public List<HotelsBean> getHotels() {
        return hotels;
    }

    public double getAirticketPrice() {
        return airticketPrice;
    }

    public List<AirticketsBean> getAirtickets() {
        return airtickets;
    }

    public double getTicketPrice() {
        return ticketPrice;
    }

    public List<TicketsBean> getTickets() {
        return tickets;
    }

    public double getTrainPrice() {
        return trainPrice;
    }

    public List<TrainsBean> getTrains() {
        return trains;
    }

    /**
     * One day of the itinerary as month and day ints with no year, plus an amount and a name.
     */
    public static class DaysBean {
        private int month;
        private int day;
        private double amount;
        private String name;

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public double getAmount() {
            return amount;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A named cost line with a double amount.
     */
    public static class CostsBean {
        private String name;
        private double amount;

        public String getName() {
            return name;
        }

        public double getAmount() {
            return amount;
        }
    }

    public static class CommissionBean {
        private String label;
        /**
         * A list of boxed Double values kept beside a single rate; how they combine is not defined
         * in this class.
         */
        private List<Double> values;
        private double rate;

        public String getLabel() {
            return label;
        }

        public List<Double> getValues() {
            return values;
        }

        public double getRate() {
            return rate;
        }
    }

    /**
     * Reuses one InfoBean shape for the four categories that have price and list pairs at the top
     * level.
     */
    public static class InfosBean {
        private InfoBean hotel;
        private InfoBean airticket;
        private InfoBean ticket;
        private InfoBean train;

        public InfoBean getHotel() {
            return hotel;
        }

        public InfoBean getAirticket() {
            return airticket;
        }

        public InfoBean getTicket() {
            return ticket;
        }

        public InfoBean getTrain() {
            return train;
        }
    }

    /**
     * A label and a tip text for one category.
     */
    public static class InfoBean {
        private String label;
        private String tip;

        public String getLabel() {
            return label;
        }

        public String getTip() {
            return tip;
        }
    }

    /**
     * The item beans share name, price and description and differ only in their place fields:
     * location and room here.
     */
    public static class HotelsBean {
        private String name;
        private String location;
        private String room;
        private double price;
        private String description;

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }

        public String getRoom() {
            return room;
        }

        public double getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Departure and arrival ports are plain strings.
     */
    public static class AirticketsBean {
        private String name;
        private String deptPort;
        private String arrivePort;
        private double price;
        private String description;

        public String getName() {
            return name;
        }

        public String getDeptPort() {
            return deptPort;
        }

        public String getArrivePort() {
            return arrivePort;
        }

        public double getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * sight names the place the ticket is for, as a plain string.
     */
    public static class TicketsBean {
        private String name;
        private String sight;
        private double price;
        private String description;

        public String getName() {
            return name;
        }

        public String getSight() {
            return sight;
        }

        public double getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * site is a plain string, unrelated to LoginActivity's login3Site.
     */
    public static class TrainsBean {
        private String name;
        private String site;
        private double price;
        private String description;

        public String getName() {
            return name;
        }

        public String getSite() {
            return site;
        }

        public double getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }
    }
}
