/*
 * Starts a payment for one order through Alipay or WeChat Pay, each on its own AsyncTask. Both
 * tasks post the order to a server URL through RpcService.onPostUrl, check the BasicDBObject
 * reply, and hand the returned payment data to the matching SDK. Failures reach the caller's
 * Handler from onPostExecute as what 90 with the text under "error". The error field carries that
 * text from the background thread to the UI thread. An Alipay result string is sent as what 89
 * from the background thread, while a WeChat result comes back later through the static wxHandler.
 */
package org.x.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.mongodb.BasicDBObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.x.mobile.LoginActivity;
import org.x.rpc.RpcService;
import org.x.rpc.ServiceFactory;

import retrofit2.Call;
import retrofit2.Response;

public class Payment
{
	Activity mActivity;
	/**
	 * Receives every message sent by both tasks.
	 */
	protected Handler mHandler;
	// 微信支付的结果由 WXPayEntryActivity 交给发起支付的页面
	public static Handler wxHandler;
	/**
	 * Set in doInBackground only on a path that returns false, so onPostExecute can read it.
	 */
	public String error;
	/**
	 * Created and registered once per Payment so that weixinTask can send PayReq through it.
	 */
	final IWXAPI msgApi;

	public Payment(Activity activity, Handler handler)
	{
		mActivity = activity;
		mHandler = handler;
		msgApi = WXAPIFactory.createWXAPI(mActivity, null);
		msgApi.registerApp(LoginActivity.wxappid);
	}

	public void weixin(String orderNo)
	{
		// Static, so a later weixin call from any Payment replaces the handler that receives the
		// WeChat result.
		wxHandler = mHandler;
		weixinTask task = new weixinTask();
		task.execute(orderNo);
	}

	public void alipay(String orderNo)
	{
		alipayTask task = new alipayTask();
		task.execute(orderNo);
	}

	private class alipayTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onPostExecute(final Boolean result)
		{
			// Only failures are reported here: an Alipay success has already sent message 89 from
			// doInBackground.
			if (!result)
			{
				Message msg = new Message();
				msg.what = 90;
				msg.getData().putString("error", error);
				mHandler.sendMessage(msg);
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			String orderNo = params[0];
			// The order number goes both into the query string and into the JSON body as orderId.
			String url = "/alipay?orderNo=" + orderNo + "&channel=mobile";
			BasicDBObject reqObject = new BasicDBObject();
			reqObject.append("action", "pay").append("orderId", orderNo);
			MediaType type = MediaType.parse("Content-Type, application/json");
			RequestBody requestBody = RequestBody.create(type, reqObject.toString());
			Call<BasicDBObject> service = ServiceFactory.self.createService(RpcService.class).onPostUrl(url, requestBody);
			Response<BasicDBObject> response = null;
			try
			{
				// An IOException leaves response null, which is reported below as a failed
				// request.
				response = service.execute();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			boolean bResult = false;
			if (response != null)
			{
				// Null when Retrofit got a non-2xx status, or when the converter received an empty
				// body.
				BasicDBObject oResult = response.body();
				if (oResult == null)
					error = "支付请求失败，请重试";
				else if (!oResult.getBoolean("xeach"))
					error = oResult.getString("message");
				else
				{
					String payInfo = oResult.getString("payInfo");
					PayTask alipay = new PayTask(mActivity);
					// PayTask.pay blocks until the Alipay flow ends, so it has to run off the UI
					// thread; true asks the SDK to show its loading indicator.
					String result = alipay.pay(payInfo, true);
					Message msg = Message.obtain();
					msg.what = 89;
					msg.obj = result;
					// Sent from the worker thread; the Handler delivers the raw result string on
					// its own looper.
					mHandler.sendMessage(msg);
					bResult = true;
				}
			}
			else
				error = "支付请求失败，请重试";

			return bResult;
		}
	}

	private class weixinTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onPostExecute(final Boolean result)
		{
			if (!result)
			{
				Message msg = new Message();
				msg.what = 90;
				msg.getData().putString("error", error);
				mHandler.sendMessage(msg);
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			String orderNo = params[0];
			String url = "/weixinPay?orderNo=" + orderNo + "&channel=mobile";
			BasicDBObject reqObject = new BasicDBObject();
			reqObject.append("action", "pay").append("orderId", orderNo);
			MediaType type = MediaType.parse("Content-Type, application/json");
			RequestBody requestBody = RequestBody.create(type, reqObject.toString());
			Call<BasicDBObject> service = ServiceFactory.self.createService(RpcService.class).onPostUrl(url, requestBody);
			Response<BasicDBObject> response = null;
			try
			{
				response = service.execute();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Stays false unless the request is handed to WeChat, so every other path reaches
			// onPostExecute as a failure.
			boolean bResult = false;
			if (response != null)
			{
				BasicDBObject oResult = response.body();
				if (oResult == null)
					error = "支付请求失败，请重试";
				else
					if (!oResult.getString("isSuccess").equals("Y"))
						error = oResult.getString("failReason");
					else
					{
						PayReq req = new PayReq();
						req.appId = oResult.getString("appId");
						req.partnerId = oResult.getString("partnerId");
						req.prepayId = oResult.getString("prepayId");
						// WeChat's app-payment request expects this fixed package value rather
						// than one from the server.
						req.packageValue = "Sign=WXPay";
						req.nonceStr = oResult.getString("nonceStr");
						req.timeStamp = oResult.getString("timeStamp");
						req.sign = oResult.getString("paySign");

						// True only means the request was passed to the WeChat app, not that
						// payment finished; that result arrives through wxHandler.
						boolean bFlag = msgApi.sendReq(req);
						if (!bFlag)
							error = "与微信支付通讯失败";
						else
							bResult = true;
					}
			}
			else
				error = "支付请求失败，请重试";

			return bResult;
		}
	}
}
