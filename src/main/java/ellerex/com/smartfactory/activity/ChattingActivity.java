/*
 * Runs one chat conversation, either with a single user or a group, chosen by the "isGroupChat"
 * intent extra. The username or groupId from the intent selects the conversation from
 * EMChatManager. Each outgoing text, image, file, location, voice or video message is built as an
 * EMMessage addressed to that user or group and added to the shared conversation. The
 * MessageAdapter over that conversation is then notified and the list scrolled to its end. The
 * emoji, add and audio recorder panels and the keyboard are shown or hidden by the button
 * handlers, the input tap, the back key and the list scroll listener. A receiver registered in
 * initView and unregistered in onDestroy handles new messages, group dissolution or exit, and
 * requests to open the recorder.
 */
package ellerex.com.smartfactory.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.MessageAdapter;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.NotificationUtils;
import ellerex.com.smartfactory.utils.PhoneUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.utils.VoicePlayerClickListener;
import ellerex.com.smartfactory.view.AudioRecorderView;
import ellerex.com.smartfactory.view.ChatAddView;
import ellerex.com.smartfactory.view.EmojiView;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * ChattingActivity
 * <p/>
 * 聊天
 */
public class ChattingActivity extends BaseActivity {
    /**
     * Broadcast telling this screen a message arrived, so the list redraws and the matching
     * notification can be cleared.
     */
    public static final String ACTION_NEW_MESSAGE_RECEIVED = "ellerex.com.smartfactory.activity.ChattingActivity.ACTION_NEW_MESSAGE_RECEIVED";
    /**
     * Broadcast asking this screen to open the audio recorder panel in place of the add panel.
     */
    public static final String ACTION_SEND_AUDIO = "ellerex.com.smartfactory.activity.ChattingActivity.ACTION_SEND_AUDIO";
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    /**
     * The click attribute names a public method of this activity that takes a View. Renaming
     * sendMsgEtClick, btnClick or sendTxtMsg without changing these annotations breaks the
     * binding.
     */
    @ViewInject(id = R.id.chat_msg_et, click = "sendMsgEtClick")
    EditText msgEditText;
    @ViewInject(id = R.id.chat_emoji_btn, click = "btnClick")
    ImageButton emojiButton;
    @ViewInject(id = R.id.chat_add_btn, click = "btnClick")
    ImageButton addButton;
    @ViewInject(id = R.id.chat_send_btn, click = "sendTxtMsg")
    Button sendButton;
    @ViewInject(id = R.id.emoji_view)
    EmojiView emojiView;
    @ViewInject(id = R.id.chat_add_view)
    ChatAddView chatAddView;
    @ViewInject(id = R.id.audio_recorder_view)
    AudioRecorderView audioRecorderView;
    @ViewInject(id = R.id.list_view)
    ListView listView;
    @ViewInject(id = R.id.chatting_root_linear)
    LinearLayout rootLayout;

    /**
     * Built over the same conversation object that the send methods add to. New messages appear
     * only after notifyDataSetChanged.
     */
    private MessageAdapter messageAdapter;
    private EMConversation conversation;
    /**
     * Set only in single chat. In group chat it stays null, and groupId and groupName are used
     * instead.
     */
    private String username; //查看会话的用户
    private String contactName;
    private String groupId; //查看会话的群组id
    private String groupName; //群组名称
    private boolean isGroupChat = false; //是否是群聊

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        FinalActivity.initInjectedView(this);

