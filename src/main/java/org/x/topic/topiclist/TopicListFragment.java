/*
 * A fragment that shows a paged topic list with an optional banner header of sliders. The data is
 * fetched by country, tag, channel and an extra query object taken from the fragment arguments.
 * onAttach reads those arguments, onCreateView builds the list and banner, and onActivityCreated
 * starts a pull refresh. Refresh and load-more both go through loadOrRefreshData, which tracks the
 * page in mCurPage, fills the shared item list and refreshes the banner. Taps on items or slides
 * open a web page through Navigate.
 */
package org.x.topic.topiclist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.widget.HeaderScrollHelper;
import com.mongodb.BasicDBObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.x.core.HUD;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.model.TopicListModel;
import org.x.rpc.ServiceFactory;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description: 专辑列表Fragment
 */

public class TopicListFragment extends Fragment implements HeaderScrollHelper.ScrollableContainer, XRecyclerView.LoadingListener {
	public static final String TAG = TopicListFragment.class.getSimpleName();
	// 传递绑定过来的参数
	public static final String BUNDLE_MAME_PARAM = "param";
	/**
	 * Whoever builds this fragment's arguments Bundle must use exactly these literal key strings.
	 */
	public static final String BUNDLE_NAME_TAG = "tag";
	public static final String BUNDLE_MAME_CHANNEL = "channle";
	public static final String BUNDLE_NAME_COUNTRY = "counry";

	private View mRootView;
	private XRecyclerView mRecy;
	private TopicListActivity mActivity;
	private TopicListDataAdapter mAdapter;
	/**
	 * A 1-based page number, raised before a load-more request and lowered back if that request
	 * fails.
	 */
	private int mCurPage = 1;
	private List<TopicListModel.ItemsBean> mItemLists;
	private BasicDBObject mParam;
	private String mTag, mChannel, mCountry;
	private List<TopicListModel.Slider> mSliders;
	private ConvenientBanner mBanner;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a TopicListActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (TopicListActivity) getActivity();

		// 联网参数
		mParam = (BasicDBObject) getArguments().getSerializable(BUNDLE_MAME_PARAM);
		// Like the parameter read above, this needs arguments set before attach. A fragment
		// created without them throws NullPointerException here.
		mTag = getArguments().getString(BUNDLE_NAME_TAG, "");
		mChannel = getArguments().getString(BUNDLE_MAME_CHANNEL, "");
		mCountry = getArguments().getString(BUNDLE_NAME_COUNTRY, "");
		// 如果为空，默认是一个空对象
		if (mParam == null) {
			mParam = new BasicDBObject();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// An existing root view is reused as is, so the list setup and banner creation run only
		// when the view is first inflated.
		if (getView() != null) {
			mRootView = getView();
		} else {
			mRootView = inflater.inflate(R.layout.fragment_topic_list, null);
			// 初始化RecyclerView
			mRecy = UI.findView(mRootView, R.id.topic_list_recy);
			initRecy();
			initBannerView();
		}
		return mRootView;
	}

