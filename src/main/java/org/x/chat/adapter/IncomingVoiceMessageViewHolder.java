/*
 * Plays incoming voice messages. The message text is either JSON describing an uploaded file, with
 * "duration" and "name", or else a path to a local file. onBind shows the duration, starts a
 * download of the JSON-described file through Context.self.aliyun(), and wires a bubble click to
 * palyVoice. palyVoice plays the local file if it exists and otherwise downloads it by name first.
 * play drives AudioPlayManager, and its listener clears the unread mark on start and runs the
 * playing animation until stop or completion.
 */
package org.x.chat.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.audio.AudioPlayManager;
import com.audio.IAudioPlayListener;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.model.Message;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.io.File;

import org.x.chat.MessageDurationFormat;
import org.x.conf.Const;
import org.x.core.Context;
import org.x.event.OssEvent;
import org.x.mobile.R;
import org.x.util.data.Md5Maker;
import org.x.util.file.FileUtil;

public class IncomingVoiceMessageViewHolder
        extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private ImageView voicePlay;
    private TextView duration;
    /**
     * Declared here, this field hides the superclass's time view, so onBind writes the time into
     * this holder's own lookup.
     */
    private TextView time;
    private TextView unread;

    public IncomingVoiceMessageViewHolder(View itemView) {
        super(itemView);
        voicePlay = itemView.findViewById(R.id.voicePlay);
        duration  = itemView.findViewById(R.id.duration);
        time      = itemView.findViewById(R.id.messageTime);
        unread    = itemView.findViewById(R.id.unread);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        if (message.getText() != null && message.getText().length() > 0) {
            Object object = null;
            try {
                object = JSON.parse(message.getText());
            } catch (Exception ex) {
            }

            if (object != null && !(object instanceof String)) {
                final BasicDBObject o = (BasicDBObject) object;
                int seconds = o.getInt("duration", 0);
                duration.setText(MessageDurationFormat.getDurationString(seconds));

                // A null callback makes this a fetch whose result is not awaited; the click path
                // checks for the file again and downloads on demand if it is still absent.
                Context.self.aliyun().download(
                        Const.ContentType.privatevoice,
                        message.getMsgId(),
                        o,
                        null);

                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The file is looked for in the voice directory under the MD5 of its
                        // "name" value.
                        palyVoice(FileUtil.getVoice() + Md5Maker.md5(o.getString("name")), message.getMsgId(), message);
                    }
                });
            } else {
                // Here the text itself is taken as the file path, and the duration comes from the
                // message instead of from JSON.
                duration.setText(MessageDurationFormat.getDurationString(message.getDuration()));
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        palyVoice(message.getText(), message.getMsgId(), message);
                    }
                });
            }
        }

        // A non-zero unread value shows the badge and zero hides it, so a recycled holder does not
        // keep an earlier message's badge.
        if (unread != null && message.getUnread() != 0) {
            unread.setVisibility(View.VISIBLE);
        }
        else {
            unread.setVisibility(View.GONE);
        }

        time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }

    private void palyVoice(String path, String msgId, final Message message) {
        File file = new File(path);
        if (file.exists()) {
            play(Uri.fromFile(file), message);
        }
        else {
            // A missing file is requested by its file name and played from the path the callback
            // returns; a failed download plays nothing.
            Context.self.aliyun().download(
                    Const.ContentType.privatevoice,
                    msgId,
                    new BasicDBObject().append("name", file.getName()),
                    new OssEvent() {
                        @Override
                        public void onComplete(boolean status, Object result) {
                            if (status) {
                                play(Uri.fromFile(new File(result.toString())), message);
                            }
                        }
                    });
        }
    }

    private void play(Uri uri, final Message message) {
        AudioPlayManager.getInstance().startPlay(itemView.getContext(), uri, new IAudioPlayListener() {
            @Override
            public void onStart(Uri playingUri) {
                // Posted to the view's queue so the database update and the badge hiding run on
                // the UI thread. This happens on every play start while the message object still
                // reports unread.
                if (message.getUnread() != 0) {
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            Context.self.chat.db.clearMsgUnread(message.getMsgId(), message.getUser().getId(), message.getId());
                            unread.setVisibility(View.GONE);
                        }
                    });
                }

                //开始播放动画
                if (voicePlay != null) {
                    // The drawable is set first and checked with instanceof, so start is called
                    // only when the resource really is an AnimationDrawable.
                    voicePlay.setImageResource(R.drawable.incoming_voice_bkg_anim);
                    if (voicePlay.getDrawable() instanceof AnimationDrawable) {
                        AnimationDrawable animation = (AnimationDrawable) voicePlay.getDrawable();
                        animation.start();
                    }
                }
            }

            @Override
            public void onStop(Uri playingUri) {
                //停止播放动画
                if (voicePlay != null && voicePlay.getDrawable() instanceof AnimationDrawable) {
                    AnimationDrawable animation = (AnimationDrawable) voicePlay.getDrawable();
                    animation.stop();
                    voicePlay.setImageResource(R.drawable.receiver_voice_node_playing);
                }
            }

            @Override
            public void onComplete(Uri playingUri) {
                //停止播放动画
                if (voicePlay != null && voicePlay.getDrawable() instanceof AnimationDrawable) {
                    AnimationDrawable animation = (AnimationDrawable) voicePlay.getDrawable();
                    animation.stop();
                    voicePlay.setImageResource(R.drawable.receiver_voice_node_playing);
                }
            }
        });
    }
}
