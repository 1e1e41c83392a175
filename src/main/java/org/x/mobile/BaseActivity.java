/*
 * Abstract base for the app's screens, which wires each one the same way and leaves the content to
 * subclasses. onCreate installs the icon-aware inflater factory and inflates the subclass layout.
 * It then sets up left-edge swipe-back, the immersive status bar and the header, calls initView,
 * initView(Bundle) and initData in that order, and registers for EventBus. Bus and socket events,
 * clicks, popup-menu picks, PickDialog actions and bottom-sheet selections each arrive through a
 * listener method and are forwarded to an overridable handle* method. PickDialog actions and
 * bottom-sheet groups are told apart by Const.MenuGroup ordinals. It also loads header backgrounds
 * from a local cache or a remote lookup on worker threads.
 */
package org.x.mobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.LayoutInflaterCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.flyco.systembar.SystemBarHelper;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.skyline.widget.dialog.ActionDialog;
import com.obratec.share.library.bean.ShareEntity;
import com.obratec.share.library.util.ShareUtil;
import com.zaaach.toprightmenu.MenuItem;
import com.zaaach.toprightmenu.TopRightMenu;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.x.conf.Const;
import org.x.conf.HIFont;
import org.x.core.Context;
import org.x.core.HUD;
import org.x.core.Header;
import org.x.db.RealmDB;
import org.x.event.BusEvent;
import org.x.event.Notification;
import org.x.event.SocketEvent;
import org.x.intf.OnHeaderRenderListener;
import org.x.mobile.widget.CreateFavoriteDialog;
import org.x.pay.Payment;
import org.x.rpc.ServiceFactory;
import org.x.views.ImageBlurrer;
import org.x.views.PickDialog;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Subclasses supply the layout id and the two init hooks, and can override the handle* methods to
 * extend the default menu, dialog and event handling.
 */
@SuppressWarnings("deprecation")
public abstract class BaseActivity extends SwipeBackActivity implements OnHeaderRenderListener, View.OnClickListener, ActionDialog.OnEventListener, BottomSheetListener {

	/**
	 * Layout resource id passed to setContentView before the header is parsed or any init hook
	 * runs, so subclass views already exist inside those hooks.
	 */
	protected abstract int getContentView();
	protected abstract void initView();
	protected abstract void initData();
	
	/**
	 * Taken from the shared org.x.core.Context.self instance in onCreate; this is not the Android
	 * Context.
	 */
	protected Context ctx;
	protected TopRightMenu optionMenu;
	/**
	 * Filled by subclasses; a click's position in this list is the index handleOptionMenuClick
	 * receives, and its size sets the popup height.
	 */
	protected List<MenuItem> optionMenuItems;
	protected SwipeBackLayout swipeBackLayout;
	/**
	 * Created on the first renderDialog call and reused after that; only the data object and the
	 * actions change between uses.
	 */
	protected PickDialog pickDialog;
	protected Header header;
	/**
	 * Never assigned here, so it stays null unless a subclass sets it.
	 */
	public LoadingLayout loadingView; 
	
	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags as they
	 * were: OR adds the bit, AND with its complement removes it.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

	@SuppressLint("InlinedApi")
	@SuppressWarnings("unused")
	protected void setFlag(Activity activity, int flag) {
        activity.getWindow().getDecorView().setSystemUiVisibility(flag);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An inflater factory can be installed only once and only before any inflation, so this
		// must run before super.onCreate and setContentView.
		LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
		super.onCreate(savedInstanceState);
    	setContentView(this.getContentView());
		ctx          = org.x.core.Context.self;
		optionMenu   = new TopRightMenu(this);
		optionMenuItems = new ArrayList<>();
		swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		SystemBarHelper.immersiveStatusBar(this, 0);
		
		// Parsed only after setContentView, so it can find views in the inflated layout.
		header = Header.parse(this);
        getSwipeBackLayout().setSwipeMode(1);
    	getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

		this.initView();
		this.initView(savedInstanceState);
		this.initData();
		// Registered only after initData, so bus events cannot reach the handlers before the
		// subclass has built its views.
		EventBus.getDefault().register(this);
	}

