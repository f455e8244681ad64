// The device's part (Robolectric is the host): installs the stand-ins as a device would have them
// (the modes-service app with its service bound, a Settings app and a browser) and does what
// Android does that Robolectric leaves out: it starts the services and the activities that the app
// asks for, stops a service that stops itself, idles the main looper, sends the system's
// broadcasts, and tells what the screen shows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.opera.max.global.sdk.OperaMaxClient;
import com.opera.max.global.sdk.modes.ModesService;
import com.samsung.android.app.sprotect.Utils.SaLogging;
import com.samsung.android.app.sprotect.securewifi.SecureWifiService;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public final class Device {
    public static final String MODES_PACKAGE = "com.opera.max.oem";
    public static final ComponentName MODES_SERVICE =
            new ComponentName(MODES_PACKAGE, "com.opera.max.global.sdk.modes.ModesService");
    private static final ComponentName MODES_ACTIVITY =
            new ComponentName(MODES_PACKAGE, "com.opera.max.ui.v2.MainActivity");

    public final Application app = RuntimeEnvironment.getApplication();
    /** The modes-service app's service, or null when that app is not installed. */
    public final ModesService modes;
    /** The activities of other apps that the app opened, in order. */
    public final List<Intent> opened = new ArrayList<>();
    /** The texts of the toasts shown, in order. */
    public final List<String> toasts = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int toastsSeen;

    /** The device of the last test in this sandbox, whose services' timers still run. */
    private static Device last;

    public Device(boolean withModesApp) {
        if (last != null) {
            last.killProcess();
        }
        last = this;
        newProcess();
        PackageManager pm = app.getPackageManager();
        try {
            String[] permissions = pm.getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Starting an activity that no app has fails, and unbinding calls no onServiceDisconnected,
        // as on a device.
        shadowOf(app).checkActivities(true);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        installApp(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName())),
                new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
        installApp(new Intent(Intent.ACTION_VIEW, Uri.parse(ModesService.TERMS_LINK)),
                new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        installApp(new Intent(Intent.ACTION_VIEW, Uri.parse(ModesService.PRIVACY_LINK)),
                new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        setWifiEnabled(true);
        if (withModesApp) {
            PackageInfo info = new PackageInfo();
            info.packageName = MODES_PACKAGE;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = MODES_PACKAGE;
            info.applicationInfo.enabled = true;
            shadowOf(pm).installPackage(info);
            shadowOf(pm).addActivityIfNotPresent(MODES_ACTIVITY);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(MODES_ACTIVITY, launcher);
            shadowOf(pm).addServiceIfNotPresent(MODES_SERVICE);
            Intent bind = new Intent().setComponent(MODES_SERVICE);
            modes = Robolectric.buildService(ModesService.class, bind).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, MODES_SERVICE, modes.onBind(bind));
        } else {
            modes = null;
        }
        // Binding to a service that is not installed fails, as on a device.
        for (String modesPackage : new String[] {MODES_PACKAGE, "com.opera.max", "com.opera.max.global"}) {
            if (withModesApp && modesPackage.equals(MODES_PACKAGE)) {
                continue;
            }
            shadowOf(app).declareComponentUnbindable(new ComponentName(modesPackage, MODES_SERVICE.getClassName()));
        }
    }

    /**
     * The process dies: the timer threads of its services stop, and no lifecycle call is made. A
     * tick that a timer posted after Robolectric reset the looper for this test dies with it, so
     * that the dead service does not handle it here.
     */
    private void killProcess() {
        for (ServiceController<? extends Service> controller : services.values()) {
            Field[] fields = controller.get().getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getType() == Timer.class) {
                    ((Timer) ReflectionHelpers.getField(controller.get(), field.getName())).cancel();
                }
            }
            for (Field field : fields) {
                if (Handler.class.isAssignableFrom(field.getType())) {
                    ((Handler) ReflectionHelpers.getField(controller.get(), field.getName())).removeCallbacksAndMessages(null);
                }
            }
        }
    }

    /**
     * A new process starts with the app's static state fresh; Robolectric keeps it from the last
     * test in the same sandbox.
     */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(OperaMaxClient.class, "instance", null);
        ReflectionHelpers.setStaticField(SecureWifiService.class, "isRunning", false);
        ReflectionHelpers.setStaticField(SaLogging.class, "savedLogs", new ArrayList<>());
        ReflectionHelpers.setStaticField(SaLogging.class, "mCurrentSavedCount", 0);
        ReflectionHelpers.setField(SamsungAnalytics.getInstance(), "configuration", null);
    }

    private void installApp(Intent intent, ComponentName component) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = component.getPackageName();
        info.activityInfo.name = component.getClassName();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = component.getPackageName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Starts the app from the launcher, as the user does. */
    public Activity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity launch(Intent intent) {
        Activity activity = startActivity(intent);
        settle();
        return activity;
    }

    private Activity startActivity(Intent intent) {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(appClass(resolve(intent), Activity.class), intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** The activity on top, or null when none is open. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i).get();
            }
        }
        return null;
    }

    /** The running service of that class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Runs what is due on the main looper and carries out what the app asked of the system,
     * until nothing is left: the services and activities it started, the services that stopped.
     */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            collectToasts();
            boolean busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy |= startService(intent);
            }
            // Robolectric hands the started activities back newest first.
            List<Intent> started = new ArrayList<>();
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(0, intent);
            }
            for (Intent activity : started) {
                busy = true;
                if (app.getPackageName().equals(packageOf(activity))) {
                    startActivity(activity);
                } else {
                    opened.add(activity);
                }
            }
            for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    services.remove(controller.get().getClass().getName());
                    controller.destroy();
                    busy = true;
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    activities.remove(controller);
                    controller.pause().stop().destroy();
                    busy = true;
                }
            }
            if (!busy) {
                return;
            }
        }
        throw new IllegalStateException("the app does not settle");
    }

    /** Settles until the app's background work (an AsyncTask, say) has brought the condition about. */
    public void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there");
        }
    }

    /** Lets time pass on the device clock, running what falls due. */
    public void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** Sends a broadcast as the system does and lets it be handled. */
    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        settle();
    }

    public void setWifiEnabled(boolean enabled) {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
    }

    /** The user turns Wi-Fi on or off: the state changes and the system says so. */
    public void switchWifi(boolean enabled) {
        setWifiEnabled(enabled);
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
    }

    /** The user picks another language: running services are told, then every app. */
    public void changeLocale(Locale locale) {
        RuntimeEnvironment.setQualifiers(locale.getLanguage() + "-r" + locale.getCountry());
        Configuration configuration = app.getResources().getConfiguration();
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.get().onConfigurationChanged(configuration);
        }
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
    }

    /** Sends a notification action's or content's PendingIntent, as a tap in the shade does. */
    public void tap(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    public Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The texts a notification shows: its custom big view if it has one, else its title and text. */
    public String describe(Notification notification) {
        StringBuilder out = new StringBuilder();
        RemoteViews views = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
        if (views != null) {
            describe(views.apply(app, new FrameLayout(app)), out);
        } else {
            out.append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append('\n')
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                out.append('(').append(action.title).append(") ");
            }
        }
        return out.toString().replaceAll(" +\n", "\n").trim();
    }

    /** What the screen shows: the top activity, a dialog over it, the toasts and the notifications. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        if (top != null) {
            out.append("== ").append(top.getClass().getSimpleName()).append(" ==\n");
            describe(top.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog --\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        for (String toast : toasts) {
            out.append("toast: ").append(toast).append('\n');
        }
        toasts.clear();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append("notification: ").append(describe(notification).replace("\n", " | ")).append('\n');
        }
        return out.toString().replaceAll(" +\n", "\n");
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Switch) {
            out.append(((Switch) view).isChecked() ? "[on]" : "[off]");
            out.append(view.isEnabled() ? "" : "(locked)").append(' ');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append(text).append(view instanceof Button ? " [button] " : "  ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean row = group instanceof LinearLayout
                    && ((LinearLayout) group).getOrientation() == LinearLayout.HORIZONTAL;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
                if (!row && out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                    out.append('\n');
                }
            }
        }
    }

    private void collectToasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            toasts.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen)), "text")));
        }
    }

    private boolean startService(Intent intent) {
        if (!app.getPackageName().equals(packageOf(intent))) {
            return false;
        }
        Class<? extends Service> type = appClass(intent.getComponent(), Service.class);
        ServiceController<? extends Service> controller = services.get(type.getName());
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            services.put(type.getName(), controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
        return true;
    }

    private String packageOf(Intent intent) {
        ComponentName component = resolve(intent);
        return component == null ? null : component.getPackageName();
    }

    private ComponentName resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private <T> Class<? extends T> appClass(ComponentName component, Class<T> kind) {
        try {
            return Class.forName(component.getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
