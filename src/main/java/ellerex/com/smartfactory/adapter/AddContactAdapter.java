/*
 * Lists contact search results and sends friend requests through the EaseMob contact manager. Each
 * row shows an avatar, a name and a company. Tapping a row's add button first checks the contact
 * set held by BaseApplication. If the person is already there, a toast says so; if not, a shared
 * confirm dialog opens. Confirming calls sendRequest, which shows a loading dialog that cannot be
 * cancelled, runs the request on a new thread, and posts the success or failure toast back to the
 * UI thread. The dialog body and both dialogs are built once in the constructor and reused by
 * every row.
 */
package ellerex.com.smartfactory.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

import ellerex.com.smartfactory.BaseApplication;
import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.model.SearchContactBean;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.CircleImageView;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.MessageDialog;

public class AddContactAdapter extends BaseListAdapter<SearchContactBean> {
    private TextView msgTv;
    private EditText reasonEt;
    private Context mContext;
    private MessageDialog confirmDialog;
    private LoadingDialog loadingDialog;
    /**
     * One dialog body holding the message text and the reason field, placed in confirmDialog by
     * the constructor; every row writes into these same views.
     */
    private View dialogView;

    public AddContactAdapter(Context context, List<SearchContactBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        mContext = context;

        // Inflated with no parent because it is handed to the dialog as its center view, not
        // attached to the list.
        dialogView = inflater.inflate(R.layout.add_contact_dialog_layout, null);
        msgTv = (TextView) dialogView.findViewById(R.id.msg_tv);
        reasonEt = (EditText) dialogView.findViewById(R.id.reason_et);

        confirmDialog = new MessageDialog(context);
        confirmDialog.setTitle("提示");
        confirmDialog.setCancelable(true);
        confirmDialog.setButtonsVisible(true);
        confirmDialog.setCenterView(dialogView);

        loadingDialog = new LoadingDialog(context, R.style.MyDialogTheme);
        // Not cancelable, so the spinner stays up until a runnable posted by the worker thread
        // dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("正在发送请求...");
    }

    @Override
    public void bindItem(CommonViewHolder holder, final SearchContactBean item, int position) {
        TextView nameTv = holder.findView(R.id.add_contact_list_item_name);
        TextView companyTv = holder.findView(R.id.add_contact_list_item_company);
        CircleImageView avatar = holder.findView(R.id.add_contact_list_item_avatar);
        String headpic = item.getHeadpic();
        if (TextUtils.isEmpty(headpic)){
            Glide.with(mContext).load(R.mipmap.ic_avatar_default).into(avatar);
        } else {
            // The first character of headpic is dropped before it is joined to Global.imgBaseUrl,
            // so a stored "/a.png" becomes imgBaseUrl + "a.png"; if the download fails, the
            // default avatar is shown instead.
            headpic = Global.imgBaseUrl + headpic.substring(1, headpic.length());
            Glide.with(mContext).load(headpic).error(R.mipmap.ic_avatar_default).into(avatar);
        }
        nameTv.setText(item.getName());
        companyTv.setText(item.getCompany_name());

        Button addBtn = holder.findView(R.id.add_contact_list_item_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup uses the Easemob user name, which is also the id sent in the request,
                // not the display name.
                boolean isContactExist = BaseApplication.getInstance()
                        .isContactExist(item.getEasemob_user());
                if (isContactExist){
                    String msg = item.getName() + "已存在你的好友列表或黑名单中";
                    UITools.showToast(mContext, msg);
                } else {
                    String msg = "确定要添加" + item.getName() + "为好友吗？";
                    msgTv.setText(msg);
                    // The shared reason field still holds text from the dialog last shown for any
                    // row, so it is cleared first.
                    reasonEt.setText("");
                    // The listener is replaced on every click, so onOk sends the request for the
                    // row just tapped, not for a row bound earlier.
                    confirmDialog.setListener(new MessageDialog.OkCancelListener() {
                        @Override
                        public void onOk() {
                            String reason = reasonEt.getText().toString();
                            if (TextUtils.isEmpty(reason)){
                                // An empty reason falls back to a fixed default greeting, so a
                                // request never goes out with a blank message.
                                reason = "加个好友呗~";
                            }
                            sendRequest(item.getEasemob_user(), item.getName(), reason);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    confirmDialog.showDialog();
                }
            }
        });
    }

    /**
     * addContact runs on a worker thread. Both outcomes post back through runOnUiThread, which
     * needs mContext to be an Activity, or the cast throws.
     */
    private void sendRequest(final String username, final String name, final String reason) {
        // Shown on the calling thread before the worker starts; the success and failure runnables
        // below each dismiss it.
        loadingDialog.showWithAnimation();
        new Thread(){
            @Override
            public void run() {
                try {
                    // Blocks the worker thread until the call returns; an EaseMobException skips
                    // the success post and goes to the failure toast.
                    EMContactManager.getInstance().addContact(username, reason);
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            String msg = "给" + name + "发送请求成功";
                            UITools.showToast(mContext, msg);
                        }
                    });
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            String msg = "给" + name + "发送请求失败";
                            UITools.showToast(mContext, msg);
                        }
                    });
                }
            }
        }.start();
    }
}
