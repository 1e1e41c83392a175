/*
 * Shows the signed-in user's portal screen. initData fetches a portal document through
 * ServiceFactory.readUserPortal, and updateView turns its "buttons" list into the four title slots
 * and its "views" list into horizontal rows or vertical entries added to the personal layout. Taps
 * on title slots, row cells and vertical entries each end in an h5 page through Navigate or in
 * handleIconClick, which dispatches on the first "&"-separated part of the item's uri. The header
 * scan icon asks for camera and storage permissions and opens a QR capture screen.
 * onActivityResult sends the decoded text to ServiceFactory.scan, and handleScan routes the reply
 * to a pay, chat, browser, h5, message or dial action.
 */
package org.x.user;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.x.core.HUD;
import org.x.core.Util;
import org.x.event.BusEvent;
import org.x.intf.CallbackIntf;
import org.x.mobile.BaseActivity;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.pay.PayResult;
import org.x.pay.Payment;
import org.x.rpc.ServiceFactory;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserPortalActivity extends BaseActivity
{
	/**
	 * Portrait image. initView loads it once, and onResume loads it again on every resume.
	 */
	private ImageView mTitlePortrait;

	private TextView mTitleDescribe;

	private LinearLayout mTitleFirst;
	private LinearLayout mTitleSecond;
	private LinearLayout mTitleThird;

	private LinearLayout mTitleFourth;

	private ImageView mTitleFirstImg;
	private ImageView mTitleSecondImg;
	private ImageView mTitleThirdImg;
	private ImageView mTitleFourthImg;

	private TextView mTitleFirstText;
	private TextView mTitleSecondText;
	private TextView mTitleThirdText;
	private TextView mTitleFourthText;
	private TextView mTitleTip;

	private LinearLayout mPersonalLayout;

	private LinearLayout mPersonalHeader;

	private LayoutInflater mLayoutInflater;

	/**
	 * Starts as an empty object, so a title tap that comes before the portal reply finds no
	 * "buttons" list and does nothing. onResponse replaces it with the reply body.
	 */
	private BasicDBObject oPortal = new BasicDBObject();

	/**
	 * Filled in initView in first-to-fourth slot order. Index i of the "buttons" list and the
	 * index chosen in handleClick therefore point to the same slot.
	 */
	private List<ImageView> titleImages = new ArrayList<ImageView>();
	private List<TextView> titleTexts = new ArrayList<TextView>();

	// 扫描图标
	private IconicsImageView mHeaderIconScan ;

	// 定义扫描请求码
	public static final int REQUEST_CODE_SCAN = 1001;

	private TextView personalUserTitle;

	/**
	 * Only NewMsgCount is handled here. It refreshes the unread badge from ctx.userMsgCount.
	 */
	@Override
	protected void handleBusEvent(BusEvent event)
	{
		switch(event.name)
		{
		case NewMsgCount:
			updateTitleTip();
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Skips starting an image load for an activity that is already being torn down.
		if( isFinishing() ) return;
		if( mTitlePortrait != null )
		{
			SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					// 使用返回的 resource (Bitmap) 来设置图片
					mTitlePortrait.setImageBitmap(resource);
				}
			};

			// Memory and disk caches are both skipped, so a new face image served at the same URL
			// appears as soon as the screen resumes. The target writes the bitmap straight into
			// the view.
			Glide.with(this)
					.load(ctx.faceUrl(ctx.userId))
					.asBitmap()
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(target);
		}
	}

	@Override
	protected int getContentView()
	{
		return R.layout.activity_userportal;
	}

	@Override
	protected void initView()
	{
		mLayoutInflater = getLayoutInflater();
		// Wraps the activity content. initData switches it between the loading, content and error
		// states.
		loadingView = LoadingLayout.wrap(this);

		mPersonalLayout = (LinearLayout) findViewById(R.id.personal_layout);
		mPersonalHeader = (LinearLayout) findViewById(R.id.personal_header);
		mHeaderIconScan = (IconicsImageView) findViewById(R.id.headerIconScan);
		mHeaderIconScan.setOnClickListener(this);

		mTitlePortrait = (ImageView) findViewById(R.id.personal_title_portrait);
		mTitleDescribe = (TextView) findViewById(R.id.personal_title_describe);

		mTitleFirst = (LinearLayout) findViewById(R.id.personal_title_first);
		mTitleSecond = (LinearLayout) findViewById(R.id.personal_title_second);
		mTitleThird = (LinearLayout) findViewById(R.id.personal_title_third);
		mTitleFourth = (LinearLayout) findViewById(R.id.personal_title_fourth);

		mTitleFirst.setOnClickListener(this);
		mTitleSecond.setOnClickListener(this);
		mTitleThird.setOnClickListener(this);
		mTitleFourth.setOnClickListener(this);

		mTitleFirstImg = (ImageView) findViewById(R.id.personal_title_first_img);
		mTitleSecondImg = (ImageView) findViewById(R.id.personal_title_second_img);
		mTitleThirdImg = (ImageView) findViewById(R.id.personal_title_third_img);
		mTitleFourthImg = (ImageView) findViewById(R.id.personal_title_fourth_img);

		mTitleFirstText = (TextView) findViewById(R.id.personal_title_first_text);
		mTitleSecondText = (TextView) findViewById(R.id.personal_title_second_text);
		mTitleThirdText = (TextView) findViewById(R.id.personal_title_third_text);
		mTitleFourthText = (TextView) findViewById(R.id.personal_title_fourth_text);

		mTitleTip = (TextView) findViewById(R.id.personal_title_tip);

		// First portrait load. onResume repeats it without caches when the activity comes to the
		// foreground.
		UI.loadImageSkipCache(this, ctx.faceUrl(ctx.userId), mTitlePortrait);

		titleImages.add(mTitleFirstImg);
		titleImages.add(mTitleSecondImg);
		titleImages.add(mTitleThirdImg);
		titleImages.add(mTitleFourthImg);

		titleTexts.add(mTitleFirstText);
		titleTexts.add(mTitleSecondText);
		titleTexts.add(mTitleThirdText);
		titleTexts.add(mTitleFourthText);

		// The "userportal" key selects this screen's header background.
		setHeaderViewBackground("userportal", mPersonalHeader);
	}

	@Override
	public void headerRenderFinish()
	{

	}

	@Override
	protected void initData()
	{
		// The loading state stays visible until one of the two callbacks replaces it.
		loadingView.showLoading();

		Call<BasicDBObject> call = ServiceFactory.readUserPortal();
		call.enqueue(new Callback<BasicDBObject>() {

			@Override
			public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response)
			{
				// Retrofit gives a null body for unsuccessful HTTP responses, so those land in the
				// error branch below.
				oPortal = response.body();

				if( oPortal != null )
				{
					updateView();

					loadingView.showContent();
				}
				else
				{
					loadingView.showError();
				}
			}

			@Override
			public void onFailure(Call<BasicDBObject> call, Throwable t)
			{
				// The error view shows the throwable's toString, which is the exception class and
				// its message.
				loadingView.setErrorText(t.toString());
				loadingView.showError();
			}
		});
	}

	/**
	 * Appends a fixed path to the base from ctx.iconUrl(""). For example, name "calendar" becomes
	 * base + "app/icons/userportal/calendar.png".
	 */
	private String iconPortal(String name)
	{
		String url = ctx.iconUrl("");
		url += "app/icons/userportal/" + name + ".png";		
		return url;
	}

	/**
	 * Fills the badge, the title and the title slots, then appends one block per "views" entry to
	 * mPersonalLayout, with spacers between blocks.
	 */
	private void updateView()
	{
		updateTitleTip();

		String userName = oPortal.getString("userName");
		header.setTitle(userName);
		mTitleDescribe.setText(userName);

		BasicDBList buttons = (BasicDBList)oPortal.get("buttons");

		// When "buttons" is missing the loop is skipped and the slots keep their layout defaults.
		// Each button supplies a label and an icon named by its "name".
		for(int i=0;buttons!=null&&i<buttons.size();i++)
		{
			final BasicDBObject btn = (BasicDBObject)buttons.get(i);

			TextView tv = titleTexts.get(i);
			ImageView iv = titleImages.get(i);

			tv.setText(btn.getString("label"));

			UI.loadImage(this, iconPortal(btn.getString("name")), iv);
		}

		BasicDBList views = (BasicDBList)oPortal.get("views");
		for(int i=0;views!=null&&i<views.size();i++)
		{
			BasicDBObject oView = (BasicDBObject)views.get(i);

			// A "horz" view becomes one inflated row. The header shows the view's label on the
			// left and its "all" item's label on the right, and four cells sit below.
			if(oView.getString("mode").equals("horz"))
			{//hor
				View view = mLayoutInflater.inflate(R.layout.userpotal_horz, null);
				RelativeLayout personal_up = (RelativeLayout) view.findViewById(R.id.personal_hor_up);

				TextView hor_left = (TextView) view.findViewById(R.id.personal_hor_left);
				hor_left.setText(oView.getString("label"));
				TextView hor_right = (TextView) view.findViewById(R.id.personal_hor_right);

				BasicDBObject oAll = (BasicDBObject)oView.get("all");
				hor_right.setText(oAll.getString("label"));

				LinearLayout horFirst = (LinearLayout) view.findViewById(R.id.personal_hor_first);
				LinearLayout horSecond = (LinearLayout) view.findViewById(R.id.personal_hor_second);
				LinearLayout horThird = (LinearLayout) view.findViewById(R.id.personal_hor_third);
				LinearLayout horFourth = (LinearLayout) view.findViewById(R.id.personal_hor_fourth);

				// Index 100 marks a tap on the row header, which HorzClickListener treats as the
				// "all" item. Indexes 0 to 3 are cell positions.
				personal_up.setOnClickListener(new HorzClickListener(this, oView, 100));
				horFirst.setOnClickListener(new HorzClickListener(this, oView, 0));
				horSecond.setOnClickListener(new HorzClickListener(this, oView, 1));
				horThird.setOnClickListener(new HorzClickListener(this, oView, 2));
				horFourth.setOnClickListener(new HorzClickListener(this, oView, 3));

				ImageView horFirstImg = (ImageView) view.findViewById(R.id.personal_hor_first_img);
				ImageView horSecondImg = (ImageView) view.findViewById(R.id.personal_hor_second_img);
				ImageView horThirdImg = (ImageView) view.findViewById(R.id.personal_hor_third_img);
				ImageView horFourthImg = (ImageView) view.findViewById(R.id.personal_hor_fourth_img);
				TextView horFirstText = (TextView) view.findViewById(R.id.personal_hor_first_text);
				TextView horSecondText = (TextView) view.findViewById(R.id.personal_hor_second_text);
				TextView horThirdText = (TextView) view.findViewById(R.id.personal_hor_third_text);
				TextView horFourthText = (TextView) view.findViewById(R.id.personal_hor_fourth_text);

				List<ImageView> images = new ArrayList<ImageView>();
				images.add(horFirstImg);
				images.add(horSecondImg);
				images.add(horThirdImg);
				images.add(horFourthImg);

				List<TextView> texts = new ArrayList<TextView>();
				texts.add(horFirstText);
				texts.add(horSecondText);
				texts.add(horThirdText);
				texts.add(horFourthText);
				
				BasicDBList oViewItems = (BasicDBList)oView.get("items");
				for(int j=0;j<oViewItems.size();j++)
				{
					// Only four cells exist, so items past the fourth are left out of the row.
					if(j<images.size())
					{
						BasicDBObject o = (BasicDBObject)oViewItems.get(j);

						ImageView iv = images.get(j);
						TextView tv = texts.get(j);

						// A positive count is appended in brackets. For example, label "Orders"
						// with count 3 shows "Orders(3)", and count 0 shows just "Orders".
						if(o.getInt("count") > 0)
							tv.setText(o.getString("label")+"("+o.getInt("count")+")");
						else tv.setText(o.getString("label"));

						UI.loadImage(this, iconPortal(o.getString("name")), iv);
					}
				}

				//相加
				mPersonalLayout.addView(view);
			}
			else if (oView.getString("mode").equals("vert"))
			{//ver
				// A "vert" view gives every item its own inflated entry with icon, label and
				// divider.
				BasicDBList oViewItems = (BasicDBList)oView.get("items");				
				for(int j=0;oViewItems!=null&&j<oViewItems.size();j++)
				{
					BasicDBObject o = (BasicDBObject)oViewItems.get(j);

					String [] values = o.getString("uri").split("&");
					// Only the first uri segment is compared. For example, "name=setting&x=1" is
					// skipped, while "x=1&name=setting" is shown.
					if(values != null && values.length > 0 &&
							values[0] != null && "name=setting".equals(values[0]))
						//设置图标需要隐藏掉
					{
						continue;
					}

					View view = mLayoutInflater.inflate(R.layout.userportal_vert, null);
					view.setOnClickListener(new VertClickListener(this, o));

					ImageView verIcon = (ImageView) view.findViewById(R.id.personal_ver_icon);
					ImageView verDriver = (ImageView) view.findViewById(R.id.personal_ver_driver);
					TextView verText = (TextView) view.findViewById(R.id.personal_ver_text);
					verText.setText(o.getString("label"));

					UI.loadImage(this, iconPortal(o.getString("name")), verIcon);

					// The divider under the entry is hidden when j is the last index of the items
					// list.
					if(j == oViewItems.size()-1)
					{
						verDriver.setVisibility(View.GONE);
					}

					//相加
					mPersonalLayout.addView(view);
				}
			}

			// Spacers are 15dp, converted with UI.dip2px. For example, three views get two
			// spacers.
			if(i < views.size() - 1)//最后一个后面不加间隔
			{
				//隔开各个区块
				ImageView IntervalView = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,UI.dip2px(this,15));
				IntervalView.setLayoutParams(lp);
				mPersonalLayout.addView(IntervalView);
			}
		}
	}

	/**
	 * Shows ctx.userMsgCount on the badge when it is positive and hides the badge otherwise.
	 * Visibility changes only when it differs from the current state.
	 */
	private void updateTitleTip()
	{
		if( mTitleTip != null )
		{
			if( ctx.userMsgCount > 0)
			{
				mTitleTip.setText(""+ctx.userMsgCount);
				if(mTitleTip.getVisibility() != View.VISIBLE)
				{
					mTitleTip.setVisibility(View.VISIBLE);
				}
			}
			else 
			{
				if(View.GONE != mTitleTip.getVisibility())
				{
					mTitleTip.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void handleClick(View v)
	{
		// The permission callback starts the capture screen with REQUEST_CODE_SCAN, the code
		// onActivityResult checks before reading the scan result.
		if(v.getId() == R.id.headerIconScan)
		{
			// 扫码前申请权限
			Util.checkPermission(UserPortalActivity.this,"相机和媒体库",
					new String[]{Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE},
					new CallbackIntf() {
						@Override
						public void onCallback() {
							Intent intent = new Intent(UserPortalActivity.this, CaptureActivity.class);
							startActivityForResult(intent, REQUEST_CODE_SCAN);
						}
					});
		}
		else
		{
			// Stays -1 for any view id other than the four slots, so those clicks fall through
			// with no action.
			int index = -1;

			switch(v.getId())
			{
			case R.id.personal_title_first:	index = 0;	break;
			case R.id.personal_title_second: index = 1;	break;
			case R.id.personal_title_third:	index = 2;	break;
			case R.id.personal_title_fourth:index = 3;	break;
			}

			if(index >= 0)
			{
				BasicDBList buttons = (BasicDBList)oPortal.get("buttons");
				// A slot with no matching entry in "buttons" is ignored.
				if(buttons != null && index < buttons.size())
				{//大于时不处理
					BasicDBObject o = (BasicDBObject)buttons.get(index);
					// Actions other than "h5" and "go" do nothing.
					if(o.getString("action").equals("h5"))
					{
						Navigate.self.h5(o.getString("uri"), o.getString("label"));
					}
					else if(o.getString("action").equals("go"))
					{
						handleIconClick(o);							
					}
				}				
			}
		}
	}

	/**
	 * Maps the first "&" segment of the uri to a code, then navigates. For example,
	 * "name=consult&id=42" gives code 3, and its second segment "id=42" split on "=" passes "42"
	 * to Navigate.self.chat. An unknown name keeps code -1 and opens the user list with the whole
	 * item.
	 */
	protected void handleIconClick(BasicDBObject item)
	{
		int code = -1;

		String[] values = item.getString("uri").split("&");

		switch(values[0])
		{
		case "name=calendar":code = 1;	break;
		case "name=setting":code = 2;	break;
		case "name=consult":code = 3;	break;
		case "name=about":code = 4;		break;
		case "name=bid":code = 5;		break;
		case "name=logout":code = 6;	break;
		case "name=messages":code = 0;break;
		}

		switch(code)
		{
		case 0:
			Navigate.self.showChatList();	
			break;

		case 1:
			Navigate.self.showCalendar();
			break;

		// Settings entries return without navigating.
		case 2:return;

		case 3:
			values = values[1].split("=");
			Navigate.self.chat(values[1]);
			break;

		case 4:
			Intent feedIntent = new Intent(this,UserFeedBackActivity.class);
			startActivity(feedIntent);
			break;

		case 5:
			Navigate.self.showBid();	
			break;

		case 6:
			// Logs out first, then returns to the dashboard.
			ctx.logout();
			Navigate.self.showDashboard();
			break;

		default:
			Navigate.self.showUserList(item);		
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The HUD is set up here before any HUD.loading or HUD.hide call in the scan callbacks.
		HUD.initHUD(this);

		// Only a successful scan result is handled. Other request codes and cancelled results do
		// nothing.
		if(resultCode ==RESULT_OK ) {
			if (requestCode == REQUEST_CODE_SCAN) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if(bundle!=null){
						// Result type 1 carries decoded text and is sent to the server. Type 2
						// shows the failure dialog. Any other type does nothing.
						if (bundle.getInt("result_type")==1) {
							HUD.loading("正在处理");
							String result = bundle.getString("result_string");
							Call<BasicDBObject> call = ServiceFactory.scan(result);
							// The callback runs after the HUD is shown, and every path through it
							// hides the HUD.
							call.enqueue(new Callback<BasicDBObject>() {

								@Override
								public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
									// The reply is acted on only if it is successful, has a body
									// and has "xeach" set to true. A missing "xeach" counts as
									// false.
									if(response.isSuccessful()){
										BasicDBObject oResult = response.body();

										// 如果回应了，那么尝试解析这个信息，然后进行处理
										if (oResult != null &&
												oResult.getBoolean("xeach",false)) {

											handleScan(oResult);
										}
										else
										{
											//通知失败了
											showAnalyzeFailedDialog(null);
										}
									}
									else
									{
										//通知失败了
										showAnalyzeFailedDialog(null);
									}

									HUD.hide();
								}

								@Override
								public void onFailure(Call<BasicDBObject> call, Throwable throwable) {
									HUD.hide();

									//通知失败了
									showAnalyzeFailedDialog(null);
								}
							});
						}
						else if (bundle.getInt("result_type") == 2) {
							// 通知失败了
							showAnalyzeFailedDialog(null);
						}
					}
					else
					{
						//通知失败了
						showAnalyzeFailedDialog(null);
					}
				}
				else
				{
					//通知失败了
					showAnalyzeFailedDialog(null);
				}
			}
		}
	}

	/**
	 * Dispatches on the reply's "action". A missing action defaults to "" and matches no case, so
	 * nothing happens.
	 */
	private void handleScan(BasicDBObject oResult)
	{
		String action = oResult.getString("action","");
		switch (action)
		{
			case "pay":
				{
					//如果是支付的话，那么就得到 orderId, 然后对其进行支付
					String orderId = oResult.getString("orderId","");
					// The order id is passed on even when it is empty.
					showPay(orderId);
				}
				break;

			case "chat":
				{
					//如果是聊天，那么就得到 msgId,然后打开对应聊天窗口
					String msgId = oResult.getString("msgId","");
					// An empty or missing msgId leaves the screen unchanged.
					if(TextUtils.isEmpty(msgId) == false)
					{
						Navigate.self.chat(msgId);
					}
				}
				break;

			case "open":
				{
					//如果是打开浏览器，那么就得到 url , 然后打开对应的浏览器
					String uriStr = oResult.getString("url","");
					if(TextUtils.isEmpty(uriStr) == false)
					{
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(uriStr);
						intent.setData(uri);
						// Checks that some app can handle the URI first, so startActivity never
						// runs without a handler and cannot throw ActivityNotFoundException. A
						// chooser then lets the user pick the app.
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivity(Intent.createChooser(intent, "请选择浏览器"));
						}
					}
				}
				break;

			case "redirect":
				{
					//如果是重定向，那么就用H5打开其中的 url
					String url = oResult.getString("url","");
					String title = oResult.getString("title","");
					// When the reply has no "enableLocal", true is passed.
					boolean enableLocal = oResult.getBoolean("enableLocal",true);
					Navigate.self.h5(url, title, enableLocal);
				}
				break;

			case "echo":
				{
					//如果是echo，那么就显示对应的 message
					String message = oResult.getString("message","");
					if(TextUtils.isEmpty(message) == false)
					{
						// Reuses the failure dialog to show the server's message text.
						showAnalyzeFailedDialog(message);
					}
				}
				break;

			case "call":
				// ACTION_DIAL only fills in the dialer, so no call-phone permission is needed. A
				// missing phone opens the dialer with an empty "tel:" number.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + oResult.getString("phone", ""))));
			break;
		}
	}

	/**
	 * Creates the Payment once, bound to mPayHandler so its results arrive in handleMessage, and
	 * reuses it on later scans. It is passed with the order number to showPayDialog.
	 */
	private void showPay(String orderId)
	{
		if( mPayment == null )
		{
			mPayment = new Payment(this, mPayHandler);
		}

		BasicDBObject oMenu = new BasicDBObject();
		oMenu.append("orderNo", orderId);
		oMenu.append("payment", mPayment);

		showPayDialog(oMenu);
	}

	private void showAnalyzeFailedDialog(String msgStr)
	{
		// A null or empty argument falls back to the default text. A non-empty string, such as an
		// echo message, is shown as given.
		final String message = TextUtils.isEmpty(msgStr) ? "抱歉，无法处理：请检查图片是不是二维码" : msgStr;
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.cancel();
							}
						})
				.show();
	}

	/**
	 * One instance per row header or cell. Each holds the whole view object and a slot index, and
	 * reads "items" or "all" only when tapped.
	 */
	private class HorzClickListener implements View.OnClickListener
	{
		private BasicDBObject viewItem = null;
		private int index = 0;
		private UserPortalActivity activity = null;

		public HorzClickListener(UserPortalActivity activity, BasicDBObject item, int index)
		{
			this.activity = activity;
			this.viewItem = item;
			this.index = index;
		}

		@Override
		public void onClick(View v)
		{
			BasicDBList items = (BasicDBList)viewItem.get("items");
			// The header index goes to the view's "all" item instead of an item position.
			if(index == 100)
			{//直接在头部的情况下，表示all
				BasicDBObject o = (BasicDBObject)viewItem.get("all");
				if(o.getString("action").equals("go"))
				{
					// Calls the outer handleIconClick directly. The cell branch calls it through
					// activity, which updateView sets to this same activity.
					handleIconClick(o);			
				}
				else if(o.getString("action").equals("h5"))
				{
					// Row taps open h5 with the uri only, while vertical entries also pass a title
					// and enableLocal.
					Navigate.self.h5(o.getString("uri"));
				}
			}
			else if(index < items.size())
			{
				BasicDBObject o = (BasicDBObject)items.get(index);
				if(o.getString("action").equals("go"))
				{
					activity.handleIconClick(o);			
				}
				else if(o.getString("action").equals("h5"))
				{
					Navigate.self.h5(o.getString("uri"));
				}
			}
		}
	}

	/**
	 * Holds one vertical item. A tap routes by its "action", and any action other than "go" or
	 * "h5" is ignored.
	 */
	private class VertClickListener implements View.OnClickListener
	{
		private BasicDBObject item = null;
		private UserPortalActivity activity = null;

		public VertClickListener(UserPortalActivity activity, BasicDBObject item)
		{
			this.item = item;
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			if(item.getString("action").equals("go"))
			{
				activity.handleIconClick(item);
			}
			else if(item.getString("action").equals("h5"))
			{
				// A missing "enableLocal" defaults to true, and a missing title becomes an empty
				// string.
				boolean enableLocal = item.getBoolean("enableLocal",true);
				String title = item.getString("title","");
				Navigate.self.h5(item.getString("uri"), title, enableLocal);
			}
		}
	}

	/**
	 * Null until the first showPay call creates it.
	 */
	private Payment mPayment;

	/**
	 * Receives messages from the Payment created in showPay. what 90 shows the "error" string from
	 * the message data, 89 parses msg.obj as a PayResult and toasts by its status, and 88 shows a
	 * success notice.
	 */
	private Handler mPayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 90:
					HUD.showInfo(msg.getData().getString("error"));
					break;
				case 89:{
					// msg.obj must be a String here, or the cast throws.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(UserPortalActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(UserPortalActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值就判断为支付失败
							Toast.makeText(UserPortalActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;

				case 88: // 支付成功
					HUD.showInfo("支付成功!");
					break;
			}
		}
	};
}
