/*
 * Walks from the main screen's menu item to LocationActivity and back. The stored servers and
 * pings decide the rows, flags and signal icons. Choosing a row saves the city through
 * LocationPrefs and returns RESULT_OK, and the main screen then shows that country's flag on the
 * menu item. ProxyFilterActivityTest reuses the storeServers, laidOut and resId helpers.
 */
package com.lantador.hulavpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantador.hulavpn.AppTestBase;
import com.lantador.hulavpn.R;

import app.prefs.AppConfig;
import core.base.app.common.vpn.util.LocationPrefs;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import sdk.app.main.state.AppState;

import java.util.concurrent.TimeUnit;

public class LocationActivityTest extends AppTestBase {

    /** MainActivity binds NologVpnService: Robolectric hands out the service's own binder. */
    /** Stores two servers and their pings as the session and PingReceiver do. */
    public static void storeServers() {
        ((AppConfig) AppConfig.getInstance()).prefs.edit()
                .putString("servers", ("[{'sid':'1','countryCode':'us','countryName':'United States','cityCode':'nyc',"
                        + "'cityName':'New York','serverType':1,'count':0,'ip':'127.0.0.1','port':1},"
                        + "{'sid':'2','countryCode':'de','countryName':'Germany','cityCode':'fra',"
                        + "'cityName':'Frankfurt','serverType':2,'count':0,'ip':'127.0.0.2','port':1}]").replace('\'', '"'))
                .putString("8F5F43D6", "[{\"ip\":\"127.0.0.1\",\"latency\":900},{\"ip\":\"127.0.0.2\",\"latency\":100}]")
                .commit();
    }

    /** Lays the list out so its rows exist. */
    public static RecyclerView laidOut(RecyclerView list) {
        // Exact 1000×3000 specs give the RecyclerView room to create a view for every item;
        // without a layout pass getChildCount would stay 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Compares icons by the drawable resource they were created from.
     */
    public static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void choosingACityFromTheMainScreenShowsItsFlag() {
        storeServers();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // during the progress state the item only explains why it cannot open the list
        AppState.getInstance().connectState = 0;
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // No activity is started for a result; only the toast explains.
        assertEquals(main.getString(R.string.not_connect_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        // The fake clock moves 1.1 s between the two clicks; the second one, with connectState -1,
        // starts the list for a result.
        AppState.getInstance().connectState = -1;
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The same request intent builds the list screen and later carries its result back to the
        // main screen.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, request).setup().get();
        RecyclerView list = laidOut(location.findViewById(R.id.recycler_location));
        // Three rows: an Auto Select row first, then one per stored server in stored order.
        assertEquals(3, list.getChildCount());
        assertEquals("Auto Select", ((TextView) list.getChildAt(0).findViewById(R.id.place_country)).getText().toString());
        View us = list.getChildAt(1);
        View de = list.getChildAt(2);
        assertEquals("Germany", ((TextView) de.findViewById(R.id.place_country)).getText().toString());
        assertEquals(R.drawable.flag_us, resId(us.findViewById(R.id.place_flag)));
        // Ping latency picks the signal icon: the server at 900 ms shows network_2 and the one at
        // 100 ms shows network_4.
        assertEquals(R.drawable.network_2, resId(us.findViewById(R.id.place_signal)));
        assertEquals(R.drawable.network_4, resId(de.findViewById(R.id.place_signal)));

        de.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        assertTrue(location.isFinishing());
        assertEquals("fra", LocationPrefs.getCityCode());
        // The location name joins country and city with " - ".
        assertEquals("Germany - Frankfurt", LocationPrefs.getLocationName());
        // Hands the result back as the system would; idling runs the main screen's update of the
        // menu icon.
        shadowOf(main).receiveResult(request, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.flag_de,
                shadowOf(main.menu.findItem(R.id.action_settings).getIcon()).getCreatedFromResId());
    }
}
