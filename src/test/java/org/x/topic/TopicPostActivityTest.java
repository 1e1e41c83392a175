/*
 * Robolectric tests of the topic post screen. setUp starts the app, logs in, grants camera and
 * storage permissions and opens the screen with the tag, category and country extras. To pick
 * pictures, the tests write temporary files and pass their paths through the imagepicker.files
 * system property, then run the picker screen and feed its result back through receiveResult. One
 * test covers the screen's own checks, editing the picture grid, the upload and the post. The
 * other covers the retry after failed uploads. Every controller built here goes into controllers,
 * which tearDown hands to TopicListActivityTest.finish.
 */
package org.x.topic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.imnjh.imagepicker.activity.PhotoPickerActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.x.TestEnv;
import org.x.mobile.R;
import org.x.model.TopicListModel;
import org.x.topic.topiclist.TopicListActivityTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicPostActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Every controller built by start is kept here, so tearDown can destroy each one after the
	 * pending replies have come in.
	 */
	final List<ActivityController<?>> controllers = new ArrayList<>();
	TopicPostActivity activity;

	@Before
	public void setUp() throws Exception {
		TestEnv.startApp();
		TestEnv.loginApp("guest@travelapp.example", "123456");
		// The permissions are granted before the screen starts, so the shadow application already
		// reports them as held when the screen or the picker checks.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// as the topic list's menu opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicPostActivity.class).putExtra("tag", "美食").putExtra("category", "亚洲").putExtra("contient", "日本");
		activity = start(TopicPostActivity.class, intent);
	}

	@After
	public void tearDown() throws Exception {
		// pick sets this property on the JVM, so it is cleared here to keep it out of the next
		// test.
		System.clearProperty("imagepicker.files");
		TopicListActivityTest.finish(controllers);
	}

	<T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be clicked as soon as this returns.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	// the screen it opens for a result runs, and what it finishes with comes back
	void roundTrip(Class<? extends Activity> screen) {
		// Idling first runs the work posted by the click, so the for-result start is recorded.
		// getNextStartedActivityForResult consumes that record, so each round trip sees the next
		// start.
		shadowOf(Looper.getMainLooper()).idle();
		roundTripDone(start(screen, shadowOf(activity).getNextStartedActivityForResult().intent));
	}

	void roundTripDone(Activity opened) {
		// Whatever result code and intent the opened screen finished with go to the post screen's
		// onActivityResult. The opened screen's own intent tells which start they answer.
		shadowOf(activity).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	RecyclerView pictures() {
		return activity.findViewById(R.id.topic_post_img_recy);
	}

	/**
	 * Each file's content is its own name, so uploaded can later read the stored bytes back as the
	 * picture's name. The grid's last cell is clicked, and the picker screen it opens is run as a
	 * round trip.
	 */
	void pick(String... names) throws Exception {
		List<String> paths = new ArrayList<>();
		for (String name : names) {
			File file = new File(folder.getRoot(), name);
			Files.write(file.toPath(), name.getBytes());
			paths.add(file.getPath());
		}
		System.setProperty("imagepicker.files", String.join(",", paths));
		RecyclerView pictures = pictures();
		pictures.getChildAt(pictures.getChildCount() - 1).performClick();
		roundTrip(PhotoPickerActivity.class);
	}

	/**
	 * Walks the view tree depth-first, parent before children. It collects the text of every
	 * TextView, including subclasses such as buttons, so a dialog's lines can be matched whatever
	 * layout holds them.
	 */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		if (root instanceof TextView) texts.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return texts;
	}

	void write(String title, String content) {
		((EditText) activity.findViewById(R.id.topic_post_title)).setText(title);
		((EditText) activity.findViewById(R.id.topic_post_content)).setText(content);
	}

	// what was put to OSS for each picture of the topic, in its order
	static List<String> uploaded(TopicListModel.ItemsBean topic) {
		List<String> names = new ArrayList<>();
		for (TopicListModel.ItemsBean.PicturesBean picture : topic.getPictures()) {
			String key = picture.getPicture().replace("http://img.travelapp.example/", "");
			names.add(new String(TestEnv.backend.objects.get(Backend.objectKey("http://oss.travelapp.example/" + key))));
		}
		return names;
	}

	// the screen's own checks first; then pictures picked, one deleted in the preview, one on the grid, the rest
	// reordered; each put to OSS and recorded, then the topic posted: it shows in its tag's list
	@Test
	public void postsATopicWithItsPictures() throws Exception {
		// Submitting an empty form must show all three numbered checks in one dialog.
		activity.findViewById(R.id.topic_post_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("1. 标题一定要填写", "2. 旅行体验一定要填写", "3. 至少选择一张图片")));
		ShadowDialog.getLatestDialog().dismiss();

		write("深夜食堂", "新宿的小店");
		// Four pictures are picked, so the grid holds a, b, c and d.
		pick("a.jpg", "b.jpg", "c.jpg", "d.jpg");
		pictures().getChildAt(1).findViewById(R.id.item_topic_post_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// peek leaves the start recorded. Position 1 is b, so the preview reads 2/4.
		Activity preview = start(TopicPostPreviewImgActivity.class, shadowOf(activity).peekNextStartedActivityForResult().intent);
		assertEquals("2/4", ((TextView) preview.findViewById(R.id.topic_post_preview_page)).getText().toString());
		preview.findViewById(R.id.topic_post_preview_del).performClick();
		// Deleting b in the preview and handing the result back leaves a, c, d. The grid's delete
		// on position 2 then removes d, leaving a, c. Dragging c onto a gives c, a.
		roundTripDone(preview);
		pictures().getChildAt(2).findViewById(R.id.item_topic_post_del).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TopicListActivityTest.dragItem(pictures(), pictures().getChildAt(1), pictures().getChildAt(0));
		// Three cells: the two pictures left plus the cell that opens the picker.
		assertEquals(3, pictures().getChildCount());

		activity.findViewById(R.id.topic_post_submit).performClick();
		TestEnv.until(() -> "发布成功，感谢分享".equals(ShadowToast.getTextOfLatestToast()));
		// The screen is expected to finish on a delayed step after the toast, so the main looper
		// is run a second ahead first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());

		// The new topic must appear in its tag's list, with its content and its pictures uploaded
		// in the reordered grid order, c then a.
		XRecyclerView list = TopicListActivityTest.list(TopicListActivityTest.open(controllers));
		TopicListModel.ItemsBean topic = TopicListActivityTest.items(list).get(TopicListActivityTest.titles(list).indexOf("深夜食堂"));
		assertEquals("新宿的小店", topic.getContent());
		assertEquals(Arrays.asList("c.jpg", "a.jpg"), uploaded(topic));
	}

	// uploads that failed are offered again; the screen stays masked while the retry runs, which ends in the post
	@Test
	public void failedUploadsAreRetriedThenPosted() throws Exception {
		write("清晨的筑地", "金枪鱼拍卖");
		pick("e.jpg", "f.jpg");
		// The handler registered under 318 is taken out, so the calls it served get no handler
		// while the first submit runs. The test expects that submit to end in the failure dialog.
		Backend.Handler record = TestEnv.backend.funcs.remove(318);
		activity.findViewById(R.id.topic_post_submit).performClick();
		// The check waits for an AlertDialog in particular that is showing, since other dialogs
		// can be the latest one while the upload runs.
		TestEnv.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("有图片上传失败，是否重新上传？"));
		// The handler is put back before the retry is accepted, so the second attempt succeeds and
		// the post goes through.
		TestEnv.backend.funcs.put(318, record);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The mask is checked right after the retry starts, before the success toast is awaited.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.topic_post_mask).getVisibility());
		TestEnv.until(() -> "发布成功，感谢分享".equals(ShadowToast.getTextOfLatestToast()));
	}
}
