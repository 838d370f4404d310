/*
 * Lets the user browse external storage and pick one file to hand back to the caller. A stack of
 * absolute paths tracks the folder shown. Tapping a folder pushes its path and reloads the
 * adapter, and the back row or the Back key pops one level; the bottom entry is always the storage
 * root. Tapping a file opens a confirmation dialog, and confirming a file under 10 MB finishes
 * with RESULT_OK and the path in the "file_path" extra.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.FileChooserAdapter;
import ellerex.com.smartfactory.model.FileItemBean;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.TitleView;
import ellerex.com.smartfactory.view.MessageDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FileChooserActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.list_view)
    ListView fileListView;

    @ViewInject(id = R.id.list_item_back, click = "back")
    LinearLayout backLayout;

    @ViewInject(id = R.id.path_tv)
    TextView pathText;

    private FileChooserAdapter fileAdapter;
    /**
     * back() pops without checking the size. onBackPressed reaches it only when the size is above
     * 1, and the back row is hidden once the size returns to 1.
     */
    private Stack<String> pathStack;
    /**
     * A single dialog is reused; each file tap replaces its content and listener before showing
     * it.
     */
    private MessageDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser);
        FinalActivity.initInjectedView(this);

        initTitle();
        initFileList();
    }

    private void initTitle() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("选择文件");
        confirmDialog = new MessageDialog(this);
        confirmDialog.setTitle("提示");
        confirmDialog.setCancelable(true);
    }

    private void initFileList() {
        pathStack = new Stack<>();
        pathStack.push(Environment.getExternalStorageDirectory().getAbsolutePath());

        String rootPath = pathStack.peek();
        fileAdapter = new FileChooserAdapter(this, loadFileItems(rootPath), R.layout.file_chooser_list_item);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(itemClickListener);

        refreshPathText();
    }

    private void refreshPathText() {
        String path = pathStack.peek();
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.e("jdoe", "rootPath = " + rootPath);
        Log.e("jdoe", "path = " + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (TextUtils.isEmpty(rootPath)) {
            return;
        }

        // Paths outside the root leave the label unchanged. With root /sdcard, /sdcard/Download
        // becomes the label, then "//Download", which replaceAll turns into a single slash. The
        // root itself shows as the label followed by one slash.
        if (path.contains(rootPath)) {
            path = path.replace(rootPath, "存储卡/");
            if (path.contains("//")) {
                path = path.replaceAll("//", "/");
            }
            pathText.setText(path);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final FileItemBean bean = fileAdapter.getItem(position);
            if (bean.isDir()) {
                //folder
                String path = pathStack.peek() + File.separator + bean.getFileName();
                pathStack.push(path);
                fileAdapter.setData(loadFileItems(path));
                fileAdapter.notifyDataSetChanged();

                backLayout.setVisibility(View.VISIBLE);
                refreshPathText();
            } else {
                //file
                confirmDialog.setContent("是否要发送文件：" + bean.getFileName() + "？");
                confirmDialog.setListener(new MessageDialog.OkCancelListener() {
                    @Override
                    public void onOk() {
                        String filePath = bean.getFilePath();
                        File f = new File(filePath);
                        // The limit is 10*1024*1024 = 10,485,760 bytes, so a file of exactly that
                        // size is refused. A file deleted since listing gets the same size
                        // message.
                        if(f.exists() && f.length() < 10 * 1024 * 1024){
                            Intent intent = new Intent();
                            intent.putExtra("file_path", filePath);
                            setResult(RESULT_OK, intent);
                            finish();
                        }else{
                            UITools.showToast(FileChooserActivity.this, "发送的文件不能大于10M");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                confirmDialog.showDialog();
            }
        }
    };

    public void back(View view) {
        pathStack.pop();
        String path = pathStack.peek();
        // A size of 1 means the root is showing again, so the back row hides.
        if (pathStack.size() == 1) {
            backLayout.setVisibility(View.GONE);
        } else {
            backLayout.setVisibility(View.VISIBLE);
        }
        List<FileItemBean> fileItems = loadFileItems(path);
        fileAdapter.setData(fileItems);
        fileAdapter.notifyDataSetChanged();

        refreshPathText();
    }

    private List<FileItemBean> loadFileItems(String path) {
        File file = new File(path);
        List<FileItemBean> fileList = new ArrayList<>();
        // A non-directory or an unreadable folder (listFiles null) yields an empty list. Entries
        // keep listFiles order, unsorted.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    FileItemBean bean = new FileItemBean();
                    bean.setFileName(f.getName());
                    bean.setFilePath(f.getAbsolutePath());
                    bean.setIsDir(f.isDirectory());
                    if (!bean.isDir()) {
                        String name = f.getName();
                        // The suffix is the text after the last dot. "a.tar.gz" gives "gz" and
                        // ".bashrc" gives "bashrc"; a name with no dot gives lastIndexOf -1, so
                        // substring(0) returns the whole name.
                        bean.setSuffix(name.substring(name.lastIndexOf(".") + 1, name.length()));
                    } else {
                        bean.setSuffix(null);
                    }
                    fileList.add(bean);
                }
            }
        }
        return fileList;
    }

    @Override
    public void onBackPressed() {
        // The Back key climbs one folder level first and leaves the activity only at the root.
        if (pathStack.size() > 1) {
            back(backLayout);
        } else {
            super.onBackPressed();
        }
    }
}
