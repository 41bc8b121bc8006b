/*
 * Holds one Android Context in a final public field.
 */
package app.context;

import android.content.Context;

public class ContextHolder {

    public final Context context;

    public ContextHolder(final Context context) {
        this.context = context;
    }

}
