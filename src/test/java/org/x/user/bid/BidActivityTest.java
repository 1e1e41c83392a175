/*
 * Exercises BidActivity for a provider account: its header, the to-take and taken request lists,
 * their row buttons and the right-hand menu. setUp fires Navigate.showBid and builds the activity
 * from the intent that call started through an ActivityController, which tearDown destroys before
 * stopping the backend. The helpers reach through the ViewPager's BidFragmentAdapter to each
 * page's BidFragment and its XRecyclerView. Row counts subtract 2 from the adapter's item count to
 * leave only request rows.
 */
package org.x.user.bid;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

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
import org.x.chat.ChatActivity;
import org.x.mobile.Html5Activity;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.user.bid.price.BidPriceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BidActivityTest {
    ActivityController<BidActivity> controller;
    BidActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.startApp();
        TestEnv.loginApp("provider@travelapp.example", "123456");
        Navigate.self.showBid();
        // setup() takes the activity through create, start and resume, so its views are ready when
        // the tests run.
        controller = Robolectric.buildActivity(BidActivity.class, nextStarted()).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        TestEnv.backend.stop();
    }

    static Intent nextStarted() {
        // Takes the next started intent off the queue, so each call sees a newer one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    BidFragment page(int index) {
        return (BidFragment) ((BidFragmentAdapter) ((ViewPager) activity.findViewById(R.id.bid_vp)).getAdapter()).getItem(index);
    }

    XRecyclerView list(int index) {
        return (XRecyclerView) page(index).getScrollableView();
    }

    String tab(int index) {
        // Tabs are the indicator's children, in page order.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.bid_header_indicator)).getChildAt(index)).getText().toString();
    }

    // a row's view; position 0 of the list is its refresh header
    View row(int page, int index, int id) {
        return list(page).findViewHolderForAdapterPosition(index + 1).itemView.findViewById(id);
    }

    @Test
    public void showsMyHeaderAndPagesThroughTheRequests() throws Exception {
        assertEquals("嗨导游", ((TextView) activity.findViewById(R.id.bid_header_user_name)).getText().toString());
        assertEquals("日本·东京", ((TextView) activity.findViewById(R.id.bid_header_user_info)).getText().toString());
        // Four children in the licence layout of this provider's header.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.bid_header_licence_start_layout)).getChildCount());
        TestEnv.until(() -> activity.findViewById(R.id.bid_header_img).getBackground() != null);
        // The tab counts four requests while the first page shows three; the fourth comes with the
        // next page.
        TestEnv.until(() -> tab(0).equals("待抢列表(4)"));
        assertEquals("1个需求等待抢单", ShadowToast.getTextOfLatestToast());
        TestEnv.until(() -> tab(1).equals("已抢列表(1)"));
        // 3 request rows once the 2 extra items are subtracted.
        assertEquals(3, list(0).getAdapter().getItemCount() - 2);
        assertEquals("京都赏枫三日", ((TextView) row(0, 0, R.id.item_bid_title)).getText().toString());

        // Loading more brings the fourth request, 北海道滑雪, as row 3.
        page(0).onLoadMore();
        TestEnv.until(() -> list(0).getAdapter().getItemCount() - 2 == 4);
        assertEquals("北海道滑雪", ((TextView) row(0, 3, R.id.item_bid_title)).getText().toString());
    }

    @Test
    public void aRequestTakenGoesToThePriceScreenAndShowsAsTaken() throws Exception {
        TestEnv.until(() -> list(0).getAdapter().getItemCount() - 2 == 3);
        row(0, 0, R.id.item_bid_btn).performClick();
        // peek waits without consuming, so nextStarted() below still returns the price screen.
        TestEnv.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent price = nextStarted();
        assertEquals(BidPriceActivity.class.getName(), price.getComponent().getClassName());
        // The price screen gets the request's id as a string.
        assertEquals("101", price.getStringExtra("requireId"));

        list(1).refresh();
        // After the refresh the taken tab reads 已抢列表(1,1) and the list holds two rows.
        TestEnv.until(() -> tab(1).equals("已抢列表(1,1)"));
        assertEquals(2, list(1).getAdapter().getItemCount() - 2);
        row(1, 1, R.id.item_bid_btn).performClick();
        TestEnv.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The second taken row's button opens the check page for bid 104002.
        assertTrue(nextStarted().getStringExtra("url").endsWith("/bidcheck/104002"));
    }

    @Test
    public void theRowActionsOpenTheirPagesOrSayWhyNot() throws Exception {
        TestEnv.until(() -> list(0).getAdapter().getItemCount() - 2 == 3);
        row(0, 1, R.id.item_bid_btn).performClick();
        // Row 1 was taken by someone else, so no screen opens, only the toast.
        assertEquals("来晚了，已经被抢走了!", ShadowToast.getTextOfLatestToast());
        row(0, 2, R.id.item_bid_guest_demand_btn).performClick();
        // Row 2 is already closed; its demand button refuses with its own toast.
        assertEquals("已经成交，不能再抢了!", ShadowToast.getTextOfLatestToast());

        row(0, 0, R.id.item_bid_guest_demand_btn).performClick();
        TestEnv.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Chat about request 101 uses msgId require-101.
        assertEquals("require-101", chat.getStringExtra("msgId"));

        row(0, 0, R.id.item_bid_guest_data_btn).performClick();
        // Unlike the chat, this page starts at once, so no wait comes first.
        assertTrue(nextStarted().getStringExtra("url").endsWith("i/1"));
        // Clicking the row itself, position 1, opens the demand page for request 101.
        list(0).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent demand = nextStarted();
        assertEquals(Html5Activity.class.getName(), demand.getComponent().getClassName());
        assertTrue(demand.getStringExtra("url").endsWith("#/demand/101"));
    }

    @Test
    public void theMenuSetsMyScheduleAndMyServices() throws Exception {
        activity.findViewById(R.id.bid_nav_right_plus).performClick();
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list_recy);
        // The menu fills asynchronously; item 2 existing means items 1 and 2 can both be clicked.
        TestEnv.until(() -> menu.findViewHolderForAdapterPosition(2) != null);
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(CalendarActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.bid_nav_right_plus).performClick();
        // The menu is opened again, and its item 2 opens this provider's own page, i/2.
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(nextStarted().getStringExtra("url").endsWith("i/2"));
    }
}
