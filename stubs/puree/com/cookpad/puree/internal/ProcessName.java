// Stand-in for Puree 4.x (com.cookpad.puree.internal.ProcessName), which no registry here serves.
// The name of the process this code runs in.
package com.cookpad.puree.internal;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessName {
    public static String getAndroidProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }
}
