/*
 * Shows a paged list of user records, fetched with parameters parsed from the uri inside the
 * launching intent's param JSON, plus a bottom tab bar built from the server's buttons.
 * Pull-to-refresh, load-more and tab taps all share mPage, mUriParam and mList, and each path
 * resets or advances mPage before calling loadData. Payment results from the WeChat SDK and from
 * Payment arrive through mHandler. Photos picked for items that carry editPicture are uploaded and
 * the new picture list is saved to the server. initData depends on the recycler view and
 * loadingView that initView sets up.
 */
package org.x.user;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.imnjh.imagepicker.SImagePicker;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;

import org.x.conf.Const;
import org.x.conf.HIFont;
import org.x.core.HUD;
import org.x.core.Util;
import org.x.event.Notification;
import org.x.event.SocketEvent;
import org.x.intf.CallbackIntf;
import org.x.intf.OnPictureListener;
import org.x.mobile.BaseActivity;
import org.x.mobile.LoginActivity;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.pay.PayResult;
import org.x.pay.Payment;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketUtil;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Response;

public class UserListActivity extends BaseActivity implements IWXAPIEventHandler, UserListAdapter.OnAddPictureListener {

    private XRecyclerView recyclerView;
    private BasicDBList mList;
    private UserListAdapter mListAdapter;
    /**
     * Current page, starting at 1. Refresh and tab taps reset it, load-more increments it, and a
     * failed later page rolls it back.
     */
    private int mPage = 1;
    private BasicDBObject mParam;
    /**
     * Query parameters sent to readUserList; pageNumber is overwritten in place before each
     * reload.
     */
    private BasicDBObject mUriParam;
    private AHBottomNavigation bottomNavigation;
    /**
     * Last server reply, which supplies the buttons for the tab bar and the pageCount for the
     * no-more check; it is null when a reply has no body.
     */
    private BasicDBObject mResponse;
    private IWXAPI api;
    public Payment payment;
    /**
     * Item and list position chosen in onAddPic, kept until the picker result reaches
     * onActivityResult.
     */
    private BasicDBObject mAddPicObject;
    private int mAddPicPosition;
    private final int PICTURE = 2;
    /**
     * Cleared by a tab tap and set again when an upload starts, so an upload that finishes after a
     * tab switch does not refresh the adapter.
     */
    private boolean mNotClickTab = true;

    /**
     * Created as a field of the activity, so it handles messages on the main thread; the what
     * values are matched as plain numbers.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 68:
                    String info = msg.getData().getString("tipInfo");
                    if(info!=null) HUD.showInfo(info);
                    if(mPage==1){

                    }
                    break;
                // Posted by onResp when a WeChat response reports errCode 0; it reloads the list
                // from page 1.
                case 88:
                    HUD.showInfo("支付成功!");
                    reloadList();
                    break;
                case 90:
                    HUD.showInfo(msg.getData().getString("error"));
                    break;
                case 89:
                    //检查支付宝支付结果
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(UserListActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单可能真的没成功或者取消支付
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(UserListActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UserListActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reacts to socket actions: checkDialogue opens the chat for the returned msgId, addComment
     * confirms and refreshes the list, and other actions are ignored.
     */
    public void handleSuccess(String action, BasicDBObject response) {
        switch (action) {
            case "checkDialogue":
                Navigate.self.chat(response.getString("msgId"));
                break;
            case "addComment":
                HUD.showSuccess("评价成功");
                recyclerView.refresh();
                break;
        }
    }

    @Override
    protected boolean handleSocketEvent(SocketEvent event) {
        // Forwards to handleSuccess only when the base class accepts the event and the event
        // carries socket data; true is returned either way.
        if (super.handleSocketEvent(event) && event.name == Notification.Name.SocketData) handleSuccess(event.action, event.data);
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_userlist;
    }

