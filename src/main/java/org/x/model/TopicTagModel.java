/*
 * Holds a topic tag list: the xeach flag plus one ItemsBean per tag with a name and a selected
 * flag. Only selected can be changed through this API, and every other field is read-only.
 */
package org.x.model;

import java.util.List;

/**
 * 话题的栏目分类
 */
public class TopicTagModel {
    private boolean xeach;
    private List<ItemsBean> items;

    public boolean isXeach() {
        return xeach;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String name;
        private boolean selected;

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
