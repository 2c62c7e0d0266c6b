/*
 * Orders AppInfo objects by app name with case-sensitive String.compareTo, reducing its result to
 * -1, 0 or 1.
 */
package com.drabelia.datamanager;

import com.drabelia.datamanager.objects.AppInfo;

import java.util.Comparator;

class appNameComparator implements Comparator<AppInfo> {
    @Override
    public int compare( AppInfo first,  AppInfo second) {

        String appname1 = first.getAppName();
        String appname2 = second.getAppName();
        return appname1.compareTo(appname2) > 0 ? 1 : appname1.compareTo(appname2) < 0 ? -1 : 0;

    }
}
