// Stands in for the share library's (com.obratec.share.library) share callback.
package com.obratec.share.library.interfaces;

public interface OnShareListener {
    /**
     * share operate
     * 分享
     *
     * @param status   状态码
     * @param platform 平台
     */
    void onShare(int status, int platform);
}
