package com.yandex.metrica.impl.telephony;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public final class AndroidUtils {

  private static final String TAG = "AndroidUtils";

  /** A call made on a system service manager. */
  public interface ServiceCall {
    Object call(Object manager) throws Throwable;
  }

  private AndroidUtils() {
  }

  /**
   * Runs the call on the named system service. Yields null when the service is unavailable or the
   * call fails (a missing permission, say).
   */
  public static Object callSystemService(ServiceCall call, Context context, String serviceName,
      String whatFor, String serviceClassName) {
    // Throwable is caught, so errors as well as exceptions yield null. whatFor and
    // serviceClassName only go into the log.
    try {
      Object manager = context.getSystemService(serviceName);
      if (manager == null) {
        Log.w(TAG, serviceClassName + " is not available for " + whatFor);
        return null;
      }
      return call.call(manager);
    } catch (Throwable e) {
      Log.w(TAG, "Exception while " + whatFor + " from " + serviceClassName, e);
      return null;
    }
  }

  /**
   * True on the given API level and on every later one.
   */
  public static boolean isApiAchieved(int apiLevel) {
    return Build.VERSION.SDK_INT >= apiLevel;
  }
}
