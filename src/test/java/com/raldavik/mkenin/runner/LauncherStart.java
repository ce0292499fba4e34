package com.raldavik.mkenin.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.cleversolutions.ads.bidding.BidItem;
import com.cleversolutions.bidding.server.LocalBidder;
import com.cleversolutions.internal.RemoteSettingsLoader;
import com.cleversolutions.settings.server.RemoteSettingsServer;
import com.google.android.gles_jni.FakeGL;
import com.raldavik.mkenin.runner.handlers.StateStack;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (the README's start command): launches AndroidLauncher under Robolectric as a device would, gives it a
 * surface of -Dstart.size (default 480x800) with the GL stand-in, then drives its frames for -Dstart.seconds
 * (default 10) at up to 60 a second while the main looper follows the same clock, delivers the taps of -Dstart.taps
 * ("x,y@seconds;...": surface pixels from the top left, seconds from the first frame; each a press and a release
 * 50 ms later, or the given seconds later with "x,y@seconds+held"; fingers may be down together; "back@seconds" presses
 * the back key, "restart@seconds" closes the app and opens it again), and prints the Android log and each change of
 * the screen on top. The ad-mediation SDK gets its settings from the settings server stand-in serving
 * stubs/com/cleversolutions/settings/server, unless -Dcas.settings.server names another server (or none, when empty),
 * and its bid requests go to the bidder stand-in bidding the prices of
 * stubs/com/cleversolutions/bidding/server/bids.txt, unless -Dcas.bidder.server names another. An activity that the
 * launcher starts for a result (sign-in, leaderboard) is answered as a user backing out of it: cancelled. Its name
 * keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
    /**
     * Short names of the state classes as they are printed. Other classes print their simple name.
     */
    static final Map<String, String> SCREENS = Map.of("LoadingState", "Loading", "MenuScreen", "Menu",
            "LevelsScreen", "Levels", "PlayState", "Play", "ShopScreen", "Shop", "LuckySpinState", "LuckySpin");

    /**
     * One press or one release. finger is shared by a press and its release, and hold is the
     * seconds between them.
     */
    record Touch(double at, boolean down, float x, float y, int finger, double hold) {
    }

    final GL10 gl10 = FakeGL.gl10();
    ActivityController<AndroidLauncher> controller;
    AndroidLauncher launcher;
    AndroidGraphics graphics;
    long startNanos;
    /**
     * The main looper's clock in ms since the first frame. frame() brings it up to the wall clock.
     */
    long looperMillis;
    final List<IntentForResult> startedForResult = new ArrayList<>();

    @Test
    public void start() throws Exception {
        String[] size = System.getProperty("start.size", "480x800").split("x");
        double seconds = Double.parseDouble(System.getProperty("start.seconds", "10"));
        List<Touch> touches = new ArrayList<>();
        List<String[]> presses = new ArrayList<>();   // "back@seconds" and "restart@seconds"
        for (String tap : System.getProperty("start.taps", "").split(";")) {
            if (tap.isBlank())
                continue;
            String[] point = tap.trim().split("[,@+]");
            if (point[0].equals("back") || point[0].equals("restart")) {
                presses.add(point);
                continue;
            }
            float x = Float.parseFloat(point[0]), y = Float.parseFloat(point[1]);
            double at = Double.parseDouble(point[2]), hold = point.length > 3 ? Double.parseDouble(point[3]) : 0.05;
            // finger is this press's index in touches, so the ids are unique and the release below
            // reuses the same one.
            touches.add(new Touch(at, true, x, y, touches.size(), hold));
            touches.add(new Touch(at + hold, false, x, y, touches.size() - 1, hold));
        }
        // List.sort is stable, so with a hold of 0 the press still comes before its release.
        touches.sort((a, b) -> Double.compare(a.at, b.at));
        presses.sort((a, b) -> Double.compare(Double.parseDouble(a[1]), Double.parseDouble(b[1])));

        // Only when the property is unset. An empty value given on the command line is kept and
        // means no server.
        if (System.getProperty(RemoteSettingsLoader.SERVER_PROPERTY) == null) {
            File settings = new File("stubs/com/cleversolutions/settings/server");
            System.setProperty(RemoteSettingsLoader.SERVER_PROPERTY, RemoteSettingsServer.serveFolder(0, settings).getUrl());
        }
        if (System.getProperty(BidItem.BIDDER_PROPERTY) == null) {
            File bids = new File("stubs/com/cleversolutions/bidding/server/bids.txt");
            System.setProperty(BidItem.BIDDER_PROPERTY, LocalBidder.serveFile(0, bids).getUrl());
        }
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        launch(width, height);
        // Empty, so the first screen is always printed, since screenOnTop never returns an empty
        // name.
        String screen = "";
        long downTime = 0;
        List<Touch> fingers = new ArrayList<>();
        int next = 0, nextPress = 0, toasts = 0;
        // Starts after the launch, so tap times and elapsed() count from the first frame.
        startNanos = System.nanoTime();
        for (long frame = 0; elapsed() < seconds && !launcher.isFinishing(); frame++) {
            for (; next < touches.size() && touches.get(next).at <= elapsed(); next++) {
                Touch touch = touches.get(next);
                if (touch.down) {
                    // All events of a gesture carry the first finger's press time, until every
                    // finger is up again.
                    if (fingers.isEmpty())
                        downTime = SystemClock.uptimeMillis();
                    fingers.add(touch);
                    System.out.printf(touch.hold > 0.05 ? "%7.2fs hold %.0f,%.0f for %.2fs%n" : "%7.2fs tap %.0f,%.0f%n", elapsed(), touch.x, touch.y, touch.hold);
                }
                // The released finger is still in the list here: a pointer-up event must include
                // the pointer that goes up.
                touch(downTime, fingers, touch);
                if (!touch.down)
                    fingers.removeIf(finger -> finger.finger == touch.finger);
            }
            for (; nextPress < presses.size() && Double.parseDouble(presses.get(nextPress)[1]) <= elapsed(); nextPress++) {
                System.out.printf("%7.2fs %s%n", elapsed(), presses.get(nextPress)[0]);
                if (presses.get(nextPress)[0].equals("back"))
                    back();
                else {  // the app closed and opened again, its saved data kept
                    stop();
                    launch(width, height);
                }
            }
            // Only the activities started during this frame get printed.
            int started = startedForResult.size();
            frame();
            for (IntentForResult result : startedForResult.subList(started, startedForResult.size()))
                System.out.printf("%7.2fs started for result %d: %s, back: cancelled%n", elapsed(), result.requestCode,
                        result.intent);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.printf("%7.2fs toast: %s%n", elapsed(), ShadowToast.getTextOfLatestToast());
            }
            String now = screenOnTop();
            if (!now.equals(screen))
                System.out.printf("%7.2fs screen: %s%n", elapsed(), screen = now);
            // Due times are absolute from the first frame. After a slow frame, the next ones run
            // without sleeping until they catch up.
            pace(frame + 1);
        }
        System.out.printf("%7.2fs %s%n", elapsed(), launcher.isFinishing() ? "the activity finished" : "stopped");
        stop();
    }

    /** Closes the activity, unless the game already finished it (its pause would wait for a render thread). */
    void stop() {
        if (!launcher.isFinishing())
            controller.pause().stop().destroy();
    }

    /** Creates the activity with the Android log on System.out, then gives it the GL stand-in and a surface. */
    void launch(int width, int height) {
        ShadowLog.stream = System.out;
        // libGDX music is a MediaPlayer, whose Robolectric shadow takes only data sources it is told of
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        graphics.setGL20(FakeGL.gl20());
        // The surface is created before it is changed, the order in which a GL view's renderer is
        // called on a device.
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, width, height);
    }

    /** Seconds since the first frame. */
    double elapsed() {
        return (System.nanoTime() - startNanos) / 1e9;
    }

    /** One frame, then the main looper's tasks up to now; then answers each activity started for a result. */
    void frame() {
        graphics.onDrawFrame(gl10);
        long now = (System.nanoTime() - startNanos) / 1_000_000;
        // Idles the main looper by the wall time passed since the last frame, never by a negative
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - looperMillis)));
        looperMillis = Math.max(looperMillis, now);
        for (IntentForResult started; (started = shadowOf(launcher).getNextStartedActivityForResult()) != null; ) {
            // A negative request code starts an activity with no result wanted, so there is
            // nothing to answer.
            if (started.requestCode < 0)
                continue;
            startedForResult.add(started);
            shadowOf(launcher).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        }
    }

    /** Waits until the given number of frames is due, at 60 a second from the first. */
    void pace(long frames) {
        // For example, frames = 120 is due 2 s after startNanos. A wait of zero or less means the
        // frame is late, so there is no sleep.
        long wait = startNanos + frames * 1_000_000_000L / 60 - System.nanoTime();
        try {
            if (wait > 0)
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
        } catch (InterruptedException e) {
            // Keeps the interrupt visible to the caller instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }

    /** Presses the device's back key and lets it go. */
    void back() {
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Hands the surface a touch event at surface pixels from the top left. */
    void touch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Hands the surface the press or the release of one finger, with all the fingers down at that time. */
    void touch(long downTime, List<Touch> fingers, Touch changed) {
        int count = fingers.size(), index = 0;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = fingers.get(i).finger;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = fingers.get(i).x;
            points[i].y = fingers.get(i).y;
            points[i].pressure = 1;
            if (fingers.get(i).finger == changed.finger)
                index = i;
        }
        // For example, the second of two fingers lifting gives ACTION_POINTER_UP (6) | 1 << 8 =
        // 0x106. A lone finger uses plain DOWN or UP.
        int action = count == 1 ? (changed.down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP)
                : (changed.down ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP) | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Pointer ids are the fingers' numbers, so a finger keeps its id while others go down and
        // up.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The state on top of the game's state stack, or null. */
    static Object topState(RunnerGame game) throws ReflectiveOperationException {
        // Reads the private stack by reflection, so renaming the field breaks this lookup.
        Field states = StateStack.class.getDeclaredField("states");
        states.setAccessible(true);
        Stack<?> stack = (Stack<?>) states.get(game.gameLoop);
        return stack.isEmpty() ? null : stack.peek();
    }

    /**
     * The top state of the game's state stack, the dialogs (graph groups) open on its stages, and the launcher's views
     * over it: the banner when shown, and an Android dialog when open.
     */
    String screenOnTop() throws Exception {
        RunnerGame game = launcher.gameCore;
        if (game == null || game.gameLoop == null)
            return "(no state)";
        Object top = topState(game);
        if (top == null)
            return "(no state)";
        List<String> dialogs = new ArrayList<>();
        // Stage fields are gathered over the class and its superclasses, up to Object.
        for (Class<?> type = top.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Stage.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    Stage stage = (Stage) field.get(top);
                    if (stage != null)
                        dialogs(stage.getRoot(), dialogs);
                }
            }
        }
        if (launcher.bannerView != null && launcher.bannerView.isShown())
            dialogs.add(launcher.bannerView.getChildCount() == 0 ? "banner (no ad)" : "banner");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            dialogs.add(dialog instanceof AlertDialog ? "dialog \"" + shadowOf((AlertDialog) dialog).getMessage() + "\""
                    : dialog.getClass().getSimpleName());
        String name = SCREENS.getOrDefault(top.getClass().getSimpleName(), top.getClass().getSimpleName());
        return dialogs.isEmpty() ? name : name + " + " + String.join(", ", dialogs);
    }

    static void dialogs(Group group, List<String> out) {
        for (Actor actor : group.getChildren()) {
            // A hidden group hides its children too. Actors that are not groups are skipped.
            if (!actor.isVisible() || !(actor instanceof Group))
                continue;
            Class<?> type = actor.getClass();
            // An anonymous class has no simple name, so it goes by the class it extends.
            while (type.isAnonymousClass())
                type = type.getSuperclass();
            // Only groups of the graph package count as dialogs. The recursion also lists dialogs
            // nested in others.
            if (type.getPackage().getName().equals("com.raldavik.mkenin.runner.graph"))
                out.add(type.getSimpleName());
            dialogs((Group) actor, out);
        }
    }
}
