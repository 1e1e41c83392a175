/*
 * Opens FormActivity against the TestEnv app and backend, then checks the form it builds. The
 * checks cover page count, header title per page, each page's texts and hints, the memo length
 * limit, two half-width fields sharing a row, and back navigation. The helpers walk a page's view
 * tree depth first and find pages by FragmentPagerAdapter's fragment tag. Two further tests remove
 * one backend path each, to see the form without its style and the toast shown when the form can't
 * be read.
 */
package org.x.form;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.x.TestEnv;
import org.x.mobile.R;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {
    /**
     * Set only by open(), so tearDown destroys an activity just when a test opened one.
     */
    ActivityController<FormActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestEnv.startApp();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.destroy();
        TestEnv.backend.stop();
    }

    FormActivity open() {
        // setup() runs the activity through its start-up lifecycle before the test reads its
        // views.
        controller = Robolectric.buildActivity(FormActivity.class, new Intent(RuntimeEnvironment.getApplication(), FormActivity.class)).setup();
        return controller.get();
    }

    // texts and hints of the page's views, in order
    static List<String> texts(View view, List<String> out) {
        // A TextView with empty text contributes its hint instead, and a missing hint becomes the
        // string "null". Other leaf views add nothing.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.add(text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    static View pageView(FormActivity activity, int position) {
        // This is the tag FragmentPagerAdapter gives its fragments, so the lookup only works for
        // pages the adapter has already created.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.form_content_vp + ":" + position).getView();
    }

    static List<String> page(FormActivity activity, int position) {
        return texts(pageView(activity, position), new ArrayList<>());
    }

    // the view that shows this text or hint
    static TextView find(View view, String text) {
        // Text or hint must match exactly; the first match in depth-first order wins, and null
        // means no match.
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString()) || text.equals(String.valueOf(((TextView) view).getHint())))) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void showsTheFormsPagesAndTheHeaderFollowsThePage() throws Exception {
        FormActivity activity = open();
        // The page models load asynchronously, so until polls for them before the pager is read.
        TestEnv.until(() -> activity.getPageModels() != null);
        TextView title = activity.findViewById(R.id.form_header_title);
        ViewPager pager = activity.findViewById(R.id.form_content_vp);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("基本信息", title.getText().toString());
        // The order is the section title, then each field's label and hint, then the memo counter.
        assertEquals("[个人资料, 姓名, 请输入姓名, 手机, 请输入手机号, 自我介绍, 介绍一下自己, 0/120]", page(activity, 0).toString());
        // the memo takes 120 characters at most
        find(pageView(activity, 0), "介绍一下自己").setText(new String(new char[130]).replace('\0', '游'));
        // Of the 130 characters set, the field keeps 120 and the counter follows.
        assertEquals(120, find(pageView(activity, 0), "介绍一下自己").length());
        assertTrue(page(activity, 0).contains("120/120"));

        pager.setCurrentItem(1);
        assertEquals("出行偏好", title.getText().toString());
        assertEquals("[目的地, 城市, 请输入城市, 天数, 几天]", page(activity, 1).toString());
        // two fields of half the width share their row
        TestEnv.until(() -> pageView(activity, 1).getWidth() > 0);
        // Each field is its label's parent; the two fields must share one row and have equal,
        // nonzero widths.
        View city = (View) find(pageView(activity, 1), "城市").getParent(), days = (View) find(pageView(activity, 1), "天数").getParent();
        assertEquals(city.getParent(), days.getParent());
        assertTrue(days.getWidth() > 0);
        assertEquals(city.getWidth(), days.getWidth());

        // Back from page 1 returns to page 0 and its header rather than leaving the activity.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("基本信息", title.getText().toString());
    }

    @Test
    public void aFormWithoutItsStyleShowsItsFields() throws Exception {
        // Without the style path the page still shows the same texts.
        TestEnv.backend.paths.remove("/DataForm/readStyle");
        FormActivity activity = open();
        TestEnv.until(() -> activity.getPageModels() != null);
        assertEquals("[个人资料, 姓名, 请输入姓名, 手机, 请输入手机号, 自我介绍, 介绍一下自己, 0/120]", page(activity, 0).toString());
    }

    @Test
    public void aFormThatCannotBeReadShowsTheError() throws Exception {
        // Without the read path the activity shows the 加载失败 toast and leaves its page models null.
        TestEnv.backend.paths.remove("/DataForm/read");
        FormActivity activity = open();
        TestEnv.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getPageModels() == null);
    }
}
