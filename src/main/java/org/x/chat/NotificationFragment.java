/*
 * Shows informs and calls in one list, newest first. Pull-to-refresh asks the socket for records
 * using the latest timestamps already stored. The replies arrive as SocketEvents on the main
 * thread and are written to the local database, and loadDb then rebuilds the whole list from that
 * database. loadDb sets the two timestamp fields and onRefresh reads them, so a refresh depends on
 * loadDb having run first.
 */
package org.x.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.x.db.DBHelper;
import org.x.event.SocketEvent;
import org.x.mobile.R;
import org.x.socket.SocketClient;
import org.x.views.UI;

/**
 * 通讯 Fragment: 通知(readInforms)与通话(readCalls)，存入本地表后按时间新到旧列出
 */
public class NotificationFragment extends Fragment implements XRecyclerView.LoadingListener {

    private XRecyclerView mRecy;
    private final ArrayList<BasicDBObject> mItems = new ArrayList<>();
    /**
     * Binds either kind of record. A call is recognized by its callId field and shows callName and
     * note; an inform shows title and message.
     */
    private final RecyclerView.Adapter<ItemHolder> mAdapter = new RecyclerView.Adapter<ItemHolder>() {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            BasicDBObject item = mItems.get(position);
            boolean isCall = item.containsField("callId");
            holder.title.setText(item.getString(isCall ? "callName" : "title", ""));
            holder.message.setText(item.getString(isCall ? "note" : "message", ""));
            holder.time.setText(new SimpleDateFormat("MM-dd HH:mm").format(item.getLong("timestamp", 0)));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    };
    /**
     * Newest inform and call timestamps found in the local tables, recomputed by each loadDb and
     * passed to readInforms and readCalls on the next refresh.
     */
    private long mInformTimestamp;
    private long mCallTimestamp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRecy = (XRecyclerView) inflater.inflate(R.layout.x_recycler_view, container, false);
        mRecy.setPullRefreshEnabled(true);
        mRecy.setLoadingMoreEnabled(false);
        mRecy.setLoadingListener(this);
        mRecy.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecy.setAdapter(mAdapter);
        // Local rows show at once. The refresh then reaches onRefresh, which fetches with the
        // timestamps loadDb has just set.
        loadDb();
        mRecy.refresh();
        return mRecy;
    }

    @Override
    public void onRefresh() {
        // When the socket is down, the pull indicator is stopped at once, because no reply will
        // arrive to stop it.
        if (SocketClient.self.isActive()) {
            SocketClient.self.readInforms(mInformTimestamp);
            SocketClient.self.readCalls(mCallTimestamp);
        } else mRecy.refreshComplete();
    }

    @Override
    public void onLoadMore() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(SocketEvent event) {
        // Both replies take this path and differ only in the insert. Each reply runs loadDb and
        // refreshComplete, so a refresh that gets both replies reloads the list twice.
        boolean informs = "readInforms".equals(event.action);
        if (informs || "readCalls".equals(event.action)) {
            DBHelper db = org.x.core.Context.self.chat.db;
            BasicDBList items = (BasicDBList) event.data.get("items");
            for (int i = 0; items != null && i < items.size(); i++) {
                BasicDBObject item = (BasicDBObject) items.get(i);
                // Informs are stamped with the current userId as loginId before the insert, and
                // loadDb reads them back by that id. Calls are inserted as received.
                if (informs) db.insertInform(item.append("loginId", org.x.core.Context.self.userId));
                else db.insertCall(item);
            }
            loadDb();
            mRecy.refreshComplete();
        } else if (event.isLoginAction()) {
            mRecy.refresh();
        }
    }

    /**
     * Rebuilds mItems from scratch. Informs are read group by group and calls after them, while
     * the largest timestamp of each kind is tracked; the merged list is then sorted by timestamp,
     * newest first. Example: an inform at 300 and calls at 100 and 500 give the order 500, 300,
     * 100 and leave mInformTimestamp at 300 and mCallTimestamp at 500.
     */
    private void loadDb() {
        DBHelper db = org.x.core.Context.self.chat.db;
        String loginId = String.valueOf(org.x.core.Context.self.userId);
        mItems.clear();
        mInformTimestamp = 0;
        mCallTimestamp = 0;
        for (BasicDBObject group : db.qureyInforms(loginId)) {
            for (BasicDBObject inform : db.queryInforms(loginId, group.getString("id"))) {
                mInformTimestamp = Math.max(mInformTimestamp, inform.getLong("timestamp", 0));
                mItems.add(inform);
            }
        }
        for (BasicDBObject call : db.qureyCalls(loginId)) {
            mCallTimestamp = Math.max(mCallTimestamp, call.getLong("timestamp", 0));
            mItems.add(call);
        }
        Collections.sort(mItems, new Comparator<BasicDBObject>() {
            @Override
            public int compare(BasicDBObject a, BasicDBObject b) {
                // Comparing b before a gives descending order, and a missing timestamp counts as
                // 0, so such rows sort last.
                return Long.compare(b.getLong("timestamp", 0), a.getLong("timestamp", 0));
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title, message, time;

        ItemHolder(View itemView) {
            super(itemView);
            title = UI.findView(itemView, R.id.notification_title);
            message = UI.findView(itemView, R.id.notification_message);
            time = UI.findView(itemView, R.id.notification_time);
        }
    }
}
