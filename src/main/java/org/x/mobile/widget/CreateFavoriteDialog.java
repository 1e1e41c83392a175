/*
 * Builds a dialog that asks for a favorites-folder name and description, sends them through
 * ServiceFactory.addFavorite, and merges the folders from a successful reply into
 * Context.self.favorites. The constructor computes the side padding and builds the dialog once.
 * The OK button starts the request, and the dialog closes and the OnOkListener fires only after a
 * reply flagged as successful has been merged. An empty name, a reply without a body, a reply not
 * flagged as successful or a failed call each show a message and leave the dialog open.
 */
package org.x.mobile.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import org.x.core.Context;
import org.x.core.HUD;
import org.x.mobile.R;
import org.x.rpc.ServiceFactory;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新建收藏夹提示框
 */
public class CreateFavoriteDialog {

    private Activity mActivity;
    private AlertDialog mDialog;
    private EditText mAddName, mAddDesc;
    private Button mCancel, mOk;
    private int DEFAULT_SPACING;

    private OnOkListener mOkListener;

    public CreateFavoriteDialog(Activity activity) {
        mActivity = activity;
        // Must be computed before createDailog, which passes it as the left and right padding of
        // the content view.
        DEFAULT_SPACING = UI.dip2px(activity, 38);
        createDailog();
    }

    private void createDailog() {
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(mActivity);
        View dialogView = LayoutInflater.from(mActivity)
                .inflate(R.layout.dialog_create_favorite_layout, null);
        mAddName = (EditText) UI.findView(dialogView, R.id.dialog_add_favorite_name);
        mAddDesc = (EditText) UI.findView(dialogView, R.id.dialog_add_favorite_desc);
        mCancel = (Button) UI.findView(dialogView, R.id.dialog_add_favorite_cancel);
        mOk = (Button) UI.findView(dialogView, R.id.dialog_add_favorite_confirm);
        mDialog = customizeDialog.create();
        mDialog.setView(dialogView, DEFAULT_SPACING, 0, DEFAULT_SPACING, 0);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        // A touch outside the dialog does not close it; Cancel and a successful save both call
        // dismiss.
        mDialog.setCanceledOnTouchOutside(false);
        initListener();
    }

    private void initListener() {

        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                UI.showDialogSoftKey(mActivity);
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavorite();
            }
        });
    }

    /**
     * 新建收藏夹
     */
    private void addFavorite() {
        String name = mAddName.getText().toString();
        // An empty name stops here with a message and sends no request; the description may be
        // empty.
        if (TextUtils.isEmpty(name)) {
            HUD.showInfo("名称不能为空");
        } else {
            String desc = mAddDesc.getText().toString();
            ServiceFactory.addFavorite(name, desc).enqueue(new Callback<BasicDBObject>() {
                @Override
                public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                    BasicDBObject favoriteObj = response.body();
                    if (favoriteObj != null) {
                        // When xeach is true the reply's items list is merged; otherwise the
                        // reply's message is shown, or a fixed failure text when that message is
                        // empty.
                        if (favoriteObj.getBoolean("xeach")) {
                            BasicDBList itemList = (BasicDBList) favoriteObj.get("items");
                            updateLocalFavorites(itemList);
                        } else {
                            HUD.showInfo(!TextUtils.isEmpty(favoriteObj.getString("message")) ?
                                    favoriteObj.getString("message") : "新建收藏夹失败！");
                        }
                    } else {
                        HUD.showInfo("新建收藏夹失败！");
                    }
                }

                @Override
                public void onFailure(Call<BasicDBObject> call, Throwable t) {
                    // On a failed call the throwable's text is shown and the dialog stays open for
                    // another try.
                    HUD.showError(t.toString());
                }
            });
        }
    }

    /**
     * 更新本地收藏夹
     */
    private void updateLocalFavorites(BasicDBList itemList) {
        long id;
        boolean isContains;
        // Adds each returned folder whose id is not yet in Context.self.favorites, with 0 standing
        // in for a missing id. For example, a reply with ids 5 and 7 against a local list holding
        // 5 adds only 7. Each item is checked against the list as it grows, so an id repeated in
        // one reply is added once.
        for (Object o : itemList) {
            BasicDBObject favorite = (BasicDBObject) o;
            id = favorite.getLong("id", 0);
            isContains = false;
            for (Object o1 : Context.self.favorites) {
                if (((BasicDBObject) o1).getLong("id", 0) == id) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                Context.self.favorites.add(favorite);
            }
        }
        // Success is announced, the dialog closed and the listener called only after the merge, so
        // onOk sees the updated list.
        HUD.showInfo("新建收藏夹成功");
        dismiss();
        if (mOkListener != null) {
            mOkListener.onOk();
        }
    }

    public void show() {
        if (mDialog != null)
            mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    public void setOnOkListener(OnOkListener onOkListener) {
        mOkListener = onOkListener;
    }

    public interface OnOkListener {
        void onOk();
    }
}
