package com.fast.secure.free.facade.util.interceptors;

import android.content.Context;

/**
 * A check that runs before a connection; false stops it.
 */
public abstract class Validator {
    public final Context context;
    public Callback callback;

    public Validator(Context context) {
        this.context = context;
    }

    public abstract boolean validate();

    public interface Callback {
        /** The connection was refused and the user has seen why. */
        void onBlocked();
    }
}
