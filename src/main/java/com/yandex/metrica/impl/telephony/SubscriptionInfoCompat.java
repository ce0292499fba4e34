package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SubscriptionInfo;

/** The MCC and MNC of a subscription from their string forms (API 29), null when absent or not a number. */
@TargetApi(Build.VERSION_CODES.Q)
public final class SubscriptionInfoCompat {

  private SubscriptionInfoCompat() {
  }

  public static Integer getMcc(SubscriptionInfo info) {
    return parse(info.getMccString());
  }

  public static Integer getMnc(SubscriptionInfo info) {
    return parse(info.getMncString());
  }

  /**
   * Leading zeros are lost: "01" and "1" both give 1. A sign is accepted.
   */
  private static Integer parse(String code) {
    if (code == null) {
      return null;
    }
    try {
      return Integer.valueOf(code);
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
