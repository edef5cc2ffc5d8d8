/*
 * Shows a one-time dialog that can send the user to a device maker's background-start or battery
 * screen. It walks a fixed list of package and activity pairs in order, asks the PackageManager
 * whether each resolves, and stops at the first match. A Keystore entry marks the offer as made,
 * so later calls return at once, and every exception is dropped.
 */
package com.zaldanor;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Utils {

    // Makers' screens that let an app keep running in the background.
    static final String[][] POWER_SAVER_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"}};

    /**
     * Once per install, offers the first of these screens the device has, so the service and the
     * reminders are not stopped by the maker's power saver.
     */
    public static void startPowerSaverIntent(final Context context) {
        try {
            Keystore keystore = Keystore.getInstance(context);
            // Any stored value counts as already asked. The flag is written only when a matching
            // screen is found, so a device with none is checked again on every call.
            if (keystore.get("PowerSaverAsked") != null) {
                return;
            }
            for (String[] screen : POWER_SAVER_SCREENS) {
                final Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    // The flag is saved before the dialog shows, so tapping Later or leaving the
                    // app still counts as asked.
                    keystore.put("PowerSaverAsked", "Yes");
                    new AlertDialog.Builder(context)
                            .setTitle("Keep the app running")
                            .setMessage("Allow the app to run in the background, so that your messages keep being shown.")
                            .setPositiveButton("Settings", (dialog, which) -> {
                                // Launch failures are ignored, so tapping Settings can close the
                                // dialog without opening anything.
                                try {
                                    context.startActivity(intent);
                                } catch (Exception ex) {
                                }
                            })
                            .setNegativeButton("Later", null)
                            .show();
                    return;
                }
            }
        } catch (Exception ex) {
        }
    }
}
