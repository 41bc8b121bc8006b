/*
 * Keeps the listeners of one event and hands each posted event to every listener on the main
 * looper. observe ignores a listener that is already present. post may be called from any thread;
 * at delivery time it copies the list under the lock and calls the listeners outside it, so a
 * listener may add or remove observers while being called.
 */
package app.ads.events;

import android.os.Handler;
import android.os.Looper;

import app.common.library.core.events.listener.EventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The observers of one event key; post delivers to each of them on the main thread.
 */
public class LoadResult<T> {
    private final List<EventListener<T>> observers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void observe(EventListener<T> listener) {
        if (!observers.contains(listener)) {
            observers.add(listener);
        }
    }

    public synchronized void removeObserver(EventListener<T> listener) {
        observers.remove(listener);
    }

    public void post(T event) {
        handler.post(() -> {
            List<EventListener<T>> current;
            synchronized (this) {
                current = new ArrayList<>(observers);
            }
            for (EventListener<T> listener : current) {
                listener.onEvent(event);
            }
        });
    }
}
