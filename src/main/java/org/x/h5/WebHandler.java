/*
 * Turns messages into actions on the WebBrowser: picture results go to named page callbacks,
 * payment results and errors become toasts or HUD notices, and an order number starts client.pay.
 * It is built with the default Handler constructor, so messages run on the looper of the thread
 * that created it. Unlisted what codes are ignored.
 */
package org.x.h5;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mongodb.BasicDBObject;

import org.x.core.HUD;
import org.x.pay.PayResult;

public class WebHandler extends Handler {

    protected WebBrowser client;

    public WebHandler(WebBrowser client) {
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 108:
                BasicDBObject picture = (BasicDBObject) msg.obj;
                // A null payload skips the callback but still hides the HUD.
                if(picture != null) {
                    client.runPageCallback("selectPicture", picture);
                }
                HUD.hide();
                break;
            case 109:
                BasicDBObject pictures = (BasicDBObject) msg.obj;
                if(pictures != null) {
                    client.runPageCallback("selectPictures", pictures);
                }
                HUD.hide();
                break;
            case 110:
                BasicDBObject face = (BasicDBObject) msg.obj;
                if(face != null) {
                    client.runPageCallback("cropFace", face);
                }
                HUD.hide();
                break;
            case 107:
            case 111:
                // Both codes run the takePicture callback, and a null payload is passed through
                // unchecked.
                BasicDBObject xresponse = (BasicDBObject) msg.obj;
                // 通用回调
                client.runPageCallback("takePicture", xresponse);
                HUD.hide();
                break;
            case 89: {
                // msg.obj must be the raw result string, which PayResult parses for its status.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultInfo, "9000")) {
                    Toast.makeText(client.getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultInfo, "8000")) {
                    Toast.makeText(client.getContext(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(client.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 87:
                // The order number and the error text travel in the message's data bundle, not in
                // obj.
                String orderNo = msg.getData().getString("orderNo");
                client.pay(orderNo);
                break;
            case 88:
                HUD.showInfo("支付成功!");
                break;
            case 90:
                String error = msg.getData().getString("error");
                HUD.showError(error);
                break;
            default:
                break;
        }
    }
}
