// Stands in for the share library's (com.obratec.share.library) share channel.
package com.obratec.share.library.interfaces;

import com.obratec.share.library.bean.ShareEntity;

public interface IShareBase {
    /**
     * Share business
     * 执行分享业务
     *
     * @param builder  分享内容
     * @param listener 分享回调
     */
    void share(ShareEntity builder, OnShareListener listener);

}
