/*
 * Lets the user pick one country from the list passed under "hotCountries", with the entry passed
 * as "checkedCountry" handed to the adapter. The choice goes back to the caller under
 * "newCountryName" with RESULT_OK, and the screen closes.
 */
package org.x.topic.setting;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.mobile.adapter.StringAdapter;
import org.x.views.UI;

/**
 * 期望去的地点
 */
public class CountryListActivity extends BaseActivity {

    private RecyclerView mRecy;

    private ArrayList<String> mCountries;
    private String checkedCountry;

    @Override
    protected int getContentView() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void initView() {

        mRecy = UI.findView(this, R.id.recy);
        header.setTitle("设置您想要去的国家");
    }

    @Override
    protected void initData() {

        // note：读取传递过来的热门国家
        readIntentData();

        // Warning：显示recycler
        initRecyclerView();
    }

    public void readIntentData() {
        mCountries = getIntent().getStringArrayListExtra("hotCountries");
        checkedCountry = getIntent().getStringExtra("checkedCountry");

        // A missing list becomes an empty one, so the adapter is never given null.
        if (mCountries == null) mCountries = new ArrayList<>();
    }

    private void initRecyclerView() {

        LinearLayoutManager lm = new LinearLayoutManager(this);
        mRecy.setLayoutManager(lm);

        StringAdapter adapter = new StringAdapter(this, mCountries, checkedCountry);
        mRecy.setAdapter(adapter);

        // note：listener
        adapter.setOnItemActionListener(new StringAdapter.SimpleOnItemActionListener() {
            @Override
            public void onItemClick(View view, String data, int position, boolean checked) {

                Intent intent = new Intent();
                // When the adapter reports the tapped item as checked, an empty string is returned
                // instead of the name. CountrySettingActivity drops empty entries when it saves.
                intent.putExtra("newCountryName", checked ? "" : data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
