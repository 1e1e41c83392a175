/*
 * Binds an outgoing chat message that carries a structured card built from a "sections" list. The
 * first section fills the title, the avatar image and a column of "label: value" rows. The
 * optional second section fills a description title and a column of value-only rows. Rows are new
 * TextViews created on each bind, so the containers are emptied before they are refilled.
 */
package org.x.chat.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.model.Message;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.stfalcon.chatkit.utils.RoundedImageView;

import org.x.mobile.R;
import org.x.views.UI;

public class OutcomingCardMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    private TextView cardTitle, cardDescTitle;
    private LinearLayout cardDesc, cardInfo;
    private RoundedImageView cardAvatar;

    public OutcomingCardMessageViewHolder(View itemView) {
        super(itemView);
        cardTitle = itemView.findViewById(R.id.messageTitle);
        cardDescTitle = itemView.findViewById(R.id.messageCardDescTitle);
        cardDesc = itemView.findViewById(R.id.messageCardDesc);
        cardAvatar = itemView.findViewById(R.id.messageCardAvatar);
        cardInfo = itemView.findViewById(R.id.messageCardInfo);
        time = itemView.findViewById(R.id.messageTime);

        // Rounds all four avatar corners with the same dimension resource; this is skipped when
        // the layout has no avatar view.
        if (cardAvatar != null && cardAvatar instanceof RoundedImageView) {
            cardAvatar.setCorners(
                    R.dimen.message_card_avatar_corners_radius,
                    R.dimen.message_card_avatar_corners_radius,
                    R.dimen.message_card_avatar_corners_radius,
                    R.dimen.message_card_avatar_corners_radius
            );
        }
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        BasicDBObject cardObj = message.getCard();
        Context context = itemView.getContext();
        // Holders are reused across messages, so the description is reset first; otherwise a card
        // with only one section would show the previous message's description.
        cardDescTitle.setText("");
        cardDesc.removeAllViews();

        if (cardObj != null) {
            BasicDBList cardList = (BasicDBList) cardObj.get("sections");

            // A missing or empty sections list leaves the title, avatar and info rows as the
            // previous bind left them.
            if (cardList != null && cardList.size() > 0) {
                BasicDBObject obj = (BasicDBObject) cardList.get(0);

                if (obj != null) {
                    cardTitle.setText(obj.getString("title", ""));
                    if (cardAvatar != null && imageLoader != null) {
                        imageLoader.loadImage(cardAvatar, obj.getString("shot", ""));
                    }

                    BasicDBList fields = (BasicDBList) obj.get("fields");
                    // The info rows are cleared only when a first section exists.
                    cardInfo.removeAllViews();

                    // Each field becomes one grey 14sp row. For example, label "Price" and value
                    // "12" show "Price: 12". Missing keys become empty strings, and rows after the
                    // first get 2dp of top padding.
                    for (int i = 0; fields != null && i < fields.size(); i++) {
                        BasicDBObject field = (BasicDBObject) fields.get(i);

                        TextView tvField = new TextView(context);
                        tvField.setTextColor(0xff666666);
                        tvField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        if (i > 0) {
                            tvField.setPadding(0, UI.dip2px(context, 2), 0, 0);
                        }

                        tvField.setText(field.getString("label", "") + ": " + field.getString("value", ""));
                        cardInfo.addView(tvField);
                    }

                }

                // With a single section, descObj is null and the description area stays empty from
                // the reset above.
                BasicDBObject descObj = cardList.size() > 1 ? (BasicDBObject) cardList.get(1) : null;
                if (descObj != null) {
                    cardDescTitle.setText(descObj.getString("title", ""));

                    BasicDBList fields = (BasicDBList) descObj.get("fields");
                    cardDesc.removeAllViews();

                    for (int i = 0; fields != null && i < fields.size(); i++) {
                        BasicDBObject field = (BasicDBObject) fields.get(i);

                        TextView tvField = new TextView(context);
                        tvField.setTextColor(0xff666666);
                        tvField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        // The first description row gets 6dp of top padding to set it off from the
                        // description title, and later rows get 2dp; only the value is shown,
                        // never the label.
                        if (i > 0) {
                            tvField.setPadding(0, UI.dip2px(context, 2), 0, 0);
                        } else {
                            tvField.setPadding(0, UI.dip2px(context, 6), 0, 0);
                        }

                        tvField.setText(field.getString("value", ""));
                        cardDesc.addView(tvField);
                    }
                }
            }
        }

        time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }
}
