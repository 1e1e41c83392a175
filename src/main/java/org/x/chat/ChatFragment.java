/*
 * Runs one chat conversation screen. It reads a conversation descriptor and msgId from its
 * arguments, builds a contact tab bar, a chatkit message list and an input bar with text, voice,
 * emoji, photo, camera, location and menu commands. Stored rows come from the local chat db into
 * mMsgList, and addMsgToStart/addMsgToEnd turn them into chatkit Message objects. Outgoing
 * messages are built as BasicDBObject rows, stored through insertChatMsg and sent through
 * SocketClient. mCurrScope, set by the tab bar, is 0 for the group view or a contact's userId for
 * a private view, and it filters both loading and sending. initView must run before initData,
 * because initData uses the tab bar, adapter and chat entity that initView creates.
 */
package org.x.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.audio.AudioRecordManager;
import com.audio.IAudioRecordListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.imnjh.imagepicker.CapturePhotoHelper;
import com.imnjh.imagepicker.SImagePicker;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.model.User;
import com.obratec.share.library.bean.ShareEntity;
import com.obratec.share.library.util.ShareUtil;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.x.chat.adapter.IncomingCardMessageViewHolder;
import org.x.chat.adapter.IncomingInfoMessageViewHolder;
import org.x.chat.adapter.IncomingLocationMessageViewHolder;
import org.x.chat.adapter.IncomingSettingMessageViewHolder;
import org.x.chat.adapter.IncomingVoiceMessageViewHolder;
import org.x.chat.adapter.OutcomingCardMessageViewHolder;
import org.x.chat.adapter.OutcomingInfoMessageViewHolder;
import org.x.chat.adapter.OutcomingLocationMessageViewHolder;
import org.x.chat.adapter.OutcomingSettingMessageViewHolder;
import org.x.chat.adapter.OutcomingVoiceMessageViewHolder;
import org.x.conf.Const;
import org.x.core.Context;
import org.x.core.HUD;
import org.x.core.Util;
import org.x.db.Chat;
import org.x.event.BusEvent;
import org.x.event.OssEvent;
import org.x.event.SocketEvent;
import org.x.intf.CallbackIntf;
import org.x.mobile.R;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketClient;
import org.x.util.KeyboardWatcher;
import org.x.util.data.Md5Maker;
import org.x.util.file.FileUtil;
import org.x.util.image.BitmapDecodeTool;
import org.x.views.UI;
import org.x.views.chatemoj.ChatEmojLayout;
import org.x.views.chatemoj.ChatEmojUtil;
import org.x.views.chatemoj.EmotionKeyboard;
import org.x.views.chatemoj.OnEmojiconsListener;
import org.x.views.chatmore.ChatMoreItemModel;
import org.x.views.chatmore.ChatMoreLayout;
import org.x.views.chatmore.OnChatMoreMenuListener;
import org.x.views.widget.SqureRelativeLayout;

import retrofit2.Call;
import retrofit2.Response;

