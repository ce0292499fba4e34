/*
 * Full-screen host for an ad view, coordinated with the rest of the SDK only through EventBus
 * messages keyed by the id passed in the launching intent. On create it registers and posts a
 * CreatedEvent. A matching SetViewEvent installs the supplied view and wires its close button, a
 * matching FinishEvent closes the screen, and onDestroy unregisters before posting a ClosedEvent.
 * Events carrying any other id are ignored.
 */
package me.garrera.ads.sdk;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InterstitialAdActivity extends AppCompatActivity {

    public static class SetViewEvent {
        public final String id;
        public final View view;

        public SetViewEvent(String id, View view) {
            this.id = id;
            this.view = view;
        }
    }

    public static class CreatedEvent {
        public final String id;

        public CreatedEvent(String id) {
            this.id = id;
        }
    }

    public static class ClosedEvent {
        public final String id;

        public ClosedEvent(String id) {
            this.id = id;
        }
    }

    public static class FinishEvent {
        public final String id;

        public FinishEvent(String id) {
            this.id = id;
        }
    }

    public static final String EXTRA_ID = "id";

    private String adId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        adId = getIntent().getStringExtra(EXTRA_ID);

        // WebView remote debugging is switched on only for debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        EventBus.getDefault().post(new CreatedEvent(adId));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new ClosedEvent(adId));

        super.onDestroy();
    }

    /**
     * Back presses are swallowed, so the screen can only be left through the close button or a
     * FinishEvent.
     */
    @Override
    public void onBackPressed() {
        // no-op
    }

    @Subscribe
    public void onFinishEvent(FinishEvent event) {
        if (event.id.equals(adId))
            finish();
    }

    @Subscribe
    public void onSetViewEvent(SetViewEvent event) {
        if (event.id.equals(adId)) {
            // The supplied view must contain an ImageButton with id close, which is looked up only
            // after it becomes the content view.
            setContentView(event.view);
            ((ImageButton) findViewById(R.id.close)).setOnClickListener(v -> this.finish());
        }
    }
}
