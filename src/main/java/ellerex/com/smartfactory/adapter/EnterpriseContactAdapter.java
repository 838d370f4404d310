/*
 * Binds enterprise contacts into rows with an avatar, a name, a position name and a mobile number,
 * and loads the avatar with Glide from the image base URL.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.model.EnterpriseContactBean;
import ellerex.com.smartfactory.view.CircleImageView;

public class EnterpriseContactAdapter extends BaseListAdapter<EnterpriseContactBean> {

    private Context mContext;

    public EnterpriseContactAdapter(Context context, List<EnterpriseContactBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        mContext = context;
    }

    @Override
    public void bindItem(CommonViewHolder holder, EnterpriseContactBean item, int position) {
        CircleImageView img = holder.findView(R.id.avatar);
        TextView nameTv = holder.findView(R.id.name);
        TextView positionTv = holder.findView(R.id.position);
        TextView phoneTv = holder.findView(R.id.phone);
        String headpic = item.getHeadpic();
        // Drops the first character of the relative path and prefixes the base URL; for example
        // "/h/7.jpg" becomes imgBaseUrl + "h/7.jpg". A null or empty headpic is passed to Glide
        // unchanged.
        if (!TextUtils.isEmpty(headpic)) {
            headpic = Global.imgBaseUrl + headpic.substring(1, headpic.length());
        }
        // The default avatar is the error drawable, so it shows when the built URL fails to load.
        Glide.with(mContext).load(headpic).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.ic_avatar_default).into(img);
        nameTv.setText(item.getName());
        positionTv.setText(item.getPositionName());
        phoneTv.setText(item.getMobile());
    }
}
