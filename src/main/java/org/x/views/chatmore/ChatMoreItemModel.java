/*
 * Mutable holder for one menu entry, filled by a single chained parseModel call that overwrites
 * every field and returns the same instance.
 */
package org.x.views.chatmore;

/**
 * 聊天"更多"面板的一个菜单: 网络图标优先, 否则用本地图标
 */
public class ChatMoreItemModel {

    private String imgUrl;
    private int imgRes;
    private String name;
    private String action;

    public ChatMoreItemModel parseModel(String imgUrl, int imgRes, String name, String action) {
        this.imgUrl = imgUrl;
        this.imgRes = imgRes;
        this.name = name;
        this.action = action;
        return this;
    }

    /**
     * The getters only return stored fields; nothing here chooses between the url and the
     * resource.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public int getImgRes() {
        return imgRes;
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }
}
