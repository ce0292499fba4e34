package com.yandex.metrica.impl.telephony;

/** One active SIM subscription: country and network codes, data roaming, carrier name. */
public final class SubscriptionData {

  /**
   * Integer rather than int, so that a code that is absent or not a number can be null.
   */
  public final Integer mcc;
  public final Integer mnc;
  public final boolean dataRoaming;
  public final String carrierName;

  public SubscriptionData(Integer mcc, Integer mnc, boolean dataRoaming, String carrierName) {
    this.mcc = mcc;
    this.mnc = mnc;
    this.dataRoaming = dataRoaming;
    this.carrierName = carrierName;
  }
}
