package org.x.chat;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.x.TestEnv;
import org.x.event.SocketEvent;
import org.x.mobile.FragmentFactory;
import org.x.mobile.R;
import org.x.user.bid.widget.copytab.RoundTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationFragmentTest {
    ActivityController<MessageActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestEnv.boot();
        TestEnv.login("guest@travelapp.example", "123456");
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        FragmentFactory.clearFragment();
        TestEnv.stop();
    }

    static void reply(String action, BasicDBObject... items) {
        SocketEvent event = new SocketEvent();
        event.action = action;
        event.data = new BasicDBObject("action", action).append("items", new BasicDBList() {{ addAll(Arrays.asList(items)); }});
        EventBus.getDefault().post(event);
    }

    static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void theContactsTabStoresInformsAndCallsAndListsTheVisibleOnesNewestFirst() {
        controller = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity activity = controller.get();
        ((RoundTabLayout) activity.findViewById(R.id.headerRoundTab)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        BasicDBObject inform = new BasicDBObject("id", "i1").append("icon", "").append("title", "报价提醒").append("message", "收到新报价")
                .append("type", 1).append("scope", 0L).append("timestamp", 2000L).append("paramId", "").append("value", "").append("visible", true);
        reply("readInforms", inform, new BasicDBObject(inform).append("id", "i2").append("title", "已撤回").append("visible", false));
        reply("readCalls", new BasicDBObject("userId", 1L).append("userName", "guest").append("userRole", "0").append("callId", 5L)
                .append("callName", "嗨导游").append("callRole", "1").append("currency", "¥").append("price", 100).append("tags", "")
                .append("note", "东京五日游").append("type", "require").append("catalog", 0).append("shortId", 7L).append("topicId", "t7")
                .append("timestamp", 3000L).append("id", "c1").append("paramType", "").append("value", ""));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<>();
        texts(FragmentFactory.createFragment(FragmentFactory.TAB_NOTIFICATION).getView(), shown);
        shown.retainAll(Arrays.asList("嗨导游", "东京五日游", "报价提醒", "收到新报价", "已撤回"));
        assertEquals(Arrays.asList("嗨导游", "东京五日游", "报价提醒", "收到新报价"), shown);
    }
}
