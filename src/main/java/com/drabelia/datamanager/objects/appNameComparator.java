/*
 * Orders AppInfo objects by app name using case-sensitive String comparison, reduced to -1, 0 or
 * 1.
 */
package com.drabelia.datamanager.objects;

import java.util.Comparator;

class appNameComparator implements Comparator<AppInfo> {

	@Override
	public int compare(AppInfo app1, AppInfo app2) {
		String appname1 = app1.getAppName();
        String appname2 = app2.getAppName();
        return appname1.compareTo(appname2)>0?1:appname1.compareTo(appname2)<0?-1:0;
	}
	
}
