/*
 * Lets the user choose, per installed app, whether it is proxied, and keeps the choice in
 * AdHelper's saved item set: apps in the set have type 1, all others have type 0 and count as
 * proxied. The app list lives in a static field so it outlives the screen; initViews either shows
 * it at once or fills it through LoadAppsTask, which queries launcher activities off the main
 * thread. Row toggles arrive through onItemToggled and the select-all switch rewrites every app,
 * and both end in updateStatus, which redraws the list, the counter text and the switch.
 */
package com.lantador.hulavpn.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantador.hulavpn.R;
import com.lantador.hulavpn.adapter.ProxyFilterRecyclerAdapter;
import com.albevo.common.BaseActivity;

import app.locale.AppLocaleManager;
import app.ui.helpers.AdHelper;
import app.client.core.utils.ListUtils;
import app.filter.data.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ProxyFilterActivity extends BaseActivity implements ProxyFilterRecyclerAdapter.OnItemToggleListener {

    /**
     * Shared by every instance and kept across recreation; it is null until the first initViews,
     * and after that this class only clears and refills it in place, so the adapter that holds it
     * sees the same list.
     */
    public static List<AppInfo> apps;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ProxyFilterRecyclerAdapter adapter;
    public SwitchCompat selectAllSwitch;
    public TextView statusText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLocaleManager.getInstance().applyLocale(this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLocaleManager.getInstance().wrapContext(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        AppLocaleManager.getInstance().updateConfiguration(getBaseContext(), overrideConfiguration);
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_proxy_filter;
    }

    @Override
    public void setupWindow() {
        setTitle(R.string.proxy_filter);
    }

    /**
     * Redraws the rows first, then counts type 0 apps for the status text and checks the
     * select-all switch only when every app is type 0. Example: 10 apps with 7 of type 0 give the
     * proxied_by text, 7, then the apps text, and leave the switch off; an empty list gives 0 and
     * a checked switch, since 0 equals the size.
     */
    public final void updateStatus() {
        adapter.notifyDataSetChanged();
        int counter = 0;
        for (AppInfo app : apps) {
            if (app.getType() == 0) {
                ++counter;
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.proxied_by))
                .append(" ")
                .append(counter)
                .append(" ")
                .append(getString(R.string.apps));

        statusText.setText(builder);
        selectAllSwitch.setChecked(counter == apps.size());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        selectAllSwitch = findViewById(R.id.toggle_select_all);
        statusText = findViewById(R.id.status_text);
        recyclerView = findViewById(R.id.recycler_proxy_filter);
        swipeRefreshLayout = findViewById(R.id.swipe_proxy);
        // The refresh layout serves only as a loading spinner: its pull gesture is disabled, and
        // setRefreshing marks a running load, which the select-all handler checks.
        swipeRefreshLayout.setProgressViewEndTarget(true, 500);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setEnabled(false);

        // Show loading status
        statusText.setText(getString(R.string.loading));

        // A list left by an earlier instance is sorted and reused instead of being loaded again.
        if (null == apps) {
            apps = new ArrayList<>();
        } else {
            ListUtils.sortList(apps);
        }

        adapter = new ProxyFilterRecyclerAdapter(apps);
        adapter.listener = this;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is attached only once there is data; while loading, onPostExecute attaches
        // it.
        if (apps.size() == 0) {
            // Start populating apps list
            swipeRefreshLayout.setRefreshing(true);

            LoadAppsTask task = new LoadAppsTask();
            task.execute();
        } else {
            recyclerView.setAdapter(adapter);
            updateStatus();
        }

        // Returning true for move events consumes them, so the switch can't be dragged and flips
        // only on a tap, which reaches the click handler below.
        selectAllSwitch.setOnTouchListener((v, event) -> event.getActionMasked() == MotionEvent.ACTION_MOVE);
        selectAllSwitch.setOnClickListener(v -> {
            if (swipeRefreshLayout.isRefreshing()) {
                // Still loading: undo the toggle
                selectAllSwitch.setChecked(!selectAllSwitch.isChecked());
                return;
            }

            if (selectAllSwitch.isChecked()) {
                // Set every app to type 0 and drop it from the saved set
                for (AppInfo app : apps) {
                    app.setType(0);
                    AdHelper.removeSavedItem(app.getPackageName());
                }
            } else {
                // Set every app to type 1 and add it to the saved set
                for (AppInfo app : apps) {
                    app.setType(1);
                    AdHelper.addSavedItem(app.getPackageName());
                }
            }
            adapter.apps = apps;
            updateStatus();
        });
    }

    /**
     * An inner class, so it can reach the activity's views and the static list; its result is
     * applied in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        /** Filled off the main thread; only onPostExecute puts it into the shared list. */
        public final List<AppInfo> loaded = new ArrayList<>();

        /**
         * Builds an AppInfo for each resolved launcher activity that has a package name and a
         * label, isn't this app, and requests the INTERNET permission; the saved set is read once
         * up front and sets each app's type.
         */
        @Override
        public Void doInBackground(Void... params) {
            Context context = getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            Set<String> filterItems = AdHelper.getSavedItems();

            List<ResolveInfo> activities;
            String packageName;
            CharSequence name;
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            activities = packageManager.queryIntentActivities(mainIntent, 0);
            String myPackageName = context.getPackageName();
            for (ResolveInfo info : activities) {
                packageName = info.activityInfo.packageName;
                name = info.loadLabel(packageManager);

                if (TextUtils.isEmpty(packageName) ||
                        TextUtils.isEmpty(name) ||
                        TextUtils.equals(packageName, myPackageName)) {
                    continue;
                }

                // A package that can't be looked up, or that requests no permissions, counts as
                // not using the internet and is skipped.
                boolean usesInternet = false;
                String[] permissions = null;
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                    permissions = packageInfo.requestedPermissions;
                } catch (PackageManager.NameNotFoundException e) {
                    // Treated as requesting no permissions
                }

                if (permissions != null) {
                    for (String permission : permissions) {
                        if (TextUtils.equals(permission, Manifest.permission.INTERNET)) {
                            usesInternet = true;
                            break;
                        }
                    }
                }

                if (!usesInternet) {
                    continue;
                }

                AppInfo app = new AppInfo();

                app.setAppName(name.toString());
                app.setIcon(info.loadIcon(packageManager));
                app.setPackageName(packageName);

                // An app gets type 1 only when its package name is in the saved set; with an empty
                // set every app gets type 0, the same result the contains check would give.
                if (filterItems.isEmpty()) {
                    app.setType(0);
                } else {
                    if (filterItems.contains(app.getPackageName())) {
                        app.setType(1);
                    } else {
                        app.setType(0);
                    }
                }

                loaded.add(app);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread after loading; the loaded apps replace the list's contents, so
            // a second load from a recreated screen adds no duplicates, and the list is sorted
            // before the status and switch are refreshed.
            swipeRefreshLayout.setRefreshing(false);
            apps.clear();
            apps.addAll(loaded);
            recyclerView.setAdapter(adapter);
            ListUtils.sortList(apps);
            updateStatus();
            super.onPostExecute(result);
        }
    }

    /**
     * The type read here decides the update: type 0 drops the package from the saved set, and any
     * other type adds it and unchecks select-all, since at least one app is then not type 0;
     * updateStatus recounts and sets the switch again either way.
     */
    @Override
    public void onItemToggled(int position) {
        AppInfo app = apps.get(position);

        if (app.getType() == 0) {
            AdHelper.removeSavedItem(app.getPackageName());
        } else {
            selectAllSwitch.setChecked(false);
            AdHelper.addSavedItem(app.getPackageName());
        }
        updateStatus();
    }
}
