package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backends.StandInServers;

/**
 * Runs the app from its launcher icon under Robolectric against the stand-in servers, as a phone
 * would: each activity that the app starts is created, a Custom Tab is played by fetching its URL at
 * the sign-in stand-in and handing the app's redirect back as the intent the manifest routes, and
 * each screen's visible texts are printed and drawn to a PNG. Used by the start command and by the
 * jobs' tests.
 */
public class AppStart
{
    public final StandInServers servers;
    /** The app's activities in the order they were started; the last one not finished is on screen. */
    public final Map<Activity, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final File screens = new File(System.getProperty("start.screens", "target/screens"));
    private int shots;

    private AppStart(StandInServers servers)
    {
        this.servers = servers;
    }

    private static StandInServers shared;
    private static boolean logPrinted;

    /**
     * Starts the stand-ins once for the app's process and points the app's configuration host at them:
     * ServiceLocator reads it when the application first starts (TestVikiApplication calls this).
     */
    public static synchronized StandInServers startServers() throws IOException
    {
        if (shared == null)
        {
            shared = StandInServers.start(0);
            backends.Ntp.start();
            System.setProperty(StandInServers.CONFIG_HOST_PROPERTY, shared.getBaseUrl());
        }
        return shared;
    }

    /** Taps the launcher icon. */
    public static AppStart launch(StandInServers servers)
    {
        AppStart app = new AppStart(servers);
        // the app turns its log off; the start prints its warnings and errors (-Dstart.log=2 prints all)
        int level = Integer.getInteger("start.log", android.util.Log.WARN);
        if (!logPrinted)
        {
            logPrinted = true;
            logging.Logger.addListener((tag, priority, throwable, format, args) -> {
                if (priority >= level)
                {
                    System.out.println("app " + tag + ": " + format + (args.length > 0 ? " " + java.util.Arrays.toString(args) : "")
                        + (throwable != null ? " " + throwable : ""));
                    if (throwable != null && level < android.util.Log.WARN)
                    {
                        throwable.printStackTrace(System.out);
                    }
                }
            });
        }
        // the phone is on Wi-Fi with internet, as the stand-ins on loopback are reached
        ConnectivityManager connectivity = app.context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // its router gave it an address on the home network (DhcpInfo keeps the first octet in the lowest byte)
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x1701A8C0;
        dhcp.gateway = dhcp.dns1 = dhcp.serverAddress = 0x0101A8C0;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(app.context.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        // and has the name that its owner gave it
        android.provider.Settings.Global.putString(app.context.getContentResolver(), "device_name", "Test phone");
        Intent launcher = app.context.getPackageManager().getLaunchIntentForPackage(app.context.getPackageName());
        app.open(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return app;
    }

    /**
     * Taps the launcher icon and waits for the main screen after the boot, signing in through the browser
     * where the welcome screen asks (a start after an earlier one in the same process is signed in).
     */
    public static AppStart toMainScreen() throws IOException
    {
        AppStart app = launch(startServers());
        if (!app.runUntil(a -> a.visibleTexts().contains("Registration login button") || a.onMainScreen(), 30000))
        {
            throw new AssertionError("no welcome screen: " + app.visibleTexts());
        }
        if (!app.onMainScreen())
        {
            app.click("Registration login button");
        }
        if (!app.runUntil(AppStart::onMainScreen, 60000))
        {
            throw new AssertionError("no main screen: " + app.current() + " " + app.visibleTexts());
        }
        return app;
    }

    private boolean onMainScreen()
    {
        return current() != null && current().getClass().getSimpleName().equals("MainActivity") && !visibleTexts().isEmpty();
    }

    /** Presses the back key on the screen on top. */
    public void back()
    {
        current().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        followStartedActivities();
    }

    public Activity current()
    {
        Activity top = null;
        for (Activity activity : activities.keySet())
        {
            if (!activity.isFinishing() && !activity.isDestroyed())
            {
                top = activity;
            }
        }
        return top;
    }

    /** Lets the app run (its main looper, its clock as real time goes and its threads) until the condition holds; false on timeout. */
    public boolean runUntil(Predicate<AppStart> condition, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            followStartedActivities();
            if (condition.test(this))
            {
                return true;
            }
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    public boolean waitFor(Class<? extends Activity> screen, long timeoutMs)
    {
        return runUntil(app -> screen.isInstance(app.current()), timeoutMs);
    }

    public boolean waitForText(String text, long timeoutMs)
    {
        return runUntil(app -> app.visibleTexts().contains(text), timeoutMs);
    }

    /** The texts that the screen on top shows, top to bottom as laid out. */
    public List<String> visibleTexts()
    {
        List<String> texts = new ArrayList<>();
        Activity top = current();
        if (top != null && top.getWindow() != null)
        {
            collect(top.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts)
    {
        if (!view.isShown())
        {
            return;
        }
        if (view instanceof TextView)
        {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
            {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's name and texts and saves a PNG of it under target/screens; returns the file. */
    public File show(String name)
    {
        Activity top = current();
        System.out.println("== screen " + (++shots) + ": " + name + " (" + (top == null ? "none" : top.getClass().getSimpleName()) + ")");
        for (String text : visibleTexts())
        {
            System.out.println("   " + text.replace('\n', ' '));
        }
        if (top == null)
        {
            return null;
        }
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        screens.mkdirs();
        File png = new File(screens, String.format("%02d-%s.png", shots, name));
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        System.out.println("   saved " + png);
        return png;
    }

    /** Clicks the view that shows the text, as a finger would. */
    public void click(String text)
    {
        View view = find(current().getWindow().getDecorView(), text, true);
        if (view == null)
        {
            throw new AssertionError("no view shows \"" + text + "\" on " + current() + ": " + visibleTexts());
        }
        while (view != null && !view.isClickable())
        {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null || !view.performClick())
        {
            throw new AssertionError("\"" + text + "\" is not clickable");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view with that text, in the view's tree. */
    public static View find(View view, String text)
    {
        return find(view, text, false);
    }

    /** The same, where clickable asks for one that a tap reaches (a list's row, not a heading of the same text). */
    public static View find(View view, String text, boolean clickable)
    {
        if (!view.isShown())
        {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim()) && (!clickable || tappable(view)))
        {
            return view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean tappable(View view)
    {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
        {
            if (v.isClickable())
            {
                return true;
            }
        }
        return false;
    }

    private void followStartedActivities()
    {
        List<Context> starters = new ArrayList<>(activities.keySet());
        starters.add(context);
        for (Context starter : starters)
        {
            Intent next;
            while ((next = starter instanceof Activity ? shadowOf((Activity) starter).getNextStartedActivity()
                    : shadowOf((Application) starter).getNextStartedActivity()) != null)
            {
                if (Intent.ACTION_VIEW.equals(next.getAction()) && next.getData() != null
                        && next.getData().getScheme() != null && next.getData().getScheme().startsWith("http"))
                {
                    browse(next.getData());
                }
                else
                {
                    open(next);
                }
            }
        }
        boolean uncovered = false;
        for (Map.Entry<Activity, ActivityController<? extends Activity>> e : new ArrayList<>(activities.entrySet()))
        {
            if (e.getKey().isFinishing() && !e.getKey().isDestroyed())
            {
                e.getValue().pause().stop().destroy();
                uncovered = true;
            }
        }
        // the screen beneath a closed one comes back to the front (resumed), as on a phone
        Activity top = current();
        if (uncovered && top instanceof LifecycleOwner && !((LifecycleOwner) top).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
        {
            activities.get(top).resume();
        }
    }

    /** Starts the app's activity that the intent names or that the manifest routes it to. */
    public void open(Intent intent)
    {
        ComponentName component = intent.getComponent();
        if (component == null)
        {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null)
            {
                System.out.println("   (no activity takes " + intent + ")");
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try
        {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (Map.Entry<Activity, ActivityController<? extends Activity>> e : activities.entrySet())
        {
            // a single-task activity that runs already takes the intent as a new one, and so does a single-top one
            // asked to clear what stands above it; any other one asked so makes way for a new one
            if (type.isInstance(e.getKey()) && !e.getKey().isFinishing() && (intent.getData() != null || clearTop && singleTop(component)))
            {
                e.getValue().newIntent(intent).resume();
                return;
            }
            if (type.isInstance(e.getKey()) && clearTop)
            {
                e.getKey().finish();
            }
        }
        Activity top = current();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (top != null)
        {
            activities.get(top).pause();
        }
        controller.setup();
        activities.put(controller.get(), controller);
    }

    private boolean singleTop(ComponentName component)
    {
        try
        {
            return context.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /** Plays the browser of a Custom Tab: fetches the page, follows its redirects and hands the app's own back. */
    private void browse(Uri uri)
    {
        System.out.println("   (browser) " + uri);
        try
        {
            URL url = new URL(uri.toString());
            for (int hop = 0; hop < 10; hop++)
            {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (code / 100 != 3 || location == null)
                {
                    System.out.println("   (browser) page " + code + ", no redirect back to the app");
                    return;
                }
                if (!location.startsWith("http"))
                {
                    System.out.println("   (browser) back to the app: " + location);
                    open(new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE));
                    return;
                }
                url = new URL(url, location);
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
