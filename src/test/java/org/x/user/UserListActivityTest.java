/*
 * Drives UserListActivity under Robolectric against the TestEnv backend, covering paging,
 * bottom-tab switching, row buttons, comment sending and album editing. Each test logs in as the
 * guest in setUp, opens a list through open(), and finds rows by the title text they show.
 * Assertions read both the screen and TestEnv.backend.seed, which holds the data the backend
 * serves, so writes made through the UI are checked where they land. tearDown resets the paid flag
 * and the imagepicker.files property, closes every screen and stops the backend, so no test leaves
 * state for the next one.
 */
package org.x.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.imnjh.imagepicker.activity.PhotoPickerActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.x.Screens;
import org.x.TestEnv;
import org.x.chat.ChatActivity;
import org.x.core.HUD;
import org.x.mobile.Html5Activity;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.mobile.wxapi.WXEntryActivity;
import org.x.mobile.wxapi.WXPayEntryActivity;
import org.x.user.bid.BidActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
    /**
     * The activity under test; open() replaces it, so a second open() in one test moves every
     * helper to the new list.
     */
    UserListActivity list;
    RecyclerView rows;
    /**
     * A field rather than a local, because the wait lambdas below assign to it and a lambda cannot
     * assign a local variable.
     */
    Intent next;

    @Before
    public void setUp() throws Exception {
        TestEnv.startApp();
        TestEnv.loginApp("guest@travelapp.example", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setPaid(true) from the payment test and the picker file from the album test, so a
        // later test sees neither.
        WXAPIFactory.setPaid(false);
        System.clearProperty("imagepicker.files");
        Screens.closeAll();
        TestEnv.backend.stop();
    }

    // opens a list as the portal does
    void open(String label, String uri) throws Exception {
        Navigate.self.showUserList(new BasicDBObject("label", label).append("action", "go").append("uri", uri));
        // Screens.started() yields the intent Navigate just fired, and opening it makes that
        // UserListActivity the list under test.
        list = Screens.open(UserListActivity.class, Screens.started());
        rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        // Rows arrive asynchronously; without this wait, row() and Screens.find would search an
        // empty list.
        TestEnv.until(() -> rows.getAdapter().getItemCount() > 2);
    }

    View root() {
        return list.getWindow().getDecorView();
    }

    // the row of the list whose title is given
    View row(String title) {
        // Screens.find gives the view showing the title, which may sit deep inside a row; the
        // title is also the failure message if nothing matches.
        View view = Screens.find(rows, title);
        assertNotNull(title, view);
        while (view.getParent() != rows) view = (View) view.getParent();
        return view;
    }

    BasicDBObject stored(String list, int index) {
        // Reads seed.userLists[list].rows[index]; changing this object changes what the backend
        // serves afterwards.
        BasicDBObject lists = (BasicDBObject) TestEnv.backend.seed.get("userLists");
        return (BasicDBObject) ((BasicDBList) ((BasicDBObject) lists.get(list)).get("rows")).get(index);
    }

    String title() {
        return ((TextView) list.findViewById(R.id.headerTitle)).getText().toString();
    }

    @Test
    public void aListPagesAndItsBottomNavigationSwitchesLists() throws Exception {
        // Done before open() so the backend already serves the stripped row when the second page
        // is fetched.
        stored("orders", 3).removeField("buttons"); // a row of the second page comes without buttons
        open("全部订单", "name=orders");
        assertEquals("全部订单", title());
        assertNotNull(Screens.find(rows, "大阪美食三日"));
        assertEquals("¥3800", ((TextView) row("东京五日游").findViewById(R.id.personal_list_item_title_price)).getText().toString());
        // 北海道滑雪 is on the second page, so it must be absent until the list pages.
        assertEquals(null, Screens.find(rows, "北海道滑雪"));
        // Scrolling far past the end, letting the main looper lay out, then reporting the idle
        // state at the bottom is what leads to the second page, as the wait below checks.
        rows.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestEnv.until(() -> Screens.find(rows, "北海道滑雪") != null);

        // Position 1 is the first order, position 0 being the list's refresh header; its holder is
        // kept to be rebound later.
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(1);
        Screens.click(root(), "评价(1)");
        // Both conditions are needed: a comment row present and the order row gone proves the list
        // was swapped rather than appended to.
        TestEnv.until(() -> Screens.find(rows, "京都赏枫") != null && Screens.find(rows, "东京五日游") == null);
        assertEquals("全部评价", title());
        // the first order's view, recycled for a row without a link as a RecyclerView does, opens nothing
        rows.getAdapter().onBindViewHolder(first, 1);
        Screens.click(first.itemView, "京都赏枫");
        // Nothing was started by the click.
        assertNull(Screens.started());
    }

    @Test
    public void aListThatFailsToLoadSaysSo() throws Exception {
        open("全部订单", "name=orders");
        // The list has already loaded, so only the refresh below meets the stopped backend.
        TestEnv.backend.stop();
        ((XRecyclerView) rows).refresh();
        TestEnv.until(() -> Screens.texts(root()).contains("重试"));
    }

    @Test
    public void theRowsButtonsPayChatShareAndBid() throws Exception {
        open("待支付", "name=orders&status=待支付");
        Screens.click(row("东京五日游"), "东京五日游");
        Intent page = Screens.started();
        assertEquals(Html5Activity.class.getName(), page.getComponent().getClassName());
        // Tapping the title opens the order's page in Html5Activity, with order o1 in the URL.
        assertEquals("http://localhost:20136/#/order/o1", page.getStringExtra("url"));
        Screens.click(row("东京五日游"), "嗨导游");
        assertEquals("http://localhost:20136/#/i/2", Screens.started().getStringExtra("url"));
        Screens.click(row("东京五日游"), "聊天");
        Intent chat = Screens.started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat for order o1 is opened with msgId m-o1.
        assertEquals("m-o1", chat.getStringExtra("msgId"));
        Screens.click(row("东京五日游"), "分享");
        // Sharing starts its screen asynchronously, so the test waits for the intent rather than
        // reading it at once.
        TestEnv.until(() -> (next = Screens.started()) != null);
        assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());

        Screens.click(row("东京五日游"), "支付");
        // With the paid flag left false, choosing 支付宝 ends in the 支付失败 toast.
        Screens.click(Screens.dialog(), "支付宝");
        TestEnv.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        WXAPIFactory.setPaid(true);
        Screens.click(row("大阪美食三日"), "支付");
        Screens.click(Screens.dialog(), "微信支付");
        TestEnv.until(() -> (next = Screens.started()) != null);
        // The pay intent is opened by the test itself so WXPayEntryActivity runs and reports back
        // to the list.
        Screens.open(WXPayEntryActivity.class, next);
        // Success needs both the toast and the HUD gone, so the payment flow has fully finished
        // before the row is checked.
        TestEnv.until(() -> "支付成功!".equals(ShadowToast.getTextOfLatestToast()) && !HUD.instance.isShowing());
        assertNotNull(Screens.find(rows, "大阪美食三日"));

        // A second list in the same test; open() replaces list and rows.
        open("已支付", "name=orders&status=已支付");
        Screens.click(row("京都赏枫"), "抢单");
        assertEquals(BidActivity.class.getName(), Screens.started().getComponent().getClassName());
    }

    @Test
    public void aCommentIsSentFromItsRow() throws Exception {
        open("待评价", "name=comments");
        // With the review field empty the submit is refused with 请输入内容.
        Screens.click(row("京都赏枫"), "提交评价");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) row("京都赏枫").findViewById(R.id.personal_list_item_review)).setText("红叶很美");
        Screens.click(row("京都赏枫"), "提交评价");
        TestEnv.until(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        // The text typed into the row is what the backend stored as the comment's content.
        assertEquals("红叶很美", stored("comments", 0).getString("content"));
        // the list refreshes after the comment, and is empty for a moment
        TestEnv.until(() -> Screens.find(rows, "京都赏枫") != null
                && row("京都赏枫").findViewById(R.id.personal_list_item_review).getVisibility() == View.GONE);
    }

    @Test
    public void aRowsPicturesAreAddedDeletedAndReordered() throws Exception {
        // Camera and storage permissions are granted up front so the picture flow runs without
        // asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fuji.jpg");
        Files.write(photo.toPath(), new byte[]{4, 5, 6});
        // imagepicker.files names the three-byte file that the PhotoPickerActivity built below
        // hands back as the picked photo.
        System.setProperty("imagepicker.files", photo.getPath());
        open("我的相册", "name=pictures");
        // a tab tapped before: the row still shows the pictures added
        Screens.click(root(), "相册(1)");
        // Switching tabs reloads the list, so rows are awaited again before the album is read.
        TestEnv.until(() -> rows.getAdapter().getItemCount() > 2);
        RecyclerView grid = (RecyclerView) row("东京之旅").findViewById(R.id.personal_list_item_picGrid);
        // Three items: the album's two stored pictures plus the add item that ends the grid.
        assertEquals(3, grid.getAdapter().getItemCount());

        // Child 2 is the add item; clicking it starts the picker for a result.
        grid.getChildAt(2).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, asked.intent).create().get();
        // Robolectric does not route results itself, so the picker's result code and intent are
        // fed back to the list by hand.
        shadowOf(list).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The stored album grows from two pictures to three and the HUD is gone once the upload is
        // done.
        TestEnv.until(() -> ((BasicDBList) stored("pictures", 0).get("pictures")).size() == 3 && !HUD.instance.isShowing());
        // Four children: three pictures plus the add item.
        TestEnv.until(() -> ((RecyclerView) row("东京之旅").findViewById(R.id.personal_list_item_picGrid)).getChildCount() == 4);
        // The new picture is appended, so it is read from index 2 of the stored list.
        String added = ((BasicDBObject) ((BasicDBList) stored("pictures", 0).get("pictures")).get(2)).getString("picture");

        UserListPictureAdapter pictures = (UserListPictureAdapter) ((RecyclerView) row("东京之旅").findViewById(R.id.personal_list_item_picGrid)).getAdapter();
        // Moving item 2 to 0 puts the new picture first; the wait checks that the backend's order
        // follows.
        pictures.onItemMove(2, 0);
        TestEnv.until(() -> added.equals(((BasicDBObject) ((BasicDBList) stored("pictures", 0).get("pictures")).get(0)).getString("picture")));

        grid = (RecyclerView) row("东京之旅").findViewById(R.id.personal_list_item_picGrid);
        // After the move the order is new, first, second; deleting child 1 removes the original
        // first picture, leaving the new one and then 1/b.jpg.
        grid.getChildAt(1).findViewById(R.id.personal_pic_grid_item_button).performClick();
        Screens.click(Screens.dialog(), "确定");
        TestEnv.until(() -> ((BasicDBList) stored("pictures", 0).get("pictures")).size() == 2);
        assertEquals(added, ((BasicDBObject) ((BasicDBList) stored("pictures", 0).get("pictures")).get(0)).getString("picture"));
        assertEquals("1/b.jpg", ((BasicDBObject) ((BasicDBList) stored("pictures", 0).get("pictures")).get(1)).getString("picture"));
        assertFalse(HUD.instance.isShowing());
    }

    // a row's view that showed an album taking edits, recycled for one that does not as a RecyclerView does
    @Test
    public void anAlbumNotEditableKeepsItsPicturesInPlace() throws Exception {
        ((BasicDBList) ((BasicDBObject) ((BasicDBObject) TestEnv.backend.seed.get("userLists")).get("pictures")).get("rows"))
                .add(BasicDBObject.parse("{userId: 1, id: 'p2', title: '大阪之旅', pictures: [{picture: '1/c.jpg'}, {picture: '1/d.jpg'}]}"));
        open("我的相册", "name=pictures");
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(1);
        // The holder of the first album is rebound to position 2, the added album.
        rows.getAdapter().onBindViewHolder(holder, 2);
        // Idling lets the picture grid lay out its new children before they are touched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) holder.itemView.findViewById(R.id.personal_list_item_picGrid);
        View picture = grid.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Presses the middle of the first picture and holds it for a second, longer than a long
        // press needs.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picture.getWidth() / 2f, picture.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moves the finger one and a half picture widths to the right; a picture that could be
        // dragged would follow it.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, picture.getWidth() * 1.5f, picture.getHeight() / 2f, 0));
        assertEquals(0f, picture.getTranslationX(), 0f);
    }
}
