/*
 * Stand-in for the strongSwan Android library's VpnProfile (org.strongswan.android.data), which no
 * registry serves: only the members the app calls, kept in memory.
 */
package org.strongswan.android.data;

import java.util.UUID;

public class VpnProfile {

	private UUID mUUID = UUID.randomUUID();
	private String mName;
	private String mGateway;
	private String mUsername;
	private String mPassword;

	public UUID getUUID() {
		return mUUID;
	}

	public void setUUID(UUID uuid) {
		mUUID = uuid;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setGateway(String gateway) {
		mGateway = gateway;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public void setPassword(String password) {
		mPassword = password;
	}
}
