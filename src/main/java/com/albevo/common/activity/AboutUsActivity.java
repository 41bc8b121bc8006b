/*
 * Fills BaseActivity's three steps for the about screen: setupWindow sets the title, getLayoutId
 * picks the layout, and initViews writes the app label from the package manager and the version
 * from DeviceInfo into two text views.
 */
package com.albevo.common.activity;

import android.widget.TextView;

import com.albevo.common.BaseActivity;
import com.albevo.common.R;

import app.device.DeviceInfo;

/**
 * About screen: the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void setupWindow() {
        setTitle(R.string.settings_about);
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.tv_app_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version,
                DeviceInfo.getAppVersion(this)));
    }
}
