/*
 * Receives each event posted under a key it observes; the event may be null.
 */
package app.common.library.core.events.listener;

import androidx.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T event);
}
