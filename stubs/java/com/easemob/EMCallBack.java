// Stand-in for the chat SDK's (Easemob) callback interface: no registry serves that SDK, so this
// plain interface carries the result of a sign-in back to the app.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
