/*
 * Plays the app inside Robolectric without any checks. setUpHost prepares locale, system
 * properties, network, Wi-Fi scan results, the DVB provider and an HTTP proxy from -D properties.
 * The launcher intent opens the first activity, then each key from -Dkeys is pressed on the top
 * window, and settle runs looper, clock and threads until things stay quiet. An explicit stack of
 * ActivityControllers models the task: follow pushes in-package activities the app starts, prints
 * intents for other apps, pops finished activities and resumes the one below, and show prints the
 * screen after each key.
 */
package net.pelbetro.fti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.ethernet.EthernetManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import com.dorbelia.delivery.dvbs.DTVProviderStub;

import net.pelbetro.fti.weather.stub.WeatherServer;

/**
 * The start: Robolectric plays the box. It opens the launcher activity, presses the keys of
 * -Dkeys on the window on top and prints each screen, and what the app sends to other apps.
 * Not a test (no checks); run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Used both to find the launch intent and to decide whether a started activity is opened here
     * or only printed.
     */
    private static final String PKG = "net.pelbetro.fti";
    /**
     * Newest activity on top via push and peek; the top one receives keys and is printed.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Broadcasts sent by answerWifi on the app's behalf; follow leaves these out of its printout.
     */
    private final List<Intent> hostBroadcasts = new ArrayList<>();
    private Application app;
    /**
     * Counters of broadcasts, toasts and log lines already printed, so that each one appears once.
     */
    private int broadcastsSeen = 0;
    private int toastsSeen = 0;
    private int logsSeen = 0;
    /** The box's stand-ins, whose log lines the start shows. */
    private static final List<String> STAND_INS = Arrays.asList(
            "InnoControlApi", "DisplayManager", "EthernetManager", "DTVFunctionSetting", "DTVFunctionSearch");
    /**
     * False only for -Dlink=down; a down link also makes answerWifi send no answer.
     */
    private boolean linkUp;
    private ConnectivityManager connectivity;
    private WifiManager wifi;
    /**
     * Expected key per SSID from -Dwifi; an empty key accepts whatever the app supplies.
     */
    private final Map<String, String> keys = new HashMap<>();
    /**
     * Compared by identity, so each enable call is answered only once.
     */
    private Pair<Integer, Boolean> lastEnabled;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setUpHost();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(PKG);
        open(launch);
        settle();
        show("start");
        // Keys are KEYCODE_ names without the prefix, e.g. -Dkeys="DPAD_DOWN ENTER BLUE". An unset
        // property yields one empty string, which is skipped.
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (key.isEmpty()) continue;
            press(key);
            settle();
            // An empty stack means every activity has finished, so remaining log lines are printed
            // along with any background package the ActivityManager shadow reports.
            if (stack.isEmpty()) {
                System.out.println("[" + key + "] == the app has closed");
                showStandIns();
                String restarted = shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage();
                if (restarted != null) System.out.println("  -> restarted " + restarted);
                return;
            }
            show(key);
        }
    }

    private void setUpHost() throws Exception {
        String locale = System.getProperty("locale");
        if (locale != null) {
            String[] p = locale.split("_");
            // de_DE gives language and country; a value without an underscore sets the language
            // only.
            Locale.setDefault(p.length > 1 ? new Locale(p[0], p[1]) : new Locale(p[0]));
        }
        String buyer = System.getProperty("buyer");
        if (buyer != null) ShadowSystemProperties.override("ro.buyer.name", buyer);
        // The stand-ins' own settings: every -Dstub.* goes through as it is.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("stub.")) ShadowSystemProperties.override(name, System.getProperty(name));
        }
        ShadowContextImpl base = Shadow.extract(app.getBaseContext());
        base.setSystemService("ethernet", new EthernetManager(app));
        linkUp = !"down".equals(System.getProperty("link", "up"));
        connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                linkUp ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, linkUp));
        // -Dwifi=NAME:SECURITY:KEY,... : the access points in the air (SECURITY is OPEN, WEP, WPA or WPA2).
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> air = new ArrayList<>();
        for (String ap : System.getProperty("wifi", "").split(",")) {
            if (ap.isEmpty()) continue;
            // Appending two colons guarantees three fields, and the -1 limit keeps empty ones:
            // "Home:WPA2" gives Home, WPA2 and an empty key.
            String[] f = (ap + "::").split(":", -1);
            ScanResult r = new ScanResult();
            r.SSID = f[0];
            // BSSIDs differ only in their last byte, which is the access point's position in the
            // list.
            r.BSSID = String.format("02:00:00:00:00:%02x", air.size());
            r.level = -50;
            // Any security other than OPEN or WEP becomes a PSK capability under that name, e.g.
            // WPA2 gives [WPA2-PSK-CCMP][ESS].
            r.capabilities = f[1].equals("OPEN") ? "[ESS]" : f[1].equals("WEP") ? "[WEP][ESS]" : "[" + f[1] + "-PSK-CCMP][ESS]";
            air.add(r);
            keys.put(f[0], f[2]);
        }
        shadowOf(wifi).setScanResults(air);
        ProviderInfo tables = new ProviderInfo();
        tables.authority = "com.dorbelia.delivery.dvbs.DTVProvider;net.inndodigital.search.RESULT";
        Robolectric.buildContentProvider(DTVProviderStub.class).create(tables);
        // The local weather server's port becomes the HTTP proxy, so HTTP connections that honour
        // the http.proxy properties reach it.
        int port = WeatherServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The access point answers the network the app enabled: connected with the right key, else an authentication error. */
    private void answerWifi() {
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        if (enabled == null || enabled == lastEnabled) return;
        lastEnabled = enabled;
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(enabled.first);
        String ssid = config.SSID.replace("\"", "");
        // Networks not listed in -Dwifi get no answer, and neither does any network while the link
        // is down.
        if (!keys.containsKey(ssid) || !linkUp) return;
        String key = keys.get(ssid);
        // A WPA configuration carries preSharedKey; otherwise the first WEP key is compared.
        String given = config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0];
        Intent answer;
        // The key matches quoted or bare: with key secret, both "secret" with quotes and secret
        // pass.
        if (key.isEmpty() || ("\"" + key + "\"").equals(given) || key.equals(given)) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
            answer = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        } else {
            answer = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        }
        // Recorded before sending so that follow does not print this broadcast.
        hostBroadcasts.add(answer);
        app.sendBroadcast(answer);
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.peek();
        // The activity below is paused and stopped unless it is already finishing, as a new
        // activity covering it would do.
        if (below != null && !below.get().isFinishing()) below.pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    private Activity top() {
        return stack.peek().get();
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first and returns the latest dialog that is still showing, or null.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private void press(String name) {
        boolean blue = name.equals("BLUE");
        // BLUE is the only name not looked up as a KEYCODE_ constant, and it alone also carries
        // FTIWizard's blue scan code.
        int code = blue ? KeyEvent.KEYCODE_PROG_BLUE : KeyEvent.keyCodeFromString("KEYCODE_" + name);
        int scan = blue ? FTIWizard.KEY_SCANCODE_BLUE : 0;
        Dialog dialog = topDialog();
        // Keys go to the showing dialog if there is one, else to the top activity; the root is
        // kept for the focus fallback below.
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        boolean handled = false;
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            KeyEvent event = new KeyEvent(now, now, action, code, 0, 0, -1, scan);
            // The key counts as handled if either the down or the up event was consumed.
            handled |= dialog != null ? dialog.dispatchKeyEvent(event) : top().dispatchKeyEvent(event);
        }
        if (!handled) {
            // The window moves the focus for an arrow that no view took, as Android's input stage does.
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = root.findFocus();
            if (direction != 0 && focused != null) {
                View next = focused.focusSearch(direction);
                if (next != null) next.requestFocus(direction);
            }
        }
    }

    /** Runs the main looper, the clock and the app's threads on until the app is idle. */
    private void settle() throws Exception {
        Looper main = Looper.getMainLooper();
        // Simulated time may run at most 60 seconds past the start of settle; tasks scheduled
        // later are left waiting.
        long clockLimit = SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(60);
        long quietSince = System.currentTimeMillis();
        // Stops after 1.2 real seconds with no activity change and no clock jump, which gives
        // background threads time to post work.
        while (!stack.isEmpty() && System.currentTimeMillis() - quietSince < 1200) {
            shadowOf(main).idle();
            if (follow()) quietSince = System.currentTimeMillis();
            Duration next = shadowOf(main).getNextScheduledTaskTime();
            // A zero Duration means nothing is scheduled. Otherwise the clock jumps to the next
            // task: a task due at 5000 ms with the clock at 3000 ms advances it 2000 ms.
            if (!next.isZero() && next.toMillis() <= clockLimit) {
                shadowOf(main).idleFor(Math.max(0, next.toMillis() - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
                quietSince = System.currentTimeMillis();
            } else {
                // Nothing is due yet, so this waits in real time for the app's other threads.
                Thread.sleep(50);
            }
        }
    }

    /** Follows what the app started or finished; prints what it sent outside its package. */
    private boolean follow() throws Exception {
        boolean moved = false;
        answerWifi();
        ShadowApplication host = shadowOf(app);
        Intent service;
        // Started services are printed and taken off the queue, but never created.
        while ((service = host.getNextStartedService()) != null) {
            System.out.println("  -> service " + describe(service));
        }
        List<Intent> broadcasts = host.getBroadcastIntents();
        // getBroadcastIntents holds every broadcast sent so far, so the counter resumes where the
        // previous call stopped.
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            Intent b = broadcasts.get(broadcastsSeen);
            if (!hostBroadcasts.contains(b)) System.out.println("  -> broadcast " + describe(b));
        }
        IntentForResult started;
        while ((started = host.getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            ComponentName target = intent.resolveActivity(app.getPackageManager());
            // In-package targets are opened on the stack; any other target, or an intent that
            // resolves to nothing, is printed and handled as an outside app.
            if (target != null && target.getPackageName().equals(PKG)) {
                intent.setComponent(target);
                open(intent);
            } else {
                System.out.println("  -> activity " + describe(intent));
                ActivityController<? extends Activity> current = stack.peek();
                String result = System.getProperty("result");
                // The current activity is paused and stopped, then restarted and resumed, as if
                // the other app had run and returned.
                current.pause().stop();
                // A result is delivered only for a request code of 0 or more and only when
                // -Dresult is set, e.g. -Dresult=-1.
                if (started.requestCode >= 0 && result != null) {
                    shadowOf(current.get()).receiveResult(intent, Integer.parseInt(result), null);
                }
                current.restart().resume();
            }
            moved = true;
        }
        // Finished activities are destroyed from the top down; the one beneath resumes only if it
        // is not finishing itself.
        while (!stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null && !below.get().isFinishing()) below.restart().resume();
            moved = true;
        }
        return moved;
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder();
        if (intent.getAction() != null) s.append(intent.getAction()).append(' ');
        if (intent.getComponent() != null) s.append(intent.getComponent().flattenToShortString()).append(' ');
        else if (intent.getPackage() != null) s.append(intent.getPackage()).append(' ');
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // An int array is printed by its contents; other values use their toString.
                s.append(key).append('=').append(value instanceof int[] ? Arrays.toString((int[]) value) : value).append(' ');
            }
        }
        return s.toString().trim();
    }

    private void show(String key) {
        System.out.println("[" + key + "] == " + top().getClass().getSimpleName());
        texts(top().getWindow().getDecorView(), "  ");
        Dialog dialog = topDialog();
        if (dialog != null) {
            System.out.println("  == dialog");
            texts(dialog.getWindow().getDecorView(), "    ");
        }
        showStandIns();
        // The loop body runs at most once per call, so several toasts since the last show print
        // only the latest text.
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen = ShadowToast.shownToastCount()) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Prints the stand-ins' log lines not yet shown. */
    private void showStandIns() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem log = logs.get(logsSeen);
            // Only lines whose tag is in STAND_INS are printed; the counter still moves past all
            // the others.
            if (STAND_INS.contains(log.tag)) System.out.println("  (" + log.tag + ": " + log.msg + ")");
        }
    }

    /** Prints the visible texts under a view: labels, fields (in brackets), list rows (one a line). */
    private static void texts(View v, String indent) {
        if (!v.isShown()) return;
        String mark = v.isFocused() ? "> " : "";
        // Spinners are AdapterViews too, but they show just their selected item, so they get their
        // own branch.
        if (v instanceof AdapterView && !(v instanceof Spinner)) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                // Each row is built fresh from the adapter, so rows outside the visible area are
                // printed too.
                collect(adapter.getView(i, null, list), row);
                // A row is marked selected only while the list itself holds focus.
                String selected = i == list.getSelectedItemPosition() && v.hasFocus() ? "> " : "";
                System.out.println(indent + selected + "- " + row.toString().trim());
            }
        } else if (v instanceof Spinner) {
            System.out.println(indent + mark + "<" + ((Spinner) v).getSelectedItem() + ">");
        } else if (v instanceof EditText) {
            System.out.println(indent + mark + "[" + ((EditText) v).getText() + "]");
        } else if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // Empty TextViews print nothing; the EditText branch comes first because an EditText
            // is also a TextView.
            if (text.length() > 0) System.out.println(indent + mark + text);
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), indent);
        }
    }

    private static void collect(View v, StringBuilder row) {
        // Rows from the adapter are detached views, so only each view's own visibility is checked,
        // not isShown.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) row.append(((TextView) v).getText()).append("  ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), row);
        }
    }
}
