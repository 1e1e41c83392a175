/*
 * Shows one category of bids as a paged, pull-to-refresh list and sends each item action either to
 * the server or to navigation. The host activity triggers the first refresh. onRefresh and
 * onLoadMore both go through loadOrRefreshData, which tracks the page in mCurrPage and fills the
 * single mItemLists instance that BidDataAdapter was built on. Successful loads for the "take" and
 * "pending" categories also report an aggregate or a count to an optional listener. Bid and chat
 * taps post a request for the item id, then open a page or a chat depending on the reply.
 */
package org.x.user.bid;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.widget.HeaderScrollHelper;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;

import org.x.core.HUD;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.model.BidListModel;
import org.x.rpc.ServiceFactory;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BidFragment extends Fragment implements HeaderScrollHelper.ScrollableContainer,
        XRecyclerView.LoadingListener, BidDataAdapter.OnActionClickListener {

    public static final String TAG = BidFragment.class.getSimpleName();

    public static final String BUNDLE_NAME_TITLE_TAG = "titleTag";//名牌用标签类型
    public static final String BUNDLE_NAME_BID_NAME = "bidName";//名牌的名字

    /**
     * Set in onAttach by casting the host activity, so the fragment must be attached to a
     * BidActivity or the cast throws.
     */
    private BidActivity mActivity;
    private String mBundleTag;//名牌用标签的类型
    private String mBundleName;//名牌的名字

    private View mRootView;
    private XRecyclerView mRecy;

    private BidDataAdapter mAdapter;
    private ArrayList<BidListModel.ItemsBean> mItemLists;
    /**
     * Page that was last requested. It is advanced before each request and stepped back if a later
     * page fails, so the next load-more retries that page.
     */
    private int mCurrPage = 1;//当前页码，从1开始
    /**
     * Cleared once the tip has been shown, so the "pending" tip appears only on the first
     * successful page-1 load of this fragment instance.
     */
    private boolean mIsShowTip = true;//是否显示状态变化的tip
    private OnRefreshIndicatorTagListener mRefreshTagListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = ((BidActivity) getActivity());
        // Arguments must be set before attach. Missing keys become empty strings, so the later
        // equals calls on mBundleName never run on null.
        mBundleTag = getArguments().getString(BUNDLE_NAME_TITLE_TAG, "");
        mBundleName = getArguments().getString(BUNDLE_NAME_BID_NAME, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment already has a view, that view is returned as is, so the recycler is
        // set up only once per view.
        if (getView() != null) {
            mRootView = getView();
        } else {
            mRootView = inflater.inflate(R.layout.fragment_topic_list, null);
            mRootView.setBackgroundColor(0xFFf2f2f2);
            mRecy = (XRecyclerView) UI.findView(mRootView, R.id.topic_list_recy);
            initRecy();
        }
        return mRootView;
    }

    private void initRecy() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecy.setLayoutManager(layoutManager);
        mRecy.setLoadingMoreEnabled(true);
        mRecy.setPullRefreshEnabled(true);
        mRecy.setLoadingListener(this);
        mRecy.setRefreshProgressStyle(22);
        mRecy.setFootViewText("正在加载…", "数据加载完毕");
        mRecy.setFootViewBackgroundColor(0xFFf2f2f2);
        mRecy.setRefreshViewBackgroundColor(0xFFf2f2f2);
        mRecy.setLoadingMoreProgressStyle(0);
        // The list and adapter are created only once, and the adapter is handed this same list, so
        // loads change mItemLists in place and then notify the adapter.
        if (mItemLists == null) {
            mItemLists = new ArrayList<>();
        }
        if (mAdapter == null) {
            mAdapter = new BidDataAdapter(mActivity, mItemLists, mBundleName);
            mRecy.setAdapter(mAdapter);
        }
        mAdapter.setOnActionClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Starts the first page-1 load through the pull-to-refresh path, which calls back
        // onRefresh.
        mRecy.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View getScrollableView() {
        return mRecy;
    }

    @Override
    public void onRefresh() {
        loadOrRefreshData(true);
    }

    @Override
    public void onLoadMore() {
        loadOrRefreshData(false);
    }

    public void loadOrRefreshData(boolean isRef) {
        // Refresh always restarts at page 1, and load-more asks for the next page. For example,
        // from page 3 it requests page 4.
        mCurrPage = isRef ? 1 : mCurrPage + 1;
        ServiceFactory.readBids(mBundleName, System.currentTimeMillis(), false, mCurrPage).enqueue(new Callback<BidListModel>() {
            @Override
            public void onResponse(Call<BidListModel> call, Response<BidListModel> response) {
                BidListModel model = response.body();
                if (model != null && model.isXeach()) {
                    // A page-1 reply replaces the list: clearing before the addAll below drops the
                    // rows from the previous refresh.
                    if (mCurrPage == 1) {
                        if ("pending".equals(mBundleName) && mIsShowTip) {
                            HUD.showInfo(model.getTip());
                            mIsShowTip = false;
                        }
                        mItemLists.clear();
                        mRecy.refreshComplete();
                    } else {
                        // With a pageCount of 5, loading page 5 turns off further load-more, while
                        // loading page 4 only ends the footer spinner.
                        if (mCurrPage >= model.getPageCount()) {
                            mRecy.setNoMore(true);//没有更多了
                        } else {
                            mRecy.loadMoreComplete();
                        }
                    }
                    mItemLists.addAll(model.getItems());
                    // Only these two categories feed the indicator: "take" passes the aggregate
                    // object and "pending" passes the total count, which is why the listener takes
                    // Object.
                    if (mBundleName.equals("take")) {
                        if (mRefreshTagListener != null) {
                            mRefreshTagListener.onRefreshTag("take", model.getAggs());
                        }
                    } else if (mBundleName.equals("pending")) {
                        if (mRefreshTagListener != null) {
                            mRefreshTagListener.onRefreshTag("pending", model.getTotalCount());
                        }
                    }
                    updateAdapter();
                } else {
                    // Same recovery as onFailure. Page 1 only stops the spinner. A later page
                    // rolls mCurrPage back, so a failed page 3 leaves it at 2 and the next
                    // load-more asks for page 3 again.
                    if (mCurrPage == 1) {
                        mRecy.refreshComplete();
                    } else {
                        mCurrPage--;
                        mRecy.loadMoreComplete();
                    }
                    HUD.showInfo("数据更新失败");
                }
            }

            @Override
            public void onFailure(Call<BidListModel> call, Throwable t) {
                if (mCurrPage == 1) {
                    mRecy.refreshComplete();
                } else {
                    mCurrPage--;
                    mRecy.loadMoreComplete();
                }
                HUD.showInfo("数据更新失败");
            }
        });
    }

    /**
     * Builds the adapter if none exists. Otherwise it redraws every row, because a refresh may
     * have replaced all rows, not just appended some.
     */
    private void updateAdapter() {
        if (mAdapter == null) {
            mAdapter = new BidDataAdapter(mActivity, mItemLists, mBundleName);
            mRecy.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnRefreshIndicatorTagListener(OnRefreshIndicatorTagListener onRefreshIndicatorTagListener) {
        mRefreshTagListener = onRefreshIndicatorTagListener;
    }

//---------------------------BidDataAdapter的回调--------------------------------

    @Override
    public void onBid(final BidListModel.ItemsBean item) {
        // The item id is parsed as a long, so a non-numeric id throws NumberFormatException before
        // any request is sent.
        ServiceFactory.bidNow(Long.parseLong(item.getId())).enqueue(new Callback<BasicDBObject>() {
            @Override
            public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                BasicDBObject result = response.body();
                if (result != null && result.getBoolean("xeach")) {
                    // A true "deal" flag opens the web check page with the id from the reply.
                    // Otherwise the price entry screen opens for this item's id.
                    if (result.getBoolean("deal")) {//存在交易记录===>查看报价
                        Navigate.self.h5(UI.localWebUri("/bidcheck/" + result.getLong("id")), "正在读取报价");
                    } else {//不存在交易记录===>报价
                        Navigate.self.showBidPrice(item.getId());
                    }
                } else if (result != null) {
                    String msg = result.getString("message");
                    if (!TextUtils.isEmpty(msg)) {
                        HUD.showInfo(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BasicDBObject> call, Throwable t) {
                HUD.showError(t.getMessage());
            }
        });
    }

    @Override
    public void onViewGuestData(final BidListModel.ItemsBean item) {
        Navigate.self.h5(UI.localWebUri("i/" + item.getUserId()), "正在读取个人资料");
    }

    @Override
    public void onChat(final BidListModel.ItemsBean item) {
        ServiceFactory.chat(Long.parseLong(item.getId())).enqueue(new Callback<BasicDBObject>() {
            @Override
            public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                BasicDBObject result = response.body();
                if (result != null && result.getBoolean("xeach")) {
                    // On success the chat opens with the message id returned by the server, not
                    // with the item id.
                    Navigate.self.chat(result.getString("msgId"));
                } else if (result != null) {
                    String msg = result.getString("message");
                    if (!TextUtils.isEmpty(msg)) {
                        HUD.showInfo(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BasicDBObject> call, Throwable t) {
                HUD.showError(t.getMessage());
            }
        });
    }

    @Override
    public void onItemClick(BidListModel.ItemsBean item) {
        Navigate.self.h5(UI.localWebUri("#/demand/" + item.getId()), "正在读取需求详情");
    }

    /**
     * Receives the indicator key plus either the aggregate object or the total count, as sent by
     * loadOrRefreshData.
     */
    public interface OnRefreshIndicatorTagListener {
        void onRefreshTag(String indicatorBundleTag, Object aggs);
    }
}
