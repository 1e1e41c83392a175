// Stands in for the share library's (com.obratec.share.library) shared content: title, description and link.
package com.obratec.share.library.bean;

/**
 * 分享的内容: 标题, 描述和链接
 */
public class ShareEntity {

    private final String title;
    private final String content;
    private String url;

    public ShareEntity(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
