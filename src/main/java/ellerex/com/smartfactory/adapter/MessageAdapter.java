/*
 * Feeds a ListView with the messages of one chat conversation, turning each message into a row
 * whose layout depends on its type and on whether it was received or sent. getView asks
 * getItemViewType for the layout, inflates it and hands the row to the bind method for that
 * message type. It then attaches click and long-click handlers to the bubble and decides whether
 * the row's time header shows. Sent rows whose status is not SUCCESS, FAIL or INPROGRESS are sent
 * from inside binding, and the send callbacks return to the UI thread to update the row's status
 * indicator and refresh the list. One shared pop-up menu serves every row's long click, offering
 * delete, copy for text and save for images.
 */
package ellerex.com.smartfactory.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.TextFormater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.DownloadNormalFileActivity;
import ellerex.com.smartfactory.activity.MessageDetailActivity;
import ellerex.com.smartfactory.activity.PersonInfoActivity;
import ellerex.com.smartfactory.activity.PositionInfoActivity;
import ellerex.com.smartfactory.activity.ShowVideoActivity;
import ellerex.com.smartfactory.activity.WebActivity;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.utils.DimenUtils;
import ellerex.com.smartfactory.utils.EmojiUtils;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.NameUsernameUtils;
import ellerex.com.smartfactory.utils.PhoneUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.TimeUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.utils.VoicePlayerClickListener;
import ellerex.com.smartfactory.view.ChatIndicatorView;
import ellerex.com.smartfactory.view.ChatListItemTimestamp;
import ellerex.com.smartfactory.view.ChattingPopBubbleView;
import ellerex.com.smartfactory.view.CircleImageView;
import ellerex.com.smartfactory.view.LoadingDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 环信消息适配器
 *
 */
public class MessageAdapter extends BaseAdapter {
	/**
	 * View type ids used by getItemViewType and createItemView. Each message type has an even id
	 * for received messages and the next odd id for sent ones, so the twelve ids run 0 to 11.
	 */
	private static final int TYPE_RECEIVE_TXT = 0;
	private static final int TYPE_SEND_TXT = 1;
	private static final int TYPE_RECEIVE_IMG = 2;
	private static final int TYPE_SEND_IMG = 3;
	private static final int TYPE_RECEIVE_LOCATION = 4;
	private static final int TYPE_SEND_LOCATION = 5;
	private static final int TYPE_RECEIVE_FILE = 6;
	private static final int TYPE_SEND_FILE = 7;
	private static final int TYPE_RECEIVE_VIDEO = 8;
	private static final int TYPE_SEND_VIDEO = 9;
	private static final int TYPE_RECEIVE_VOICE = 10;
	private static final int TYPE_SEND_VOICE = 11;

	/**
	 * Used for inflating, starting activities and showing toasts. updateIndicator casts it to
	 * Activity, so the adapter must be built with an Activity.
	 */
	private Context context;
	/**
	 * Source of every row; may be null, in which case getCount reports 0 and getMessageAt returns
	 * null.
	 */
	private EMConversation conversation;
    private LayoutInflater inflater;
    /**
     * A single pop-up menu shared by all rows. Each long click rewires its menu visibility and
     * listener, so a menu choice always acts on the message that was long-pressed last.
     */
    private ChattingPopBubbleView popBubbleView;
	/**
	 * Shown while saveImage copies or downloads a picture, and dismissed on every completion or
	 * error path.
	 */
	private LoadingDialog loadingDialog;
	private ClipboardManager clipboardManager;
	/**
	 * Own chat id read from preferences under "chat_nick", defaulting to an empty string. It is
	 * passed to bindSenderInfo for the avatar of sent rows.
	 */
	private String myNick;

	@Override
	public Object getItem(int position) {
		// Delegates to getMessageAt, so it returns null when the conversation is null or empty.
		return getMessageAt(position);
	}

	public MessageAdapter(Context context, EMConversation conversation) {
        this.context = context;
		this.conversation = conversation;
		// Looked up once here; the long-press COPY action writes the text body into it.
		clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		loadingDialog = new LoadingDialog(context, R.style.MyDialogTheme);
		// The progress text is set once, since saveImage is the only user of this dialog.
		loadingDialog.setMessage("正在保存图片...");

        inflater = LayoutInflater.from(context);
        popBubbleView = new ChattingPopBubbleView(context);

        // 获取环信id
		myNick = SPUtils.getInstance().getString("chat_nick", "");
	}

	@Override
	public int getCount() {
		// Counts every message held by the conversation. A null conversation gives an empty list
		// rather than an exception.
		return conversation == null ? 0 : conversation.getMsgCount();
	}

	public EMMessage getMessageAt(int position) {
		// Returns null for a null or empty conversation; otherwise the position is passed straight
		// to the conversation without a range check.
		return conversation == null || conversation.getMsgCount() == 0 ? null : conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		// The list position serves as the id, so ids are not stable across deletions.
		return position;
	}

