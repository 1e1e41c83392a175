/*
 * Screen that asks the server to reset the password for the account typed into one field. initView
 * wires the back and submit buttons to handleClick and moves the title bar below the status bar.
 * handleClick sends the trimmed text through ServiceFactory.forgetPassword and reports the outcome
 * from the asynchronous Retrofit callback, closing the screen on success.
 */
package org.x.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.mongodb.BasicDBObject;

import org.x.conf.Const;
import org.x.core.HUD;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.rpc.ServiceFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends BaseActivity {

    private LinearLayout mTitleBack;
    private TextView mTitleLabel;
    private EditText mResetEmailEdit;
    private Button mResetPasswordBtn;

    @Override
    protected int getContentView() {
        return R.layout.activity_resetpassword;
    }

    @Override
    protected void initView() {
        mTitleBack = (LinearLayout) findViewById(R.id.login_back);
        mTitleLabel = (TextView) findViewById(R.id.login_title_label);
        mTitleLabel.setText("忘记密码");
        mTitleBack.setOnClickListener(this);

        mResetEmailEdit = (EditText) findViewById(R.id.reset_email_edit);

        // Only when Const.DebugMode is set, the field is prefilled with a fixed value.
        if (Const.DebugMode) {
            mResetEmailEdit.setText("13000000000");
        }

        mResetPasswordBtn = (Button) findViewById(R.id.reset_password_btn);
        mResetPasswordBtn.setOnClickListener(this);

        // The title bar's parent must have LinearLayout params; its top margin is set to the
        // status bar height so the bar sits below it.
        View titleView = (View) mTitleBack.getParent();
        LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        titleLp.topMargin = SystemBarHelper.getStatusBarHeight(this);
        titleView.setLayoutParams(titleLp);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.reset_password_btn:
                String email = mResetEmailEdit.getText().toString().trim();
                Call<BasicDBObject> call = ServiceFactory.forgetPassword(email);
                // The loading HUD is shown before enqueue, so it is up while the request runs off
                // the UI thread.
                HUD.loading(getString(R.string.waiting));
                call.enqueue(new Callback<BasicDBObject>() {
                    @Override
                    public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                        // A null body means nothing was parsed, as with an error HTTP status. A
                        // body whose xeach flag is missing or false shows its message field; only
                        // xeach true counts as success.
                        BasicDBObject oResult = response.body();
                        if (oResult == null) {  // 出错的 HTTP 状态没有内容
                            HUD.showError("密码重置失败");
                        }
                        else if (!oResult.getBoolean("xeach", false)) {
                            HUD.showInfo(oResult.getString("message"));
                        }
                        else {  // 紧接着显示成功信息
                            // Reads the field again at response time, so the text shown is the
                            // current one, not necessarily the value that was sent.
                            HUD.showInfo("密码已经发送至" + mResetEmailEdit.getText());
                            finish();
                        }
                    }
                    @Override
                    public void onFailure(Call<BasicDBObject> call, Throwable t) {
                        // Network or conversion failures show the throwable's text and leave the
                        // screen open for another try.
                        HUD.showError(t.toString());
                    }
                });
                break;
        }
    }
}
