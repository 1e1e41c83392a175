/*
 * Drives the quote screen end to end under Robolectric: setUp starts the app, logs in and opens
 * the screen for id 101 through Navigate, and the test then edits day prices, the commission tab
 * and the extra costs through the real views. Results are read back from the header title, which
 * carries the total, and from toasts. The helpers find rows by their position in the content view,
 * so they rely on open having waited for all five rows.
 */
package org.x.user.bid.price;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.x.TestEnv;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.user.bid.widget.copytab.RoundTabLayout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BidPriceActivityTest {
    /**
     * Replaced by each call to open, so after the first test destroys and reopens the screen,
     * tearDown destroys the new controller.
     */
    ActivityController<BidPriceActivity> controller;
    BidPriceActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.startApp();
        TestEnv.loginApp("provider@travelapp.example", "123456");
        open();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        TestEnv.backend.stop();
    }

    // as a request, the chat's quote tab or a page opens it
    void open() throws Exception {
        Navigate.self.showBidPrice("101");
        // The activity is built from the very intent that showBidPrice started, taken from the
        // application's started-activity queue, and setup takes it through create, start and
        // resume.
        controller = Robolectric.buildActivity(BidPriceActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        activity = controller.get();
        // Until this holds, the row helpers below could index into missing children.
        TestEnv.until(() -> content().getChildCount() == 5);
    }

    ViewGroup content() {
        return activity.findViewById(R.id.bid_price_content);
    }

    // the rows: three days, the commission, the extra costs
    View day(int index, int id) {
        // index is the row's position in the content view (0 to 2 for the days), id the view
        // inside that row.
        return content().getChildAt(index).findViewById(id);
    }

    EditText price(int day) {
        return (EditText) day(day, R.id.quote_price_day_edit);
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString();
    }

    BidPriceInfoAdapter costs() {
        // Group 0 is used below for hotels and group 2 for tickets, as the tests and the ticket
        // toast show.
        ExpandableListView list = content().getChildAt(4).findViewById(R.id.bid_price_info_expandable_view);
        return (BidPriceInfoAdapter) list.getExpandableListAdapter();
    }

    void send() throws Exception {
        // The toast is cleared first so the wait ends only on the toast this click shows; without
        // it a toast from an earlier send would end the wait at once and the assertion would read
        // old text.
        ShadowToast.reset();
        activity.findViewById(R.id.headerPostLabel).performClick();
        TestEnv.until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void pricesTheDaysWithCommissionAndCostsAndSendsTheQuote() throws Exception {
        assertEquals("11月", ((TextView) day(0, R.id.quote_price_day_month_label)).getText().toString());
        assertEquals("12", ((TextView) day(2, R.id.quote_price_day_label)).getText().toString());
        // Entering 1000 on day 0 fills day 2 as well; 3300 here and 2200 after clearing a day both
        // equal the day prices' sum times 1.1 (3000 and 2000).
        price(0).setText("1000");
        assertEquals("1000", price(2).getText().toString());
        assertEquals("合计¥3300", title());
        day(0, R.id.quote_price_day_name_layout).performClick();
        AlertDialog includes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(includes).clickOnItem(0);
        shadowOf(includes).clickOnItem(1);
        includes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so work posted by the dialog's confirm has run before day 2's
        // label is read: the two items picked on day 0 show on day 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("导游,用车", ((TextView) day(2, R.id.quote_price_day_name_label)).getText().toString());

        // The clear action is clicked while day 2's price has focus; with that day empty the total
        // is 2200.
        price(2).requestFocus();
        day(2, R.id.quote_price_action_clear).performClick();
        assertEquals("合计¥2200", title());
        send();
        assertEquals("11月12日的报价不完整", ShadowToast.getTextOfLatestToast());
        // A price of 99.5 still leaves day 2 counted as incomplete, so send refuses with the same
        // toast.
        price(2).setText("99.5");
        send();
        assertEquals("11月12日的报价不完整", ShadowToast.getTextOfLatestToast());
        // The send further down succeeds, so after this copy day 2 counts as complete; with the
        // second commission tab the total is 3150.
        day(2, R.id.quote_price_action_copy).performClick();
        ((RoundTabLayout) day(3, R.id.bid_price_commission_tab_layout)).getTabAt(1).select();
        assertEquals("合计¥3150", title());


        // A null convert view makes the adapter build a fresh group view for the tickets group;
        // its plus button opens the item popup, fetched as the newest popup window.
        ViewGroup ticket = (ViewGroup) costs().getGroupView(2, false, null, content());
        ticket.findViewById(R.id.item_bid_group_pluse).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.bid_pop_item_name_edit)).setText("金阁寺");
        ((EditText) pop.getContentView().findViewById(R.id.bid_pop_item_address_edit)).setText("京都");
        ((EditText) pop.getContentView().findViewById(R.id.bid_pop_item_number_edit)).setText("400");
        pop.getContentView().findViewById(R.id.bid_pop_bottom_save).performClick();
        // Extra costs add to the total as entered: 3150 plus the 400 ticket gives 3550, and
        // deleting it returns to 3150.
        assertEquals("合计¥3550", title());
        costs().getChildView(2, 0, true, null, content()).findViewById(R.id.item_bid_child_delete).performClick();
        assertEquals("合计¥3150", title());
        // The same pop reference is used again; saving with nothing entered gives the empty-fields
        // toast and adds nothing.
        ticket.findViewById(R.id.item_bid_group_pluse).performClick();
        pop.getContentView().findViewById(R.id.bid_pop_bottom_save).performClick();
        assertEquals("门票名称,门票地址,门票价格不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) pop.getContentView().findViewById(R.id.bid_pop_item_name_edit)).setText("金阁寺");
        ((EditText) pop.getContentView().findViewById(R.id.bid_pop_item_address_edit)).setText("京都");
        ((EditText) pop.getContentView().findViewById(R.id.bid_pop_item_number_edit)).setText("300");
        pop.getContentView().findViewById(R.id.bid_pop_bottom_save).performClick();

        send();
        assertEquals("报价已经成功发送给客人！", ShadowToast.getTextOfLatestToast());
        // Reopening from scratch shows the saved quote: 3150 plus the 300 ticket gives 3450, the
        // picked items appear on day 1, and the ticket group holds one item.
        controller.destroy();
        open();
        assertEquals("合计¥3450", title());
        assertEquals("导游,用车", ((TextView) day(1, R.id.quote_price_day_name_label)).getText().toString());
        assertEquals(1, costs().getChildrenCount(2));
    }

    /**
     * A nested popup such as the room type picker becomes the latest one, which is why the hotel
     * test keeps its own reference to the item popup.
     */
    static View latestPop() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    // the room type picker, closed once, then confirmed at its first value
    @Test
    public void aHotelTakesTheRoomTypeConfirmed() throws Exception {
        ((ViewGroup) costs().getGroupView(0, false, null, content())).findViewById(R.id.item_bid_group_pluse).performClick();
        // pop keeps the item editor while latestPop() below returns the picker opened over it.
        View pop = latestPop();
        pop.findViewById(R.id.bid_pop_item_type_action_layout).performClick();
        latestPop().findViewById(R.id.pop_number_picker_cancel).performClick();
        pop.findViewById(R.id.bid_pop_item_type_action_layout).performClick();
        latestPop().findViewById(R.id.pop_number_picker_sure).performClick();
        ((EditText) pop.findViewById(R.id.bid_pop_item_name_edit)).setText("京都酒店");
        ((EditText) pop.findViewById(R.id.bid_pop_item_address_edit)).setText("四条");
        ((EditText) pop.findViewById(R.id.bid_pop_item_number_edit)).setText("500");
        pop.findViewById(R.id.bid_pop_bottom_save).performClick();
        // One item lands under group 0, so the popup still saves after the picker was cancelled
        // once and then confirmed.
        assertEquals(1, costs().getChildrenCount(0));
    }
}
