/*
 * Renders a row's buttons as ArrayAdapter items and runs each button's action when its view is
 * tapped. Mode 0 buttons show an icon with gray text; any other mode shows text only, in a fixed
 * color and with padding. An h5 action opens the button's uri, while a go action parses the uri as
 * key=value pairs and dispatches on name: paying through the activity, sending the comment typed
 * in the row's EditText over the socket, opening a chat or bid screen, or sharing a link to a
 * WeChat chat.
 */
package org.x.user;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.x.core.Context;
import org.x.core.HUD;
import org.x.mobile.LoginActivity;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.socket.SocketClient;
import org.x.views.UI;

public class UserListButtonAdapter extends ArrayAdapter<Object> {
    private UserListActivity mActivity;
    private LayoutInflater mInflater;

    public UserListButtonAdapter(UserListActivity activity, EditText edit, BasicDBList values) {
        super(activity, R.layout.personal_list_button, values);
        mActivity = activity;
        mEdit = edit;
        // The inflater comes from the adapter's context, which is the activity passed to super.
        mInflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * The row's review box, read only when an addComment button is tapped.
     */
    private EditText mEdit;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Recycled views carry their Holder as a tag, so findViewById runs only when a view is
        // first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.personal_list_button, parent, false);
            holder = new Holder();

            holder.textView = (TextView) convertView.findViewById(R.id.personalListItemBtnText);
            holder.imageView = (ImageView) convertView.findViewById(R.id.personalListItemBtnImage);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final BasicDBObject button = (BasicDBObject) getItem(position);
        holder.textView.setText(button.getString("label"));

        // Mode 0 builds the icon URL from the button name under app/icons/userlist/btn_ and clears
        // the text background and padding; both branches set color and padding so a recycled view
        // does not keep the other mode's styling.
        switch (button.getInt("mode")) {
            case 0:
                holder.imageView.setVisibility(View.VISIBLE);
                String icon = Context.self.imageUrl("app/icons/userlist/btn_"+button.getString("name")+".png");
                UI.loadImage(mActivity, icon, holder.imageView);

                holder.textView.setBackgroundResource(0);
                holder.textView.setTextColor(mActivity.getResources().getColor(org.x.views.R.color.GRAY));

                holder.textView.setPadding(0, 0, 0, 0);
                break;
            default:
                holder.imageView.setVisibility(View.GONE);
                holder.textView.setTextColor(Color.parseColor("#00AF60"));

                int hs = UI.dip2px(mActivity, 12);
                int vs = UI.dip2px(mActivity, 1);
                holder.textView.setPadding(hs, vs, hs, vs);
                break;
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only h5 and go actions do anything; a button with any other action does nothing
                // when tapped.
                if(button.getString("action").equals("h5")) {
                    Navigate.self.h5(button.getString("uri"));
                } else if(button.getString("action").equals("go")) {
                    resolveAction(button);
                }



            }
        });

        return convertView;
    }

    /**
     * Splits the uri on & and each part on =, keeping only parts with exactly one =; for example
     * name=payorder&id=42 gives name payorder and id 42 and calls pay with 42, while a part like
     * flag or a=b=c is dropped. Values are not URL-decoded, and a repeated key keeps its last
     * value.
     */
    private void resolveAction(BasicDBObject item) {

        Map<String, String> map = new HashMap<String, String>();
        String[] values = item.getString("uri").split("\\&");
        for(int i=0; i<values.length; i++) {
            String[] params = values[i].split("\\=");
            if(params.length == 2) {
                map.put(params[0], params[1]);
            }
        }

        switch (map.get("name")) {
            case "payorder": {
                mActivity.pay(map.get("id"));
                break;
            }
            case "addComment": {
                // An empty or whitespace-only comment shows a prompt and sends nothing.
                String content = mEdit.getText().toString().trim();
                if(TextUtils.isEmpty(content)) {
                    HUD.showInfo("请输入内容");
                    break;
                }
                // The request sent over the shared socket client carries the target id, the
                // trimmed text and addComment as its action.
                BasicDBObject oReq = new BasicDBObject();
                oReq.append("id", map.get("id"));
                oReq.append("content", content);
                oReq.append("action", "addComment");
                SocketClient.self.send(oReq);
                break;
            }
            case "chat": {
                Navigate.self.chat(map.get("msgId"));
                break;
            }
            case "bid": {
                Navigate.self.showBid();
                break;
            }

            case "share":
            {
                shareToWechatFriend(map.get("title"), map.get("content"), map.get("href"));
                break;
            }
            // Shares the same title, content and href fields that the share case uses.
            case "addWexinFriend":
            {
                shareToWechatFriend(map.get("title"), map.get("content"), map.get("href"));
                break;
            }

        }

    }


    /**
     * Creates and registers the SDK API with the app id held by LoginActivity, then sends a
     * webpage message with the given title, description and link to a single chat
     * (WXSceneSession). The transaction id is the current time in milliseconds; an exception while
     * building or sending the message is caught and ignored.
     */
    public void shareToWechatFriend(String title, String content , String url){

        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, LoginActivity.wxappid);
        api.registerApp(LoginActivity.wxappid);

        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } catch (Exception e) {

        }

    }

    /**
     * Cached child views of one button item, stored as the item view's tag.
     */
    private static class Holder {

        public TextView textView;
        public ImageView imageView;
    }
}
