/*
 * Callback with one method, called when parameter definitions finish loading.
 */
package com.belrivio.live;

public interface OnParamDefLoadedListener {
	public void onParamDefLoaded();
}
