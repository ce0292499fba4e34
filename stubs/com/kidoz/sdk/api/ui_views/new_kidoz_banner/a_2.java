// Stand-in for the Kidoz SDK's banner positions, under the obfuscated name that the adapters write (not on Maven
// Central; see README).
package com.kidoz.sdk.api.ui_views.new_kidoz_banner;

public enum a_2 { TOP_CENTER, BOTTOM_CENTER }
