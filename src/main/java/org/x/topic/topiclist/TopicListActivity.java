/*
 * Shows one topic category as a tabbed list of pages under a collapsing header that holds a
 * swipeable row of clocks and up to three weather cards. Start-up parses the category JSON from
 * the intent, merges the tag choices saved on the device with the server's tag list, and fetches
 * the clock and weather data. It then builds one TopicListFragment per enabled tag. Choosing a
 * clock page rebuilds the tag pages with that entry's country and refills the weather cards. Edits
 * made in the tag popup are saved under a per-category key and rebuild the tabs.
 */
package org.x.topic.topiclist;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.jzvd.JZVideoPlayer;

import com.flyco.systembar.SystemBarHelper;
import com.google.gson.Gson;
import com.imnjh.imagepicker.SImagePicker;
import com.lzy.widget.HeaderViewPager;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.x.core.HUD;
import org.x.core.Util;
import org.x.db.RealmDB;
import org.x.intf.CallbackIntf;
import org.x.mobile.App;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.model.TopicTagModel;
import org.x.model.WeatherModel;
import org.x.rpc.ServiceFactory;
import org.x.topic.TopicPostActivity;
import org.x.topic.model.TopicListMenuModel;
import org.x.topic.setting.CountrySettingActivity;
import org.x.topic.widget.BubbleDrawableTopRight;
import org.x.topic.widget.EditTagPopupWindow;
import org.x.topic.widget.WeatherView;
import org.x.views.UI;
import org.x.views.widget.ClockView;
import org.x.views.widget.ViewPagerLineIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives add, delete and move events from EditTagPopupWindow, and each one goes through
 * refreshTagItems.
 */
public class TopicListActivity extends BaseActivity implements EditTagPopupWindow.OnItemTagActionListener {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Request code for the image picker that showPicker opens; onActivityResult takes no action
	 * for it.
	 */
	public static final int REQUEST_CODE_IMG = 4096;
	/**
	 * Request code for CountrySettingActivity; an OK result reloads the clocks and weather.
	 */
	public static final int REQUEST_CODE_COUNTRY = 4097;

	private HeaderViewPager mScrollableLayout;
	private IconicsImageView mBack, mPlus;
	private ImageView mHeaderImg;
	private LinearLayout mHeaderParallax;
	private View mHeaderColorView;
	private ViewPagerLineIndicator mHeaderIndicator;
	/**
	 * mHeaderVp pages through the clock views in the header, and mVp pages through one list
	 * fragment per enabled tag.
	 */
	private ViewPager mHeaderVp,mVp;
	private List<ClockView> mClockViews;
	private LinearLayout mHeaderWeaterLayout1,mHeaderWeaterLayout2,mHeaderWeaterLayout3;
	private WeatherView mWeather1,mWeather2,mWeather3;
	private View mNavView;
	private PopupWindow mMenuPop;
	private EditTagPopupWindow mEditPop;
	
	private List<TopicListFragment> mListFragments;
	private List<CharSequence> mTopicTagTitles;
	
	private WeatherModel mWeatherModel;
	private TopicTagModel mTopicTagModel;
	/**
	 * Query object parsed from the intent's category JSON; it is sent with the tag request and put
	 * into every fragment's arguments.
	 */
	private BasicDBObject mParam;
	
