/*
 * A non-cancelable dialog for finding an employee by name and picking one from the results. The
 * search button sends the trimmed name to the search endpoint as a GET request and fills the list
 * from the reply, reusing one adapter across searches. OK hands the adapter's selected entry to
 * the SearchUserListener unless no search has returned results yet or the entry is flagged as
 * already sampled. Cancel tells the listener and closes the dialog.
 */
package ellerex.com.smartfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.SearchUserAdapter;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.HttpRequestManager;
import ellerex.com.smartfactory.model.SearchUserBean;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class SearchUserDialog extends Dialog{

	@ViewInject(id= R.id.search_et) EditText searchEditText ;
	/**
	 * searchByName and btnClick are bound as click handlers by the injection call in initView.
	 */
	@ViewInject(id=R.id.search_btn , click="searchByName") Button searchButton;
	@ViewInject(id=R.id.list_view) ListView listView;
	@ViewInject(id=R.id.ok_btn , click="btnClick") Button okButton;
	@ViewInject(id=R.id.cancel_btn , click="btnClick") Button cancelButton;
	
	private SearchUserAdapter adapter;
	private Context context;
	private SearchUserListener listener;
	
	
	public SearchUserDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.search_user_dialog_layout, null);
		setContentView(contentView);
		FinalActivity.initInjectedView(this, contentView);
		setCancelable(false);
	}
	
	public void searchByName(View view) {
		String searchContent = searchEditText.getText().toString().trim();
		// An empty or all-space entry shows a hint and sends no request.
		if(TextUtils.isEmpty(searchContent)) {
			UITools.showToast(context, "请输入姓名来搜索");
		} else {
			HttpRequestManager manager = new HttpRequestManager(context, Global.SEARCH_USER_URL , BaseHttpManager.DataType.JSON);
			manager.setProgressMessage("正在搜索员工...");
			// The stored access token is sent as a bearer token; when none is stored, the header
			// carries an empty token.
			manager.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
			manager.setCallback(new BaseHttpManager.HttpCallback<List<SearchUserBean>>() {
				@Override
				public void onSuccess(List<SearchUserBean> searchUserBeans) {
					// A null or empty reply shows a hint and leaves the list as it was.
					if(searchUserBeans == null || searchUserBeans.size() == 0)
						UITools.showToast(context, "没有找到对应员工");
					else
						showResults(searchUserBeans);
				}
				@Override
				public void onFailure(String errorMsg, int errorNO) {
					UITools.showToast(context, "搜索员工出错"+errorMsg);
				}
			});
			AjaxParams params = new AjaxParams();
			params.put("key", searchContent);
			manager.request(params, BaseHttpManager.Method.GET);
		}
	}
	
	private void showResults(List<SearchUserBean> data) {
		// The adapter is created on the first non-empty result and updated in place after that.
		if(adapter == null) {
			adapter = new SearchUserAdapter(context, data , R.layout.search_user_list_item);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(data);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void btnClick(View view) {
		switch(view.getId()) {
		case R.id.ok_btn:
			if(listener!= null) {
				// A null adapter means no search has returned results yet.
				if(adapter == null) {
					UITools.showToast(context, "请先搜索并选择员工");
					break;
				}
				SearchUserBean bean = adapter.getSelectedItem();
				if(bean.isHad_sample()) {
					UITools.showToast(context, "该员工已采样了，请勿重复采样");
					break;
				} else {
					// The dialog stays open after a user is chosen; closing it is left to the
					// listener's owner.
					listener.onUserSelected(bean);
				}
			}
			break;
		case R.id.cancel_btn:
			if(listener != null)
				listener.onCancel();
			cancel();
			break;
		}
	}
	
	public void setListener(SearchUserListener listener) {
		this.listener = listener;
	}
	
	public interface SearchUserListener {
		public void onUserSelected(SearchUserBean bean);
		public void onCancel();
	}
	
}
