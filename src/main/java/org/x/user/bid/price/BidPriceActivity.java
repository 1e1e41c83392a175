/*
 * Quote screen for one requirement. initData reads the requireId extra and fetches the
 * requirement. When it comes back with xeach true, the day-price, commission and info sections are
 * built through BidPriceLayoutHelper; otherwise an error is shown and the screen closes. The
 * header post icon and label run checkCommit, which validates every day row before buidPostData
 * assembles a Request from the helper's views, info details and the fetched model, and commit
 * sends it. mRequireModel, mCurrencyName and mLayoutHelper are only set in the fetch callback, so
 * posting depends on that load having succeeded.
 */
package org.x.user.bid.price;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mongodb.BasicDBObject;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;

import org.x.core.HUD;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.model.BidPriceRequireModel;
import org.x.rpc.Request;
import org.x.rpc.ServiceFactory;
import org.x.user.bid.model.PriceInfoDetailModel;
import org.x.user.bid.model.PriceInfoModel;
import org.x.user.bid.widget.DayQuotePriceLayout;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 报价页面
 */
public class BidPriceActivity extends BaseActivity {

    private LinearLayout mContentView;
    /**
     * Kept as the raw extra string and parsed with Long.valueOf only when fetching.
     */
    private String mRequireId;
    /**
     * Null until the fetch succeeds; buidPostData copies most of the posted requirement fields
     * from it.
     */
    private BidPriceRequireModel mRequireModel;
    /**
     * Symbol placed in the header total; set before fillView so the first title update already has
     * it.
     */
    private String mCurrencyName;
    /**
     * Created in fillView; checkCommit and buidPostData read its day layouts, commission rate,
     * info rows and amount.
     */
    private BidPriceLayoutHelper mLayoutHelper;

    @Override
    protected void initView() {
        header.setTitle("报价详情");

        header.iconHeaderPost.setVisibility(View.VISIBLE);
        header.iconPostLabel.setText("发送报价");
        header.iconPostLabel.setVisibility(View.VISIBLE);

        mContentView = (LinearLayout) UI.findView(this, R.id.bid_price_content);
        loadingView = LoadingLayout.wrap(this);
        initListener();

    }

    /**
     * Both header views share this activity as listener, and handleClick treats their two ids the
     * same way.
     */
    private void initListener() {
        header.iconHeaderPost.setOnClickListener(this);
        header.iconPostLabel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The intent must be read first so mRequireId is set before the fetch uses it.
        readIntent();
        readServiceData();
    }

    private void readIntent() {
        if (getIntent() != null) {
            mRequireId = getIntent().getStringExtra("requireId");
        }
        // A missing extra becomes "0" so Long.valueOf receives a number instead of null.
        if (mRequireId == null) {
            mRequireId = "0";
        }
    }

    private void readServiceData() {
        // The loading state stays up until the callback either shows content or finishes the
        // activity.
        loadingView.showLoading();
        ServiceFactory.readBidPriceDetail(Long.valueOf(mRequireId)).enqueue(new retrofit2.Callback< BidPriceRequireModel >() {

            @Override
            public void onResponse(Call<BidPriceRequireModel > call, Response<BidPriceRequireModel > response) {
                mRequireModel = response.body();
                // A null body or a body with xeach false is treated like a missing requirement,
                // and the activity closes.
                if (mRequireModel != null && mRequireModel.isXeach()) {
                    // Falls back to "¥" and switches to the model's currency name only when that
                    // name is non-empty.
                    mCurrencyName = "¥";
                    if (!TextUtils.isEmpty(mRequireModel.getCurrencyName())) {
                        mCurrencyName = mRequireModel.getCurrencyName();
                    }
                    fillView(mRequireModel);
                    loadingView.showContent();

                } else {
                    HUD.showError("需求不存在");
                    finish();

                }

            }
            @Override
            public void onFailure(Call< BidPriceRequireModel > call, Throwable t) {
                // A transport failure gets the same error and closes the screen, just like a
                // missing requirement.
                HUD.showError("需求不存在");
                finish();

            }
        });
    }

