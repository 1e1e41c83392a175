/*
 * Full-screen search page that shows hot searches passed in the Intent and stored history together
 * in one two-column grid, plus a list of matches fetched from ServiceFactory.findLocation while
 * the user types. Every way of picking a search (typed text, a match, a hot item, a history item)
 * follows the same steps: write a record through RealmDB keyed by this class's simple name, reload
 * the history list, post the search through Notification.postWebSearch with a searchmode of 0, 1,
 * 2 or 3 and the category as searchname, then finish. The match list and both adapters are built
 * in initData, and the text watcher and pick handlers rely on them.
 */
package org.x.h5.search;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.google.gson.Gson;
import com.mikepenz.iconics.IconicsDrawable;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.x.conf.HIFont;
import org.x.db.RealmDB;
import org.x.db.SearchRecord;
import org.x.event.Notification;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.model.SearchModel;
import org.x.rpc.ServiceFactory;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Response;

/**
 * @描述: 网页搜索
 */
public class WebSearchActivity extends BaseActivity implements WebSearchHotAdapter.OnActionClickListener {
    private String TAG = getClass().getSimpleName();
    private TextView mSearchCancel;
    private EditText mSearchEdit;
    private ImageButton mSearchEditClear;
    private TextView mSearchHotTitleLabel;
    private RecyclerView mSearchHotAndHistoryRecy;
    private RecyclerView mSearchMatchRecy;
    /**
     * Each map is read by its title key; replaced by an empty list when the Intent has no extra.
     */
    private ArrayList<HashMap<String, Object>> mSearchHots;
    /**
     * Shared with mHotAdapter, so updateHistroyData refills this same list in place instead of
     * replacing it.
     */
    private ArrayList<SearchRecord> mSearchHistories;
    /**
     * Shared with mMatchAdapter in the same way; matchSearch clears and refills it.
     */
    private List<SearchModel.ItemsBean> mMatchSearchItems;
    private WebSearchHotAdapter mHotAdapter;
    public WebSearchMatchAdapter mMatchAdapter;
    /**
     * Sent as searchname and stored with each record; never null after getIntentData.
     */
    private String mSearchHistoriesCategory;
    private LinearLayout mNavLayout;

