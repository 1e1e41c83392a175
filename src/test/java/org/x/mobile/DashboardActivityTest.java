/*
 * Checks the dashboard built from the portlet layout the test backend serves: one flip page per
 * portlet with its tabs, items and ads, the first-run guide, the message badge, and a layout
 * refresh when the activity comes back. Other tests click items, ads, the search icon, bottom
 * buttons and folder entries, and assert which screen each one starts and with what extras, before
 * and after a login. Each activity is built through open, so its controller is recorded and
 * finished in tearDown. The started helper reads the next started intent after running pending
 * main-looper work.
 */
package org.x.mobile;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.x.TestEnv;
import org.x.chat.ChatActivity;
import org.x.dashboard.Layout;
import org.x.event.Notification;
import org.x.topic.topiccard.TopicCardActivity;
import org.x.topic.topiclist.TopicListActivity;
import org.x.topic.topiclist.TopicListActivityTest;
import org.x.user.UserPortalActivity;
import org.x.views.flipview.FlipView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
	/**
	 * Every controller built by open, finished after each test; the first one is the one restarted
	 * in the layout test.
	 */
	final List<ActivityController<?>> controllers = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		TopicListActivityTest.finish(controllers);
	}

	DashboardActivity open(Intent intent) {
		// setup takes the activity through create, start and resume, so the dashboard is shown
		// when returned.
		ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	static View text(View root, String text) {
		return TopicListActivityTest.text(root, text);
	}

	static Intent started(Class<?> activity) {
		// Runs queued main-thread work so a start posted by the click has happened before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A missing start fails here on a null intent; a different screen fails the assertion.
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Four moves split the distance in equal steps, 10 ms apart: from 600 to 100 they land at
		// 475, 350, 225 and 100.
		for (int i = 1; i <= 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
		// One second of looper time lets the flip settle before the page is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	// one flip page per portlet of the node's layout, with its tabs, items and ads; the guide the first time only; the
	// badge; a later start reads the layout again (fn 16) and shows it when its hash has changed
	@Test
	public void showsThePortletLayoutOfTheServerNode() throws Exception {
		DashboardActivity activity = open(TestEnv.startApp());
		View root = activity.getWindow().getDecorView();
		// The folder layout's content view is the flip view; its children are the pages, one per
		// portlet.
		FlipView flip = (FlipView) ((Layout) activity.findViewById(R.id.sbFolder)).mContentView;
		View japan = flip.getChildAt(0);
		for (String label : new String[]{"日本", "精选", "封面故事", "旅行故事", "东京美食", "樱花季", "东京·京都七日游", "行程", "我的"}) {
			assertTrue(label, text(japan, label) != null);
		}
		// The guide's next button shows on the first start.
		assertTrue(text(root, "下一步") != null);

		// An upward drag flips to the second page, which the page number then shows as 2.
		drag(flip, 600, 100);
		assertEquals("2", ((TextView) activity.findViewById(R.id.dash_page_num)).getText().toString());
		assertTrue(text(flip.getChildAt(1), "欧洲") != null && text(flip.getChildAt(1), "玩法") != null);

		Notification.broadcast(Notification.Name.NewMsgCount, 3);
		// The badge is checked only after queued looper work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", ((TextView) japan.findViewById(R.id.dash_bottom_msgcount)).getText().toString());
		assertEquals(View.VISIBLE, japan.findViewById(R.id.dash_bottom_msgcount).getVisibility());

		// Renaming the first portlet in the backend's seed data changes the layout the next read
		// returns.
		BasicDBObject portlet = (BasicDBObject) ((BasicDBList) ((BasicDBObject) TestEnv.backend.seed.get("portlet")).get("portlets")).get(0);
		portlet.put("name", "东亚");
		((ActivityController<?>) controllers.get(0)).pause().stop().restart().start().resume();
		TestEnv.until(() -> text(flip, "东亚") != null);

		DashboardActivity again = open(new Intent(activity, DashboardActivity.class));
		// A second dashboard in the same run no longer shows the guide.
		assertNull(text(again.getWindow().getDecorView(), "下一步"));
	}

	// the folder takes no tap within 500 ms of the last one
	static void clickFolderItem(View folder, String name) throws InterruptedException {
		// Sleeps past the 500 ms guard so this tap is not ignored after the previous one.
		Thread.sleep(600);
		View item = text(folder, name);
		// The label sits inside an item view whose parent is the grid page, so the click goes to
		// the grid with that item's index.
		GridView page = (GridView) item.getParent().getParent();
		page.performItemClick((View) item.getParent(), page.indexOfChild((View) item.getParent()), 0);
	}

	// tab items open their screens or pages, so do the ads and the search icon; a folder item asks for a login where
	// its auth says so, then opens its page or the customer-service chat; "我的" opens the portal after the login check
	@Test
	public void itemsAndButtonsOpenWhatTheySay() throws Exception {
		DashboardActivity activity = open(TestEnv.startApp());
		View japan = ((Layout) activity.findViewById(R.id.sbFolder)).mContentView;
		japan = ((ViewGroup) japan).getChildAt(0);
		((View) text(japan, "封面故事").getParent()).performClick();
		Intent intent = started(TopicCardActivity.class);
		assertEquals("日本", intent.getStringExtra("topicContient"));
		// The category extra is JSON; its category field names the continent group.
		assertEquals("亚洲", ((BasicDBObject) com.mongodb.util.JSON.parse(intent.getStringExtra("topicCategory"))).getString("category"));
		((View) text(japan, "旅行故事").getParent()).performClick();
		assertEquals("日本", started(TopicListActivity.class).getStringExtra("topicContient"));
		((View) text(japan, "东京美食").getParent()).performClick();
		assertEquals("http://localhost:20136/#/topic/food", started(Html5Activity.class).getStringExtra("url"));
		japan.findViewById(R.id.dash_ads_layout).performClick();
		assertEquals("http://localhost:20136/#/topic/sakura", started(Html5Activity.class).getStringExtra("url"));
		japan.findViewById(R.id.dash_search_ic).performClick();
		assertEquals("日本", started(SearchActivity.class).getStringExtra("searchContient"));
		japan.findViewById(R.id.dash_bottom_btn_parent5).performClick();
		// Without a login, the portal button leads to the login screen first.
		started(LoginActivity.class);

		Layout folder = (Layout) activity.findViewById(R.id.sbFolder);
		japan.findViewById(R.id.dash_bottom_btn_parent1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first bottom button opens the folder view instead of starting a screen.
		assertTrue(folder.isShowFolderView());
		assertTrue(text(folder.findViewById(R.id.grid2), "签证") != null);
		clickFolderItem(folder.findViewById(R.id.grid1), "定制行程");
		// 定制行程 needs a login, so before one it starts the login screen.
		started(LoginActivity.class);

		TestEnv.loginApp("guest@travelapp.example", "123456");
		clickFolderItem(folder.findViewById(R.id.grid1), "定制行程");
		assertEquals("http://localhost:20136/#/demand/new", started(Html5Activity.class).getStringExtra("url"));
		// Opening an item closes the folder, so it is reopened before the next item.
		assertFalse(folder.isShowFolderView());
		japan.findViewById(R.id.dash_bottom_btn_parent1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickFolderItem(folder.findViewById(R.id.grid1), "咨询客服");
		assertEquals("consult-1-0-0-0", started(ChatActivity.class).getStringExtra("msgId"));
		japan.findViewById(R.id.dash_bottom_btn_parent5).performClick();
		started(UserPortalActivity.class);

		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		// The first back press only warns with a toast instead of leaving.
		assertEquals("再按一次, 退出应用程序!", ShadowToast.getTextOfLatestToast());
	}

	// a push opens the dashboard with the chat to jump to
	@Test
	public void jumpsToTheChatItIsOpenedWith() throws Exception {
		// The extras name the chat, which the dashboard starts at once.
		open(TestEnv.startApp().putExtra("jumpChat", true).putExtra("jumpMsgId", "consult-1-0-0-0"));
		assertEquals("consult-1-0-0-0", started(ChatActivity.class).getStringExtra("msgId"));
	}
}
