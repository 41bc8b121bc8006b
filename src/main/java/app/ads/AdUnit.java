package app.ads;

/**
 * One ad of a slot. placement is the slot it was last looked up for.
 */
public abstract class AdUnit {
    public String placement;

    public abstract boolean isAvailable();
}
