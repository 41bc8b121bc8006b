/*
 * Builds and caches a map from each placement name to an AdSlot holding one InterstitialAdUnit for
 * every ad key of that placement that has a non-empty unit id. getSlots prefers the provider's
 * live config and id config and falls back to their cached copies. It rebuilds only when their
 * joined text differs from the text the current map came from, and otherwise returns the same map,
 * so ads already loaded into its units survive. The singleton keeps that map and its source text
 * between calls, and getSlots is synchronized so two threads never rebuild at once.
 */
package app.ads;

import android.content.Context;

import app.ads.slots.AdSlot;
import app.ads.slots.AdSlotItem;
import core.base.app.common.ads.AdConfigProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the ad slots from the configs that configProvider gives: "nolog_in_config" maps each
 * placement to its ad keys, "nolog_in_id_config" each key to an ad unit id. The slots are kept
 * (with their loaded ads) until the configs change.
 */
public class AdManager {
    /**
     * Double-checked locking: volatile makes sure another thread never sees a half-built instance.
     */
    public static volatile AdManager instance;
    public AdConfigProvider configProvider;
    /**
     * Joined text of the config and id config behind slots; null until the first build, so the
     * first call with both configs present always builds.
     */
    private String builtFrom;
    private Map<String, AdSlot> slots = new HashMap<>();

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * The live map is returned, not a copy; with no provider or a missing config the previous
     * slots stay in place.
     */
    public synchronized Map<String, AdSlot> getSlots(Context context) {
        if (configProvider == null) {
            return slots;
        }
        JSONObject config = configProvider.getConfig() != null ? configProvider.getConfig() : configProvider.getCachedConfig();
        JSONObject ids = configProvider.getIdConfig() != null ? configProvider.getIdConfig() : configProvider.getCachedIdConfig();
        if (config == null || ids == null || (config + "" + ids).equals(builtFrom)) {
            return slots;
        }
        builtFrom = config + "" + ids;
        // A fresh map replaces the old one, so units from earlier builds and their loaded ads are
        // dropped.
        slots = new HashMap<>();
        for (Iterator<String> placements = config.keys(); placements.hasNext(); ) {
            String placement = placements.next();
            JSONArray keys = config.optJSONArray(placement);
            AdSlot slot = new AdSlot();
            // A placement whose value is not an array still gets an empty slot.
            for (int i = 0; keys != null && i < keys.length(); i++) {
                // optString yields "" for a key absent from ids, so it is skipped; keys ["a","b"]
                // with ids {"a":"X"} give one item.
                String adUnitId = ids.optString(keys.optString(i));
                if (!adUnitId.isEmpty()) {
                    // The application context keeps the unit from holding on to whichever screen
                    // asked for the slots.
                    slot.items.add(new AdSlotItem(new InterstitialAdUnit(context.getApplicationContext(), adUnitId)));
                }
            }
            slots.put(placement, slot);
        }
        return slots;
    }
}
