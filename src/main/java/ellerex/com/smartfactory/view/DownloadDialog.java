/*
 * Downloads a file from the given URL into the upgrade directory while a non-cancelable dialog
 * shows a WebViewProgressBar. Calling show displays the dialog and starts the transfer. The
 * FinalHttp callbacks advance the bar, then close the dialog. On success they open the saved file;
 * on failure they show a toast with the error message.
 */
package ellerex.com.smartfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.UITools;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 通用的下载对话框，提供下载功能以及下载进度条
 */
public class DownloadDialog {
	
	private Context context;
	private Dialog dialog;
	private String downloadUrl;
	
	@ViewInject(id=R.id.progressbar)
	WebViewProgressBar progressBar;
	
	private FinalHttp http;
	
	/**
	 * @param downloadUrl 下载文件的url
	 */
	public DownloadDialog(Context context, String downloadUrl) {
		
		this.context = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.download_dialog_layout, null);
		FinalActivity.initInjectedView(this, contentView);
		
		dialog = new Dialog(context, R.style.MyDialogTheme);
		// The user cannot close this dialog; only the success or failure callback cancels it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(contentView);
		
		this.downloadUrl = downloadUrl;
	}
	
	private void download() {
		
		// The FinalHttp client is created on the first download and reused by later calls on this
		// instance.
		if(http == null) {
			
			http = new FinalHttp();
			http.configCharset("UTF-8");
		}
		
		// Each call writes to a new path named after the current time in milliseconds, with an
		// .apk extension.
		String filePath = FileUtils.getUpgradeFileDir() + File.separator + System.currentTimeMillis() + ".apk";
		
		http.download(downloadUrl, filePath, new AjaxCallBack() {
			
			@Override
			public void onSuccess(Object t) {
				onDownloaded((File)t);
			}
		
			/**
			 * 下载成功回调
			 */
			public void onDownloaded(File file) {
				
				super.onSuccess(file);
				
				dialog.cancel();
				
				if(file != null && file.exists()) {
					FileUtils.openFile(context, file);
				}
				else {
					UITools.showToast(context, "文件不存在");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				super.onFailure(t, errorNo, strMsg);
				
				UITools.showToast(context, "下载文件失败，" + strMsg);
				dialog.cancel();
			}
			
			@Override
			public void onLoading(long count, long current) {
				
				super.onLoading(count, current);
				
				// The percentage is worked out in long arithmetic before the cast: count 2000000
				// and current 500000 give 25. Only values from 1 to 100 reach the bar, which hides
				// itself once progress reaches its maximum of 100.
				int progress = (int) (100 * current / count);
				if(progress > 0 && progress <= 100)
					progressBar.setProgress(progress);
			}
		});
	}
	
	public void show() {
		
		dialog.show();
		download();
	}
}
