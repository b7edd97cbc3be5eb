/*
 * Shows the VPN state reported by VpnStateService and starts or stops the connection. The fragment
 * binds to the service in onCreate and unbinds in onDestroy, but it listens for state changes only
 * between onStart and onStop. Binding completes asynchronously, so the listener is registered in
 * onStart if the service has already arrived, or in onServiceConnected if the fragment is visible
 * by then. Both paths also refresh the status text. The connect button passes a profile loaded
 * from an asset, identified by its UUID, to the strongSwan control activity.
 */
package com.galteza.vpn.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galteza.vpn.R;
import com.galteza.vpn.utils.VpnUtils;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.VpnProfileControlActivity;

public class ConnectFragment extends AppFragment implements VpnStateService.VpnStateListener {

	private TextView mStatusTextView;

	private VpnStateService mService;
	/**
	 * True between onStart and onStop. The service connection reads it to decide whether to
	 * register the listener.
	 */
	private boolean mVisible;
	/**
	 * Result of bindService. onDestroy checks it so that unbindService follows only a bind that
	 * succeeded.
	 */
	private boolean mBound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getActivity();
		if (null != context) {
			// Binding and unbinding both go through the application context, because unbindService
			// must be called on the same context that bound.
			context = context.getApplicationContext();
			Intent intent = new Intent(context, VpnStateService.class);
			mBound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_connect, container, false);
		view.findViewById(R.id.import_button).setOnClickListener(v -> {

		});
		view.findViewById(R.id.connect_button).setOnClickListener(v -> {
			VpnProfile profile = VpnUtils.getProfileFromAssets(getActivity(), "config.json");
			// Nothing is started when the asset yields no profile.
			if (null != profile) {
				Intent intent = new Intent(getActivity(), VpnProfileControlActivity.class);
				intent.setAction("org.strongswan.android.action.START_PROFILE");
				intent.putExtra("org.strongswan.android.VPN_PROFILE_ID", profile.getUUID().toString());
				startActivity(intent);
			}
		});
		view.findViewById(R.id.disconnect_button).setOnClickListener(v -> {
			// Does nothing until the connection has delivered the service.
			if (null != mService) {
				mService.disconnect();
			}
		});

		mStatusTextView = view.findViewById(R.id.status_text_view);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		mVisible = true;
		// If the bind has not completed yet, onServiceConnected registers the listener instead.
		if (null != mService) {
			mService.registerListener(this);
			updateView();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mVisible = false;
		if (null != mService) {
			mService.unregisterListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds whenever onCreate bound, connected or not; any failure, such as no activity, is
		// swallowed.
		try {
			if (mBound) {
				getActivity().getApplicationContext().unbindService(mServiceConnection);
			}
		}catch(Throwable e){}
	}

	//==================================================================================================================================================================================
	// Private methods
	//==================================================================================================================================================================================
	private void updateView() {
		mService.getConnectionID();
		mService.getProfile();
		VpnStateService.State state = mService.getState();
		mService.getErrorState();
		// mStatusTextView is already set here, because onStart and a connection arriving while
		// visible both come after onCreateView.
		switch(state){
			case DISABLED:
				mStatusTextView.setText(R.string.state_disabled);
				break;
			case CONNECTING:
				mStatusTextView.setText(R.string.state_connecting);
				break;
			case CONNECTED:
				mStatusTextView.setText(R.string.state_connected);
				break;
			case DISCONNECTING:
				mStatusTextView.setText(R.string.state_disconnecting);
				break;
		}

	}

	//==================================================================================================================================================================================
	// VpnStateListener methods
	//==================================================================================================================================================================================
	@Override
	public void stateChanged() {
		// The service calls this while the fragment is registered, that is, between onStart and
		// onStop.
		updateView();
	}

	//==================================================================================================================================================================================
	// Service connection
	//==================================================================================================================================================================================
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After this, the buttons and onStart treat the service as absent until it connects
			// again.
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((VpnStateService.LocalBinder) service).getService();
			// A service that arrives while the fragment is hidden is only stored, and onStart
			// registers the listener later.
			if(mVisible) {
				mService.registerListener(ConnectFragment.this);
				updateView();
			}
		}
	};
}
