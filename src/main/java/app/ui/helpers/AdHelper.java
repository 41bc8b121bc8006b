/*
 * Static helpers shared by the UI, settings, network and ad code. For ads, loadInterstitialAds
 * starts loads for a placement's slot items, findLoadedAd returns the first ready unit, and
 * isAdAvailable and showInterstitialAd add the feature-flag and daily-limit gates in front of it.
 * Settings come from NativeSettings and from AppConfig preferences. The saved item set lives under
 * one preference key, is changed by add and remove, and is merged with account ids in
 * getCombinedList. startSession uses isConfigStale to choose between registering and logging in
 * against buildServerConfig. The application field must be set before any toast is shown.
 */
package app.ui.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.fast.secure.free.in.bus.EventWrapper;
import com.lantador.hulavpn.util.ProxyHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.ads.AdManager;
import app.ads.AdUnit;
import app.ads.FeatureFlags;
import app.ads.InterstitialAdUnit;
import app.ads.events.EventBus;
import app.ads.events.LoadResult;
import app.ads.slots.AdSlot;
import app.ads.slots.AdSlotItem;
import app.config.AccountSettings;
import app.config.CachedConfig;
import app.config.ProxyEntry;
import app.connection.AdRequestConfig;
import app.device.DeviceInfo;
import network.ping.IpUtils;
import network.ping.PingConfig;
import network.ping.PingResult;
import app.prefs.AppConfig;
import app.prefs.natives.NativeSettings;
import app.session.RequestCallback;
import app.session.RequestClient;
import app.session.RequestParams;
import app.session.config.ServerConfig;
import app.ui.common.ActivityHelper;
import app.ui.common.FadeListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class AdHelper {

    /**
     * Memo for isConfigDisabled. The config is rebuilt only when nothing is cached yet or the
     * native key differs from cachedKey.
     */
    public static String cachedKey;
    public static CachedConfig cachedConfig;
    /**
     * Context used for every toast in showToast; it has to be assigned elsewhere before that
     * method runs.
     */
    public static Application application;
    public static Context appContext;

    /**
     * Mode 0 sets alpha to 0 and fades in up to value; any other mode fades from the current alpha
     * down to 0. The view is made visible in both cases so the animation can be seen, and
     * FadeListener receives the mode to handle the end of the animation.
     */
    public static void fadeView(final View v, final int mode, final float value, final int duration) {
        final boolean fadeIn = mode == 0;
        if (fadeIn) {
            v.setAlpha(0.0F);
        }

        v.setVisibility(View.VISIBLE);
        v.animate()
                .setDuration(duration)
                .alpha(fadeIn ? value : 0.0F)
                .setListener(new FadeListener(v, mode))
        ;
    }

    public static int getIntSetting() {
        return NativeSettings.getIntValue(1360);
    }

    public static int getDefaultIntervalSetting() {
        return NativeSettings.getIntervalValue(300);
    }

    /**
     * Reads the process command line from procfs and returns its first line, trimmed; trim also
     * strips trailing NUL characters because they sort below space. Any exception returns
     * "default".
     */
    public static String getProcessName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
            String name = reader.readLine();
            if (!TextUtils.isEmpty(name)) {
                name = name.trim();
            }
            return name;
        } catch (Throwable e) {
            Log.getStackTraceString(e);
            return "default";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.getStackTraceString(e);
                }
            }
        }
    }

    /**
     * Splits the comma-separated native list; an empty or null value gives an empty list. The copy
     * into an ArrayList is what makes remove possible, since Arrays.asList is fixed-size. Below
     * API 24 the entry "3" is dropped.
     */
    public static List<String> getFilteredSdkList() {
        final String sdkList = NativeSettings.getSdkList();
        List<String> sdk = new ArrayList<>(TextUtils.isEmpty(sdkList) ? Collections.emptyList() : Arrays.asList(sdkList.split(",")));
        if (Build.VERSION.SDK_INT < 24) {
            sdk.remove("3");
        }
        return sdk;
    }

    public static boolean isConfigDisabled() {
        String value = NativeSettings.getConfigKey();
        if (cachedConfig == null || !TextUtils.equals(cachedKey, value)) {
            cachedKey = value;
            cachedConfig = CachedConfig.fromKey(value);
        }
        CachedConfig config = cachedConfig;
        // True when no config could be built for the key, or when its state is anything other than
        // 1.
        return config == null || (config.state != 1);
    }

    /**
     * Stale when no user token is stored, or when the device timestamp is newer than the saved
     * one. The saved value defaults to 0, so any positive timestamp counts as newer when nothing
     * was saved.
     */
    public static boolean isConfigStale(@NonNull Context context) {
        return TextUtils.isEmpty(NativeSettings.getUserToken()) || DeviceInfo.getTimestamp(context) > ((AppConfig) AppConfig.getInstance()).prefs.getLong("4ABE721B", 0L);
    }

    /**
     * A stale config registers anew. Otherwise it logs in against the primary host, with a
     * callback that holds the same client, config and params.
     */
    public static void startSession(final Context context) {
        RequestClient client = new RequestClient();
        RequestParams params = new RequestParams();
        ServerConfig config = buildServerConfig();
        if (isConfigStale(context)) {
            client.register(context, config, params);
        } else {
            client.login(context, config.primaryHost, config, new RequestCallback(client, context, config, params), params);
        }
    }

    /**
     * Walks every stored entry string. The result is true when the native list holds at least one
     * entry.
     */
    public static boolean hasParsedEntries() {
        List<String> list = NativeSettings.getEntries();
        ArrayList<ProxyEntry> entries = new ArrayList<>();
        Iterator<String> iterator = list.iterator();

        while (iterator.hasNext()) {
            String s = iterator.next();
            ProxyEntry entry = new ProxyEntry();

            try {
                JSONObject json = new JSONObject(s);
                json.getString("pid");
                json.getLong("pt");
                json.getLong("et");
            } catch (Exception ignored) {
            }

            entries.add(entry);
        }

        return !entries.isEmpty();
    }

    public static boolean isFeatureEnabled() {
        // Both flags on the shared FeatureFlags must agree: enabled, and not force-disabled.
        return FeatureFlags.getInstance().enabled && !FeatureFlags.getInstance().forceDisabled;
    }

    public static boolean isDailyLimitReached() {
        // Reached only when the stored counter is 3 or more and its timestamp falls on today. For
        // example, a count of 5 recorded yesterday gives false.
        return ((AppConfig) AppConfig.getInstance()).prefs.getInt("E9474BA8", 0) >= 3 && DateUtils.isToday(((AppConfig) AppConfig.getInstance()).prefs.getLong("B918A829", 0L));
    }

    /**
     * Empty addresses are ignored. Adding an address that is already present leaves the stored set
     * unchanged, and apply writes the preference asynchronously.
     */
    public static void addSavedItem(final String addr) {
        if (TextUtils.isEmpty(addr)) {
            return;
        }
        Collection<String> newSet = Collections.singleton(addr);
        if (newSet == null || newSet.isEmpty()) {
            return;
        }
        // Copy first: the set returned by SharedPreferences must not be modified in place
        Set<String> proxySet = new HashSet<>(getSavedItems());
        proxySet.addAll(newSet);
        ((AppConfig) AppConfig.getInstance()).prefs.edit()
                .putStringSet("448F7BA0", proxySet)
                .apply();
    }

    /**
     * Returns early when the address is empty or nothing is saved, so a remove never writes a new
     * key.
     */
    public static void removeSavedItem(final String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Collection<String> newSet = Collections.singleton(address);
        if (newSet == null || newSet.isEmpty()) {
            return;
        }
        Set<String> proxySet = getSavedItems();
        if (proxySet == null || proxySet.isEmpty()) {
            return;
        }
        // Copy first: the set returned by SharedPreferences must not be modified in place
        proxySet = new HashSet<>(proxySet);
        proxySet.removeAll(newSet);
        ((AppConfig) AppConfig.getInstance()).prefs.edit()
                .putStringSet("448F7BA0", proxySet)
                .apply();
    }

    public static Set<String> getSavedItems() {
        // Returns a new empty set when the key is absent; callers copy the result before changing
        // it.
        return ((AppConfig) AppConfig.getInstance()).prefs.getStringSet("448F7BA0", new HashSet<>());
    }

    /**
     * Runs the system ping tool with count probes and stores the average round-trip time in the
     * result's latency. The millisecond timeout becomes whole seconds with a floor of 1, so 2500
     * gives 2 and 300 gives 1; ttl is raised to at least 1. A null address, a non-zero exit code,
     * output without a loss line, or 100% loss all return the result with latency untouched.
     */
    public static PingResult pingHost(InetAddress address, PingConfig config, int count) throws IOException, InterruptedException {
        PingResult result = new PingResult(address);
        if (address != null) {
            StringBuilder output = new StringBuilder();
            Runtime runtime = Runtime.getRuntime();
            int timeoutSeconds = Math.max(config.timeout / 1000, 1);
            int ttl = Math.max(config.ttl, 1);
            String hostAddress = address.getHostAddress();
            String command = "ping";
            // An IPv6 literal needs ping6. When there is no literal address, the host name is
            // passed instead.
            if (hostAddress != null) {
                if (IpUtils.isIpv6(hostAddress)) {
                    command = "ping6";
                }
            } else {
                hostAddress = address.getHostName();
            }
            Process process = runtime.exec(command + " -c " + count + " -W " + timeoutSeconds + " -t " + ttl + " " + hostAddress);
            // Blocks the calling thread until ping exits.
            process.waitFor();
            if (process.exitValue() == 0) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    output.append(line);
                    output.append("\n");
                }
                process.destroy();
                String text = output.toString();
                if (text.contains("% packet loss") && !text.contains("100% packet loss")) {
                    int receivedStart = text.indexOf("packets transmitted, ");
                    int receivedEnd = text.indexOf(" received");
                    if (receivedStart != -1 && receivedEnd != -1) {
                        // 21 is the length of "packets transmitted, ", so "4 packets transmitted,
                        // 4 received" yields "4".
                        receivedStart += 21;
                        Integer.parseInt(text.substring(receivedStart, receivedEnd));
                    }
                    // Parses the "min/avg/max/mdev" statistics line
                    int statsStart = text.indexOf("/mdev = ");
                    int statsEnd = text.indexOf(" ms\n", statsStart);
                    if (statsStart != -1 && statsEnd != -1) {
                        // 8 skips "/mdev = ". The four slash-separated values are min, avg, max
                        // and mdev, and only avg is kept: "1.2/3.4/5.6/0.7" sets latency to 3.4.
                        statsStart += 8;
                        String[] stats = text.substring(statsStart, statsEnd).split("/");
                        Float.parseFloat(stats[0]);
                        result.latency = Float.parseFloat(stats[1]);
                        Float.parseFloat(stats[2]);
                        Float.parseFloat(stats[3]);
                    }
                    return result;
                }
                return result;
            }
            process.destroy();
        }
        return result;
    }

    /**
     * Returns the first unit in list order whose isAvailable is true and stamps it with the
     * placement. Returns null when the slot is missing or empty, or when no unit is ready. Every
     * item must carry a non-null ad.
     */
    @Nullable
    public static AdUnit findLoadedAd(@NonNull Context context, @NonNull String placement) {
        AdSlot mediationSlot = AdManager.getInstance().getSlots(context).get(placement);
        if (mediationSlot != null) {
            List<AdSlotItem> items = mediationSlot.items;
            if (items != null && !items.isEmpty()) {
                for (AdSlotItem item : items) {
                    AdUnit ad = item.ad;
                    if (ad.isAvailable()) {
                        ad.placement = placement;
                        return ad;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts a load for each unit that is neither loading nor ready, and returns how many such
     * units it found; that count includes units whose load threw. It returns 0 when the daily
     * limit is reached. Every unit is cast to InterstitialAdUnit, so the placement must hold only
     * interstitials.
     */
    public static int loadInterstitialAds(@NonNull Context context, @NonNull String placement) {
        int count = 0;
        if (isDailyLimitReached()) {
            return 0;
        }
        AdSlot adSlot = AdManager.getInstance().getSlots(context).get(placement);
        if (adSlot != null) {
            List<AdSlotItem> items = adSlot.items;
            if (items != null && !items.isEmpty()) {
                for (AdSlotItem item : items) {
                    AdUnit ad = item.ad;
                    if (!((InterstitialAdUnit) ad).loading && !ad.isAvailable()) {
                        ad.placement = placement;
                        InterstitialAdUnit interstitial = (InterstitialAdUnit) ad;
                        if (!interstitial.loading && !interstitial.isAvailable()) {
                            try {
                                // loading is set before the request so that an overlapping call
                                // skips this unit. It is cleared on SecurityException so the unit
                                // can be tried again.
                                interstitial.loading = true;
                                AdRequest request = new AdRequest.Builder().build();
                                InterstitialAd.load(interstitial.context, interstitial.adUnitId, request, interstitial.loadCallback);
                            } catch (SecurityException e) {
                                interstitial.loading = false;
                            }
                        }
                        count = count + 1;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Shows the first ready unit, but only when the feature is on, the daily limit is not reached,
     * and that unit is not already showing.
     */
    public static void showInterstitialAd(@NonNull Activity activity, @NonNull String placement) {
        if (isFeatureEnabled() && !isDailyLimitReached()) {
            AdUnit ad = findLoadedAd(activity, placement);
            if (ad != null) {
                InterstitialAdUnit interstitial = (InterstitialAdUnit) ad;
                if (interstitial.isAvailable() && !interstitial.showState.showing) {
                    try {
                        // showing is set before show and rolled back if show throws, so a failed
                        // show does not block later attempts.
                        interstitial.showState.showing = true;
                        interstitial.interstitialAd.show(activity);
                    } catch (Exception e) {
                        interstitial.showState.showing = false;
                    }
                }
            }
        }
    }

    /**
     * Wraps the process name, the client data and the result class name in an event, dispatches it
     * through the EventBus singleton and returns its LoadResult.
     */
    public static <T> LoadResult<T> requestTyped(String clientData, @NonNull Class<T> resultClass) {
        String processName = getProcessName();
        return EventBus.Holder.INSTANCE
                .dispatch(new EventWrapper(getProcessName(), processName, clientData, resultClass.getName()));
    }
    
    public static LoadResult<Object> requestObject(String clientData) {
        return requestTyped(clientData, Object.class);
    }

    @NonNull
    public static ArrayList<String> getCombinedList() {
        // Saved items come first, in set iteration order, followed by the account ids. Duplicates
        // across the two sources are kept.
        ArrayList<String> list = new ArrayList<>(getSavedItems());
        list.addAll(Arrays.asList(AccountSettings.getInstance().ids));
        return list;
    }

    /**
     * Uses plain HTTP hosts with secure off. The access keys and token are read from ProxyHelper
     * on every call.
     */
    public static ServerConfig buildServerConfig() {
        ServerConfig config = new ServerConfig();
        config.primaryHost = "http://203.0.113.10";
        config.fallbackHost = "http://203.0.113.11";
        config.registerPath = "/nl/a/v4/register";
        config.loginPath = "/nl/a/v4/login";
        config.accessKeyId = ProxyHelper.getAccessKeyId();
        config.accessKeySecret = ProxyHelper.getAccessKeySecret();
        config.secure = false;
        config.token = ProxyHelper.getToken();
        return config;
    }

    public static AdRequestConfig buildAdRequestConfig() {
        // Filled from the AccountSettings singleton each time, with the default flag switched on.
        AdRequestConfig config = new AdRequestConfig();
        config.setUsername(AccountSettings.getInstance().username);
        config.setPassword(AccountSettings.getInstance().password);
        config.setEncryptKey(AccountSettings.getInstance().encryptKey);
        config.setUseDefault(true);
        return config;
    }

    /**
     * Alternates characters, starting with first. first must be as long as second or one character
     * longer, otherwise it throws; for example, "ace" and "bd" give "abcde".
     */
    public static String interleave(String first, String second) {
        int difference = first.length() - second.length();
        if (difference < 0 || difference > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        int length = first.length();
        int capacity = second.length() + length;
        StringBuilder builder = new StringBuilder(capacity);
        for (int index = 0; index < first.length(); index++) {
            builder.append(first.charAt(index));
            if (second.length() > index) {
                builder.append(second.charAt(index));
            }
        }
        return builder.toString();
    }

    public static boolean isAdAvailable(
            @NonNull Context context,
            @NonNull String placement) {
        // All three checks must pass: the feature is on, the daily limit is not reached, and a
        // ready unit exists for the placement.
        return
                isFeatureEnabled() && !isDailyLimitReached() && findLoadedAd(context, placement) != null;
    }

        /**
         * Resolves the attribute against themeRes applied to the application context. Returns the
         * resource id when found, otherwise defaultValue.
         */
        public static int resolveThemeAttr(Context ctx, int resId, int themeRes, int defaultValue) {
            TypedValue tv = new TypedValue();
            Context themedCtx = new ContextThemeWrapper(ctx.getApplicationContext(), themeRes);

            boolean resolved = themedCtx.getTheme().resolveAttribute(resId, tv, true);
            return resolved ? tv.resourceId : defaultValue;
        }

        /**
         * Sets the positive button's text to the accent color. The dialog must already be shown,
         * because getButton returns null before then.
         */
        public static void tintPositiveButton(AlertDialog dialog, DialogInterface dialogInterface) {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);


            int textColor = dialog.getContext().getResources().getColor(com.lantador.hulavpn.R.color.base_accent);
            positiveButton.setTextColor(textColor);
        }

        /**
         * After 100 ms on the main looper, refreshes the context through ActivityHelper if it is
         * an Activity; other contexts are ignored.
         */
        public static void refreshDelayed(Context activity, DialogInterface dialog) {
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> {
                        if (activity instanceof Activity) {
                             ActivityHelper.refresh((Activity) activity);
                        }
                    }, 100L);
        }

        /**
         * A String is shown as text and an Integer as a string resource id. Other types show
         * nothing, and any exception is swallowed.
         */
        public static void showToast(Object messageInput, int duration) {
            try {
                if (messageInput instanceof String) {
                    Toast.makeText(AdHelper.application, (String) messageInput, duration).show();
                } else if (messageInput instanceof Integer) {
                    Toast.makeText(AdHelper.application, (Integer) messageInput, duration).show();
                }
            } catch (Exception ex) {
            }
        }

        public static void showToastResId(@StringRes int messageRes) {
            showToast(messageRes, Toast.LENGTH_SHORT);
        }
}