	/**
     * 根据类型创建视图
     */
	private View createItemView(int position) {
		// A new row is inflated on every call, one layout per view type. A type value outside the
		// twelve cases matches no branch and null is returned.
		View convertView = null;
		switch (getItemViewType(position)) {

		case TYPE_RECEIVE_TXT:
			convertView = inflater.inflate(R.layout.chat_receive_msg_list_item, null);
			break;
		case TYPE_SEND_TXT:
			convertView = inflater.inflate(R.layout.chat_send_msg_list_item, null);
			break;
		case TYPE_RECEIVE_IMG:
			convertView = inflater.inflate(R.layout.chat_receive_img_list_item, null);
			break;
		case TYPE_SEND_IMG:
			convertView = inflater.inflate(R.layout.chat_send_img_list_item, null);
			break;
		case TYPE_RECEIVE_LOCATION:
			convertView = inflater.inflate(R.layout.chat_receive_pos_list_item, null);
			break;
		case TYPE_SEND_LOCATION:
			convertView = inflater.inflate(R.layout.chat_send_pos_list_item, null);
			break;
		case TYPE_RECEIVE_FILE:
			convertView = inflater.inflate(R.layout.chat_receive_file_list_item, null);
			break;
		case TYPE_SEND_FILE:
			convertView = inflater.inflate(R.layout.chat_send_file_list_item, null);
			break;
		case TYPE_RECEIVE_VIDEO:
			convertView = inflater.inflate(R.layout.chat_receive_video_list_item, null);
			break;
		case TYPE_SEND_VIDEO:
			convertView = inflater.inflate(R.layout.chat_send_video_list_item, null);
			break;
		case TYPE_RECEIVE_VOICE:
			convertView = inflater.inflate(R.layout.chat_receive_audio_list_item, null);
			break;
		case TYPE_SEND_VOICE:
			convertView = inflater.inflate(R.layout.chat_send_audio_list_item, null);
			break;
		}

		return convertView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetches the message and builds a fresh row for its type. The bind method fills content,
		// then click, long-click and timestamp handling are added in that order.
		final EMMessage msg = getMessageAt(position);
        View view = createItemView(position);
		// Only the six message types below have a bind method; the click, long-click and timestamp
		// steps still run for every row.
		switch (msg.getType()) {
		case TXT: // 文本消息
            bindTextItem(msg, view, position);
			break;
		case IMAGE: // 图片消息
            bindImageItem(msg, view, position);
            break;
		case LOCATION: // 位置消息
            bindLocationItem(msg, view,position);
            break;
		case FILE:
            bindFileItem(msg, view,position);
            break;
		case VIDEO:
            bindVideoItem(msg, view,position);
            break;
		case VOICE: // 语音消息
            bindVoiceItem(msg, view,position);
			break;
		}

        bindBubbleClick(view, position, msg, msg.getType());
        bindBubbleLongClick(view, msg, position);
        bindTimestamp(msg, view, position);
		return view;
	}

