/*
 * Edits the user's ordered list of travel countries: rows can be long-press dragged to reorder,
 * tapped to be replaced through CountryListActivity, and saved to the server. initData copies
 * ctx.mDestinations into a local list, so reordering and replacing change only that copy until a
 * save succeeds. On success ctx is updated from the value the server sends back. The hot-country
 * choices come from an asynchronous request started after the list is built and are handed to
 * CountryListActivity on each tap. A tap stores the row index in mModifyItemPosition, and
 * onActivityResult uses it to write the chosen name back into that row.
 */
package org.x.topic.setting;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.util.ArrayList;

import org.x.core.HUD;
import org.x.h5.search.ItemTouchHelperCallback;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.rpc.ServiceFactory;
import org.x.views.UI;
import org.x.views.widget.RecySwipeItemLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 国家设置，用户可拖动调整自己想去的国家的优先级
 */
public class CountrySettingActivity extends BaseActivity {

    /**
     * Request code that matches CountryListActivity's result in onActivityResult.
     */
    private static final int REQUEST_CODE_MODIFY_COUNTRY_NAME = 0x10;

    private NestedScrollView mSettingScrollView;
    private TextView mSettingHintLabel;
    private RecyclerView mSettingRecy;
    private Button mSettingSave;

    private SelectedCountryAdapter mAdapter;

    private ArrayList<String> mHotCountries, mDestinations;

    /**
     * Index of the row waiting for a new name from CountryListActivity, or -1 when none is
     * pending.
     */
    private int mModifyItemPosition = -1;

    @Override
    protected int getContentView() {
        return R.layout.activity_country_setting;
    }

    @Override
    protected void initView() {

        mSettingScrollView = UI.findView(this, R.id.country_setting_scroll);
        mSettingHintLabel = UI.findView(this, R.id.country_setting_hint_label);
        mSettingRecy = UI.findView(this, R.id.country_setting_recy);
        mSettingSave = UI.findView(this, R.id.country_setting_save);


        mSettingScrollView.smoothScrollTo(0, 0);
        // note：action
        mSettingSave.setOnClickListener(this);
        header.setTitle("设置您想旅行的国家");
    }

    @Override
    protected void initData() {

        // An existing list is reused and refilled from ctx, so the adapter, which was built with
        // this same list object, sees the new contents.
        if (mDestinations == null) mDestinations = new ArrayList<>();
        mDestinations.clear();
        if(ctx.mDestinations != null) {
            mDestinations.addAll(ctx.mDestinations);
        }

        // Warning：init recycler
        initRecyclerView();

        // note：读取所有热门国家
        readHotCountries();
    }

    private void initRecyclerView() {

        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mSettingRecy.setLayoutManager(lm);

        // Nested scrolling is turned off so the list does not scroll by itself inside the
        // NestedScrollView, and the outer view scrolls the whole page.
        mSettingRecy.setNestedScrollingEnabled(false);
        mSettingRecy.addOnItemTouchListener(new RecySwipeItemLayout.OnSwipeItemTouchListener(this));

        if (mAdapter == null) {
            mAdapter = new SelectedCountryAdapter(this, mDestinations);
        }
        mSettingRecy.setAdapter(mAdapter);
        // Warning：旅行国家长按拖动
        ItemTouchHelperCallback mItemTouchHelperCallback = new ItemTouchHelperCallback(mAdapter);
        mItemTouchHelperCallback.setPressDragEnabled(true);
        final ItemTouchHelper touchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
        touchHelper.attachToRecyclerView(mSettingRecy);
        // Warning：开启拖拽
        mAdapter.setOnDragListener(new SelectedCountryAdapter.onItemDragListener() {
            @Override
            public void onDrag(RecyclerView.ViewHolder vh) {
                touchHelper.startDrag(vh);
            }
        });
        // Tip：监听item的点击以修改名字
        mAdapter.setOnItemCLickListener(new SelectedCountryAdapter.OnItemClickListener() {
            @Override
            public void onModifyName(int position) {
                mModifyItemPosition = position;




                Intent intent = new Intent(CountrySettingActivity.this, CountryListActivity.class);
                // Until readHotCountries gets its response, mHotCountries is still null here;
                // CountryListActivity falls back to an empty list when it reads none.
                intent.putExtra("hotCountries", mHotCountries);
                intent.putExtra("checkedCountry", mDestinations.get(position));
                startActivityForResult(intent, REQUEST_CODE_MODIFY_COUNTRY_NAME);
            }
        });
    }

    private void readHotCountries() {

        // Warning：读取服务器上热门国家
        ServiceFactory
                .readHotCountries()
                .enqueue(new Callback<BasicDBObject>() {
                    @Override
                    public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {

                        BasicDBObject result = response.body();
                        if (result != null && result.get("values") != null) {

                            // The list is cleared and refilled rather than replaced. A null body
                            // or a missing "values" field leaves it as it was.
                            if (mHotCountries == null) mHotCountries = new ArrayList<>();
                            mHotCountries.clear();
                            mHotCountries.addAll((ArrayList) result.get("values"));
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicDBObject> call, Throwable t) {

                    }
                });
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.country_setting_save:

                ArrayList<String> list = new ArrayList<>();
                for (String item : mDestinations) {
                    if(!TextUtils.isEmpty(item)) {
                        // Only the last space-separated word of each entry is sent, so "A B C"
                        // becomes "C". Empty entries, such as a cleared slot, are dropped.
                        String[] parts = item.split(" ");
                        list.add(parts[parts.length-1]);
                    }
                }

                // note：向服务器请求，重新输入的值传递给服务器
                writeSetting(list);
                break;
        }
    }

    private void writeSetting(ArrayList<String> dest) {


        ServiceFactory
                .writeUserSetting("destinations", JSON.serialize(dest))
                .enqueue(new Callback<BasicDBObject>() {
                    @Override
                    public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {

                        BasicDBObject result = response.body();
                        // Success needs a body whose "xeach" flag is true. ctx is then replaced
                        // from the returned "fieldValue" JSON array, which defaults to an empty
                        // array when absent.
                        if (result != null && result.getBoolean("xeach")) {

                            // Warning：更新ctx数据
                            String filedValue = result.getString("fieldValue", "[]");
                            ctx.updateDestinations(new Gson().fromJson(filedValue, ArrayList.class));

                            HUD.showInfo("设置成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {

                            // Shows the server's message when there is one, and a generic failure
                            // text otherwise.
                            HUD.showError(result == null || TextUtils.isEmpty(result.getString("message")) ? "设置失败" : result.getString("message"));
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicDBObject> call, Throwable t) {
                        HUD.showInfo(t.getMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HUD.initHUD(this);
        // Results other than RESULT_OK, such as backing out of the list, leave the row unchanged.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_MODIFY_COUNTRY_NAME:
                    String countryName = data.getStringExtra("newCountryName");
                    // 更新ui
                    mDestinations.set(mModifyItemPosition, countryName);
                    mAdapter.notifyItemChanged(mModifyItemPosition);
                    mModifyItemPosition = -1;

                    break;
            }
        }
    }

}
