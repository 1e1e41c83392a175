/*
 * Shows a feedback screen that fills read-only labels with the app version, H5 version, device
 * model, serial and MAC address, then sends the typed text to the suggest service. onCreate sets
 * the layout and the swipe-back edge, then initView binds views and click listeners, then initData
 * fills the labels, so initData must follow initView. A reply counts as accepted only when its
 * body has xeach set to true; otherwise its message, or a default text, is shown.
 */
package org.x.user;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsImageView;
import com.mongodb.BasicDBObject;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.x.core.Context;
import org.x.core.HUD;
import org.x.core.Util;
import org.x.mobile.LocalServer;
import org.x.mobile.R;
import org.x.rpc.ServiceFactory;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Response;

public class UserFeedBackActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView mTitleLabel;
    private TextView mVersionTypeLabel;
    private TextView mOfficialVersionLabel;
    private TextView mH5VersionLabel;
    private TextView mDeviceTypeLabel;
    private TextView mDeviceNumberLabel;
    private TextView mDeviceLocationLabel;
    private Button mFeddbackSubmit;
    private EditText mFeddbackInput;
    private IconicsImageView mBackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feed_back);

        // The swipe-back gesture is tracked from the left edge only; the mode value is passed to
        // the library as given.
        getSwipeBackLayout().setSwipeMode(1);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        initView();
        initData();
    }

    protected void initView() {
        mTitleLabel = (TextView) UI.findView(this, R.id.headerTitle);
        mBackBtn = (IconicsImageView) UI.findView(this, R.id.headerIconBack);
        mVersionTypeLabel = (TextView) UI.findView(this, R.id.feedback_version_type);
        mOfficialVersionLabel = (TextView) UI.findView(this, R.id.feedback_official_version);
        mH5VersionLabel = (TextView) UI.findView(this, R.id.feedback_h5_version);
        mDeviceTypeLabel = (TextView) UI.findView(this, R.id.feedback_device_type);
        mDeviceNumberLabel = (TextView) UI.findView(this, R.id.feedback_device_number);
        mDeviceLocationLabel = (TextView) UI.findView(this, R.id.feedback_device_location);
        mFeddbackInput = (EditText) UI.findView(this, R.id.feedback_input);
        mFeddbackSubmit = (Button) UI.findView(this, R.id.feedback_submit);

        mBackBtn.setOnClickListener(this);
        mFeddbackSubmit.setOnClickListener(this);
    }

    protected void initData() {
        mTitleLabel.setText("投诉与反馈");
        mVersionTypeLabel.setText(Context.self.versionName);
        // The integer versionCode is joined to an empty string to make it text, because setText
        // with an int would treat it as a string resource id.
        mOfficialVersionLabel.setText(""+Context.self.versionCode);
        mH5VersionLabel.setText(LocalServer.self.getH5Version());
        mDeviceTypeLabel.setText(Build.MODEL);
        mDeviceNumberLabel.setText(Build.SERIAL);
        mDeviceLocationLabel.setText(Util.getMacAddress());
    }

    private void submit() {
        HUD.loading("正在提交…");

        String feedBackStr = mFeddbackInput.getText().toString();

        // Empty input sends nothing and only prompts for text; TextUtils.isEmpty also covers null.
        if (TextUtils.isEmpty(feedBackStr)) {
            HUD.showInfo("请输入意见");
        }else{
            // Sends the version code, the H5 version, a fixed "1.0", the feedback text, and a
            // device string made of the model and the OS release joined by a hyphen.
            Call<BasicDBObject> call = ServiceFactory.suggest(""+Context.self.versionCode,
                    LocalServer.self.getH5Version(),
                    "1.0", feedBackStr, Build.MODEL +"-"+ Build.VERSION.RELEASE);

            call.enqueue(new retrofit2.Callback<BasicDBObject>() {
                @Override
                public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                    // The loading indicator is hidden first in both callbacks, whatever the
                    // outcome.
                    HUD.hide();
                    if (!response.isSuccessful() || response == null) {
                        HUD.showInfo("提交失败，请检查网络连接");
                        return;
                    }

                    BasicDBObject oResult = response.body();
                    // The false default makes a missing xeach field count as failure.
                    if (oResult != null && oResult.getBoolean("xeach", false)) {
                        HUD.showSuccess("感谢您的意见，我们会尽快处理！");
                    } else {
                        // Falls back to a generic failure text when the body is null or has no
                        // message.
                        HUD.showInfo(oResult == null ? "提交失败" : oResult.getString("message", "提交失败"));
                    }
                }

                @Override
                public void onFailure(Call<BasicDBObject> call, Throwable throwable) {
                    HUD.hide();
                    HUD.showInfo("提交失败，请检查网络连接");
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: submit sends the feedback, the header back icon closes the
        // screen, and other ids are ignored.
        switch (v.getId()) {
            case R.id.feedback_submit:
                submit();
                break;
            case R.id.headerIconBack:
                finish();
                break;
            default:
                break;
        }
    }
}
