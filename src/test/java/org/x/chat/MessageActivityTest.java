package org.x.chat;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cn.yiiguxing.compositionavatar.CompositionAvatarView;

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
import org.x.core.Context;
import org.x.db.RealmDB;
import org.x.mobile.FragmentFactory;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.user.bid.widget.copytab.RoundTabLayout;
import org.x.views.widget.RecySwipeItemLayout;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.x.chat.ChatActivityTest.find;
import static org.x.chat.ChatActivityTest.member;
import static org.x.chat.ChatActivityTest.row;
import static org.x.chat.ChatActivityTest.say;
import static org.x.chat.ChatActivityTest.texts;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    ActivityController<MessageActivity> controller;
    View screen;

    @Before
    public void setUp() throws Exception {
        TestEnv.startApp();
        TestEnv.loginApp("guest@travelapp.example", "123456");
        Navigate.self.showChatList();
        // Builds the list screen from the intent that showChatList started, so it gets whatever
        // extras that navigation put in.
        controller = Robolectric.buildActivity(MessageActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        screen = controller.get().getWindow().getDecorView();
        // The rows fill in asynchronously, so each test waits until the fixture dialogue is listed
        // before using the list.
        TestEnv.until(() -> shown().contains("京都赏枫三日"));
    }

    @After
    public void tearDown() throws Exception {
        // The activity is torn down before the fragment cache is cleared, so no destroyed screen
        // is left holding a fragment the next test would reuse.
        controller.pause().stop().destroy();
        FragmentFactory.clearFragment();
        ChatActivityTest.stop();
    }

    List<String> shown() {
        return texts(screen);
    }

    View item(String title) {
        View view = find(screen, title);
        while (!(view instanceof RecySwipeItemLayout)) view = (View) view.getParent();
        return view;
    }

    String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMyDialoguesNewestFirstWithTheirUnreadCountsAndSearchesThem() throws Exception {
        // Newest first means the more recent dialogue appears earlier in the text order.
        assertTrue(shown().indexOf("咨询客服") < shown().indexOf("京都赏枫三日"));
        assertEquals("2", text(item("京都赏枫三日"), R.id.message_list_num));
        assertEquals("嗨导游", text(item("京都赏枫三日"), R.id.message_list_info));
        assertEquals("1", text(item("咨询客服"), R.id.message_list_num));
        // The stored total is the sum of the per-dialogue counts, 2 + 1 = 3, under the key for
        // user 1.
        assertEquals("3", RealmDB.byString("unreadMsgCount_1"));

        TextView search = controller.get().findViewById(R.id.item_message_list_search_edit);
        // "嗨" appears in the tour dialogue's info line ("嗨导游"), not its title, so the search also
        // matches on that field.
        search.setText("嗨");
        TestEnv.until(() -> !shown().contains("咨询客服"));
        assertTrue(shown().contains("京都赏枫三日"));
        search.setText("");
        TestEnv.until(() -> shown().contains("咨询客服"));

        say(member("service@travelapp.example"), "require-101", 0, "行程改好了");
        say(member("service@travelapp.example"), "require-101", 0, "新行程发您了");
        // Two more messages raise the count from 2 to 4, and the last one becomes the preview and
        // the stored message.
        TestEnv.until(() -> "4".equals(text(item("京都赏枫三日"), R.id.message_list_num)));
        assertEquals("新行程发您了", text(item("京都赏枫三日"), R.id.message_list_content));
        assertEquals("新行程发您了", Context.self.chat.db.qureyDialogue("1", "require-101").getString("message"));
    }

    @Test
    public void tagsOneDialogueAndLeavesAnother() throws Exception {
        item("京都赏枫三日").findViewById(R.id.message_list_satisfy).performClick();
        TestEnv.until(() -> "满意".equals(text(item("京都赏枫三日"), R.id.message_list_tag)));
        assertEquals("添加标签成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("满意", row(member("guest@travelapp.example"), "require-101").getString("userTag"));

        item("咨询客服").findViewById(R.id.message_list_del).performClick();
        // Deletion is confirmed against the stored row, not just the list.
        TestEnv.until(() -> row(member("guest@travelapp.example"), "consult-1-0-0-0") == null);
        assertFalse(shown().contains("咨询客服"));
        // Removing that dialogue takes its single unread off the total: 3 - 1 = 2.
        assertEquals("2", RealmDB.byString("unreadMsgCount_1"));
        // the row that moved up shows its own two members, not the avatar of the dialogue left
        assertEquals(2, ((CompositionAvatarView) item("京都赏枫三日").findViewById(R.id.message_list_avatar)).getNumberOfDrawables());
    }

    @Test
    public void opensADialogueWhichClearsItsUnreadAndRereadsIt() throws Exception {
        item("京都赏枫三日").findViewById(R.id.message_list_layout).performClick();
        // Opening clears the dialogue's unread count in storage before the chat screen is even
        // built.
        assertEquals(0, Context.self.chat.db.qureyDialogue("1", "require-101").getInt("new"));
        // Only the other dialogue's 1 unread remains: 3 - 2 = 1.
        assertEquals("1", RealmDB.byString("unreadMsgCount_1"));
        TestEnv.until(() -> item("京都赏枫三日").findViewById(R.id.message_list_num).getVisibility() == View.INVISIBLE);
        say(member("provider@travelapp.example"), "require-101", 0, "新行程发您了");
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("require-101", open.getStringExtra("msgId"));

        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        // and the city's weather shown, which would land on a closed screen
        TestEnv.until(() -> "新行程发您了".equals(Context.self.chat.db.qureyDialogue("1", "require-101").getString("message"))
                && String.join(" ", texts(chat.get().getWindow().getDecorView())).contains("京都 "));
        chat.pause().stop().destroy();
    }

    @Test
    public void theContactsTabStoresInformsAndCallsAndListsTheVisibleOnesNewestFirst() throws Exception {
        ((RoundTabLayout) controller.get().findViewById(R.id.headerRoundTab)).getTabAt(1).select();
        Fragment tab = FragmentFactory.createFragment(FragmentFactory.TAB_NOTIFICATION);
        // Both the inform and the call arrive asynchronously, so the wait covers both.
        TestEnv.until(() -> texts(tab.getView()).contains("报价提醒") && texts(tab.getView()).contains("嗨导游"));
        List<String> contacts = texts(tab.getView());
        // retainAll keeps the original order and drops every other text. "已撤回" is in the filter so
        // that the final assertion also proves it is not shown.
        contacts.retainAll(Arrays.asList("嗨导游", "京都赏枫三日", "报价提醒", "嗨导游给京都赏枫三日报价了", "已撤回"));
        assertEquals(Arrays.asList("嗨导游", "京都赏枫三日", "报价提醒", "嗨导游给京都赏枫三日报价了"), contacts);
    }
}
