package com.tormetra.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.file.Paths;
import java.time.Duration;

import apiserver.ApiServer;

/** The host's part in tests: the API server stand-in, the user's Allow on permissions, and the app's start. */
public final class AppHost {
    public static final ApiServer SERVER = new ApiServer(Paths.get("stubs/server"));

    static {
        try {
            System.setProperty("tormetra.api.base", SERVER.start(0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private AppHost() {
    }

    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until the condition holds (background work posts back to it), 10 s at most. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Starts the launcher activity as Android would and follows it to the next activity it opens. */
    public static LeduActivity startApp() throws Exception {
        grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        idle();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        while (next != null && !LeduActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = Shadows.shadowOf(app).getNextStartedActivity();
        }
        LeduActivity main = Robolectric.buildActivity(LeduActivity.class, next).setup().get();
        idle();
        return main;
    }
}
