// Stand-in for the chat SDK sample's (Easemob chatuidemo) chat home: shows who is signed in, in a
// TextView built in code (no layout resource).
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHelper;

public class MainActivity extends Activity {
	private TextView mTvUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvUser = new TextView(this);
		mTvUser.setTextSize(20);
		setContentView(mTvUser);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			mTvUser.setText("Not signed in");
		} else {
			String nick = DemoHelper.getInstance().getUserProfileManager()
					.getCurrentUserNick();
			mTvUser.setText("Signed in as " + user + " ("
					+ (nick != null ? nick : user) + ")");
		}
	}
}
