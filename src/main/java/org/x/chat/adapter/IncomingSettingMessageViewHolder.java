/*
 * Adds no behavior to chatkit's incoming text message holder, so binding is inherited and the look
 * comes from the item view passed in.
 */
package org.x.chat.adapter;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.model.Message;

/**
 * 设置类消息(公开/私密、允许/禁止私聊): 居中一行提示与时间
 */
public class IncomingSettingMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    public IncomingSettingMessageViewHolder(View itemView) {
        super(itemView);
    }
}
