/*
 * Reports whether the current process is the app's main process by finding its pid among the
 * running app processes and comparing that process name with the package name; when the pid is
 * absent or anything throws, it answers true.
 */
package com.cleversolutions.basement

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.util.Log

object ProcessChecker {
    fun isMainProcess(application: Application): Boolean {
        return try {
            val pid = Process.myPid()
            val am = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (activityProcess in am.runningAppProcesses) {
                if (activityProcess.pid == pid) {
                    return application.packageName == activityProcess.processName
                }
            }
            true
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Check main process error::" + e.javaClass.name, e)
            true
        }
    }
}