    private void fillView(BidPriceRequireModel bidPriceRequireModel) {
        // Sections are appended to mContentView in call order: day prices, then commission, then
        // info rows.
        mLayoutHelper = new BidPriceLayoutHelper(this, new NotifyInside());

        //设置报价天部分
        mLayoutHelper.createQuotePriceView(bidPriceRequireModel, mContentView);

        //设置佣金部分
        mLayoutHelper.createCommissionView(bidPriceRequireModel, mContentView);

        //设置detail部分
        mLayoutHelper.createInfoView(bidPriceRequireModel, mContentView);

        // Runs after all sections exist, so the title reflects their starting totals.
        mLayoutHelper.notifyTitle();


    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.headerIconPost:
            case R.id.headerPostLabel:
                checkCommit();
                break;
            default:
                break;
        }
    }

    //判断每日报价是否完整
    private void checkCommit() {
        // Stops at the first bad day row. A row fails when its name is empty or equals the
        // helper's placeholder text, when its price is empty, or when the price does not parse as
        // a long. For example, "12a" or "1.5" shows the hint built from that row's month and day
        // labels.
        boolean flag = false;
        String errorHint = "";
        for (DayQuotePriceLayout layout : mLayoutHelper.mDayQuotePriceLayouts) {
            String priceStr = layout.mPriceEdit.getText().toString();
            String priceName = layout.mNameLabel.getText().toString();
            if (mLayoutHelper.mEmptyPriceNameStr.equals(priceName) || TextUtils.isEmpty(priceName) || TextUtils.isEmpty(priceStr)) {
                flag = true;
                errorHint = getString(R.string.bid_price_empty,layout.mMonthLabel.getText().toString(),layout.mDayLabel.getText().toString());
                break;
            } else {
                try {
                    Long.parseLong(priceStr);
                } catch (NumberFormatException e) {
                    flag = true;
                    errorHint = getString(R.string.bid_price_empty,layout.mMonthLabel.getText().toString(),layout.mDayLabel.getText().toString());
                    break;
                }
            }
        }
        // The post is built and sent only when every row passed; otherwise just the hint is shown.
        if (flag) {
            HUD.showInfo(errorHint);
        } else {
            commit(buidPostData());
        }
    }

    private Request buidPostData() {
        Request oReq = Request.me(311);

        //天数价格
        ArrayList<BasicDBObject> dayList = new ArrayList<>();
        // Loops over the model's day count but reads layouts by the same index, so it relies on
        // the helper having one layout per day, in order. Each amount parses safely because
        // checkCommit already validated it.
        for (int i = 0; i < mRequireModel.getDays().size(); i++) {
            DayQuotePriceLayout layout = mLayoutHelper.mDayQuotePriceLayouts.get(i);
            BasicDBObject obj = new BasicDBObject();
            obj.append("amount", Long.parseLong(layout.mPriceEdit.getText().toString()));
            obj.append("name", layout.mNameLabel.getText().toString());
            // Month and day come from the label tags, which must hold Integer values; they are
            // unboxed and then widened to long.
            obj.append("month", (long) (Integer) layout.mMonthLabel.getTag());
            obj.append("day", (long) (Integer) layout.mDayLabel.getTag());
            dayList.add(obj);
        }
        oReq.add("days", dayList);
        oReq.add("commissionRate", mLayoutHelper.mCommissionLayout.mSelectedRate);
        //基本信息
        for (PriceInfoModel infoModel : mLayoutHelper.mPriceInfos) {
            //hotel airticket ticket train
            long price = 0;
            // price is reset for each info row. The row's name picks its detail list, which is
            // posted together with the sum of its item prices; for example, hotels at 300 and 500
            // give hotelPrice 800. Unknown names add nothing.
            switch (infoModel.getInfoName()) {
                case "hotel":
                    ArrayList<BasicDBObject> hotels = new ArrayList<>();
                    for (PriceInfoDetailModel detailModel : mLayoutHelper.mPriceInfoDetails.get(infoModel.getInfoName())) {
                        BasicDBObject obj = new BasicDBObject();
                        obj.append("name", detailModel.getName());
                        obj.append("location", detailModel.getLocation());
                        obj.append("room", detailModel.getRoom());
                        obj.append("price", Long.parseLong(detailModel.getPrice()));
                        obj.append("description", detailModel.getDescription());
                        // Sums the long just stored in the document, so the total always matches
                        // the posted item prices.
                        price += obj.getLong("price");
                        hotels.add(obj);
                    }
                    oReq.add("hotels", hotels);
                    oReq.add("hotelPrice", price);
                    break;

                case "airticket":
                    ArrayList<BasicDBObject> airtickets = new ArrayList<>();
                    for (PriceInfoDetailModel detailModel : mLayoutHelper.mPriceInfoDetails.get(infoModel.getInfoName())) {
                        BasicDBObject obj = new BasicDBObject();
                        obj.append("name", detailModel.getName());
                        obj.append("deptPort", detailModel.getDeptPort());
                        obj.append("arrivePort", detailModel.getArrivePort());
                        obj.append("price", Long.parseLong(detailModel.getPrice()));
                        obj.append("description", detailModel.getDescription());
                        price += obj.getLong("price");
                        airtickets.add(obj);
                    }
                    oReq.add("airtickets", airtickets);
                    oReq.add("airticketPrice", price);
                    break;

                case "ticket":
                    ArrayList<BasicDBObject> tickets = new ArrayList<>();
                    for (PriceInfoDetailModel detailModel : mLayoutHelper.mPriceInfoDetails.get(infoModel.getInfoName())) {
                        BasicDBObject obj = new BasicDBObject();
                        obj.append("name", detailModel.getName());
                        obj.append("sight", detailModel.getSight());
                        obj.append("price", Long.parseLong(detailModel.getPrice()));
                        obj.append("description", detailModel.getDescription());
                        price += obj.getLong("price");
                        tickets.add(obj);
                    }
                    oReq.add("tickets", tickets);
                    oReq.add("ticketPrice", price);
                    break;

                case "train":
                    ArrayList<BasicDBObject> trains = new ArrayList<>();
                    for (PriceInfoDetailModel detailModel : mLayoutHelper.mPriceInfoDetails.get(infoModel.getInfoName())) {
                        BasicDBObject obj = new BasicDBObject();
                        obj.append("name", detailModel.getName());
                        obj.append("site", detailModel.getSite());
                        obj.append("price", Long.parseLong(detailModel.getPrice()));
                        // Trains use the capitalised key "Description", unlike the other item
                        // kinds.
                        obj.append("Description", detailModel.getDescription());
                        price += obj.getLong("price");
                        trains.add(obj);
                    }
                    oReq.add("trains", trains);
                    oReq.add("trainPrice", price);
                    break;

                default:
                    break;
            }
        }
        // Always sent as true; the reply's xeach is checked separately in commit.
        oReq.add("xeach", true);

        //requireModel 原字段
        oReq.add("action", mRequireModel.getAction());

        ArrayList<BasicDBObject> costs = new ArrayList<>();
        for (BidPriceRequireModel.CostsBean costsBean : mRequireModel.getCosts()) {
            BasicDBObject obj = new BasicDBObject();
            obj.append("name", costsBean.getName());
            // Cost amounts are cast to long before they are posted.
            obj.append("amount",(long)costsBean.getAmount());
            costs.add(obj);
        }
        oReq.add("costs",costs);

        oReq.add("currency",mRequireModel.getCurrency());
        oReq.add("currencyName",mRequireModel.getCurrencyName());
        oReq.add("day",mRequireModel.getDay());
        // guide is always posted as 0 rather than copied from the model.
        oReq.add("guide",0);
        oReq.add("person",mRequireModel.getPerson());
        oReq.add("requireId",mRequireModel.getRequireId());
        // requireName and userName are left out entirely when empty, not sent as empty strings.
        if(!TextUtils.isEmpty(mRequireModel.getRequireName())){
            oReq.add("requireName",mRequireModel.getRequireName());
        }
        oReq.add("timestamp",mRequireModel.getTimestamp());
        oReq.add("userCredit",mRequireModel.getUserCredit());
        oReq.add("userCreditRank",mRequireModel.getUserCreditRank());
        oReq.add("userId",mRequireModel.getUserId());
        if(!TextUtils.isEmpty(mRequireModel.getUserName())){
            oReq.add("userName",mRequireModel.getUserName());
        }
        oReq.add("validDay",mRequireModel.getValidDay());
        // The overall price is the helper's running amount, which is the same figure shown in the
        // title.
        oReq.add("price",mLayoutHelper.mAmount);
        return oReq;

    }

    private void commit(Request oReq) {
        // Both callbacks switch back to content, so the screen stays open whether the post
        // succeeds or fails.
        loadingView.showPost("正在提交数据...");
        ServiceFactory.writeBidPrice(oReq).enqueue(new retrofit2.Callback<BasicDBObject>() {

            @Override
            public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                loadingView.showContent();
                BasicDBObject result = response.body();
                // Success needs a body with xeach true. Otherwise the server's message is shown
                // when one is present, and nothing is shown when it is absent.
                if (result != null && result.getBoolean("xeach")) {
                    HUD.showSuccess("报价已经成功发送给客人！");
                } else {
                    String msg = result != null ? result.getString("message") : null;
                    if (!TextUtils.isEmpty(msg)) {
                        HUD.showInfo(msg);
                    }
                }
            }
            @Override
            public void onFailure(Call<BasicDBObject> call, Throwable t) {
                loadingView.showContent();
                HUD.showInfo("报价失败");
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch-down hides the soft keyboard, then the event is passed on normally, so taps
        // still reach their views.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                UI.hideSoftKey(this);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bid_price;
    }

    public class NotifyInside {

        public void notifyTitle(long amount) {
            // Shows a running total when amount is positive, for example 1200 with "¥" gives
            // "合计¥1200". Zero or a negative amount restores the default title. As an inner class
            // it reads the activity's current mCurrencyName and header.
            header.setTitle(amount > 0 ? "合计" + mCurrencyName + amount : "报价详情");
        }
    }
}
