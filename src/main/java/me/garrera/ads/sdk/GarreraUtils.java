/*
 * Static helpers for Android ad screens: they read the advertising ID off the main thread, the
 * device's last known location, the app's label and an asset file as text, and they inflate a
 * layout on the UI thread. The ID lookup and the inflation are wrapped as RxJava Observables and
 * combined by getZippedIfaAndVIew. That Observable emits one pair once both sources have produced
 * a value and replays it to later subscribers. The location and ID Observables pass null or the
 * fallback to onNext instead of signalling an error, and then complete.
 */
package me.garrera.ads.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class GarreraUtils {
    /**
     * This call goes to Google Play services and must not run on the main thread; any of the
     * caught failures, or a null info, yields the fallback.
     */
    private static String getAdvertisingId(Activity activity, String fallback) {
        AdvertisingIdClient.Info adInfo = null;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
        } catch (GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException
                | IOException ignore) {
        }

        if (adInfo != null)
            return adInfo.getId();

        return fallback;
    }

    public static String getApplicationName(Activity context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();

        int stringId = applicationInfo.labelRes;

        // A labelRes of 0 means the label was given as a literal rather than a string resource, so
        // the non-localized label is used instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * When promptPermission is true, fine location is requested only if both fine and coarse are
     * denied on Android M or later; the request is not awaited, so the check made at subscription
     * time decides what is emitted.
     */
    public static Observable<Location> getLocationAsObservable(Activity activity, boolean promptPermission) {
        if (promptPermission) {
            if (
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        6969
                );
            }
        }

        final FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);

        // The permission check runs again for each subscriber: with neither permission granted it
        // passes null and completes, otherwise it waits for the fused client's last location, and
        // a failure also becomes null.
        return Observable.create(emitter -> {
            if (
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                emitter.onNext(null);
                emitter.onComplete();
            } else {
                fusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(location -> {
                            emitter.onNext(location);
                            emitter.onComplete();
                        })
                        .addOnFailureListener(e -> {
                            emitter.onNext(null);
                            emitter.onComplete();
                        });
            }
        });
    }

    private static Observable<String> getAdvertisingIdAsObservable(Activity activity, String fallback) {
        return Observable.create(emitter -> {
            // The task runs getAdvertisingId on a background thread and delivers the result to the
            // emitter in onPostExecute; each subscription starts its own task.
            @SuppressWarnings("ConstantConditions") AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return getAdvertisingId(activity, fallback);
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void onPostExecute(String ifa) {
                    emitter.onNext(ifa);
                    emitter.onComplete();
                }
            };

            task.execute();
        });
    }

    private static Observable<View> inflateLayoutAsObservable(Activity activity, int rootId) {
        // Inflation is posted to the UI thread with a null parent, so the view is handed over
        // unattached and without parent layout params.
        return Observable.create(emitter ->
                activity.runOnUiThread(() -> {
                            emitter.onNext(activity.getLayoutInflater().inflate(rootId, null));

                            emitter.onComplete();
                        }
                )
        );
    }

    @SuppressWarnings("WeakerAccess")
    public static class ZippedIfaAndView {
        public final String ifa;
        public final View view;

        ZippedIfaAndView(String ifa, View view) {
            this.ifa = ifa;
            this.view = view;
        }
    }

    /**
     * zip waits for one ID and one view and pairs them through the ZippedIfaAndView constructor;
     * replay(1).autoConnect() starts both sources on the first subscription only and gives the
     * same pair to every later subscriber instead of repeating the lookup and inflation.
     */
    public static Observable<ZippedIfaAndView> getZippedIfaAndVIew(Activity activity, String fallbackIfa, int rootId) {
        return Observable.zip(
                getAdvertisingIdAsObservable(activity, fallbackIfa),
                inflateLayoutAsObservable(activity, rootId),
                ZippedIfaAndView::new
        )
                .replay(1)
                .autoConnect();
    }

    public static final String GARRERA_SDK_BASE_URL = "https://garrera.sdk/";
    public static final String GARRERA_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.86 Safari/537.36";

    /**
     * Lines are appended without their separators, so the result is one joined string; an
     * IOException while opening or reading makes the method return null.
     */
    public static String readTemplate(Activity activity, String filename) {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = activity.getAssets().open(filename);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder result = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            return result.toString();
        } catch (IOException ignore) {
            // do nothing.
        } finally {
            // Both the stream and the reader wrapping it are closed here; an exception while
            // closing is swallowed so it does not replace the value already chosen.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignore) {
                // do nothing.
            }
        }

        return null;
    }

}
