// Stand-in for the chat SDK's (Easemob) group manager. The stand-in sign-in service keeps no
// groups; loading them, as in the SDK, needs a signed-in user.
package com.easemob.chat;

public class EMGroupManager {
	private static EMGroupManager instance;

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	public void loadAllGroups() {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			throw new IllegalStateException("not signed in");
		}
	}
}
