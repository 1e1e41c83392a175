/*
 * Shows a full-screen form for entering or editing one price entry, whose category comes from the
 * PriceInfoModel's info name: "hotel", "airticket", "ticket" or "train". The constructor inflates
 * the layout and then runs initView, initListener and initData, because the later two use the
 * views that initView looks up. initData sets labels, hints and visible rows for the category and
 * blanks the form. setData then either blanks it again or fills it from an existing detail and
 * records where that detail sits. Saving checks the category's required fields and passes the
 * texts and both positions to OnSavePriceListener. Hotel room type comes from a
 * StringPickerPopupWindow that updates this class's two selected-type fields.
 */
package org.x.user.bid.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;

import org.x.core.HUD;
import org.x.mobile.R;
import org.x.user.bid.model.PriceInfoDetailModel;
import org.x.user.bid.model.PriceInfoModel;
import org.x.views.UI;
import org.x.views.widget.NumberPickerView;

public class OfferListPopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;
    private View mRootView;

    private ViewGroup mParentView;

    private IconicsImageView mNavClose;
    private TextView mNavTitle;

    private LinearLayout mNameLayout;
    private LinearLayout mAddressLayout;
    private LinearLayout mDestAddressLayout;
    private LinearLayout mTypeLayout;
    private LinearLayout mTypeActionLayout;
    private LinearLayout mNumberLayout;

    private EditText mNameEdit;
    private EditText mAddressEdit;
    private EditText mDestAddressEdit;
    private EditText mNumberEdit;
    private EditText mOtherEdit;

    private TextView mNameHint;
    private TextView mAddressHint;
    private TextView mDestAddressHint;
    private TextView mTypeHint;
    private TextView mTypeSelected;
    private TextView mNumberHint;
    private TextView mNumberCompany;

    private TextView mCacel;
    private TextView mSave;

    /**
     * Each category's label text also serves as the field name in saveCheck's missing-field
     * message, so changing a label here changes the error text too.
     */
    private String mHotelNameHint = "酒店名称";
    private String mHotelAddressHint = "酒店地址";
    private String mHotelAddressEditHint = "酒店详细地址";
    private String mHotelTypeHint = "房间类型";
    private String mHotelNumberHint = "酒店报价";
    private String mHotelNumberCompany = "/天";

    private String mAirticketNameHint = "航班编号";
    private String mAirticketAddressHint = "起飞机场";
    private String mAirticketDestAddressHint = "落地机场";
    private String mAirticketAddressEditHint = "起飞机场名称";
    private String mAirticketDestAddressEditHint = "落地机场名称";

    private String mAirticketNumberHint = "航班报价";
    private String mAirticketNumberCompany = "/张";

    private String mTicketNameHint = "门票名称";
    private String mTicketAddressHint = "门票地址";
    private String mTicketNumberHint = "门票价格";
    private String mTricketNumberCompany = "/张";

    private String mTrainNameHint = "火车车次";
    private String mTrainAddressHint = "火车座位";
    private String mTrainNameEditHint = "车次号";
    private String mTrainNumberHint = "车票报价";
    private String mTrainNumberCompany = "/张";

    private String mNumberEditHint = "0";

    /**
     * mSelectedTypeText is the room type confirmed with the picker's sure button, and
     * mTempSelectedTypeText is the value the picker is currently scrolled to. Only onSure copies
     * the second into the first.
     */
    private String mSelectedTypeText = "";
    private String mTempSelectedTypeText = "";

    private String mRestrictDialogTitle;

    /**
     * Both positions go back through onSave unchanged. mPosition is -1 while the form holds a new
     * entry; otherwise it is the position passed to setData.
     */
    private int mParentPosition;
    private int mPosition;

    private PriceInfoModel mPriceInfoModel;

    private OnSavePriceListener mSaveListener;

    /**
     * Built on the first room-type tap and reused after that, so its listeners are attached only
     * once.
     */
    private StringPickerPopupWindow mPickerPop;

    @SuppressLint("WrongConstant")
    public OfferListPopupWindow(Activity activity, PriceInfoModel priceInfoModel, ViewGroup parentView) {
        super();
        this.mActivity = activity;
        this.mPriceInfoModel = priceInfoModel;
        this.mParentView = parentView;
        mRootView = View.inflate(activity, R.layout.item_bid_price_pop, null);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Each setSoftInputMode call replaces the mode, so the window keeps
        // SOFT_INPUT_ADJUST_RESIZE.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.pop_bottom_anim_style);
        setContentView(mRootView);
        // Keep this order: initListener and initData both read view fields that initView fills.
        initView();
        initListener();
        initData();
    }

    /**
     * Looks up every view of the inflated layout once; the other methods use only these fields.
     */
    private void initView() {
        mNavClose = (IconicsImageView) UI.findView(mRootView, R.id.bid_pop_nav_close);
        mNavTitle = (TextView) UI.findView(mRootView, R.id.bid_pop_nav_title);

        mNameLayout = (LinearLayout) UI.findView(mRootView, R.id.bid_pop_item_name_layout);
        mAddressLayout = (LinearLayout) UI.findView(mRootView, R.id.bid_pop_item_address_layout);
        mDestAddressLayout = (LinearLayout) UI.findView(mRootView, R.id.bid_pop_item_dest_address_layout);
        mTypeLayout = (LinearLayout) UI.findView(mRootView, R.id.bid_pop_item_type_layout);
        mTypeActionLayout = (LinearLayout) UI.findView(mRootView, R.id.bid_pop_item_type_action_layout);
        mNumberLayout = (LinearLayout) UI.findView(mRootView, R.id.bid_pop_item_number_layout);

        mNameEdit = (EditText) UI.findView(mRootView, R.id.bid_pop_item_name_edit);
        mAddressEdit = (EditText) UI.findView(mRootView, R.id.bid_pop_item_address_edit);
        mDestAddressEdit = (EditText) UI.findView(mRootView, R.id.bid_pop_item_dest_address_edit);
        mNumberEdit = (EditText) UI.findView(mRootView, R.id.bid_pop_item_number_edit);
        mOtherEdit = (EditText) UI.findView(mRootView, R.id.bid_pop_item_other_edit);

        mNameHint = (TextView) UI.findView(mRootView, R.id.bid_pop_item_name_hint);
        mAddressHint = (TextView) UI.findView(mRootView, R.id.bid_pop_item_address_hint);
        mDestAddressHint = (TextView) UI.findView(mRootView, R.id.bid_pop_item_dest_address_hint);
        mTypeHint = (TextView) UI.findView(mRootView, R.id.bid_pop_item_type_hint);
        mTypeSelected = (TextView) UI.findView(mRootView, R.id.bid_pop_item_type_selected);
        mNumberHint = (TextView) UI.findView(mRootView, R.id.bid_pop_item_number_hint);
        mNumberCompany = (TextView) UI.findView(mRootView, R.id.bid_pop_item_number_company);

        mCacel = (TextView) UI.findView(mRootView, R.id.bid_pop_bottom_cancel);
        mSave = (TextView) UI.findView(mRootView, R.id.bid_pop_bottom_save);
    }

    /**
     * Only the close icon, the cancel and save buttons and the room-type row react to taps, and
     * all of them go to onClick.
     */
    private void initListener() {
        mNavClose.setOnClickListener(this);
        mCacel.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mTypeActionLayout.setOnClickListener(this);
    }

    /**
     * Resets the form to a blank new entry for the current category: position -1, empty edit texts
     * and no room type. The constructor calls it, and so does setData for a null detail.
     */
    public void initData() {
        mPosition = -1;
        mNavTitle.setText(mPriceInfoModel.getLable());
        mNumberEdit.setHint(mNumberEditHint);
        mOtherEdit.setHint(mPriceInfoModel.getTip());

        mNameEdit.getText().clear();
        mAddressEdit.getText().clear();
        mDestAddressEdit.getText().clear();
        mNumberEdit.getText().clear();
        mOtherEdit.getText().clear();

        // The displayed type and both selection fields are cleared together, so no room from an
        // earlier edit reaches saveCheck or the picker.
        mTypeSelected.setText("");
        mSelectedTypeText = "";
        mTempSelectedTypeText = "";

        // An info name that matches no case keeps only the shared setup above.
        switch (mPriceInfoModel.getInfoName()) {
            case "hotel":
                mRestrictDialogTitle = "保存酒店报价需要以下几个条件";
                mDestAddressLayout.setVisibility(View.GONE);
                mNameHint.setText(mHotelNameHint);
                mNameEdit.setHint(mHotelNameHint);
                mAddressHint.setText(mHotelAddressHint);
                mAddressEdit.setHint(mHotelAddressEditHint);

                mTypeHint.setText(mHotelTypeHint);
                mNumberHint.setText(mHotelNumberHint);
                mNumberCompany.setText(mHotelNumberCompany);

                //initial select
                mSelectedTypeText = "";
                // Nothing is confirmed yet. The temporary value starts at the picker's first
                // option, which matches where the picker rests before any scrolling.
                mTempSelectedTypeText = "经济";
                break;
            case "airticket":
                mRestrictDialogTitle = "保存机票报价需要以下几个条件";
                mTypeLayout.setVisibility(View.GONE);
                mNameHint.setText(mAirticketNameHint);
                mNameEdit.setHint(mAirticketNameHint);
                mAddressHint.setText(mAirticketAddressHint);
                mAddressEdit.setHint(mAirticketAddressEditHint);
                mDestAddressHint.setText(mAirticketDestAddressHint);
                mDestAddressEdit.setHint(mAirticketDestAddressEditHint);

                mNumberHint.setText(mAirticketNumberHint);
                mNumberCompany.setText(mAirticketNumberCompany);

                break;
            case "ticket":
                mRestrictDialogTitle = "保存门票报价需要以下几个条件";
                mDestAddressLayout.setVisibility(View.GONE);
                mTypeLayout.setVisibility(View.GONE);
                mNameHint.setText(mTicketNameHint);
                mNameEdit.setHint(mTicketNameHint);
                mAddressHint.setText(mTicketAddressHint);
                mAddressEdit.setHint(mTicketAddressHint);

                mNumberHint.setText(mTicketNumberHint);
                mNumberCompany.setText(mTricketNumberCompany);
                break;
            case "train":
                mRestrictDialogTitle = "保存火车票票报价需要以下几个条件";
                mDestAddressLayout.setVisibility(View.GONE);
                mTypeLayout.setVisibility(View.GONE);
                mNameHint.setText(mTrainNameHint);
                mNameEdit.setHint(mTrainNameEditHint);
                //字符限制
                mNameEdit.setKeyListener(new DigitsKeyListener() {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }

                    @Override
                    protected char[] getAcceptedChars() {
                        String digits = mActivity.getResources().getString(R.string.number_character_digits);
                        return digits.toCharArray();
                    }
                });
                mAddressHint.setText(mTrainAddressHint);
                mAddressEdit.setHint(mTrainAddressHint);

                mNumberHint.setText(mTrainNumberHint);
                mNumberCompany.setText(mTrainNumberCompany);
                break;
        }
    }

    /**
     * Fills the form before it is shown. A null detail means a new entry, so initData blanks the
     * form and sets mPosition to -1. Otherwise price, notes and name are copied for every
     * category, and the address rows by category, with mPosition set to the given position.
     * parentPosition is stored in both cases.
     */
    public void setData(PriceInfoDetailModel priceInfoDetailModel, int parentPosition, int position) {
        this.mParentPosition = parentPosition;
        if (priceInfoDetailModel == null) {
            initData();
        } else {
            mPosition = position;
            mNumberEdit.setText(priceInfoDetailModel.getPrice());
            mOtherEdit.setText(priceInfoDetailModel.getDescription());
            mNameEdit.setText(priceInfoDetailModel.getName());

            // The address row's source depends on the category: location for hotel, departure and
            // arrival ports for airticket, sight for ticket, site for train.
            switch (mPriceInfoModel.getInfoName()) {
                case "hotel":
                    mDestAddressLayout.setVisibility(View.GONE);
                    mAddressEdit.setText(priceInfoDetailModel.getLocation());

                    // Setting the display and both selection fields to the stored room means
                    // saveCheck sees it and the picker opens on it.
                    mTypeSelected.setText(priceInfoDetailModel.getRoom());
                    mSelectedTypeText = priceInfoDetailModel.getRoom();
                    mTempSelectedTypeText = priceInfoDetailModel.getRoom();

                    break;
                case "airticket":
                    mTypeLayout.setVisibility(View.GONE);

                    mAddressEdit.setText(priceInfoDetailModel.getDeptPort());
                    mDestAddressEdit.setText(priceInfoDetailModel.getArrivePort());

                    break;
                case "ticket":
                    mDestAddressLayout.setVisibility(View.GONE);
                    mTypeLayout.setVisibility(View.GONE);
                    mAddressEdit.setText(priceInfoDetailModel.getSight());

                    break;
                case "train":
                    mDestAddressLayout.setVisibility(View.GONE);
                    mTypeLayout.setVisibility(View.GONE);

                    mAddressEdit.setText(priceInfoDetailModel.getSite());

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Close and cancel both dismiss without calling the listener. Save runs saveCheck for the
        // model's category.
        switch (v.getId()) {
            case R.id.bid_pop_nav_close:
            case R.id.bid_pop_bottom_cancel:
                dismiss();
                break;
            case R.id.bid_pop_item_type_action_layout:
                UI.hideSoftKey(mActivity);
                showPickerPop();
                break;
            case R.id.bid_pop_bottom_save:
                saveCheck(mPriceInfoModel.getInfoName());
                break;
        }
    }

    /**
     * Reads each required field for the category and adds its label to restrictHints when the
     * field is empty, in form order. If any label was added, one HUD message lists them and the
     * method returns with the popup still open. Otherwise onSave gets null for the fields the
     * category lacks (destination for everything but airticket, type for everything but hotel),
     * and the popup closes. An unknown category runs no case, so nothing is saved and the popup
     * just closes.
     */
    private void saveCheck(String priceType) {
        ArrayList<String> restrictHints = new ArrayList<>();

        String nameText, addressText, destAddressText, typeText, numberText;
        switch (priceType) {
            case "hotel":
                nameText = mNameEdit.getText().toString();
                if (TextUtils.isEmpty(nameText)) {
                    restrictHints.add(mHotelNameHint);
                }

                addressText = mAddressEdit.getText().toString();
                if (TextUtils.isEmpty(addressText)) {
                    restrictHints.add(mHotelAddressHint);
                }

                // This reads the displayed type rather than mSelectedTypeText. The picker's
                // dismiss listener resets the display to the confirmed value, so a scrolled but
                // unconfirmed choice is gone once the picker closes.
                typeText = mTypeSelected.getText().toString();
                if (TextUtils.isEmpty(typeText)) {
                    restrictHints.add(mHotelTypeHint);
                }

                numberText = mNumberEdit.getText().toString();
                if (TextUtils.isEmpty(numberText)) {
                    restrictHints.add(mHotelNumberHint);
                }

                // Example: a hotel form with an empty name and price collects mHotelNameHint then
                // mHotelNumberHint, giving "酒店名称,酒店报价" followed by the fixed suffix.
                if (restrictHints != null && restrictHints.size() > 0) {
                    HUD.showInfo(buildRestrictHint(restrictHints));
                    return;
                }

                // With no listener set, the entry is dropped, but the popup still closes below.
                if (mSaveListener != null) {
                    mSaveListener.onSave(nameText, addressText, null, typeText, numberText, mOtherEdit.getText().toString(), priceType, mParentPosition, mPosition);
                }
                break;
            case "airticket":
                nameText = mNameEdit.getText().toString();
                if (TextUtils.isEmpty(nameText)) {
                    restrictHints.add(mAirticketNameHint);
                }

                addressText = mAddressEdit.getText().toString();
                if (TextUtils.isEmpty(addressText)) {
                    restrictHints.add(mAirticketAddressHint);
                }

                destAddressText = mDestAddressEdit.getText().toString();
                if (TextUtils.isEmpty(destAddressText)) {
                    restrictHints.add(mAirticketDestAddressHint);
                }

                numberText = mNumberEdit.getText().toString();
                if (TextUtils.isEmpty(numberText)) {
                    restrictHints.add(mAirticketNumberHint);
                }

                if (restrictHints != null && restrictHints.size() > 0) {
                    HUD.showInfo(buildRestrictHint(restrictHints));
                    return;
                }

                if (mSaveListener != null) {
                    mSaveListener.onSave(nameText, addressText, destAddressText, null, numberText, mOtherEdit.getText().toString(), priceType, mParentPosition, mPosition);
                }
                break;
            case "ticket":
                nameText = mNameEdit.getText().toString();
                if (TextUtils.isEmpty(nameText)) {
                    restrictHints.add(mTicketNameHint);
                }

                addressText = mAddressEdit.getText().toString();
                if (TextUtils.isEmpty(addressText)) {
                    restrictHints.add(mTicketAddressHint);
                }

                numberText = mNumberEdit.getText().toString();
                if (TextUtils.isEmpty(numberText)) {
                    restrictHints.add(mTicketNumberHint);
                }

                if (restrictHints != null && restrictHints.size() > 0) {
                    HUD.showInfo(buildRestrictHint(restrictHints));
                    return;
                }

                if (mSaveListener != null) {
                    mSaveListener.onSave(nameText, addressText, null, null, numberText, mOtherEdit.getText().toString(), priceType, mParentPosition, mPosition);
                }
                break;
            case "train":
                nameText = mNameEdit.getText().toString();
                if (TextUtils.isEmpty(nameText)) {
                    restrictHints.add(mTrainNameHint);
                }

                addressText = mAddressEdit.getText().toString();
                if (TextUtils.isEmpty(addressText)) {
                    restrictHints.add(mTrainAddressHint);
                }

                numberText = mNumberEdit.getText().toString();
                if (TextUtils.isEmpty(numberText)) {
                    restrictHints.add(mTrainNumberHint);
                }

                if (restrictHints != null && restrictHints.size() > 0) {
                    HUD.showInfo(buildRestrictHint(restrictHints));
                    return;
                }

                if (mSaveListener != null) {
                    mSaveListener.onSave(nameText, addressText, null, null, numberText, mOtherEdit.getText().toString(), priceType, mParentPosition, mPosition);
                }
                break;
        }
        // Reached only after a save path passes validation, or when no case matched; failed
        // validation returned earlier.
        dismiss();
    }

    /**
     * Joins the labels with commas and no trailing comma, then appends the fixed suffix once.
     * Example: ["A", "B"] becomes "A,B" plus the suffix. Callers pass only non-empty lists.
     */
    private String buildRestrictHint(ArrayList<String> restrictList) {
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < restrictList.size(); i++) {
            sBuffer.append(restrictList.get(i));
            if (i != restrictList.size() - 1) {
                sBuffer.append(",");
            }
        }
        sBuffer.append("不能为空");
        return sBuffer.toString();
    }

    /**
     * The first call builds the picker with three fixed room options and attaches its listeners.
     * Every call then resets the display to the confirmed value, moves the picker to it (index 0
     * when nothing is confirmed) and shows it at the bottom of mParentView.
     */
    private void showPickerPop() {
        if (mPickerPop == null) {
            mPickerPop = new StringPickerPopupWindow(mActivity);
            mPickerPop.setDisplayValues(new String[]{"经济", "标准", "豪华"});
            mPickerPop.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                    // Each scroll updates the temporary value and the on-screen text at once,
                    // before confirmation.
                    mTempSelectedTypeText = picker.getDisplayedValues()[newVal];
                    mTypeSelected.setText(mTempSelectedTypeText);
                }
            });
            mPickerPop.setOnActionClickListener(new StringPickerPopupWindow.OnActionClickListener() {
                @Override
                public void onSure() {
                    // StringPickerPopupWindow calls onSure before it dismisses, so the dismiss
                    // listener below already sees the new confirmed value.
                    mSelectedTypeText = mTempSelectedTypeText;
                }
            });
            mPickerPop.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 未确认过时选择器仍停在第一项
                    mTempSelectedTypeText = TextUtils.isEmpty(mSelectedTypeText) ? "经济" : mSelectedTypeText;
                    // Closing by cancel or from outside therefore removes an unconfirmed scroll
                    // from the screen.
                    mTypeSelected.setText(mSelectedTypeText);
                }
            });
        }
        mTypeSelected.setText(mSelectedTypeText);
        mPickerPop.setSelectedValue(mSelectedTypeText);
        mPickerPop.showAtLocation(mParentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Holds a single listener, and a later call replaces it. Null is allowed, because saveCheck
     * checks for it.
     */
    public void setOnSavePriceListener(OnSavePriceListener listener) {
        this.mSaveListener = listener;
    }

    /**
     * The arguments are name, address, destination, type, price, notes, category, parent position
     * and position. Fields the category lacks arrive as null, and position is -1 for a new entry.
     */
    public interface OnSavePriceListener {
        void onSave(String nameText, String addressText, String destAddressText, String typeText, String numberText, String otherText, String priceType, int parentPosition, int position);
    }
}
