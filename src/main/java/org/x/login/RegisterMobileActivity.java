/*
 * First step of sign-up: verifies a mobile number by SMS before handing it to RegisterActivity.
 * The Get button sends country and phone through SocketClient.self.sendAuthCode and starts a
 * countdown driven by mHandler. Next adds the typed code to the same mParam and calls
 * checkAuthCode. Replies arrive as socket events, and isGet, set by whichever button was pressed
 * last, decides whether a checkAuthCode reply only resets the Get button or moves on. The country
 * comes back from CountryActivity in onActivityResult.
 */
package org.x.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.mongodb.BasicDBObject;

import org.x.conf.Const;
import org.x.core.CountryActivity;
import org.x.core.HUD;
import org.x.event.SocketEvent;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.socket.SocketClient;
import org.x.util.NetUtil;
import org.x.views.UI;

public class RegisterMobileActivity extends BaseActivity {

    /**
     * Request code for the country picker opened from the location row.
     */
    public static final int REQUEST_CODE = 1;
    private LinearLayout mTitleBack;
    private TextView mTitleLabel;
    private EditText mSmsCode;
    private EditText mSmsPhone;
    private LinearLayout mCountryLocation;
    private TextView mCountryNameBtn;
    private Button mSmsCodeGet;
    private Button mNext;
    private TextView mCountryCodeText;
    private String mCountryName;
    private String mCountryCode;
    /**
     * Built on Get and reused by Next, so the code travels with the country and phone captured at
     * Get time. It stays null until a Get passes its checks.
     */
    private BasicDBObject mParam;
    /**
     * True after Get, false after Next; read when a checkAuthCode reply arrives.
     */
    private boolean isGet;

