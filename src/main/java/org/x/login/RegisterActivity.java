/*
 * Second step of sign-up: collects a name, account email, password, sex and an avatar, then sends
 * them with the mobile number passed from RegisterMobileActivity. The avatar is picked and cropped
 * into a timestamped file, whose bytes onActivityResult Base64-encodes into faceBytes. That file
 * is deleted when another is picked and in onDestroy. handleClick validates the fields and calls
 * SocketClient.self.register. The reply arrives later as a socket event, which handleSocketEvent
 * turns into a jump to LoginActivity.
 */
package org.x.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.imnjh.imagepicker.SImagePicker;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mongodb.BasicDBObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.x.conf.Const;
import org.x.core.HUD;
import org.x.core.Util;
import org.x.event.SocketEvent;
import org.x.intf.CallbackIntf;
import org.x.mobile.BaseActivity;
import org.x.mobile.LoginActivity;
import org.x.mobile.R;
import org.x.socket.SocketClient;
import org.x.socket.SocketUtil;
import org.x.util.file.FileUtil;
import org.x.views.UI;

public class RegisterActivity extends BaseActivity {

    private LinearLayout mTitleBack;
    private TextView mTitleLabel;
    private CircleImageView mRegisterPhoto;
    private EditText mRegisterNameEdit;
    private EditText mRegisterEmailEdit;
    private EditText mRegisterPasswordEdit;
    private ImageView mPasswordControl;
    private LinearLayout mRegisterSexMan;
    private TextView mRegisterSexManText;
    /**
     * 值为1表示男，2表示女
     */
    private int sex = 1;
    private IconicsImageView mRegisterSexManImg;
    private LinearLayout mRegisterWoman;
    private TextView mRegisterSexWomanText;
    private IconicsImageView mRegisterSexWomanImg;
    private Button mRegisterCarryout;
    /**
     * 判断密码是否显示
     */
    private boolean mIsvisible = false;
    /**
     * 手机号码, 在RegisterMobileActivity里传进来
     */
    private String mobile;

    /**
     * Rebuilt from scratch on every submit.
     */
    private BasicDBObject mParam = null;

    private String faceFileName = null;   // 注册头像时获取到的头像的文件，最后还要删除
    private String faceBytes;   // 头像文件的BASE64字符串

    public static final int REQUEST_CODE_AVATAR = 100;   // 获取头像位图的请求编号

    @Override
    protected void onDestroy() {
        // Removes the cropped avatar file when the screen is destroyed; faceFileName is still null
        // here if no picture was ever picked.
        super.onDestroy();
        // 删除原来的face文件
        FileUtil.deleteFile(faceFileName);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {

        mTitleBack = (LinearLayout) findViewById(R.id.login_back);
        mTitleBack.setOnClickListener(this);

        mTitleLabel = (TextView) findViewById(R.id.login_title_label);
        mTitleLabel.setText("注册");

        mRegisterPhoto = (CircleImageView) findViewById(R.id.register_photo);
        mRegisterPhoto.setOnClickListener(this);
        // The default avatar image alone does not satisfy the photo check, which looks at
        // faceBytes, not at this view.
        mRegisterPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.register_avatar_default));

        mRegisterSexMan = (LinearLayout) findViewById(R.id.register_sex_man);
        mRegisterSexMan.setOnClickListener(this);

        mRegisterWoman = (LinearLayout) findViewById(R.id.register_sex_woman);
        mRegisterWoman.setOnClickListener(this);

        mRegisterCarryout = (Button) findViewById(R.id.register_carryout);
        mRegisterCarryout.setOnClickListener(this);

        mRegisterSexManText = (TextView) findViewById(R.id.register_sex_man_text);
        mRegisterSexManImg = (IconicsImageView) findViewById(R.id.register_sex_man_img);

        mRegisterSexWomanText = (TextView) findViewById(R.id.register_sex_woman_text);
        mRegisterSexWomanImg = (IconicsImageView) findViewById(R.id.register_sex_woman_img);

        mRegisterNameEdit = (EditText) findViewById(R.id.register_name_edit);
        mRegisterEmailEdit = (EditText) findViewById(R.id.register_email_edit);
        mRegisterPasswordEdit = (EditText) findViewById(R.id.register_password_edit);

        mPasswordControl = (ImageView) findViewById(R.id.register_password_control);
        mPasswordControl.setOnClickListener(this);

        // Moves the title bar below the status bar by setting its parent's top margin to the
        // status bar height.
        View titleView = (View) mTitleBack.getParent();
        LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        titleLp.topMargin = SystemBarHelper.getStatusBarHeight(this);
        titleView.setLayoutParams(titleLp);

