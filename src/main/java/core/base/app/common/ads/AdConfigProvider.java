package core.base.app.common.ads;

import org.json.JSONObject;

/**
 * The ad configs: placement to ad keys, and ad key to ad unit id; each as received this run or as
 * stored earlier (null when there is none).
 */
public interface AdConfigProvider {
    JSONObject getConfig();

    JSONObject getCachedConfig();

    JSONObject getIdConfig();

    JSONObject getCachedIdConfig();
}