public class ChatFragment extends Fragment implements View.OnClickListener, OnEmojiconsListener, KeyboardWatcher.OnKeyboardToggleListener, MessageHolders.ContentChecker, MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener, OnChatMoreMenuListener {
    /**
     * Guards the location picker. The menu tap resets it to false, and the permission callback
     * sets it to true before starting the map activity. So however often that callback fires, one
     * tap starts the map at most once.
     */
    public static boolean locationFlag = false;
    /**
     * Request codes matched in onActivityResult. The camera branch there checks the separate
     * literal code 1111 instead of a constant.
     */
    private static final int REQUEST_CODE_IMG = 0x1001;
    private static final int REQUEST_CODE_LOCATION = 0x1010;
    /**
     * Byte keys registered with MessageHolders in initAdapter and answered in hasContentFor. Each
     * key must stay distinct, or two holder pairs would claim the same messages.
     */
    private static final byte CONTENT_TYPE_VOICE = 1;
    private static final byte CONTENT_TYPE_LOCATION = 2;
    private static final byte CONTENT_TYPE_CARD = 3;
    private static final byte CONTENT_TYPE_INFO = 4;
    private static final byte CONTENT_TYPE_SETTING = 5;
    /**
     * Set in onAttach by casting the host to SwipeBackActivity. Several methods also cast it to
     * ChatActivity, so the host must be a ChatActivity.
     */
    private SwipeBackActivity mActivity;
    private View mRootView;
    private RelativeLayout mChatTabParent;
    /**
     * Positions below mContacts.size() match contacts by index, because initHeaderTab adds one tab
     * per contact in list order. onChange treats any position at or past that size as the group
     * scope 0. The handler badges the last position for scope 0 traffic.
     */
    private TransparentIndicator mChatTabLayout;
    private TextView mChatModeLabel;
    private LinearLayout mChatListContent;
    private MessagesList mChatList;
    private MessagesListAdapter mMessagesAdapter;
    private Chat.ChatEntity mChatEntity;
    private ImageView mAudio;
    private ImageView mEmo;
    private ImageView mMore;
    private EditText mInput;
    private Button mAudioBtn;
    private Button mSendBtn;
    private FrameLayout mChatMoreAndEmojLayout;
    private ChatMoreLayout mMoreLayout;
    private ChatEmojLayout mEmojLayout;
    private EmotionKeyboard mEmotionKeyboard;
    /**
     * Id of the open conversation. Incoming events and handler messages are compared against it. A
     * ReReadChatList bus event can replace it.
     */
    private String mMsgId;
    /**
     * Conversation descriptor read by initHeaderTab and initChatList under the keys messages,
     * contacts, topic, notice and enablePrivate.
     */
    private BasicDBObject mEnterObj;
    private BasicDBObject mTopicObj;
    /**
     * Other participants only. initHeaderTab keeps the own row out of this list and stores its
     * role in mRole.
     */
    private ArrayList<BasicDBObject> mContacts;
    /**
     * Raw rows for the current scope. loadDbMsg creates it lazily. The text, voice, photo and
     * location send paths add to it, and onLoadMore uses its size as the paging offset.
     */
    private List<BasicDBObject> mMsgList;
    /**
     * mMsgId with its hyphens removed. It is set in initChatList and names the local db table that
     * every query and insert uses.
     */
    private String mTableName;
    private boolean mIsInit = false;
    /**
     * Label text for the group scope. It starts from the descriptor's notice and is replaced by
     * live "open" setting messages in addMsgToStart.
     */
    private String mNoticeStr;
    /**
     * Read from the descriptor with a default of true. While it is false, onChange refuses tabs
     * whose userId is in mPrivateConstantIds. A live enablePrivate setting message can change it,
     * but only for some roles.
     */
    private boolean mEnablePrivate;
    /**
     * UserIds of contacts whose role pairs with the own role as customer and provider, in either
     * direction. Filled in initHeaderTab.
     */
    private ArrayList<Long> mPrivateConstantIds;
    /**
     * Own role, taken from the own row in contacts. It stays 0 if that row is absent. It is
     * written into every outgoing message and gates the enablePrivate setting.
     */
    private int mRole;
    /**
     * 0 means the group view. Any other value is the userId of the private contact whose tab is
     * selected.
     */
    private long mCurrScope = 0;
    private KeyboardWatcher mKeyboardWatcher;
    /**
     * onKeyboardClosed ignores the first close and shows the bottom navigation only on later
     * closes.
     */
    private boolean mKeyboardClosedBefore = false;
    /**
     * Scroll direction flags. They make the header animate only when the direction changes, not on
     * every onScrolled call.
     */
    private boolean mChatListPull = false;
    private boolean mChatListDown = false;
    /**
     * One entry per displayed image, in the order added. The click listener builds the preview URL
     * list from it and finds the clicked index. It is cleared on every tab change.
     */
    private List<com.stfalcon.chatkit.model.Message> mPhotoMsgList;
    private CapturePhotoHelper mCapturePhotoHelper;
    /**
     * Fixed for the life of this fragment, because it is made from the creation time. Glide puts
     * the signature into its cache key, so avatars loaded with it are fetched again for each new
     * fragment and reused within it.
     */
    private StringSignature mGlideSignature = new StringSignature(String.valueOf(System.currentTimeMillis()));
    // 处理消息
    private Handler mHandler = new Handler() {
        // Receives Chat.MSG_ARRIVED posts from the chat entity registered in initView. It never
        // adds messages to the list. It only badges the tab of a scope other than the open one,
        // because onSocketEvent displays traffic for the open scope.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Chat.MSG_ARRIVED: {
                    boolean isLoading = msg.getData().getBoolean("isLoading");
                    // The Bundle carries the message as JSON text under "msg", plus an isLoading
                    // flag.
                    BasicDBObject oMsg = (BasicDBObject) com.mongodb.util.JSON.parse(msg.getData().getString("msg"));
                    boolean isFromMsg = oMsg.getBoolean("isFromMsg", false);
                    // Only rows marked isFromMsg true count here. Rows this fragment builds for
                    // sending set it to false.
                    if (!isFromMsg) {
                        return;
                    }
                    String tMsgId = oMsg.getString("msgId", "");
                    if (!tMsgId.equals(mMsgId)) {
                        return;
                    }
                    // A scope equal to the own userId means a private message sent to us, so the
                    // sender's userId selects the tab. Example: own id 7 gets scope 7 from user
                    // 12, scope becomes 12, and contact 12's tab is badged.
                    long scope = oMsg.getLong("scope", 0);
                    if (scope == Context.self.userId) {
                        scope = oMsg.getLong("userId");
                    }
                    // Rows written during bulk loading never badge tabs.
                    if (isLoading) {
                        return;
                    }
                    // Example: the group view is open (mCurrScope 0) and a private message from
                    // contact 12 arrives. 12 differs from 0, so the loop finds contact 12's index
                    // and marks that tab with 1.
                    if (scope != mCurrScope) {
                        if (scope == 0) {
                            // Group traffic badges the last tab.
                            mChatTabLayout.updateItemNew(mChatTabLayout.getCount() - 1, 1);
                        } else {
                            // The index found here is used as the tab position. This relies on the
                            // tabs having been added in mContacts order.
                            for (int index = 0; mContacts != null && index < mContacts.size(); index ++) {
                                long userId = mContacts.get(index).getLong("userId", 0);
                                if (scope == userId) {
                                    mChatTabLayout.updateItemNew(index, 1);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    };
    // socket消息处理机制
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(SocketEvent event) {
        // Runs on the main thread through EventBus. Only say, voice, picture and map actions are
        // shown, and only when their msgId matches the open conversation.
        if (null == event || null == event.action) {
            return;
        }
        switch (event.action) {
            case "say":
            case "voice":
            case "picture":
            case "map": {
                BasicDBObject object = event.data;
                String msgId = object.getString("msgId");
                if (TextUtils.isEmpty(msgId) || !mMsgId.equals(msgId)) {
                    return;
                }
                // The raw scope is compared with mCurrScope. The handler's remapping of the own
                // userId to the sender is not applied here.
                long scope = object.getLong("scope", 0);
                if (scope == mCurrScope) {
                    // Passing isDB false lets setting rows update mNoticeStr and mEnablePrivate.
                    // The event row is shown but not added to mMsgList.
                    addMsgToStart(false, object);
                }
                break;
            }
        }
    }
    // Fragment 创建
    @Override
    public void onAttach(android.content.Context context) {
        // getArguments must hold the serializable enterObj and the msgId string. The host must be
        // a SwipeBackActivity, or the cast throws.
        super.onAttach(context);
        mActivity = (SwipeBackActivity) getActivity();
        mEnterObj = (BasicDBObject) getArguments().getSerializable("enterObj");
        mMsgId = getArguments().getString("msgId");
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The EventBus registration and keyboard watcher set up here are released in
        // onDestroyView. initView runs after mRootView is set, because the recorder popup anchors
        // on it.
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        mKeyboardWatcher = new KeyboardWatcher(mActivity);
        mKeyboardWatcher.setListener(this);
        EventBus.getDefault().register(this);
        initView(inflater, container, savedInstanceState);
        return mRootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the tab bar, adapter and chat entity that initData uses
        // already exist.
        initData(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        // The recorder is released here, later than the view-bound listeners that onDestroyView
        // removes.
        AudioRecordManager.getInstance(mActivity).destroyRecord();
        super.onDestroy();
    }
    private void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recorder is configured first. Its listener only touches mRootView and mAudioBtn when
        // a recording starts, and both are set by then.
        initAudioRecordManager();
        // 注册监听器
        mChatEntity = Context.self.chat.addListener(getClass().getSimpleName(), mHandler);
        // 初始化控件
        mChatTabParent = UI.findView(mRootView, R.id.chat_tab_parent);
        mChatTabLayout = UI.findView(mRootView, R.id.chat_tab);
        mChatModeLabel = UI.findView(mRootView, R.id.chat_mode_label);
        mChatListContent = UI.findView(mRootView, R.id.chat_list_content);
        mChatList = UI.findView(mRootView, R.id.chat_list);
        mAudio = UI.findView(mRootView, R.id.chat_audio);
        mEmo = UI.findView(mRootView, R.id.chat_emo);
        mMore = UI.findView(mRootView, R.id.chat_more);
        mInput = UI.findView(mRootView, R.id.chat_input);
        mAudioBtn = UI.findView(mRootView, R.id.chat_audio_btn);
        mSendBtn = UI.findView(mRootView, R.id.chat_send);
        mChatMoreAndEmojLayout = UI.findView(mRootView, R.id.chat_emo_and_more_layout);
        mMoreLayout = UI.findView(mRootView, R.id.chat_more_layout);
        mEmojLayout = UI.findView(mRootView, R.id.chat_emoj_layout);
        // The tab bar shares the fragment's Glide signature, so its avatars use the same cache key
        // as loadImageSkipCache.
        mChatTabLayout.setStringSignature(mGlideSignature);
        // 设置Chat
        ((EmojiconEditText) mInput).setUseSystemDefault(false);
        ((EmojiconEditText) mInput).setEmojiconSize(UI.dip2px(mActivity,22f));
        // 初始化聊天适配器
        initAdapter();
        // 键盘、表情包
        initEmotionKeyboard();
        // 监听
        initListener();
        // 返回键
        setOnKeyListener();
        // 设置焦点
        ((View) mInput.getParent()).setFocusable(true);
        ((View) mInput.getParent()).setFocusableInTouchMode(true);
        // The parent is made focusable so that focus has somewhere to move when the input clears
        // it on start.
        mInput.clearFocus();
    }
    private void initAdapter() {
        // Each registered content type pairs an incoming and an outgoing holder. Setting messages
        // use the same layout in both directions. hasContentFor decides which type a message gets.
        // Text messages that match none of the types use the adapter's default holders.
        final MessageHolders holders = new MessageHolders()
                .registerContentType(
                        CONTENT_TYPE_VOICE,
                        IncomingVoiceMessageViewHolder.class, R.layout.item_incoming_voice_message,
                        OutcomingVoiceMessageViewHolder.class, R.layout.item_outcoming_voice_message, this
                ).registerContentType(
                        CONTENT_TYPE_LOCATION,
                        IncomingLocationMessageViewHolder.class, R.layout.item_incoming_location_message,
                        OutcomingLocationMessageViewHolder.class, R.layout.item_outcoming_location_message, this
                ).registerContentType(
                        CONTENT_TYPE_SETTING,
                        IncomingSettingMessageViewHolder.class, R.layout.item_coming_setting_message,
                        OutcomingSettingMessageViewHolder.class, R.layout.item_coming_setting_message, this
                ).registerContentType(
                        CONTENT_TYPE_INFO,
                        IncomingInfoMessageViewHolder.class, R.layout.item_incoming_info_message,
                        OutcomingInfoMessageViewHolder.class, R.layout.item_outcoming_info_message, this
                ).registerContentType(
                        CONTENT_TYPE_CARD,
                        IncomingCardMessageViewHolder.class, R.layout.item_incoming_card_message,
                        OutcomingCardMessageViewHolder.class, R.layout.item_outcoming_card_message, this
                );
        // The adapter's sender id is the own userId as a string. chatkit shows messages whose user
        // id equals it as outgoing.
        mMessagesAdapter = new MessagesListAdapter<>(String.valueOf(Context.self.userId), holders, new ImageLoader() {
            @Override
            public void loadImage(final ImageView imageView, final String url) {
                // Each Glide load is posted with runOnUiThread, so it starts on the main thread
                // whatever thread calls the loader.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(mActivity).load(url)
                                .placeholder(R.drawable.ic_placeholder)
                                .error(R.drawable.ic_placeholder)
                                .dontAnimate()
                                .centerCrop().into(imageView);
                    }
                });
            }
            @Override
            public void loadImage(final ImageView imageView, final String url, final int placeholder) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(mActivity).load(url)
                                .placeholder(placeholder)
                                .error(placeholder)
                                .dontAnimate()
                                .centerCrop().into(imageView);
                    }
                });
            }
            @Override
            public void loadImageSkipCache(final ImageView imageView, final String url) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mGlideSignature is set when the field is created and never reassigned,
                        // so this branch is the one taken. The else branch would bypass both the
                        // memory and disk caches.
                        if (mGlideSignature != null) {
                            Glide.with(mActivity)
                                    .load(url)
                                    .signature(mGlideSignature)
                                    .placeholder(R.drawable.register_avatar_default)
                                    .dontAnimate()
                                    .centerCrop()
                                    .into(imageView);
                        } else {
                            Glide.with(mActivity)
                                    .load(url)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(R.drawable.register_avatar_default)
                                    .dontAnimate()
                                    .centerCrop()
                                    .into(imageView);
                        }
                    }
                });
            }
        }, mChatList);
        mMessagesAdapter.enableSelectionMode(this);
        mMessagesAdapter.setLoadMoreListener(this);
        mChatList.setAdapter(mMessagesAdapter);
        mMessagesAdapter.setOnMessageClickListener(new MessagesListAdapter.OnMessageClickListener() {
            @Override
            public void onMessageClick(IMessage message) {
                // Builds the preview list from every image message, using each one's text.
                // Example: three images with the second clicked gives imgCurrIndex 1. Object-style
                // photo items carry JSON text instead of a plain URL.
                if (message instanceof MessageContentType.Image && ((MessageContentType.Image) message).getImageUrl() != null) {
                    ArrayList<String> imgUrls = new ArrayList<String>();
                    for(com.stfalcon.chatkit.model.Message msg : mPhotoMsgList) {
                        imgUrls.add(msg.getText());
                    }
                    Intent intent = new Intent(mActivity, ChatPhotoPreviewActivity.class);
                    intent.putExtra("imgUrls", imgUrls);
                    intent.putExtra("imgCurrIndex", mPhotoMsgList.indexOf(message));
                    intent.putExtra("msgId", mMsgId);
                    startActivity(intent);
                }
            }
        });
    }
    @Override
    public boolean hasContentFor(IMessage message, byte type) {
        boolean flage;
        com.stfalcon.chatkit.model.Message msg = (com.stfalcon.chatkit.model.Message) message;
        switch (type) {
            case CONTENT_TYPE_VOICE: {
                flage = (msg.getMsgType() == Const.MsgType.MSG_VOICE.ordinal());
                break;
            }
            case CONTENT_TYPE_LOCATION: {
                flage = (msg.getMsgType() == Const.MsgType.MSG_LOCATION.ordinal());
                break;
            }
            case CONTENT_TYPE_SETTING: {
                flage = (msg.getMsgType() == Const.MsgType.MSG_TEXT.ordinal() && msg.getLine() != null);
                break;
            }
            case CONTENT_TYPE_INFO: {
                flage = (msg.getMsgType() == Const.MsgType.MSG_TEXT.ordinal() && msg.getReq() != null);
                break;
            }
            case CONTENT_TYPE_CARD: {
                flage = (msg.getMsgType() == Const.MsgType.MSG_TEXT.ordinal() && msg.getCard() != null);
                break;
            }
            default: {
                flage = false;
                break;
            }
        }

        return flage;
    }
    @Override
    public void onSelectionChanged(int count) {
    }
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // 滚动加载
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<BasicDBObject> historys = Context.self.chat.db.qureyChat(mTableName, mMsgId, mCurrScope, mMsgList.size());
                mMsgList.addAll(historys);
                addMsgToEnd(historys);
            }
        });
    }
    private void initEmotionKeyboard() {
        // 初始化
        mEmotionKeyboard = EmotionKeyboard.with(mActivity);
        mEmotionKeyboard.bindToEditText(mInput);
        mEmotionKeyboard.bindToContent(mChatListContent);
        mEmotionKeyboard.setEmotionLayout(mChatMoreAndEmojLayout);
        mEmotionKeyboard.bindToEmotionButton(mEmo, mMore);
        mEmotionKeyboard.setEditTextOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Lifting a touch on the input hides the bottom navigation. Returning false lets
                // the EditText still get the touch.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        hideBottomNav();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return false;
            }
        });
        // 自定义按钮事件
        mEmotionKeyboard.setOnEmotionButtonOnClickListener(new EmotionKeyboard.OnEmotionButtonOnClickListener() {
            @Override
            public boolean onEmotionButtonOnClickListener(View view) {
                // true is returned only when swapping from one open panel to the other. Example:
                // the more panel is open and the emoji button is tapped. Every other path makes
                // the same visibility changes and returns false.
                boolean flag = false;
                hideBottomNav();
                switch (view.getId()) {
                    case R.id.chat_emo: {
                        mInput.clearFocus();
                        if (!mEmojLayout.isShown() && mMoreLayout.isShown()) {
                            showEmotionLayout();
                            hideMoreLayout();
                            hideAudioButton();
                            return true;
                        }
                        showEmotionLayout();
                        hideMoreLayout();
                        hideAudioButton();
                        break;
                    }
                    case R.id.chat_more: {
                        mInput.clearFocus();
                        if (!mMoreLayout.isShown() && mEmojLayout.isShown()) {
                            showMoreLayout();
                            hideEmotionLayout();
                            hideAudioButton();
                            return true;
                        }
                        showMoreLayout();
                        hideEmotionLayout();
                        hideAudioButton();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return flag;
            }
        });
        mEmotionKeyboard.setOnEmotionLayoutVisibleListener(new EmotionKeyboard.OnEmotionLayoutVisibleListener() {
            @Override
            public void onEmotionLayoutShowListener() {
                // The swipe-back gesture is off while the panel is visible and on when it hides.
                // The scroll listener and the back key handler also turn it back on.
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.getSwipeBackLayout().setEnableGesture(false);
                }
            }
            @Override
            public void onEmotionLayoutHideListener() {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.getSwipeBackLayout().setEnableGesture(true);
                }
            }
        });
    }
    private void initListener() {
        // 布局控件点击监听
        mAudio.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        // 按住说话监听
        mAudioBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down starts a recording. Up stops it and then destroys the recorder. Move
                // switches between the cancel and continue states according to isCancelled.
                // Returning false keeps the button's normal touch handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        AudioRecordManager.getInstance(mActivity).startRecord();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        AudioRecordManager.getInstance(mActivity).stopRecord();
                        AudioRecordManager.getInstance(mActivity).destroyRecord();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (isCancelled(v, event)) {
                            AudioRecordManager.getInstance(mActivity).willCancelRecord();
                        } else {
                            AudioRecordManager.getInstance(mActivity).continueRecord();
                        }
                        break;
                    }
                }
                return false;
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send and more buttons are never visible together. Any non-empty text shows
                // send, and empty text shows more.
                if (s != null && s.length() > 0) {
                    mSendBtn.setVisibility(View.VISIBLE);
                    mMore.setVisibility(View.GONE);
                } else {
                    mMore.setVisibility(View.VISIBLE);
                    mSendBtn.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEmojLayout.setOnEmojiconsListener(this);
        mMoreLayout.setOnMenuClickedListener(this);
        // Selecting a tab sets the scope and label, clears that tab's badge and the photo list,
        // then reloads rows for the new scope. Returning false refuses the change. Example:
        // private chat is disabled and contact 12 is in mPrivateConstantIds, so that tab cannot be
        // selected.
        mChatTabLayout.setOnAnimTabsItemViewChangeListener(new TransparentIndicator.IAnimTabsItemViewChangeListener() {
            @Override
            public boolean onChange(TransparentIndicator tabsView, int currentPosition, int oldPosition) {
                if (mContacts == null || currentPosition >= mContacts.size()) {
                    mCurrScope = 0;
                    mChatModeLabel.setText(mNoticeStr);
                } else {
                    long userId = mContacts.get(currentPosition).getLong("userId", 0);
                    if (!mEnablePrivate && mPrivateConstantIds.contains(userId)) {
                        return false;
                    }
                    mCurrScope = userId;
                    mChatModeLabel.setText(mContacts.get(currentPosition).getString("notice", ""));
                }
                // Clears the badge that the handler set for this position.
                mChatTabLayout.updateItemNew(currentPosition, 0);
                if (mPhotoMsgList != null) {
                    mPhotoMsgList.clear();
                }
                loadDbMsg();
                return true;
            }
        });
        mChatTabLayout.setOnAddFriendListener(new TransparentIndicator.OnAddFriendListener() {
            @Override
            public void onAddFriendClicked() {
                // Sharing needs a topic. Its title goes into the share text, and the link path is
                // built from mMsgId.
                if (mTopicObj != null) {
                    String title = mTopicObj.getString("title", "");
                    ShareEntity entity = new ShareEntity( "邀请您参加-" + title, "我在趣游(travel.example)定制这个行程，你看看怎么样？");
                    entity.setUrl(Util.shareWebUri("/chat/" + mMsgId));
                    ShareUtil.startShare(mActivity, 1, entity, 20112);
                }
            }
        });
        mChatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The start of any drag or fling closes the keyboard and the panel and shows the
                // bottom navigation. The navigation is delayed 100 ms when the panel was hidden,
                // and shown at once when the panel was open.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    UI.hideSoftKey(mActivity);
                    showBottomNav(!mChatMoreAndEmojLayout.isShown());
                    mChatMoreAndEmojLayout.setVisibility(View.GONE);
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.getSwipeBackLayout().setEnableGesture(true);
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Positive dy hides the header and zero or negative dy shows it. The flags make
                // each animation start once per change of direction.
                if (dy > 0) {
                    if (!mChatListPull) {
                        hideChatHeaderTab();
                    }
                    mChatListPull = true;
                    mChatListDown = false;
                } else {
                    if (!mChatListDown) {
                        showChatHeaderTab();
                    }
                    mChatListPull = false;
                    mChatListDown = true;
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
    /**
     * Only leaving the button sideways, or moving more than 40 pixels above its top, counts as
     * cancelling. Example: the button's top is at y 1500 and raw y 1450 is less than 1460, so the
     * recording is cancelled. Moving below the button does not cancel.
     */
    private boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth() || event.getRawY() < location[1] - 40) {
            return true;
        }
        return false;
    }
    private void initAudioRecordManager() {
        // The voice directory is created if missing before its path is given to the recorder. The
        // listener below drives the popup and sends the finished clip.
        AudioRecordManager.getInstance(mActivity).setMaxVoiceDuration(60);
        File voiceDir = new File(FileUtil.getVoice());
        if(!voiceDir.exists()){
            voiceDir.mkdirs();
        }
        AudioRecordManager.getInstance(mActivity).setAudioSavePath(voiceDir.getAbsolutePath());
        AudioRecordManager.getInstance(mActivity).setAudioRecordListener(new IAudioRecordListener() {
            // Popup state lives inside the listener. A null mRecordWindow means no popup is
            // showing, and each tip method then does nothing.
            private PopupWindow mRecordWindow;
            private ImageView mLevel;
            private TextView mCancelHint1;
            private TextView mCancelHint2;
            private SqureRelativeLayout mCancel;
            private SqureRelativeLayout mLevelLayout;
            @Override
            public void initTipView() {
                // The popup fills the screen over mRootView. It is set not touchable so it does
                // not take touch events while the user holds the audio button.
                View view = View.inflate(mActivity, R.layout.pop_chat_audio, null);
                mLevel = UI.findView(view, R.id.pop_audio_level);
                mCancelHint1 = UI.findView(view, R.id.pop_audio_cancel_hint1);
                mCancelHint2 = UI.findView(view, R.id.pop_audio_cancel_hint2);
                mCancel = UI.findView(view, R.id.pop_audio_cancel);
                mLevelLayout = UI.findView(view, R.id.pop_audio_level_layout);
                mRecordWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mRecordWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
                mRecordWindow.setFocusable(true);
                mRecordWindow.setOutsideTouchable(false);
                mRecordWindow.setTouchable(false);
            }
            @Override
            public void setTimeoutTipView(int counter) {}
            @Override
            public void setRecordingTipView() {
                if (mRecordWindow != null) {
                    mLevelLayout.setVisibility(View.VISIBLE);
                    mCancelHint1.setVisibility(View.VISIBLE);
                    mCancel.setVisibility(View.GONE);
                    mCancelHint2.setVisibility(View.GONE);
                    mAudioBtn.setBackgroundResource(R.drawable.chat_audio_bkg_press);

                    // Swipe-back stays off while recording. destroyTipView turns it back on.
                    mActivity.getSwipeBackLayout().setEnableGesture(false);
                }
            }
            @Override
            public void setAudioShortTipView() {
                // Shown when the recorder reports a clip that is too short to send.
                HUD.showInfo("语音时间过短");
            }
            @Override
            public void setCancelTipView() {
                if (mRecordWindow != null) {
                    mCancel.setVisibility(View.VISIBLE);
                    mCancelHint2.setVisibility(View.VISIBLE);
                    mLevelLayout.setVisibility(View.GONE);
                    mCancelHint1.setVisibility(View.GONE);
                    mAudioBtn.setBackgroundResource(R.drawable.chat_audio_bkg_normal);
                }
            }
            @Override
            public void destroyTipView() {
                if (mRecordWindow != null) {
                    mRecordWindow.dismiss();
                    mRecordWindow = null;
                    mAudioBtn.setBackgroundResource(R.drawable.chat_audio_bkg_normal);

                    mActivity.getSwipeBackLayout().setEnableGesture(true);
                }
            }
            @Override
            public void onStartRecord() {}
            @Override
            public void onFinish(Uri audioPath, int duration) {
                // A clip without a path shows a failure hint. Otherwise a voice row is stored,
                // sent on a background thread and added straight to the adapter. This path skips
                // addMsgToStart.
                if(audioPath != null && audioPath.getPath() != null) {
                    // One timestamp is used for both the stored row and the socket send.
                    long timestamp = SocketClient.self.getTimestamp();
                    BasicDBObject oMsg = new BasicDBObject();
                    oMsg.append("userId", Context.self.userId);
                    oMsg.append("userName", Context.self.userName);
                    oMsg.append("role", mRole);
                    oMsg.append("scope", mCurrScope);
                    oMsg.append("msgId", mMsgId);
                    oMsg.append("msgType", Const.MsgType.MSG_VOICE.ordinal());
                    oMsg.append("timestamp", timestamp);
                    oMsg.append("isFromMsg", false);
                    oMsg.append("duration", duration);
                    oMsg.append("content", audioPath.getPath());
                    oMsg.append("sendState", 1);
                    oMsg.append("unRead", 0);
                    mMsgList.add(oMsg);
                    insertChatMsg(false, mTableName, oMsg, null);
                    // msgId and scope are copied into finals so the background send keeps the
                    // values from the moment the clip finished, even if the tab changes.
                    final String msgId = mMsgId;
                    final long scope = mCurrScope;
                    new Thread() {
                        @Override
                        public void run() {
                            SocketClient.self.sendVoice(msgId, scope, timestamp, duration, audioPath.getPath());
                        }
                    }.start();
                    int msgType = oMsg.getInt("msgType", Const.MsgType.MSG_VOICE.ordinal());
                    com.stfalcon.chatkit.model.Message msg = new com.stfalcon.chatkit.model.Message();
                    msg.setMsgType(msgType);
                    // The row has no "id" key yet, so the displayed message gets an empty id.
                    msg.setId(oMsg.getString("id", ""));
                    msg.setText(oMsg.getString("content", ""));
                    msg.setDuration(oMsg.getInt("duration", 0));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(oMsg.getLong("timestamp", 0));
                    msg.setCreatedAt(calendar.getTime());
                    msg.setMsgId(oMsg.getString("msgId", mMsgId));
                    User user = new User(oMsg.getLong("userId", 0), oMsg.getString("userName", ""), Context.self.faceUrl(oMsg.getLong("userId", 0)));
                    msg.setUser(user);
                    mMessagesAdapter.addToStart(msg, true);
                } else {
                    HUD.showInfo("发送失败");
                }
            }
            @Override
            public void onAudioDBChanged(int db) {
                if (mRecordWindow != null) {
                    // Maps the level in steps of three. Example: 0 to 2 shows 01, 10 gives 3 and
                    // shows 04, and 21 or more shows 08. Values from -2 to -1 also give 0, while
                    // -3 and below fall to the default.
                    switch (db / 3) {
                        case 0: {
                            mLevel.setImageResource(R.drawable.ic_recording_01);
                            break;
                        }
                        case 1: {
                            mLevel.setImageResource(R.drawable.ic_recording_02);
                            break;
                        }
                        case 2: {
                            mLevel.setImageResource(R.drawable.ic_recording_03);
                            break;
                        }
                        case 3: {
                            mLevel.setImageResource(R.drawable.ic_recording_04);
                            break;
                        }
                        case 4: {
                            mLevel.setImageResource(R.drawable.ic_recording_05);
                            break;
                        }
                        case 5: {
                            mLevel.setImageResource(R.drawable.ic_recording_06);
                            break;
                        }
                        case 6: {
                            mLevel.setImageResource(R.drawable.ic_recording_07);
                            break;
                        }
                        default: {
                            mLevel.setImageResource(R.drawable.ic_recording_08);
                            break;
                        }
                    }
                }
            }
        });
    }
    // BusEvent消息机制
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BusEvent event) {
        // ReReadChatList swaps the conversation. Before the first initData it runs the full setup.
        // Afterwards it only rebuilds the list, so the tabs, menus and the chat entity touch stay
        // as they were.
        switch (event.name) {
            case ReReadChatList: {
                mEnterObj = (BasicDBObject) event.data;
                mMsgId = mEnterObj.getString("msgId", "");
                if (!mIsInit) {
                    initData(null);
                } else {
                    initChatList();
                }
                break;
            }
        }
    }
    private void initData(Bundle savedInstanceState) {
        // Marks the conversation through the chat entity, then builds the tabs and contacts, the
        // menus and the list, in that order. mIsInit tells onBusEvent that the full setup has run.
        mChatEntity.touch(mMsgId);
        initHeaderTab();
        initMoreMenus();
        initChatList();
        mIsInit = true;
    }
    // 初始聊天内容
    private void initChatList() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: "ab-12-cd" becomes table "ab12cd". Seed messages from the descriptor
                // are stored with loading true and sendState 0 before the table is read. On the
                // main thread insertChatMsg's runOnUiThread runs at once, so the inserts finish
                // before loadDbMsg's query.
                mTableName = mMsgId.replaceAll("-", "");
                Context.self.chat.db.initTable(mTableName);
                BasicDBObject messages = (BasicDBObject)mEnterObj.get("messages");
                if (messages != null) {
                    BasicDBList list = (BasicDBList)messages.get("items");
                    for(int i = 0; list != null && i < list.size(); i ++) {
                        BasicDBObject oMsg = (BasicDBObject) list.get(i);
                        oMsg.append("sendState", 0);
                        insertChatMsg(true, mTableName, oMsg, null);
                    }
                }
                loadDbMsg();
            }
        });
    }
    // 消息落地
    private void insertChatMsg(final boolean loading, final String tableName, final BasicDBObject oMsg, final OssEvent event) {
        // Skipped while the activity is finishing. The loading flag and the OssEvent are passed
        // through to the db unchanged.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!mActivity.isFinishing()) {
                    Context.self.chat.db.insertChatMsg(loading, tableName, oMsg, event);
                }
            }
        });
    }
    // 加载本地聊天内容
    private void loadDbMsg() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces mMsgList with the first page for the current scope, empties the adapter
                // and replays every row with addMsgToStart. Because isDB is true, setting rows do
                // not change the label or the private flag. Adapter position 0 ends up holding the
                // last row of the list.
                if (mMsgList == null) {
                    mMsgList = new ArrayList<>();
                }
                mMsgList.clear();
                mMsgList.addAll(Context.self.chat.db.qureyChat(mTableName, mMsgId, mCurrScope, 0));
                mMessagesAdapter.clear();
                mMessagesAdapter.notifyDataSetChanged();
                for(int i = 0; mMsgList != null && i < mMsgList.size(); i ++) {
                    addMsgToStart(true, mMsgList.get(i));
                }
            }
        });
    }
    private void addMsgToStart(boolean isDB, BasicDBObject object) {
        // Rows with empty content are dropped before any message is built.
        String contentStr = object.getString("content", "");
        if(null == contentStr || contentStr.length() < 1 || "".equals(contentStr)) {
            return;
        }

        int msgType = object.getInt("msgType", 0);
        com.stfalcon.chatkit.model.Message msg = new com.stfalcon.chatkit.model.Message();
        msg.setMsgType(msgType);
        msg.setId(object.getString("id", ""));
        msg.setText(contentStr);
        msg.setUnread(object.getInt("unRead", 0));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(object.getLong("timestamp", 0));
        msg.setCreatedAt(calendar.getTime());
        msg.setMsgId(object.getString("msgId", mMsgId));
        User user = new User(object.getLong("userId", 0), object.getString("userName", ""), Context.self.faceUrl(object.getLong("userId", 0)));
        msg.setUser(user);

        // Set for photo rows, which add one message per image instead of the base message.
        boolean flag = false;
        if (msgType == Const.MsgType.MSG_TEXT.ordinal()) {
            String formStr = object.getString("form");
            BasicDBObject formObj = null;
            // The form is JSON text. A parse failure is logged and the row shows as plain text.
            if (null != formStr && !"".equals(formStr) && formStr.length() > 0) {
                try {
                    formObj = (BasicDBObject) com.mongodb.util.JSON.parse(formStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (formObj != null) {
                // The form type picks card, req or line, which hasContentFor later matches. An
                // empty or unknown type leaves plain text.
                String type = formObj.getString("type", "");
                if (null == type || "".equals(type) || type.length() <= 0) {
                    // type为空
                } else {
                    if ("list".equals(type)) {
                        msg.setCard(formObj);
                    } else if ("info".equals(type)) {
                        msg.setReq(formObj);
                    } else if ("setting".equals(type)) {
                        // Only live rows apply setting side effects, so replaying the db does not
                        // undo later changes. For "open", a value of "true" in any letter case
                        // gives the fully public label, and anything else gives semi-public. The
                        // label changes only in the group scope.
                        if (!isDB) {
                            String name = formObj.getString("name", "");
                            if ("open".equals(name)) {
                                mNoticeStr = Boolean.valueOf(formObj.getString("value", "")) ? "聊天模式:完全公开" : "聊天模式:半公开";
                                if (mCurrScope == 0) {
                                    mChatModeLabel.setText(mNoticeStr);
                                }
                            } else if ("enablePrivate".equals(name)) {
                                // The enablePrivate setting takes effect only when the own role is
                                // none of the three listed roles.
                                if (mRole != Const.UserRole.YQHUserRoleCurrentService.ordinal() && mRole != Const.UserRole.YQHUserRoleService.ordinal() && mRole != Const.UserRole.YQHUserRoleUser.ordinal()) {
                                    mEnablePrivate = Boolean.valueOf(formObj.getString("value", ""));
                                }
                            }
                        }
                        // Setting rows are still shown, through the setting holder.
                        msg.setLine(formObj);
                    }
                }
            }
        } else if (msgType == Const.MsgType.MSG_PHOTO.ordinal()) {
            // The content is a JSON array. String items are URLs and become the message text.
            // Object items use their name as the URL, or "NOTNULL" when the name is empty, and
            // keep their JSON as text. Each item becomes its own message copy.
            flag = true;
            String photoStr = contentStr;
            BasicDBList content = null;
            if (null != photoStr && !"".equals(photoStr) && photoStr.length() > 0) {
                try {
                    content = (BasicDBList) com.mongodb.util.JSON.parse(photoStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for(int i = 0; content != null && i < content.size(); i ++ ) {
                String url = "";
                com.stfalcon.chatkit.model.Message msgTemp = msg.copy();
                if (content.get(i) instanceof String) {
                    url = (String) content.get(i);
                    msgTemp.setText((String) content.get(i));
                } else {
                    BasicDBObject contentObj = (BasicDBObject) content.get(i);
                    if (contentObj != null) {
                        String contentName = contentObj.getString("name", "");
                        if (null != contentName && !TextUtils.isEmpty(contentName) && !"".equals(contentName) && contentName.length() > 0) {
                            url = contentName;
                        }
                    }
                    if (url == null || "".equals(url) || url.length() < 1) {
                        url = "NOTNULL";
                    }
                    msgTemp.setText(contentObj.toString());
                }
                msgTemp.setImage(new com.stfalcon.chatkit.model.Message.Image(url));
                addPhotoMsg2List(msgTemp);
                mMessagesAdapter.addToStart(msgTemp, true);
            }
        } else if (msgType == Const.MsgType.MSG_LOCATION.ordinal()) {
        }
        
        if (!flag) {
            mMessagesAdapter.addToStart(msg, true);
        }
    }
    private void addMsgToEnd(List<BasicDBObject> historys) {
        // Converts the same way as addMsgToStart but adds the batch in one addToEnd call. Unlike
        // addMsgToStart, empty content is not skipped and setting forms change no state.
        if (null == historys || historys.size() < 1) {
            return;
        }
        ArrayList<com.stfalcon.chatkit.model.Message> msgs = new ArrayList<com.stfalcon.chatkit.model.Message>();
        for(BasicDBObject object : historys) {
            int msgType = object.getInt("msgType", 0);
            com.stfalcon.chatkit.model.Message msg = new com.stfalcon.chatkit.model.Message();
            msg.setMsgType(msgType);
            msg.setId(object.getString("id", ""));
            msg.setText(object.getString("content", ""));
            msg.setUnread(object.getInt("unRead", 0));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(object.getLong("timestamp", 0));
            msg.setCreatedAt(calendar.getTime());
            msg.setMsgId(object.getString("msgId", mMsgId));
            User user = new User(object.getLong("userId", 0), object.getString("userName", ""), Context.self.faceUrl(object.getLong("userId", 0)));
            msg.setUser(user);

            boolean flag = false;
            if (msgType == Const.MsgType.MSG_TEXT.ordinal()) {
                String formStr = object.getString("form");
                BasicDBObject formObj = null;
                if (null != formStr && !"".equals(formStr) && formStr.length() > 0) {
                    try {
                        formObj = (BasicDBObject) com.mongodb.util.JSON.parse(formStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (formObj != null) {
                    String type = formObj.getString("type", "");
                    if ("list".equals(type)) {
                        msg.setCard(formObj);
                    } else if ("info".equals(type)) {
                        msg.setReq(formObj);
                    } else if ("setting".equals(type)) {
                        msg.setLine(formObj);
                    }
                }
            } else if (msgType == Const.MsgType.MSG_PHOTO.ordinal()) {
                flag = true;
                String photoStr = object.getString("content", "");
                BasicDBList content = null;
                if (null != photoStr && !"".equals(photoStr) && photoStr.length() > 0) {
                    try {
                        content = (BasicDBList) com.mongodb.util.JSON.parse(photoStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for(int i = 0; content != null && i < content.size(); i ++ ) {
                    String url = "";
                    com.stfalcon.chatkit.model.Message msgTemp = msg.copy();
                    if (content.get(i) instanceof String) {
                        url = (String) content.get(i);
                        msgTemp.setText((String) content.get(i));
                    } else {
                        BasicDBObject contentObj = (BasicDBObject) content.get(i);
                        if (contentObj != null) {
                            String contentName = contentObj.getString("name", "");
                            if (null != contentName && !TextUtils.isEmpty(contentName) && !"".equals(contentName) && contentName.length() > 0) {
                                url = contentName;
                            }
                        }
                        if (url == null || "".equals(url) || url.length() < 1) {
                            url = "NOTNULL";
                        }
                        msgTemp.setText(contentObj.toString());
                    }
                    msgTemp.setImage(new com.stfalcon.chatkit.model.Message.Image(url));
                    addPhotoMsg2List(msgTemp);
                    msgs.add(msgTemp);
                }
            } else if (msgType == Const.MsgType.MSG_LOCATION.ordinal()) {
            }

            if (!flag) {
                msgs.add(msg);
            }
        }

        mMessagesAdapter.addToEnd(msgs, true);
    }
    // 加载图片消息
    private void addPhotoMsg2List(com.stfalcon.chatkit.model.Message photMsg) {
        // Created lazily because rows can arrive before any tab change has cleared it.
        if (mPhotoMsgList == null) {
            mPhotoMsgList = new ArrayList<>();
        }
        mPhotoMsgList.add(photMsg);
    }
    private void addPhotoMsg2List(List<com.stfalcon.chatkit.model.Message> photMsgs) {
        if (mPhotoMsgList == null) {
            mPhotoMsgList = new ArrayList<>();
        }
        mPhotoMsgList.addAll(photMsgs);
    }
    // 加载聊天界面
    private void initHeaderTab() {
        // The weather lookup runs only when the topic has a non-empty city.
        mEnablePrivate = mEnterObj.getBoolean("enablePrivate", true);
        mTopicObj = (BasicDBObject) mEnterObj.get("topic");
        if (mTopicObj != null) {
            String city = mTopicObj.getString("city");
            if (!TextUtils.isEmpty(city)) {
                String country = mTopicObj.getString("country", "");
                readCityWeather(country, city);
            }
        }
        // The own row sets mRole and is left out of the tabs. If the own id appears twice, the
        // last row wins.
        mContacts = new ArrayList<BasicDBObject>();
        BasicDBList contactsList = (BasicDBList) mEnterObj.get("contacts");
        if (null != contactsList) {
            for(Object o : contactsList) {
                BasicDBObject oContact = (BasicDBObject) o;
                if (Context.self.userId != oContact.getLong("userId", 0)) {
                    mContacts.add(oContact);
                } else {
                    mRole = oContact.getInt("role", 0);
                }
            }
        }
        mPrivateConstantIds = new ArrayList<>();
        if (null != mContacts) {
            for(BasicDBObject obj : mContacts) {
                long userId = obj.getLong("userId", 0);
                int userRole = obj.getInt("role", 0);
                //Customer静默Provider
                if ((mRole == Const.UserRole.YQHUserRoleCustomer.ordinal() && userRole == Const.UserRole.YQHUserRolePorvider.ordinal()) || (mRole == Const.UserRole.YQHUserRolePorvider.ordinal() && userRole == Const.UserRole.YQHUserRoleCustomer.ordinal())) {
                    mPrivateConstantIds.add(userId);
                }

                // Tabs fall back to "U" when the name is empty, and otherwise use the first
                // character of the name.
                String initials = "U";
                String userName = obj.getString("userName");
                if (TextUtils.isEmpty(userName) || userName.length() <= 0) {
                } else {
                    initials = userName.substring(0, 1);
                }
                mChatTabLayout.addItem(userId, Context.self.faceUrl(userId), initials, userName, userRole, 0);
            }
        }
        // After end(), the last position is selected, the same position the handler badges for
        // scope 0 traffic. The descriptor's notice then becomes the label.
        mChatTabLayout.end();
        mChatTabLayout.selecteItem(mChatTabLayout.getCount() - 1);
        // Mode Notice
        mNoticeStr = mEnterObj.getString("notice", "");
        mChatModeLabel.setText(mNoticeStr);
    }
    // 加载城市天气
    private void readCityWeather(final String country, final String city) {
        // Retrofit runs the request asynchronously. Only a successful response whose xeach flag is
        // true updates the tab bar, and failures are ignored.
        ServiceFactory.readCityWeather(country, city).enqueue(new retrofit2.Callback<BasicDBObject>() {
            @Override
            public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                if (response.isSuccessful()) {
                    BasicDBObject obj = response.body();
                    if (obj != null) {
                        boolean xeach = obj.getBoolean("xeach", false);
                        if (xeach) {
                            String timeZone = obj.getString("timezone", "");
                            String icon = obj.getString("icon", "");
                            mChatTabLayout.setWeather(city, icon, timeZone);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<BasicDBObject> call, Throwable t) {
            }
        });
    }
    private void initMoreMenus() {
        // Four base items come first and exit comes last, with role items in between. Example: a
        // customer gets six items, a provider six, and customer service eleven. If several role
        // flags are true, their items combine.
        ArrayList<ChatMoreItemModel> menus = new ArrayList<ChatMoreItemModel>();
        menus.add(new ChatMoreItemModel().parseModel(null, R.drawable.icon_chat_photo, "照片", Const.ChatMenuType.PHOTO.name()));
        menus.add(new ChatMoreItemModel().parseModel(null, R.drawable.icon_chat_camera, "拍照", Const.ChatMenuType.CAMERA.name()));
        menus.add(new ChatMoreItemModel().parseModel(null, R.drawable.icon_chat_loc, "位置", Const.ChatMenuType.LOCATION.name()));
        menus.add(new ChatMoreItemModel().parseModel(null, R.drawable.icon_chat_me, "名片", Const.ChatMenuType.CARD.name()));

        boolean isCustomerService = Context.self.isCustomerService();
        boolean isCustomer = Context.self.isCustomer();
        boolean isProvider = Context.self.isProvider();
        if (isCustomerService || isCustomer) {
            menus.add(new ChatMoreItemModel().parseModel(null, R.drawable.icon_chat_req, "需求", Const.ChatMenuType.DEMAND.name()));
        }
        if (isProvider || isCustomerService) {
            menus.add(new ChatMoreItemModel().parseModel(null, R.drawable.icon_chat_price, "报价", Const.ChatMenuType.OFFER.name()));
        }
        if (isCustomerService) {
            menus.add(new ChatMoreItemModel().parseModel(null, R.drawable.icon_chat_open, "公开", Const.ChatMenuType.PUBLIC.name()));
            menus.add(new ChatMoreItemModel().parseModel(null, R.drawable.icon_chat_close, "私密", Const.ChatMenuType.PRIVATE.name()));
            menus.add(new ChatMoreItemModel().parseModel(null, R.drawable.icon_private_chat, "允许私聊", Const.ChatMenuType.ALLOWPRIVATE.name()));
            menus.add(new ChatMoreItemModel().parseModel(null, R.drawable.icon_not_private_chat, "禁止私聊", Const.ChatMenuType.BANPRIVATE.name()));
        }
        menus.add(new ChatMoreItemModel().parseModel(null, R.drawable.icon_chat_bye, "退出", Const.ChatMenuType.EXIT.name()));
        mMoreLayout.setMenus(menus);
    }
    // 监听点击
    @Override
    public void onClick(View v) {
        // Only the audio toggle and the send button are wired to this method.
        switch (v.getId()) {
            case R.id.chat_audio: {
                switchInputMode();
                break;
            }
            case R.id.chat_send: {
                // Text that is blank after trimming shows a hint and sends nothing.
                String inputStr = mInput.getText().toString().trim();
                if(TextUtils.isEmpty(inputStr)) {
                    HUD.showInfo("请输入您要发送的消息！");
                } else {
                    // Order: build the row, add it to mMsgList, store it, send it over the socket,
                    // clear the input, then show it. Typed text carries no form, so addMsgToStart
                    // adds it as plain text.
                    long timestamp = SocketClient.self.getTimestamp();
                    BasicDBObject oSendMsg = new BasicDBObject();
                    oSendMsg.append("userId", Context.self.userId);
                    oSendMsg.append("userName", Context.self.userName);
                    oSendMsg.append("role", mRole);
                    oSendMsg.append("scope", mCurrScope);
                    oSendMsg.append("msgId", mMsgId);
                    oSendMsg.append("isFromMsg", false);
                    oSendMsg.append("content", inputStr);
                    oSendMsg.append("msgType", Const.MsgType.MSG_TEXT.ordinal());
                    oSendMsg.append("timestamp", timestamp);
                    oSendMsg.append("sendState", 1);
                    oSendMsg.append("unRead", 0);
                    mMsgList.add(oSendMsg);
                    insertChatMsg(false, mTableName, oSendMsg, null);
                    SocketClient.self.say(mMsgId, mCurrScope, inputStr, timestamp);
                    mInput.getText().clear();
                    addMsgToStart(false, oSendMsg);
                }
                break;
            }
        }
    }
    // 切换输入模式
    private void switchInputMode() {
        // Switching to voice needs storage and audio permissions and runs in their callback.
        // Switching back to text needs no permission.
        if(mInput.isShown()) {
            Util.checkPermission(mActivity, "存储与录音", new String[] { Manifest.permission .WRITE_EXTERNAL_STORAGE, Manifest .permission .READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO }, new CallbackIntf() {
                @Override
                public void onCallback() {
                    showBottomNav(!mChatMoreAndEmojLayout.isShown());
                    mInput.clearFocus();
                    showAudioBtn();
                }
            });
        } else {
            hideAudioBtn();
            hideBottomNav();
        }
    }
    /**
     * The send and more buttons follow the same rule as the text watcher, then the keyboard is
     * shown for the focused input.
     */
    private void hideAudioBtn() {
        mAudioBtn.setVisibility(View.GONE);
        mInput.setVisibility(View.VISIBLE);
        mAudio.setImageResource(R.drawable.ic_chat_voice);
        mInput.requestFocus();
        if(mInput.getText().toString().length() > 0) {
            mSendBtn.setVisibility(View.VISIBLE);
            mMore.setVisibility(View.GONE);
        } else {
            mMore.setVisibility(View.VISIBLE);
            mSendBtn.setVisibility(View.GONE);
        }
        UI.showSoftKey(mInput);
    }
    /**
     * With the panel open, interceptBackPress is used. Otherwise only the soft input is hidden.
     * Both panels are then hidden.
     */
    private void showAudioBtn() {
        mAudioBtn.setVisibility(View.VISIBLE);
        mInput.setVisibility(View.GONE);
        mAudio.setImageResource(R.drawable.ic_chat_keyborad);
        mMore.setVisibility(View.VISIBLE);
        mSendBtn.setVisibility(View.GONE);
        if (mChatMoreAndEmojLayout.isShown()) {
            if (mEmotionKeyboard != null) {
                mEmotionKeyboard.interceptBackPress();
            }
        } else {
            if (mEmotionKeyboard != null) {
                mEmotionKeyboard.hideSoftInput();
            }
        }
        hideEmotionLayout();
        hideMoreLayout();
    }
    // 显示表情包
    private void showEmotionLayout() {
        mEmojLayout.setVisibility(View.VISIBLE);
    }
    private void showMoreLayout() {
        mMoreLayout.setVisibility(View.VISIBLE);
    }
    private void hideMoreLayout() {
        mMoreLayout.setVisibility(View.GONE);
    }
    private void hideEmotionLayout() {
        mEmojLayout.setVisibility(View.GONE);
    }
    /**
     * Restores text mode without the focus, keyboard or send/more updates that hideAudioBtn
     * performs.
     */
    private void hideAudioButton() {
        mAudioBtn.setVisibility(View.GONE);
        mInput.setVisibility(View.VISIBLE);
        mAudio.setImageResource(R.drawable.ic_chat_voice);
    }
    // 隐藏BottomNavigation
    private boolean bottomNavIsEnable() {
        // Requires the host to be a ChatActivity, or the cast throws.
        return ((ChatActivity)mActivity).bottomNavIsEnable();
    }
    /**
     * Posted through mInput with a delay of 100 ms or 0. The navigation is shown only when
     * ChatActivity allows it.
     */
    private void showBottomNav(boolean isDelayed) {
        if (bottomNavIsEnable()) {
            mInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ChatActivity)mActivity).getBottomNavigation().setVisibility(View.VISIBLE);
                }
            }, isDelayed ? 100 : 0);
        }
    }
    private void hideBottomNav() {
        if (bottomNavIsEnable()) {
            ((ChatActivity)mActivity).getBottomNavigation().setVisibility(View.GONE);
        }
    }
    // 监听表情键盘
    @Override
    public void onEmojiconClickedListener(Emojicon emojicon) {
        // Empty emoji are ignored. Others are inserted at the cursor by ChatEmojUtil.
        if(!TextUtils.isEmpty(emojicon.getEmoji()) && emojicon.getEmoji().length() > 0) {
            ChatEmojUtil.input(mInput, emojicon);
        }
    }
    @Override
    public void onEmojiconBackspaceListener(View view) {
        ChatEmojUtil.backspace(mInput);
    }
    // 监听chatmore menu
    @Override
    public void onMenuClickedListener(ChatMoreItemModel menu) {
        // Photo, camera and location open pickers. Every other action sends a fixed command word
        // through sendMessageWithMore. Unknown actions and a null action do nothing.
        if(menu.getAction() != null) {
            if(menu.getAction().equals(Const.ChatMenuType.PHOTO.name())) {
                // 相册
                showPickerView();
            } else if(menu.getAction().equals(Const.ChatMenuType.CAMERA.name())) {
                // 拍照
                showCamera();
            } else if(menu.getAction().equals(Const.ChatMenuType.LOCATION.name())) {
                // 位置
                locationFlag =  false;
                // Location permission comes first. locationFlag keeps the map from opening twice
                // for one tap.
                Util.checkPermission(mActivity, "请求定位", new String[] { Manifest.permission .ACCESS_COARSE_LOCATION, Manifest.permission .ACCESS_FINE_LOCATION}, new CallbackIntf() {
                    @Override
                    public void onCallback() {
                        if(!locationFlag) {
                            locationFlag = true;
                            Intent intent = new Intent(mActivity, org.x.chat.MapLocationActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_LOCATION);
                        }
                    }
                });
            } else if(menu.getAction().equals(Const.ChatMenuType.CARD.name())) {
                // 名片
                sendMessageWithMore("me");
            } else if(menu.getAction().equals(Const.ChatMenuType.DEMAND.name())) {
                // 需求
                sendMessageWithMore("req");
            } else if(menu.getAction().equals(Const.ChatMenuType.OFFER.name())) {
                // 报价
                sendMessageWithMore("price");
            } else if(menu.getAction().equals(Const.ChatMenuType.PUBLIC.name())) {
                // 公开
                sendMessageWithMore("open");
            } else if(menu.getAction().equals(Const.ChatMenuType.PRIVATE.name())) {
                // 私密
                sendMessageWithMore("close");
            } else if(menu.getAction().equals(Const.ChatMenuType.ALLOWPRIVATE.name())) {
                // 允许私聊
                sendMessageWithMore("private1");
            } else if(menu.getAction().equals(Const.ChatMenuType.BANPRIVATE.name())) {
                // 禁止私聊
                sendMessageWithMore("private0");
            } else if(menu.getAction().equals(Const.ChatMenuType.EXIT.name())) {
                // "退出"
                sendMessageWithMore("bye");
            }
        }
    }
    private void sendMessageWithMore(String text) {
        // Stores the command row and sends it with say. Unlike the text send path, it does not add
        // the row to mMsgList or the adapter here.
        if (null == text || text.length() < 1 || "".equals(text)) {
            return;
        }
        long timestamp = SocketClient.self.getTimestamp();
        BasicDBObject oSendMsg = new BasicDBObject();
        oSendMsg.append("userId", Context.self.userId);
        oSendMsg.append("userName", Context.self.userName);
        oSendMsg.append("role", mRole);
        oSendMsg.append("scope", mCurrScope);
        oSendMsg.append("msgId", mMsgId);
        oSendMsg.append("isFromMsg", false);
        oSendMsg.append("content", text);
        oSendMsg.append("msgType", Const.MsgType.MSG_TEXT.ordinal());
        oSendMsg.append("timestamp", timestamp);
        oSendMsg.append("sendState", 1);
        oSendMsg.append("unRead", 0);
        insertChatMsg(false, mTableName, oSendMsg, null);
        SocketClient.self.say(mMsgId, mCurrScope, text, timestamp);
    }
    // 选择照片
    private void showPickerView() {
        Util.checkPermission(mActivity, "相机和媒体库", new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, new CallbackIntf() {
            @Override
            public void onCallback() {
                // The picker allows up to five images in three columns, with its own camera entry
                // hidden. The result comes back under REQUEST_CODE_IMG.
                SImagePicker
                        .from(ChatFragment.this)
                        .maxCount(5)
                        .rowCount(3)
                        .pickMode(1)
                        .showCamera(false)
                        .pickText(R.string.enter)
                        .forResult(REQUEST_CODE_IMG);
            }
        });
    }
    // 拍照
    private void showCamera() {
        Util.checkPermission(mActivity, "相机", new String[] { Manifest.permission.CAMERA }, new CallbackIntf() {
            @Override
            public void onCallback() {
                // The helper is created once and kept, so the 1111 branches in onActivityResult
                // read the photo from the same instance.
                if (mCapturePhotoHelper == null) {
                    mCapturePhotoHelper = new CapturePhotoHelper(ChatFragment.this);
                }
                mCapturePhotoHelper.capture();
            }
        });
    }
    // 回调结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HUD.initHUD(mActivity);
        // The picked paths and the original flag are passed on for resizing and sending.
        if (requestCode == REQUEST_CODE_IMG && resultCode == Activity.RESULT_OK) {
            ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean original = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            sendSelectedPhotoImg(pathList, original);
        } else if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            // This branch expects showCamera to have created mCapturePhotoHelper.
            final File photoFile = mCapturePhotoHelper.getPhoto();
            ArrayList<String> result = new ArrayList<String>();
            result.add(photoFile.getAbsolutePath());
            sendSelectedPhotoImg(result, false);
        } else if (requestCode == 1111 && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled capture deletes any file the helper left behind.
            if (mCapturePhotoHelper.getPhoto() != null && mCapturePhotoHelper.getPhoto().exists()) {
                mCapturePhotoHelper.getPhoto().delete();
            }
        } else if (requestCode == REQUEST_CODE_LOCATION && resultCode == Activity.RESULT_OK) {
            // The description is the title plus the snippet in parentheses when the snippet is
            // non-empty, for example "Park(North gate)". Accuracy and altitude are fixed values,
            // and the whole row is handed to sendLocation.
            MapAddressEntry entry = data.getParcelableExtra("location");
            if (entry != null) {
                long timestamp = SocketClient.self.getTimestamp();
                BasicDBObject contentObject = new BasicDBObject();
                contentObject.append("verticalAccuracy", -1);
                contentObject.append("locationDescription", entry.getTitle() + (TextUtils.isEmpty(entry.getSnippet())? "" : "(" + entry.getSnippet() + ")"));
                contentObject.append("longitude", entry.getLatLonPoint().getLongitude());
                contentObject.append("horizontalAccuracy", 0);
                contentObject.append("latitude", entry.getLatLonPoint().getLatitude());
                contentObject.append("timestamp", timestamp);
                contentObject.append("altitude", 0);
                BasicDBObject oMsg = new BasicDBObject();
                oMsg.append("userId", Context.self.userId);
                oMsg.append("userName", Context.self.userName);
                oMsg.append("role", mRole);
                oMsg.append("scope", mCurrScope);
                oMsg.append("msgId", mMsgId);
                oMsg.append("timestamp", timestamp);
                oMsg.append("isFromMsg", false);
                oMsg.append("content", contentObject);
                oMsg.append("msgType", Const.MsgType.MSG_LOCATION.ordinal());
                oMsg.append("sendState", 1);
                oMsg.append("unRead", 0);
                mMsgList.add(oMsg);
                insertChatMsg(false, mTableName, oMsg, null);
                SocketClient.self.sendLocation(oMsg, timestamp);
                mInput.getText().clear();
                // A location row matches no special type in addMsgToStart, so it is added as the
                // base message.
                addMsgToStart(false, oMsg);
            }
        }
    }
    private void sendSelectedPhotoImg(ArrayList<String> pathList, final boolean original) {
        // Each image is scaled to screen width by two thirds of it. Example: 1080 gives 1080 / 3 *
        // 2 = 720. It is saved as a JPEG at quality 100 under an MD5 name from the current time.
        // On an IOException the original path is kept.
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int imgWidth = dm.widthPixels;
        int imgHeight = dm.widthPixels / 3 * 2;
        Bitmap bitmap = null;
        for(int i = 0; i < pathList.size(); i ++) {
            try {
                bitmap = BitmapDecodeTool.decodeBitmap(pathList.get(i), imgWidth, imgHeight, 1, Bitmap.Config.RGB_565, false);
                String filePath = FileUtil.getDensity() + Md5Maker.md5(System.currentTimeMillis() + ".jpg");
                FileOutputStream fout = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.close();
                pathList.set(i, filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sendPhotos(pathList);
    }

    private void sendPhotos(ArrayList<String> pathList) {
        // Everything is inside one try block, so a failure logs and stops the rest of the send.
        // The path list is stored as serialized JSON and sent on a background thread with the
        // msgId and scope copied first.
        try {
            BasicDBList files = new BasicDBList();
            for(int i = 0; i < pathList.size(); i ++) {
                files.add(pathList.get(i));
            }
            long timestamp = SocketClient.self.getTimestamp();
            BasicDBObject oMsg = new BasicDBObject();
            oMsg.append("userId", Context.self.userId);
            oMsg.append("userName", Context.self.userName);
            oMsg.append("role", mRole);
            oMsg.append("scope", mCurrScope);
            oMsg.append("msgId", mMsgId);
            oMsg.append("timestamp", timestamp);
            oMsg.append("isFromMsg", false);
            oMsg.append("content", com.mongodb.util.JSON.serialize(files));
            oMsg.append("msgType", Const.MsgType.MSG_PHOTO.ordinal());
            oMsg.append("sendState", 1);
            oMsg.append("unRead", 0);
            mMsgList.add(oMsg);
            insertChatMsg(false, mTableName, oMsg, null);
            final String msgId = mMsgId;
            final long scope = mCurrScope;
            new Thread() {
                @Override
                public void run() {
                    SocketClient.self.sendPicture(msgId, scope, timestamp, files);
                }
            }.start();

            int msgType = oMsg.getInt("msgType", Const.MsgType.MSG_PHOTO.ordinal());
            com.stfalcon.chatkit.model.Message msg = new com.stfalcon.chatkit.model.Message();
            msg.setMsgType(msgType);
            msg.setId(oMsg.getString("id", ""));
            msg.setText(oMsg.getString("content", ""));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(oMsg.getLong("timestamp", 0));
            msg.setCreatedAt(calendar.getTime());
            msg.setMsgId(oMsg.getString("msgId", mMsgId));
            User user = new User(oMsg.getLong("userId", 0), oMsg.getString("userName", ""), Context.self.faceUrl(oMsg.getLong("userId", 0)));
            msg.setUser(user);

            String photoStr = oMsg.getString("content", "");
            BasicDBList content = null;
            if (null != photoStr && !"".equals(photoStr) && photoStr.length() > 0) {
                try {
                    content = (BasicDBList) com.mongodb.util.JSON.parse(photoStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for(int i = 0; content != null && i < content.size(); i ++ ) {
                // Items are plain strings here because the list was built from file paths. Each
                // path becomes both the image URL and the text.
                String url = (String) content.get(i);
                if (url == null || "".equals(url) || url.length() < 1) {
                    url = "NOTNULL";
                }

                com.stfalcon.chatkit.model.Message msgTemp = msg.copy();
                msgTemp.setImage(new com.stfalcon.chatkit.model.Message.Image(url));
                msgTemp.setText(url);
                
                addPhotoMsg2List(msgTemp);
                mMessagesAdapter.addToStart(msgTemp, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The back key first closes an open panel, turns swipe-back on and consumes the press.
     * Otherwise it returns false so the activity handles back.
     */
    public void setOnKeyListener() {
        ((ChatActivity) mActivity).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        if (mChatMoreAndEmojLayout.isShown()) {
                            mChatMoreAndEmojLayout.setVisibility(View.GONE);
                            if (mActivity != null && !mActivity.isFinishing()) {
                                mActivity.getSwipeBackLayout().setEnableGesture(true);
                            }
                            flag = true;
                        }
                        break;
                    }
                }
                return flag;
            }
        });
    }
    @Override
    public void onKeyboardShown(int keyboardSize) {}
    @Override
    public void onKeyboardClosed() {
        // Applies only when neither the voice button nor the panel is showing. The first close is
        // ignored, and later closes show the navigation at once.
        if (!mAudioBtn.isShown() && !mChatMoreAndEmojLayout.isShown()) {
            if (!mKeyboardClosedBefore) {
                mKeyboardClosedBefore = true;
            } else {
                showBottomNav(false);
            }
        }
    }
    /**
     * Tracks the state requested by the last show or hide call, not whether the animation has
     * finished.
     */
    private boolean mChatHeaderTabIsShow = true;
    public void changeChatHeaderTabState() {
        if (mChatHeaderTabIsShow) {
            hideChatHeaderTab();
        } else {
            showChatHeaderTab();
        }
    }
    public void hideChatHeaderTab() {
        // Slides the tab area up by its own height. The animation starts by itself, and the flag
        // changes at once.
        mChatTabParent.animate().translationY(-mChatTabParent.getHeight()).setInterpolator(new AccelerateInterpolator());
        mChatHeaderTabIsShow = false;
    }
    public void showChatHeaderTab() {
        mChatTabParent.animate().translationY(0).setInterpolator(new DecelerateInterpolator());
        mChatHeaderTabIsShow = true;
    }
    // 释放资源
    @Override
    public void onDestroyView() {
        // Undoes what onCreateView and initView registered: the keyboard watcher, the chat
        // listener under the class simple name, and the EventBus subscription.
        mKeyboardWatcher.destroy();
        Context.self.chat.removeListener(getClass().getSimpleName());
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
