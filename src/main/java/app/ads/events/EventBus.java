package app.ads.events;

import com.fast.secure.free.in.bus.EventWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * One LoadResult for each event key, so a poster and its observers meet under the key.
 */
public class EventBus {
    private final Map<String, LoadResult<?>> results = new HashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> LoadResult<T> dispatch(EventWrapper wrapper) {
        LoadResult<?> result = results.get(wrapper.key);
        if (result == null) {
            result = new LoadResult<T>();
            results.put(wrapper.key, result);
        }
        return (LoadResult<T>) result;
    }

    public static class Holder {
        public static final EventBus INSTANCE = new EventBus();
    }
}
