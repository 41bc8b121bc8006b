package sdk.proxy.core.client.flags;

import android.content.Context;

import java.util.Locale;

public final class CountryFlags {

    /** The drawable "flag_" + the lower-case country code, or 0 when there is none. */
    public static int resolve(Context context, String countryCode) {
        if (countryCode == null) {
            return 0;
        }
        return context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ROOT),
                "drawable", context.getPackageName());
    }
}
