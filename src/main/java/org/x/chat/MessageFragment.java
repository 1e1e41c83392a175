/*
 * Shows the user's chat dialogues from the shared list in org.x.core.Context.self.chat, with a
 * search box as the list header. Pulling to refresh asks the socket for dialogues newer than the
 * latest known timestamp. The reply arrives as a readDialogues SocketEvent on the main thread and
 * is stored in the local database. The shared list is then reloaded from the database, and the
 * unread total is recomputed and broadcast. Typing filters the list by name from the database, and
 * emptying the box restores the full list.
 */
package org.x.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.x.chat.adapter.MessageListAdapter;
import org.x.core.HUD;
import org.x.db.Chat;
import org.x.event.Notification;
import org.x.event.SocketEvent;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.socket.SocketClient;
import org.x.views.UI;
import org.x.views.widget.RecySwipeItemLayout;

/**
 * 消息列表 Fragment
 *
 */
public class MessageFragment extends Fragment implements XRecyclerView.LoadingListener, View.OnClickListener {

    private static final String TAG = "MessageFragment";
    private View mRootView;
    private XRecyclerView mRecy;
    private BaseActivity mActivity;
    private MessageListAdapter mAdapter;
    private View mSearchView;
    private EditText mSearchLabel;
    private IconicsImageView mClearSearch;
    private TextView mCancelSearch;

