/*
 * Holds a username and password in two public mutable fields.
 */
package com.belrivio.live;

class LoginParams {
	public String mUsername;
	public String mPassword;
}
