/*
 * Shows blacklisted contacts with an avatar, a name and a remove button. Pressing remove opens a
 * shared confirm dialog; its OK starts removeFromBlackList. That method shows a loading dialog and
 * asks the EaseMob contact manager, on a new thread, to drop the user from the blacklist. It then
 * updates the contact sets held by BaseApplication and reports back on the UI thread. On success
 * it sends a refresh broadcast and leaves its own item list unchanged.
 */
package ellerex.com.smartfactory.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

import ellerex.com.smartfactory.BaseApplication;
import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.BlackListActivity;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.model.NameUsernameBean;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.CircleImageView;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.MessageDialog;

public class BlackListAdapter extends BaseListAdapter<NameUsernameBean> {
    private MessageDialog confirmDialog;
    private LoadingDialog loadingDialog;
    /**
     * Kept so the worker thread can cast it to Activity and post to the UI thread, which means the
     * adapter must be built with an Activity.
     */
    private Context mContext;

    public BlackListAdapter(Context context, List<NameUsernameBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);

        mContext = context;

        confirmDialog = new MessageDialog(context);
        confirmDialog.setCancelable(true);
        confirmDialog.setButtonsVisible(true);
        confirmDialog.setTitle("提示");

        loadingDialog = new LoadingDialog(context, R.style.MyDialogTheme);
        loadingDialog.setMessage("正在移除...");
    }

    @Override
    public void bindItem(CommonViewHolder holder, final NameUsernameBean item, int position) {
        CircleImageView avatarImage = holder.findView(R.id.avatar_image);
        loadAvatar(item, avatarImage);

        Button removeBtn = holder.findView(R.id.black_list_item_remove_btn);
        TextView name = holder.findView(R.id.black_list_item_name);
        name.setText(item.getName());
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "确定要将联系人" + item.getName() + "从黑名单移除吗？";
                // The single confirm dialog gets new text and a new listener on each click, so OK
                // always acts on the row that was tapped.
                confirmDialog.setContent(msg);
                confirmDialog.setListener(new MessageDialog.OkCancelListener() {
                    @Override
                    public void onOk() {
                        removeFromBlackList(item.getUsername());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.showDialog();
            }
        });
    }

    private void loadAvatar(NameUsernameBean bean, CircleImageView imageView){
        String headpic = bean.getHeadpic();
        if (TextUtils.isEmpty(headpic)){
            // An empty headpic sets the default image directly, without a Glide request.
            imageView.setImageResource(R.mipmap.ic_avatar_default);
        } else {
            // The first character is dropped before joining, so "/a.png" becomes imgBaseUrl +
            // "a.png".
            headpic = Global.imgBaseUrl + headpic.substring(1, headpic.length());
            // DiskCacheStrategy.ALL keeps both the original and the transformed image in Glide's
            // disk cache.
            Glide.with(mContext).load(headpic).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }
    }

    private void removeFromBlackList(final String username){
        loadingDialog.showWithAnimation();
        new Thread(){
            @Override
            public void run() {
                try {
                    // The two BaseApplication updates below run only after this call returns; if
                    // it throws, the local sets are left as they were.
                    EMContactManager.getInstance().deleteUserFromBlackList(username);
                    // The user is taken out of the temporary set and put into the contact set held
                    // by BaseApplication, in that order.
                    BaseApplication.getInstance().removeTempContact(username);
                    BaseApplication.getInstance().addContact(username);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            UITools.showToast(mContext, "移除成功");
                            // Rather than editing items, the adapter broadcasts
                            // BlackListActivity.ACTION_REFRESH_LIST for a receiver to reload the
                            // list.
                            mContext.sendBroadcast(new Intent(BlackListActivity.ACTION_REFRESH_LIST));
                        }
                    });
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            UITools.showToast(mContext, "移除失败");
                        }
                    });
                }
            }
        }.start();
    }
}
