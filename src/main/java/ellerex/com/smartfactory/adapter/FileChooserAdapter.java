/*
 * Shows a file-browser row with the file name and an icon: a folder icon for directories, and
 * otherwise an icon chosen from the file's suffix.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.FileItemBean;

public class FileChooserAdapter extends BaseListAdapter<FileItemBean> {

    public FileChooserAdapter(Context context, List<FileItemBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, FileItemBean item, int position) {
        ImageView img = holder.findView(R.id.file_chooser_list_item_img);
        TextView nameTv = holder.findView(R.id.file_chooser_list_item_name);
        nameTv.setText(item.getFileName());
        if (item.isDir()) {
            img.setImageResource(R.mipmap.ic_file_folder);
        } else {
            // The String switch matches the suffix exactly and is case-sensitive, so "jpg" gets
            // the png icon but "JPG" falls through to the common icon. mp4, avi and flv share one
            // video icon, and png, jpg and jpeg share the png icon.
            String suffix = item.getSuffix();
            // With a null or empty suffix, no icon is set during this bind.
            if (!TextUtils.isEmpty(suffix)) {
                switch (suffix) {
                    case "txt":
                        img.setImageResource(R.mipmap.ic_file_txt);
                        break;
                    case "doc":
                        img.setImageResource(R.mipmap.ic_file_doc);
                        break;
                    case "ppt":
                        img.setImageResource(R.mipmap.ic_file_ppt);
                        break;
                    case "xlsx":
                        img.setImageResource(R.mipmap.ic_file_xlsx);
                        break;
                    case "mp3":
                        img.setImageResource(R.mipmap.ic_file_mp3);
                        break;
                    case "wmv":
                        img.setImageResource(R.mipmap.ic_file_wmv);
                        break;
                    case "mp4":
                    case "avi":
                    case "flv":
                        img.setImageResource(R.mipmap.ic_file_mpeg);
                        break;
                    case "png":
                    case "jpg":
                    case "jpeg":
                        img.setImageResource(R.mipmap.ic_file_png);
                        break;
                    case "zip":
                        img.setImageResource(R.mipmap.ic_file_zip);
                        break;
                    case "rar":
                        img.setImageResource(R.mipmap.ic_file_rar);
                        break;
                    case "pdf":
                        img.setImageResource(R.mipmap.ic_file_pdf);
                        break;
                    // Any other non-empty suffix gets the generic icon; for example "docx" is not
                    // "doc", so it lands here.
                    default:
                        img.setImageResource(R.mipmap.ic_file_common);
                        break;
                }
            }
        }
    }
}
