/*
 * Builds the bid-price screen's editable content inside containers supplied by the caller, and
 * keeps a running total in step with it. createQuotePriceView adds one row per day, each with a
 * price field and a label of included cost names. createCommissionView adds a commission-rate
 * picker, and createInfoView adds an expandable list of hotel, air ticket, ticket and train
 * extras. Rows are addressed by their zero-based position, which keys the per-day prices, the
 * selected names and the cached dialogs. Each price edit or rate change runs notifyTitle, which
 * reads the commission layout and the extra-cost list, so both of those create methods must have
 * run before the user edits a price.
 */
package org.x.user.bid.price;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.x.core.Util;
import org.x.model.BidPriceRequireModel;
import org.x.user.bid.model.PriceInfoDetailModel;
import org.x.user.bid.model.PriceInfoModel;
import org.x.user.bid.widget.BidPriceCommissionLayout;
import org.x.user.bid.widget.BidPriceInfoLayout;
import org.x.user.bid.widget.DayQuotePriceLayout;

/**
 * Serves as the row action listener for every day layout, so it handles the select-names, clear
 * and copy-previous-day icons itself.
 */
public class BidPriceLayoutHelper implements DayQuotePriceLayout.OnRequireActionClickListener {
    /**
     * Label text shown on a day row when it has no cost names selected; it also replaces the label
     * whenever a selection becomes empty.
     */
    public String mEmptyPriceNameStr = "报价包含";
    /**
     * Day rows in display order; a row's index is the position used as the key in every per-day
     * map.
     */
    public ArrayList<DayQuotePriceLayout> mDayQuotePriceLayouts;
    public BidPriceCommissionLayout mCommissionLayout;
    public BidPriceInfoLayout mInfoLayout;
    /**
     * Choosable cost names taken from the model's costs, in the same order as the dialog items;
     * null names become empty strings.
     */
    public String[] mPriceNameArr;
    public ArrayMap<Integer, AlertDialog.Builder> mPriceNameDialogs; // 键为操作图标的位置
    public ArrayMap<Integer, ArrayList<String>> mSelectedPriceNames; // 键为操作图标的位置
    /**
     * Checkbox toggles made while the dialog is open, mapping each name to its latest checked
     * state; merged into a day's list on OK and emptied on OK or Cancel.
     */
    public ArrayMap<String, Boolean> mTempSelectedPriceNames;
    // 价格从0开始的第几天
    private HashMap<Integer, Long> mDayPrices = new HashMap<>(); // 键为位置
    /**
     * Last total computed by notifyTitle: day prices plus commission plus extra-cost prices.
     */
    public long mAmount = 0;
    /**
     * Extra-cost categories in the fixed order hotel, air ticket, ticket, train, holding only
     * those with a non-empty label.
     */
    public ArrayList<PriceInfoModel> mPriceInfos;
    /**
     * Detail rows keyed by category key; every category that is present has an entry here,
     * possibly an empty list.
     */
    public HashMap<String, List<PriceInfoDetailModel>> mPriceInfoDetails;

    private Activity mActivity;
    private BidPriceActivity.NotifyInside mNotifyInside; // 回调通知活动变化数据

    /**
     * The activity is used to build the views and dialogs; the callback receives each recomputed
     * total.
     */
    public BidPriceLayoutHelper(Activity activity, BidPriceActivity.NotifyInside notifyInside) {
        mActivity = activity;
        mNotifyInside = notifyInside;
    }

