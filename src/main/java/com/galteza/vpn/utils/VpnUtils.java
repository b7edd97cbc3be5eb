package com.galteza.vpn.utils;

import android.content.Context;

import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;

import java.util.UUID;

public class VpnUtils {

    /**
     * Reads a VPN profile (uuid, name, gateway, username, password) from a JSON file in the assets
     * and stores it, so VpnProfileControlActivity can find it by its UUID.
     *
     * @return the stored profile, or null when the file is missing or lacks uuid or gateway
     */
    public static VpnProfile getProfileFromAssets(Context context, String fileName) {
        JSONObject json = Json.create(Utils.assets2string(context, fileName));
        String uuid = Json.getString(json, "uuid");
        String gateway = Json.getString(json, "gateway");
        // A missing file or a JSON without uuid or gateway gives null here, before anything is
        // stored.
        if (Utils.isStringEmpty(uuid) || Utils.isStringEmpty(gateway)) {
            return null;
        }
        VpnProfile profile = new VpnProfile();
        // A uuid that is present but not in UUID form throws IllegalArgumentException rather than
        // giving null.
        profile.setUUID(UUID.fromString(uuid));
        profile.setName(Json.getString(json, "name"));
        profile.setGateway(gateway);
        profile.setUsername(Json.getString(json, "username"));
        profile.setPassword(Json.getString(json, "password"));

        VpnProfileDataSource dataSource = new VpnProfileDataSource(context);
        dataSource.open();
        dataSource.insertProfile(profile);
        dataSource.close();
        return profile;
    }
}
