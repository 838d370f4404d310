/*
 * Shows a cancelable themed menu of actions for one enterprise contact: add contacts, add this
 * contact, call, or send a text message. FinalActivity binds the four menu TextViews, and the
 * constructor gives each of them a shared click handler. setContact rewrites three of the labels
 * to include the contact's name. Each tap calls the matching EnterpriseContactMenuListener method
 * and then closes the dialog.
 */
package ellerex.com.smartfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.EnterpriseContactBean;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class EnterpriseContactMenuDialog {


	@ViewInject(id=R.id.menu_add_contacts)
	TextView addContactsItem;
	
	@ViewInject(id=R.id.menu_add_contact)
	TextView addContactItem;
	
	@ViewInject(id=R.id.menu_call)
	TextView callItem;
	
	@ViewInject(id=R.id.menu_send_msg)
	TextView sendMsgItem;
	
	public interface EnterpriseContactMenuListener {
		
		public void onAddContacts();
		public void onAddContact();
		public void onCall();
		public void onSendMessage();
	}
	
	/**
	 * Fields are read at click time, so the handler can sit above them. Without a listener, a tap
	 * neither calls anything nor closes the dialog.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			switch(view.getId()) {
				case R.id.menu_add_contacts: {
					
					if(listener != null) {
						listener.onAddContacts();
						dialog.dismiss();
					}
					break;
				}
				
				case R.id.menu_add_contact: {
					
					if(listener != null) {
						listener.onAddContact();
						dialog.dismiss();
					}
					break;
				}
				
				case R.id.menu_call: {
					
					if(listener != null) {
						listener.onCall();
						dialog.dismiss();
					}
					break;
				}
				
				case R.id.menu_send_msg: {
					
					if(listener != null) {
						listener.onSendMessage();
						dialog.dismiss();
					}
					break;
				}
			}
		}
	};

	
	private Dialog dialog;
	
	private EnterpriseContactMenuListener listener;
	
	/**
	 * Stored by setContact. In this class it is read only to build the labels.
	 */
	private EnterpriseContactBean contact;
	
	public EnterpriseContactMenuDialog(Context context) {
		
		dialog = new Dialog(context, R.style.MyDialogTheme);
		View rootView = LayoutInflater.from(context).inflate(R.layout.enterprise_contacts_menu_view, null);
		// Injection has to come before the setOnClickListener calls below, which use the injected
		// fields.
		FinalActivity.initInjectedView(this, rootView);
		
		addContactsItem.setOnClickListener(clickListener);
		addContactItem.setOnClickListener(clickListener);
		callItem.setOnClickListener(clickListener);
		sendMsgItem.setOnClickListener(clickListener);
		
		dialog.setContentView(rootView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void show() {
		
		if(dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void setContact(EnterpriseContactBean contact) {
		
		// A null contact is ignored, which leaves the previous labels and stored contact in place.
		if(contact != null) {
			
			this.contact = contact;
			
			// The name is HTML-escaped before it goes into markup, so characters such as < or &
			// show up as text instead of being parsed. A null name becomes the text "null" through
			// String.valueOf.
			String name = TextUtils.htmlEncode(String.valueOf(this.contact.getName()));
			
			addContactItem.setText(Html.fromHtml("添加<font color='#ff6101'>" + name + "</font>为好友"));
			callItem.setText(Html.fromHtml("给<font color='#ff6101'>" + name + "</font>打电话"));
			sendMsgItem.setText(Html.fromHtml("给<font color='#ff6101'>" + name + "</font>发短信"));
		}
	}
	
	public void setListener(EnterpriseContactMenuListener listener) {
		// Null is ignored, so a listener that is already set cannot be cleared here.
		if(listener != null)
			this.listener = listener;
	}
}
