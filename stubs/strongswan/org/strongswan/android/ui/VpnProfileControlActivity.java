/*
 * Stand-in for the strongSwan Android library's VpnProfileControlActivity (org.strongswan.android.ui),
 * which no registry serves. On START_PROFILE it finds the stored profile named by VPN_PROFILE_ID,
 * binds VpnStateService, starts the connection and finishes; the system's VPN consent dialog belongs
 * to the device and is not shown. An unknown id connects nothing.
 */
package org.strongswan.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

public class VpnProfileControlActivity extends Activity {

	public static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
	public static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";

	private VpnProfile mProfile;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((VpnStateService.LocalBinder) service).getService().connect(mProfile);
			unbindService(this);
			finish();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (START_PROFILE.equals(intent.getAction())) {
			VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
			dataSource.open();
			mProfile = dataSource.getVpnProfile(intent.getStringExtra(EXTRA_VPN_PROFILE_ID));
			dataSource.close();
		}
		if (null == mProfile) {
			finish();
			return;
		}
		bindService(new Intent(this, VpnStateService.class), mServiceConnection, BIND_AUTO_CREATE);
	}
}
