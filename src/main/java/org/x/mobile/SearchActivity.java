/*
 * Runs a place-search screen. Each edit of the text box asks the server for matching places
 * through ServiceFactory.findLocation, and the results show in a list that fades in over the page.
 * Below it sit a header of past searches read from RealmDB and a two-column grid of hot searches
 * fetched with ServiceFactory.readHot. Every way of choosing a target leads into search(), which
 * hands category and value to Navigate.self.searchtrip, stores a history record and closes the
 * screen. These are pressing the search key, tapping a match, a history tag or a hot item.
 * initData relies on the views that initView has already found, and touches outside the focused
 * EditText hide the keyboard.
 */
package org.x.mobile;

import android.animation.ObjectAnimator;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.x.db.RealmDB;
import org.x.db.SearchRecord;
import org.x.model.SearchModel;
import org.x.rpc.ServiceFactory;
import org.x.search.HistorySearchAdapter;
import org.x.search.HotSearchAdapter;
import org.x.search.MatchSearchAdapter;
import org.x.views.UI;
import org.x.views.flowLayout.FlowLayout;
import org.x.views.flowLayout.TagFlowLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity {

    private EditText mSearchBarInput;
    private Button mSearchBarCancel;
    private XRecyclerView mSearchHotRecy;
    private RecyclerView mSearchMatchRecy;
    private View mHeaderView;
    private LinearLayout mSearchHistoryParent;
    private TagFlowLayout mSearchHistoryLayout;
    private TextView mSearchHistoryClear;
    private TextView mSearchHotTitle;

    private HotSearchAdapter mHotAdapter;
    /**
     * Filter sent with every match request; initData sets it from the searchContient extra and
     * replaces an empty or missing value with "".
     */
    private String mContient;
    private MatchSearchAdapter mMatchAdapter;
    /**
     * The same list instance is handed to mHistoryAdapter, so loadHistorySearch refills it in
     * place instead of replacing it.
     */
    private List<SearchRecord> mHistoryItems;
    private HistorySearchAdapter mHistoryAdapter;
    /**
     * Shared with mHotAdapter; loadHotSearch clears and refills this instance.
     */
    private BasicDBList mHotSearchItems;
    /**
     * Shared with mMatchAdapter; matchSearch clears and refills this instance.
     */
    private List<SearchModel.ItemsBean> mMatchSearchItems;

    private View mStatusBarDraw;

    /**
     * Category codes passed to search(); text typed into the box is always searched as
     * TYPE_CATEGORY_CITY.
     */
    private final String TYPE_CATEGORY_CONTINENT = "0";
    private final String TYPE_CATEGORY_COUNTRY = "1";
    private final String TYPE_CATEGORY_CITY = "2";


    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected int getContentView() {
        // The background image from the intent is applied here, before the layout is returned.
        setWindowBKG();
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        initStatusDraw();
        mSearchBarInput = UI.findView(this, R.id.search_bar_input);
        mSearchBarCancel = UI.findView(this, R.id.search_bar_cancel);

        mSearchHotRecy = UI.findView(this, R.id.search_hot_recy);
        // The hot grid only scrolls its items and header, so pull-to-refresh and load-more are
        // switched off.
        mSearchHotRecy.setPullRefreshEnabled(false);
        mSearchHotRecy.setLoadingMoreEnabled(false);

        mSearchMatchRecy = UI.findView(this, R.id.search_match_recy);
        // Inflated without a parent; initAdapter attaches it as the grid's header so history and
        // the hot title scroll with the grid.
        mHeaderView = View.inflate(this, R.layout.search_history_header, null);
        mSearchHistoryParent = UI.findView(mHeaderView, R.id.search_history_parent);
        mSearchHistoryLayout = UI.findView(mHeaderView, R.id.search_history_layout);
        mSearchHistoryClear = UI.findView(mHeaderView, R.id.search_history_clear);
        mSearchHotTitle = UI.findView(mHeaderView, R.id.search_hot_title);

        showSoftInput();
        initListener();
    }

    private void initStatusDraw() {
        mStatusBarDraw = findViewById(R.id.search_statusbar_draw);
        ViewGroup.LayoutParams lp = mStatusBarDraw.getLayoutParams();
        // The spacer takes the status bar's height so the content starts below the system bar.
        lp.height = SystemBarHelper.getStatusBarHeight(this);
        mStatusBarDraw.setLayoutParams(lp);
    }

    private void initListener() {
        mSearchBarCancel.setOnClickListener(this);
        mSearchHistoryClear.setOnClickListener(this);
        mSearchBarInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit that leaves text starts a network match request; emptying the box
                // hides the match list instead.
                if (s.length() > 0) {
                    matchSearch(s.toString());

                } else {
                    hideOrShowMatchSearch(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSearchBarInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handOff = false;
                // Accepts both the soft keyboard's search action and IME_NULL, which a hardware
                // Enter key reports.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String key = mSearchBarInput.getText().toString().trim();
                    // Empty or whitespace-only input searches nothing, and false lets the event
                    // pass on.
                    if (TextUtils.isEmpty(key)) {
                        mSearchBarInput.setFocusable(true);
                    } else {
                        // The trimmed text serves as both title and value, with "{}" as the stored
                        // query; typing "Paris " calls search(CITY, "Paris", "Paris", "{}", true).
                        search(TYPE_CATEGORY_CITY, key, key, "{}", true);
                        handOff = true;
                    }
                }
                return handOff;
            }
        });

        mSearchHistoryLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Ignores positions beyond the current history list.
                if (mHistoryItems != null && position < mHistoryItems.size()) {
                    SearchRecord item = mHistoryItems.get(position);
                    Object val = null;
                    try {
                        // The stored query is JSON and may carry a "value" field. A typed search
                        // stored "{}", so val stays null and the title "Paris" is used. Malformed
                        // JSON also falls back to the title.
                        HashMap<String, Object> map = new Gson().fromJson(item.getQuery(), HashMap.class);
                        val = map.get("value");
                    } catch (JsonSyntaxException e) {
                    }
                    String value = val == null ? item.getTitle() : val.toString();
                    search(item.getCategroy(), item.getTitle(), value, item.getQuery(), true);
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // mContient stays null if there is no intent.
        if (getIntent() != null) {
            mContient = getIntent().getStringExtra("searchContient");
            if (TextUtils.isEmpty(mContient)) {
                mContient = "";
            }
        }
        // Lists must exist before the adapters that wrap them, and both before the loads that fill
        // them.
        initList();
        initAdapter();
        loadHistoryAndHotSearch();
    }

    private void initList() {
        mHistoryItems = new ArrayList<>();
        mHotSearchItems = new BasicDBList();
        mMatchSearchItems = new ArrayList<>();
    }

    private void initAdapter() {
        // Both sections start hidden and appear only once their data has loaded.
        mSearchHistoryParent.setVisibility(View.GONE);
        mSearchHotTitle.setVisibility(View.GONE);

        GridLayoutManager gManager = new GridLayoutManager(this, 2);
        mSearchHotRecy.setLayoutManager(gManager);
        mHotAdapter = new HotSearchAdapter(this, mHotSearchItems);
        mHotAdapter.setOnItemClickListener(new HotSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, View view) {
                if (mHotSearchItems != null && position < mHotSearchItems.size()) {
                    BasicDBObject item = (BasicDBObject) mHotSearchItems.get(position);
                    // Missing title or value become ""; the item's JSON from toString is stored as
                    // the history query, so a later history tap can read its "value".
                    String title = item.getString("title", "");
                    // type is converted with String.valueOf because it is not read as a string.
                    String category = String.valueOf(item.get("type"));
                    if (category == null) {
                        category = "";
                    }
                    String value = item.getString("value", "");
                    search(category, title, value, item.toString(), true);
                }
            }
        });
        mSearchHotRecy.setAdapter(mHotAdapter);
        // The header made in initView goes above the grid's items.
        mSearchHotRecy.addHeaderView(mHeaderView);


        LinearLayoutManager lManager = new LinearLayoutManager(this);
        mSearchMatchRecy.setLayoutManager(lManager);
        mMatchAdapter = new MatchSearchAdapter(this, mMatchSearchItems);
        mSearchMatchRecy.setAdapter(mMatchAdapter);
        mMatchAdapter.setOnItemClickListener(new MatchSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, View view) {
                if (mMatchSearchItems != null && position < mMatchSearchItems.size()) {
                    SearchModel.ItemsBean item = mMatchSearchItems.get(position);
                    // The whole item, serialized with Gson, becomes the stored query for later
                    // replay from history.
                    search(String.valueOf(item.getType()), item.getTitle(), item.getValue(), new Gson().toJson(item), true);
                }
            }
        });

    }

    private void loadHistoryAndHotSearch() {
        loadHistorySearch();
        loadHotSearch();
    }

    private void loadHistorySearch() {
        // Clearing and refilling keeps the reference the history adapter already holds.
        mHistoryItems.clear();
        // Records are keyed by this class's simple name, the same key used for writing and
        // clearing.
        mHistoryItems.addAll(RealmDB.readSearchRecords(SearchActivity.class.getSimpleName()));
        if (mHistoryItems != null && mHistoryItems.size() > 0) {
            // The adapter is created on the first non-empty load; later loads only notify it.
            if (mHistoryAdapter == null) {
                mHistoryAdapter = new HistorySearchAdapter(this, mHistoryItems);
                mSearchHistoryLayout.setAdapter(mHistoryAdapter);
            } else {
                mHistoryAdapter.notifyDataChanged();
            }
            // The header shows only when at least one record exists, so clearing history hides it.
            mSearchHistoryParent.setVisibility(View.VISIBLE);
        } else {
            mSearchHistoryParent.setVisibility(View.GONE);
        }
    }

    private void loadHotSearch() {
        // Hot items for "location" are requested asynchronously; Retrofit on Android runs these
        // callbacks on the main thread, so views can be touched directly.
        ServiceFactory.readHot("location").enqueue(new Callback<BasicDBObject>() {
            @Override
            public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                if (response.isSuccessful()) {
                    BasicDBObject result = response.body();
                    // The body counts only when its "xeach" flag is true; its "items" entry is
                    // then read as a BasicDBList.
                    if (result != null && result.getBoolean("xeach")) {
                        mHotSearchItems.clear();
                        mHotSearchItems.addAll((BasicDBList) result.get("items"));
                        // The hot title shows only when at least one item came back.
                        if (mHotSearchItems.size() > 0) {
                            mSearchHotTitle.setVisibility(View.VISIBLE);
                            mHotAdapter.notifyDataSetChanged();
                        } else {
                            mSearchHotTitle.setVisibility(View.GONE);
                        }
                    } else {
                        mSearchHotTitle.setVisibility(View.GONE);
                    }
                } else {
                    mSearchHotTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<BasicDBObject> call, Throwable throwable) {
                if (mHotSearchItems == null || mHotSearchItems.size() < 0) {
                    mSearchHotTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    private void matchSearch(String s) {
        // Requests matches for the text s within mContient; results replace the previous matches.
        ServiceFactory.findLocation(mContient, s).enqueue(new Callback<SearchModel>() {
            @Override
            public void onResponse(Call<SearchModel> call, Response<SearchModel> response) {
                SearchModel body = response.body();
                // error responses carry no body; treat them like a failed request
                if (body == null || body.getItems() == null) {
                    // A missing body keeps any matches already shown and hides the list only when
                    // there are none.
                    if (mMatchSearchItems.size() <= 0) {
                        hideOrShowMatchSearch(false);
                    }
                    return;
                }
                // Refilled in place so the match adapter sees the new items.
                mMatchSearchItems.clear();
                mMatchSearchItems.addAll(body.getItems());
                if (mMatchSearchItems.size() > 0) {
                    hideOrShowMatchSearch(true);
                    mMatchAdapter.notifyDataSetChanged();
                } else {
                    hideOrShowMatchSearch(false);
                }
            }

            @Override
            public void onFailure(Call<SearchModel> call, Throwable t) {
                // As with an empty body, a failed request keeps earlier matches and hides the list
                // only when it is empty.
                if (mMatchSearchItems.size() <= 0) {
                    hideOrShowMatchSearch(false);
                }
            }
        });
    }

    private void search(String category, String title, String key, String query, boolean isWritelocal) {
        UI.hideSoftKey(this);
        // Clearing the text also fires onTextChanged with empty text, which hides the match list
        // too.
        mSearchBarInput.getText().clear();
        hideOrShowMatchSearch(false);
        // category and key, not the display title, are what gets passed on.
        Navigate.self.searchtrip(category, key, true);
        if (isWritelocal) {
            // title is what the history tag shows; query is the JSON the history tap replays.
            RealmDB.writeSearchRecords(category, title, query, SearchActivity.class.getSimpleName());
            loadHistorySearch();
        }
        // Goes through the overridden onBackPressed, which hides the keyboard before closing.
        onBackPressed();
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        switch (v.getId()) {
            case R.id.search_bar_cancel:
                onBackPressed();
                break;
            case R.id.search_history_clear:
                // Deletes all records under this screen's key; the reload then finds none and
                // hides the header.
                RealmDB.clearSearchRecords(SearchActivity.class.getSimpleName());
                loadHistorySearch();
                break;
        }
    }

    private void showSoftInput() {
        Handler handler = new Handler();
        // Opens the keyboard 300 ms later instead of right away; onResume schedules this again
        // each time the screen returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UI.showSoftKey(mSearchBarInput);
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        UI.hideSoftKey(this);
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN and before normal dispatch, so the touched view still gets
        // the full gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideSoftKey(v, ev)) {
                // 隐藏软键盘
                UI.hideSoftKey(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The touch is compared with the focused EditText's bounds in window coordinates. An EditText
     * at (40,100) sized 600×80 spans (40,100)–(640,180): a touch at (300,150) returns false and
     * one at (300,400) returns true. The bounds are strict, so a touch exactly on an edge counts
     * as outside.
     */
    private boolean isHideSoftKey(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // No focus, or focus on a view that is not an EditText, leaves the keyboard alone.
        return false;
    }

    private void setWindowBKG() {
        if (getIntent() != null) {
            // The extra's bytes are decoded as an image; missing or empty bytes keep the layout's
            // own background.
            byte[] value = getIntent().getByteArrayExtra("searchBlurBKG");
            if (value != null && value.length > 0) {
                UI.getRootView(this).setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(value, 0, value.length)));
            }
        }
    }

    private void hideOrShowMatchSearch(boolean isShow) {
        if (isShow) {
            // Acts only when visibility would change, so repeated calls on each edit do not
            // restart the 200 ms fade.
            if (mSearchMatchRecy.getVisibility() != View.VISIBLE) {
                mSearchMatchRecy.setVisibility(View.VISIBLE);
                ObjectAnimator showAnim = ObjectAnimator.ofFloat(mSearchMatchRecy, "alpha", 0, 1);
                showAnim.setDuration(200);
                showAnim.start();
            }
        } else {
            if (mSearchMatchRecy.getVisibility() != View.GONE) {
                ObjectAnimator showAnim = ObjectAnimator.ofFloat(mSearchMatchRecy, "alpha", 1, 0);
                showAnim.setDuration(200);
                showAnim.start();
                mSearchMatchRecy.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        // Re-opens the keyboard each time the screen resumes.
        showSoftInput();
        super.onResume();
    }
}
