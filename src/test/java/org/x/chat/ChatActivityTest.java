/*
 * Robolectric tests that drive ChatActivity through its views against the test backend, which
 * setUp starts afresh for each test. A test logs in over the socket, asks Navigate for a chat and
 * builds the activity from the intent that call started, then taps, types or sends touch events.
 * Results are checked in three places: the texts in the message list, the local chat table, and
 * what the backend reports to another member. All waiting goes through TestEnv.until, which runs
 * the main looper between checks so that socket replies and bus events get delivered.
 */
package org.x.chat;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.imnjh.imagepicker.activity.PhotoPickerActivity;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.x.TestEnv;
import org.x.conf.Const;
import org.x.core.Context;
import org.x.core.HUD;
import org.x.db.RealmDB;
import org.x.mobile.FragmentFactory;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.socket.SocketClient;
import org.x.socket.SocketUtil;
import org.x.util.data.Md5Maker;
import org.x.util.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Built by open or by a test itself; tearDown winds it down only when it is set, so a test
     * that fails early leaves nothing to close.
     */
    ActivityController<ChatActivity> controller;
    ChatActivity chat;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Starts the backend and the startup screen on a fresh event bus; the intent it returns is
        // not needed, since each test opens the chat itself.
        TestEnv.startApp();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("audio.record.file");
        System.clearProperty("imagepicker.files");
        System.clearProperty("amap.location");
        // Lifecycle calls in the order the system makes them when a screen closes.
        if (controller != null) controller.pause().stop().destroy();
        stop();
    }

    // no socket event may be left pending on the main looper: EventBus would wait for it in the next test
    static void stop() throws Exception {
        SocketClient.self.close();
        TestEnv.backend.stop();
        // An always-true condition makes until run the main looper once and return.
        TestEnv.until(() -> true);
    }

    /**
     * Every TextView's text under view, depth first, hidden and empty ones included; shown() and
     * the failure message of tap rely on it.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    static View find(View view, String text) {
        // Exact text match; the first hit in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    // taps the view showing the text as a user does: the list item or the clickable view holding it
    static void tap(View root, String text) throws Exception {
        // Climbs from the matching TextView to the first view that has a click listener or whose
        // parent is an AdapterView. A list row is clicked through performItemClick with its
        // position and id, as a real tap on the row; any other view through performClick. One
        // looper pass afterwards runs what the click posted.
        View view = find(root, text);
        assertTrue("no " + text + " in " + texts(root), view != null);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        TestEnv.until(() -> true);
    }

    static Session member(String email) {
        // A backend session for the user with that email, used to call backend action handlers
        // directly as that member.
        Session session = TestEnv.backend.session(null);
        session.user = TestEnv.backend.user(email);
        return session;
    }

    static void say(Session from, String msgId, long scope, String text) throws Exception {
        // Runs the backend's say handler as if the member had sent the text, so the app receives
        // it like any message from another member; sendtime is the current clock.
        TestEnv.backend.actions.get("say").handle(from, new BasicDBObject("action", "say").append("msgId", msgId)
                .append("scope", scope).append("content", text).append("sendtime", System.currentTimeMillis()));
    }

    void open(String user, String msgId) throws Exception {
        // Every account these tests log in with uses this password.
        TestEnv.loginApp(user, "123456");
        Navigate.self.chat(msgId);
        // Navigate only starts the activity; its intent is taken from the application's shadow and
        // the activity is built from it by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = controller.get();
        TestEnv.until(() -> chat.findViewById(R.id.chat_list) != null);
    }

    List<String> shown() {
        return texts(chat.findViewById(R.id.chat_list));
    }

    List<BasicDBObject> table(String msgId, long scope) {
        // The table is named by the id without dashes: "require-101" reads the table "require101".
        return Context.self.chat.db.qureyChat(msgId.replaceAll("-", ""), msgId, scope, 0);
    }

    // what the stand-in's message list tells that member of the dialogue
    static BasicDBObject row(Session member, String msgId) throws Exception {
        // Finds the dialogue in the member's list from readDialogues; null when the member has no
        // row for it, as after leaving.
        for (Object o : (List<?>) TestEnv.backend.actions.get("readDialogues").handle(member, new BasicDBObject()).get("items")) {
            if (msgId.equals(((BasicDBObject) o).getString("msgId"))) return (BasicDBObject) o;
        }
        return null;
    }

    /**
     * Types into the input and taps send, then runs the looper once; callers wait for the outcome
     * themselves.
     */
    void send(String text) throws Exception {
        ((TextView) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        TestEnv.until(() -> true);
    }

    @Test
    public void opensADialogueAndTalksWithItsMembers() throws Exception {
        Session provider = member("provider@travelapp.example");
        // The provider starts with one unread message; the guest's message below raises it to 2.
        assertEquals(1, row(provider, "require-101").getInt("new"));
        open("guest@travelapp.example", "require-101");
        TestEnv.until(() -> shown().contains("欢迎来到需求群"));
        assertEquals("京都赏枫三日", ((TextView) chat.findViewById(R.id.chat_nav_title)).getText().toString());
        // Opening the dialogue stores its access key under the id plus "-access".
        assertEquals("k101require", RealmDB.byString("require-101-access"));
        assertTrue(texts(chat.findViewById(R.id.chat_tab)).get(0).startsWith("京都 "));
        // Two messages are stored locally on entering, so the guest's message becomes row index 2
        // and the reply index 3.
        assertEquals(2, table("require-101", 0).size());
        // Entering also clears the guest's own unread count on the backend.
        assertEquals(0, row(member("guest@travelapp.example"), "require-101").getInt("new"));

        send("明天见");
        TestEnv.until(() -> table("require-101", 0).size() == 3 && table("require-101", 0).get(2).getInt("sendState") == 0);
        assertEquals("明天见", table("require-101", 0).get(2).getString("content"));
        assertTrue(shown().contains("明天见"));
        // The provider's row now shows this text as the last message of the dialogue.
        assertEquals("明天见", row(provider, "require-101").getString("message"));
        assertEquals(2, row(provider, "require-101").getInt("new"));

        say(provider, "require-101", 0, "好的");
        TestEnv.until(() -> shown().contains("好的"));
        assertEquals("好的", table("require-101", 0).get(3).getString("content"));
    }

    @Test
    public void startsADialogueOnATopicWithCustomerService() throws Exception {
        TestEnv.loginApp("guest@travelapp.example", "123456");
        // Opened by a topic object rather than a dialogue id: the title comes from priceName, and
        // the message sent reaches the customer service account under the dialogue "topic-3".
        Navigate.self.chat(new BasicDBObject("topicId", "3001").append("id", "3001").append("type", "topic").append("catalog", 0).append("priceName", "京都赏枫"));
        controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        chat = controller.get();
        TestEnv.until(() -> chat.findViewById(R.id.chat_list) != null);
        assertEquals("京都赏枫", ((TextView) chat.findViewById(R.id.chat_nav_title)).getText().toString());
        send("想去看红叶");
        TestEnv.until(() -> "想去看红叶".equals(row(member("service@travelapp.example"), "topic-3").getString("message")));
    }

    // lays the panel out at half the screen's width and back, as a resized window does; it holds its pages once
    void resized(int panel) throws Exception {
        ViewGroup layout = chat.findViewById(panel);
        // Waits for a real first layout so the half-width pass has something to change.
        TestEnv.until(() -> layout.getWidth() > 0);
        View content = chat.findViewById(android.R.id.content);
        int width = content.getWidth(), height = content.getHeight();
        content.measure(View.MeasureSpec.makeMeasureSpec(width / 2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, width / 2, height);
        // Still one child after the narrow pass: the relayout did not add a second set of pages.
        assertEquals(1, layout.getChildCount());
        // The following looper passes lay the content out again at its full width, and the panel
        // must show texts after that.
        TestEnv.until(() -> content.getWidth() == width && !texts(layout).isEmpty());
    }

    @Test
    public void picksEmojiIntoTheMessage() throws Exception {
        open("guest@travelapp.example", "consult-1-0-0-0");
        chat.findViewById(R.id.chat_emo).performClick();
        TestEnv.until(() -> chat.findViewById(R.id.chat_emoj_layout).isShown());
        resized(R.id.chat_emoj_layout);
        android.widget.EditText input = chat.findViewById(R.id.chat_input);
        input.setText("好");
        // The caret after the first character decides where the emoji goes: "好" becomes "好😄".
        input.setSelection(1);
        tap(chat.findViewById(R.id.chat_emoj_layout), "😄");
        assertEquals("好😄", input.getText().toString());
        chat.findViewById(R.id.chat_send).performClick();
        TestEnv.until(() -> shown().contains("好😄"));
        // The backend row for customer service shows the emoji text as the last message.
        TestEnv.until(() -> "好😄".equals(row(member("service@travelapp.example"), "consult-1-0-0-0").getString("message")));
    }

    String label() {
        // The mode label of the chat: the group's mode, or the partner of a private chat.
        return ((TextView) chat.findViewById(R.id.chat_mode_label)).getText().toString();
    }

    @Test
    public void customerServiceRunsTheMoreMenuCommands() throws Exception {
        TestEnv.loginApp("service@travelapp.example", "123456");
        Navigate.self.showChatList();
        // The customer service account reaches the chat from the message list: tapping the
        // dialogue's title starts ChatActivity from the list screen, so the intent is read from
        // that activity's shadow.
        ActivityController<MessageActivity> list = Robolectric.buildActivity(MessageActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TestEnv.until(() -> find(list.get().getWindow().getDecorView(), "京都赏枫三日") != null);
        tap(list.get().getWindow().getDecorView(), "京都赏枫三日");
        controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        chat = controller.get();
        TestEnv.until(() -> chat.findViewById(R.id.chat_list) != null);
        chat.findViewById(R.id.chat_more).performClick();
        TestEnv.until(() -> find(chat.findViewById(R.id.chat_more_layout), "名片") != null);
        resized(R.id.chat_more_layout);
        View menu = chat.findViewById(R.id.chat_more_layout);
        // Most commands put a message in the list; "公开" changes the mode label instead.
        tap(menu, "名片");
        TestEnv.until(() -> shown().contains("身份: 客服"));
        tap(menu, "需求");
        TestEnv.until(() -> shown().contains("想看红叶, 住温泉旅馆"));
        tap(menu, "报价");
        TestEnv.until(() -> shown().contains("尚未报价"));
        tap(menu, "公开");
        TestEnv.until(() -> label().equals("聊天模式:完全公开"));
        tap(menu, "禁止私聊");
        TestEnv.until(() -> shown().contains("禁止私聊"));
        // After leaving, the backend drops the dialogue from the leaver's list, and the other
        // members see the leave notice as the last message.
        tap(menu, "退出");
        TestEnv.until(() -> shown().contains("小美退出了聊天"));
        assertEquals(null, row(member("service@travelapp.example"), "require-101"));
        assertEquals("小美退出了聊天", row(member("guest@travelapp.example"), "require-101").getString("message"));
        send("还在吗");
        // Sending after leaving is refused with a toast, and the remaining member's last message
        // stays the leave notice.
        TestEnv.until(() -> "您不在该聊天中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小美退出了聊天", row(member("guest@travelapp.example"), "require-101").getString("message"));
        // tearDown closes only the chat, so the list screen is closed here and
        // FragmentFactory.clearFragment is called.
        list.pause().stop().destroy();
        FragmentFactory.clearFragment();
    }

    @Test
    public void privateChatWithOneMemberOnlyWhereTheDialogueAllowsIt() throws Exception {
        open("guest@travelapp.example", "require-101");
        View tabs = chat.findViewById(R.id.chat_tab);
        // Before private chat is turned on, one member tab keeps the semi-public mode while
        // another opens a private chat, as the labels show.
        tap(tabs, "嗨导游");
        assertEquals("聊天模式:半公开", label());
        tap(tabs, "小美");
        assertEquals("与小美私聊", label());
        send("悄悄话");
        // The private message reaches only its partner: the other member's last message is still
        // the welcome, and the local table for scope 3 holds just this one.
        TestEnv.until(() -> "悄悄话".equals(row(member("service@travelapp.example"), "require-101").getString("message")));
        assertEquals("欢迎来到需求群", row(member("provider@travelapp.example"), "require-101").getString("message"));
        assertEquals(1, table("require-101", 3).size());

        tap(tabs, "群聊");
        // A group message "private1" from customer service shows "允许私聊"; after it the first member
        // tab opens a private chat too.
        say(member("service@travelapp.example"), "require-101", 0, "private1");
        TestEnv.until(() -> shown().contains("允许私聊"));
        tap(tabs, "嗨导游");
        assertEquals("与嗨导游私聊", label());
        say(member("service@travelapp.example"), "require-101", 0, "都在吗");
        // While a private chat is shown, a new group message makes the second child of the group
        // tab's first child visible.
        View group = (View) find(tabs, "群聊").getParent();
        TestEnv.until(() -> ((ViewGroup) ((ViewGroup) group).getChildAt(0)).getChildAt(1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNewIntentSwitchesTheScreenToAnotherChat() throws Exception {
        open("guest@travelapp.example", "consult-1-0-0-0");
        // The second request is delivered to the open screen with newIntent instead of building
        // another activity.
        Navigate.self.chat("require-101");
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestEnv.until(() -> shown().contains("欢迎来到需求群"));
        // The content area holds one child after the switch: the old chat's view is replaced, not
        // stacked.
        assertEquals(1, ((ViewGroup) chat.findViewById(R.id.chat_content)).getChildCount());
    }

    @Test
    public void theRequireTabsLoadTheirPages() throws Exception {
        open("guest@travelapp.example", "require-101");
        View tabs = chat.findViewById(R.id.chat_bottom_tab);
        android.webkit.WebView web = chat.findViewById(R.id.chat_web);
        // Each bottom tab loads its route after "#/" from the local web server on port 20136.
        String[][] pages = {{"需求", "demand/101"}, {"报价", "bidcheck/101"}, {"订单", "order/101"}, {"服务", "help/demand/101"}};
        for (String[] page : pages) {
            tap(tabs, page[0]);
            assertEquals("http://localhost:20136/#/" + page[1], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void theQuoteTabSendsAProviderToThePriceScreen() throws Exception {
        open("provider@travelapp.example", "require-101");
        tap(chat.findViewById(R.id.chat_bottom_tab), "报价");
        Intent[] next = new Intent[1];
        TestEnv.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // For a provider the quote tab opens the price screen with the require id instead of
        // loading a page.
        assertEquals("org.x.user.bid.price.BidPriceActivity", next[0].getComponent().getClassName());
        assertEquals("101", next[0].getStringExtra("requireId"));

        // the server fails the bid request: its status is shown (over a live screen, as the one the chat is opened from)
        HUD.initHUD(chat);
        TestEnv.backend.funcs.remove(327);
        tap(chat.findViewById(R.id.chat_bottom_tab), "需求");
        tap(chat.findViewById(R.id.chat_bottom_tab), "报价");
        TestEnv.until(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invitesAFriendAndCallsCustomerService() throws Exception {
        open("guest@travelapp.example", "consult-1-0-0-0");
        // The invite tab starts another activity, read from the application's shadow.
        tap(chat.findViewById(R.id.chat_tab), "+邀请");
        Intent[] next = new Intent[1];
        TestEnv.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("org.x.mobile.wxapi.WXEntryActivity", next[0].getComponent().getClassName());

        // The plus button opens a popup each time; its items are tapped in the latest popup
        // window's content.
        chat.findViewById(R.id.chat_nav_right_plus).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "加QQ好友沟通");
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.chat_nav_right_plus).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "联系客服加速");
        // The hotline entry in the dialog starts a dial intent whose tel: number is the shown one
        // without dashes.
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "客服热线 400-820-0000");
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008200000", dial.getDataString());
    }

    @Test
    public void loadsOlderMessagesFromTheLocalTable() throws Exception {
        Session provider = member("provider@travelapp.example");
        // Thirteen messages are said before opening; with the two the dialogue already holds that
        // makes 15.
        say(member("service@travelapp.example"), "require-101", 0, "req");
        for (int i = 1; i <= 12; i++) say(provider, "require-101", 0, "第" + i + "条");
        open("guest@travelapp.example", "require-101");
        com.stfalcon.chatkit.messages.MessagesList list = chat.findViewById(R.id.chat_list);
        TestEnv.until(() -> list.getAdapter().getItemCount() >= 10);
        // Exactly 10 are loaded on opening.
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling to the last adapter position makes the list load the remaining 5 from the
        // local table.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestEnv.until(() -> list.getAdapter().getItemCount() == 15);
        list.scrollToPosition(14);
        // After scrolling to the end the older texts are shown as well.
        TestEnv.until(() -> shown().contains("您好，我是东京的导游"));
        assertTrue(shown().contains("想看红叶, 住温泉旅馆"));
    }

    // the screen the fragment started for a result runs, and its result comes back to the chat (the app stays in the
    // foreground: nothing is stopped, App keeps the socket)
    void runForResult(Class<? extends android.app.Activity> screen, java.util.function.Consumer<android.app.Activity> use) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        ActivityController<? extends android.app.Activity> other = Robolectric.buildActivity(screen, started.intent).setup();
        TestEnv.until(() -> true);
        use.accept(other.get());
        // The started screen must finish itself; its result code and data then go to the chat
        // through receiveResult, as on a real return.
        TestEnv.until(() -> other.get().isFinishing());
        shadowOf(chat).receiveResult(started.intent, shadowOf(other.get()).getResultCode(), shadowOf(other.get()).getResultIntent());
        // Destroyed after the result is delivered, then one more looper pass runs the chat's
        // handling of it.
        other.destroy();
        TestEnv.until(() -> true);
    }

    void more(String item) throws Exception {
        // The more button is clicked only while the panel is hidden, so a panel already shown is
        // not clicked again.
        if (!chat.findViewById(R.id.chat_more_layout).isShown()) chat.findViewById(R.id.chat_more).performClick();
        TestEnv.until(() -> find(chat.findViewById(R.id.chat_more_layout), item) != null);
        tap(chat.findViewById(R.id.chat_more_layout), item);
    }

    static BasicDBObject lastMessage(String email, String msgId) throws Exception {
        // Calls the backend's enter action as that member with readMessages set and returns the
        // last of its message items, the one the tests compare with what was just sent.
        BasicDBObject enter = TestEnv.backend.actions.get("enter").handle(member(email), new BasicDBObject("msgId", msgId).append("readMessages", true));
        List<?> items = (List<?>) ((BasicDBObject) enter.get("messages")).get("items");
        return (BasicDBObject) items.get(items.size() - 1);
    }

    @Test
    public void recordsSendsAndPlaysVoiceMessages() throws Exception {
        File voice = folder.newFile("voice.amr");
        FileUtils.writeByteArrayToFile(voice, "#!AMR voice".getBytes("UTF-8"));
        // The recording yields this file's bytes: the upload checked below decrypts to them.
        System.setProperty("audio.record.file", voice.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("guest@travelapp.example", "consult-1-0-0-0");
        // Removing the stored access key makes sending fetch it again; it is found stored again
        // after the send.
        RealmDB.delete("consult-1-0-0-0-access");
        chat.findViewById(R.id.chat_audio).performClick();
        View hold = chat.findViewById(R.id.chat_audio_btn);
        // Press, two seconds of clock, release: the voice shows as 00:02 and is sent with duration
        // 2.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        TestEnv.until(() -> shown().contains("00:02"));
        assertEquals(Const.MsgType.MSG_VOICE.ordinal(), table("consult-1-0-0-0", 0).get(1).getInt("msgType"));
        TestEnv.until(() -> "[语音]".equals(row(member("service@travelapp.example"), "consult-1-0-0-0").getString("message")));
        assertEquals("k1consult", RealmDB.byString("consult-1-0-0-0-access"));
        BasicDBObject sent = (BasicDBObject) lastMessage("service@travelapp.example", "consult-1-0-0-0").get("content");
        assertEquals(2, sent.getInt("duration"));
        // The upload is encrypted with the dialogue's key; decrypting the stored object must give
        // back the recorded bytes.
        assertArrayEquals(FileUtils.readFileToByteArray(voice),
                SocketUtil.decryptCloud("k1consult", TestEnv.backend.objects.get("oss.travelapp.example/" + sent.getString("name"))));

        // An incoming voice: its object is stored encrypted with the same key, then the voice
        // action is run as customer service.
        TestEnv.backend.objects.put("oss.travelapp.example/3/v1.amr", SocketUtil.encryptCloud("k1consult", "#!AMR reply".getBytes("UTF-8")));
        TestEnv.backend.actions.get("voice").handle(member("service@travelapp.example"), new BasicDBObject("action", "voice")
                .append("msgId", "consult-1-0-0-0").append("scope", 0L).append("duration", 3).append("sendtime", 1L)
                .append("content", new BasicDBObject("duration", 3).append("oss", "http://oss.travelapp.example").append("name", "3/v1.amr")));
        // The app saves the download in the voice folder, named by the MD5 of the object name.
        TestEnv.until(() -> shown().contains("00:03") && new File(FileUtil.getVoice() + Md5Maker.md5("3/v1.amr")).exists());
        View unread = find(chat.findViewById(R.id.chat_list), "未读");
        // A received voice shows an unread marker until it is played; tapping it clears the marker
        // and sets the row's unRead to 0.
        assertEquals(View.VISIBLE, unread.getVisibility());
        tap(chat.findViewById(R.id.chat_list), "00:03");
        TestEnv.until(() -> unread.getVisibility() == View.GONE);
        assertEquals(0, table("consult-1-0-0-0", 0).get(2).getInt("unRead"));
    }

    @Test
    public void sendsPhotosFromTheGalleryAndTheCameraAndShowsThemFullScreen() throws Exception {
        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 800 by 600 JPEG; the uploaded copy decodes 400 wide, so the picture is scaled
            // down before upload.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker returns this file, so both the gallery and the camera item send it.
        System.setProperty("imagepicker.files", photo.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("guest@travelapp.example", "consult-1-0-0-0");
        more("照片");
        // Nothing is done on the picker screen: it finishes with its result on its own.
        runForResult(PhotoPickerActivity.class, picker -> { });
        TestEnv.until(() -> "[图片]".equals(row(member("service@travelapp.example"), "consult-1-0-0-0").getString("message")));
        more("拍照");
        runForResult(PhotoPickerActivity.class, camera -> { });
        // Three rows after the two pictures: one message was already there.
        TestEnv.until(() -> table("consult-1-0-0-0", 0).size() == 3);
        assertEquals(Const.MsgType.MSG_PHOTO.ordinal(), table("consult-1-0-0-0", 0).get(2).getInt("msgType"));
        BasicDBObject sent = (BasicDBObject) ((List<?>) lastMessage("service@travelapp.example", "consult-1-0-0-0").get("content")).get(0);
        byte[] uploaded = SocketUtil.decryptCloud("k1consult", TestEnv.backend.objects.get("oss.travelapp.example/" + sent.getString("name")));
        assertEquals(400, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());

        BasicDBList files = new BasicDBList();
        files.add(new BasicDBObject("name", "3/p1.jpg").append("oss", "http://oss.travelapp.example"));
        // An incoming picture whose object is not stored yet.
        TestEnv.backend.actions.get("picture").handle(member("service@travelapp.example"), new BasicDBObject("action", "picture")
                .append("msgId", "consult-1-0-0-0").append("scope", 0L).append("sendtime", 1L).append("content", files));
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        // Counts downloads of that object and answers 404 until it is stored, 200 with its bytes
        // after.
        TestEnv.backend.paths.put("/3/p1.jpg", exchange -> {
            asked.incrementAndGet();
            byte[] stored = TestEnv.backend.objects.get("oss.travelapp.example/3/p1.jpg");
            backend.Backend.reply(exchange, stored == null ? 404 : 200, "application/octet-stream", stored == null ? new byte[0] : stored);
        });
        com.stfalcon.chatkit.messages.MessagesList list = chat.findViewById(R.id.chat_list);
        TestEnv.until(() -> list.getAdapter().getItemCount() == 4);
        // The first child is the incoming picture: the preview opens at index 2, the third
        // picture, shown as 3/3.
        list.getChildAt(0).performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(2, preview.getIntExtra("imgCurrIndex", -1));
        ActivityController<ChatPhotoPreviewActivity> full = Robolectric.buildActivity(ChatPhotoPreviewActivity.class, preview).setup();
        assertEquals("3/3", ((TextView) full.get().findViewById(R.id.chat_photo_preview_page)).getText().toString());
        // the picture is not stored yet: its download fails, and it is fetched again when its page comes back
        TestEnv.until(() -> asked.get() > 0);
        TestEnv.backend.objects.put("oss.travelapp.example/3/p1.jpg", SocketUtil.encryptCloud("k1consult", FileUtils.readFileToByteArray(photo)));
        android.support.v4.view.ViewPager pager = full.get().findViewById(R.id.chat_photo_preview_vp);
        // Page 0 is two pages from page 2, beyond ViewPager's default offscreen limit of one, so
        // page 2 is dropped; going back builds it again and downloads the picture now stored.
        pager.setCurrentItem(0, false);
        TestEnv.until(() -> pager.findViewWithTag(2) == null);
        pager.setCurrentItem(2, false);
        TestEnv.until(() -> pager.findViewWithTag(2) != null && ((android.widget.ImageView) pager.findViewWithTag(2)).getDrawable() != null);
        full.pause().stop().destroy();
    }

    // the camera not granted: one refusal, no second ask
    @Test
    public void asksOnceForTheCameraNotGranted() throws Exception {
        open("guest@travelapp.example", "consult-1-0-0-0");
        HUD.initHUD(chat); // as the chat does on any result it receives
        // Counting toasts before the tap lets the check catch a second refusal toast.
        int toasts = ShadowToast.shownToastCount();
        more("拍照");
        assertEquals("您拒绝了相机授权", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void sendsMyLocationPickedOnTheMap() throws Exception {
        System.setProperty("amap.location", "31.2400,121.4900,021");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        open("guest@travelapp.example", "consult-1-0-0-0");
        more("位置");
        // The map screen is driven inside the callback: wait for the place list, pick a place,
        // send. Consumer cannot throw checked exceptions, so the helpers' exceptions are wrapped.
        runForResult(MapLocationActivity.class, map -> {
            try {
                TestEnv.until(() -> find(map.getWindow().getDecorView(), "东方明珠") != null);
                tap(map.getWindow().getDecorView(), "东方明珠");
                tap(map.getWindow().getDecorView(), "发送位置");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The sent place is shown as its name with the address in brackets.
        TestEnv.until(() -> shown().contains("东方明珠(上海市浦东新区世纪大道1号)"));
        assertEquals(Const.MsgType.MSG_LOCATION.ordinal(), table("consult-1-0-0-0", 0).get(1).getInt("msgType"));
        BasicDBObject sent = (BasicDBObject) lastMessage("service@travelapp.example", "consult-1-0-0-0").get("content");
        // The sent longitude is compared to six decimal places.
        assertEquals(121.499755, sent.getDouble("longitude"), 1e-6);
    }
}
