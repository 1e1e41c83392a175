/*
 * Binds an outgoing info message: the title and value strings of the message's req object fill two
 * text views, and the creation time is shown as a time of day.
 */
package org.x.chat.adapter;

import android.view.View;
import android.widget.TextView;

import com.mongodb.BasicDBObject;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.model.Message;
import com.stfalcon.chatkit.utils.DateFormatter;

import org.x.mobile.R;

public class OutcomingInfoMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    private TextView title, info;

    public OutcomingInfoMessageViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.messageTitle);
        info = itemView.findViewById(R.id.messageInfo);
        time = itemView.findViewById(R.id.messageTime);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        BasicDBObject object = message.getReq();

        // Without a req object, the title and info texts are not reset, so a reused holder keeps
        // the previous message's text.
        if (object != null) {
            title.setText(object.getString("title", ""));
            info.setText(object.getString("value", ""));
        }

        time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }
}
