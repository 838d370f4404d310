/*
 * Shows image files in a grid with optional delete buttons, confirming each removal through one
 * MessageDialog built in the constructor. A delete tap stores the cell's file in pendingDeleteFile
 * and opens the dialog. On OK the file is taken out of the list given to the constructor, deleted
 * from storage, the grid is refreshed and the PictureDeleteListener receives the remaining list.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.view.MessageDialog;

public class DeletableImageAdapter extends BaseListAdapter<File> {
    private boolean deleteVisible = false;

    private Context context;
    private MessageDialog confirmDialog;
    /**
     * Set by the latest delete tap and read by the dialog's OK handler; neither dialog handler
     * clears it, so a later tap simply overwrites it.
     */
    private File pendingDeleteFile = null;
    private PictureDeleteListener pictureDeleteListener;

    public DeletableImageAdapter(Context context, final List<File> datas, int resourceId) {
        super(context, datas, resourceId);
        this.context = context;
        confirmDialog = new MessageDialog(context);
        confirmDialog.setCancelable(true);
        confirmDialog.setContent("是否要删除该图像？");
        confirmDialog.setListener(new MessageDialog.OkCancelListener() {
            @Override
            public void onOk() {
                //删除该文件并刷新UI
                if (pendingDeleteFile == null || datas == null) return;
                try {
                    // The list entry is removed before the file on disk; any exception in these
                    // steps is only printed.
                    datas.remove(pendingDeleteFile);
                    pendingDeleteFile.delete();
                    notifyDataSetChanged();
                    if (pictureDeleteListener != null) {
                        pictureDeleteListener.onPicturesDeleted(datas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 添加一个新的文件并刷新UI
     *
     * @param file
     */
    public void addFile(File file) {
        items.add(file);
        notifyDataSetChanged();
    }


    /**
     * 设置控制删除的按钮的显示/隐藏
     *
     * @param visible
     */
    public void setDeleteVisible(boolean visible) {
        // Rebinds every cell so all delete buttons show or hide together.
        this.deleteVisible = visible;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder helper, final File item, int position) {
        ImageView imageView = helper.findView(R.id.record_face_grid_item_image);
        imageView.setImageURI(Uri.fromFile(item));

        ImageButton deleteBtn = helper.findView(R.id.record_face_grid_item_delete_btn);
        if (deleteVisible) {
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only records the file; nothing is removed until the user confirms in the dialog.
                pendingDeleteFile = item;
                confirmDialog.showDialog();
            }
        });

    }

    public interface PictureDeleteListener {
        void onPicturesDeleted(List<File> files);
    }

    public void setPictureDeleteListener(PictureDeleteListener onPictureDeleteListener) {
        this.pictureDeleteListener = onPictureDeleteListener;
    }

}
