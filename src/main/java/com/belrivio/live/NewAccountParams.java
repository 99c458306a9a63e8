/*
 * Carries the name, username, email and password for a new account.
 */
package com.belrivio.live;

class NewAccountParams {
	public String mName;
	public String mUsername;
	public String mEmail;
	public String mPassword;

}
