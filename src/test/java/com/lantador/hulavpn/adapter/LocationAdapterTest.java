/*
 * Checks LocationAdapter against a LocationActivity built for each test. It covers sorting against
 * the "interval" server setting, the signal icon chosen from ping time, the fallbacks of getCity,
 * and row clicks. Helpers build CityInfo entries whose one code fills sid, city and country alike.
 * They also write the interval into AppConfig's prefs and bind an adapter to the screen's list, so
 * rows exist before they are read or clicked.
 */
package com.lantador.hulavpn.adapter;

import static com.lantador.hulavpn.activity.LocationActivityTest.laidOut;
import static com.lantador.hulavpn.activity.LocationActivityTest.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantador.hulavpn.AppTestBase;
import com.lantador.hulavpn.R;
import com.lantador.hulavpn.activity.LocationActivity;

import app.prefs.AppConfig;
import core.base.app.common.data.model.CityInfo;
import core.base.app.common.vpn.util.LocationPrefs;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import sdk.app.main.state.AppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class LocationAdapterTest extends AppTestBase {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own activity, already
     * created, started and resumed by setup().
     */
    private final Activity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();

    private static CityInfo city(String code, int count, int ping) {
        CityInfo city = new CityInfo();
        city.sid = code;
        city.cityCode = code;
        city.countryCode = code;
        city.count = count;
        city.pingTime = ping;
        return city;
    }

    /**
     * Commits synchronously so the next sort or bind reads the new value; the JSON holds only this
     * key, e.g. 50 gives {"interval":50}.
     */
    private static void interval(int value) {
        ((AppConfig) AppConfig.getInstance()).prefs.edit()
                .putString("server_settings", "{\"interval\":" + value + "}").commit();
    }

    /**
     * Joins codes in list order, so a whole order is checked as one string, e.g. a, c, b, d reads
     * "acbd".
     */
    private static String codes(List<CityInfo> cities) {
        return cities.stream().map(CityInfo::getCityCode).collect(Collectors.joining());
    }

    /** Shows the cities in the screen's list and returns the laid-out list. */
    private RecyclerView show(LocationAdapter adapter) {
        RecyclerView list = activity.findViewById(R.id.recycler_location);
        list.setAdapter(adapter);
        return laidOut(list);
    }

    @Test
    public void sortByAvailabilityMovesFullServersBehindAndKeepsTheFirst() {
        interval(50);
        LocationAdapter adapter = new LocationAdapter(Arrays.asList(city("a", 90, 0), city("b", 60, 0),
                city("c", 10, 0), city("d", 70, 0)), activity);
        // With interval 50, b (60) and d (70) reach it and go behind c (10) in their own order,
        // while a keeps first place despite its 90.
        adapter.sortByAvailability(true);
        assertEquals("acbd", codes(adapter.cities));
        assertFalse(adapter.allCountsAvailable);
        // every server at the interval: the flag turns true, the first entry's count aside
        interval(10);
        // Sorts the already sorted a, c, b, d again; the flag going from false to true shows it is
        // worked out afresh on this call.
        adapter.sortByAvailability(true);
        assertTrue(adapter.allCountsAvailable);
    }

    @Test
    public void signalFollowsPingAndFullServersWaitForCounts() {
        interval(50);
        RecyclerView list = show(new LocationAdapter(new ArrayList<>(Arrays.asList(city("a", 0, 5000),
                city("b", 0, 280), city("c", 0, 281), city("d", 0, 800), city("e", 0, 801), city("f", 50, 0))), activity));
        // Row 0 shows four bars despite 5000 ms; then 280 ms gives four, 281 and 800 give three,
        // and 801 gives two.
        int[] expected = {R.drawable.network_4, R.drawable.network_4, R.drawable.network_3, R.drawable.network_3, R.drawable.network_2};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("row " + i, expected[i], resId(list.getChildAt(i).findViewById(R.id.place_signal)));
        }
        // f's count of 50 equals the interval, so its row shows the loading view in place of the
        // signal icon.
        assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.place_loading).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(5).findViewById(R.id.place_signal).getVisibility());
    }

    @Test
    public void getCityFallsBackToSecondEntryOrAutoSelect() {
        LocationAdapter adapter = new LocationAdapter(Arrays.asList(city("a", 0, 0), city("b", 0, 0)), activity);
        // A negative position gives the second entry, as does 7, which is past the end, while 0
        // gives the first.
        assertEquals("b", adapter.getCity(-1).getCityCode());
        assertEquals("ab", adapter.getCity(0).getCityCode() + adapter.getCity(7).getCityCode());
        adapter = new LocationAdapter(Arrays.asList(city("a", 0, 0)), activity);
        // With no second entry, a position past the end gives a city whose code is "default_city".
        assertEquals("default_city", adapter.getCity(5).getCityCode());
    }

    @Test
    public void refusedAutoSelectToastsAndCurrentCityWhileConnectedOnlyCloses() {
        interval(50);
        CityInfo auto = LocationPrefs.getDefaultCity();
        auto.count = 60;
        // auto's 60 is over interval 50, yet the sort keeps it first, so it is row 0 and b is row
        // 1.
        LocationAdapter adapter = new LocationAdapter(Arrays.asList(auto, city("b", 10, 0)), activity);
        adapter.sortByAvailability(true);
        LocationPrefs.setCityCode("b");
        RecyclerView list = show(adapter);
        // The refused click only toasts: the chosen city stays b and the screen stays open.
        list.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.city_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals("b", LocationPrefs.getCityCode());
        assertFalse(activity.isFinishing());

        AppState.getInstance().connectState = 1;
        // Clicking b, the city already chosen, while connectState is 1 closes the screen with
        // RESULT_CANCELED and leaves serverChanged false.
        laidOut(list).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(AppState.getInstance().serverChanged);
    }
}
