/*
 * Renders an incoming location message whose text is JSON with latitude, longitude and a
 * description. onBind parses the text, builds a static map image request centred and marked at
 * that point, and hands it to the inherited image loader. It then shows the description. Text that
 * is not such an object is shown as it is. applyStyle strips the bubble's padding after the shared
 * style is applied.
 */
package org.x.chat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesListStyle;
import com.stfalcon.chatkit.model.Message;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.stfalcon.chatkit.utils.RoundedImageView;

import org.x.conf.Const;
import org.x.mobile.R;

public class IncomingLocationMessageViewHolder
        extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private ImageView mapImgView;
    private TextView location;

    public IncomingLocationMessageViewHolder(View itemView) {
        super(itemView);
        mapImgView = itemView.findViewById(R.id.mapImage);
        location   = itemView.findViewById(R.id.location);
        time       = itemView.findViewById(R.id.messageTime);

        // Three corners take the bubble radius and the fourth is 0, so the map image has one
        // square corner.
        if (mapImgView != null) {
            ((RoundedImageView) mapImgView).setCorners(
                    R.dimen.message_bubble_corners_radius,
                    R.dimen.message_bubble_corners_radius,
                    R.dimen.message_bubble_corners_radius,
                    0
            );
        }
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        if (message.getText() != null && message.getText().length() > 0) {
            Object object = null;
            try {
                object = JSON.parse(message.getText());
            } catch (Exception ex) {
            }

            // A parse failure leaves object null, and a quoted JSON string parses to a String;
            // both cases fall to the else branch, which shows the raw text.
            if (object != null && !(object instanceof String)) {
                BasicDBObject o = (BasicDBObject) object;
                String lat = String.valueOf(o.getDouble("latitude", 0));
                String lon = String.valueOf(o.getDouble("longitude", 0));
                String desc = o.getString("locationDescription", "");
                // Longitude comes first, so latitude 31.2 and longitude 121.5 give "121.5,31.2".
                // Missing coordinates default to 0, giving "0.0,0.0".
                String lonLatPoint = lon + "," + lat;

                // 高德静态地图
                StringBuffer sbf = new StringBuffer();
                sbf.append("http://restapi.amap.com/v3/staticmap");

                sbf.append("?location=");
                sbf.append(lonLatPoint);

                // Zoom, scale and image size are fixed, and the same point is passed again as the
                // marker position.
                sbf.append("&zoom=17");
                sbf.append("&scale=2");
                sbf.append("&size=400*260");
                sbf.append("&markers=large,,A:");
                sbf.append(lonLatPoint);

                sbf.append("&key=");
                sbf.append(Const.LBS_WEB_KEY);

                if(imageLoader != null) {
                    imageLoader.loadImage(mapImgView, sbf.toString());
                }

                location.setText(desc);
            } else {
                location.setText(message.getText());
            }
        }

        time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }

    @Override
    public void applyStyle(MessagesListStyle style) {
        // Padding is cleared after super.applyStyle so the style's bubble padding does not frame
        // the map image.
        super.applyStyle(style);
        if (bubble != null) {
            bubble.setPadding(0, 0, 0, 0);
        }
    }
}
