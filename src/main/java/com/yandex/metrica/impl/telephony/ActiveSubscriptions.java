/*
 * Reads the device's active SIM subscriptions from SubscriptionManager and maps each one to a
 * SubscriptionData holding country code, network code, a data-roaming flag and carrier name. A
 * failed or unavailable service query gives an empty list rather than null.
 */
package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.yandex.metrica.DoNotInline;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

@TargetApi(Build.VERSION_CODES.M)
@DoNotInline
public final class ActiveSubscriptions {

  /**
   * Singleton handle; the query method itself is static and keeps no state.
   */
  public static final ActiveSubscriptions INSTANCE = new ActiveSubscriptions();

  private ActiveSubscriptions() {
  }

  public static final List<SubscriptionData> getActiveSubscriptions(Context context) {
    // Queries the SubscriptionManager service; yields null when it is unavailable or the call fails
    List<SubscriptionInfo> subscriptionInfoList = (List<SubscriptionInfo>) AndroidUtils.callSystemService(
        manager -> ((SubscriptionManager) manager).getActiveSubscriptionInfoList(), context,
        "telephony_subscription_service", "getting active subcription info list",
        "SubscriptionManager");

    List<SubscriptionData> result;
    if (subscriptionInfoList != null) {
      // Capacity is the list's size, since a List is a Collection; the default of 10 applies only
      // to non-collection iterables.
      result =
          new ArrayList<>(CollectionsKt.collectionSizeOrDefault(subscriptionInfoList, 10));
      for (SubscriptionInfo info : subscriptionInfoList) {
        Integer mobileCountryCode;
        // On Android Q and later the codes come through SubscriptionInfoCompat; earlier versions
        // read getMcc and getMnc directly.
        if (AndroidUtils.isApiAchieved(Build.VERSION_CODES.Q)) {
          mobileCountryCode = SubscriptionInfoCompat.getMcc(info);
        } else {
          mobileCountryCode = info.getMcc();
        }
        Integer mobileNetworkCode;
        if (AndroidUtils.isApiAchieved(Build.VERSION_CODES.Q)) {
          mobileNetworkCode = SubscriptionInfoCompat.getMnc(info);
        } else {
          mobileNetworkCode = info.getMnc();
        }
        CharSequence carrierName = info.getCarrierName();
        // Roaming is true only when getDataRoaming equals DATA_ROAMING_ENABLE; a null carrier name
        // stays null.
        result.add(new SubscriptionData(
            mobileCountryCode,
            mobileNetworkCode,
            info.getDataRoaming() == SubscriptionManager.DATA_ROAMING_ENABLE,
            carrierName != null ? carrierName.toString() : null
        ));
      }
    } else {
      result = CollectionsKt.emptyList();
    }

    return result;
  }
}