    @Override
	protected void onStart() {
		super.onStart();
		// Binds the HUD to this activity each time it becomes visible; onStop hides it again.
		HUD.initHUD(this);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		YQHIntentService.initGTPush(this);
	}

	// 避免子Activity因为没有调用initView方法而不能处理某些界面事件
	protected void initView(Bundle savedInstanceState) { }

	@Override
	protected void onStop() {
		super.onStop();
    	HUD.hide();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration done at the end of onCreate.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void headerRenderFinish() { }

	protected void handleBusEvent(BusEvent oData) { }
	
	/**
	 * @param oData 返回为true, 则不弹出提示
	 */
	protected boolean handleSocketEvent(SocketEvent oData) { 
		boolean isProcess = false;
		HUD.hide();
		if ("caught".equals(oData.action)) {
			isProcess = true;
		}
		else if (oData.name == Notification.Name.Error && !oData.data.getBoolean("xeach", false)) {
			HUD.showError(oData.data.getString("message"));
		}
		else {
			isProcess = true;
		}
		return isProcess;
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        // The home button closes the screen and reports the press as handled.
	        case android.R.id.home:
	        	finish();
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	// 总线处理
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBusEvent(BusEvent oData) {
		this.handleBusEvent(oData);
	}
	
	// 消息处理
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSocketEvent(SocketEvent oData) {
		this.handleSocketEvent(oData);
	}
	
	@Override
	public void onClick(View v) {
		this.handleClick(v);
	}

	public void handleClick(View v) {}
	
	// --------------------------------------------------------------------
	// - 自定义对话框
	// --------------------------------------------------------------------
	public void showPhoneDialog() {
		// Each entry of Context.self.phones must be a BasicDBObject with a "label";
		// onActionItemClick later reads "value" from the same list by index.
		this.renderDialog(Const.MenuGroup.phone, "联系客服加速", "如已经分配专属客服，请直接致电", Context.self.phones, null);
	}
	
	public void showPayDialog(BasicDBObject data) {
		this.renderDialog(Const.MenuGroup.pay, "立即支付", "大额支付直接联系客服打款", Const.payChannels, data);
	}
	
	/**
	 * Resets the shared dialog before each show. The data given to the constructor counts only on
	 * first creation, so dataObject is overwritten every call and handlePay sees the latest data.
	 * clearActions stops labels from earlier calls from piling up. Every action gets the same
	 * MenuGroup ordinal, and onActionItemClick reads it back from item.key. actions must not be
	 * null.
	 */
	protected void renderDialog(Const.MenuGroup buttonType, String title, String message, BasicDBList actions, BasicDBObject data) {
		if (pickDialog == null) {
			pickDialog = new PickDialog(this, data);
			pickDialog.setEventListener(this);
		}
		pickDialog.dataObject = data;
		pickDialog.clearActions();
		pickDialog.setTitle(title);
		pickDialog.setMessage(message);
		for (int i = 0; i < actions.size(); i++) {
			BasicDBObject action = (BasicDBObject) actions.get(i);
			pickDialog.addAction(action.getString("label"), buttonType.ordinal());;
		}
		pickDialog.show();
	}

	// --------------------------------------------------------------------
	// - 操作菜单处理
	// --------------------------------------------------------------------
	protected boolean handleOptionMenuClick(int which) {
		boolean isProcess = false;
		// which indexes optionMenuItems directly, so it must be within the list's range.
		MenuItem oItem    = optionMenuItems.get(which);
		switch (oItem.getIcon()) {
			// Only the phone icon is handled here; anything else returns false so an overriding
			// subclass can take over.
			case ic_phone: this.showPhoneDialog(); isProcess = true; break;
			default: break;
		}
		return isProcess;
	}
	
	protected void handlePickItem(BottomSheet dialog, android.view.MenuItem oM) {
		// The sheet item's group id must be a MenuGroup ordinal; the sheet is dismissed before any
		// action starts.
		Const.MenuGroup type = Const.MenuGroup.values()[oM.getGroupId()];
		dialog.dismiss();
		switch (type) {
			case share: {
				// For share sheets the item id is a HIFont.Icon ordinal. Each supported icon
				// passes its own target code to ShareUtil, with the same request value; any other
				// icon does nothing.
				HIFont.Icon icon = HIFont.Icon.values()[oM.getItemId()];
				ShareEntity oEntity = UI.createShareEntity(dialog.data());
				switch (icon) {
					case ic_weixin_friend: ShareUtil.startShare(this, 1, oEntity, 20112); 			break;
					case ic_weixin_circle: ShareUtil.startShare(this, 2, oEntity, 20112); 	break;
					case ic_weibo: 		   ShareUtil.startShare(this, 4, oEntity, 20112); 				break;
					case ic_qq: 		   ShareUtil.startShare(this, 8, oEntity, 20112); 					break;
					default: break;
				}
				break;
			}
			
			case favorite: {
				// For favorite sheets the item id is the favorite's id and its title the
				// favorite's name; page details come from the sheet's data.
				final int favoriteId = oM.getItemId();
				final String favoriteName = oM.getTitle().toString();
				final String pageUri = dialog.data().getString("pageUri");
				final String pageTitle = dialog.data().getString("pageTitle");
				final String pageContent = dialog.data().getString("pageContent");
				// An id of Integer.MAX_VALUE marks the entry that opens the create-favorite dialog
				// instead of saving.
				if (favoriteId == Integer.MAX_VALUE) {
					showCreateFavoriteDailog();
				} else {					
					Call<BasicDBObject> call = ServiceFactory.pickToFavorite(favoriteId, favoriteName, pageUri, pageTitle, pageContent);
					call.enqueue(new retrofit2.Callback<BasicDBObject>() {
						@Override
						public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
							BasicDBObject oResult = response.body();
							// Success requires a non-null body with "xeach" true. Otherwise the
							// server message is shown, or a default failure text when there is no
							// body or message.
							if (oResult == null || !oResult.getBoolean("xeach", false)) {
								HUD.showInfo(oResult != null && oResult.getString("message") != null ? oResult.getString("message") : "收藏失败");
								return;
							}
							// The local favorite count is raised only after the server confirms
							// the save.
							Context.self.incFavorite(favoriteId);
							HUD.showInfo("收藏成功");
						}

						@Override
						public void onFailure(Call<BasicDBObject> call, Throwable t) {
							HUD.showError(t.getMessage());
						}
					});
				}
				break;
			}
			default:
		}
	}
	// --------------------------------------------------------------------
	// - 弹出菜单
	// --------------------------------------------------------------------
	public void showPopmenu(View v) {
		// Horizontal offset of the popup relative to the anchor view.
		int width = 300;
		// Height grows by 150 per item; with 4 items the menu is 600 tall. It is shown 300 to the
		// left of the anchor, and a click's index goes to handleOptionMenuClick.
		optionMenu.setHeight(optionMenuItems.size() * 150)
					.showIcon(true)
					.dimBackground(true)
					.needAnimationStyle(true)
					.setAnimationStyle(R.style.TRM_ANIM_STYLE)
					.setMenuList(optionMenuItems).setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
						@Override
						public void onMenuItemClick(int which) {
							handleOptionMenuClick(which);
						}
					}).showAsDropDown(v, -width, 0);
	}
	
	// --------------------------------------------------------------------
	// - 对话框事件处理
	// --------------------------------------------------------------------
	@Override
	public void onCancelItemClick(ActionDialog dialog) {
		dialog.closeOptionsMenu();
	}
	
	@Override
	public void onActionItemClick(ActionDialog  dialog, ActionDialog.ActionItem item, int which) {
		// item.key must hold a MenuGroup ordinal as an Integer. which is the action's position,
		// matching the order of phones or payChannels used when the labels were added.
		Const.MenuGroup buttonType = Const.MenuGroup.values()[((Integer) item.key).intValue()];
		switch (buttonType) {
			case phone: {
				dialog.closeOptionsMenu();
				BasicDBObject oPhone = (BasicDBObject)Context.self.phones.get(which);
				Uri data = Uri.parse("tel:" + oPhone.getString("value"));
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, data);  
				startActivity(intent);
				break;
			}
			case pay: {
				dialog.closeOptionsMenu();
				handlePay(dialog, item, which);
				break;
			}
			default: break;
		}
	}
	
	/**
	 * Picks the channel name from payChannels at position which, and the Payment and "orderNo"
	 * from the PickDialog's data, as stored by showPayDialog. Only "alipay" and "weixin" start a
	 * payment. An unknown name or a missing "payment" entry does nothing. dialog must be a
	 * PickDialog or the cast fails.
	 */
	public void handlePay(final ActionDialog dialog, final ActionDialog.ActionItem item, final int which) {
		String name = ((BasicDBObject) Const.payChannels.get(which)).getString("name", "");
		Payment payment = (Payment)((PickDialog) dialog).dataObject.get("payment");
		if (payment != null) {
			if ("alipay".equals(name)) {
				payment.alipay(((PickDialog) dialog).dataObject.getString("orderNo"));
			} else if ("weixin".equals(name)) {
				payment.weixin(((PickDialog) dialog).dataObject.getString("orderNo"));
			}
		}
	}

	// --------------------------------------------------------------------
	// - 自定义对话框
	// --------------------------------------------------------------------
	@Override
	public void onSheetShown(@NonNull BottomSheet bottomSheet) {}
	
	@Override
	public void onSheetItemSelected(@NonNull BottomSheet bottomSheet, android.view.MenuItem item) {
		handlePickItem(bottomSheet, item);
	}
	
	@Override
	public void onSheetDismissed(@NonNull BottomSheet bottomSheet, @BottomSheetListener.DismissEvent int dismissEvent) {
		
	}
	
	/**
	 * When RealmDB already has a picture for imageURL, that image is loaded unblurred. Otherwise
	 * the service is asked for one. A returned "picture" is cached under imageURL, so the next
	 * call takes the local branch. Without one, the bundled road image is used. The remote or
	 * bundled image is blurred before use. Exceptions on the worker threads are swallowed, leaving
	 * the background unchanged, and the outer catch covers only the synchronous part.
	 */
	public void setHeaderViewBackground(final String imageURL, final View view) {
		final String localImageURL = RealmDB.readHeadPicture(imageURL);
		try {
			if (!StringUtils.isEmpty(localImageURL)) {
				// Glide 只能在后台线程同步取图
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
				// The synchronous get blocks until the image is ready, which is why this runs on
				// its own thread.
				Bitmap imageBitmap = Glide.with((Activity) BaseActivity.this).load(localImageURL).asBitmap().into(-1,-1).get();
				final GlideBitmapDrawable drawable = new GlideBitmapDrawable(getResources(), imageBitmap);
				// Views may be changed only on the UI thread, so the drawable is handed over with
				// view.post.
				view.post(new Runnable() { public void run() { view.setBackground(drawable); } });
						} catch (Exception e) { }
					}
				}).start();
			}
			else {
				Call<BasicDBObject> call = ServiceFactory.readHeadPicture(imageURL, "");
				final BaseActivity activity = this;
				call.enqueue(new retrofit2.Callback<BasicDBObject>() {
					@Override
					public void onResponse(Call<BasicDBObject> call, final Response<BasicDBObject> response) {
						// The blocking Glide load and blur are moved off the callback thread; a
						// null body throws inside the try and is silently dropped.
						new Thread(new Runnable() {
							@Override
							public void run() {
						BasicDBObject oResult = response.body();
						try {
							Bitmap imageBitmap = null;
							if(oResult.containsField("picture")) {
								String picture = oResult.getString("picture");
								RealmDB.writeHeadPicture(imageURL, picture);
								imageBitmap = Glide.with((Activity) activity).load(picture).asBitmap().into(-1,-1).get();
							} else {
								imageBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_road);
							}
							imageBitmap = ImageBlurrer.blurImage(activity, imageBitmap, 3, 6, R.color.BLACK);
			    			final GlideBitmapDrawable drawable = new GlideBitmapDrawable(activity.getResources(), imageBitmap);
			    			view.post(new Runnable() { public void run() { view.setBackground(drawable); } });
						} catch (Exception e) { }
							}
						}).start();
					}
					// A failed lookup leaves the view's background as it was.
					@Override
					public void onFailure(Call<BasicDBObject> call, Throwable t) { }
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showCreateFavoriteDailog() {
		// A new dialog is created on every call; nothing keeps a reference to it.
		CreateFavoriteDialog dialog = new CreateFavoriteDialog(this);
		dialog.show();
	}
}
