/*
 * Covers the account flows reached from the login screen against the test backend. One flow
 * registers a mobile number with an SMS code, then an account with an avatar, then logs in with
 * it; another asks for a forgotten password by mail. Helpers fill fields, click a button and
 * return the toast it leads to, and pass a finished screen's result back to the screen that asked.
 * Each step opens the next screen from the intent its predecessor started, so the order of clicks
 * matters.
 */
package org.x.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.x.TestEnv;
import org.x.core.Context;
import org.x.core.CountryActivity;
import org.x.mobile.LoginActivity;
import org.x.mobile.R;
import org.x.Screens;

import com.imnjh.imagepicker.activity.PhotoPickerActivity;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import backend.CoreArea;
import backend.StartArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void tearDown() throws Exception {
        // The avatar step sets this property to choose the file the picker returns; clearing it
        // keeps it out of later tests.
        System.clearProperty("imagepicker.files");
        Screens.close();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // clicks and waits for the toast it leads to
    static String click(Activity activity, int id) throws Exception {
        // Reset first so an older toast is not taken for this click's answer; the wait ends on the
        // first toast that appears.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        TestEnv.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    // the result a screen opened for a result hands back
    static void result(Activity from, Intent request, Activity to) {
        // Passes the result code and intent that the opened screen set, for the same request
        // intent, to the screen that asked.
        shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    // login → 注册: the mobile checked by its SMS code (a wrong code refused), the account with avatar (an account
    // already registered refused), then the login with it
    @Test
    public void registersAndLogsInWithTheNewAccount() throws Exception {
        LoginActivity login = Screens.login();
        login.findViewById(R.id.login_register).performClick();
        RegisterMobileActivity mobile = Screens.open(RegisterMobileActivity.class, Screens.next());

        mobile.findViewById(R.id.sms_register_location).performClick();
        Intent pick = Screens.next();
        CountryActivity country = Screens.open(CountryActivity.class, pick);
        Screens.click(country.getWindow().getDecorView(), "日本");
        result(mobile, pick, country);
        // Choosing 日本 returns its dialing code, which the mobile screen then shows.
        assertEquals("+81", ((TextView) mobile.findViewById(R.id.sms_register_country_code)).getText().toString());

        type(mobile, R.id.sms_register_phone, "13900000009");
        assertEquals("验证码已发送至13900000009", click(mobile, R.id.sms_register_get));
        // Reads the code the test backend recorded for this number.
        String code = CoreArea.sms.get("13900000009");
        // Picks a code that surely differs from the real one: 1001 when the real code is 1000,
        // else 1000.
        type(mobile, R.id.sms_register_sms_code, code.equals("1000") ? "1001" : "1000");
        assertEquals("验证码错误", click(mobile, R.id.sms_register_next));
        // A refused code keeps the screen open for another try.
        assertFalse(mobile.isFinishing());
        type(mobile, R.id.sms_register_sms_code, code);
        mobile.findViewById(R.id.sms_register_next).performClick();
        RegisterActivity register = Screens.open(RegisterActivity.class, Screens.next());
        assertEquals("13900000009", register.getIntent().getStringExtra("mobile"));

        File face = File.createTempFile("face", ".jpg");
        // A few bytes are enough for a file the picker can hand back and the backend can store.
        Files.write(face.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        System.setProperty("imagepicker.files", face.getPath());
        // Granted before the photo button is clicked, which then starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register.findViewById(R.id.register_photo).performClick();
        Intent gallery = Screens.next();
        // The picker opens from the intent the register screen started, and its result, the file
        // named by the property, goes back to the register screen.
        result(register, gallery, Screens.open(PhotoPickerActivity.class, gallery));

        type(register, R.id.register_name_edit, "新游客");
        type(register, R.id.register_email_edit, "guest@travelapp.example");
        type(register, R.id.register_password_edit, "pw2017");
        // The first email belongs to an existing account in the test data, so registration is
        // refused and the screen stays open.
        assertEquals("该账号已注册", click(register, R.id.register_carryout));
        type(register, R.id.register_email_edit, "new@travelapp.example");
        assertEquals("注册成功", click(register, R.id.register_carryout));
        // A successful registration closes the screen and starts a login screen, which is opened
        // next.
        assertTrue(register.isFinishing());

        LoginActivity again = Screens.open(LoginActivity.class, Screens.next());
        type(again, R.id.login_account, "new@travelapp.example");
        type(again, R.id.login_password, "pw2017");
        assertEquals("登录成功", click(again, R.id.login_submit));
        assertEquals("新游客", Context.self.userName);
        // The logged-in user id is the one the backend holds for the registered mobile number,
        // tying the login to that registration.
        assertEquals(TestEnv.backend.user("13900000009").getLong("id"), Context.self.userId);
        // The uploaded avatar is stored under a key built from the user id with a .jpg suffix.
        assertTrue(TestEnv.backend.objects.containsKey("face.travelapp.example/" + Context.self.userId + ".jpg"));
    }

    // login → 忘记密码: fn 4 mails the password of an account it knows; an error status is told, not a crash
    @Test
    public void mailsAForgottenPassword() throws Exception {
        LoginActivity login = Screens.login();
        login.findViewById(R.id.login_forget).performClick();
        ForgetPasswordActivity forget = Screens.open(ForgetPasswordActivity.class, Screens.next());
        type(forget, R.id.reset_email_edit, "nobody@travelapp.example");
        assertEquals("该账号未注册", click(forget, R.id.reset_password_btn));
        assertFalse(forget.isFinishing());
        // Removing handler 4 makes the backend fail that call, so the screen must show an error
        // toast and stay open; the handler is put back so the last request succeeds.
        Backend.Handler reset = TestEnv.backend.funcs.remove(4);
        assertEquals("密码重置失败", click(forget, R.id.reset_password_btn));
        assertFalse(forget.isFinishing());
        TestEnv.backend.funcs.put(4, reset);

        type(forget, R.id.reset_email_edit, "guest@travelapp.example");
        assertEquals("密码已经发送至guest@travelapp.example", click(forget, R.id.reset_password_btn));
        assertTrue(forget.isFinishing());
        // The mail holds the account's password, 123456 in the test data.
        assertEquals("123456", StartArea.mails.get("guest@travelapp.example"));
    }
}
