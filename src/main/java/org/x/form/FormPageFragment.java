/*
 * Builds one page of a form out of plain Android views at run time. It draws on a page model and a
 * form-wide style model, both pulled from its FormActivity. onAttach reads the page position and
 * the section paddings, and onCreateView inflates the page shell. onActivityCreated then fetches
 * the models and calls attachView, which appends one vertical block per section to the content
 * layout. Each block holds an optional styled title and rows of fields, and a running percent
 * count decides when a new row starts. Section and field styles are merged over the global ones
 * before use, and grey gaps separate the sections.
 */
package org.x.form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.x.mobile.R;
import org.x.model.form.ButtonModel;
import org.x.model.form.FieldStyleModel;
import org.x.model.form.FormEnum;
import org.x.model.form.FormStyleModel;
import org.x.model.form.PageModel;
import org.x.model.form.SectionFieldModel;
import org.x.model.form.SectionModel;
import org.x.model.form.SectionStyleModel;
import org.x.model.form.SizeModel;
import org.x.views.UI;

/**
 * Works only inside a FormActivity, which supplies the page and style models, and the arguments
 * bundle must carry the page index under "position".
 */
public class FormPageFragment extends Fragment {

    /**
     * Both are set in onActivityCreated and either may be null: a null page draws nothing, and a
     * null style model leaves every global style null.
     */
    private PageModel mPageModel;
    private FormStyleModel.ResultModel mFormStyleModel;
    /**
     * Container inside the inflated page layout that takes every section block and gap, in the
     * order they are built.
     */
    private LinearLayout mContentView;
    private FormActivity mActivity;

    /**
     * Page index from the arguments, -1 when the key is absent, passed to
     * FormActivity.getPageModel.
     */
    private int mPosition;
    /**
     * Section paddings in pixels, -1 until onAttach loads them. Top and bottom pad each section
     * block. Left and right are added to the title only, because field rows carry their own side
     * padding.
     */
    private int SECTION_PADDING_LEFT = -1;
    private int SECTION_PADDING_TOP = -1;
    private int SECTION_PADDING_RIGHT = -1;
    private int SECTION_PADDING_BOTTOM = -1;
    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting activity is anything other than a
        // FormActivity.
        mActivity = (FormActivity) getActivity();
        // getArguments returns null when no bundle was set, so the fragment must be created with
        // arguments.
        mPosition = getArguments().getInt("position", -1);