    /**
     * Registered with the chat component in initView; both 16 and Chat.MSG_ARRIVED just redraw the
     * list, and other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                case Chat.MSG_ARRIVED:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, otherwise this cast throws.
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so socket events can arrive while mAdapter is still
        // null; saveOrUpdateDialogue handles that case.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout's root is the XRecyclerView itself; initView casts mRootView to it.
        mRootView = inflater.inflate(R.layout.x_recycler_view, container, false);
        // Inflated without a parent because it is attached later as the list header in initData.
        mSearchView = inflater.inflate(R.layout.item_message_list_search, null);
        initView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    private void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keyed by the class's simple name; onDestroy removes it with the same key.
        org.x.core.Context.self.chat.addListener(getClass().getSimpleName(), mHandler);
        mRecy = (XRecyclerView) mRootView;
        mRecy.setPullRefreshEnabled(true);
        mRecy.setLoadingMoreEnabled(false);
        mRecy.setLoadingListener(this);
        LinearLayoutManager lm = new LinearLayoutManager(mActivity);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecy.setLayoutManager(lm);
        mRecy.addOnItemTouchListener(new RecySwipeItemLayout.OnSwipeItemTouchListener(mActivity));
        mSearchLabel = UI.findView(mSearchView, R.id.item_message_list_search_edit);
        mCancelSearch = UI.findView(mSearchView, R.id.item_message_list_search_cancel);
        mClearSearch = UI.findView(mSearchView, R.id.item_message_list_search_clear);

        mCancelSearch.setOnClickListener(this);
        mClearSearch.setOnClickListener(this);

        mSearchView.setFocusable(true);
        mSearchView.setFocusableInTouchMode(true);
        mSearchLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every non-empty edit reruns the database search; an empty box hides the clear
                // button and reloads the full list.
                if (!TextUtils.isEmpty(s) && s.length() >= 1) {
                    mClearSearch.setVisibility(View.VISIBLE);
                    doSearch(s.toString());
                } else {
                    mClearSearch.setVisibility(View.INVISIBLE);
                    clearSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSearchLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) mCancelSearch.setVisibility(View.VISIBLE);
                else mCancelSearch.setVisibility(View.INVISIBLE);
            }
        });
        mSearchLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // IME_NULL covers the Enter key. An empty key shows a hint and returns false,
                // leaving the event to default handling; a real search consumes it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String key = mSearchLabel.getText().toString();
                    if (TextUtils.isEmpty(key)) HUD.showInfo("请输入搜索条件");
                    else {
                        doSearch(key);
                        result = true;
                    }
                }
                return result;
            }
        });
    }

    private void doSearch(String key) {
        org.x.core.Context context = org.x.core.Context.self;
        // The shared dialogues list is cleared and refilled with the current user's name matches,
        // then redrawn; no matches shows a hint.
        context.chat.dialogues.clear();
        context.chat.dialogues.addAll(context.chat.db.qureyDialoguesByName(String.valueOf(context.userId), key));
        mAdapter.notifyDataSetChanged();
        if (context.chat.dialogues == null || context.chat.dialogues.size() < 1)
            HUD.showInfo("没有找到哦~");
    }

    private void initData(Bundle savedInstanceState) {
        // The adapter is built over the shared dialogues list; refresh() then starts a pull
        // refresh, which runs onRefresh.
        mAdapter = new MessageListAdapter(mActivity, org.x.core.Context.self.chat.dialogues);
        mRecy.setAdapter(mAdapter);
        mRecy.addHeaderView(mSearchView);
        mRecy.refresh();
    }

    @Override
    public void onRefresh() {
        // read dialogue history newer than the latest known timestamp
        if (SocketClient.self.isActive()) {
            // The refresh spinner stays until the reply reaches saveOrUpdateDialogue; with no
            // active socket it is ended at once.
            SocketClient.self.readDialogues(
                    org.x.core.Context.self.chat.maxDialogueTimestamp);
        } else mRecy.refreshComplete();
    }

    @Override
    public void onLoadMore() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(SocketEvent event) {
        // readDialogues stores and reloads dialogues, addChatUserTag applies a tag reply, and a
        // login action starts a new refresh once the list view exists.
        if ("readDialogues".equals(event.action)) {
            saveOrUpdateDialogue(event.data);
        } else if ("addChatUserTag".equals(event.action)) {
            addUserTag(event.data);
        } else if (event.isLoginAction()) {
            if (mRecy != null) mRecy.refresh();
        }
    }

    public void saveOrUpdateDialogue(BasicDBObject obj) {
        org.x.core.Context context = org.x.core.Context.self;
        BasicDBList items = ((BasicDBList) obj.get("items"));
        // A reply without items skips the loop but the list is still reloaded; if no adapter
        // exists yet, initData builds it and starts another refresh instead of ending one.
        for (int i = 0; items != null && i < items.size(); i++) {
            BasicDBObject oMsg = (BasicDBObject) items.get(i);
            context.chat.db.insertDialogue(oMsg);
        }
        // The list is rebuilt from the database rather than from the reply, so it holds every
        // stored dialogue of the user, not just new ones.
        context.chat.dialogues.clear();
        context.chat.dialogues.addAll(context.chat.db.qureyDialogues(String.valueOf(context.userId)));
        // reload adapter
        if (mAdapter == null) initData(null);
        else {
            // Ends the pull refresh started by onRefresh.
            mAdapter.notifyDataSetChanged();
            mRecy.refreshComplete();
        }
        updateUnreadMessageCount();
    }

    private void updateUnreadMessageCount() {
        int unReadCount = 0;
        for (BasicDBObject obj : org.x.core.Context.self.chat.dialogues) {
            // Sums each dialogue's "new" and "unread" counts, with missing keys as 0; dialogues
            // with new 2 and unread 1, and with unread 3, give 6.
            unReadCount += obj.getInt("new", 0) + obj.getInt("unread", 0);
        }
        // Stored on the shared context and broadcast as NewMsgCount.
        org.x.core.Context.self.userMsgCount = unReadCount;
        Notification.broadcast(Notification.Name.NewMsgCount, unReadCount);
    }

    public void addUserTag(BasicDBObject obj) {
        // Only a reply with xeach true counts as success.
        if (obj != null && obj.getBoolean("xeach", false)) {
            HUD.showInfo("添加标签成功！");
            org.x.core.Context context = org.x.core.Context.self;
            for (BasicDBObject item : context.chat.dialogues) {
                // Matches on msgId, with a missing msgId read as an empty string on both sides;
                // only the first match is tagged and saved to the database.
                if (item.getString("msgId", "").equals(obj.getString("msgId", ""))) {
                    item.append("userTag", obj.getString("userTag"));
                    context.chat.db.updateDialogue(item);
                    break;
                }
            }
            // Redraws even when no dialogue matched.
            mAdapter.notifyDataSetChanged();
        } else HUD.showInfo("添加标签失败！");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Same key as in initView, so this handler stops receiving chat messages.
        org.x.core.Context.self.chat.removeListener(getClass().getSimpleName());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_message_list_search_cancel:
                // Clearing the text also fires the watcher, which hides the clear button and
                // reloads the list; the keyboard is then hidden and the full list reloaded
                // directly.
                mSearchLabel.clearFocus();
                mSearchLabel.getText().clear();
                UI.hideSoftKey(mActivity);
                clearSearch();
                break;
            case R.id.item_message_list_search_clear:
                // Only clears the text; the watcher then restores the full list.
                if (mClearSearch.getVisibility() == View.VISIBLE)
                    mSearchLabel.getText().clear();
                break;
        }
    }

    private void clearSearch() {
        org.x.core.Context context = org.x.core.Context.self;
        // Refills the shared list with every stored dialogue of the current user, undoing a search
        // filter.
        context.chat.dialogues.clear();
        context.chat.dialogues.addAll(context.chat.db.qureyDialogues(String.valueOf(context.userId)));
        mAdapter.notifyDataSetChanged();
    }
}