    protected boolean handleSocketEvent(SocketEvent e) {
        boolean isHandled = false;
        if (super.handleSocketEvent(e)) {
            isHandled = true;
            switch (e.action) {
                case "sendAuthCode":
                    HUD.showInfo(String.format(getString(R.string.sms_send_tip), mSmsPhone.getText().toString().trim()));
                    break;
                case "checkAuthCode":
                    // After Get, the pending tick is removed and the button is re-enabled with the
                    // resend label and resized. After Next, the mobile saved at Get time is passed
                    // as the "mobile" extra that RegisterActivity reads.
                    if (isGet) {
                        mHandler.removeMessages(TIMING);
                        mSmsCodeGet.setEnabled(true);
                        mSmsCodeGet.setText(getString(R.string.sms_again_send_tip));
                        setButtonWidth(false, getString(R.string.sms_again_send_tip).length());
                    }
                    else {
                        Intent intent = new Intent(RegisterMobileActivity.this, RegisterActivity.class);
                        intent.putExtra("mobile", mParam.getString("mobile"));
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
        return isHandled;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_registermobile;
    }

    @Override
    protected void initView() {
        mCountryName =  getString(R.string.country_defualt);
        mCountryCode =  getString(R.string.country_code_defualt);

        mCountryLocation = (LinearLayout) findViewById(R.id.sms_register_location);
        mCountryLocation.setOnClickListener(this);
        mCountryNameBtn = (TextView) findViewById(R.id.sms_register_country);
        mCountryNameBtn.setText(mCountryName);

        mSmsCodeGet = (Button) findViewById(R.id.sms_register_get);
        mSmsCodeGet.setOnClickListener(this);
        mCountryCodeText = (TextView) findViewById(R.id.sms_register_country_code);
        mCountryCodeText.setText("+"+mCountryCode);

        mNext = (Button) findViewById(R.id.sms_register_next);
        mNext.setOnClickListener(this);

        mTitleBack = (LinearLayout) findViewById(R.id.login_back);
        mTitleBack.setOnClickListener(this);
        mTitleLabel = (TextView) findViewById(R.id.login_title_label);
        mTitleLabel.setText("注册");

        mSmsPhone = (EditText) findViewById(R.id.sms_register_phone);

        if (Const.DebugMode) {
            mSmsPhone.setText("13000000000");
        }

        mSmsCode = (EditText) findViewById(R.id.sms_register_sms_code);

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
            case R.id.sms_register_location :
                Intent intent = new Intent(RegisterMobileActivity.this, CountryActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.login_back :
                finish();
                break;
            case R.id.sms_register_get :
                //初步检测网络连接
                boolean networkAvailable = NetUtil.isNetworkAvailable(this);
                if (!networkAvailable) {
                    HUD.showInfo(getString(R.string.check_network));
                    return;
                }

                String phone = mSmsPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    HUD.showInfo(getString(R.string.sms_phone_tip));
                    return;
                }

                mParam = new BasicDBObject();
                mParam.append("countryCode", mCountryCode);
                mParam.append("countryName", mCountryName);
                mParam.append("deviceId", ctx.imei);
                mParam.append("mobile", phone);
                SocketClient.self.sendAuthCode(mParam);

                // The countdown starts at 10, not the field's initial 60. The first tick runs at
                // once and makes it 9, so the label shows (9) and returns to the plain resend
                // text, re-enabled, about nine seconds later.
                time = 10;
                isGet = true;
                mSmsCodeGet.setEnabled(false);
                mHandler.sendEmptyMessage(TIMING);
                break;
            case R.id.sms_register_next :
                //初步检测网络连接
                boolean available = NetUtil.isNetworkAvailable(this);
                if (!available) {
                    HUD.showInfo(getString(R.string.check_network));
                    return;
                }
                // Cleared before the checks below, so even a rejected Next makes a later
                // checkAuthCode reply advance to the next screen.
                isGet = false;

                if (mParam == null) {
                    HUD.showInfo(getString(R.string.sms_get_code));
                    return;
                }

                String code = mSmsCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    HUD.showInfo(getString(R.string.sms_verification_tip));
                    return;
                }
                // append replaces any earlier code on the same object, so a retry sends only the
                // latest one.
                mParam.append("code", code);
                SocketClient.self.checkAuthCode(mParam);
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebinds HUD on return. An OK result from the country picker replaces the name and the
        // zonePhone code and refreshes both labels, while a cancel keeps the previous country.
        HUD.initHUD(this);
        switch (requestCode) {
            case REQUEST_CODE :
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    mCountryName = bd.getString("name");
                    mCountryCode = bd.getString("zonePhone");
                    mCountryCodeText.setText("+"+bd.getString("zonePhone"));
                    mCountryNameBtn.setText(bd.getString("name"));
                }
                break;
        }
    }

    /**
     * 用来计时
     */
    private final int TIMING = 3;
    /**
     * Seconds left in the countdown; each Get resets it to 10 before the first tick.
     */
    private int time = 60;
    /**
     * Created while the activity is constructed, so ticks run on that thread's looper and can
     * update views. Each tick decrements time and reschedules itself one second later until time
     * reaches 0.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMING:
                    String content;
                    time--;
                    if(time == 0){
                        mSmsCodeGet.setEnabled(true);
                        content = getString(R.string.sms_again_send_tip);
                    }
                    else {
                        mHandler.sendEmptyMessageDelayed(TIMING, 1000);
                        content = getString(R.string.sms_again_send_tip) + "("+time+")";
                    }
                    mSmsCodeGet.setText(content);
                    setButtonWidth(false, content.length());
                    break;
            }
        };
    };

    /**
     * 按文字长度设置按钮的宽度
     * @param isCountry 是否是国家按钮
     * @param length    文字长度
     */
    private void setButtonWidth(boolean isCountry, int length) {
        // Width is 20 dp plus 15 dp per character, so a 7-character label gives 125 dp. Height is
        // fixed at 30 dp with a 3 dp bottom margin, all converted by UI.dip2px; this replaces the
        // button's existing layout params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UI.dip2px(this, 20 + length * 15), UI.dip2px(this, 30));
        lp.setMargins(0, 0, 0, UI.dip2px(this, 3));
        if (isCountry) {
            mCountryNameBtn.setLayoutParams(lp);
        }
        else {
            mSmsCodeGet.setLayoutParams(lp);
        }
    }

}
