/*
 * Bid list page as the server sends it. The class has only getters, so instances are filled by
 * code that sets the private fields directly, such as a reflection-based parser. Nothing here
 * checks or changes values after parsing.
 */
package org.x.model;

import java.util.List;

/**
 * 抢单列表
 */
public class BidListModel {
    /**
     * Same xeach flag as the other models; StartupActivity applies a server node only when its
     * xeach is true.
     */
    private boolean xeach;
    private String tip;
    private int pageCount;
    private int totalCount;
    /**
     * Lists have no initializer, so they stay null rather than empty when the response omits them;
     * check before iterating.
     */
    private List<ItemsBean> items;
    private List<AggsBean> aggs;

    public boolean isXeach() {
        return xeach;
    }

    public String getTip() {
        return tip;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public List<AggsBean> getAggs() {
        return aggs;
    }

    /**
     * One bid request row. Fields that already start with is get doubled getter names, such as
     * isIsFull and isIsHurry.
     */
    public static class ItemsBean {
        private String id;
        /**
         * userId is a long while the row id is a String, so the two kinds of id are held
         * differently.
         */
        private long userId;
        private String title;
        private String location;
        private String deptDate;
        private int person;
        private int day;
        private String introduct;
        private boolean deal;
        private boolean isFull;
        private boolean expired;
        private boolean isHurry;
        private boolean iBid;
        /**
         * Numeric and boolean fields default to 0 and false when absent, which cannot be told
         * apart from a sent zero or false.
         */
        private int joinStatus;

        public String getId() {
            return id;
        }

        public long getUserId() {
            return userId;
        }

        public String getTitle() {
            return title;
        }

        public String getLocation() {
            return location;
        }

        public String getDeptDate() {
            return deptDate;
        }

        public int getPerson() {
            return person;
        }

        public int getDay() {
            return day;
        }

        public String getIntroduct() {
            return introduct;
        }

        public boolean isDeal() {
            return deal;
        }

        public boolean isIsFull() {
            return isFull;
        }

        public boolean isExpired() {
            return expired;
        }

        public boolean isIsHurry() {
            return isHurry;
        }

        public boolean isIBid() {
            return iBid;
        }

        public int getJoinStatus() {
            return joinStatus;
        }
    }

    /**
     * One aggregate bucket, pairing a name with its count.
     */
    public static class AggsBean {
        private String name;
        private int count;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }
}
