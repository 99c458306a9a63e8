/*
 * Stand-in for the Android build of Smack's connection configuration, which no registry
 * serves. It is Smack 3.2.1's ConnectionConfiguration for a fixed host, port and service name.
 */
package org.jivesoftware.smack;

public class AndroidConnectionConfiguration extends ConnectionConfiguration {
	public AndroidConnectionConfiguration(String host, int port, String serviceName) {
		super(host, port, serviceName);
	}
}
