// Stand-in for the chat SDK sample's (Easemob chatuidemo) helper: starts the stand-in chat SDK,
// records the current user name and hands out the user profile manager.
package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.chat.EMChatManager;

public class DemoHelper {
	private static DemoHelper instance;

	private String currentUserName;
	private UserProfileManager userProfileManager = new UserProfileManager();

	public static synchronized DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	/** Starts the chat SDK afresh: nobody is signed in after this. */
	public synchronized void init(Context context) {
		// The context is ignored here, whereas the sample's init starts the chat SDK with it.
		currentUserName = null;
		userProfileManager = new UserProfileManager();
		EMChatManager.getInstance().reset();
	}

	public synchronized void setCurrentUserName(String username) {
		currentUserName = username;
	}

	public synchronized String getCurrentUserName() {
		return currentUserName;
	}

	/** The stand-in sends no group or contact events; like the SDK it needs a current user. */
	public synchronized void registerGroupAndContactListener() {
		if (currentUserName == null) {
			throw new IllegalStateException("no current user");
		}
	}

	public synchronized UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	/** Holds the signed-in user's profile. */
	public static class UserProfileManager {
		private String currentUserNick;

		/**
		 * Fetches the current user's profile. The stand-in has no profile server: the nick is the
		 * one given to EMChatManager, or the user name.
		 */
		public synchronized void asyncGetCurrentUserInfo() {
			currentUserNick = EMChatManager.getInstance().getCurrentUserNick();
		}

		public synchronized String getCurrentUserNick() {
			return currentUserNick;
		}
	}
}