	/**
     * 绑定气泡点击事件
     */
	private void bindBubbleClick(View convertView, final int position, final EMMessage message, EMMessage.Type type) {

		// IMAGE has no statements of its own and falls through into the TXT case. Image bubbles
		// therefore get the same listener, and since their view type is never TYPE_RECEIVE_TXT
		// they always open MessageDetailActivity.
		switch (type) {
		case IMAGE:

		case TXT:
            View txtMsgbubbleView = convertView.findViewById(R.id.bubble_layout);
            if (txtMsgbubbleView != null) {
                txtMsgbubbleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Only a received text message whose "type" attribute is "apply" may
                            // open a web page, and only when its "url" attribute is non-empty and
                            // has an http or https scheme. Every other case, including an
                            // attribute lookup that throws, falls through to the detail screen
                            // below.
                            if (getItemViewType(position) == TYPE_RECEIVE_TXT
                                    && "apply".equals(message.getStringAttribute("type"))) {
                                String url = message.getStringAttribute("url");
                                if (!TextUtils.isEmpty(url) && isWebUrl(url)) {
                                    Intent intent = new Intent(context, WebActivity.class);
                                    intent.putExtra("page_url", url);
                                    context.startActivity(intent);
                                    return;
                                }
                            }
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }

                        // Default action: the whole message object is passed as an extra to the
                        // detail screen.
                        Intent intent = new Intent(context, MessageDetailActivity.class);
                        intent.putExtra("EMMessage", message);
                        context.startActivity(intent);
                    }
                });
            }
            break;
		case LOCATION:
			View locationBubbleView = convertView.findViewById(R.id.bubble_layout);
            if (locationBubbleView != null) {
                locationBubbleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PositionInfoActivity.class);
                        intent.putExtra("EMMessage", message);
                        context.startActivity(intent);

                    }
                });
            }
			break;
		case FILE:
			View fileBubbleView = convertView.findViewById(R.id.bubble_layout);
            if (fileBubbleView != null) {
                fileBubbleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The body is cast to NormalFileMessageBody, which holds because this
                        // listener is attached only for FILE messages.
                        NormalFileMessageBody normalFileMessageBody = (NormalFileMessageBody) message.getBody();
                        String localUrl = normalFileMessageBody.getLocalUrl();
                        // Three outcomes: an empty local path shows an error toast, an existing
                        // local file is handed to FileUtils.openFile (toast if that returns
                        // false), and a path whose file is gone starts DownloadNormalFileActivity
                        // with the message.
                        if (!TextUtils.isEmpty(localUrl)) {
                            File f = new File(localUrl);
                            if (f.exists()) {
                                // 直接打开
                                if (!FileUtils.openFile(context, f)) {
                                    UITools.showToast(context, "无法打开该文件");
                                }
                            } else {
                                // 重新下载
                                Intent intent = new Intent(context, DownloadNormalFileActivity.class);
                                intent.putExtra("EMMessage", message);
                                context.startActivity(intent);

                            }
                        } else {
                            UITools.showToast(context, "无法打开该文件");
                        }

                    }
                });
            }
			break;
		case VIDEO:
			View videoBubbleView = convertView.findViewById(R.id.bubble_layout);
            if (videoBubbleView != null) {
                videoBubbleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the remote URL, local path and secret of the video body so the
                        // player screen can use the local file or fetch the remote one.
                        Intent intent = new Intent(context, ShowVideoActivity.class);
                        VideoMessageBody body = (VideoMessageBody) message.getBody();
                        intent.putExtra("remotePath", body.getRemoteUrl());
                        intent.putExtra("localPath", body.getLocalUrl());
                        intent.putExtra("secret", body.getSecret());
                        context.startActivity(intent);
                    }
                });
            }
			break;
		case VOICE:
			View voiceBubbleView = convertView.findViewById(R.id.bubble_layout);
            // The wave image's drawable must be an AnimationDrawable for this cast. Stopping it
            // resets the freshly inflated row so the wave is still until playback starts.
            ImageView voiceWaveImg = (ImageView) convertView.findViewById(R.id.voice_wave_img);
            AnimationDrawable animationDrawable = (AnimationDrawable) voiceWaveImg.getDrawable();
            animationDrawable.stop();

            // One player listener is made per row at bind time, and the bubble click just calls
            // playVoice on it.
            final VoicePlayerClickListener listener = new VoicePlayerClickListener(context, voiceWaveImg, message);

            voiceBubbleView.setOnClickListener(new View.OnClickListener() {

			    @Override
			    public void onClick(View v) {
                    listener.playVoice();
                }
            });

			break;
		default:
			break;
		}
	}

	private static boolean isWebUrl(String url) {
		// The url is trimmed before parsing, and the scheme is compared without regard to case. A
		// value with scheme "HTTPS" passes, while one with scheme "ftp" or with no scheme (null)
		// gives false.
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
    	 * 消息完成气泡长按
    	 */
	private void bindBubbleLongClick(View convertView, final EMMessage msg, final int position) {
		// Every row layout is expected to contain bubble_layout, because the listener is set
		// without a null check.
		final View bubbleView = convertView.findViewById(R.id.bubble_layout);
		bubbleView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				EMMessage.Type msgType = msg.getType();
				// Decides which optional entries the shared menu shows: copy only for text, save
				// only for images, neither for other types. Delete has no visibility switch here.
				if (msgType == EMMessage.Type.TXT) {
					popBubbleView.setCopyMenuVisible(true);
					popBubbleView.setSaveMenuVisible(false);
				} else if (msgType == EMMessage.Type.IMAGE) {
					popBubbleView.setSaveMenuVisible(true);
					popBubbleView.setCopyMenuVisible(false);
				} else {
					popBubbleView.setCopyMenuVisible(false);
					popBubbleView.setSaveMenuVisible(false);
				}
                popBubbleView.setMenuListener(new ChattingPopBubbleView.MenuListener() {
					@Override
					public void onMenuSelected(ChattingPopBubbleView.Menu menu) {
						switch (menu) {
							case DELETE:
								// 删除
								if (position == 0 && conversation.getAllMsgCount() == 1) {
									EMChatManager.getInstance().deleteConversation(conversation.getUserName(), conversation.isGroup(), true);
								}
								conversation.removeMessage(msg.getMsgId());
								// Refreshing rebuilds all rows, so positions captured by older
								// listeners are re-bound to the new order.
								MessageAdapter.this.notifyDataSetChanged();
								break;
							case COPY:
								// 复制
								TextMessageBody textMessageBody = (TextMessageBody) msg.getBody();
								String content = textMessageBody.getMessage();
								clipboardManager.setText(content);
								UITools.showToast(context, "内容已复制到剪贴板");
								break;
							case SAVE:
								// 保存
								ImageMessageBody imageMessageBody = (ImageMessageBody) msg.getBody();
								saveImage(imageMessageBody);
								break;
						}
					}
				});
				popBubbleView.showPopWin(bubbleView);
				return true;
			}
		});

	}

	// 保存图片到SD卡
	private void saveImage(ImageMessageBody imageMessageBody) {
		// The dialog is shown before any work starts, and each of the three endings (local copy
		// done, download callback, exception) dismisses it.
		loadingDialog.showWithAnimation();
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			// The target name is the current time in milliseconds plus ".jpg" inside the
			// saved-images directory. For example, a save at time 1000 writes "1000.jpg" there.
			final File newFile = new File(FileUtils.getSavedImagesDir() + File.separator + System.currentTimeMillis() + ".jpg");
			// The output file is opened before the branch. In the download branch it is closed
			// again and FinalHttp writes to the same path.
			fos = new FileOutputStream(newFile);

			// If getLocalUrl returns null, new File throws a NullPointerException, which the catch
			// below turns into the error toast.
			String localUrl = imageMessageBody.getLocalUrl();
			File localFile = new File(localUrl);
			// A missing local cache file means the full image is downloaded from its remote URL
			// straight into the target path. Otherwise the cached file is copied byte for byte.
			if (localFile == null || !localFile.exists() ) { // 下载图片
				fos.close();
                FinalHttp finalHttp = new FinalHttp();
                // The download is asynchronous, so this method returns while the dialog is still
                // showing. The callback dismisses it and reports the saved path or an error.
                finalHttp.download(imageMessageBody.getRemoteUrl(), newFile.getAbsolutePath(), new AjaxCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        // The result object is cast to File and routed through onDownloadSuccess,
                        // which still calls the parent onSuccess before dismissing the dialog.
                        onDownloadSuccess((File) o);
                    }

                    public void onDownloadSuccess(File t) {
                        super.onSuccess(t);
                        loadingDialog.dismiss();
                        UITools.showToast(context, "图片已保存到" + newFile.getAbsolutePath());
                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        loadingDialog.dismiss();
                        UITools.showToast(context, "保存图片出错");
                    }
                });
			} else { // 如果有本地缓存 直接将图片复制出来
				is = new FileInputStream(new File(localUrl));

				// Copies in 512-byte chunks. read returns -1 at end of file, which ends the loop;
				// a 1300-byte file is written as 512, 512 and 276 bytes.
				byte[] buf = new byte[512];
				int hasRead;
				while ((hasRead = is.read(buf)) > 0) {
					fos.write(buf, 0, hasRead);
				}
				fos.flush();
				fos.close();
				is.close();
				UITools.showToast(context, "图片已保存到" + newFile.getAbsolutePath());
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			// Any failure while opening, copying or starting the download lands here. Both streams
			// are closed if they were opened, ignoring errors from close, before the dialog is
			// dismissed and the error is shown.
			e.printStackTrace();
			try {
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (Exception ignored) {
			}
			loadingDialog.dismiss();
			UITools.showToast(context, "保存图片出错");
		}
	}

	/**
	 * 文本消息item
	 */
	private void bindTextItem(EMMessage msg, View convertView, int position) {

		// The body is cast to TextMessageBody, which holds because this method is called only for
		// TXT messages.
		TextMessageBody txtMsgBody = (TextMessageBody) msg.getBody();
        switch (getItemViewType(position)) {

		case TYPE_RECEIVE_TXT:

            TextView recMsgTv = (TextView) convertView.findViewById(R.id.chat_receive_msg_item_msg);
            // Emoji codes in the text are turned into images sized 25sp, converted to pixels for
            // the current screen.
            Spannable recSpan = EmojiUtils.getSmiledText(context, txtMsgBody.getMessage(),
                    DimenUtils.sp2px(context, 25));

            try {
                // An "apply" message gets an extra prompt line appended below its text. If reading
                // the attribute throws, the plain text is shown instead.
                if ("apply".equals(msg.getStringAttribute("type"))) {
                    recMsgTv.setText(TextUtils.concat(recSpan, "\n点击处理该申请>>>"));
                } else {
                    recMsgTv.setText(recSpan);
                }
            } catch (EaseMobException e) {
                e.printStackTrace();
                recMsgTv.setText(recSpan);
            }

            TextView nameTv = (TextView)convertView.findViewById(R.id.chat_receive_msg_item_name);
            CircleImageView imageView = (CircleImageView)convertView.findViewById(R.id.chat_receive_msg_item_img);
            // Received rows show the sender's display name and avatar, looked up from the
            // message's sender id.
            bindSenderInfo(nameTv, imageView, msg.getFrom());

			break;

		case TYPE_SEND_TXT:

			TextView sendMsgTv = (TextView) convertView.findViewById(R.id.chat_send_msg_item_msg);
			Spannable sendSpan = EmojiUtils.getSmiledText(context, txtMsgBody.getMessage(),
                    DimenUtils.sp2px(context, 25));
			sendMsgTv.setText(sendSpan);

            // Sent rows show only the own avatar, so no name view is passed.
            CircleImageView avatarImage = (CircleImageView)convertView.findViewById(R.id.chat_send_video_item_img);
            bindSenderInfo(null, avatarImage, myNick);

			final ChatIndicatorView chatIndicatorView = (ChatIndicatorView) convertView.findViewById(R.id.chat_indicator_view);
            // Only a message whose status is not SUCCESS, FAIL or INPROGRESS is handed to
            // sendMessage here. The other three only redraw the indicator.
            switch (msg.status) {
                case SUCCESS:
                    chatIndicatorView.setStatus(ChatIndicatorView.Status.SUCCESS, null);
                    break;
                case FAIL:
                    chatIndicatorView.setStatus(ChatIndicatorView.Status.FAIL, null);
                    break;
                case INPROGRESS:
                    chatIndicatorView.setStatus(ChatIndicatorView.Status.PROGRESSING, null);
                    break;
                default:
                    // 发送
                    chatIndicatorView.setStatus(ChatIndicatorView.Status.PROGRESSING, null);
                    sendMessage(msg, chatIndicatorView, false);
            }

			break;
		}
	}

	/**
	 * 语音消息item
	 */
	private void bindVoiceItem(EMMessage msg, View convertView, int position) {

		// Received and sent voice rows share the bubble-width logic below; only the length label
		// and sender info differ by direction.
		VoiceMessageBody voiceMessageBody = (VoiceMessageBody) msg.getBody();
        // 获取时长和长度的比例
        int voiceLen = voiceMessageBody.getLength();
		LinearLayout bubbleLinear = (LinearLayout) convertView.findViewById(R.id.chat_audio_bubble_layout);

        //长度最大为屏幕宽度的3/5 线性增长
		int linearMaxLength = PhoneUtils.getScreenSize(context).x * 3 / 5;
        //语音消息时长最大为20
        int voiceMaxLength = 20;

        //按时长占比 计算语音对话框的长度
        int width = voiceLen * linearMaxLength / voiceMaxLength;
        if (width > linearMaxLength) {
            width = linearMaxLength;
        }
        if (width < 120) {
            width = 120;
        }

        //设置语音对话框长度
        ViewGroup.LayoutParams params = bubbleLinear.getLayoutParams();
        params.width = width;
        bubbleLinear.setLayoutParams(params);

		switch (getItemViewType(position)) {
		case TYPE_RECEIVE_VOICE:

			TextView recvLengthTv = (TextView) convertView.findViewById(R.id.chat_receive_audio_length_tv);
            // The length label is the duration followed by a double quote character, for example 7
            // becomes 7".
            recvLengthTv.setText(voiceLen + "\"");

            TextView nameTv = (TextView)convertView.findViewById(R.id.chat_receive_audio_item_name);
            CircleImageView imageView = (CircleImageView)convertView.findViewById(R.id.chat_receive_audio_item_img);
            bindSenderInfo(nameTv, imageView, msg.getFrom());

			break;
		case TYPE_SEND_VOICE:

			TextView sendLengthTv = (TextView) convertView.findViewById(R.id.chat_send_audio_length_tv);
            sendLengthTv.setText(voiceLen + "\"");
			ChatIndicatorView chatIndicatorView = (ChatIndicatorView) convertView.findViewById(R.id.chat_indicator_view);

            CircleImageView avatarImage = (CircleImageView)convertView.findViewById(R.id.chat_send_audio_item_img);
            bindSenderInfo(null, avatarImage, myNick);
            // Same status handling as sent text: any status other than SUCCESS, FAIL or INPROGRESS
            // starts a send, without a percentage.
            switch (msg.status) {
                case SUCCESS:
                    chatIndicatorView.setStatus(ChatIndicatorView.Status.SUCCESS, null);
                    break;
                case FAIL:
                    chatIndicatorView.setStatus(ChatIndicatorView.Status.FAIL, null);
                    break;
                case INPROGRESS:
                    chatIndicatorView.setStatus(ChatIndicatorView.Status.PROGRESSING, null);
                    break;
                default:
                    // 发送
                    chatIndicatorView.setStatus(ChatIndicatorView.Status.PROGRESSING, null);
                    sendMessage(msg, chatIndicatorView, false);
            }

			break;
		}
	}

    private void bindSenderInfo(final TextView nameTv, final CircleImageView imageView, final String username) {
        // The name and avatar lookup is asynchronous. The callback sets the name only when one is
        // returned and a name view was given, and loads the avatar only when a picture path is
        // returned.
        NameUsernameUtils.getInstance().getNameByUsername(username, new NameUsernameUtils.Callback() {
            @Override
            public void onNamePicRetured(String name, String headpic) {
                if (!TextUtils.isEmpty(name) && nameTv != null) {
                    nameTv.setText(name);
                }
                if (!TextUtils.isEmpty(headpic)) {
                    // The first character of the picture path is dropped before it is appended to
                    // the image base URL. For example, "/a/b.png" becomes the base URL followed by
                    // "a/b.png".
                    String imageUrl = Global.imgBaseUrl + headpic.substring(1,headpic.length());
                    Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                }
            }
        });
        // Tapping any avatar, sent or received, opens PersonInfoActivity for the same username
        // used in the lookup.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent intent  = new Intent(context, PersonInfoActivity.class);
            intent.putExtra("username", username);
            context.startActivity(intent);
            }
        });
    }

    /**
     * Hands the message to the chat SDK and routes every callback through updateIndicator.
     * showProgress decides whether progress updates show an "NN%" text or only the spinning state.
     */
    private void sendMessage(final EMMessage msg, final ChatIndicatorView indicatorView, final boolean showProgress) {
        EMChatManager.getInstance().sendMessage(msg, new EMCallBack() {
            @Override
            public void onSuccess() {
                updateIndicator(indicatorView, ChatIndicatorView.Status.SUCCESS, null);
                // Success is logged at error level under the "chat_debug" tag.
                Log.e("chat_debug", "send message success");
            }
            @Override
            public void onError(int i, String s) {
                updateIndicator(indicatorView, ChatIndicatorView.Status.FAIL, null);
            }
            @Override
            public void onProgress(int progress, String status) {
                if (!showProgress) {
                    updateIndicator(indicatorView, ChatIndicatorView.Status.PROGRESSING, null);
                } else {
                    // With showProgress set, a progress of 42 is shown as "42%".
                    updateIndicator(indicatorView, ChatIndicatorView.Status.PROGRESSING, progress + "%");
                }
            }
        });
    }

    private void updateIndicator(final ChatIndicatorView indicatorView, final ChatIndicatorView.Status status, final String progressText) {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run(){
                indicatorView.setStatus(status, progressText);
                // After a successful send the whole list is refreshed. Rows are then rebuilt from
                // the message's current status and reach a non-sending branch when that status is
                // SUCCESS.
                if (status == ChatIndicatorView.Status.SUCCESS) {
                    MessageAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
	 * 图片消息
	 */
	private void bindImageItem(EMMessage msg, View convertView, int position) {

		// The body is cast to ImageMessageBody, which holds because this method is called only for
		// IMAGE messages.
		ImageMessageBody imgMsgBody = (ImageMessageBody) msg.getBody();

		switch (getItemViewType(position)) {
		case TYPE_RECEIVE_IMG:
            TextView recvPicNameTv = (TextView)convertView.findViewById(R.id.chat_receive_pos_item_name);
            CircleImageView imageView = (CircleImageView)convertView.findViewById(R.id.chat_receive_vedio_item_img);
            bindSenderInfo(recvPicNameTv, imageView, msg.getFrom());

			ImageView recvImageView = (ImageView) convertView.findViewById(R.id.chat_receive_img_item_picture);
			// Received images always show the thumbnail URL; the full image is only fetched by the
			// SAVE menu action.
			Glide.with(context).load(imgMsgBody.getThumbnailUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(recvImageView);

			break;
		case TYPE_SEND_IMG:

			ImageView sendImageView = (ImageView) convertView.findViewById(R.id.chat_send_img_item_picture);

            // 如果本地有图片直接加载
            String localFilePath = imgMsgBody.getLocalUrl();
            File imgFile = new File(localFilePath);

            CircleImageView avatarImage = (CircleImageView)convertView.findViewById(R.id.chat_send_video_item_img);
            bindSenderInfo(null, avatarImage, myNick);

            // A sent image prefers its local file when it still exists, and falls back to the
            // thumbnail URL when it does not.
            if (imgFile.exists()) {
                Glide.with(context).load(localFilePath).diskCacheStrategy(DiskCacheStrategy.ALL).into(sendImageView);
            } else { // 如果本地不存在 则用网络地址加载
                Glide.with(context).load(imgMsgBody.getThumbnailUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(sendImageView);
            }

            // 发送中
			ChatIndicatorView indicatorView = (ChatIndicatorView) convertView.findViewById(R.id.chat_indicator_view);
            switch (msg.status) {
                case SUCCESS:
                    indicatorView.setStatus(ChatIndicatorView.Status.SUCCESS, null);
                    break;
                case FAIL:
                    indicatorView.setStatus(ChatIndicatorView.Status.FAIL, null);
                    break;
                case INPROGRESS:
                    // Only sent images show a percentage while in progress, read from the
                    // message's progress field, for example "35%".
                    indicatorView.setStatus(ChatIndicatorView.Status.PROGRESSING, msg.progress + "%");
                    break;
                default:
                    // 发送
                    indicatorView.setStatus(ChatIndicatorView.Status.PROGRESSING, null);
                    // Images, locations, files and videos are sent with showProgress true, so
                    // later progress callbacks show a percentage.
                    sendMessage(msg, indicatorView, true);
            }

			break;
		}

	}

	/**
	 * 显示位置item
	 */
	private void bindLocationItem(EMMessage msg, View convertView, int position) {

		// The body is cast to LocationMessageBody, which holds because this method is called only
		// for LOCATION messages. Both directions show only the address text.
		LocationMessageBody locMsgBody = (LocationMessageBody) msg.getBody();

		switch (getItemViewType(position)) {
		case TYPE_RECEIVE_LOCATION:

			TextView nameTv = (TextView)convertView.findViewById(R.id.chat_receive_pos_item_name);
			CircleImageView imageView = (CircleImageView)convertView.findViewById(R.id.chat_receive_vedio_item_img);
			bindSenderInfo(nameTv, imageView, msg.getFrom());

			TextView recvAddressTv = (TextView) convertView.findViewById(R.id.chat_receive_pos_item_pos);
			recvAddressTv.setText(locMsgBody.getAddress());

			break;
		case TYPE_SEND_LOCATION:

			TextView sendAddressTv = (TextView) convertView.findViewById(R.id.chat_send_pos_item_pos);
			sendAddressTv.setText(locMsgBody.getAddress());

            CircleImageView avatarImage = (CircleImageView)convertView.findViewById(R.id.chat_send_video_item_img);
            bindSenderInfo(null, avatarImage, myNick);


            ChatIndicatorView indicatorView = (ChatIndicatorView) convertView.findViewById(R.id.chat_indicator_view);
            switch (msg.status) {
                case SUCCESS:
                    indicatorView.setStatus(ChatIndicatorView.Status.SUCCESS, null);
                    break;
                case FAIL:
                    indicatorView.setStatus(ChatIndicatorView.Status.FAIL, null);
                    break;
                case INPROGRESS:
                    indicatorView.setStatus(ChatIndicatorView.Status.PROGRESSING, null);
                    break;
                default:
                    // 发送
                    indicatorView.setStatus(ChatIndicatorView.Status.PROGRESSING, null);
                    sendMessage(msg, indicatorView, true);
            }
			break;
		}
	}

	/**
	 * 显示文件item
	 */
	private void bindFileItem(EMMessage msg, View convertView, int position) {

		// The body is cast to NormalFileMessageBody. Both directions show the file name and the
		// size formatted by TextFormater.
		NormalFileMessageBody fileMsgBody = (NormalFileMessageBody) msg.getBody();
		switch (getItemViewType(position)) {
        case TYPE_RECEIVE_FILE:

            TextView nameTv = (TextView)convertView.findViewById(R.id.chat_receive_file_item_name);
            CircleImageView imageView = (CircleImageView)convertView.findViewById(R.id.chat_receive_file_item_img);
            bindSenderInfo(nameTv, imageView, msg.getFrom());

            TextView recFileNameTv = (TextView) convertView.findViewById(R.id.chat_receive_file_item_filename);
            recFileNameTv.setText(fileMsgBody.getFileName());

            TextView recFileSizeTv = (TextView) convertView.findViewById(R.id.chat_receive_file_item_filesize);
            recFileSizeTv.setText(TextFormater.getDataSize(fileMsgBody.getFileSize()));

            break;
        case TYPE_SEND_FILE:

            TextView sendFileNameTv = (TextView) convertView.findViewById(R.id.chat_send_file_item_filename);
            sendFileNameTv.setText(fileMsgBody.getFileName());

            TextView sendFileSizeTv = (TextView) convertView.findViewById(R.id.chat_send_file_item_filesize);
            sendFileSizeTv.setText(TextFormater.getDataSize(fileMsgBody.getFileSize()));

            ChatIndicatorView indicatorView = (ChatIndicatorView) convertView.findViewById(R.id.chat_indicator_view);
            CircleImageView avatarImage = (CircleImageView)convertView.findViewById(R.id.chat_send_video_item_img);
            bindSenderInfo(null, avatarImage, myNick);

            // 发送
            switch (msg.status) {
                case SUCCESS:
                    indicatorView.setStatus(ChatIndicatorView.Status.SUCCESS, null);
                    break;
                case FAIL:
                    indicatorView.setStatus(ChatIndicatorView.Status.FAIL, null);
                    break;
                case INPROGRESS:
                    indicatorView.setStatus(ChatIndicatorView.Status.PROGRESSING, null);
                    break;
                default:
                    // No PROGRESSING state is set before this call, so the indicator keeps the
                    // freshly inflated layout's state until the first callback reaches
                    // updateIndicator.
                    sendMessage(msg, indicatorView, true);
            }

            break;
        }
	}

	/**
	 * 显示视频文件
	 */
	private void bindVideoItem(EMMessage msg, View convertView, int position) {

		// The body is cast to VideoMessageBody. Both directions load the thumbnail from its local
		// thumbnail path.
		VideoMessageBody videoMsgBody = (VideoMessageBody) msg.getBody();
		switch (getItemViewType(position)) {
		case TYPE_RECEIVE_VIDEO:


            TextView nameTv = (TextView)convertView.findViewById(R.id.chat_receive_pos_item_name);
            CircleImageView imageView = (CircleImageView)convertView.findViewById(R.id.chat_receive_vedio_item_img);
            bindSenderInfo(nameTv, imageView, msg.getFrom());

			ImageView thumbnailImg = (ImageView) convertView.findViewById(R.id.chat_receive_video_item_thumbnail);

			String thumbUrl = videoMsgBody.getLocalThumb();
            Glide.with(context).load(thumbUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnailImg);

			break;
		case TYPE_SEND_VIDEO:

			ImageView sendThumbnailImg = (ImageView) convertView.findViewById(R.id.chat_send_video_thumbnail);

            String localUrl = videoMsgBody.getLocalThumb();
            Glide.with(context).load(localUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(sendThumbnailImg);

            // 发送
            final ChatIndicatorView indicatorView = (ChatIndicatorView) convertView.findViewById(R.id.chat_indicator_view);
            CircleImageView avatarImage = (CircleImageView)convertView.findViewById(R.id.chat_send_video_item_img);
            bindSenderInfo(null, avatarImage, myNick);

            switch (msg.status) {
                case SUCCESS:
                    indicatorView.setStatus(ChatIndicatorView.Status.SUCCESS, null);
                    break;
                case FAIL:
                    indicatorView.setStatus(ChatIndicatorView.Status.FAIL, null);
                    break;
                case INPROGRESS:
                    indicatorView.setStatus(ChatIndicatorView.Status.PROGRESSING, null);
                    break;
                default:
                    indicatorView.setStatus(ChatIndicatorView.Status.PROGRESSING, null);
                    sendMessage(msg, indicatorView, true);
            }

			break;
		}
	}

	/**
     * 显示时间
     */
	private void bindTimestamp(EMMessage msg, View convertView, int position) {
        // Rows whose layout has no timestamp view are left untouched.
        ChatListItemTimestamp timestampView = (ChatListItemTimestamp)convertView.findViewById(R.id.chat_time_list_item);
        if (timestampView != null) {
            // The text is always set as hours and minutes; only its visibility varies with
            // position and the gap to the previous message.
            timestampView.setTimeText(TimeUtils.getFormatedTime("HH:mm", msg.getMsgTime()));

            // 判断显示时间
            if (position == 0 && timestampView != null) {
                timestampView.setVisibility(View.VISIBLE);
            } else if (position > 0 && timestampView != null) {
                EMMessage preMsg = getMessageAt(position - 1);
                if ((msg.getMsgTime() - preMsg.getMsgTime()) >= (3 * 60 * 1000)) {
                    timestampView.setVisibility(View.VISIBLE);
                } else {
                    timestampView.setVisibility(View.GONE);
                }
            }
        }
	}

	@Override
	public int getViewTypeCount() {
		// Every value getItemViewType returns for a handled type lies between 0 and 11, below this
		// count, as the list requires.
		return 13;
	}


	@Override
	public int getItemViewType(int position) {
		// Reads the conversation directly, so unlike getCount it expects a non-null conversation
		// and a valid position.
		EMMessage message = conversation.getMessage(position);
		EMMessage.Type type = message.getType();
		// Maps type and direction to an id: TXT gives 0 when received and 1 otherwise, through
		// VOICE giving 10 or 11. Any other message type gets ITEM_VIEW_TYPE_IGNORE, which
		// createItemView matches to no layout.
		return type == EMMessage.Type.TXT ? (message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVE_TXT : TYPE_SEND_TXT)
				: type == EMMessage.Type.IMAGE ? (message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVE_IMG : TYPE_SEND_IMG)
				: type == EMMessage.Type.LOCATION ? (message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVE_LOCATION : TYPE_SEND_LOCATION)
				: type == EMMessage.Type.FILE ? (message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVE_FILE : TYPE_SEND_FILE)
				: type == EMMessage.Type.VIDEO ? (message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVE_VIDEO : TYPE_SEND_VIDEO)
				: type == EMMessage.Type.VOICE ? (message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVE_VOICE : TYPE_SEND_VOICE)

						: AdapterView.ITEM_VIEW_TYPE_IGNORE;// invalid
	}
}
