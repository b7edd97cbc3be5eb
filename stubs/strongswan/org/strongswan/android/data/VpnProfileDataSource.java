/*
 * Stand-in for the strongSwan Android library's VpnProfileDataSource (org.strongswan.android.data),
 * which no registry serves: keeps the profiles by UUID for the life of the process instead of in a
 * database.
 */
package org.strongswan.android.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class VpnProfileDataSource {

	private static final Map<String, VpnProfile> sProfiles = new HashMap<>();

	public VpnProfileDataSource(Context context) {
	}

	public VpnProfileDataSource open() {
		return this;
	}

	public void close() {
	}

	/**
	 * Stores the profile; one stored before under the same UUID is replaced.
	 */
	public VpnProfile insertProfile(VpnProfile profile) {
		synchronized (sProfiles) {
			sProfiles.put(profile.getUUID().toString(), profile);
		}
		return profile;
	}

	/**
	 * @return the profile stored under that UUID, or null
	 */
	public VpnProfile getVpnProfile(String uuid) {
		synchronized (sProfiles) {
			return sProfiles.get(uuid);
		}
	}
}
