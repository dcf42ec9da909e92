/*
 * Resolves a web view intent twice through the package manager, once for the default handler and
 * once for every handler. Each handler is then checked for the custom tabs connection service, and
 * the default returns at once when it qualifies, so later entries go unchecked.
 */
package com.rensafen.mercari.helper.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Picks the browser that opens custom tabs: the default browser when it offers the custom tabs
 * service, else the first browser that does; null when none does.
 */
public final class PackageResolver {

    private PackageResolver() {
    }

    public static String resolvePackage(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        final ResolveInfo defaultHandler = packageManager.resolveActivity(viewIntent, 0);
        // With no default set, the resolved package may match no listed browser, so only the
        // fallback below applies.
        final String defaultPackage = defaultHandler != null ? defaultHandler.activityInfo.packageName : null;
        String first = null;
        final List<ResolveInfo> browsers = packageManager.queryIntentActivities(viewIntent, 0);
        for (ResolveInfo browser : browsers) {
            final Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                    .setPackage(browser.activityInfo.packageName);
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                if (browser.activityInfo.packageName.equals(defaultPackage)) {
                    return defaultPackage;
                }
                // Keeps only the first capable browser: for A (capable), then B (capable and
                // default), the result is B; without a default match it is A.
                if (first == null) {
                    first = browser.activityInfo.packageName;
                }
            }
        }
        return first;
    }
}
