/*
 * Mutable bean for one popup menu entry, holding a title and an icon font name as plain strings
 * that stay null until set.
 */
package org.x.topic.model;

/**
 * 右上角弹出菜单的一项：标题和字体图标名
 */
public class TopicListMenuModel {

    private String title;
    private String icFont;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcFont() {
        return icFont;
    }

    public void setIcFont(String icFont) {
        this.icFont = icFont;
    }
}
