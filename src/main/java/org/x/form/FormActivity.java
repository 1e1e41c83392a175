/*
 * Screen that loads a form through two chained requests and shows each form page as a fragment in
 * a ViewPager. The style request runs first and, whether it succeeds or fails, then starts the
 * page request, so any style that arrives is stored before pages are built. When the page request
 * returns a schema with pages, one FormPageFragment is created per page and given only its
 * position; getPageModel, getPageModels and getFormStyleModel expose the loaded data. The header
 * title follows the selected page, and back steps to the previous page before leaving the screen.
 */
package org.x.form;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.List;

import org.x.core.HUD;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.model.form.FormPageModel;
import org.x.model.form.FormStyleModel;
import org.x.model.form.PageModel;
import org.x.rpc.ServiceFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FormActivity extends BaseActivity {
    private static final String TAG = FormActivity.class.getSimpleName();

    private IconicsImageView mHeaderLeftIcon;
    private TextView mHeaderTitle;
    private TextView mHeaderRightLabel;
    private ViewPager mContentVp;

    private FormPageModel.ResultModel mFormPageModel;
    private FormStyleModel.ResultModel mFormStyleModel;
    /**
     * Null until the page request returns pages; the getters and the page listener check for null.
     */
    private List<PageModel> mPageModels = null;
    /**
     * Created when first needed in initFragments, and the same list is handed to the adapter.
     */
    private ArrayList<Fragment> mFragments = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_form;
    }

    @Override
    protected void initView() {
        SystemBarHelper.setHeightAndPadding(this, findViewById(R.id.form_header_layout));
        mHeaderLeftIcon = (IconicsImageView) findViewById(R.id.form_header_left_icon);
        mHeaderTitle = (TextView) findViewById(R.id.form_header_title);
        mHeaderRightLabel = (TextView) findViewById(R.id.form_header_right_label);
        mContentVp = (ViewPager) findViewById(R.id.form_content_vp);

        // The right label starts hidden; it is registered for clicks, but handleClick acts only on
        // the left icon.
        mHeaderRightLabel.setVisibility(View.GONE);
        mHeaderLeftIcon.setOnClickListener(this);
        mHeaderRightLabel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        readFormStyle();
    }

    /**
     * The style is optional: an unsuccessful or failed response leaves mFormStyleModel null and
     * still goes on to readFormPage.
     */
    private void readFormStyle() {
        ServiceFactory.readFormStyle(0L).enqueue(new Callback<FormStyleModel>() {
            @Override
            public void onResponse(Call<FormStyleModel> call, Response<FormStyleModel> response) {
                if (response.isSuccessful()) {
                    FormStyleModel resultModel = response.body();
                    // The result is kept only when the body, its success flag, the result and
                    // isXeach all pass.
                    if (resultModel != null && resultModel.isSuccess() && resultModel.getResult() != null && resultModel.getResult().isXeach()) {
                        mFormStyleModel = resultModel.getResult();
                    }
                }
                readFormPage();
            }

            @Override
            public void onFailure(Call<FormStyleModel> call, Throwable t) {
                readFormPage();
            }
        });
    }

    private void readFormPage() {
        ServiceFactory.readFormPages("userinfo", 0L, 0L).enqueue(new Callback<FormPageModel>() {
            @Override
            public void onResponse(Call<FormPageModel> call, Response<FormPageModel> response) {
                if (response.isSuccessful()) {
                    FormPageModel resultModel = response.body();
                    if (resultModel != null && resultModel.isSuccess() && resultModel.getResult() != null && resultModel.getResult().isXeach()) {
                        mFormPageModel = resultModel.getResult();
                        // A valid result without a schema or pages shows no error and leaves the
                        // pager without an adapter.
                        if (mFormPageModel.getSchema() != null && mFormPageModel.getSchema().getPages() != null) {
                            mPageModels = mFormPageModel.getSchema().getPages();
                            initFragments();
                        }
                    } else {
                        showError(getString(R.string.loading_error_str));
                    }
                } else {
                    showError(getString(R.string.loading_error_str));
                }
            }

            @Override
            public void onFailure(Call<FormPageModel> call, Throwable t) {
                showError(getString(R.string.loading_error_str));
            }
        });
    }

    /**
     * Builds one fragment per page, passing only its index under "position". The existing list is
     * reused, so a second call appends fragments to those already there.
     */
    private void initFragments() {
        if (mFragments == null) {
            mFragments = new ArrayList<>();
        }
        if (mPageModels != null) {
            for (int i = 0; i < mPageModels.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                FormPageFragment pageFragment = new FormPageFragment();
                pageFragment.setArguments(bundle);
                mFragments.add(pageFragment);
            }
            initViewPager();
        }
    }

    private void initViewPager() {
        // The listener covers later page changes; the title for page 0 is set directly below.
        mContentVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Guards against a position beyond the page list.
                if (mPageModels != null && position < mPageModels.size()) {
                    mHeaderTitle.setText(mPageModels.get(position).getLabel());
                }
            }
        });
        mContentVp.setAdapter(new RealizeFragmentPagerAdapter(getSupportFragmentManager(), mFragments));
        mContentVp.setCurrentItem(0);
        if (mPageModels != null && mPageModels.size() > 0) {
            mHeaderTitle.setText(mPageModels.get(0).getLabel());
        }
    }

    private void showError(String error) {
        HUD.showError(error);
    }


    @Override
    public void handleClick(View vClicked) {

        switch (vClicked.getId()) {
            case R.id.form_header_left_icon:
                  onBackPressed();
                break;
            default:
                break;
        }
    }

    public PageModel getPageModel(int position) {
        // Returns null before pages load or for a negative or out-of-range position; e.g. with 3
        // pages, position 3 and position -1 both give null.
        return mPageModels != null && position < mPageModels.size() && position >= 0 ? mPageModels.get(position) : null;
    }

    public List<PageModel> getPageModels() {
        return mPageModels;
    }

    public FormStyleModel.ResultModel getFormStyleModel() {
        return mFormStyleModel;
    }

    @Override
    public void onBackPressed() {
        // Back moves one page left, so from page 2 it goes to 1, then 0, and only on page 0 does
        // the activity close.
        if(mContentVp != null && mContentVp.getCurrentItem() > 0) {
            mContentVp.setCurrentItem(mContentVp.getCurrentItem() - 1);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Adapter over the given fragment list; a null list gives zero pages.
     */
    static class RealizeFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmets;

        public RealizeFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragmets = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmets != null ? mFragmets.get(position) : null;
        }

        @Override
        public int getCount() {
            return mFragmets != null ? mFragmets.size() : 0;
        }
    }
}
