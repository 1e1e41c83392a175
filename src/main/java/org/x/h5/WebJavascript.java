/*
 * Exposes methods to page JavaScript through @JavascriptInterface; WebView calls them on a
 * background thread, and the load notifications are posted to browser.handler. The picture
 * selectors only record their arguments in oScript, while takePicture also starts the camera with
 * request code 116, writing to App-face.jpg under the user photo directory.
 */
package org.x.h5;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.io.File;

import org.x.util.file.FileUtil;

public class WebJavascript {

    protected WebBrowser browser;

    /**
     * append overwrites a key but keeps the others, so width and height from cropPicture stay
     * after a later selectPicture.
     */
    public BasicDBObject oScript = new BasicDBObject();

    public WebJavascript(WebBrowser browser) {
        this.browser = browser;
    }

    @JavascriptInterface
    public String uploadPicture(String fileName) {
        // The result is returned to the page as its string form.
        return browser.uploadPicture(fileName).toString();
    }

    @JavascriptInterface
    public void selectPictures(String domId, boolean upload) {
        this.oScript.append("domId",domId);
        this.oScript.append("upload",upload);
    }


    @JavascriptInterface
    public void selectPicture(String domId, boolean upload) {
        this.oScript.append("domId",domId);
        this.oScript.append("upload",upload);
    }

    @JavascriptInterface
    public void cropPicture(String domId, int width, int height) {
        this.oScript.append("domId",domId);
        this.oScript.append("width",width);
        this.oScript.append("height",height);
    }

    @JavascriptInterface
    public void takePicture(String domId) {
        this.oScript.append("domId",domId);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String fileCamera = FileUtil.getUserPhoto() + "App-face.jpg";

        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileCamera)));
        this.browser.activity.startActivityForResult(intent, 116);
    }

    @JavascriptInterface
    public void beforeLoad(String url) {
        Message msg = new Message();
        msg.what = 102;
        msg.getData().putString("url", url);
        browser.handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void afterLoad(String url) {
        Message msg = new Message();
        msg.what = 103;
        msg.getData().putString("url", url);
        browser.handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void contentLoad() {
        // Posted as code 104 after a 300 ms delay.
        browser.handler.sendEmptyMessageDelayed(104, 300);
    }

    @JavascriptInterface
    public void setBizObject(String content) {
        // The content must parse to a JSON object; an array or a scalar makes the cast throw
        // ClassCastException.
        browser.pageDetail = (BasicDBObject) JSON.parse(content);
    }

}
