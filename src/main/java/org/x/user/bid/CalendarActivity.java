/*
 * Lets the user mark ranges of days in the coming year with one of two states and save them to the
 * server. initData loads the saved schedule into mServiceCalendarResult, keyed by "d" plus the day
 * of the year, and the cell customization rule strikes out each day whose state is non-zero.
 * Dragging a range opens an action dialog. The chosen state is written into that map for display
 * and into mSaveCalendarReq, which collects only the edits. Save sends the collected request,
 * while reset restores a copy of the loaded schedule and starts an empty request.
 */
package org.x.user.bid;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mongodb.BasicDBObject;
import com.skyline.widget.dialog.ActionDialog;
import com.telerik.android.common.Procedure;
import com.telerik.widget.calendar.CalendarAdapter;
import com.telerik.widget.calendar.CalendarCell;
import com.telerik.widget.calendar.CalendarCellType;
import com.telerik.widget.calendar.CalendarSelectionMode;
import com.telerik.widget.calendar.CalendarStyles;
import com.telerik.widget.calendar.RadCalendarView;
import com.telerik.widget.calendar.ScrollMode;
import com.telerik.widget.calendar.decorations.CircularRangeDecorator;

import java.util.Calendar;
import java.util.List;

import org.x.core.HUD;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.rpc.Request;
import org.x.rpc.ServiceFactory;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalendarActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    private static final String TAG = CalendarActivity.class.getSimpleName();

    private static final int BACKGROUND_COLOR = 0xFFFFFFFF;// 日历的背景色
    private static final int SELECTION_COLOR_MAIN = 0xFFA6E670;// 日历的主要区域颜色
    private static final int SELECTION_COLOR_SECONDARY = 0xFFBAF18B;// 日历的辅助区域颜色

    private RadCalendarView mCalendarView;

    private TextView mRest;
    private TextView mSave;
    private ActionDialog mActionDialog;
    private ImageButton mPreMonth;
    private ImageButton mNextMonth;

    /**
     * Map that the cell rule reads on every redraw. Local edits are appended here too, so they
     * show before saving.
     */
    private BasicDBObject mServiceCalendarResult = new BasicDBObject();//保存从云端获取的档期
    /**
     * Snapshot of the last loaded schedule. Reset copies from it, so edits to the live map never
     * reach it.
     */
    private BasicDBObject mOriginalServiceCalendarResult = new BasicDBObject();//保存从云端获取的档期原始数据
    /**
     * Holds only the days changed since the last load or reset, and is replaced with a new request
     * on reset.
     */
    private Request mSaveCalendarReq = Request.me(310);//保存档期的Req

    @Override
    protected int getContentView() {
        return R.layout.activity_calendar;
    }

    @Override
    protected void initView() {
        setSwipeBackEnable(false);
        header.setTitle("设置档期");
        mCalendarView = (RadCalendarView) UI.findView(this, R.id.calendar_view);
        mRest = (TextView) UI.findView(this, R.id.calendar_rest);
        mSave = (TextView) UI.findView(this, R.id.calendar_save);
        mPreMonth = (ImageButton)UI.findView(this,R.id.calendar_pre_month);
        mNextMonth = (ImageButton)UI.findView(this,R.id.calendar_next_month);

        // Selectable dates run from now to one year ahead, as computed by getMaxDataMills.
        mCalendarView.setMinDate(Calendar.getInstance().getTimeInMillis());
        mCalendarView.setMaxDate(getMaxDataMills());
        mCalendarView.setShowTitle(true);
        mCalendarView.setShowGridLines(false);
        mCalendarView.setHorizontalScroll(true);
        // Months change only through the previous and next buttons in handleClick. Scrolling and
        // the gestures that switch display mode are turned off, so the view stays on one month.
        mCalendarView.setScrollMode(ScrollMode.None);
        mCalendarView.getGestureManager().setSwipeUpToChangeDisplayMode(false);
        mCalendarView.getGestureManager().setPinchCloseToChangeDisplayMode(false);
        mCalendarView.getGestureManager().setPinchOpenToChangeDisplayMode(false);
        mCalendarView.getGestureManager().setDoubleTapToChangeDisplayMode(false);
        // Dragging selects a range, and each change of range reaches the listener set in
        // initListener.
        mCalendarView.getGestureManager().setUsingDragToMakeRangeSelection(true);
        mCalendarView.setSelectionMode(CalendarSelectionMode.Range);
        CircularRangeDecorator decorator = new CircularRangeDecorator(mCalendarView);
        mCalendarView.setCellDecorator(decorator);
        initCalandarSelected();

        CalendarAdapter adapter = mCalendarView.getAdapter();
        adapter.setStyle(CalendarStyles.light(this));
        adapter.setTitleBackgroundColor(BACKGROUND_COLOR);
        adapter.setTodayCellBorderColor(Color.TRANSPARENT);
        adapter.setDateCellBackgroundColor(BACKGROUND_COLOR, BACKGROUND_COLOR);
        adapter.setTodayCellBackgroundColor(BACKGROUND_COLOR);
        adapter.setSelectedCellBackgroundColor(BACKGROUND_COLOR);
        adapter.setDateTextPosition(48);
        adapter.setDayNameBackgroundColor(BACKGROUND_COLOR);
        adapter.setDayNameTextPosition(48);
        decorator.setColor(SELECTION_COLOR_SECONDARY);
        decorator.setShapeColor(SELECTION_COLOR_MAIN);

        initListener();
    }

    /**
     * Calling clear and then setting the year gives 1 January at 00:00. Rolling DAY_OF_YEAR back
     * by one wraps within the same year, giving 31 December at 00:00 of the current year.
     */
    private long getYearLastMills() {
        int currYear = Calendar.getInstance().get(Calendar.YEAR);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, currYear);
        calendar.roll(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTimeInMillis();
    }

    /**
     * The current moment plus one year, keeping the time of day.
     */
    private long getMaxDataMills() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTimeInMillis();
    }

    private void initCalandarSelected() {
        mCalendarView.setSelectedDates(null);
    }

    private void initListener() {
        mRest.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mPreMonth.setOnClickListener(this);
        mNextMonth.setOnClickListener(this);

        mCalendarView.setOnRangeChangedListener(new RadCalendarView.OnRangeChangedListener() {
            @Override
            public void onRangeChanged() {
                // The size check stops an empty selection, such as one just cleared, from opening
                // the dialog again.
                if (mCalendarView.getSelectedDates().size() >0){
                    showActionDialog();
                }
            }
        });

        // Reused by every cell callback instead of allocating a Calendar for each cell.
        final Calendar tempCalendar = Calendar.getInstance();
        final float calendarTextSize = mCalendarView.getAdapter().getDateCell().getTextSize();
        // Two-pass decode. The first pass reads only the bounds, the sample size is then chosen
        // against the date text size, and the second pass decodes one scaled bitmap that all
        // marked cells share.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.strikeout_incline_red, options);
        options.inSampleSize = calculateInSampleSize(options, calendarTextSize);
        options.inJustDecodeBounds = false;
        final Bitmap line = BitmapFactory.decodeResource(getResources(), R.drawable.strikeout_incline_red, options);
        mCalendarView.setCustomizationRule(new Procedure<CalendarCell>() {
            @Override
            public void apply(CalendarCell argument) {
                // A date cell is looked up by "d" plus its day of the year; for example, 3 March
                // in a non-leap year is d62. A non-zero state draws the strikeout. Any other case
                // clears the bitmap, so a day switched back loses its mark on redraw.
                if (argument.getCellType() == CalendarCellType.Date && mServiceCalendarResult != null) {
                    tempCalendar.setTimeInMillis(argument.getDate());
                    int fullDay =  tempCalendar.get(Calendar.DAY_OF_YEAR);
                    BasicDBObject oDay = (BasicDBObject) mServiceCalendarResult.get("d" + fullDay);
                    if (oDay != null && oDay.getInt("state")!=0) {
                        argument.setBitmap(line);
                        argument.setBitmapPosition(48);
                    }else {
                        argument.setBitmap(null);
                    }
                }
            }
        });
    }

    /**
     * Doubles the sample size until the bounds width (outWidth) divided by it is no longer above
     * reqHeight; for example, 100 against 30 goes 1, 2, 4 and returns 4. When the width is not
     * larger, a positive reqHeight leaves the result at 1, because twice reqHeight is never below
     * reqHeight.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, float reqHeight) {
        int height = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight) {
            while ((height / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        } else if (height < reqHeight) {
            float value = reqHeight * 2;
            while ((inSampleSize * value) < reqHeight) {
                inSampleSize /= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    protected void initData() {
        ServiceFactory.readCalendar().enqueue(new Callback<BasicDBObject>() {
            @Override
            public void onResponse(Call<BasicDBObject> call,Response<BasicDBObject> response) {
                BasicDBObject result =  response.body();
                // A successful load replaces the live map, snapshots a copy for reset and redraws
                // the cells through the customization rule. A failed call shows nothing.
                if (result!=null && result.getBoolean("xeach")){
                    mServiceCalendarResult = result;
                    mOriginalServiceCalendarResult = (BasicDBObject) mServiceCalendarResult.copy();
                    mCalendarView.updateFragments();
                }
                else if (result!=null){
                    String msg = result.getString("message");
                    if (!TextUtils.isEmpty(msg)) {
                        HUD.showInfo(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BasicDBObject> call, Throwable t) {

            }
        });
    }

    private void showActionDialog(){
        // Built once and reused. Keys 1 and 2 are mapped to states in onActionItemClick, and
        // dismissing the dialog clears the range through onDismiss.
        if (mActionDialog == null) {
            mActionDialog = new ActionDialog(this);
            mActionDialog.setEventListener(this);
            final ActionDialog.ActionItem item0 = new ActionDialog.ActionItem();
            item0.title = "\u6709\u6863\u671F";
            item0.destructive = true;
            item0.key = 1;
            mActionDialog.addAction(item0);
            ActionDialog.ActionItem item1 = new ActionDialog.ActionItem();
            item1.title = "\u6CA1\u6709\u6863\u671F";
            item1.destructive = true;
            item1.key = 2;
            mActionDialog.addAction(item1);
            mActionDialog.setOnDismissListener(this);
        }
        mActionDialog.show();
    }

    @Override
    public void handleClick(View v) {
        // Receives clicks from the four views registered in initListener.
        switch (v.getId()){
            case R.id.calendar_pre_month:
                mCalendarView.animateToPrevious();
            break;
            case R.id.calendar_next_month:
                mCalendarView.animateToNext();
            break;
            case R.id.calendar_rest:
                restCalendar();
            break;
            case R.id.calendar_save:
                saveCalendar();
            break;
        }
    }

    private void saveCalendar() {
        // Sends only the edits collected in mSaveCalendarReq. A rejection without a message, an
        // empty body and a network failure all show the same failure text.
        ServiceFactory.writeCalendar(mSaveCalendarReq).enqueue(new Callback<BasicDBObject>() {
            @Override
            public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                BasicDBObject result = response.body();
                if (result != null) {
                    if (result.getBoolean("xeach")) {
                        HUD.showInfo("档期已经保存！");
                    } else {
                        String msg = result.getString("message");
                        if (TextUtils.isEmpty(msg)) {
                            HUD.showInfo("保存失败");
                        } else {
                            HUD.showInfo(msg);
                        }
                    }
                }else {
                    HUD.showInfo("保存失败");
                }
            }

            @Override
            public void onFailure(Call<BasicDBObject> call, Throwable t) {
                HUD.showInfo("保存失败");
            }
        });
    }

    private void restCalendar() {
        // Copies the snapshot rather than assigning it, so later edits to the live map leave the
        // snapshot intact. The fresh request drops unsaved edits before the cells are redrawn.
        mServiceCalendarResult = (BasicDBObject) mOriginalServiceCalendarResult.copy();
        mSaveCalendarReq = Request.me(310);
        mCalendarView.updateFragments();
        initCalandarSelected();
    }

    @Override
    public void onCancelItemClick(ActionDialog dialog) {
        mActionDialog.dismiss();
    }

    @Override
    public void onActionItemClick(ActionDialog dialog, ActionDialog.ActionItem actionItem, int actionId) {
        // Key 1 stores state 0 and key 2 stores state 1. Only non-zero states get the strikeout in
        // the cell rule.
        if (1 == (Integer)actionItem.key){
            updateCalendar(0);
        }else if (2 == (Integer)actionItem.key){
            updateCalendar(1);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the selection on dismiss lets the next drag start a new range.
        initCalandarSelected();
    }

    /**
     * For each selected date, builds {state, day, month} under "d" plus the day of the year; for
     * example, 3 March in a non-leap year becomes d62 with day 3 and month 3. A later edit of the
     * same day overwrites the earlier entry in both the request and the live map. The selection is
     * cleared afterwards.
     */
    private void updateCalendar(int state) {
        List<Long> dates = mCalendarView.getSelectedDates();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < dates.size(); i++) {
            c.setTimeInMillis(dates.get(i));
            int fullDay = c.get(Calendar.DAY_OF_YEAR);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so adding 1 stores January as 1.
            int month = c.get(Calendar.MONTH) + 1;
            String key = "d" + fullDay;
            BasicDBObject oDay = new BasicDBObject();
            oDay.append("state",state);
            oDay.append("day",day);
            oDay.append("month",month);
            mSaveCalendarReq.append(key, oDay);
            mServiceCalendarResult.append(key, oDay);
        }
        mCalendarView.setSelectedDates(null);
    }
}
