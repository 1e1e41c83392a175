/*
 * Tests of the topic list screen, plus static helpers that the post and card tests reuse. open
 * builds the screen as the dashboard does. list waits until the shown page's XRecyclerView holds
 * topics, and items reads them by reflection. drag, dragItem and menu send touches and clicks,
 * while text and row find views by their text. Each test's screens are destroyed in finish, after
 * settle has let the pending replies in, and the backend is then stopped.
 */
package org.x.topic.topiclist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.x.TestEnv;
import org.x.core.Context;
import org.x.mobile.Html5Activity;
import org.x.mobile.R;
import org.x.mobile.widget.JZVideoPlayerL;
import org.x.model.TopicListModel;
import org.x.socket.SocketClient;
import org.x.topic.setting.CountryListActivity;
import org.x.topic.setting.CountrySettingActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {
	final List<ActivityController<?>> controllers = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		finish(controllers);
	}

	// ends a test once the lists' replies are in (one after its screen is gone would load pictures for a destroyed one)
	public static void finish(List<ActivityController<?>> controllers) throws Exception {
		settle();
		for (ActivityController<?> controller : controllers) controller.destroy();
		TestEnv.backend.stop();
	}

	// lets the pending replies come in
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	TopicListActivity open() {
		return open(controllers);
	}

	// as the dashboard's "topic-list" item opens it
	public static TopicListActivity open(List<ActivityController<?>> controllers) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class)
				.putExtra("topicCategory", "{ \"category\" : \"亚洲\"}").putExtra("topicContient", "日本");
		ActivityController<TopicListActivity> controller = Robolectric.buildActivity(TopicListActivity.class, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	/**
	 * Each child is either a TextView itself or a row holding one with id item_title. Any other
	 * child ends in a cast or null error.
	 */
	static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			texts.add(((TextView) (child instanceof TextView ? child : child.findViewById(R.id.item_title))).getText().toString());
		}
		return texts;
	}

	// the shown page's list, once it has its topics
	public static XRecyclerView list(TopicListActivity activity) throws Exception {
		ViewPager pager = activity.findViewById(R.id.topic_list_vp);
		TestEnv.until(() -> pager.getAdapter() != null && shown(pager) != null && shown(pager).getAdapter() != null && titles(shown(pager)).size() > 0);
		return shown(pager);
	}

	static XRecyclerView shown(ViewPager pager) {
		// The fragment's view is null until it has been created, and then null is returned so list
		// keeps waiting.
		View page = ((TopicListFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		return page == null ? null : (XRecyclerView) page.findViewById(R.id.topic_list_recy);
	}

	// the topics the list holds (the rows laid out are only those on the screen)
	public static List<TopicListModel.ItemsBean> items(XRecyclerView list) throws ReflectiveOperationException {
		// Both fields are private, and the laid-out rows cover only what fits on the screen. The
		// adapter's item list is the only place that holds every loaded topic.
		Field adapter = XRecyclerView.class.getDeclaredField("adapter"), items = TopicListDataAdapter.class.getDeclaredField("mItems");
		adapter.setAccessible(true);
		items.setAccessible(true);
		return (List<TopicListModel.ItemsBean>) items.get(adapter.get(list));
	}

	public static List<String> titles(XRecyclerView list) throws ReflectiveOperationException {
		List<String> titles = new ArrayList<>();
		for (TopicListModel.ItemsBean item : items(list)) titles.add(item.getTitle());
		return titles;
	}

	/**
	 * A vertical swipe at x 100: down, four moves each a quarter of the way, and up 50 ms later.
	 * From 380 to 20 the moves land at 290, 200, 110 and 20, which is a pull up. From 20 to 380 it
	 * is a pull down.
	 */
	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search for the first view whose text equals the given one. Any view that is not
	 * VISIBLE, including INVISIBLE, is skipped with its whole subtree, and null is returned when
	 * nothing matches.
	 */
	public static View text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Climbs from the text to the list's direct child, which is the row that takes the click. It
	 * fails with a null error when the title is not shown.
	 */
	static View row(RecyclerView list, String title) {
		View view = text(list, title);
		while (view.getParent() != list) view = (View) view.getParent();
		return view;
	}

	static Intent started(Class<?> activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	// the tags, the clocks and weathers of the travel countries, a tag's topics (that country's first) page by page,
	// the banner and the items open their pages; another clock reads the topics again for its country
	@Test
	public void showsTheTopicsOfEachTagUnderTheClocksOfTheTravelCountries() throws Exception {
		TestEnv.startApp();
		TopicListActivity activity = open();
		XRecyclerView list = list(activity);
		assertEquals(Arrays.asList("美食", "购物", "人文", "自然", "亲子"), texts(activity.findViewById(R.id.topic_list_header_indicator)));
		ViewPager clocks = activity.findViewById(R.id.topic_list_header_vp);
		// Two travel countries give two clock pages, and the first one shows Tokyo.
		assertEquals(2, clocks.getAdapter().getCount());
		assertEquals("东京", ((TextView) activity.findViewById(R.id.topic_list_header_weather1).findViewById(R.id.city)).getText().toString());
		assertEquals(Arrays.asList("大阪的夜市", "京都怀石料理", "东京筑地早餐", "曼谷街头小吃"), titles(list));
		// The first page holds four topics. Two pull ups load the next page, giving six, and a
		// third shows the end-of-data text.
		drag(list, 380, 20);
		drag(list, 380, 20);
		TestEnv.until(() -> titles(list).size() == 6);
		assertEquals(Arrays.asList("清迈的咖喱面", "首尔烤肉"), titles(list).subList(4, 6));
		drag(list, 380, 20);
		assertTrue(text(list, "数据加载完毕") != null);

		// Two pull downs bring the list back to the top, where the banner is.
		drag(list, 20, 380);
		drag(list, 20, 380);
		((View) text(list, "春日京都").getParent()).performClick();
		assertEquals("activity/sakura", started(Html5Activity.class).getStringExtra("url"));
		row(list, "大阪的夜市").performClick();
		assertEquals("http://m.travelapp.example/#/topic/t01", started(Html5Activity.class).getStringExtra("url"));

		// Turning to the second clock switches the weather to Bangkok and reloads the topics with
		// that country's first.
		clocks.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("曼谷", ((TextView) activity.findViewById(R.id.topic_list_header_weather1).findViewById(R.id.city)).getText().toString());
		TestEnv.until(() -> "曼谷街头小吃".equals(titles(list(activity)).get(0)));

		text(activity.findViewById(R.id.topic_list_header_indicator), "人文").performClick();
		XRecyclerView videos = list(activity);
		View video = row(videos, "奈良的鹿");
		JZVideoPlayerL player = video.findViewById(R.id.topic_item_video_player);
		video.findViewById(R.id.topic_item_video_play).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
		assertEquals("http://video.travelapp.example/nara.mp4", JZMediaManager.getCurrentDataSource());

		text(activity.findViewById(R.id.topic_list_header_indicator), "美食").performClick();
		// Going back to the first tag keeps the second clock's country order, with Bangkok's topic
		// first.
		assertEquals("曼谷街头小吃", titles(list(activity)).get(0));
	}

	// a long press on the item, then a move that puts it where the target is
	public static void dragItem(RecyclerView list, View from, View to) {
		long t = SystemClock.uptimeMillis();
		float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		float toX = x + to.getLeft() - from.getLeft(), toY = y + to.getTop() - from.getTop();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the plus's menu, then one of its items
	static void menu(TopicListActivity activity, String item) {
		activity.findViewById(R.id.topic_list_nav_right_plus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		row((RecyclerView) menu.findViewById(R.id.pop_list_recy), item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 设置栏目分类: tags removed, added and dragged; the tags shown and their order are kept for the next time
	@Test
	public void theTagsChosenAndTheirOrderAreKept() throws Exception {
		TestEnv.startApp();
		TestEnv.loginApp("guest@travelapp.example", "123456");
		TopicListActivity activity = open();
		list(activity);
		menu(activity, "设置栏目分类");
		View edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		edit.findViewById(R.id.topic_pop_edit_tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView shown = edit.findViewById(R.id.topic_pop_available_tag_recy), hidden = edit.findViewById(R.id.topic_pop_disable_tag_recy);
		// Removing 购物 and 亲子 leaves [美食, 人文, 自然]. Clicking the hidden 购物 appends it, giving [美食,
		// 人文, 自然, 购物], and dragging 自然 onto 美食 gives [自然, 美食, 人文, 购物].
		row(shown, "购物").findViewById(R.id.item_clear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row(shown, "亲子").findViewById(R.id.item_clear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row(hidden, "购物").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dragItem(shown, row(shown, "自然"), row(shown, "美食"));
		// The second click on edit ends editing, and the header's tags must then show the new
		// order.
		edit.findViewById(R.id.topic_pop_edit_tag).performClick();
		List<String> tags = Arrays.asList("自然", "美食", "人文", "购物");
		assertEquals(tags, texts(activity.findViewById(R.id.topic_list_header_indicator)));
		assertEquals(Arrays.asList("亲子"), texts(hidden));

		// The screen is settled and destroyed first, and taken out of controllers so tearDown does
		// not destroy it twice. Reopening must read the same tags back.
		settle();
		controllers.remove(0).destroy();
		activity = open();
		list(activity);
		assertEquals(tags, texts(activity.findViewById(R.id.topic_list_header_indicator)));
	}

	static List<String> countries(RecyclerView rows) {
		List<String> names = new ArrayList<>();
		// The last row is left out because it is not a country. With two countries it is the row
		// at index 2, which the test clicks to add one.
		for (int i = 0; i < rows.getChildCount() - 1; i++) names.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_selected_country_name)).getText().toString());
		return names;
	}

	// hands what the screen finished with to the one that started it
	static void back(Activity from, Activity screen) {
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Like a round trip, but it only opens the screen: the caller ends it later with back, once
	 * the opened screen has finished.
	 */
	static <T extends Activity> T result(Activity from, Class<T> screen, List<ActivityController<?>> controllers) {
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivityForResult().intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	// 自定义旅行国家: the countries of the user's settings; one added from the hot countries, moved up, another deleted;
	// saved, the clocks show them, and the next login reads them again
	@Test
	public void theTravelCountriesAreSetAndKept() throws Exception {
		TestEnv.startApp();
		TestEnv.loginApp("guest@travelapp.example", "123456");
		TopicListActivity activity = open();
		list(activity);
		menu(activity, "自定义旅行国家");
		CountrySettingActivity setting = result(activity, CountrySettingActivity.class, controllers);
		RecyclerView rows = setting.findViewById(R.id.country_setting_recy);
		assertEquals(Arrays.asList("日本", "泰国"), countries(rows));

		// The extra row at index 2 is clicked and then its content, which opens the country list
		// for a result.
		rows.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		rows.getChildAt(2).findViewById(R.id.item_selected_country_content).performClick();
		CountryListActivity pick = result(setting, CountryListActivity.class, controllers);
		row((RecyclerView) pick.findViewById(R.id.recy), "法国").performClick();
		back(setting, pick);
		// The new country is at row 2, and dragging it onto row 0 gives [法国, 日本, 泰国]. Deleting row
		// 1 then leaves [法国, 泰国].
		dragItem(rows, rows.getChildAt(2), rows.getChildAt(0));
		assertEquals(Arrays.asList("法国", "日本", "泰国"), countries(rows));
		rows.getChildAt(1).findViewById(R.id.item_selected_country_del).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> chosen = Arrays.asList("法国", "泰国");
		assertEquals(chosen, countries(rows));

		setting.findViewById(R.id.country_setting_save).performClick();
		// Saving finishes the screen asynchronously, and only then is its result handed back to
		// the list.
		TestEnv.until(setting::isFinishing);
		back(activity, setting);
		ViewPager clocks = activity.findViewById(R.id.topic_list_header_vp);
		// The first clock now shows Paris. Two chosen countries still give two clock pages.
		TestEnv.until(() -> "巴黎".equals(((TextView) activity.findViewById(R.id.topic_list_header_weather1).findViewById(R.id.city)).getText().toString()));
		assertEquals(2, clocks.getAdapter().getCount());

		// The destinations are cleared before logging in again, so the wait proves that the login
		// read the saved countries back from the server.
		Context.self.mDestinations.clear();
		SocketClient.self.login("guest@travelapp.example", "123456");
		TestEnv.until(() -> chosen.equals(Context.self.mDestinations));
	}
}
