/*
 * Shows the selectable server cities in a RecyclerView and writes the chosen one to LocationPrefs
 * before finishing the hosting activity. sortByAvailability rebuilds the list and sets
 * allCountsAvailable. Binding and clicks then read that flag to decide whether a high-count city
 * shows a spinner and whether it can be chosen. A row is highlighted when its city code matches
 * the stored code, and its signal icon comes from the ping time. The activity is held weakly, so
 * binding and clicks do nothing once it has been collected.
 */
package com.lantador.hulavpn.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantador.hulavpn.R;

import core.base.app.common.data.model.CityInfo;
import app.ui.helpers.AdHelper;
import core.base.app.common.vpn.util.LocationPrefs;
import sdk.app.main.state.AppState;
import sdk.proxy.core.client.flags.CountryFlags;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter {
    /**
     * Held weakly so the adapter does not keep a finished activity alive, which is why every use
     * checks get() for null first.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * Background drawable for the row of the stored city; nothing in this class assigns it, so it
     * stays 0 until set from outside.
     */
    public int selectedBackgroundRes;
    /**
     * Flag drawable used for sid "00001" and whenever CountryFlags.resolve returns 0; like the
     * field above, it is not assigned in this class.
     */
    public int defaultIconRes;

    public List<CityInfo> cities;

    /**
     * True only after sortByAvailability finds every city past index 0 at or above the count
     * threshold; false until the first sort.
     */
    public boolean allCountsAvailable = false;

    public LocationAdapter(List<CityInfo> cityList, Activity activity) {
        cities = cityList;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * When moveFullToEnd is true, cities at or above the threshold move to the end and keep their relative
     * order. Index 0 stays put. For example, [A, B(high), C, D(high)] becomes [A, C, B, D]. A new
     * list replaces cities, so the caller's list is not reordered. A null or empty list, or any
     * exception, leaves everything unchanged and sends no notify.
     */
    public void sortByAvailability(boolean moveFullToEnd) {
        try {
            List<CityInfo> list = new ArrayList<>();
            if (cities != null && cities.size() > 0) {
                // Starts true and drops to false at the first city past index 0 below the
                // threshold, so a list holding one city counts as all available.
                allCountsAvailable = true;
                for (int i = 1; i < cities.size(); i++) {
                    if (cities.get(i).getCount() < AdHelper.getDefaultIntervalSetting()) {
                        allCountsAvailable = false;
                        break;
                    }
                }
                list.add(cities.get(0));
                List<CityInfo> rest = new ArrayList<>();
                for (int i = 1; i < cities.size(); i++) {
                    rest.add(cities.get(i));
                }
                if (moveFullToEnd) {
                    // Walks the original list in order, so removing and re-adding each high-count
                    // city puts it at the end of rest behind every low-count city.
                    for (int i = 1; i < cities.size(); i++) {
                        CityInfo city = cities.get(i);
                        if (city.getCount() >= AdHelper.getDefaultIntervalSetting()) {
                            rest.remove(city);
                            rest.add(city);
                        }
                    }
                }
                list.addAll(rest);
                cities = list;
                notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        return cities == null || cities.isEmpty() ? 0 : cities.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CityViewHolder cityViewHolder = (CityViewHolder) viewHolder;
        // Nothing is bound once the activity has been collected, because the flag lookup and the
        // colours below need it.
        if (activityRef.get() == null) {
            return;
        }
        CityInfo city = getCity(position);
        if ("00001".equals(city.getSid())) {
            cityViewHolder.flagView.setImageResource(defaultIconRes);
        } else {
            // A resolved value of 0 means no flag was found, so the default icon is used instead.
            int flagRes = CountryFlags.resolve(activityRef.get(), city.getCountryCode());
            cityViewHolder.flagView.setImageResource(flagRes == 0 ? defaultIconRes : flagRes);
        }
        // The stored city's row gets the selected background and accent text. Other rows get the
        // normal selector and default colours, which also resets recycled rows that were
        // highlighted before.
        if (LocationPrefs.getCityCode().equals(city.getCityCode())) {
            int color = activityRef.get().getResources().getColor(R.color.base_accent);
            cityViewHolder.itemView.setBackgroundResource(selectedBackgroundRes);
            cityViewHolder.countryView.setTextColor(color);
            cityViewHolder.cityView.setTextColor(color);
        } else {
            cityViewHolder.itemView.setBackgroundResource(R.drawable.selector_item);
            cityViewHolder.countryView.setTextColor(Color.BLACK);
            cityViewHolder.cityView.setTextColor(activityRef.get().getResources().getColor(R.color.base_text_color));
        }
        cityViewHolder.countryView.setText(city.getCountryName());
        cityViewHolder.cityView.setText(city.getCityName());
        // Row 0 always shows network_4; other rows pick their icon from count and ping.
        if (position != 0) {
            // A city at or above the count threshold shows network_4 only when allCountsAvailable
            // is true; otherwise a loading view takes the signal icon's place.
            if (city.getCount() >= AdHelper.getDefaultIntervalSetting()) {
                if (allCountsAvailable) {
                    cityViewHolder.signalView.setImageResource(R.drawable.network_4);
                    showSignal(cityViewHolder);
                } else {
                    cityViewHolder.signalView.setVisibility(View.INVISIBLE);
                    cityViewHolder.loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                // Ping buckets: up to 280 gives network_4, 281 to 800 gives network_3, and above
                // 800 gives network_2. For example, a ping of 500 shows network_3.
                if (city.getPingTime() <= 280) {
                    cityViewHolder.signalView.setImageResource(R.drawable.network_4);
                } else if (city.getPingTime() > 280 &&
                        city.getPingTime() <= 800) {
                    cityViewHolder.signalView.setImageResource(R.drawable.network_3);
                } else {
                    cityViewHolder.signalView.setImageResource(R.drawable.network_2);
                }
                // Needed because a recycled holder may still show the loading view left by a
                // high-count city.
                showSignal(cityViewHolder);
            }
        } else {
            cityViewHolder.signalView.setImageResource(R.drawable.network_4);
            showSignal(cityViewHolder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_place, viewGroup, false);
        CityViewHolder cityViewHolder = new CityViewHolder(view);
        // Set once per holder; the city is looked up at click time through
        // getBindingAdapterPosition, so the lookup follows rebinding and reordering.
        view.setOnClickListener(v -> {
            if (activityRef.get() == null) {
                return;
            }
            CityInfo city = getCity(cityViewHolder.getBindingAdapterPosition());
            String currentCityCode = LocationPrefs.getCityCode();
            // A city is saved only when it differs from the stored one or connectState is neither
            // 1 nor 0; otherwise the click just closes the activity.
            if (!city.getCityCode().equals(currentCityCode) ||
                    (AppState.getInstance().connectState != 1 && AppState.getInstance().connectState != 0)) {
                // The "default_city" row is refused with a toast while its count is at or above
                // the threshold and not every city is; returning here keeps the activity open.
                if ("default_city".equals(city.getCityCode()) && !allCountsAvailable && city.getCount() >= AdHelper.getDefaultIntervalSetting()) {
                    AdHelper.showToastResId(R.string.city_unavailable);
                    return;
                }
                // City, country, server type and display name go to LocationPrefs, and
                // serverChanged plus RESULT_OK are set, so an OK result is only produced when a
                // city was actually saved.
                LocationPrefs.setCityCode(city.getCityCode());
                LocationPrefs.setCountryCode(city.getCountryCode());
                LocationPrefs.setServerType(city.getServerType());
                if ("default_city".equals(city.getCityCode())) {
                    LocationPrefs.setLocationName("Auto Select");
                } else {
                    LocationPrefs.setLocationName(city.getCountryName() + " - " + city.getCityName());
                }
                AppState.getInstance().serverChanged = true;
                activityRef.get().setResult(Activity.RESULT_OK, new Intent());
            }
            // Reached both after saving and when the stored city is clicked again, so only the
            // refusal above leaves the activity open.
            activityRef.get().finish();
        });
        return cityViewHolder;
    }

    public final void showSignal(CityViewHolder holder) {
        holder.signalView.setVisibility(View.VISIBLE);
        holder.loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * An index outside the list, such as RecyclerView.NO_POSITION (-1) from a click on an unbound
     * holder, falls back to index 1 when there are at least two cities, else to LocationPrefs'
     * default city.
     */
    public final CityInfo getCity(int position) {
        try {
            return cities.get(position);
        } catch (IndexOutOfBoundsException e) {
            return cities.size() >= 2 ? cities.get(1) : LocationPrefs.getDefaultCity();
        }
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {
        public final ImageView flagView;
        public final TextView countryView;
        public final TextView cityView;
        public final TextView loadingView;
        public final ImageView signalView;

        public CityViewHolder(View view) {
            super(view);
            flagView = view.findViewById(R.id.place_flag);
            countryView = view.findViewById(R.id.place_country);
            cityView = view.findViewById(R.id.place_name);
            loadingView = view.findViewById(R.id.place_loading);
            signalView = view.findViewById(R.id.place_signal);
        }
    }
}
