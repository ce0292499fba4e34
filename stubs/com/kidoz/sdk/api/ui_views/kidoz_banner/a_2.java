// Stand-in for the Kidoz SDK's banner listener, under the obfuscated name that the adapters write (not on Maven
// Central; see README): no fill (a()), a failed load (a(message)), loaded (b()) and closed by the user (c()).
package com.kidoz.sdk.api.ui_views.kidoz_banner;

public interface a_2 {
    void a();

    void a(String message);

    void b();

    void c();
}