        // Android 4.4及以上，将根布局上移状态栏的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The negative top margin pulls the root layout up by the status bar height. For
            // example, a height of 50 gives margins (0, -50, 0, 0).
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int topMargin = PhoneUtils.getStatusBarHeight(this);//状态栏的高度
            params.setMargins(0, -topMargin, 0, 0);
            rootLayout.setLayoutParams(params);
        }

        // A missing extra defaults to single chat.
        isGroupChat = getIntent().getBooleanExtra("isGroupChat", false);
        if (!isGroupChat) {
            username = getIntent().getStringExtra("username");
            contactName = getIntent().getStringExtra("name");
            // Clears the notifications kept under this username, since the user is now viewing the
            // conversation.
            NotificationUtils.getInstance(this).clearNotification(username);
            conversation = EMChatManager.getInstance().getConversation(username);
        } else {
            groupId = getIntent().getStringExtra("groupId");
            groupName = getIntent().getStringExtra("groupName");
            NotificationUtils.getInstance(this).clearNotification(groupId); //清除通知栏
            conversation = EMChatManager.getInstance().getConversation(groupId);
        }
        // 把此会话的未读数置为0
        conversation.resetUnreadMsgCount();
        initView();
    }

    private void initView() {
        titleView.setLeftBtnVisible(true);
        if (!isGroupChat) {
            titleView.setTitle("与" + contactName + "聊天");
            // The right button is shown only in group chat. Its listener also checks isGroupChat,
            // so a click in single chat does nothing.
            titleView.setRightBtnVisible(false);
        } else {
            titleView.setTitle(groupName);
            titleView.setRightBtnVisible(true);
        }
        titleView.setRightBtnResource(R.drawable.ic_more_selector);
        titleView.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGroupChat) {
                    Intent intent = new Intent(ChattingActivity.this, GroupDetailActivity.class);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                }
            }
        });

        // Lets the emoji panel insert its choices into the message field.
        emojiView.setEditText(msgEditText);
        // The watcher swaps the send and add buttons as the text changes.
        msgEditText.addTextChangedListener(textWatcher);
        audioRecorderView.setOnAudioRecordCompleteListener(recordCompleteListener);


        messageAdapter = new MessageAdapter(this, conversation);
        listView.setAdapter(messageAdapter);
        // Selecting the position equal to the item count lands on the last message, so the chat
        // opens at its newest entry.
        listView.setSelection(messageAdapter.getCount());
        listView.setOnScrollListener(scrollListener);

        //注册新消息、群组解散、退出群组和发送语音的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NEW_MESSAGE_RECEIVED);
        // The next two actions are plain strings matched literally in the receiver. The sender
        // must broadcast exactly these values.
        filter.addAction("ellerex.com.activity.GroupDetailActivity.ACTION_GROUP_DESSOLVED");
        filter.addAction("ellerex.com.activity.GroupDetailActivity.ACTION_EXIT_GROUP");
        filter.addAction(ChattingActivity.ACTION_SEND_AUDIO);
        registerReceiver(receiver, filter);

        // 设置adjustResize
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and data is read only after RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ChatAddView.REQUEST_CODE_TAKE_PHOTO:
                    // The camera writes to a file prepared by chatAddView, so the result intent is
                    // not read here.
                    File picFile = chatAddView.getTakePhotoPictureFile();
                    if (picFile != null) sendImageMessage(picFile);
                    break;
                case ChatAddView.REQUEST_CODE_SELECT_PIC:
                    // The gallery returns a content Uri, which is turned into a file path. An
                    // empty path sends nothing and shows no message.
                    Uri uri = data.getData();
                    String selectedPicPath = FileUtils.getImageFilePathFromUri(ChattingActivity.this, uri);
                    if (!TextUtils.isEmpty(selectedPicPath)) {
                        File file = new File(selectedPicPath);
                        sendImageMessage(file);
                    }
                    break;
                case ChatAddView.REQUEST_CODE_SEND_POS:
                    String address = data.getStringExtra("address");
                    // Missing coordinates default to 0.0.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    sendLocationMessage(address, latitude, longitude);
                    break;
                case ChatAddView.REQUEST_CODE_SEND_FILE:
                    String filePath = data.getStringExtra("file_path");
                    File file = new File(filePath);
                    // Sends only when the path is non-empty and the file exists. Otherwise a
                    // failure toast is shown.
                    if (!TextUtils.isEmpty(filePath) && file.exists()) {
                        sendFileMessage(file);
                    } else
                        UITools.showToast(ChattingActivity.this, "发送文件失败");
                    break;
                case ChatAddView.REQUEST_CODE_SEND_VIDEO:
                    String videoPath = data.getStringExtra("video_path");
                    int duration = data.getIntExtra("video_duration", 0);
                    File videoFile = new File(videoPath);
                    // Needs an existing file and a duration above 0. A null thumbnail returns
                    // early with a toast, because the video body requires its path.
                    if (videoFile.exists() && duration > 0) {
                        File thumbnailFile = FileUtils.getVideoThumbnailFile(videoFile);
                        if (thumbnailFile == null) {
                            UITools.showToast(ChattingActivity.this, "thumbnailFile == null");
                            return;
                        }
                        sendVideoMessage(videoFile, thumbnailFile, duration);
                    } else
                        UITools.showToast(ChattingActivity.this, "发送视频失败");
                    break;
            }
        }
    }

    /**
     * 发送文本消息
     */
    public void sendTxtMsg(View view) {
        // Only a truly empty field is rejected here. The send button itself is shown only for text
        // that is non-blank after trimming.
        String msg = msgEditText.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            UITools.showToast(ChattingActivity.this, "发送内容不能为空");
        } else {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            TextMessageBody txtBody = new TextMessageBody(msg);//设置消息body
            message.addBody(txtBody);
            if (isGroupChat) {
                // Group messages need the GroupChat type and the groupId as receipt. Single chat
                // keeps the default type and uses the username.
                message.setChatType(EMMessage.ChatType.GroupChat);
                message.setReceipt(groupId);
            } else {
                message.setReceipt(username);
            }
            conversation.addMessage(message);
            // Clearing the field fires the text watcher, which hides the send button and shows the
            // add button again.
            msgEditText.setText("");
            messageAdapter.notifyDataSetChanged();
            // getCount() - 1 is the last row; with 10 rows, index 9 is selected.
            listView.setSelection(listView.getCount() - 1);
        }
    }

    /**
     * 发送图片消息
     */
    private void sendImageMessage(File file) {
        // Follows the same steps as sendTxtMsg: create the message, attach the body, address it,
        // add it to the conversation, then redraw and scroll to the end.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        ImageMessageBody body = new ImageMessageBody(file);
        message.addBody(body);
        if (!isGroupChat) {
            message.setReceipt(username);
        } else {
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setReceipt(groupId);
        }
        conversation.addMessage(message);
        messageAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * 发送文件消息
     */
    private void sendFileMessage(File file) {
        // Same addressing and refresh steps as the image message, with a file body.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
        NormalFileMessageBody body = new NormalFileMessageBody(file);
        message.addBody(body);
        if (!isGroupChat) {
            message.setReceipt(username);
        } else {
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setReceipt(groupId);
        }
        conversation.addMessage(message);
        messageAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * 发送地址
     */
    private void sendLocationMessage(String address, double latitude, double longitude) {
        // The address text and coordinates come from the REQUEST_CODE_SEND_POS result.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
        LocationMessageBody locBody = new LocationMessageBody(address, latitude, longitude);
        message.addBody(locBody);
        if (!isGroupChat) {
            message.setReceipt(username);
        } else {
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setReceipt(groupId);
        }
        conversation.addMessage(message);
        messageAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * 发送语音消息
     */
    private void sendVoiceMessage(File audioFile, int len) {
        // len is the recording length reported by AudioRecorderView's completion callback.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        VoiceMessageBody audioBody = new VoiceMessageBody(audioFile, len);
        message.addBody(audioBody);
        if (!isGroupChat) {
            message.setReceipt(username);
        } else {
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setReceipt(groupId);
        }
        conversation.addMessage(message);
        messageAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * 发送视频消息
     *
     * @param length             发送时长
     */
    private void sendVideoMessage(File videoFile, File videoThumbnailFile, int length) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setReceipt(groupId);
        } else { //单聊
            message.setReceipt(username);
        }
        // The body takes the thumbnail's absolute path, the duration from the result intent and
        // the file size in bytes from videoFile.length().
        VideoMessageBody videoMessageBody = new VideoMessageBody(videoFile, videoThumbnailFile.getAbsolutePath(), length, videoFile.length());
        message.addBody(videoMessageBody);
        conversation.addMessage(message);
        messageAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * Each button first closes the other panel and resets that panel's icon, then toggles its own
     * panel. The recorder is always hidden.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.chat_emoji_btn:
                chatAddView.setVisibility(View.GONE);
                addButton.setImageResource(R.mipmap.ic_chat_add_normal);
                // isShown is true only when the view and all its ancestors are visible.
                if (emojiView.isShown()) {
                    emojiView.setVisibility(View.GONE);
                    emojiButton.setImageResource(R.mipmap.ic_emoji_normal);
                } else {
                    emojiView.setVisibility(View.VISIBLE);
                    emojiButton.setImageResource(R.mipmap.ic_emoji_pressed);
                    // The keyboard is hidden when a panel opens, so the two don't occupy the
                    // screen together.
                    hideKeyboard();
                }
                audioRecorderView.setVisibility(View.GONE);
                break;
            case R.id.chat_add_btn:
                emojiView.setVisibility(View.GONE);
                emojiButton.setImageResource(R.mipmap.ic_emoji_normal);
                if (chatAddView.isShown()) {
                    chatAddView.setVisibility(View.GONE);
                    addButton.setImageResource(R.mipmap.ic_chat_add_normal);
                } else {
                    chatAddView.setVisibility(View.VISIBLE);
                    addButton.setImageResource(R.mipmap.ic_chat_add_pressed);
                    hideKeyboard();
                }
                audioRecorderView.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Tapping the input field closes any open panel so the keyboard can take its place.
     */
    public void sendMsgEtClick(View view) {
        if (emojiView.isShown()) {
            emojiView.setVisibility(View.GONE);
            emojiButton.setImageResource(R.mipmap.ic_emoji_normal);
        }
        if (chatAddView.isShown()) {
            chatAddView.setVisibility(View.GONE);
            addButton.setImageResource(R.mipmap.ic_chat_add_normal);
        }
        if (audioRecorderView.isShown()) {
            audioRecorderView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // rel stays true when back only closes a panel, so the key is consumed and the activity
        // stays open.
        boolean rel = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes one panel per press, in the order emoji, add, recorder. Only when
                // none is open does it fall through to the default handling.
                if (emojiView.isShown()) {
                    emojiView.setVisibility(View.GONE);
                    emojiButton.setImageResource(R.mipmap.ic_emoji_normal);
                } else if (chatAddView.isShown()) {
                    chatAddView.setVisibility(View.GONE);
                    addButton.setImageResource(R.mipmap.ic_chat_add_normal);
                } else if (audioRecorderView.isShown()) {
                    audioRecorderView.setVisibility(View.GONE);
                } else {
                    rel = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                rel = super.onKeyDown(keyCode, event);
                break;
        }
        return rel;
    }

    //TextWathcer
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming makes whitespace-only text count as empty, so the add button stays visible
            // for it.
            if (TextUtils.isEmpty(s.toString().trim())) {
                sendButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //ListView对应的Scroll监听
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //隐藏表情、更多、录音面板和软键盘
            if (emojiView.isShown()) {
                emojiView.setVisibility(View.GONE);
                emojiButton.setImageResource(R.mipmap.ic_emoji_normal);
            }
            if (chatAddView.isShown()) {
                chatAddView.setVisibility(View.GONE);
                addButton.setImageResource(R.mipmap.ic_chat_add_normal);
            }
            if (audioRecorderView.isShown()) {
                audioRecorderView.setVisibility(View.GONE);
            }
            // Runs on every scroll state change, including the return to idle.
            hideKeyboard();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                //有新消息,更新消息，如果当前在与此人聊天，即已经开启了此界面，就不需要发通知了
                case ACTION_NEW_MESSAGE_RECEIVED:
                    // The list is redrawn for every new-message broadcast, whichever conversation
                    // the message belongs to.
                    if (messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                        listView.setSelection(messageAdapter.getCount() - 1);
                    }
                    // The notification is cleared only when the top activity is a ChattingActivity
                    // and the broadcast's group or user matches the one shown here.
                    String topActivityName = PhoneUtils.getCurrentActivityName(context);
                    String chattingActivityName = ChattingActivity.class.getName();
                    if (!TextUtils.isEmpty(topActivityName) && topActivityName.equals(chattingActivityName)) {
                        boolean isGroupChat = intent.getBooleanExtra("isGroupChat", false);
                        if (isGroupChat) {//是群聊，判断是不是在群聊界面
                            String groupId = intent.getStringExtra("groupId");
                            if (!TextUtils.isEmpty(groupId) && groupId.equals(ChattingActivity.this.groupId)) {
                                // A missing notify_id defaults to 0.
                                int notify_id = intent.getIntExtra("notify_id", 0);
                                NotificationUtils.getInstance(context).clearNotification(notify_id);
                            }
                        } else {//不是群聊，判断是否在单聊界面
                            String username = intent.getStringExtra("username");
                            if (!TextUtils.isEmpty(username) && username.equals(ChattingActivity.this.username)) {
                                int notify_id = intent.getIntExtra("notify_id", 0);
                                NotificationUtils.getInstance(context).clearNotification(notify_id);
                            }
                        }
                    }
                    break;
                //当前聊天的群聊解散
                case "ellerex.com.activity.GroupDetailActivity.ACTION_GROUP_DESSOLVED":
                    // Closes this chat because the group it shows was dissolved.
                    finish();
                    break;
                //退出群聊
                case "ellerex.com.activity.GroupDetailActivity.ACTION_EXIT_GROUP":
                    // Closes this chat because the current user left the group.
                    finish();
                    break;
                //发送语音
                case ChattingActivity.ACTION_SEND_AUDIO:
                    // Shows the recorder and hides the add panel, resetting its icon. The emoji
                    // panel is not touched here.
                    chatAddView.setVisibility(View.GONE);
                    audioRecorderView.setVisibility(View.VISIBLE);
                    addButton.setImageResource(R.mipmap.ic_chat_add_normal);
                    PhoneUtils.testVoiceRecordPermission(ChattingActivity.this);//判断权限
                    break;
            }
        }
    };
    //录音完成的监听
    private AudioRecorderView.AudioRecordCompleteListener recordCompleteListener = new AudioRecorderView.AudioRecordCompleteListener() {
        @Override
        public void onAudioRecordComplete(File audioRecordFile, int length) {
            // A null or missing recording file sends nothing and shows a failure toast.
            if (audioRecordFile != null && audioRecordFile.exists()) {
                sendVoiceMessage(audioRecordFile, length);
            } else {
                UITools.showToast(ChattingActivity.this, "发送语音失败");
            }
        }
    };

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN
        // and some view has focus, because the focused view supplies the window token.
        if ((getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView. The static releaseMediaPlayer call on
        // VoicePlayerClickListener follows it, so voice playback state is released when the screen
        // is destroyed.
        unregisterReceiver(receiver);
        VoicePlayerClickListener.releaseMediaPlayer();
    }
}
