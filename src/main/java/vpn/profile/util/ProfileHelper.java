/*
 * Returns the singleton profile manager, seeding it on first use with one profile built from the
 * default config, so callers get a manager holding at least one profile.
 */
package vpn.profile.util;

import android.content.Context;

import vpn.profile.core.VpnProfile;
import vpn.profile.core.config.DefaultProfileConfig;
import vpn.profile.core.config.VpnProfileManager;

public class ProfileHelper {
    public static VpnProfileManager getManager(Context context) {
        VpnProfileManager manager = VpnProfileManager.getInstance();
        // Create and register a default profile when none exist yet
        if(manager.getProfiles().size() == 0) {
            VpnProfile profile = ProfileFactory.create(context, new DefaultProfileConfig());
            // The map is keyed by the UUID's string form, so the new default profile can be looked
            // up under that key.
            manager.profilesByUuid.put(profile.getUUID().toString(), profile);
            VpnProfileManager.saveProfile(profile, true, false);
        }
        return manager;
    }
}