    @Override
    protected int getContentView() {
        return R.layout.activity_web_search;
    }

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (SystemBarHelper.isMIUI6Later() || SystemBarHelper.isFlyme4Later() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SystemBarHelper.setStatusBarDarkMode(this);
            }
        }
        mNavLayout = (LinearLayout) UI.findView(this, R.id.web_search_nav_layout);
        SystemBarHelper.setPadding(this, mNavLayout);
        mSearchEdit = (EditText) UI.findView(this, R.id.web_search_edit);
        mSearchEditClear = (ImageButton) UI.findView(this, R.id.web_search_edit_clear);
        mSearchEditClear.setImageDrawable(new IconicsDrawable(this, HIFont.Icon.ic_clear).actionBar().color(Color.parseColor("#999999")));
        mSearchCancel = (TextView) UI.findView(this, R.id.web_search_cancel);
        mSearchHotTitleLabel = (TextView) UI.findView(this, R.id.web_search_hot_title_label);
        mSearchHotAndHistoryRecy = (RecyclerView) UI.findView(this, R.id.web_search_history_recy);
        mSearchMatchRecy = (RecyclerView) UI.findView(this, R.id.web_search_match_recy);
        showSoftInput();
        initListener();
    }

    private void initListener() {
        mSearchCancel.setOnClickListener(this);
        mSearchEditClear.setOnClickListener(this);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearch = false;
                // Besides the soft keyboard's search key, IME_NULL catches Enter from a key event.
                // Blank text returns false, leaving the key to default handling, so nothing is
                // searched or recorded.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_NULL) {
                    String key = mSearchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        mSearchEdit.setFocusable(true);
                    } else {
                        onEditorSearch();
                        isSearch = true;
                    }
                }
                return isSearch;
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change that leaves text starts a new match request; emptying the field
                // hides the match list instead.
                if (s.length() > 0) {
                    mSearchEditClear.setVisibility(View.VISIBLE);
                    matchSearch(s.toString());
                } else {
                    hideOrShowMatchSearch(false);
                    mSearchEditClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void matchSearch(String key) {
        ServiceFactory.findLocation(null, key).enqueue(new retrofit2.Callback<SearchModel>() {
            @Override
            public void onResponse(Call<SearchModel> call, Response<SearchModel> response) {
                SearchModel model = response.body();
                if (model != null && model.isXeach() && model.getItems() != null && model.getItems().size() > 0) {
                    mMatchSearchItems.clear();
                    mMatchSearchItems.addAll(model.getItems());
                    hideOrShowMatchSearch(true);
                } else {
                    hideOrShowMatchSearch(false);
                }
                // Whatever the first check decided, the list is rebuilt from any body items, even
                // when isXeach is false, and visibility is settled again from the final size; e.g.
                // a body with isXeach false and two items ends with those two shown.
                mMatchSearchItems.clear();
                if (model != null && model.getItems() != null) {
                    mMatchSearchItems.addAll(model.getItems());
                }
                mMatchAdapter.notifyDataSetChanged();
                if (mMatchSearchItems.size() > 0) {
                    hideOrShowMatchSearch(true);
                } else {
                    hideOrShowMatchSearch(false);
                }
            }

            @Override
            public void onFailure(Call<SearchModel> call, Throwable t) {
                // A failed request leaves earlier matches on screen; the panel hides only when
                // there is nothing to show.
                if (mMatchSearchItems == null || mMatchSearchItems.size() <= 0) {
                    hideOrShowMatchSearch(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        getIntentData();
        getHistorysData();
        if (mSearchHots.size() > 0) {
            mSearchHotTitleLabel.setVisibility(View.VISIBLE);
        } else {
            mSearchHotTitleLabel.setVisibility(View.GONE);
        }
        renderHotRecyclerView();
        initMatchRecyclerview();
    }

    private void initMatchRecyclerview() {
        mMatchSearchItems = new ArrayList<>();
        LinearLayoutManager lManager = new LinearLayoutManager(this);
        mSearchMatchRecy.setLayoutManager(lManager);
        mMatchAdapter = new WebSearchMatchAdapter(this, mMatchSearchItems);
        mSearchMatchRecy.setAdapter(mMatchAdapter);
        mMatchAdapter.setOnItemClickListener(new WebSearchMatchAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, View view) {
                // The bounds check ignores a click position left over from a list that has since
                // been refilled with fewer items.
                if (mMatchSearchItems != null && position < mMatchSearchItems.size()) {
                    SearchModel.ItemsBean item = mMatchSearchItems.get(position);
                    onMatchSearch(item);
                    hideOrShowMatchSearch(false);
                }
            }
        });
    }

    private void renderHotRecyclerView() {
        // Built once; later calls only refresh the existing adapter.
        if (mHotAdapter == null) {
            mHotAdapter = new WebSearchHotAdapter(this, mSearchHots, mSearchHistories);
            final GridLayoutManager gManager = new GridLayoutManager(this, 2);
            mSearchHotAndHistoryRecy.setAdapter(mHotAdapter);
            gManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = mHotAdapter.getItemViewType(position);
                    // View type 1 spans both columns and every other type takes one; e.g. types 1,
                    // 0, 0 give a full-width row followed by two items side by side.
                    return type == 1 ? 2 : 1;
                }
            });
            mSearchHotAndHistoryRecy.setLayoutManager(gManager);
            mHotAdapter.setOnActionClickListener(this);
        } else {
            mHotAdapter.notifyDataSetChanged();
        }
    }

    private void getIntentData() {
        // Unchecked cast: the extra must be an ArrayList of HashMap or this throws.
        mSearchHots = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("searchHots");
        if (mSearchHots == null) {
            mSearchHots = new ArrayList<>();
        }
        mSearchHistoriesCategory = getIntent().getStringExtra("searchHistoriesCategory");
        if (TextUtils.isEmpty(mSearchHistoriesCategory)) {
            mSearchHistoriesCategory = "";
        }
    }

    private void getHistorysData() {
        // The cast requires RealmDB to hand back an ArrayList.
        mSearchHistories = (ArrayList<SearchRecord>) RealmDB.readSearchRecords(WebSearchActivity.class.getSimpleName());
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.web_search_edit_clear:
                // Clearing fires onTextChanged with empty text, which hides the matches and the
                // clear button.
                mSearchEdit.getText().clear();
                break;
            case R.id.web_search_cancel:
                finish();
                break;
        }
    }

    private void hideOrShowMatchSearch(boolean isShow) {
        if (isShow) {
            // The visibility checks keep repeated calls from restarting the 200 ms fade.
            if (mSearchMatchRecy.getVisibility() != View.VISIBLE) {
                mSearchMatchRecy.setVisibility(View.VISIBLE);
                ObjectAnimator showAnim = ObjectAnimator.ofFloat(mSearchMatchRecy, "alpha", new float[]{0, 1});
                showAnim.setDuration(200);
                showAnim.start();
            }
        } else {
            if (mSearchMatchRecy.getVisibility() != View.GONE) {
                ObjectAnimator showAnim = ObjectAnimator.ofFloat(mSearchMatchRecy, "alpha", new float[]{1, 0});
                showAnim.setDuration(200);
                showAnim.start();
                // The view is set GONE right after the fade-out starts.
                mSearchMatchRecy.setVisibility(View.GONE);
            }
        }
    }

    private void onEditorSearch() {
        // Sent untrimmed; only the emptiness check in the editor listener trimmed it.
        String query = mSearchEdit.getText().toString();
        // "{}" is stored as the record's query, so picking this entry from history later rebuilds
        // a map holding only searchmode and searchname.
        RealmDB.writeSearchRecords(mSearchHistoriesCategory, query, "{}", WebSearchActivity.class.getSimpleName());
        updateHistroyData();
        HashMap<String, Object> data = new HashMap<>();
        data.put("title", query);
        data.put("searchmode", 0);
        data.put("searchname", mSearchHistoriesCategory);
        Notification.postWebSearch(query, JSON.serialize(data));
        finish();
    }

    private void onMatchSearch(SearchModel.ItemsBean item) {
        // The whole item is stored as JSON so a later history pick can rebuild the same fields.
        RealmDB.writeSearchRecords(mSearchHistoriesCategory, item.getTitle(), new Gson().toJson(item), WebSearchActivity.class.getSimpleName());
        updateHistroyData();
        HashMap<String, Object> data = bean2Map(item);
        data.put("searchmode", 1);
        data.put("searchname", mSearchHistoriesCategory);
        Notification.postWebSearch(item.getTitle(), JSON.serialize(data));
        finish();
    }

    @Override
    public void onHotSearch(HashMap<String, Object> data) {
        Object value = data.get("title");
        String title = value == null ? "" : value.toString();
        // Serialised before searchmode and searchname are added, so the record keeps only the hot
        // item's own fields; data is the caller's map and is changed in place.
        RealmDB.writeSearchRecords(mSearchHistoriesCategory, title, JSON.serialize(data), WebSearchActivity.class.getSimpleName());
        updateHistroyData();
        data.put("searchmode", 2);
        data.put("searchname", mSearchHistoriesCategory);
        Notification.postWebSearch(title, JSON.serialize(data));
        finish();
    }

    @Override
    public void onHistorySearch(SearchRecord record) {
        RealmDB.writeSearchRecords(mSearchHistoriesCategory, record.getTitle(), record.getQuery(), WebSearchActivity.class.getSimpleName());
        updateHistroyData();
        // Parses the stored query back into a map; the title travels separately as the first
        // argument of postWebSearch.
        HashMap<String, Object> data = new Gson().fromJson(record.getQuery(), HashMap.class);
        data.put("searchmode", 3);
        data.put("searchname", mSearchHistoriesCategory);
        Notification.postWebSearch(record.getTitle(), JSON.serialize(data));
        finish();
    }

    @Override
    public void onClearHistorys() {
        RealmDB.clearSearchRecords(WebSearchActivity.class.getSimpleName());
        updateHistroyData();
    }

    private void updateHistroyData() {
        mSearchHistories.clear();
        mSearchHistories.addAll(RealmDB.readSearchRecords(WebSearchActivity.class.getSimpleName()));
        // Refreshes only the adapter's last position, with payload 1, rather than the whole grid.
        mHotAdapter.notifyItemChanged(mHotAdapter.getItemCount() - 1, 1);
    }

    /**
     * @描述：延时弹出软键盘
     */
    private void showSoftInput() {
        // The Handler is bound to the thread that called initView; the keyboard for mSearchEdit
        // opens after 300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UI.showSoftKey(mSearchEdit);
            }
        }, 300);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on, so the tap still reaches
        // its target after the keyboard hides.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideSoftKey(v, ev))
                UI.hideSoftKey(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isHideSoftKey(View v, MotionEvent event) {
        boolean isHideSoftKey = false;
        if (v != null && (v instanceof EditText)) {
            // E.g. an EditText at left 40, top 100, 600 wide and 80 high spans x 40 to 640 and y
            // 100 to 180; a touch at (50, 200) lies below it, so the keyboard hides.
            int[] l = {0, 0};
            //获取EditText在坐标系中的位置
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons make a touch exactly on the border count as outside.
            if (!(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)) {
                // 点击位置在EditText之外
                isHideSoftKey = true;
            }
        }
        return isHideSoftKey;
    }

    private HashMap<String, Object> bean2Map(Object object) {
        Gson gson = new Gson();
        // Round-trips through JSON so each serialised field becomes a map entry; Gson reads
        // numbers back as Double this way.
        return gson.fromJson(gson.toJson(object), HashMap.class);
    }

}
