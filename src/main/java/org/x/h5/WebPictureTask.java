/*
 * Uploads picture files picked in a WebBrowser and reports each outcome to browser.handler as a
 * Message whose what is the request code, so the handler learns both which request finished and
 * whether it worked. Codes 107, 108 and 111 upload only the first file, 109 uploads every file in
 * turn with one message per file, and 110 sends the first file as a Base64 face image through an
 * asynchronous call. A success message carries a BasicDBObject in obj. A failure sends an empty
 * message with the same code, so the handler finds obj null.
 */
package org.x.h5;

import android.os.Message;

import com.mongodb.BasicDBObject;

import java.util.ArrayList;

import org.x.core.Context;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class WebPictureTask implements Runnable {
	protected int code;
	protected WebBrowser browser;
	protected ArrayList<String> files;
	protected boolean upload;
	protected String domId;
	private String pictureValue;

	public WebPictureTask(WebBrowser browser, int code, String domId,
			boolean upload, ArrayList<String> files) {
		this.browser = browser;
		this.code = code;
		this.files = files;
		this.upload = upload;
		this.domId = domId;
		// Read once, at construction, so every message of this task carries the name that was
		// current when the task was created, even if the browser field changes later.
		this.pictureValue = browser.mPictureValue;
	}

	@Override
	public void run() {
		switch (code) {
		
		// single picture
		case 107:
		case 111:
		case 108:{
			// Throws if files is null or empty; any further files are ignored in this branch.
			String file = files.get(0);
			BasicDBObject oResult = browser.uploadPicture(file);
			if (oResult != null && oResult.getBoolean("xeach")) {
				// The stored picture value sits under file.picture in the upload response; an
				// absent key falls back to an empty string here.
				file = ((BasicDBObject) oResult.get("file")).getString("picture", "");
				Message msg = new Message();
				msg.what = code;
				BasicDBObject option = new BasicDBObject();
				option.append("name", pictureValue);
				option.append("picture", file);
				msg.obj = option;
				browser.handler.sendMessage(msg);
			} else {	// 上传失败: 空消息也收起 HUD
				browser.handler.sendEmptyMessage(code);
			}
			break;
		}
		// several pictures, one message per uploaded file
		case 109: {
			// A null list sends nothing. Each upload is synchronous, one after another, so run
			// returns only after the last file has been tried.
			for (int i = 0; files != null && i < files.size(); i++) {
				String file = files.get(i);
				BasicDBObject oResult = browser.uploadPicture(file);
				if (oResult != null && oResult.getBoolean("xeach")) {
					file = ((BasicDBObject) oResult.get("file")).getString("picture");
					Message msg = new Message();
					msg.what = code;
					BasicDBObject option = new BasicDBObject();
					option.append("name", pictureValue);
					option.append("picture", file);
					msg.obj = option;
					browser.handler.sendMessage(msg);
				} else {
					browser.handler.sendEmptyMessage(code);
				}
			}
			
			break;
		}
		// face picture
		case 110: {
			byte[] faceData = SocketUtil.readBytes(files.get(0));
			// enqueue returns at once and run breaks out before the upload finishes; the handler
			// is reached later from the callback.
			ServiceFactory.uploadFace(SocketUtil.encodeBASE64(faceData))
					.enqueue(new Callback<BasicDBObject>() {

						@Override
						public void onResponse(Call<BasicDBObject> call,
								Response<BasicDBObject> response) {
							if (response.isSuccessful()) {
								BasicDBObject cropFace = response.body();
								// A failed HTTP status, a null body or a false xeach all fall
								// through to the empty message below.
								if (cropFace != null && cropFace.getBoolean("xeach", false)) {
									String faceUri = Context.self.faceUrl(Context.self.userId);
									BasicDBObject facObj = new BasicDBObject();
									// Appending the current time in milliseconds makes each
									// returned URI differ from the previous one for the same user,
									// though the path itself is unchanged.
									String uri = faceUri + "?v=" + System.currentTimeMillis();
									facObj.append("uri", uri);
									Message msg = new Message();
									msg.what = code;
									msg.obj = facObj;
									browser.handler.sendMessage(msg);
									return;
								}
							}
							browser.handler.sendEmptyMessage(code);
						}

						@Override
						public void onFailure(Call<BasicDBObject> call,
								Throwable t) {
							browser.handler.sendEmptyMessage(code);
						}
					});
			break;
		}
		}
	}
}
