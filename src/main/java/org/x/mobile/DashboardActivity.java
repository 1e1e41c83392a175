package org.x.mobile;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mongodb.BasicDBObject;

import org.x.core.HUD;
import org.x.dashboard.AdapterL;
import org.x.dashboard.Layout;
import org.x.event.BusEvent;
import org.x.model.ProtletModel;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketClient;
import org.x.views.UI;
import org.x.views.flipview.FlipView;
import org.x.views.flipview.OverFlipMode;

import retrofit2.Call;
import retrofit2.Response;

public class DashboardActivity extends BaseActivity implements FlipView.OnFlipListener,FlipView.OnOverFlipListener{
	
	private FlipView flipView;
	private boolean isAppExit = false;
	private String mHashcode = "";
	private boolean mIsInit = false;
	public Layout mFolderLayout;
	private AdapterL mProtletAdapter;
	private TextView mDashPageNum;
	private RelativeLayout mDashPageNumLayout;
	
	@Override
	protected void handleBusEvent(BusEvent oData) {
		switch (oData.name) {
			case NewMsgCount: {
				updateMsgCount(oData);
				break;
			}
			default: { break; }
		}
	}
	
	private void updateMsgCount(BusEvent oData) {
		// Nothing happens until the adapter, its data and at least one page exist.
		if (mProtletAdapter == null) return;
		if (mProtletAdapter.getData() == null) return;
		if (flipView == null || flipView.getChildCount() <= 0) return;
		int iMsgCount = oData.tag;
		// The count is stored on the adapter data as well as written into each page already
		// created.
		mProtletAdapter.getData().setMsgCount(iMsgCount);
		for (int i = 0; i < flipView.getChildCount(); i++) {
			View itemview = flipView.getChildAt(i);
			if (itemview != null) {
				TextView txtView = (TextView) UI.findView(itemview, R.id.dash_bottom_msgcount);
				if (txtView != null) {										
					if (iMsgCount <= 0) {
						if(View.GONE != txtView.getVisibility()) {
							txtView.setVisibility(View.GONE);
						}
					} else {
						// Counts above 99 show "99+", e.g. 150 shows "99+". Zero or negative
						// counts hide the badge.
						txtView.setText(iMsgCount > 99 ? "99+" : iMsgCount + "");
						if(View.VISIBLE != txtView.getVisibility()) {
							txtView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Message 88 clears the exit flag, so a second back press must come within 2000 ms.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 88: {
					isAppExit = false;
					break;
				}
				default: {
					
				}
			}
		}
	};
	
	@Override
	protected int getContentView() {
		return R.layout.activity_dashboard;
	}

	@Override
	protected void initView(){
		
		setSwipeBackEnable(false);
		mFolderLayout = (Layout) findViewById(R.id.sbFolder);
		
		mDashPageNumLayout = (RelativeLayout) findViewById(R.id.dash_page_num_layout);
		mDashPageNum = (TextView) findViewById(R.id.dash_page_num);
		
		flipView = new FlipView(this);
		flipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
		flipView.setOnFlipListener(this);
		flipView.setOnOverFlipListener(this);
		
		flipView.peakNext(false);
		
		mFolderLayout.setContentView(flipView);
		mFolderLayout.setFolderView(R.layout.dashboard_folder);
		
	}

	@Override
	protected void initData(){
		 
		try {
			initViewData(new Gson().fromJson(ctx.readLocalPortlet(), ProtletModel.class));
		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		}
		this.checkJumpForChat();
	}
	
	private void checkJumpForChat() {
		if (getIntent() != null) {
			String jumpChatId = getIntent().getStringExtra("jumpMsgId");
			boolean jumpToChat = getIntent().getBooleanExtra("jumpChat", false);
			if (jumpToChat && jumpChatId != null && jumpChatId.length() > 0) {
				Navigate.self.chat(jumpChatId);
			}
		}
	}
	
	private void initViewData(ProtletModel cbdata) {
		
		if (cbdata != null) {			
			mHashcode = cbdata.getHashcode();
			// mHashcode is already updated when there are no portlets, so a later fetch with the
			// same hash will not reload.
			if (cbdata.getPortlets() == null
					|| cbdata.getPortlets().size() < 1)
				return;
			mProtletAdapter = new AdapterL(this, ctx, cbdata);
			flipView.setAdapter(mProtletAdapter);
			mProtletAdapter.notifyDataSetChanged();	
		}
	}
	
	@Override
	public void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage) {
	}

	@Override
	public void onFlippedToPage(FlipView v, int position, long id) {
		
		// position is zero-based, so it is shown one-based.
		mDashPageNum.setText(""+(position+1));
		mDashPageNumLayout.setVisibility(View.VISIBLE);
		int offsetWidth = UI.dip2px(this, 20);
		ObjectAnimator animator = ObjectAnimator.ofFloat(mDashPageNumLayout, 
				"translationX", -offsetWidth, 0, 0, 0, 0,0, 0,-offsetWidth);
		animator.setDuration(1200);
		animator.start();
		
		if (mFolderLayout.isShowFolderView()) {
			mFolderLayout.hideFolderView();
		}
	}
	
	@Override
	public void handleClick(View v) {
	}

	public void AppExit() {
		if (!isAppExit) {
			isAppExit = true;
			HUD.showInfo("再按一次, 退出应用程序!");
			mHandler.sendEmptyMessageDelayed(88, 2000);
		} else {
			// Closes the socket, sends the user home, closes the chat db if present, then ends the
			// process.
			SocketClient.self.close();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

			if(ctx != null && ctx.chat != null && ctx.chat.db != null) {
				try {
					ctx.chat.db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		   AppExit();
		   // super is skipped, so the default back handling (finishing the activity) does not run.
		   return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The first start follows onCreate, which already loaded the local portlets, so only later
		// starts fetch from the server.
		if (mIsInit) {
			Call<BasicDBObject> call = ServiceFactory.readPortlet();
			call.enqueue(new retrofit2.Callback<BasicDBObject>() {
				@Override
				public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
					if (response.isSuccessful()) {
						ProtletModel cbdata = new Gson().fromJson(response.body().toString(), ProtletModel.class);
						if (cbdata != null) {
							// Reloads when no hash is stored yet or the server hash differs.
							if ((TextUtils.isEmpty(mHashcode))
									|| (!TextUtils.isEmpty(mHashcode) && !mHashcode.equals(cbdata.getHashcode()))) {
								initViewData(cbdata);
							}
						}
					}
				}

				@Override
				public void onFailure(Call<BasicDBObject> call, Throwable t) { }
			});	
		}else
			mIsInit = true;

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mFolderLayout != null)
			mFolderLayout.hideFolderView();
		
	}
}
