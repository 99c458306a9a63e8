/*
 * Loads the chat's rows from the IdmsMessage provider into mMsgList, which ChatMsgViewAdapter
 * shows in the list. The observer is registered when the view is made and removed when it is
 * destroyed. Every provider change reloads the whole list, and the list then scrolls to the end.
 * sendText only posts the message through the server and never adds it to the list itself; the
 * stored row shows up through the observer.
 */
package com.belrivio.live;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of the current chat, shown by ChatActivity in its fragment_container. The
 * messages are the rows of the IdmsMessage provider exchanged with the peer that IdmsServer
 * chats with: received ones come from that JID, sent ones go to it. The list is reloaded each
 * time the provider reports a change (a message stored or all deleted) and scrolls to the last
 * message. A text typed below the list is sent to the peer as a text message.
 */
public class MessageFragment extends Fragment {
	/**
	 * The shared app object, whose server gives the current peer and sends messages.
	 */
	IdmsApp mApp = IdmsApp.getInstance();
	
	/**
	 * Created with the fragment on the main thread, so observer callbacks run there; it is also
	 * passed to the adapter.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * The adapter's backing list. loadMessages clears and refills this same object, so the adapter
	 * never needs a new list.
	 */
	private List<IdmsMessage> mMsgList = new ArrayList<IdmsMessage>();
	private ChatMsgViewAdapter mAdapter;
	private ListView mListView;
	private EditText mEditMsg;
	
	/**
	 * Registered with descendants, so the insert notice (CONTENT_URI/<id>) and the delete notice
	 * (CONTENT_URI) both reach it, on the main thread through mHandler.
	 */
	private final ContentObserver mMsgObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			loadMessages();
		}
	};
	
	private void loadMessages() {
		// A change notice can arrive after the fragment has left its activity, when there is no
		// resolver to query.
		if(getActivity() == null)
			return;
		
		// With no peer set, every stored message is shown.
		String chatWith = mApp.getServer().getChatWith();
		String selection = null;
		String[] args = null;
		if(chatWith != null) {
			// With chatWith "a@h", this keeps incoming rows from a@h and outgoing rows to a@h,
			// because INCOME is stored as 1 or 0.
			selection = "(" + IdmsMessage.INCOME + "=1 AND " + IdmsMessage.FROM + "=?) OR ("
					+ IdmsMessage.INCOME + "=0 AND " + IdmsMessage.TO + "=?)";
			args = new String[] {chatWith, chatWith};
		}
		
		mMsgList.clear();
		// Sorted by ID in ascending order, so the oldest stored message comes first.
		Cursor c = getActivity().getContentResolver().query(IdmsMessage.CONTENT_URI, null, selection, args, IdmsMessage.ID);
		if(c != null) {
			while(c.moveToNext()) {
				IdmsMessage msg = new IdmsMessage(c.getInt(c.getColumnIndex(IdmsMessage.TYPE)));
				msg.setId(c.getLong(c.getColumnIndex(IdmsMessage.ID)));
				msg.setFrom(c.getString(c.getColumnIndex(IdmsMessage.FROM)));
				msg.setTo(c.getString(c.getColumnIndex(IdmsMessage.TO)));
				msg.setTime(c.getLong(c.getColumnIndex(IdmsMessage.DATE)));
				msg.setDevId(c.getLong(c.getColumnIndex(IdmsMessage.DEVID)));
				msg.setIncome(c.getInt(c.getColumnIndex(IdmsMessage.INCOME)) == 1);
				msg.setLength(c.getInt(c.getColumnIndex(IdmsMessage.LENGTH)));
				msg.setContent(c.getString(c.getColumnIndex(IdmsMessage.CONTENT)));
				mMsgList.add(msg);
			}
			c.close();
		}
		
		mAdapter.notifyDataSetChanged();
		// Scrolls to the last message, and only when there is one, because an empty list has no
		// position to select.
		if(mAdapter.getCount() > 0)
			mListView.setSelection(mAdapter.getCount() - 1);
	}
	
	private void sendText() {
		String text = mEditMsg.getText().toString().trim();
		String chatWith = mApp.getServer().getChatWith();
		// Blank text (after trimming) or no peer sends nothing, and the typed text is kept.
		if(text.length() == 0 || chatWith == null)
			return;
		
		// The server stores the message once it is sent, and the observer then shows it.
		IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_TXT);
		idmsMsg.setContent(text);
		idmsMsg.setTo(chatWith);
		mApp.getServer().postMessage(idmsMsg, null);
		// Cleared as soon as the message is posted, without waiting for it to be sent.
		mEditMsg.setText("");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message, container, false);
		
		mListView = (ListView)v.findViewById(R.id.listview);
		mAdapter = new ChatMsgViewAdapter(getActivity(), mMsgList, mHandler);
		mListView.setAdapter(mAdapter);
		
		mEditMsg = (EditText)v.findViewById(R.id.et_sendmessage);
		Button btnSend = (Button)v.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				sendText();
			}
		});
		
		// Registered after the adapter exists, because the first change would call loadMessages,
		// which notifies it; the initial load follows.
		getActivity().getContentResolver().registerContentObserver(IdmsMessage.CONTENT_URI, true, mMsgObserver);
		loadMessages();
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so a recreated view never leaves two
		// observers running.
		getActivity().getContentResolver().unregisterContentObserver(mMsgObserver);
		mAdapter.stop();
	}
}
