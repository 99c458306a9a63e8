/*
 * Stand-in for the Android build of Smack's initialiser, which no registry serves. Smack 3.2.1
 * needs no Android set-up on this host, so init only keeps one instance for the application.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
	private static SmackAndroid sInstance;
	private final Context mCtx;

	private SmackAndroid(Context ctx) {
		mCtx = ctx.getApplicationContext();
	}

	public static synchronized SmackAndroid init(Context ctx) {
		if (sInstance == null) {
			sInstance = new SmackAndroid(ctx);
		}
		return sInstance;
	}
}
