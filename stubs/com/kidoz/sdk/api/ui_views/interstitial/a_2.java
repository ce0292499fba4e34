// Stand-in for the Kidoz SDK's interstitial listeners, under the obfuscated name that the adapters write (not on Maven
// Central; see README): a_3 hears the ad's load failure (a), no offers (b), opening (e), readiness (f) and closing (g);
// b hears the reward (c) and its start (d).
package com.kidoz.sdk.api.ui_views.interstitial;

public class a_2 {
    public interface a_3 {
        void a();

        void b();

        void e();

        void f();

        void g();
    }

    public interface b {
        void c();

        void d();
    }
}
