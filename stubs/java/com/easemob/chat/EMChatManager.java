// Stand-in for the chat SDK's (Easemob) chat manager: a plain local sign-in service. Login fails
// through onError on an empty user name or password and succeeds otherwise; the callback runs
// synchronously on the caller's thread, so callers may touch their UI from it. It records who is
// signed in.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	/** Error code passed to onError when the user name or password is empty. */
	public static final int ERROR_INVALID_CREDENTIALS = 202;

	private static EMChatManager instance;

	private String currentUser;
	private String currentUserNick;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public void login(String user, String password, EMCallBack callback) {
		if (user == null || user.length() == 0 || password == null
				|| password.length() == 0) {
			callback.onError(ERROR_INVALID_CREDENTIALS,
					"user name or password is empty");
			return;
		}
		synchronized (this) {
			currentUser = user;
			currentUserNick = null;
		}
		callback.onSuccess();
	}

	/** Forgets who is signed in, as a fresh start of the SDK does. */
	public synchronized void reset() {
		currentUser = null;
		currentUserNick = null;
	}

	/** The signed-in user name, or null when nobody is signed in. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The nick set by updateCurrentUserNick, or the user name when none was set. */
	public synchronized String getCurrentUserNick() {
		if (currentUserNick == null || currentUserNick.length() == 0) {
			return currentUser;
		}
		return currentUserNick;
	}

	/** The stand-in keeps no conversations; like the SDK it needs a signed-in user. */
	public synchronized void loadAllConversations() {
		if (currentUser == null) {
			throw new IllegalStateException("not signed in");
		}
	}

	/** Returns false when nobody is signed in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}
}
