package mobi.oblevex.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import mobi.oblevex.app.R;
import mobi.oblevex.app.ui.activities.SplashActivity;

/**
 * Drives the app in Robolectric as a user and the device would: starts screens, follows the
 * screens they open, grants permissions, waits for background work, and reads what a screen shows.
 */
public final class AppDriver {

    private static final long TIMEOUT_MS = 30_000;

    private static Application providersStartedFor;
    private static Application screensOf;

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The device side of the intro video: the media framework reports its size.
     */
    public static void provideIntroVideo() {
        Uri uri = Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.intro_video);
        DataSource source = DataSource.toDataSource(app(), uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        startProviders();
        if (screensOf != app()) {
            // an earlier run's screens belong to an Application that is gone
            screens.clear();
            services.clear();
            screensOf = app();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * The user opens the app from the launcher (or from the link, when not null) and allows storage;
     * returns the intent of the screen that the start-up opens.
     */
    public static Intent start(String link) {
        grantStorage(launch(SplashActivity.class,
                link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        return nextScreen();
    }

    /**
     * Opens the screen that the intent names, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) {
        try {
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user turns the device: the launched screen is made anew, as on a configuration change;
     * returns the new instance.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turn(T screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) return (T) controller.recreate().get();
        }
        throw new IllegalArgumentException(screen + " was not launched here");
    }

    /**
     * Runs the main thread's work while background work goes on, until the condition holds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the next of the app's own screens that the app starts and returns its intent;
     * the system's screens (the permission prompt) are passed over.
     */
    public static Intent nextScreen() {
        Intent[] next = new Intent[1];
        waitUntil("the next screen", () -> {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && app().getPackageName().equals(intent.getComponent().getPackageName())) next[0] = intent;
            return next[0] != null;
        });
        return next[0];
    }

    /**
     * The user answers the storage permission prompt with "allow".
     */
    public static void grantStorage(Activity activity) {
        waitUntil("the storage permission prompt", () -> shadowOf(activity).getLastRequestedPermission() != null);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * The texts that the screen shows, in layout order.
     */
    /** The text of the screen's text view with that id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static final List<ServiceController<?>> services = new ArrayList<>();

    /**
     * Destroys the screens that launch() and follow() opened, as leaving the app would, so that none
     * of them hears the next run's events; a test calls it when it ends.
     */
    public static void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).close();
        screens.clear();
    }

    /**
     * Like waitUntil; meanwhile, as the system would, creates and starts each service that the app
     * asks to start and declares itself (others, such as another package's, are passed over) and
     * destroys those that have stopped themselves. Returns how many it started.
     */
    @SuppressWarnings("unchecked")
    public static int serveUntil(String what, BooleanSupplier condition) {
        int[] started = {0};
        waitUntil(what, () -> {
            services.removeIf(c -> shadowOf(c.get()).isStoppedBySelf() && c.destroy() != null);
            for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
                android.content.pm.ResolveInfo declared = app().getPackageManager().resolveService(intent, 0);
                if (declared == null || !app().getPackageName().equals(declared.serviceInfo.packageName)) continue;
                try {
                    Class<Service> type = (Class<Service>) Class.forName(declared.serviceInfo.name);
                    services.add(Robolectric.buildService(type, intent).create().startCommand(0, ++started[0]));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return condition.getAsBoolean();
        });
        return started[0];
    }

    /**
     * The device starts the content providers that the app's manifest declares, as it does before
     * the app runs (Robolectric leaves them out).
     */
    @SuppressWarnings("unchecked")
    public static void startProviders() {
        if (providersStartedFor == app()) return;
        providersStartedFor = app();
        try {
            for (ProviderInfo provider : app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The WebView's engine, which Robolectric leaves out: requests the page at url and hands the
     * redirect it answers with to the screen's WebViewClient, as the WebView does.
     */
    public static void browse(android.webkit.WebView view, String url) {
        String location;
        try {
            java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            page.setInstanceFollowRedirects(false);
            location = page.getResponseCode() / 100 == 3 ? page.getHeaderField("Location") : null;
            page.disconnect();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (location == null) throw new AssertionError("the page " + url + " does not redirect");
        android.webkit.WebResourceRequest redirect = new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(location); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect)) view.loadUrl(location);
        waitUntil("the page to be handled", () -> true);
    }

    /**
     * The user picks the app target in the system chooser that the app opened: the chooser tells
     * the app which one was picked. Returns the intent that the chooser hands on to target.
     */
    public static Intent choose(android.content.ComponentName target) {
        Intent[] chooser = new Intent[1];
        waitUntil("the chooser", () -> {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null && Intent.ACTION_CHOOSER.equals(intent.getAction())) chooser[0] = intent;
            return chooser[0] != null;
        });
        android.content.IntentSender chosen = chooser[0].hasExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)
                ? chooser[0].getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)
                : chooser[0].getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        try {
            chosen.sendIntent(app(), 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, target), null, null);
        } catch (android.content.IntentSender.SendIntentException e) {
            throw new IllegalStateException(e);
        }
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Opens the screen that caller started last for a result, with caller as its calling activity.
     */
    @SuppressWarnings("unchecked")
    public static Activity followForResult(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        try {
            ActivityController<Activity> screen =
                    Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            shadowOf(screen.get()).setCallingActivity(caller.getComponentName());
            screens.add(screen.setup());
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The system hands the result of a finished screen back to the screen that started it.
     */
    public static void returnResult(Activity finished, Activity caller) {
        waitUntil("the screen to finish", finished::isFinishing);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitUntil("the result to be handled", () -> true);
    }
}
