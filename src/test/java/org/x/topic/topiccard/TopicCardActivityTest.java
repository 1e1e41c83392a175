/*
 * Flips through the cover-story cards and acts on one of them: like, talk, open, share, favourite,
 * then choose a tag and post. started checks which screen was opened last. likes reads a topic's
 * like count back through the topics service, so the test can wait for the backend to reflect a
 * like or an unlike.
 */
package org.x.topic.topiccard;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kennyc.bottomsheet.BottomSheet;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.x.TestEnv;
import org.x.chat.ChatActivity;
import org.x.mobile.Html5Activity;
import org.x.mobile.LoginActivity;
import org.x.mobile.R;
import org.x.rpc.ServiceFactory;
import org.x.topic.TopicPostActivity;
import org.x.topic.topiclist.TopicListActivityTest;
import org.x.views.flipview.FlipView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicCardActivityTest {
	final List<ActivityController<?>> controllers = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		TopicListActivityTest.finish(controllers);
	}

	/**
	 * Idling lets posted clicks start their screens. getNextStartedActivity consumes the record,
	 * so successive calls see successive starts, and the assert compares class names.
	 */
	static Intent started(Class<?> activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	// the likes the stand-in counts for a topic, as the topic list reads them
	static int likes(String id) throws Exception {
		BasicDBObject page = ServiceFactory.readTopicsCountry2("", "", 0, 1, "亚洲", new BasicDBObject("category", "亚洲")).execute().body();
		for (Object item : (BasicDBList) page.get("items")) {
			if (id.equals(((BasicDBObject) item).getString("id"))) return ((BasicDBList) ((BasicDBObject) item).get("likes")).size();
		}
		return -1;
	}

	// the cover stories with pictures as flip cards; like (after a login), talk, share, favourite, the content; the
	// title's tags choose the tag a new cover story is posted under
	@Test
	public void flipsThroughTheCoverStoriesAndActsOnThem() throws Exception {
		// The app starts without a login, so the first like must open the login screen.
		TestEnv.startApp();
		// as the dashboard's "topic-card" item opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCardActivity.class)
				.putExtra("topicCategory", "{ \"category\" : \"亚洲\"}").putExtra("topicContient", "日本");
		ActivityController<TopicCardActivity> controller = Robolectric.buildActivity(TopicCardActivity.class, intent).setup();
		controllers.add(controller);
		TopicCardActivity activity = controller.get();
		FlipView cards = activity.findViewById(R.id.topic_card_layout);
		// The cards are filled from an asynchronous reply, so the test waits for the first one.
		TestEnv.until(() -> cards.getChildCount() > 0);
		View card = cards.getChildAt(0);
		assertEquals("大阪的夜市", ((TextView) card.findViewById(R.id.topic_card_title)).getText().toString());
		// Page numbers are 1-based: the first of three cards reads 1/3.
		assertEquals("1/3", ((TextView) card.findViewById(R.id.topic_card_page_num)).getText().toString());
		assertEquals("曼谷街头小吃", ((TextView) cards.getChildAt(1).findViewById(R.id.topic_card_title)).getText().toString());

		card.findViewById(R.id.topic_card_like).performClick();
		started(LoginActivity.class);
		TestEnv.loginApp("guest@travelapp.example", "123456");
		// After the login the same button likes for real. It is selected at once, and the backend
		// count follows asynchronously.
		card.findViewById(R.id.topic_card_like).performClick();
		assertTrue(card.findViewById(R.id.topic_card_like).isSelected());
		TestEnv.until(() -> likes("t01") == 1);
		// A second click on the liked button takes the like back, and the count returns to 0.
		card.findViewById(R.id.topic_card_like).performClick();
		TestEnv.until(() -> likes("t01") == 0);

		card.findViewById(R.id.topic_card_talk).performClick();
		// The chat is opened with a message id built from the topic id t01.
		assertEquals("topic-2-t01-0-0", started(ChatActivity.class).getStringExtra("msgId"));
		card.performClick();
		assertEquals("http://m.travelapp.example/#/topic/t01", started(Html5Activity.class).getStringExtra("url"));
		card.findViewById(R.id.topic_card_share).performClick();
		assertEquals("大阪的夜市", ((BottomSheet) ShadowDialog.getLatestDialog()).data().getString("pageTitle"));
		ShadowDialog.getLatestDialog().dismiss();
		card.findViewById(R.id.topic_card_favorite).performClick();
		assertEquals("大阪的夜市", ((BottomSheet) ShadowDialog.getLatestDialog()).data().getString("pageTitle"));
		ShadowDialog.getLatestDialog().dismiss();

		card.findViewById(R.id.topic_card_nav_title).performClick();
		View tags = activity.findViewById(R.id.topic_card_tag_parent);
		assertEquals(View.VISIBLE, tags.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		View food = TopicListActivityTest.text(tags, "美食");
		while (food.getParent() != activity.findViewById(R.id.topic_card_tag_recy)) food = (View) food.getParent();
		food.performClick();
		// Choosing a tag hides the panel, and the plus then opens the post screen with that tag
		// and the source flag set.
		assertEquals(View.GONE, tags.getVisibility());
		card.findViewById(R.id.topic_card_nav_right_plus).performClick();
		Intent post = started(TopicPostActivity.class);
		assertEquals("美食", post.getStringExtra("tag"));
		assertTrue(post.getBooleanExtra("source", false));
	}
}
