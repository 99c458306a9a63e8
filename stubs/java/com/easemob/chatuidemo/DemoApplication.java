// Stand-in for the chat SDK sample's (Easemob chatuidemo) application class: only the shared
// nick that the app passes to EMChatManager.updateCurrentUserNick.
package com.easemob.chatuidemo;

public class DemoApplication {
	/** The nick of the current user; empty until one is set. */
	public static String currentUserNick = "";
}
