// Stands in for the share library's (com.obratec.share.library) sharer: a web page to WeChat friends or moments
// through the WeChat SDK, else the text to Weibo or QQ by an ACTION_SEND intent.
package com.obratec.share.library.util;

import android.app.Activity;
import android.content.Intent;

import com.obratec.share.library.bean.ShareEntity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.x.mobile.LoginActivity;

public class ShareUtil {

    /**
     * @param channel 1 微信好友, 2 微信朋友圈, 4 新浪微博, 8 QQ
     */
    public static void startShare(Activity activity, int channel, ShareEntity entity, int requestCode) {
        if (channel == 1 || channel == 2) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = entity.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = entity.getTitle();
            msg.description = entity.getContent();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = channel == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            IWXAPI api = WXAPIFactory.createWXAPI(activity, LoginActivity.wxappid);
            api.registerApp(LoginActivity.wxappid);
            api.sendReq(req);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .setPackage(channel == 4 ? "com.sina.weibo" : "com.tencent.mobileqq")
                    .putExtra(Intent.EXTRA_SUBJECT, entity.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, entity.getContent() + " " + entity.getUrl());
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                ToastUtil.showToast(activity, channel == 4 ? "未安装新浪微博" : "未安装QQ", true);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
