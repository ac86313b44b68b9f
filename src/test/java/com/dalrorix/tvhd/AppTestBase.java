/*
 * Base class for Robolectric tests that run the app end to end. startHost prepares ApiStandIn,
 * storage and media before each test. Subclasses call startApp, then pump or waitUntil, and
 * stopHost tears down whatever was launched. pump does Android's part by hand: it advances the
 * main looper, builds each activity and service the app asked for, destroys finishing activities
 * and fires surface callbacks. The activities, services and otherIntents lists record in order
 * what was launched, and top reads the newest live activity.
 */
package com.dalrorix.tvhd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrorix.tvhd.activity.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

/**
 * Runs the app as Android would under Robolectric: the API stand-in up, storage granted and
 * mounted, every activity and service the app starts launched, the main looper kept going.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    protected final List<ServiceController<? extends Service>> services = new ArrayList<>();
    protected final List<Intent> otherIntents = new ArrayList<>();
    /**
     * The set is keyed by identity, so each callback receives surfaceCreated once for the whole
     * test, even if it overrides equals.
     */
    private final Set<SurfaceHolder.Callback> createdSurfaces = Collections.newSetFromMap(new IdentityHashMap<>());

    @Before
    public void startHost() {
        ApiStandIn.start(Integer.getInteger("http.proxyPort"));
        ApiStandIn.reset();
        // Utils.getStartBean prefers this static over the stored preference, so it is cleared here
        // to stop one test's config from leaking into the next.
        StartActivity.startBean = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        // Every source the MediaPlayer shadow opens reports a duration of 3,600,000 ms (one hour)
        // and a preparation delay of 10 ms, so streams prepare and keep playing unless a test
        // replaces this provider.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 10));
    }

    @After
    public void stopHost() {
        // Activities that pump has already destroyed are skipped, so each activity goes through
        // destroy only once.
        for (ActivityController<? extends Activity> c : activities) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected StartActivity startApp() {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        activities.add(c);
        return c.get();
    }

    /** One step of Android's part: run the main looper for a while and launch what was started. */
    @SuppressWarnings("unchecked")
    protected void pump() {
        // Each pump advances 50 ms of main-looper time. waitUntil adds 20 ms of real sleep between
        // pumps, so looper time and wall time advance separately.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            // Implicit intents have no class to build, so they are only recorded in otherIntents
            // for later inspection.
            if (component == null) {
                otherIntents.add(intent);
                continue;
            }
            activities.add(Robolectric.buildActivity((Class<? extends Activity>) load(component), intent).setup());
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) load(intent.getComponent());
            // A start request for a service class that is already running is dropped, so
            // onStartCommand runs once per instance.
            boolean running = services.stream().anyMatch(s -> s.get().getClass() == cls);
            if (!running) {
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ComponentName component = intent.getComponent();
            // Each running service whose class name matches the stopped component is destroyed and
            // removed.
            services.removeIf(s -> {
                boolean stop = s.get().getClass().getName().equals(component.getClassName());
                if (stop) {
                    s.destroy();
                }
                return stop;
            });
        }
        // Finishing activities are destroyed here, which is the step Android would take after
        // finish. Live activities are searched for SurfaceViews on every pump, which catches
        // surfaces added since the last pump.
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            } else if (!c.get().isDestroyed()) {
                createSurfaces(c.get().getWindow().getDecorView());
            }
        }
    }

    /** Android creates a shown SurfaceView's surface and tells its callbacks once. */
    private void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                // The callback list is copied before the loop because surfaceCreated may add or
                // remove callbacks during iteration.
                if (createdSurfaces.add(callback)) {
                    callback.surfaceCreated(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Class<?> load(ComponentName component) {
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest live activity, or null. */
    protected Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T waitFor(Class<T> cls) {
        pump();
        // The class must match exactly, so a subclass of cls does not count. The wait gives up
        // after 20 seconds.
        waitUntil(() -> top() != null && top().getClass() == cls, 20000);
        return (T) top();
    }

    protected void waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition that is already true
            // returns without any pump. Otherwise each round pumps once and sleeps 20 ms.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
