package org.x.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cn.yiiguxing.compositionavatar.CompositionAvatarView;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.x.chat.BizType;
import org.x.chat.ChatActivity;
import org.x.core.HUD;
import org.x.event.Notification;
import org.x.mobile.R;
import org.x.socket.SocketClient;
import org.x.views.UI;
import org.x.views.widget.RecySwipeItemLayout;
import org.x.views.widget.TextDrawable;

/**
 * Binds the dialogue list, one BasicDBObject per row. The list is kept by reference, not copied,
 * so rows reflect whatever the caller's list holds at the next notify.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ItemHolder> {

    private final ArrayList<BasicDBObject> mDatas;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public MessageListAdapter(Context context, ArrayList<BasicDBObject> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.item_message_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        // A position outside the list leaves the row as it was instead of throwing.
        if (position < 0 || position >= mDatas.size()) return;
        final BasicDBObject obj = mDatas.get(position);

        // The msgId stored as the avatar tag skips rebuilding the composite avatar when a holder
        // is rebound to the same dialogue. A different msgId clears the old drawables first, so a
        // recycled row never keeps the previous dialogue's faces.
        if (!obj.getString("msgId", "").equals(holder.avatar.getTag())) {
            holder.avatar.setTag(obj.getString("msgId", ""));
            holder.avatar.clearDrawable();
            String userStr = obj.getString("users", "");
            // users is a JSON array string. Each member other than the signed-in user adds one
            // drawable, so the avatar holds one face per other member.
            BasicDBList users = (BasicDBList) JSON.parse(userStr);
            if (users != null && users.size() > 0) {
                for (Object value : users) {
                    BasicDBObject user = (BasicDBObject) value;
                    if (user.getLong("userId", 0) != org.x.core.Context.self.userId) {
                        // "U" is used when the name is null or empty. Otherwise the first
                        // character is used, e.g. "alice" gives "a", which the TextDrawable
                        // upper-cases.
                        String initials = "U";
                        String userName = user.getString("userName");
                        if (!TextUtils.isEmpty(userName) && userName.length() > 0) {
                            initials = userName.substring(0, 1);
                        }

                        long userId = user.getLong("userId", 0);
                        updateAvatar(holder.avatar, org.x.core.Context.self.faceUrl(userId), userId, initials);
                    }
                }
            }
        }

        holder.info.setText(obj.getString("userName", ""));
        obtainType(holder.type, obj.getString("type", ""), obj.getInt("catalog", 0));

        String userTag = obj.getString("userTag", "");
        holder.tag.setText(userTag);
        holder.tag.setVisibility(TextUtils.isEmpty(userTag) ? View.INVISIBLE : View.VISIBLE);

        holder.title.setText(obj.getString("title", ""));
        holder.content.setText(obj.getString("message", ""));

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // The timestamp is epoch milliseconds, formatted in the device time zone. A missing
        // timestamp formats as the epoch rather than blank.
        String timeStr = sdf.format(obj.getLong("timestamp", 0));
        holder.time.setText(timeStr);

        long price = obj.getLong("price", 0);
        // The price is a whole number with the currency prepended, e.g. "$" and 12 show "$12".
        // Zero or negative hides the label, but INVISIBLE keeps its space.
        String currency = obj.getString("currency", "¥");
        holder.price.setText(currency + price);
        holder.price.setVisibility(price > 0 ? View.VISIBLE : View.INVISIBLE);

        // The badge shows the sum of both counters, e.g. unread 2 plus new 3 shows 5.
        long msgNum = obj.getLong("unread", 0) + obj.getLong("new", 0);
        holder.num.setText(String.valueOf(msgNum));
        holder.num.setVisibility(msgNum > 0 ? View.VISIBLE : View.INVISIBLE);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counters are read again at click time. append replaces the existing keys, so
                // both become 0, and that is persisted before the total is recomputed and
                // broadcast.
                int unMsg = obj.getInt("new", 0) + obj.getInt("unread", 0);
                if (unMsg != 0) {
                    obj.append("new", 0);
                    obj.append("unread", 0);
                    org.x.core.Context.self.chat.db.updateDialogue(obj);
                    updataUnMsgCount();
                    notifyDataSetChanged();
                }

                // currentMsgId is set before ChatActivity starts. An empty msgId shows a HUD
                // message instead of opening the chat.
                String msgId = obj.getString("msgId", "");
                if (!TextUtils.isEmpty(msgId) && !"".equals(msgId)) {
                    org.x.core.Context.self.chat.currentMsgId = msgId;
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("msgId", msgId);
                    mContext.startActivity(intent);
                } else {
                    HUD.showInfo("无法进入该聊天");
                }
            }
        });

        holder.satisfied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rating buttons send the same request and differ only in the tag text.
                // position is the value captured when this row was bound.
                SocketClient.self.addChatUserTag(obj.getString("msgId", ""), obj.getLong("userId", 0L), "不满意", position);
            }
        });
        holder.satisfy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocketClient.self.addChatUserTag(obj.getString("msgId", ""), obj.getLong("userId", 0L), "满意", position);
            }
        });

        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting marks the chat read, ends the dialogue, removes it from local storage
                // and the in-memory dialogues, then recomputes the unread total.
                SocketClient.self.iRead("chat", obj.getString("msgId", ""));
                SocketClient.self.byeDialogue(obj);
                org.x.core.Context.self.chat.db.deleteDialogue(String.valueOf(org.x.core.Context.self.userId), obj.getString("msgId", ""));
                org.x.core.Context.self.chat.dialogues.remove(obj);
                updataUnMsgCount();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sums new plus unread over every row, stores the total in userMsgCount and broadcasts it as
     * NewMsgCount. A null or empty list broadcasts 0.
     */
    private void updataUnMsgCount() {
        if (mDatas == null || mDatas.size() < 1){
            org.x.core.Context.self.userMsgCount = 0;
            Notification.broadcast(Notification.Name.NewMsgCount, 0);
            return;
        }

        int msgCount = 0;
        for (BasicDBObject obj : mDatas) {
            msgCount = msgCount + obj.getInt("new", 0) + obj.getInt("unread", 0);
        }
        org.x.core.Context.self.userMsgCount = msgCount;
        Notification.broadcast(Notification.Name.NewMsgCount, msgCount);
    }

    private void updateAvatar(final CompositionAvatarView avatar, String faceUrl, final long userId, final String initials) {
        // A userId of 2000 or below, or an empty faceUrl, never loads a photo. Instead it gets a
        // lettered tile coloured by userId.
        if (userId <= 2000 || TextUtils.isEmpty(faceUrl)) {
            TextDrawable d = TextDrawable.builder().beginConfig().bold().textColor(Color.WHITE).toUpperCase().endConfig().buildRect(initials, BizType.getInstance().getColor(userId));
            avatar.addDrawable(d);
        } else {
            // The photo arrives asynchronously and is added whenever it finishes. A failed load
            // adds the same lettered tile, so each member still contributes one drawable.
            SimpleTarget target = new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    avatar.addDrawable(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    TextDrawable d = TextDrawable.builder().beginConfig().bold().textColor(Color.WHITE).toUpperCase().endConfig().buildRect(initials, BizType.getInstance().getColor(userId));
                    avatar.addDrawable(d);
                }
            };
            // Memory and disk caches are both bypassed, so every bind fetches the face again.
            Glide.with(mContext).load(faceUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(target);
        }
    }

    /**
     * Numeric type codes are mapped through bizTypeName first. "3" with catalog 1 looks up "<name
     * of 3>-1", while "order" looks up "order-1". Unknown keys fall back to the default model.
     */
    private void obtainType(TextView typeLabel, String type, int catalog) {
        String key;
        if (!TextUtils.isEmpty(type) && isNumeric(type)) {
            key = BizType.getInstance().bizTypeName(Integer.valueOf(type)) + "-" + catalog;
        } else {
            key = type + "-" + catalog;
        }
        BizType.BizTypeModel typeModel = BizType.getInstance().getBizTypeModel(key);
        if (typeModel == null) typeModel = BizType.getInstance().getDefaultBizTypeModel();
        typeLabel.setText(typeModel.name);
        typeLabel.setTextColor(typeModel.color);
    }


    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }


    /**
     * Matches digits only. The pattern also accepts the empty string, which obtainType excludes
     * with isEmpty first.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    /**
     * Caches the row views. itemView must be a RecySwipeItemLayout, since the cast enables
     * dragging on it.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        CompositionAvatarView avatar;
        TextView num, type, title, info, tag, price, content, time;
        Button satisfy, satisfied, del;

        public ItemHolder(View itemView) {
            super(itemView);
            ((RecySwipeItemLayout) itemView).setAllowDrag(true);
            layout = ((RelativeLayout) UI.findView(itemView, R.id.message_list_layout));
            avatar = ((CompositionAvatarView) UI.findView(itemView, R.id.message_list_avatar));
            num = ((TextView) UI.findView(itemView, R.id.message_list_num));
            type = ((TextView) UI.findView(itemView, R.id.message_list_type));
            title = ((TextView) UI.findView(itemView, R.id.message_list_title));
            info = ((TextView) UI.findView(itemView, R.id.message_list_info));
            tag = ((TextView) UI.findView(itemView, R.id.message_list_tag));
            price = ((TextView) UI.findView(itemView, R.id.message_list_price));
            content = ((TextView) UI.findView(itemView, R.id.message_list_content));
            time = ((TextView) UI.findView(itemView, R.id.message_list_time));
            satisfy = ((Button) UI.findView(itemView, R.id.message_list_satisfy));
            satisfied = ((Button) UI.findView(itemView, R.id.message_list_satisfied));
            del = ((Button) UI.findView(itemView, R.id.message_list_del));
        }
    }
}
