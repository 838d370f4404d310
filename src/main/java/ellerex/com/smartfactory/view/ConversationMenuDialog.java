/*
 * Shows a cancelable themed menu with two actions: delete a conversation or delete its messages.
 * The constructor finds both menu items and gives them one shared click handler. That handler
 * tells the ConversationMenuListener which item was tapped and then closes the dialog.
 */
package ellerex.com.smartfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ellerex.com.smartfactory.R;

public class ConversationMenuDialog {

public interface ConversationMenuListener {
		
		public void onDeleteConversation();
		public void onDeleteMessages();
	}
	
	/**
	 * The handler reads listener and dialog at click time, not when it is built, so it can be
	 * declared above those fields. With no listener set, a tap does nothing and the menu stays
	 * open until it is cancelled.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			switch(view.getId()) {
				case R.id.menu_delete_conversation: {
					if(listener != null) {
						
						listener.onDeleteConversation();
						dialog.dismiss();
					}
					break;
				}
				case R.id.menu_delete_convmsg: {
					if(listener != null) {
						
						listener.onDeleteMessages();
						dialog.dismiss();
					}
					break;
				}
			}
		}
	};

	
	private Dialog dialog;
	
	private ConversationMenuListener listener;
	
	public ConversationMenuDialog(Context context) {
		
		dialog = new Dialog(context, R.style.MyDialogTheme);
		View rootView = LayoutInflater.from(context).inflate(R.layout.chat_conversation_menu_view, null);
		
		TextView deleteConversationMenu = (TextView) rootView.findViewById(R.id.menu_delete_conversation);
		TextView deleteConvMsgMenu = (TextView) rootView.findViewById(R.id.menu_delete_convmsg);
		
		deleteConversationMenu.setOnClickListener(clickListener);
		deleteConvMsgMenu.setOnClickListener(clickListener);
		
		dialog.setContentView(rootView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void show() {
		
		if(dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void setListener(ConversationMenuListener listener) {
		// A null argument is ignored, so once a listener is set this method cannot clear it.
		if(listener != null)
			this.listener = listener;
	}
}
