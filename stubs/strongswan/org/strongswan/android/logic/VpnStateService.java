/*
 * Stand-in for the strongSwan Android library's VpnStateService (org.strongswan.android.logic),
 * which no registry serves. The VPN tunnel is a device and is not built: connect() walks the states
 * CONNECTING then CONNECTED, disconnect() DISCONNECTING then DISABLED (with nothing connected it
 * changes nothing), and the listeners are told of each change on the main thread.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.strongswan.android.data.VpnProfile;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {

	/** How long the stand-in takes to set up or tear down the tunnel. */
	public static final long STEP_MILLIS = 1000;

	public enum State {
		DISABLED,
		CONNECTING,
		CONNECTED,
		DISCONNECTING,
	}

	public enum ErrorState {
		NO_ERROR,
	}

	public interface VpnStateListener {
		void stateChanged();
	}

	public class LocalBinder extends Binder {
		public VpnStateService getService() {
			return VpnStateService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<VpnStateListener> mListeners = new ArrayList<>();
	private State mState = State.DISABLED;
	private VpnProfile mProfile;
	private long mConnectionID;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void registerListener(VpnStateListener listener) {
		mListeners.add(listener);
	}

	public void unregisterListener(VpnStateListener listener) {
		mListeners.remove(listener);
	}

	public long getConnectionID() {
		return mConnectionID;
	}

	public VpnProfile getProfile() {
		return mProfile;
	}

	public State getState() {
		return mState;
	}

	/**
	 * The stub always reports NO_ERROR, while the real service reports failures such as
	 * AUTH_FAILED.
	 */
	public ErrorState getErrorState() {
		return ErrorState.NO_ERROR;
	}

	/**
	 * Starts a new connection with the given profile.
	 */
	public void connect(VpnProfile profile) {
		mHandler.removeCallbacksAndMessages(null);
		mProfile = profile;
		mConnectionID++;
		setState(State.CONNECTING, 0);
		setState(State.CONNECTED, STEP_MILLIS);
	}

	public void disconnect() {
		if (State.DISABLED == mState) {
			return;
		}
		mHandler.removeCallbacksAndMessages(null);
		setState(State.DISCONNECTING, 0);
		setState(State.DISABLED, STEP_MILLIS);
	}

	private void setState(State state, long delayMillis) {
		mHandler.postDelayed(() -> {
			mState = state;
			for (VpnStateListener listener : new ArrayList<>(mListeners)) {
				listener.stateChanged();
			}
		}, delayMillis);
	}
}
