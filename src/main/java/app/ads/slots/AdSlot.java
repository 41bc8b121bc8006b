package app.ads.slots;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of one placement, in the order they are tried.
 */
public class AdSlot {
    public final List<AdSlotItem> items = new ArrayList<>();
}
