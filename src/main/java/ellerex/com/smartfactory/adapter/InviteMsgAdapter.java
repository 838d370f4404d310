/*
 * Lists friend invitations with a title, a reason, and either accept and refuse buttons or a
 * status label. A tap opens a shared confirmation dialog. On OK, a new thread asks the Easemob
 * chat manager to accept or refuse, and the result goes back to the UI thread through
 * runOnUiThread. For that reason the context must be an Activity. On success the invite is marked
 * handled with the choice, saved through FinalDb and redrawn. On failure only a toast appears, and
 * the buttons stay.
 */
package ellerex.com.smartfactory.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.InviteMsgBean;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.MessageDialog;

import net.tsz.afinal.FinalDb;

public class InviteMsgAdapter extends BaseListAdapter<InviteMsgBean> {

    private Context mContext;
    /**
     * FinalDb instance created from the context, used to save an invite's handled and accepted
     * flags after a successful call.
     */
    private FinalDb db;
    /**
     * One dialog serves every row. Each click resets its content and listener before showing it,
     * so OK always acts on the invite tapped last.
     */
    private MessageDialog dialog;

    public InviteMsgAdapter(Context context, List<InviteMsgBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        mContext = context;
        db = FinalDb.create(context);
        dialog = new MessageDialog(context);
        dialog.setCancelable(true);
        dialog.setTitle("提示");
    }

    @Override
    public void bindItem(CommonViewHolder holder, InviteMsgBean item, int position) {
        TextView titleTv = holder.findView(R.id.invite_msg_list_item_title);
        TextView reasonTv = holder.findView(R.id.invite_msg_list_item_reason);
        TextView statusTv = holder.findView(R.id.invite_msg_list_item_status_tv);
        View btnsLinear = holder.findView(R.id.invite_msg_btns_linear);
        Button acceptBtn = holder.findView(R.id.invite_msg_list_item_accept_btn);
        Button rejectBtn = holder.findView(R.id.invite_msg_list_item_reject_btn);
        // A new listener on each bind captures this row's current invite, so buttons on a reused
        // view act on the invite now shown.
        acceptBtn.setOnClickListener(new InviteClickListener(item));
        rejectBtn.setOnClickListener(new InviteClickListener(item));

        titleTv.setText(item.getMsg());
        String reason = item.getReason();
        // An empty reason leaves the reason view unchanged during this bind.
        if (!TextUtils.isEmpty(reason)) {
            reasonTv.setText(item.getReason());
        }
        boolean accept = item.isAccept();
        boolean handle = item.isHandle();
        // Handled invites hide the buttons and show a label chosen by the accept flag; unhandled
        // invites show the buttons and hide the label.
        if (handle) {
            btnsLinear.setVisibility(View.GONE);
            statusTv.setVisibility(View.VISIBLE);
            if (accept) {
                statusTv.setText("已同意");
            } else {
                statusTv.setText("已拒绝");
            }
        } else {
            btnsLinear.setVisibility(View.VISIBLE);
            statusTv.setVisibility(View.GONE);
        }
    }

    /**
     * One listener type serves both buttons and picks the action from the clicked view's id.
     */
    private class InviteClickListener implements View.OnClickListener {

        private InviteMsgBean invite;

        public InviteClickListener(InviteMsgBean bean) {
            invite = bean;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.invite_msg_list_item_accept_btn:
                    dialog.setContent("确定要接受" + invite.getSenderName() + "的好友邀请吗？");
                    dialog.setListener(new MessageDialog.OkCancelListener() {
                        @Override
                        public void onOk() {
                            // The SDK call runs on a new thread. The toast, the invite update and
                            // notifyDataSetChanged are posted back to the UI thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        EMChatManager.getInstance().acceptInvitation(invite.getSenderUsername());
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UITools.showToast(mContext, "操作成功");
                                                // The invite's flags change only after the SDK call
                                                // succeeds; they are then saved and the list is
                                                // redrawn to show the status label.
                                                invite.setHandle(true);
                                                invite.setAccept(true);
                                                db.update(invite);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    } catch (EaseMobException e) {
                                        // On EaseMobException, only a failure toast is shown; the
                                        // invite stays unhandled, so its buttons remain.
                                        e.printStackTrace();
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UITools.showToast(mContext, "操作失败");
                                            }
                                        });
                                    }
                                }
                            }.start();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.showDialog();
                    break;
                case R.id.invite_msg_list_item_reject_btn:
                    // Follows the accept path, but calls refuseInvitation and records accept as
                    // false.
                    dialog.setContent("确定要拒绝" + invite.getSenderName() + "的好友邀请吗？");
                    dialog.setListener(new MessageDialog.OkCancelListener() {
                        @Override
                        public void onOk() {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        EMChatManager.getInstance().refuseInvitation(invite.getSenderUsername());
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UITools.showToast(mContext, "操作成功");
                                                invite.setHandle(true);
                                                // handle true with accept false makes the row show
                                                // the refused label on redraw.
                                                invite.setAccept(false);
                                                db.update(invite);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    } catch (EaseMobException e) {
                                        e.printStackTrace();
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UITools.showToast(mContext, "操作失败");
                                            }
                                        });
                                    }
                                }
                            }.start();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.showDialog();
                    break;
            }
        }
    }

}
