/*
 * Exercises the destination search screen with screens built by Robolectric controllers, each
 * collected and finished in tearDown. The open helper launches the screen as the dashboard's
 * search icon does. The searched helper runs pending main-looper work and returns the url of the
 * Html5Activity a pick started. The row helper finds the clickable list item around a text. The
 * single test opens several screens in turn, so history kept by one pick shows up in the next
 * screen.
 */
package org.x.mobile;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.x.TestEnv;
import org.x.topic.topiclist.TopicListActivityTest;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * Every screen from open is added here so tearDown can finish all of them, including the ones
	 * opened mid-test.
	 */
	final List<ActivityController<?>> controllers = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		TopicListActivityTest.finish(controllers);
	}

	// as the dashboard's search icon opens it
	SearchActivity open() {
		// The extra key is spelled "searchContient", and the screen reads it by that exact name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchContient", "日本");
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	// the trip search page a pick opens, and the search screen closes
	static String searched(SearchActivity activity) {
		// Idling the main looper runs the posted start and finish before they are asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// getNextStartedActivity removes the intent from the queue, so each call to searched sees
		// the next pick's start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Html5Activity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	/**
	 * The text must appear inside a RecyclerView row under list. The loop climbs from the text
	 * view to the child whose parent is the RecyclerView, which is the item view that takes the
	 * click.
	 */
	static View row(View list, String text) {
		View view = TopicListActivityTest.text(list, text);
		while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
		return view;
	}

	// the hot list; matches while typing; a pick opens its trip search and is kept in the history, which can be
	// picked again and cleared; the keyboard's search looks for what was typed as a city
	@Test
	public void searchesADestination() throws Exception {
		TestEnv.startApp();
		SearchActivity activity = open();
		View hot = activity.findViewById(R.id.search_hot_recy);
		TestEnv.until(() -> TopicListActivityTest.text(hot, "首尔") != null);
		assertTrue(TopicListActivityTest.text(hot, "热门搜索") != null);
		// Nothing has been picked yet in this run, so the hot list shows no history header.
		assertNull(TopicListActivityTest.text(hot, "历史搜索"));

		((EditText) activity.findViewById(R.id.search_bar_input)).setText("京");
		View matches = activity.findViewById(R.id.search_match_recy);
		TestEnv.until(() -> matches.getVisibility() == View.VISIBLE && TopicListActivityTest.text(matches, "京都") != null);
		assertTrue(TopicListActivityTest.text(matches, "东京") != null);
		row(matches, "京都").performClick();
		// A city pick gives segment 1 with the city's slug, so 京都 gives "/#/search/1/kyoto". The
		// typed search at the end gives segment 2 with the raw text.
		assertEquals("http://localhost:20136/#/search/1/kyoto", searched(activity));

		// A fresh screen shows that the pick of 京都 was kept and can be picked again from the
		// history.
		activity = open();
		View history = activity.findViewById(R.id.search_history_layout);
		TestEnv.until(() -> TopicListActivityTest.text(history, "京都") != null);
		TopicListActivityTest.text(history, "京都").performClick();
		assertEquals("http://localhost:20136/#/search/1/kyoto", searched(activity));

		activity = open();
		View hot2 = activity.findViewById(R.id.search_hot_recy);
		TestEnv.until(() -> TopicListActivityTest.text(hot2, "首尔") != null);
		row(hot2, "首尔").performClick();
		assertEquals("http://localhost:20136/#/search/1/seoul", searched(activity));

		activity = open();
		activity.findViewById(R.id.search_history_clear).performClick();
		// Clearing empties the history and hides its whole section.
		assertEquals(View.GONE, activity.findViewById(R.id.search_history_parent).getVisibility());
		EditText input = activity.findViewById(R.id.search_bar_input);
		input.setText("大阪");
		// Calling onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("http://localhost:20136/#/search/2/大阪", searched(activity));
	}
}
