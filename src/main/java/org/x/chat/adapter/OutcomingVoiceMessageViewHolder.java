/*
 * Binds an outgoing voice message and plays it on tap. The message text is either a file path or a
 * JSON object with a duration and a name. Plain text takes its duration from the message. JSON
 * takes it from the object and starts a download at bind time. A tap plays the local file if it
 * exists; otherwise it downloads the file and plays it on success, and the playback callbacks swap
 * the icon between an animation and a static image.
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

public class OutcomingVoiceMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    private ImageView voicePlay;
    /**
     * Declaring time here hides the inherited field of the same name, and this class reads and
     * writes only its own.
     */
    private TextView  duration, time;

    public OutcomingVoiceMessageViewHolder(View itemView) {
        super(itemView);
        voicePlay = itemView.findViewById(R.id.voicePlay);
        duration = itemView.findViewById(R.id.duration);
        time = itemView.findViewById(R.id.messageTime);
    }


    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        // Null or empty text sets neither the duration nor a click listener, leaving whatever a
        // previous bind set on this holder.
        if (message.getText() != null && message.getText().length() > 0) {
            Object object = null;
            try {
                object = JSON.parse(message.getText());
            } catch (Exception e) {
            }

            // Plain text is treated as the path of the voice file itself.
            if (object == null || object instanceof String) {
                duration.setText(MessageDurationFormat.getDurationString(message.getDuration()));
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        palyVoice(message.getText(), message.getMsgId());
                    }
                });
            } else {
                final BasicDBObject o = (BasicDBObject) object;
                int seconds = o.getInt("duration", 0);
                duration.setText(MessageDurationFormat.getDurationString(seconds));

                // The download is started on every bind with no callback, so the file may already
                // be local by the time of a tap; the tap path checks again.
                Context.self.aliyun().download(Const.ContentType.privatevoice, message.getMsgId(), o, null);

                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The local path is the voice directory plus the MD5 of the object's name,
                        // so name n maps to getVoice() followed by md5(n).
                        palyVoice(FileUtil.getVoice() + Md5Maker.md5(o.getString("name")), message.getMsgId());
                    }
                });
            }
        }

        time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }

    /**
     * Plays the file directly when it exists. Otherwise it requests a download using the file's
     * last path segment as the name, plays the returned path on success, and does nothing on
     * failure.
     */
    private void palyVoice(String path, String msgId) {
        File file = new File(path);
        if (file.exists()) {
            play(Uri.fromFile(file));
        } else {
            Context.self.aliyun().download(Const.ContentType.privatevoice, msgId, new BasicDBObject().append("name", file.getName()), new OssEvent() {
                @Override
                public void onComplete(boolean status, Object result) {
                    // The result is taken as the downloaded file's path through toString.
                    if (status) play(Uri.fromFile(new File(result.toString())));
                }
            });
        }
    }

    private void play(Uri uri) {
        // Playback goes through the shared audio manager, and the listener changes only the
        // voicePlay icon.
        AudioPlayManager.getInstance().startPlay(itemView.getContext(), uri, new IAudioPlayListener() {
            @Override
            public void onStart(Uri playUri) {
                if (voicePlay != null) {
                    // The animated drawable is set first and started only if the resource really
                    // yields an AnimationDrawable.
                    voicePlay.setImageResource(R.drawable.outcoming_voice_bkg_anim);
                    if (voicePlay.getDrawable() instanceof AnimationDrawable) {
                        AnimationDrawable animation = (AnimationDrawable) voicePlay.getDrawable();
                        animation.start();
                    }
                }
            }
            @Override
            public void onStop(Uri playUri) {
                if (voicePlay != null) {
                    // The icon is reset only while it still holds the animation; the static image
                    // is swapped in after the animation stops.
                    if (voicePlay.getDrawable() instanceof AnimationDrawable) {
                        AnimationDrawable animation = (AnimationDrawable) voicePlay.getDrawable();
                        animation.stop();
                        voicePlay.setImageResource(R.drawable.sender_voice_node_playing);
                    }
                }
            }
            @Override
            public void onComplete(Uri playUri) {
                if (voicePlay != null) {
                    // Completion resets the icon in the same way as stopping, so the animation
                    // ends whether playback is stopped or runs to the end.
                    if (voicePlay.getDrawable() instanceof AnimationDrawable) {
                        AnimationDrawable animation = (AnimationDrawable) voicePlay.getDrawable();
                        animation.stop();
                        voicePlay.setImageResource(R.drawable.sender_voice_node_playing);
                    }
                }
            }
        });
    }
}
