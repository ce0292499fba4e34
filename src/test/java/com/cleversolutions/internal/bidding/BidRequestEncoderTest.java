/*
 * Checks that BidRequestEncoder writes the SDK's privacy settings and default targeting into a bid
 * request's user and regs objects. The test sets CCPA status, consent, age and gender, initializes
 * a manager, then encodes each object into its own JSON document and reads fields back.
 */
package com.cleversolutions.internal.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cleversolutions.CasTestBase;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.InitManager;
import com.cleversolutions.ads.android.CAS;

import java.util.Calendar;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BidRequestEncoderTest extends CasTestBase {

    @Test
    public void bidRequestsCarryTheSettingsAndTargetingTheAppSet() throws Exception {
        // the launcher's CAS.d().p(1): CCPA opted out of sale
        CAS.getSettings().setCcpaStatus(1);
        CAS.getSettings().setUserConsent(2);
        InitManager targeting = CAS.getDefaults();
        targeting.setAge(30);
        targeting.setGender(2);
        CAS.newManagerBuilder().withManagerId(ID).withAdTypes(AdType.Interstitial).initialize(activity);
        BidRequestEncoder encoder = new BidRequestEncoder(activity);

        // writeUser and writeRegs write fields into an object already opened on the JSONStringer,
        // so each is wrapped in object() and endObject() and parsed back for lookup.
        JSONObject user = new JSONObject(encoder.writeUser(new JSONStringer().object()).endObject().toString());
        JSONObject regs = new JSONObject(encoder.writeRegs(new JSONStringer().object()).endObject().toString());
        // The defaults are shared SDK state, so age and gender are reset before the assertions,
        // which could otherwise fail and leave them set for later tests.
        targeting.setAge(0);
        targeting.setGender(0);

        assertEquals("F", user.getString("gender"));
        // Age 30 is sent as a year of birth, the current year minus 30.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, user.getInt("yob"));
        assertEquals(0, user.getJSONObject("ext").getInt("consent"));
        assertEquals("1YY-", regs.getJSONObject("ext").getString("us_privacy"));
        assertEquals(1, regs.getJSONObject("ext").getInt("gdpr"));
        assertFalse(regs.has("coppa"));
    }
}
