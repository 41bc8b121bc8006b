package app.client.core.utils;

import app.filter.data.model.AppInfo;

import java.util.Collections;
import java.util.List;

public final class ListUtils {

    /** Sorts the apps by name, ignoring case. */
    public static void sortList(List<AppInfo> apps) {
        Collections.sort(apps, (a, b) -> a.getAppName().compareToIgnoreCase(b.getAppName()));
    }
}
