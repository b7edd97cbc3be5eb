/*
 * Opens the Connect screen and checks the status text as the VPN moves through Connecting,
 * Connected, Disconnecting and Disabled. The VpnStateService here is the one Launcher serves to
 * the app's binding. Other tests show that VpnUtils.getProfileFromAssets needs both uuid and
 * gateway, that a disconnect tap on a new screen does nothing before its service binding arrives,
 * and that a stopped screen stops updating but catches up on start. withConfig builds a context
 * whose assets hold one chosen config.json.
 */
package com.galteza.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.widget.TextView;

import com.galteza.vpn.activity.MainActivity;
import com.galteza.vpn.fragment.ConnectFragment;
import com.galteza.vpn.host.Launcher;
import com.galteza.vpn.utils.VpnUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.VpnStateService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	/**
	 * The UUID of the profile the app loads from its own config.json asset.
	 */
	private static final String CONFIG_UUID = "6f1c2a3e-8b4d-4c5e-9f60-7a8b9c0d1e2f";

	private Activity mActivity;

	@Before
	public void start() throws Exception {
		mActivity = Launcher.start();
	}

	private String state() {
		return ((TextView) mActivity.findViewById(R.id.status_text_view)).getText().toString();
	}

	@Test
	public void connectThenDisconnect() {
		Launcher.step("menu:Connect");
		assertEquals(Arrays.asList("Disabled", "Connect", "Disconnect", "Import", "Galteza VPN"), Launcher.screen());
		Launcher.step("tap:connect_button");
		assertEquals("Connecting", state());
		// Connecting started the service with the asset's profile.
		assertEquals(CONFIG_UUID, Launcher.vpnService.getProfile().getUUID().toString());
		// Within 1000 ms the service reaches Connected and the screen follows.
		Launcher.step("wait:1000");
		assertEquals("Connected", state());
		Launcher.step("tap:disconnect_button");
		assertEquals("Disconnecting", state());
		Launcher.step("wait:1000");
		assertEquals("Disabled", state());
	}

	/** A context whose assets hold only config.json with the given text. */
	private Context withConfig(String json) throws Exception {
		File apk = File.createTempFile("assets", ".zip");
		apk.deleteOnExit();
		// The zip plays an APK whose assets folder has one file.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			out.putNextEntry(new ZipEntry("assets/config.json"));
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		AssetManager assets = AssetManager.class.getConstructor().newInstance();
		// addAssetPath is called by reflection to load that zip into a new AssetManager.
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		return new ContextWrapper(mActivity) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	@Test
	public void aProfileNeedsItsAssetWithUuidAndGateway() throws Exception {
		assertNull(VpnUtils.getProfileFromAssets(mActivity, "missing.json"));
		// No uuid: null, and nothing is stored.
		assertNull(VpnUtils.getProfileFromAssets(withConfig("{\"gateway\": \"vpn.example\"}"), "config.json"));
		// No gateway: null as well.
		assertNull(VpnUtils.getProfileFromAssets(withConfig("{\"uuid\": \"" + CONFIG_UUID + "\"}"), "config.json"));
	}

	@Test
	public void aDisconnectTapBeforeTheServiceIsBoundDoesNothing() {
		Launcher.step("menu:Connect");
		Launcher.step("tap:connect_button");
		Launcher.step("wait:1000");

		((MainActivity) mActivity).showFragment(ConnectFragment.class);
		((MainActivity) mActivity).getSupportFragmentManager().executePendingTransactions();
		// Clicked before binding, so no disconnect reaches the service.
		mActivity.findViewById(R.id.disconnect_button).performClick();
		Launcher.step("wait:1000");
		assertEquals(VpnStateService.State.CONNECTED, Launcher.vpnService.getState());
		assertEquals("Connected", state());
	}

	@Test
	public void leavingTheScreenStopsTheUpdates() {
		Launcher.step("menu:Connect");
		// Pause and stop leave the screen in place but not started.
		Launcher.main.pause().stop();
		// Uses the app's own config.json, so a profile comes back and is stored.
		VpnProfile profile = VpnUtils.getProfileFromAssets(mActivity, "config.json");
		Launcher.vpnService.connect(profile);
		Launcher.pass(1000);
		// While stopped the screen ignores the state change.
		assertEquals("Disabled", state());

		Launcher.main.start();
		// On start the screen reads the current state and shows Connected.
		assertEquals("Connected", state());
	}
}