    @Override
    protected void initView() {
        header.disable(Const.HeaderOption.filter, Const.HeaderOption.plus);

        // The launch intent is passed to the WeChat API so that a launch carrying a WeChat
        // response reaches onResp.
        api = WXAPIFactory.createWXAPI(this, LoginActivity.wxappid);
        api.handleIntent(getIntent(), this);

        payment = new Payment(this,mHandler);

        // Requires the launching intent to carry a param extra holding JSON with uri and label
        // fields.
        mParam = (BasicDBObject) JSON.parse(getIntent().getExtras().getString("param"));

        mUriParam = Util.parseUriParam(mParam.getString("uri"));

        loadingView = LoadingLayout.wrap(this);

        header.setTitle(mParam.getString("label"));

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView();
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        bottomNavigation.setColored(false);
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                return handleTabSelected(position);
            }
        });
    }

    @Override
    protected void initData() {
        mList = new BasicDBList();
        loadingView.showLoading();
        mListAdapter = new UserListAdapter(UserListActivity.this, mList, mHandler);
        mListAdapter.setOnAddPictureListener(this);
        recyclerView.setAdapter(mListAdapter);

        loadData(true);//true表示第一次进来是要从网络上加载底部的按钮
    }

    private void loadData(final boolean renderBottom) {
        Call<BasicDBObject> call = ServiceFactory.readUserList(mUriParam);

        call.enqueue(new retrofit2.Callback<BasicDBObject>() {
            public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                mResponse = response.body();

                BasicDBList items = mResponse == null ? null : (BasicDBList) mResponse.get("items");
                if (items != null) {
                    // 如果是编辑图片，则自动添加一个末尾item
                    for (int i=0; i < items.size(); i++) {
                        BasicDBObject oItem = (BasicDBObject) items.get(i);
                        // Only items with editPicture get the trailing add entry, so pictures [a,
                        // b] becomes [a, b, {isAdd: true}].
                        if (!oItem.containsField("editPicture"))
                            continue;
                        BasicDBList pictures = (BasicDBList) oItem.get("pictures");
                        pictures.add(new BasicDBObject().append("isAdd", true));
                    }
                    // Appends instead of replacing, so load-more pages build up; refresh and tab
                    // taps clear mList beforehand.
                    mList.addAll(items);
                }

				// Tabs are rebuilt only on the first load, since every later load passes false.
				if (renderBottom && mResponse != null) {
                    renderBottomNavigation();
                }

                // Only the first page ends the refresh spinner and switches the loading view to
                // content.
                if (mPage == 1) {
                    HUD.hide();
                    loadingView.showContent();
                    recyclerView.refreshComplete();
                }

                boolean noMore = false;
                // A missing pageCount defaults to 0, which stops paging. With pageCount 3, pages 1
                // and 2 allow load-more and page 3 sets noMore.
                if (mResponse == null || mPage >= mResponse.getInt("pageCount", 0))
                    noMore = true;

                recyclerView.setNoMore(noMore);
                recyclerView.loadMoreComplete();
                mListAdapter.notifyDataSetChanged();
            }

            public void onFailure(Call<BasicDBObject> call, Throwable t) {
                loadingView.setErrorText(t.toString());
                // A failed first page shows the error view. A failed later page rolls mPage back
                // so the next load-more asks for the same page again.
                if (mPage == 1) {
                    HUD.hide();
                    loadingView.showError();
                    recyclerView.refreshComplete();
                } else {
                    mPage--;
                    recyclerView.loadMoreComplete();
                    HUD.showInfo("数据更新失败");
                }
            }
        });
    }

    private void renderBottomNavigation() {
        BasicDBList buttons = (BasicDBList) mResponse.get("buttons");

        // Old tabs are cleared first so that re-rendering does not duplicate them.
        bottomNavigation.removeAllItems();
        int i = 0;
        for (i = 0; buttons != null && i < buttons.size(); i++) {
            BasicDBObject button =(BasicDBObject) buttons.get(i);

            String title;
            // A positive count is appended to the label: label Orders with count 2 gives
            // Orders(2).
            if (button.getInt("count") > 0)
                title = button.getString("label") + "(" + button.getInt("count") + ")";
            else
                title = button.getString("label");

            // Each tab starts with a placeholder font icon; its real image is loaded in the second
            // pass.
            AHBottomNavigationItem item = new AHBottomNavigationItem(title, UI.fontIcon(this, HIFont.Icon.ic_hi));
            bottomNavigation.addItem(item);
        }

        bottomNavigation.requestLayout();
        // The second pass runs after all tabs exist, so getItem(i) can return each one.
        for (i = 0; buttons != null && i < buttons.size(); i++) {
            BasicDBObject button =(BasicDBObject) buttons.get(i);
            // The icon name is built from the button's name: name paid gives btn_userlist_paid
            // under userlist.
            String picture = ctx.localAppIcon("userlist", "btn_userlist_" +button.getString("name"));
            final AHBottomNavigationItem item = bottomNavigation.getItem(i);
            if (!isFinishing())
            UI.loadImage(this, i, picture, null, new OnPictureListener() {
                public void loadedPicture(int idx, String picture, Drawable drawable) {
                    item.setDrawable(drawable);
                    // The index is checked because a later re-render may have removed tabs before
                    // the image arrives.
                    if (idx < bottomNavigation.getItemsCount())
                        bottomNavigation.refreshItem(idx, item);
                }
            });
        }
    }


    /**
     * Packs the order number and this screen's Payment object into the pay dialog's data.
     */
    public void pay(String orderNo) {
        BasicDBObject oMenu = new BasicDBObject();
        oMenu.append("orderNo", orderNo);
        oMenu.append("payment", payment);
        showPayDialog(oMenu);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.arrow_down);
        // Dividers are inset 60dp on the left and 20dp on the right, converted to pixels.
        HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration.Builder(this)
                .margin(Util.dpToPx(this, 60), Util.dpToPx(this, 20)).build();
        recyclerView.addItemDecoration(divider);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            public void onRefresh() {
                mPage = 1;//每次下拉刷新至第一页
                mList.clear();
                mListAdapter.notifyDataSetChanged();
                // append overwrites the existing pageNumber key, so the request asks for page 1.
                mUriParam.append("pageNumber", mPage);
                loadData(false);//不更新底部
            }

            public void onLoadMore() {
                // The page is advanced before the request; onFailure undoes this when the load
                // fails.
                mPage++;
                mUriParam.append("pageNumber", mPage);
                loadData(false);//不更新底部
            }
        });
    }

    @Override
    public void handleClick(View view) {

    }

    private boolean handleTabSelected(int position) {
        // Marks that a tab was tapped, even when the tap is then refused, so a pending upload
        // skips its adapter refresh.
        mNotClickTab = false;

        // Before the first reply there are no buttons, so the tap is refused.
        if (mResponse == null)
            return false;

        BasicDBList buttons = (BasicDBList) (mResponse.get("buttons"));
        if (buttons != null && position < buttons.size()) {
            // The tapped button becomes mParam, so reloadList later uses its uri instead of the
            // launch uri.
            mParam = (BasicDBObject) buttons.get(position);//当前点击选中的button

            BasicDBObject o = (BasicDBObject) buttons.get(position);
            header.setTitle("全部"+o.getString("label"));
            mPage = 1;
            mList.clear();
            if (mListAdapter != null)
                mListAdapter.notifyDataSetChanged();

            /* 更新上面显示列表内容 */
            mUriParam = Util.parseUriParam(mParam.getString("uri"));
            mUriParam.append("pageNumber", mPage);
            loadData(false);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HUD.initHUD(this); // 重新初始化 HUD

        // Only a successful picker result with data starts the upload; mAddPicObject and
        // mAddPicPosition were set by onAddPic.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case PICTURE:
                if (data != null) {

                    saveCutOutBitmap(data.getStringArrayListExtra("EXTRA_RESULT_SELECTION"), mAddPicObject, mAddPicPosition);
                }
                break;
            }
        }
    }

    private BasicDBList normalizePictures(BasicDBList pictures) {
        // Drops the isAdd entry before saving: [a, b, {isAdd: true}] becomes [a, b], and an empty
        // list gives an empty result.
        BasicDBList result = new BasicDBList();
        for (int i = 0; i < pictures.size(); i++) {
            BasicDBObject pic = (BasicDBObject) pictures.get(i);
            if (!pic.getBoolean("isAdd", false))
                result.add(pic);
        }
        return result;
    }

    private void saveCutOutBitmap(final ArrayList<String> list, BasicDBObject object, int position) {
        try {
            HUD.loading("上传图片中");
            // Resets the tab flag so this upload's result refreshes the list, unless a tab is
            // tapped in the meantime.
            mNotClickTab = true;

            final BasicDBObject object1 = (BasicDBObject) object.copy();
            final int addPicPosition = position;
            // Reading files and uploading run off the main thread; the server callbacks switch
            // back with runOnUiThread before touching views.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // Reads the item again by position from mList, so the position must still
                    // point at the same item when the thread runs.
                    BasicDBObject oItem = (BasicDBObject) mList.get(addPicPosition);
                    BasicDBObject overPicture = (BasicDBObject) mList.get(addPicPosition);
                    BasicDBList pictures = (BasicDBList) overPicture.get("pictures");

                    boolean changed = false;
                    for (int i=0; i < list.size(); i++) {
                        byte[] content = SocketUtil.readBytes(list.get(i));
                        BasicDBObject oResult = ctx.aliyun().uploadPicture(list.get(i), content);
                        // A path whose upload returns no file is skipped, and the remaining paths
                        // are still added.
                        if (oResult == null || !oResult.containsField("file"))
                            continue;
                        BasicDBObject oFile = (BasicDBObject) oResult.get("file");
                        // Each file goes in at size-1, so [a, add] becomes [a, new, add].
                        pictures.add(pictures.size()-1, oFile); //插入到末尾添加项之前
                        changed = true;
                    }

                    // If no file was uploaded, nothing is saved and only the loading indicator is
                    // closed.
                    if (!changed) {
                        HUD.hide();
                        return;
                    }

                    BasicDBObject oEditPicture = (BasicDBObject) oItem.get("editPicture");

                    // Saves the whole cleaned list under the item's editPicture type and id.
                    retrofit2.Call<BasicDBObject> call = ServiceFactory.updatePictures(oEditPicture.getString("type"), oEditPicture.getString("id"), normalizePictures(pictures));
                    call.enqueue(new retrofit2.Callback<BasicDBObject>() {
                        public void onResponse(retrofit2.Call<BasicDBObject> call, final retrofit2.Response<BasicDBObject> response) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (response.isSuccessful()) {
                                        // Skips the refresh if a tab was tapped since the upload
                                        // began, because mList then holds another tab's items.
                                        if (mNotClickTab){
                                            mListAdapter.notifyDataSetChanged();
                                        }
                                        HUD.hide();
                                    } else {
                                        HUD.hide();
                                        HUD.showError("图片上传失败");
                                    }
                                }
                            });
                        }

                        public void onFailure(retrofit2.Call<BasicDBObject> call, Throwable t) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    HUD.hide();
                                    HUD.showError("图片上传失败");
                                }
                            });
                        }
                    });
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent replaces the stored one and goes to the WeChat API, so a reply delivered
        // to this running screen reaches onResp.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only responses of type 5 are acted on. errCode 0 posts 88, which shows success and
        // reloads; any other code posts 90.
        if (baseResp.getType() == 5) {
            if (baseResp.errCode == 0) {
                mHandler.sendEmptyMessage(88);
            }else {
                mHandler.sendEmptyMessage(90);
            }
        }
    }


    public void reloadList(){
        HUD.loading("支付成功...");

        // Rebuilds the query parameters from mParam's uri, which drops any old pageNumber.
        // refresh() then runs the refresh listener set in initRecyclerView, which resets to page 1
        // and clears the list.
        BasicDBObject o = new BasicDBObject().append("uri", mParam.getString("uri"));
        mUriParam = Util.parseUriParam(o.getString("uri"));
        recyclerView.refresh();
    }

    @Override
    public void onAddPic(int position) {
        // The position and item are saved first because the picker result comes back later through
        // onActivityResult.
        mAddPicPosition = position;
        mAddPicObject = (BasicDBObject) mList.get(position);

        if (mAddPicObject != null) {
            // The picker opens from the permission callback for camera and storage. It allows up
            // to 5 images, 3 per row, with a camera entry, and returns under PICTURE.
            Util.checkPermission(this, "相机和媒体库", new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CallbackIntf() {
                public void onCallback() {
                    SImagePicker.from(UserListActivity.this)
                            .maxCount(5)
                            .rowCount(3)
                            .pickMode(1)
                            .showCamera(true)
                            .pickText(R.string.enter)
                            .forResult(PICTURE);
                }
            });
        }
    }
}