	/**
	 * mLocalKey is "TAG_" plus the category, and keys the tag model saved in RealmDB.
	 */
	private String mCategroy,mContient,mLocalKey;
	/**
	 * Enabled tags in tab order; their names become the tab titles.
	 */
	private List<TopicTagModel.ItemsBean> mAvaiTags;
	/**
	 * Tags the user has switched off; they are kept so the edit popup can offer them again.
	 */
	private List<TopicTagModel.ItemsBean> mDisableTags;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_topic_list;
	}

	
	@Override
	protected void initView() {
		mScrollableLayout=UI.findView(this, R.id.topic_list_scrollable_layout);
		loadingView = LoadingLayout.wrap(this);
		
		mNavView=UI.findView(this, R.id.topic_list_nav_layout);
		mBack=(IconicsImageView) UI.findView(this, R.id.topic_list_nav_left_back);
		mPlus=(IconicsImageView) UI.findView(this, R.id.topic_list_nav_right_plus);
		
		mHeaderImg=UI.findView(this, R.id.topic_list_header_img);
		mHeaderParallax=UI.findView(this, R.id.topic_list_header_parallax);
		mHeaderColorView=UI.findView(this, R.id.topic_list_header_color);
		// The colour layer starts fully transparent, and the scroll listener in updateTagVp fades
		// it in as the header collapses.
		mHeaderColorView.setAlpha(0);
		
		mHeaderIndicator=UI.findView(this, R.id.topic_list_header_indicator);
		mHeaderVp=UI.findView(this, R.id.topic_list_header_vp);
		initHeaderVp();
		
		mHeaderWeaterLayout1=UI.findView(this, R.id.topic_list_header_weather1);
		mHeaderWeaterLayout2=UI.findView(this, R.id.topic_list_header_weather2);
        mHeaderWeaterLayout3=UI.findView(this, R.id.topic_list_header_weather3);
		mVp=UI.findView(this, R.id.topic_list_vp);
		//state bar
		SystemBarHelper.setHeightAndPadding(this, mNavView);
		SystemBarHelper.setHeightAndPadding(this, mHeaderIndicator);
		
		initHeaderImg();
		initListener();
	}
	
	private void initHeaderImg(){
		try {
			Drawable drawable = getDrawable(R.drawable.bg_road);
			// Darkens the header picture with a semi-transparent black filter.
			drawable.setColorFilter(0x60000000, PorterDuff.Mode.DARKEN);
			mHeaderImg.setBackground(drawable);
		} catch (Exception e) {
		}
	}
	
	private void initHeaderVp(){		
		int screenWidth=UI.getDisplayWidth(this);
		// Each side gets padding of 0.375 of the screen width, which leaves a centre page a
		// quarter of the screen wide. On a 1080 px screen that is 405 px on each side and a 270 px
		// page, matching the 270 px height set below, so the neighbouring clocks show beside it.
		int padding=(int)(0.75f*screenWidth*0.5f);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)mHeaderVp.getLayoutParams();
		lp.height=(int)(0.25f*screenWidth);		
		lp.setMargins(0, this.getResources().getDimensionPixelOffset(org.x.views.R.dimen.ToolBarHeight), 0, 0);
		mHeaderVp.setLayoutParams(lp);
		mHeaderVp.setPadding(padding, 0, padding, 0);
		
		// The header stops collapsing at the bottom of the status bar plus toolbar, so the
		// navigation bar stays uncovered.
		mScrollableLayout.setTopOffset(SystemBarHelper.getStatusBarHeight(this)+this.getResources().getDimensionPixelOffset(org.x.views.R.dimen.ToolBarHeight));
	}
	
	
	private void initListener(){
		mHeaderVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {

				// Waits 60 ms before applying the selected clock page; updateWeather also rebuilds
				// every tag fragment.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						updateWeather(position);
					}
				}, 60);

			}
		});
		
		mBack.setOnClickListener(this);
		mPlus.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		readIntentData();
		readTags();
		
	}
		
	
	@Override
	public void handleClick(View v) {
		switch (v.getId()) {
		case R.id.topic_list_nav_left_back:
			if(mEditPop!=null&&mEditPop.isShowing()){
				mEditPop.dismiss();
			}
			finish();
			break;
		case R.id.topic_list_nav_right_plus:
			// The menu opens only for a logged-in user once the tag request has succeeded; its
			// third item reads the tab titles.
			if(App.self.checkLogin()&&mTopicTagModel!=null){
				showMenuPop();
			}
			break;

		default:
			break;
		}
	}
	
	private void showMenuPop() {
		// The popup and its list are built once and reused for every later show.
		if(mMenuPop==null){
			View popView=View.inflate(this, R.layout.pop_top_right_arrow_list_layout, null);
			mMenuPop=new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
			
	        mMenuPop.setBackgroundDrawable(new BitmapDrawable());
	        mMenuPop.setTouchable(true);
	        mMenuPop.setFocusable(true);
	        mMenuPop.setAnimationStyle(R.style.menu_pop_anim_style);
	        mMenuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

	            @Override
	            public void onDismiss() {
	               clearDim();
	            }
	        });
	         

	        BubbleDrawableTopRight drawable = new BubbleDrawableTopRight(UI.dip2px(this, 10));
	        popView.setBackground(drawable);

			RecyclerView recy = UI.findView(popView, R.id.pop_list_recy);

			LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
			recy.setLayoutManager(lm);

			List<TopicListMenuModel> menus=initMenuData();

			MenuAdapter adapter = new MenuAdapter(this, menus);
			adapter.setOnItemClickListener(new MenuAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int position, View view, TopicListMenuModel data) {
					// Positions follow the order in initMenuData: 0 opens country settings, 1
					// opens the tag editor, and 2 starts a post tagged with the current tab's
					// title.
					if (position == 0) {
						Intent intent=new Intent(TopicListActivity.this,CountrySettingActivity.class);
						startActivityForResult(intent, REQUEST_CODE_COUNTRY);
					} else if (position == 1) {
						showEditTagPop();
					} else if (position == 2) {
						Intent intent=new Intent(TopicListActivity.this,TopicPostActivity.class);
						intent.putExtra("tag", mTopicTagTitles.get(mVp.getCurrentItem()));
						intent.putExtra("category",mCategroy);
						intent.putExtra("contient", mContient);
						startActivity(intent);
					}
					
					// Dismissing fires the dismiss listener, which removes the dim overlay.
					mMenuPop.dismiss();
				}
			});

			recy.setAdapter(adapter);
		}
		
		// Closes the tag editor first so the two popups are never shown together.
		if(mEditPop!=null&&mEditPop.isShowing()){
			mEditPop.dismiss();
		}
		
		// Before the first layout the content width is 0, so xoff is not positive and the fallback
		// shift of 152 dp is used. After that, the popup is shifted left by its width minus 30 dp.
		int xoff=mMenuPop.getContentView().getWidth()-UI.dpToPx(this, 30);		
		mMenuPop.showAsDropDown(mPlus, xoff<=0?-UI.dip2px(this, 152):-xoff, 0);
		// Puts a 40% black layer over the window; clearDim removes it when the popup is dismissed.
		applyDim(0.4f);
	}
	
	
	/**
	 * Asks for camera and storage permissions and then opens the picker, with at most 5 images and
	 * 3 per row, returning under REQUEST_CODE_IMG.
	 */
	private void showPicker() {

		Util.checkPermission(this, "相机和媒体库", new String[]{Manifest.permission.CAMERA, Manifest.permission
                .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CallbackIntf() {

                    @Override
                    public void onCallback() {
                        SImagePicker.from(TopicListActivity.this).maxCount(5).rowCount(3).pickMode(1)
                                .showCamera(true).pickText(R.string.enter)
                                .forResult(REQUEST_CODE_IMG);
                    }
                });
	}
	
	private void showEditTagPop(){
		if(mEditPop==null){
			// The editor fills the screen height less the status bar and 45 dp.
			int popHeight=UI.getDisplayHeight(this)-SystemBarHelper.getStatusBarHeight(this)-UI.dip2px(this, 45);
			// The popup is created once with the mAvaiTags and mDisableTags list objects;
			// adjustTagItems clears and refills those same lists instead of replacing them, so the
			// popup keeps seeing current data.
			mEditPop=new EditTagPopupWindow(this,popHeight, mAvaiTags, mDisableTags);
			mEditPop.setOnItemTagActionListener(this);
		}
		
		mEditPop.showAtLocation(mScrollableLayout,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the tag editor is showing, Back first leaves edit mode and then closes it, and the
		// key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && mEditPop!=null&&mEditPop.isShowing()) { 
			if(mEditPop.isEdit()){
				mEditPop.cancelEdit();
			}else{
				mEditPop.dismiss();
			}
	        return true; 
		}
		
		return super.onKeyDown(keyCode, event); 
		
	}

	/**
	 * The order of the items here sets the positions that the menu click handler checks.
	 */
	private List<TopicListMenuModel> initMenuData() {
		List<TopicListMenuModel> menus= new ArrayList<>();		
		TopicListMenuModel menu=new TopicListMenuModel();
		menu.setTitle("自定义旅行国家");
		menu.setIcFont("ic_map_b");
		menus.add(menu);

		TopicListMenuModel menu1=new TopicListMenuModel();
		menu1.setTitle("设置栏目分类");
		menu1.setIcFont("ic_category");
		menus.add(menu1);
		
		TopicListMenuModel menu2=new TopicListMenuModel();
		menu2.setTitle("分享我的旅行体验");
		menu2.setIcFont("ic_create");
		menus.add(menu2);
		
		return menus;
	}

	/**
	 * Reads the category as a JSON object string. If parsing throws (including a failed cast when
	 * the JSON is not an object) or yields null, an empty query and an empty category are used.
	 */
	private void readIntentData(){
		if(getIntent()!=null){
			mCategroy=getIntent().getStringExtra("topicCategory");
			mContient=getIntent().getStringExtra("topicContient");
		}
		
		try {
			mParam=(BasicDBObject)JSON.parse(mCategroy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(mParam==null){
			mParam=new BasicDBObject();
			mCategroy="";
		}else{
			mCategroy=mParam.getString("category","");
		}
		
		if(mContient==null){
			mContient="";
		}
				
		// For example, category "food" gives the key "TAG_food", and a missing category gives
		// "TAG_".
		mLocalKey="TAG_"+mCategroy;
	}
	
	/**
	 * Splits the saved tag model into names of selected and unselected tags. The lists are final
	 * because the async callback reads them after this method returns.
	 */
	private void readTags(){
		final List<String>localAvaiTagTitles=new ArrayList<>();
		final List<String>localDisableTagTitles=new ArrayList<>();
		
		String localTagsStr=RealmDB.byString(mLocalKey);
		if(!TextUtils.isEmpty(localTagsStr)){
			TopicTagModel localTopicTagModel=new Gson().fromJson(localTagsStr,TopicTagModel.class);
			if(localTopicTagModel!=null&&localTopicTagModel.getItems()!=null&&localTopicTagModel.getItems().size()>0){
				for(TopicTagModel.ItemsBean item:localTopicTagModel.getItems()){
					if(!item.isSelected()){
						localDisableTagTitles.add(item.getName());
					}else{
						localAvaiTagTitles.add(item.getName());
					}
				}
			}
		}
		
		if(mParam==null){
			mParam=new BasicDBObject();
			mCategroy="";
		}
		ServiceFactory.readTopicTagsChannel(mContient,mParam).enqueue(new Callback<TopicTagModel>() {
			@Override
			public void onResponse(Call<TopicTagModel> call, Response<TopicTagModel> response) {
				if(response.isSuccessful()){
					mTopicTagModel=response.body();
					
					// Tags are shown only when the body is flagged isXeach and has items; any
					// other outcome, including network failure, shows an error and closes the
					// screen.
					if(mTopicTagModel!=null&&mTopicTagModel.isXeach()&&mTopicTagModel.getItems()!=null&&mTopicTagModel.getItems().size()>0){
						
						// Must run before updateTags, because the tab titles come from mAvaiTags.
						// The weather request is async and may finish later, calling
						// updateWeather, which rebuilds the pages again.
						adjustTagItems(localAvaiTagTitles, localDisableTagTitles);
						
						//update data
						readTimeWeathers();
						
						updateTags();
						// -1 builds the pages without a country, because no clock page is chosen
						// yet.
						updateTagVp(-1);
						
					}else{
						HUD.showError("抱歉，暂无数据");
						finish();
					}
				}else{
					HUD.showError("抱歉，暂无数据");
					finish();
				}
			}

			@Override
			public void onFailure(Call<TopicTagModel> call, Throwable throwable) {
				HUD.showError("抱歉，暂无数据");
				finish();
			}
		});
		
	}
	
	private void readTimeWeathers(){
		ServiceFactory.readTimeWeathers().enqueue(new Callback<WeatherModel>() {
			
			@Override
			public void onResponse(Call<WeatherModel> call, Response<WeatherModel> response) {
				mWeatherModel=response.body();
				// With no body or no items, the clock pager and weather cards stay empty.
				if(mWeatherModel==null||mWeatherModel.getItems()==null){
					return;
				}
				updateClockVp();
				updateWeather(0);
			}
			
			@Override
			public void onFailure(Call<WeatherModel> call, Throwable t) {

			}
		});
	}
	
	/**
	 * Example: server tags A, B, C, D with saved disabled list [C] mark A, B and D selected. If
	 * the saved enabled list is [D, A], a second pass overrides that to D and A only, so new
	 * server tags become unselected. The sort orders by index in that list, giving D, A; names
	 * missing from it get -1 and sort first. With no saved enabled names the comparator returns 0,
	 * and the stable sort keeps server order.
	 */
	private void adjustTagItems(List<String>localAvaiTagTitles,List<String>localDisableTagTitles){
		if(mAvaiTags==null){
			mAvaiTags=new ArrayList<>();
		}
		mAvaiTags.clear();
		if(mDisableTags==null){
			mDisableTags=new ArrayList<>();
		}
		mDisableTags.clear();
		if(localDisableTagTitles!=null&&localDisableTagTitles.size()>0){
			for(TopicTagModel.ItemsBean item:mTopicTagModel.getItems()){
				item.setSelected(!localDisableTagTitles.contains(item.getName()));
			}
		}
		
		if(localAvaiTagTitles!=null&&localAvaiTagTitles.size()>0){
			for(TopicTagModel.ItemsBean item:mTopicTagModel.getItems()){
				item.setSelected(localAvaiTagTitles.contains(item.getName()));
			}
		}
		
		for(TopicTagModel.ItemsBean item:mTopicTagModel.getItems()){
			if(item.isSelected()){
				mAvaiTags.add(item);
			}else{
				mDisableTags.add(item);
			}
		}
		
		Collections.sort(mAvaiTags, new Comparator<TopicTagModel.ItemsBean>() {
			@Override
			public int compare(TopicTagModel.ItemsBean a, TopicTagModel.ItemsBean b) {
				return localAvaiTagTitles.indexOf(a.getName()) - localAvaiTagTitles.indexOf(b.getName());
			}
		});
	}
	
	
	/**
	 * Marks each server tag by whether mAvaiTags contains it, then moves the enabled tags to the
	 * front in their edited order. The result is saved as JSON under mLocalKey, and the next
	 * readTags reads it back.
	 */
	private void refreshTagItems(){
		for(TopicTagModel.ItemsBean item:mTopicTagModel.getItems()){
			item.setSelected(mAvaiTags.contains(item));
		}
		mTopicTagModel.getItems().removeAll(mAvaiTags);
		mTopicTagModel.getItems().addAll(0, mAvaiTags);
		
		RealmDB.put(mLocalKey, new Gson().toJson(mTopicTagModel));
		
		updateTags();
		
		// Passes the current clock page so the rebuilt fragments keep their country.
		updateTagVp(mHeaderVp.getCurrentItem());
	}
	
	private void updateTags(){
		if(mTopicTagTitles==null){
			mTopicTagTitles=new ArrayList<>();
		}
		mTopicTagTitles.clear();
		for(TopicTagModel.ItemsBean item:mAvaiTags){
			mTopicTagTitles.add(item.getName());
		}
		
		// Shows at most four tabs at once; fewer tags show exactly their count.
		if(mTopicTagTitles.size()>4){
			mHeaderIndicator.setTabVisibleCount(4);
		}else{
			mHeaderIndicator.setTabVisibleCount(mTopicTagTitles.size());
		}
		
		mHeaderIndicator.setTabItemTitles(mTopicTagTitles);
	}
	
	/**
	 * Creates a new fragment for every title on each call, with the tag, channel and query. The
	 * country is added only when position indexes an existing weather item.
	 */
	private void updateTagVp(int position){
		if(mListFragments==null){
			mListFragments=new ArrayList<>();
		}
		mListFragments.clear();
		
		// With no titles the pager is left as it was; this also guarantees at least one fragment
		// for the get below.
		if(mTopicTagTitles==null||mTopicTagTitles.size()<1){
			return;
		}
		
		for(CharSequence title:mTopicTagTitles){
			Bundle bundle=new Bundle();
			bundle.putString("tag", title.toString());
			bundle.putString("channle", mContient);
			bundle.putSerializable("param", mParam);
			if(position>=0&&mWeatherModel!=null&&mWeatherModel.getItems()!=null&&position<mWeatherModel.getItems().size()){
				bundle.putString("counry",mWeatherModel.getItems().get(position).getCountry());
			}
			TopicListFragment fragment=(TopicListFragment)TopicListFragment.instantiate(this, TopicListFragment.class.getName(), bundle);
			mListFragments.add(fragment);
		}
				
		TopicListFragmentAdapter adapter=new TopicListFragmentAdapter(getSupportFragmentManager(), mListFragments);
		// Keeps the previously shown tab, clamped to the new count. For example, being on tab 5
		// when only 3 tags remain selects index 2.
		int selectedPosition=0;		
		if(mVp.getAdapter()!=null&&mVp.getAdapter().getCount()>0){
			selectedPosition=mVp.getCurrentItem();
		}		
		if(selectedPosition>=mListFragments.size()){
			selectedPosition=mListFragments.size()-1;
		}
		mVp.setAdapter(adapter);
		mHeaderIndicator.setViewPager(mVp, selectedPosition);
		mScrollableLayout.setCurrentScrollableContainer(mListFragments.get(selectedPosition));
		mVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Points the header's scroll coupling at the newly shown list and stops any
				// playing video.
				mScrollableLayout.setCurrentScrollableContainer(mListFragments.get(position));
				JZVideoPlayer.releaseAllVideos();
			}
		});
		
		mScrollableLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {

            @Override
            public void onScroll(int currentY, int maxY) {
            	// Moves the header content down by the scrolled distance while the color layer
            	// fades in. For example, currentY 150 of maxY 300 gives alpha 0.5.
            	mHeaderParallax.setTranslationY(currentY);
            	mHeaderImg.setTranslationY(currentY);
                float alpha = 1f * currentY / maxY;
                mHeaderColorView.setAlpha(alpha);
            }
        });
		
	}
	
	/**
	 * Builds one ClockView per weather item, labelled with its country and time zone; tapping a
	 * clock scrolls the header pager to it. finalPosition copies the loop index so each listener
	 * keeps its own value.
	 */
	private void updateClockVp(){
		if(mClockViews==null){
			mClockViews=new ArrayList<>();
		}
		mClockViews.clear();

		for(int position=0;position<mWeatherModel.getItems().size();position++){
			WeatherModel.ItemsBean item=mWeatherModel.getItems().get(position);
			ClockView clockView=new ClockView(this);
			clockView.setBradnStr(item.getCountry());
			clockView.setTimeZone(item.getTimezone());
			
			final int finalPosition = position;
			clockView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHeaderVp.setCurrentItem(finalPosition, true);
				}
			});
			
			mClockViews.add(clockView);
		}
		
		mHeaderVp.setPageTransformer(false, new CustPagerTransformer());
		mHeaderVp.setAdapter(new ClockAdapter(mClockViews));
		
	}

	/**
	 * Rebuilds the tag pages for this clock page, then fills up to three cards from that entry's
	 * weathers. The card views are created once and added to their layouts. For example, two
	 * weathers leave i at 2, so only the third layout is hidden; none hides all three.
	 */
	private void updateWeather(int position){
		updateTagVp(position);
		if(position<mWeatherModel.getItems().size()){
			if(mWeather1==null){
				mWeather1=WeatherView.create(this);
				mHeaderWeaterLayout1.addView(mWeather1.getRootView());
			}
			if(mWeather2==null){
				mWeather2=WeatherView.create(this);
				mHeaderWeaterLayout2.addView(mWeather2.getRootView());
			}
			
			if(mWeather3==null){
				mWeather3=WeatherView.create(this);
				mHeaderWeaterLayout3.addView(mWeather3.getRootView());
			}
			List<WeatherModel.ItemsBean.WeathersBean> weathers=mWeatherModel.getItems().get(position).getWeathers();
			int i=0;
			for(;i<weathers.size()&&i<3;i++){
				WeatherModel.ItemsBean.WeathersBean bean=weathers.get(i);
				if(i==0){
					mWeather1.setIconText(bean.getIcon()).setCentigradeText(bean.getTemp()).setCityText(bean.getCity()).setDescText(bean.getText());
					mHeaderWeaterLayout1.setVisibility(View.VISIBLE);
				}else if(i==1){
					mWeather2.setIconText(bean.getIcon()).setCentigradeText(bean.getTemp()).setCityText(bean.getCity()).setDescText(bean.getText());
					mHeaderWeaterLayout2.setVisibility(View.VISIBLE);
				}else if(i==2){
					mWeather3.setIconText(bean.getIcon()).setCentigradeText(bean.getTemp()).setCityText(bean.getCity()).setDescText(bean.getText());
					mHeaderWeaterLayout3.setVisibility(View.VISIBLE);
				}
			}
			
			if(i!=3){
				if(i==0){
					mHeaderWeaterLayout1.setVisibility(View.GONE);
					mHeaderWeaterLayout2.setVisibility(View.GONE);
					mHeaderWeaterLayout3.setVisibility(View.GONE);
				}else if(i==1){
					mHeaderWeaterLayout2.setVisibility(View.GONE);
					mHeaderWeaterLayout3.setVisibility(View.GONE);
				}else if(i==2){
					mHeaderWeaterLayout3.setVisibility(View.GONE);
				}
				
			}
		}
		
	}
	
	@Override
	public void onTagAdd() {
		refreshTagItems();
	}

	@Override
	public void onTagdel(int position) {
		refreshTagItems();		
	}

	@Override
	public void onTagMove() {
		refreshTagItems();
	}

	public void applyDim(float dimAmount){
	    // Adds a black drawable the size of the root view to its overlay; dimAmount 0.4 gives
	    // alpha 102 of 255.
	    ViewGroup parent = (ViewGroup) getWindow().getDecorView().getRootView();
	    Drawable dim = new ColorDrawable(Color.BLACK);
	    dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
	    dim.setAlpha((int) (255 * dimAmount));

	    ViewGroupOverlay overlay = parent.getOverlay();
	    overlay.add(dim);
	}
	
	public void clearDim() {
	    ViewGroup parent = (ViewGroup) getWindow().getDecorView().getRootView();
	    ViewGroupOverlay overlay = parent.getOverlay();
	    // Clears every drawable in the root overlay, not only the one added by applyDim.
	    overlay.clear();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sets up HUD again for this activity after returning from another screen.
		HUD.initHUD(this);
		if(resultCode==RESULT_OK){
			if(requestCode==REQUEST_CODE_COUNTRY){
				// A changed country list means new clocks, so the weather is fetched again, which
				// rebuilds the clock pager and selects page 0.
				readTimeWeathers();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The activity handles Back only when the video player does not handle it itself.
		if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops and releases every video when the screen loses focus.
		JZVideoPlayer.releaseAllVideos();
	}
}