    /**
     * 创建报价区域
     *
     * @param model       包含report项目和数据
     * @param contentView 作为视图放置的容器
     */
    public void createQuotePriceView(BidPriceRequireModel model, ViewGroup contentView) {
        if (mDayQuotePriceLayouts == null) {
            mDayQuotePriceLayouts = new ArrayList<>();
        }
        mDayQuotePriceLayouts.clear();
        // Names must exist before the loop, since buildSelectedPriceNames matches each day against
        // mPriceNameArr.
        buildPriceNameArr(model);

        if (model.getDays() != null && model.getDays().size() > 0) {
            for (int i = 0; i < model.getDays().size(); i++) {
                final BidPriceRequireModel.DaysBean daysBean = model.getDays().get(i);
                // The row gets its index i, which it reports back as the position in
                // onRequireActionClick.
                final DayQuotePriceLayout layout = DayQuotePriceLayout.create(mActivity, i);
                layout.mMonthLabel.setText(daysBean.getMonth() + "月");
                layout.mDayLabel.setText(String.valueOf(daysBean.getDay()));
                layout.mMonthLabel.setTag(daysBean.getMonth());
                layout.mDayLabel.setTag(daysBean.getDay());
                layout.mNameLabel.setText(mEmptyPriceNameStr);
                // A zero or negative amount leaves the field empty, but mDayPrices still records
                // the rounded amount, so an amount of 1999.6 counts as 2000 in the total.
                if (daysBean.getAmount() > 0) {
                    layout.mPriceEdit.setText(Util.double2String(daysBean.getAmount()));
                }
                mDayPrices.put(i, Math.round(daysBean.getAmount()));
                // Connector lines are hidden above the first row and below the last; with three
                // days, row 0 hides its top line and row 2 hides its bottom line.
                layout.mTopLine.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
                layout.mBottomLine.setVisibility(i == model.getDays().size() - 1 ? View.INVISIBLE : View.VISIBLE);
                layout.setOnRequireActionClickListener(this);

                // 将默认的报价名字显示在控件上
                buildSelectedPriceNames(daysBean, i);
                // Joins the selected names with commas, so [A, B] shows as A,B; with no match, the
                // empty-selection label set above stays.
                if (mSelectedPriceNames != null && mSelectedPriceNames.get(i) != null &&
                        mSelectedPriceNames.get(i).size() > 0) {
                    StringBuffer sBuffer = new StringBuffer();
                    for (int j = 0; j < mSelectedPriceNames.get(i).size(); j++) {
                        if (j > 0) {
                            sBuffer.append(",");
                        }
                        sBuffer.append(mSelectedPriceNames.get(i).get(j));
                    }
                    layout.mNameLabel.setText(sBuffer.toString());
                }

                mDayQuotePriceLayouts.add(layout);
                // Captured copy of i, because the anonymous watcher cannot read the changing loop
                // variable.
                final int finalIndex = i;
                layout.mPriceEdit.addTextChangedListener(new DayQuotePriceLayout.SimpleTextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Only the first day drives syncing: before its text changes, each later
                        // day is marked syncable if its text equals day 0's current text,
                        // including when both are empty.
                        if (finalIndex == 0) {
                            String zeroStr = mDayQuotePriceLayouts.get(0).mPriceEdit.getText().toString();
                            for (int i = 1; i < mDayQuotePriceLayouts.size(); i++) {
                                if (TextUtils.isEmpty(zeroStr)) {
                                    if (TextUtils.isEmpty(mDayQuotePriceLayouts.get(i).mPriceEdit.getText().toString()))
                                        mDayQuotePriceLayouts.get(i).mSyncEdit = true;
                                    else
                                        mDayQuotePriceLayouts.get(i).mSyncEdit = false;
                                } else if (zeroStr.equals(mDayQuotePriceLayouts.get(i).mPriceEdit.getText().toString()))
                                    mDayQuotePriceLayouts.get(i).mSyncEdit = true;
                                else
                                    mDayQuotePriceLayouts.get(i).mSyncEdit = false;
                            }
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Copies the new day-0 text into each day marked in beforeTextChanged and
                        // moves the cursor to the end; each setText fires that day's own watcher,
                        // which updates its price and the total. With days at 100, 100 and 80,
                        // typing day 0 up to 1000 makes day 1 read 1000 and leaves day 2 at 80.
                        if (finalIndex == 0) {
                            for (int i = 1; i < mDayQuotePriceLayouts.size(); i++) {
                                if (mDayQuotePriceLayouts.get(i).mSyncEdit) {
                                    mDayQuotePriceLayouts.get(i).mPriceEdit.setText(s);
                                    mDayQuotePriceLayouts.get(i).mPriceEdit.setSelection(s.length());
                                }
                            }
                        }
                        // Only whole numbers parse; an emptied field, a decimal such as 12.5 or
                        // any other text records 0 for this day, and the total is recomputed in
                        // every case.
                        try {
                            mDayPrices.put(finalIndex, Long.valueOf(s.toString()));
                        } catch (Exception e) {
                            // 若当前字符无法转换为数值，则将此天的价格置0
                            mDayPrices.put(finalIndex, 0l);
                        } finally {
                            notifyTitle();
                        }
                    }
                });
                contentView.addView(layout.mRootView);
            }
        }
    }

    /**
     * 创建佣金视图
     *
     * @param model       包含佣金项目和数据
     * @param contentView 作为视图放置的容器
     */
    public void createCommissionView(BidPriceRequireModel model, ViewGroup contentView) {
        // Sets up the rate picker with the model's choices and preselects the model's current rate
        // by its index in that list.
        mCommissionLayout = BidPriceCommissionLayout.create(mActivity);
        mCommissionLayout.mLabel.setText(model.getCommission().getLabel());
        mCommissionLayout.setValues(model.getCommission().getValues());
        mCommissionLayout.setSelectIndex(model.getCommission().getValues().indexOf(model.getCommission().getRate()));
        contentView.addView(mCommissionLayout.mRootView);

        // Each rate change recomputes the total, because the commission depends on the selected
        // rate.
        mCommissionLayout.setOnRateChangeListener(new BidPriceCommissionLayout.OnRateChangeListener() {
            @Override
            public void onChange() {
                notifyTitle();
            }
        });
    }

    /**
     * 创建费用小项目视图
     *
     * @param model       包含费用小项目数据
     * @param contentView 作为视图放置的容器
     */
    public void createInfoView(BidPriceRequireModel model, ViewGroup contentView) {
        mInfoLayout = BidPriceInfoLayout.create(mActivity);
        // Both collections are rebuilt on each call, so the adapter gets only this model's
        // categories.
        mPriceInfos = new ArrayList<>();
        mPriceInfoDetails = new HashMap<>();

        if (model.getInfos() != null) {
            BidPriceRequireModel.InfosBean infos = model.getInfos();
            // Each of the four category blocks runs only when that category exists with a
            // non-empty label; it adds a summary entry holding a key, label, tip and the model's
            // category total, then a detail list stored under the same key.
            if (infos.getHotel() != null && !TextUtils.isEmpty(infos.getHotel().getLabel())) {
                PriceInfoModel priceInfoModel = new PriceInfoModel("hotel",
                        infos.getHotel().getLabel(), infos.getHotel().getTip(),
                        Util.double2String(model.getHotelPrice()));
                mPriceInfos.add(priceInfoModel);

                List<BidPriceRequireModel.HotelsBean> hotels = model.getHotels();
                ArrayList<PriceInfoDetailModel> detailModels = new ArrayList<>();
                // A category with no detail items still gets an empty list under its key.
                if (hotels != null && hotels.size() > 0) {
                    for (BidPriceRequireModel.HotelsBean hotel : hotels) {
                        PriceInfoDetailModel detailModel = new PriceInfoDetailModel();
                        detailModel.setInfoName(priceInfoModel.getInfoName());
                        detailModel.setRoom(hotel.getRoom());
                        detailModel.setPrice(Util.double2String(hotel.getPrice()));
                        detailModel.setName(hotel.getName());
                        detailModel.setLocation(hotel.getLocation());
                        detailModel.setDescription(hotel.getDescription());
                        detailModels.add(detailModel);
                    }
                }
                mPriceInfoDetails.put(priceInfoModel.getInfoName(), detailModels);
            }
            if (infos.getAirticket() != null && !TextUtils.isEmpty(infos.getAirticket().getLabel())) {
                PriceInfoModel priceInfoModel = new PriceInfoModel("airticket",
                        infos.getAirticket().getLabel(), infos.getAirticket().getTip(),
                        Util.double2String(model.getAirticketPrice()));
                mPriceInfos.add(priceInfoModel);

                List<BidPriceRequireModel.AirticketsBean> airtickets = model.getAirtickets();
                ArrayList<PriceInfoDetailModel> detailModels = new ArrayList<>();
                if (airtickets != null && airtickets.size() > 0) {
                    for (BidPriceRequireModel.AirticketsBean airticket : airtickets) {
                        PriceInfoDetailModel detailModel = new PriceInfoDetailModel();
                        detailModel.setInfoName(priceInfoModel.getInfoName());
                        detailModel.setPrice(Util.double2String(airticket.getPrice()));
                        detailModel.setDeptPort(airticket.getDeptPort());
                        detailModel.setDescription(airticket.getDescription());
                        detailModel.setArrivePort(airticket.getArrivePort());
                        detailModel.setName(airticket.getName());
                        detailModels.add(detailModel);
                    }
                }
                mPriceInfoDetails.put(priceInfoModel.getInfoName(), detailModels);
            }
            if (infos.getTicket() != null && !TextUtils.isEmpty(infos.getTicket().getLabel())) {
                PriceInfoModel priceInfoModel = new PriceInfoModel("ticket",
                        infos.getTicket().getLabel(), infos.getTicket().getTip(),
                        Util.double2String(model.getTicketPrice()));
                mPriceInfos.add(priceInfoModel);

                List<BidPriceRequireModel.TicketsBean> tickets = model.getTickets();
                ArrayList<PriceInfoDetailModel> detailModels = new ArrayList<>();
                if (tickets != null && tickets.size() > 0) {
                    for (BidPriceRequireModel.TicketsBean ticket : tickets) {
                        PriceInfoDetailModel detailModel = new PriceInfoDetailModel();
                        detailModel.setInfoName(priceInfoModel.getInfoName());
                        detailModel.setPrice(Util.double2String(ticket.getPrice()));
                        detailModel.setName(ticket.getName());
                        detailModel.setSight(ticket.getSight());
                        detailModel.setDescription(ticket.getDescription());
                        detailModels.add(detailModel);
                    }
                }
                mPriceInfoDetails.put(priceInfoModel.getInfoName(), detailModels);
            }
            if (infos.getTrain() != null && !TextUtils.isEmpty(infos.getTrain().getLabel())) {
                PriceInfoModel priceInfoModel = new PriceInfoModel("train",
                        infos.getTrain().getLabel(), infos.getTrain().getTip(),
                        Util.double2String(model.getTrainPrice()));
                mPriceInfos.add(priceInfoModel);

                List<BidPriceRequireModel.TrainsBean> trains = model.getTrains();
                ArrayList<PriceInfoDetailModel> detailModels = new ArrayList<>();
                if (trains != null && trains.size() > 0) {
                    for (BidPriceRequireModel.TrainsBean train : trains) {
                        PriceInfoDetailModel detailModel = new PriceInfoDetailModel();
                        detailModel.setInfoName(priceInfoModel.getInfoName());
                        detailModel.setPrice(Util.double2String(train.getPrice()));
                        detailModel.setName(train.getName());
                        detailModel.setSite(train.getSite());
                        detailModel.setDescription(train.getDescription());
                        detailModels.add(detailModel);
                    }
                }
                mPriceInfoDetails.put(priceInfoModel.getInfoName(), detailModels);
            }
        }

        // The adapter receives this helper together with the shared lists, so it works on the same
        // mPriceInfos whose prices notifyTitle sums.
        mInfoLayout.mExpandableListView.setAdapter(new BidPriceInfoAdapter(mActivity, this,
                mPriceInfos, mPriceInfoDetails, contentView, model.getCurrencyName()));
        contentView.addView(mInfoLayout.mRootView);
    }

    // 创建默认的报价名字数组
    private void buildPriceNameArr(BidPriceRequireModel model) {
        // If the model has no costs, mPriceNameArr keeps whatever it held before.
        if (model.getCosts() != null) {
            mPriceNameArr = new String[model.getCosts().size()];
            for (int i = 0; i < model.getCosts().size(); i++) {
                String name = model.getCosts().get(i).getName();
                mPriceNameArr[i] = TextUtils.isEmpty(name) ? "" : name;
            }
        }
    }

    // 通过这一天已经选择的报价项目名字创建一个记录当前选择情况的数据
    private void buildSelectedPriceNames(BidPriceRequireModel.DaysBean daysBean, int index) {
        // Matching is by substring: each choosable name found anywhere in the day's name string is
        // added, in mPriceNameArr order. Names [breakfast, lunch, dinner] and a day name of
        // breakfast,dinner give [breakfast, dinner]. A day with no name gets no entry.
        if (!TextUtils.isEmpty(daysBean.getName())) {
            if (mSelectedPriceNames == null) {
                mSelectedPriceNames = new ArrayMap<>();
            }
            for (int i = 0; i < mPriceNameArr.length; i++) {
                if (daysBean.getName().contains(mPriceNameArr[i])) {
                    // The list is put back after each add, so the first match creates the entry
                    // for this day.
                    ArrayList<String> temps = mSelectedPriceNames.get(index);
                    if (temps == null) {
                        temps = new ArrayList<>();
                    }
                    temps.add(mPriceNameArr[i]);
                    mSelectedPriceNames.put(index, temps);
                }
            }
        }
    }

    @Override
    public void onRequireActionClick(View v, int position, int action) {
        // Positions outside the built rows are ignored.
        if (position < 0 || position >= mDayQuotePriceLayouts.size()) {
            return;
        }

        switch (action) {
            case DayQuotePriceLayout.ACTION_SHOW_DIALOG: // 弹出报价包含选择框
                showPriceNameDialog(position);
                break;
            case DayQuotePriceLayout.ACTION_CLEAR: // 清空这天的价格
                // Clearing fires the row's text watcher, which sets this day's price to 0 and
                // recomputes the total; for day 0 it also clears later days whose text matched.
                mDayQuotePriceLayouts.get(position).mPriceEdit.getText().clear();
                break;
            case DayQuotePriceLayout.ACTION_COPY: // 将上一天的数据拿过来
                if (position > 0) {
                    // Copying the previous day's text also goes through the watcher; the first day
                    // has no predecessor, so the action does nothing there.
                    mDayQuotePriceLayouts.get(position).mPriceEdit.setText(mDayQuotePriceLayouts.get(position - 1).mPriceEdit.getText());
                    if (mSelectedPriceNames == null) {
                        mSelectedPriceNames = new ArrayMap<>();
                    }
                    // Selected names follow the price: if the previous day has no entry, this day
                    // is reset to no selection; otherwise the names are copied into this day's own
                    // list, so the two days can change independently.
                    ArrayList<String> preDayTemps = mSelectedPriceNames.get(position - 1);
                    if (preDayTemps == null) {
                        mSelectedPriceNames.put(position, null);
                        mDayQuotePriceLayouts.get(position).mNameLabel.setText(mEmptyPriceNameStr);
                    } else {
                        ArrayList<String> tempsForThisDay = mSelectedPriceNames.get(position);
                        if (tempsForThisDay == null) {
                            tempsForThisDay = new ArrayList<>();
                        }
                        tempsForThisDay.clear();
                        tempsForThisDay.addAll(preDayTemps);
                        mSelectedPriceNames.put(position, tempsForThisDay);

                        StringBuffer sBuffer = new StringBuffer();
                        for (int j = 0; j < tempsForThisDay.size(); j++) {
                            if (j > 0) {
                                sBuffer.append(",");
                            }
                            sBuffer.append(tempsForThisDay.get(j));
                        }
                        mDayQuotePriceLayouts.get(position).mNameLabel.setText(sBuffer.toString());
                    }
                }
                break;
        }
    }

    // 显示价格项目列表，每一天的弹出框按位置缓存在mPriceNameDialogs中，
    // 已有弹出框时只刷新其选择情况
    private void showPriceNameDialog(final int position) {
        // Maps are created lazily, because a dialog can open before any day has a selection.
        if (mPriceNameDialogs == null) {
            mPriceNameDialogs = new ArrayMap<>();
        }
        if (mSelectedPriceNames == null) {
            mSelectedPriceNames = new ArrayMap<>();
        }
        if (mTempSelectedPriceNames == null) {
            mTempSelectedPriceNames = new ArrayMap<>();
        }
        AlertDialog.Builder builder = mPriceNameDialogs.get(position);
        if (builder == null) {
            builder = createPriceNameAlert(position);
        } else {
            // A cached builder still holds the checked states it was made with, so they are
            // rebuilt from the current selection before showing.
            builder.setMultiChoiceItems(mPriceNameArr, buildCheckedItems(position),
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            mTempSelectedPriceNames.put(mPriceNameArr[which], isChecked);
                        }
                    });
        }
        // Touches outside the dialog cannot dismiss it, so a session normally ends through OK or
        // Cancel, and both clear the pending toggles.
        builder.show().setCanceledOnTouchOutside(false);
    }

    // 初始化一个弹出框；确定后，之后尚未选择报价包含的天数同步为当前的选择
    private AlertDialog.Builder createPriceNameAlert(final int position) {
        // Builds and caches a dialog builder for one day without showing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMultiChoiceItems(mPriceNameArr, buildCheckedItems(position),
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only toggles are recorded, not the full set, so names the user never
                        // touched keep their previous state.
                        mTempSelectedPriceNames.put(mPriceNameArr[which], isChecked);
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 修改当前天的报价包含刷新
                ArrayList<String> temps = mSelectedPriceNames.get(position);
                // Merges the toggles into this day's list: an unchecked name is removed, and a
                // checked name that is absent is appended. A list of [A, B] with B unchecked and C
                // checked becomes [A, C].
                if (temps == null) {
                    temps = new ArrayList<>();
                }
                Set<String> strings = mTempSelectedPriceNames.keySet();
                for (String string : strings) {
                    if (temps.contains(string)) {
                        if (!mTempSelectedPriceNames.get(string)) {
                            temps.remove(string);
                        }
                    } else if (mTempSelectedPriceNames.get(string)) {
                        temps.add(string);
                    }
                }
                // An empty selection also clears the day's price, which the watcher then records
                // as 0.
                if (temps.size() <= 0) {
                    mDayQuotePriceLayouts.get(position).mNameLabel.setText(mEmptyPriceNameStr);
                    mDayQuotePriceLayouts.get(position).mPriceEdit.getText().clear();
                } else {
                    StringBuffer sBuffer = new StringBuffer();
                    for (int index = 0; index < temps.size(); index++) {
                        if (index > 0) {
                            sBuffer.append(",");
                        }
                        sBuffer.append(temps.get(index));
                    }
                    mDayQuotePriceLayouts.get(position).mNameLabel.setText(sBuffer.toString());
                }
                mSelectedPriceNames.put(position, temps);
                // 拷贝到其他可以同步的天数
                for (int i = position + 1; i < mDayQuotePriceLayouts.size() && temps.size() > 0; i++) {
                    // A builder is created and cached for each later day reached, including days
                    // that keep their own names.
                    AlertDialog.Builder builder = mPriceNameDialogs.get(i);
                    if (builder == null) { // 为这一天创建弹出框
                        builder = createPriceNameAlert(i);
                    }

                    ArrayList<String> followTemps = mSelectedPriceNames.get(i);
                    if (followTemps == null || followTemps.size() <= 0) {
                        // 更新视图
                        if (temps.size() <= 0) {
                            mDayQuotePriceLayouts.get(i).mNameLabel.setText(mEmptyPriceNameStr);
                            mDayQuotePriceLayouts.get(i).mPriceEdit.getText().clear();
                        } else {
                            StringBuffer sBuffer = new StringBuffer();
                            for (int index = 0; index < temps.size(); index++) {
                                if (index > 0) {
                                    sBuffer.append(",");
                                }
                                sBuffer.append(temps.get(index));
                            }
                            mDayQuotePriceLayouts.get(i).mNameLabel.setText(sBuffer.toString());
                        }

                        // 将名字添加在场景存储类中
                        ArrayList<String> newTemps = new ArrayList<>();
                        // Each day gets its own copy of the list, so later edits to one day do not
                        // change another.
                        newTemps.addAll(temps);
                        mSelectedPriceNames.put(i, newTemps);
                    }
                }
                // 完成后清楚这次的数据
                mTempSelectedPriceNames.clear();
            }
        });
        // Cancel discards the pending toggles without touching the day's list.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTempSelectedPriceNames.clear();
            }
        });
        // Cached by position so that showPriceNameDialog reuses it.
        mPriceNameDialogs.put(position, builder);
        return builder;
    }

    // 建立当前项目选择情况的boolean数组
    private boolean[] buildCheckedItems(int position) {
        // Returns null instead of an array when the day has no selection; otherwise it returns one
        // flag per name in mPriceNameArr order, true where the day's list contains that name.
        boolean[] itemsChecked = null;
        ArrayList<String> selecteds = mSelectedPriceNames.get(position);
        if (selecteds != null && selecteds.size() > 0) {
            itemsChecked = new boolean[mPriceNameArr.length];
            for (int i = 0; i < mPriceNameArr.length; i++) {
                itemsChecked[i] = selecteds.contains(mPriceNameArr[i]);
            }
        }
        return itemsChecked;
    }

    public void notifyTitle() { // 转换为最后的费用总额： 首先计算每天的报价，再加上佣金，佣金也是和每天的总报价有关联，不和小的费用项目有关联
        // 价格总额
        mAmount = 0;
        // Sums the price of each built row, whose keys run from 0 to n-1, then adds commission as
        // the selected rate percent of that sum, rounded. Days of 300 and 200 at rate 10 give 500
        // + round(50.0) = 550.
        for (int i = 0; i < mDayPrices.size(); i++) {
            mAmount += mDayPrices.get(i);
        }
        // 再修正总报价
        mAmount += Math.round(mAmount * mCommissionLayout.mSelectedRate / 100.0);

        // 小项目费用总额
        for (PriceInfoModel priceInfoModel : mPriceInfos) {
            // Each extra's price string must parse as a whole number and is added after the
            // commission; a hotel total of 800 on top of 550 makes 1350.
            mAmount += Long.valueOf(priceInfoModel.getPrice());
        }

        // The final total is reported to the activity through the callback given at construction.
        mNotifyInside.notifyTitle(mAmount);
    }
}