	/**
	 * 初始化BannerView
	 */
	private void initBannerView() {
		mBanner = new ConvenientBanner(mActivity);
		// The banner is full width and 180 dp tall; it is attached to the list as a header only
		// once sliders arrive.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dpToPx(mActivity,180));
		params.setMargins(0, 0, 0, 0);
		mBanner.setLayoutParams(params);
		// 点击事件
		mBanner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				if (mSliders != null && mSliders.size() > 0) {
					if (position < mSliders.size()) {
						TopicListModel.Slider slider = mSliders.get(position);
						// webview 跳转
						Navigate.self.h5(slider.getUri(), slider.getTitle());
					}
				}
			}
		});
		modifyIndicatorLayout();
	}

	/**
	 * 修改indicator的位置
	 */
	private void modifyIndicatorLayout() {
		try {
			// The banner's private field loPageTurningPoint is read by reflection to add 10 dp of
			// bottom padding under its page indicator. If the field is absent, the exception is
			// printed and the indicator keeps its default padding.
			Field field = mBanner.getClass().getDeclaredField("loPageTurningPoint");
			field.setAccessible(true);
			ViewGroup pointViewGroup = (ViewGroup) field.get(mBanner);
			pointViewGroup.setPadding(0, 0, 0, UI.dip2px(getContext(), 10));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void initRecy() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecy.setLayoutManager(layoutManager);
		// 设置刷新样式
		mRecy.setLoadingMoreEnabled(true);
		mRecy.setPullRefreshEnabled(true);
		mRecy.setLoadingListener(this);
		mRecy.setRefreshProgressStyle(22);
		mRecy.setFootViewText("正在加载…", "数据加载完毕");
		mRecy.setLoadingMoreProgressStyle(0);

		// Both are created only if absent, so the adapter and later loads share the same
		// mItemLists instance.
		if (mItemLists == null) {
			mItemLists = new ArrayList<>();
		}
		if (mAdapter == null) {
			mAdapter = new TopicListDataAdapter(mActivity, mItemLists);
		}
		mRecy.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new TopicListDataAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(int position, View view, TopicListModel.ItemsBean itemData) {
				// 跳转WebView
				Navigate.self.h5(TextUtils.isEmpty(itemData.getProviderUri()) ? itemData.getUrl() : itemData.getProviderUri(), itemData.getTitle());
			}
		});

		// 滑出屏幕时释放正在播放的视频
		mRecy.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				JZVideoPlayer.onChildViewAttachedToWindow(view, R.id.topic_item_video_player);
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
				JZVideoPlayer.onChildViewAttachedToWindow(view, R.id.topic_item_video_player);
				// Only in portrait, and only when the detached row's video URL equals the one
				// JZMediaManager is playing, are all videos released. Scrolling other rows away
				// leaves playback alone.
				if (UI.isScreenOriatationPortrait(mActivity)) {
					JZVideoPlayer tmpVideo = null;
					if (view != null) {
						tmpVideo = view.findViewById(R.id.topic_item_video_player);
					}
					if (tmpVideo != null) {
						Object curUrl = JZMediaManager.getCurrentDataSource();
						Object detachedUrl = tmpVideo.getCurrentUrl();
						if (curUrl != null && detachedUrl != null && curUrl.equals(detachedUrl)) {
							JZVideoPlayer.releaseAllVideos();
						}
					}
				}
			}
		});
	}

	/**
	 * 默认下拉刷新
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// refresh calls back into onRefresh through the loading listener, which loads page 1.
		// mRecy must already exist from onCreateView.
		mRecy.refresh();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 加载和下拉刷新数据
	 */
	private void loadOrRefreshData(final boolean isRef) {
		// 如果是刷新就是第一页，加载更多就必须大于1
		final int page = mCurPage = isRef ? 1 : mCurPage + 1;
		// page is fixed before the call; for example, mCurPage 3 with isRef false sends page 4.
		// The callbacks read mCurPage instead of page, so a response is handled by whatever
		// mCurPage holds when it arrives.
		ServiceFactory.readTopicsCountry(mCountry, mTag, System.currentTimeMillis(), page, mChannel, mParam).enqueue(new Callback<TopicListModel>() {
			@Override
			public void onResponse(Call<TopicListModel> call, Response<TopicListModel> response) {
				if (response.isSuccessful()) {
					TopicListModel model = response.body();
					if (model != null && model.isXeach()) {
						// Page 1 clears the old items before adding, so a refresh replaces the
						// list. A later page appends to it, and reaching getPageCount stops
						// further load-more: with 5 pages, loading page 5 sets no-more.
						if (mCurPage == 1) {
							mItemLists.clear();
							mRecy.refreshComplete();
						} else if (mCurPage >= model.getPageCount()) {
							mRecy.setNoMore(true);
						} else {
							mRecy.loadMoreComplete();
						}
						mItemLists.addAll(model.getItems());
						if (mSliders == null) {
							mSliders = new ArrayList<>();
						}
						// The sliders are replaced on every successful response, load-more
						// included, and the banner is refreshed from them.
						mSliders.clear();
						mSliders.addAll(model.getSliders());
						// 更新列表数据
						updateAdapter();
						// 显示轮播图
						initSliderBanner();
					} else {
						if (mCurPage == 1) {
							mRecy.refreshComplete();
						} else {
							// Stepping back means the next load-more requests the same page again.
							// A page-1 failure just ends the refresh and keeps the old items.
							mCurPage -= 1;
							mRecy.loadMoreComplete();
						}
						HUD.showInfo("数据更新失败");
					}
				} else {
					if (mCurPage == 1) {
						mRecy.refreshComplete();
					} else {
						mCurPage -= 1;
						mRecy.loadMoreComplete();
					}
					HUD.showInfo("数据更新失败");
				}
			}

			@Override
			public void onFailure(Call<TopicListModel> call, Throwable throwable) {
				if (mCurPage == 1) {
					mRecy.refreshComplete();
				} else {
					mCurPage -= 1;
					mRecy.loadMoreComplete();
				}
				HUD.showInfo("数据更新失败");
			}
		});
	}


	/**
	 * 更新轮播图
	 */
	private void initSliderBanner() {
		if (mSliders != null && mSliders.size() > 0) {
			// The banner's pages and indicator are set up only when it is first added as a header.
			// After that, new slider data only needs a notify, because the banner was given the
			// same mSliders list.
			if (!mRecy.getHeaderViews().contains(mBanner)) {
				mBanner.setPages(new CBViewHolderCreator<TopicListHolderView>() {
					@Override
					public TopicListHolderView createHolder() {
						return new TopicListHolderView();
					}
				}, mSliders).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
				mRecy.addHeaderView(mBanner);
			} else {
				mBanner.notifyDataSetChanged();
			}

		} else {
			// With no sliders, the header is removed, and it is added back on a later response
			// that has some.
			if (mRecy.getHeaderViews().contains(mBanner)) {
				mRecy.removeHeaerView(mBanner);
			}
		}
	}

	// 更新或创建Adapter
	private void updateAdapter() {
		// The adapter normally already exists from initRecy, so this branch runs only if it was
		// never created.
		if (mAdapter == null) {
			mAdapter = new TopicListDataAdapter(mActivity, mItemLists);
			mRecy.setAdapter(mAdapter);
		} else {
			// 刷新和加载更多之后都要通知列表更新数据
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View getScrollableView() {
		// HeaderScrollHelper uses this view to decide when the header above the list may scroll.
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
}