        // In debug mode only name, email and password are prefilled; an avatar must still be
        // picked.
        if (Const.DebugMode) {
            mRegisterNameEdit.setText("xiaoming");
            mRegisterEmailEdit.setText("xiaoming@mail.example");
            mRegisterPasswordEdit.setText("abcd");
        }
    }

    @Override
    protected void initData() {
        // 获取上例传递的数据
        Bundle extra = getIntent().getExtras();
        // No extras gives an empty mobile. Extras without a "mobile" key give null, which is then
        // sent as is.
        mobile = extra == null ? "" : extra.getString("mobile");
    }

    @Override
    protected boolean handleSocketEvent(SocketEvent e) {
        // Acts only when BaseActivity's handler returns true, and passes that result back. On a
        // "register" action it opens LoginActivity and finishes, so pressing back does not return
        // to this form.
        boolean isHandled = false;
        if (super.handleSocketEvent(e)) {
            isHandled = true;
            switch (e.action) {
                // 说明注册成功
                case "register":
                    HUD.showInfo(getString(R.string.register_success));
                    // 跳转登录页面
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }

        return isHandled;
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {

            case R.id.login_back:
                finish();
                break;

            case R.id.register_photo:
                pickImage();
                break;
            case R.id.register_sex_man:
                setSelect(true);
                break;
            case R.id.register_sex_woman:
                setSelect(false);
                break;
            case R.id.register_carryout:
                //客户端判断用户信息填写完整
                String userName = mRegisterNameEdit.getText().toString().trim();
                String email = mRegisterEmailEdit.getText().toString().trim();
                // Name and email are trimmed, but the password is taken exactly as typed, so
                // surrounding spaces become part of it.
                String password = mRegisterPasswordEdit.getText().toString();

                if (TextUtils.isEmpty(userName)) {
                    HUD.showInfo(getString(R.string.login_enter_name));
                    return;
                }

                if (TextUtils.isEmpty(email)) {
                    HUD.showInfo(getString(R.string.login_enter_account));
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    HUD.showInfo(getString(R.string.login_enter_password));
                    return;
                }

                // An avatar is required: faceBytes is set only after a successful pick in
                // onActivityResult.
                if (StringUtils.isEmpty(faceBytes)) {
                    HUD.showInfo(getString(R.string.register_enter_userphoto));
                    return;
                }

                HUD.loading("正在注册");

                // The payload holds the trimmed fields, the sex code, the mobile from the previous
                // step and the Base64 avatar. Nothing is handled here after sending; success comes
                // back through handleSocketEvent.
                mParam = new BasicDBObject();
                mParam.append("email", email);
                mParam.append("password", password);
                mParam.append("userName", userName);
                mParam.append("sex", sex);
                mParam.append("mobile", mobile);
                mParam.append("face", faceBytes);
                SocketClient.self.register(mParam);

                break;
            case R.id.register_password_control:
                // Flips mIsvisible and swaps both the eye icon and the input type between masked
                // and visible password text.
                if (mIsvisible) {
                    mIsvisible = false;
                    mPasswordControl.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.password_invisible));
                    mRegisterPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // 设置EditText光标的位置，一直在后面输入
                    mRegisterPasswordEdit.setSelection(mRegisterPasswordEdit.getText().toString().trim().length());
                }
                else {
                    mIsvisible = true;
                    mPasswordControl.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.password_visible));
                    mRegisterPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // The cursor goes to the trimmed length, which is the end of the text unless
                    // the password ends in spaces.
                    mRegisterPasswordEdit.setSelection(mRegisterPasswordEdit.getText().toString().trim().length());
                }
                break;
        }
    }

    /**
     * 设置选中的选择
     *
     * @param isMan 是否是男SEX
     */
    private void setSelect(boolean isMan){
        // Records the choice in sex and gives the chosen option the selected background with white
        // text and icon. The other option gets the normal background and gray.
        if (isMan) {
            sex = 1;
            mRegisterSexMan.setBackgroundResource(R.drawable.register_sex_select);
            mRegisterSexManText.setTextColor(UI.getColor(this, R.color.WHITE));
            mRegisterSexManImg.setColor(UI.getColor(this, R.color.WHITE));
            mRegisterWoman.setBackgroundResource(R.drawable.register_sex_normal);
            mRegisterSexWomanText.setTextColor(UI.getColor(this, R.color.NORMAL_GRAY));
            mRegisterSexWomanImg.setColor(UI.getColor(this, R.color.NORMAL_GRAY));
        }
        else{
            sex = 2;
            mRegisterSexMan.setBackgroundResource(R.drawable.register_sex_normal);
            mRegisterSexManText.setTextColor(UI.getColor(this, R.color.NORMAL_GRAY));
            mRegisterSexManImg.setColor(UI.getColor(this, R.color.NORMAL_GRAY));
            mRegisterWoman.setBackgroundResource(R.drawable.register_sex_select);
            mRegisterSexWomanText.setTextColor(UI.getColor(this, R.color.WHITE));
            mRegisterSexWomanImg.setColor(UI.getColor(this, R.color.WHITE));
        }
    }

    /**
     * 获取头像位图
     */
    private void pickImage() {
        // The picker runs only after Util.checkPermission calls back for camera and storage
        // access. Each pick first deletes the previous avatar file, then builds a new path under
        // Const.rootPath named face_ plus the current milliseconds plus .jpg. The picker writes
        // the cropped image to that path.
        final Activity activity = this;
        Util.checkPermission(this, "相机和媒体库", new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CallbackIntf() {
            @Override
            public void onCallback(){
                Util.deleteFile(faceFileName);
                faceFileName = Const.rootPath + "face_" + System.currentTimeMillis() + ".jpg";
                SImagePicker
                        .from(activity)
                        .cropFilePath(faceFileName)    // 裁剪后的图片地址，不设置则不裁剪
                        .pickMode(2)    // 头像裁剪模式
                        .showCamera(true)
                        .forResult(REQUEST_CODE_AVATAR);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebinds HUD to this activity after returning from the picker.
        HUD.initHUD(this);
        //选取头像完成
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            if (pathList.size() == 0) {
                return;
            }
            String path = pathList.get(0);

            // The sent bytes are read from faceFileName, the crop target, while the preview is
            // loaded from the first returned path.
            faceBytes = SocketUtil.encodeBASE64(SocketUtil.readBytes(faceFileName));
            UI.loadImage(this, path, mRegisterPhoto);
        }
    }

}
