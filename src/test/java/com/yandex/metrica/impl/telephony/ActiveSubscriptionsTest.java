/*
 * Tests ActiveSubscriptions.getActiveSubscriptions against Robolectric's shadow
 * SubscriptionManager. The shadow is filled with SubscriptionInfo objects, and the test checks how
 * each is turned into a SubscriptionData: MCC and MNC become Integers, the roaming flag becomes a
 * boolean and the carrier name is passed through.
 */
package com.yandex.metrica.impl.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class ActiveSubscriptionsTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void listsEachActiveSubscription() {
    SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
    // The first subscription sets every field under test. The second sets only id, MCC and MNC, to
    // show the defaults.
    shadowOf(manager).setActiveSubscriptionInfos(
        SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("250").setMnc("01")
            .setCarrierName("Carrier One").setDataRoaming(1).buildSubscriptionInfo(),
        SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("310").setMnc("260")
            .buildSubscriptionInfo());

    List<SubscriptionData> subscriptions = ActiveSubscriptions.getActiveSubscriptions(context);

    assertEquals(2, subscriptions.size());
    SubscriptionData first = subscriptions.get(0);
    // The MNC string "01" parses to the Integer 1, so its leading zero is not kept.
    assertEquals(Integer.valueOf(250), first.mcc);
    assertEquals(Integer.valueOf(1), first.mnc);
    // Data roaming set to 1 maps to true. The second subscription never sets it, so it maps to
    // false.
    assertTrue(first.dataRoaming);
    assertEquals("Carrier One", first.carrierName);
    SubscriptionData second = subscriptions.get(1);
    assertEquals(Integer.valueOf(310), second.mcc);
    assertEquals(Integer.valueOf(260), second.mnc);
    assertFalse(second.dataRoaming);
    // A carrier name that was never set comes back as null, not as an empty string.
    assertNull(second.carrierName);
  }

  @Test
  public void givesAnEmptyListWhenTheServiceHasNone() {
    // This test gives the shadow no subscriptions, so the result must be an empty list, not null.
    assertTrue(ActiveSubscriptions.getActiveSubscriptions(context).isEmpty());
  }
}
