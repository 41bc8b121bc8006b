/*
 * Shows the server list for picking a location: it puts the auto-select entry before CityHelper's
 * servers, gives the list to LocationAdapter with a selected background and a fallback icon, sorts
 * it, and attaches it to a vertical RecyclerView.
 */
package com.lantador.hulavpn.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantador.hulavpn.R;
import com.lantador.hulavpn.adapter.LocationAdapter;

import app.locale.AppLocaleManager;
import app.ui.helpers.CityHelper;
import core.base.app.common.data.model.CityInfo;
import core.base.app.common.vpn.util.LocationPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists "Auto Select" and the servers; picking one saves it and closes the screen.
 */
public class LocationActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so wrapping the context here makes the layout
        // and the title below load in the app's chosen language.
        super.attachBaseContext(AppLocaleManager.getInstance().wrapContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        setTitle(R.string.location);
        List<CityInfo> cities = new ArrayList<>();
        // Built fresh on each call, with city code "default_city", which
        // ProxyManagerImpl.chooseServer reads as auto select.
        cities.add(LocationPrefs.getDefaultCity());
        cities.addAll(CityHelper.getServers());
        LocationAdapter adapter = new LocationAdapter(cities, this);
        adapter.selectedBackgroundRes = R.drawable.selected_item;
        adapter.defaultIconRes = R.drawable.location;
        // Sorting happens before the adapter is attached, so the first layout already shows the
        // sorted order.
        adapter.sortByAvailability(true);
        RecyclerView recyclerView = findViewById(R.id.recycler_location);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
