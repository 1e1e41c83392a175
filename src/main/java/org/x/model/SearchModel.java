/*
 * Destination search matches: an xeach flag and a list of items, each with an int type, a display
 * title and a value string.
 */
package org.x.model;

import java.util.List;

/**
 * 目的地搜索的匹配项
 */
public class SearchModel {
    private boolean xeach;
    private List<ItemsBean> items;

    public boolean isXeach() {
        return xeach;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private int type;
        private String title;
        /**
         * value is kept apart from title, so the shown text and the key used afterwards can
         * differ.
         */
        private String value;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
}
