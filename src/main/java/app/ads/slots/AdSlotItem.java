/*
 * Wraps one ad unit as an entry of a slot's list.
 */
package app.ads.slots;

import app.ads.AdUnit;

public class AdSlotItem {
    public final AdUnit ad;

    public AdSlotItem(AdUnit ad) {
        this.ad = ad;
    }
}