        SECTION_PADDING_LEFT = getResources().getDimensionPixelOffset(R.dimen.form_section_padding_left);
        SECTION_PADDING_TOP = getResources().getDimensionPixelOffset(R.dimen.form_section_padding_top);
        SECTION_PADDING_RIGHT = getResources().getDimensionPixelOffset(R.dimen.form_section_padding_right);
        SECTION_PADDING_BOTTOM = getResources().getDimensionPixelOffset(R.dimen.form_section_padding_bottom);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.frag_form_page, container, false);
        mContentView = ((LinearLayout) mRootView.findViewById(R.id.page_content));
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so mContentView already exists when attachView fills it, and
        // mActivity was set in onAttach.
        mPageModel = mActivity.getPageModel(mPosition);
        mFormStyleModel = mActivity.getFormStyleModel();

        attachView();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Nothing is drawn when the page model is null or has neither sections nor buttons.
     */
    private void attachView() {
        if (mPageModel != null) {
            List<SectionModel> sectionModels = mPageModel.getSections();
            List<ButtonModel> buttonModels = mPageModel.getButtons();

            if (sectionModels != null || buttonModels != null) {

                SectionStyleModel globalSectionStyle = null;
                FieldStyleModel globalFieldStyle = null;

                // With no form style model, both globals stay null and each field falls back to a
                // default FieldStyleModel further down.
                if (mFormStyleModel != null) {
                    globalSectionStyle = mFormStyleModel.getSection();
                    globalFieldStyle = mFormStyleModel.getField();
                    mFormStyleModel.getButton();
                }

                //区块列表
                if (sectionModels != null) {
                    for (SectionModel sectionModel : sectionModels) {
                        // One vertical block per section, holding the title, its optional bottom
                        // line and then the field rows, in that order.
                        LinearLayout sectionRootView = new LinearLayout(mActivity);
                        sectionRootView.setOrientation(LinearLayout.VERTICAL);
                        sectionRootView.setBackgroundResource(R.color.form_section_bkg_color_default);
                        sectionRootView.setPadding(0, SECTION_PADDING_TOP, 0, SECTION_PADDING_BOTTOM);

                        // 1.区块标题
                        String sectionTitle = sectionModel.getLabel();
                        if (!UI.checkStrIsEmpty(sectionTitle)) {
                            // The section's own style is merged over the global one. The result is
                            // null when neither exists, and the title then keeps its layout
                            // defaults.
                            SectionStyleModel newSectionStyle = createNewSectionStyle(sectionModel.getStyle(), globalSectionStyle);
                            FormSectionTitle sectionTitleView = new FormSectionTitle(mActivity);
                            sectionTitleView.hideIcon();
                            sectionTitleView.setText(sectionTitle);
                            View lineView = null;
                            if (newSectionStyle != null) {
                                sectionTitleView.setTextSize(newSectionStyle.getFontSize());
                                sectionTitleView.setTextColor(newSectionStyle.getColor());
                                sectionTitleView.setBkgColor(newSectionStyle.getBgColor());
                                String bootomLineColor = newSectionStyle.getBottomLineColor();
                                // A line is drawn only when the merged style names a bottom line
                                // colour. Color.parseColor throws IllegalArgumentException on a
                                // string it cannot parse.
                                if (!UI.checkStrIsEmpty(bootomLineColor)) {
                                    lineView = new View(mActivity);
                                    lineView.setBackgroundColor(Color.parseColor(bootomLineColor));
                                }
                            }
                            // Adds the section side padding to the title's own padding, since the
                            // section block itself has no left or right padding.
                            sectionTitleView.mRootView.setPadding(
                                    sectionTitleView.mRootView.getPaddingLeft() + SECTION_PADDING_LEFT,
                                    sectionTitleView.mRootView.getPaddingTop(),
                                    sectionTitleView.mRootView.getPaddingRight() + SECTION_PADDING_RIGHT,
                                    sectionTitleView.mRootView.getPaddingBottom());
                            sectionRootView.addView(sectionTitleView.mRootView);

                            if (lineView != null) {
                                LinearLayout.LayoutParams lineViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dpToPx(mActivity, 1));
                                // The margins copy the title's padding after the addition above,
                                // so the 1dp line runs under the title text instead of spanning
                                // the whole block.
                                lineViewLP.leftMargin = sectionTitleView.mRootView.getPaddingLeft();
                                lineViewLP.rightMargin = sectionTitleView.mRootView.getPaddingRight();
                                sectionRootView.addView(lineView, lineViewLP);
                            }
                        }


                        // 2.区块字段列表
                        List<SectionFieldModel> fieldModels = sectionModel.getFields();
                        if (fieldModels != null) {

                            // 计算这一行整体占百分比
                            int weightCount = 0;
                            LinearLayout fieldLineLayout = null;

                            for (SectionFieldModel fieldModel : fieldModels) {

                                // 判断要不要换行
                                if (weightCount <= 0 || weightCount >= 100) {
                                    weightCount = 0;
                                    fieldLineLayout = createFieldLineLayout();
                                    sectionRootView.addView(fieldLineLayout, createMatchWidthLp());
                                }

                                // Starts from the global field style and merges the field's own
                                // style over it when present. A fresh FieldStyleModel is used when
                                // both are absent, so the getters below never run on null.
                                FieldStyleModel newFieldStyle = globalFieldStyle;
                                if (fieldModel.getStyles() != null) {
                                    newFieldStyle = createNewFieldStyleModel(fieldModel.getStyles().getField(), globalFieldStyle);
                                }
                                if (newFieldStyle == null) {
                                    newFieldStyle = new FieldStyleModel();
                                }

                                // A face field always takes a whole row: a 110dp round placeholder
                                // image with an optional centred label below it.
                                if ("face".equals(fieldModel.getType())) {

                                    //头像
                                    LinearLayout faceParentLayout = new LinearLayout(mActivity);
                                    faceParentLayout.setOrientation(LinearLayout.VERTICAL);
                                    faceParentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                                    CircleImageView faceImageView = new CircleImageView(mActivity);
                                    faceImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    faceImageView.setImageResource(R.drawable.ic_form_avatar_place);

                                    faceParentLayout.addView(faceImageView, new ViewGroup.LayoutParams(UI.dpToPx(mActivity, 110), UI.dpToPx(mActivity, 110)));
                                    String fieldLabelStr = fieldModel.getLabel();
                                    if (!UI.checkStrIsEmpty(fieldLabelStr)) {
                                        TextView textView = new TextView(mActivity);
                                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                                        textView.setPadding(0, UI.dpToPx(mActivity, 10), 0, 0);
                                        textView.setTextColor(getResources().getColor(R.color.form_field_label_text_color_default));
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.FONT14));
                                        textView.setText(fieldLabelStr);
                                        faceParentLayout.addView(textView);
                                    }

                                    //换行
                                    if (fieldLineLayout == null || fieldLineLayout.getChildCount() > 0) {
                                        fieldLineLayout = createFieldLineLayout();
                                        sectionRootView.addView(fieldLineLayout, createMatchWidthLp());
                                    }

                                    fieldLineLayout.addView(faceParentLayout, createMatchWidthLp());

                                    //占一行
                                    weightCount = 100;

                                } else if ("text".equals(fieldModel.getType())) {

                                    //文本

                                    LinearLayout fieldParentLayout = new LinearLayout(mActivity);
                                    // Alignment is compared with FormEnum.FieldAlignment ordinals:
                                    // vertical stacks the label above the input, and any other
                                    // value puts them side by side.
                                    fieldParentLayout.setOrientation(newFieldStyle.getAlignment() == FormEnum.FieldAlignment.vertical.ordinal() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

                                    String fieldLabelStr = fieldModel.getLabel();
                                    if (!UI.checkStrIsEmpty(fieldLabelStr)) {
                                        TextView textView = new TextView(mActivity);
                                        textView.setTextColor(getResources().getColor(R.color.form_field_label_text_color_default));
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.FONT14));
                                        textView.setText(fieldLabelStr);
                                        fieldParentLayout.addView(textView);
                                        // Label alignment is mapped to gravity combined with
                                        // CENTER_HORIZONTAL: LEFT by default, CENTER_VERTICAL for
                                        // the center ordinal and RIGHT for the right ordinal.
                                        if (newFieldStyle.getAlignment() == FormEnum.FieldAlignment.vertical.ordinal()) {
                                            int aligment = Gravity.LEFT;
                                            if (newFieldStyle.getLabelAlign() == FormEnum.FieldLabelAlign.center.ordinal()) {
                                                aligment = Gravity.CENTER_VERTICAL;
                                            } else if (newFieldStyle.getLabelAlign() == FormEnum.FieldLabelAlign.right.ordinal()) {
                                                aligment = Gravity.RIGHT;
                                            }
                                            textView.setGravity(Gravity.CENTER_HORIZONTAL | aligment);
                                        } else {
                                            // Side by side, the label is at least 4 ems wide and
                                            // is pinned right and bottom against the input, with a
                                            // size_15 gap before it.
                                            textView.setMinEms(4);
                                            textView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                                            // The cast holds because addView without params gave
                                            // the label LinearLayout.LayoutParams. They are edited
                                            // in place before the first layout pass.
                                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
                                            lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.size_15);
                                            lp.gravity = Gravity.BOTTOM;
                                        }
                                    }

                                    FormEditText formEditText = new FormEditText(mActivity);
                                    formEditText.setEtHint(fieldModel.getHint());
                                    formEditText.setEtTextColor(newFieldStyle.getColor());
                                    formEditText.setEtTextSize(newFieldStyle.getFontSize());
                                    formEditText.seEtAlign(newFieldStyle.getInputAlign());

                                    fieldParentLayout.addView(formEditText.mRootView);

                                    SizeModel size = fieldModel.getSize();
                                    // Text fields share a row while their widths fit within 100.
                                    // Widths 50, 50, 60 give rows [50, 50] and [60]: the second
                                    // field brings the count to 100, so the top check opens a new
                                    // row for the third. Widths 60 then 50 give two rows, because
                                    // 110 exceeds 100 and the count restarts at 50.
                                    if (fieldLineLayout == null || size.getW() + weightCount > 100) {
                                        weightCount = size.getW();
                                        fieldLineLayout = createFieldLineLayout();
                                        sectionRootView.addView(fieldLineLayout, createMatchWidthLp());
                                    } else {
                                        weightCount += size.getW();
                                    }

                                    // With a weight sum of 100 and zero width, each weight is the
                                    // field's percent of the row. A width of 50 fills half the row
                                    // even when nothing follows it.
                                    fieldLineLayout.setWeightSum(100);
                                    fieldLineLayout.addView(fieldParentLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, size.getW()));

                                } else if ("memo".equals(fieldModel.getType())) {

                                    // 备注
                                    LinearLayout memoParentLayout = new LinearLayout(mActivity);
                                    memoParentLayout.setOrientation(newFieldStyle.getAlignment() == FormEnum.FieldAlignment.vertical.ordinal() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

                                    String fieldLabelStr = fieldModel.getLabel();
                                    if (!UI.checkStrIsEmpty(fieldLabelStr)) {
                                        TextView textView = new TextView(mActivity);
                                        textView.setTextColor(getResources().getColor(R.color.form_field_label_text_color_default));
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.FONT14));
                                        textView.setText(fieldLabelStr);
                                        memoParentLayout.addView(textView);
                                        if (newFieldStyle.getAlignment() == FormEnum.FieldAlignment.vertical.ordinal()) {
                                            int aligment = Gravity.LEFT;
                                            if (newFieldStyle.getLabelAlign() == FormEnum.FieldLabelAlign.center.ordinal()) {
                                                aligment = Gravity.CENTER_VERTICAL;
                                            } else if (newFieldStyle.getLabelAlign() == FormEnum.FieldLabelAlign.right.ordinal()) {
                                                aligment = Gravity.RIGHT;
                                            }
                                            textView.setGravity(Gravity.CENTER_HORIZONTAL | aligment);
                                        } else {
                                            textView.setMinEms(4);
                                            textView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
                                            lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.size_15);
                                            lp.gravity = Gravity.BOTTOM;
                                        }
                                    }

                                    // A memo is a multi-line FormText whose background colour and
                                    // corner radius come from the merged style, and like a face it
                                    // takes a whole row.
                                    FormText formText = new FormText(mActivity);
                                    formText.setMaxEms(120);
                                    formText.setEtHint(fieldModel.getHint());
                                    formText.setEtTextColor(newFieldStyle.getColor());
                                    formText.setEtTextSize(newFieldStyle.getFontSize());
                                    formText.seEtAlign(newFieldStyle.getInputAlign());
                                    formText.setBkg(newFieldStyle.getBgColor(), newFieldStyle.getCornerRadius());

                                    memoParentLayout.addView(formText.mRootView, createMatchWidthLp());

                                    //换行
                                    if (fieldLineLayout == null || fieldLineLayout.getChildCount() > 0) {
                                        fieldLineLayout = createFieldLineLayout();
                                        sectionRootView.addView(fieldLineLayout, createMatchWidthLp());
                                    }

                                    fieldLineLayout.addView(memoParentLayout, createMatchWidthLp());

                                    //占一行
                                    weightCount = 100;

                                }
                            }
                        }

                        // The block is appended even when it ended up with no title and no fields.
                        mContentView.addView(sectionRootView);

                        addDivisionView(sectionModel, sectionModels);
                    }
                }

                if (buttonModels != null) {

                }
            }
        }
    }

    /**
     * Appends a 20dp grey gap after every section except the last, so three sections get gaps
     * after the first and the second. indexOf finds the first equal entry, so if the last section
     * equals an earlier one, a gap follows the last as well.
     */
    private void addDivisionView(SectionModel sectionModel, List<SectionModel> sectionModels) {
        int index = sectionModels.indexOf(sectionModel);
        if (index < sectionModels.size() - 1) {
            View view = new View(mActivity);
            view.setBackgroundColor(0xFFF4F4F4);
            mContentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UI.dpToPx(mActivity, 20)));
        }
    }

    /**
     * Merges a section's own style over the global one. If only one of them is non-null it is
     * returned unchanged, and if both are null the result is null. With both, a local font size
     * above 0 and any non-empty local colour win, and the rest comes from global, so local size 0
     * over global 16 gives 16. Only the font size and the text, background and bottom line colours
     * are carried into the merged copy.
     */
    private SectionStyleModel createNewSectionStyle(SectionStyleModel local, SectionStyleModel global) {
        if (local != null) {
            if (global == null) {
                return local;
            } else {
                SectionStyleModel newSectionStyleModel = new SectionStyleModel();
                newSectionStyleModel.setFontSize(local.getFontSize() > 0 ? local.getFontSize() : global.getFontSize());

                String color = local.getColor();
                color = UI.checkStrIsEmpty(color) ? global.getColor() : color;
                newSectionStyleModel.setColor(color);

                String bgColor = local.getBgColor();
                bgColor = UI.checkStrIsEmpty(bgColor) ? global.getBgColor() : bgColor;
                newSectionStyleModel.setBgColor(bgColor);

                String bottomLineColor = local.getBottomLineColor();
                bottomLineColor = UI.checkStrIsEmpty(bottomLineColor) ? global.getBottomLineColor() : bottomLineColor;
                newSectionStyleModel.setBottomLineColor(bottomLineColor);

                return newSectionStyleModel;
            }
        } else {
            return global;
        }
    }

    /**
     * Works like the section merge, except that the integer settings other than font size treat 0
     * as a real value and only negatives as unset. Local alignment 0 over global 1 keeps 0, while
     * local -1 takes 1. Font size must still be above 0, and empty colour strings fall back to
     * global.
     */
    private FieldStyleModel createNewFieldStyleModel(FieldStyleModel local, FieldStyleModel global) {
        if (local != null) {
            if (global == null) {
                return local;
            } else {
                FieldStyleModel newFieldStyleModel = new FieldStyleModel();
                newFieldStyleModel.setFontSize(local.getFontSize() > 0 ? local.getFontSize() : global.getFontSize());
                newFieldStyleModel.setBorderType(local.getBorderType() >= 0 ? local.getBorderType() : global.getBorderType());
                newFieldStyleModel.setCornerRadius(local.getCornerRadius() >= 0 ? local.getCornerRadius() : global.getCornerRadius());
                newFieldStyleModel.setAlignment(local.getAlignment() >= 0 ? local.getAlignment() : global.getAlignment());
                newFieldStyleModel.setInputAlign(local.getInputAlign() >= 0 ? local.getInputAlign() : global.getInputAlign());
                newFieldStyleModel.setLabelAlign(local.getLabelAlign() >= 0 ? local.getLabelAlign() : global.getLabelAlign());

                String borderColor = local.getBorderColor();
                borderColor = UI.checkStrIsEmpty(borderColor) ? global.getBorderColor() : borderColor;
                newFieldStyleModel.setBorderColor(borderColor);

                String color = local.getColor();
                color = UI.checkStrIsEmpty(color) ? global.getColor() : color;
                newFieldStyleModel.setColor(color);

                String bgColor = local.getBgColor();
                bgColor = UI.checkStrIsEmpty(bgColor) ? global.getBgColor() : bgColor;
                newFieldStyleModel.setBgColor(bgColor);

                return newFieldStyleModel;
            }
        } else {
            return global;
        }
    }

    /**
     * Each call makes a new horizontal row with size_30 padding on both sides, size_10 on top and
     * none at the bottom, so the space between rows comes from the top padding alone.
     */
    private LinearLayout createFieldLineLayout() {
        LinearLayout fieldLineLayout = new LinearLayout(mActivity);
        fieldLineLayout.setOrientation(LinearLayout.HORIZONTAL);
        int dp30 = getResources().getDimensionPixelOffset(R.dimen.size_30);
        int dp10 = getResources().getDimensionPixelOffset(R.dimen.size_10);
        fieldLineLayout.setPadding(dp30, dp10, dp30, 0);
        return fieldLineLayout;
    }

    /**
     * A transparent shape with a 1dp dashed grey border made of 3dp dashes and 3dp gaps.
     */
    private GradientDrawable createStrokeBkg() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(UI.dpToPx(mActivity, 1), 0xFFC9C9C9, UI.dpToPx(mActivity, 3), UI.dpToPx(mActivity, 3));
        return gradientDrawable;
    }

    /**
     * Returns a new instance on each call, since a LayoutParams object stays with the view it is
     * given to.
     */
    private ViewGroup.LayoutParams createMatchWidthLp() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
