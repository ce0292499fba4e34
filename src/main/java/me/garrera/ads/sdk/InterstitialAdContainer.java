/*
 * Banner ad container that renders the markup from the parsed server response inside a WebView
 * loaded under the SDK base URL. loadMarkup wraps the markup in a full-screen, centred page and,
 * for fixed-size banners, adds a script that scales the banner to fit. The WebViewClient reports
 * the load once that base page finishes. It sends every other navigation to an external browsable
 * activity and counts it as a click while the ad is showing. Loading, showing and the shared
 * fields come from BaseAdContainer.
 */
package me.garrera.ads.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import me.garrera.ads.sdk.System.BaseAdContainer;
import me.garrera.ads.sdk.System.ResponseReader;

public class InterstitialAdContainer extends BaseAdContainer {
    private WebViewClient webViewClient = new WebViewClient() {
        // Returns false to let the WebView load the URL itself (the base page, or when no activity
        // can open it) and true once an external activity has taken it.
        private boolean handleOverrideUrl(WebView webView, String url) {
            if (url.equals(GarreraUtils.GARRERA_SDK_BASE_URL)) {
                return false;
            }

            // A click is tracked only while the ad is showing, so navigations before show are not
            // counted.
            if (showing) {
                trackerClick.call(okHttpClient);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onLoad fires only when the base page finishes and only if a response with markup is
            // present; finished loads of other URLs are ignored.
            if (url.equals(GarreraUtils.GARRERA_SDK_BASE_URL)) {
                if (parsedResponse != null && parsedResponse.adm != null) {
                    adEvents.onLoad();
                }
            }
        }

        // This override and the next cover both the request-based callback of API 24 and later and
        // the older string form, and both feed handleOverrideUrl.
        @Override
        @RequiresApi(api = Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return handleOverrideUrl(webView, request.getUrl().toString());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return handleOverrideUrl(webView, url);
        }
    };

    public InterstitialAdContainer(@NonNull Activity activity, @NonNull String appKey, @NonNull String adUnitId) {
        super(activity, appKey, adUnitId);
    }

    @Override
    protected void loadMarkup(WebView webView, ResponseReader.ParsedResponse parsedResponse) {
        configureWebView();

        int bannerWidth = parsedResponse.bannerWidth;
        int bannerHeight = parsedResponse.bannerHeight;
        boolean bannerAdaptive = parsedResponse.bannerAdaptive;
        String adm = parsedResponse.adm;

        String containerStyle = "";

        // Adaptive banners get no fixed size and no resize script, so they take whatever space the
        // flex body gives them.
        if (!bannerAdaptive) {
            containerStyle += "width: " + bannerWidth + "px; ";
            containerStyle += "height: " + bannerHeight + "px;";
        }

        containerStyle += "padding: 0; ";
        containerStyle += "border: 0; ";
        containerStyle += "margin: 0;";

        String bannerResizeFn = "(function(){";
        bannerResizeFn += "var containerWidth = " + bannerWidth + ";";
        bannerResizeFn += "var containerHeight = " + bannerHeight + ";";
        bannerResizeFn += "var container = document.getElementById('garrera-container');";
        bannerResizeFn += "function handleResize() {";
        bannerResizeFn += "   var bodyWidth = document.body.clientWidth;";
        bannerResizeFn += "   var bodyHeight = document.body.clientHeight;";
        // The smaller ratio is used so the whole banner fits: a 320x50 banner in a 360x640 body
        // gives min(1.125, 12.8) = 1.125.
        bannerResizeFn += "   var scale = Math.min(bodyWidth/containerWidth, bodyHeight/containerHeight);";
        bannerResizeFn += "   container.style.transform = 'scale('+scale+')';";
        bannerResizeFn += "}";
        bannerResizeFn += "window.addEventListener('resize', handleResize);";
        bannerResizeFn += "handleResize();";
        bannerResizeFn += "})();";

        String bannerResizeScript = bannerAdaptive ? "" : "<script>" + bannerResizeFn + "</script>";

        String adMarkup = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\"></head><body style=\"display: flex; justify-content: center; align-items: center;width: 100vw; height: 100vh;padding: 0; border: 0; margin: 0;\">"
                + "<div id=\"garrera-container\" style=\"" + containerStyle + "\">"
                + adm
                + "</div>" + bannerResizeScript + "</body></html>";

        // The base URL lets relative links in the markup resolve against it and lets the client
        // recognise the base page in onPageFinished.
        webView.loadDataWithBaseURL(GarreraUtils.GARRERA_SDK_BASE_URL, adMarkup, "text/html", null, null);
    }

    @Override
    protected boolean checkValidBannerType(int type) {
        // Only the BANNER type is accepted by this container.
        return type == GarreraAdsType.BANNER.getValue();
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return webViewClient;
    }
}
