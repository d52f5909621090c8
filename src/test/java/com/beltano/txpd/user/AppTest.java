package com.beltano.txpd.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltano.txpd.user.activity.UserLoginActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import terminalsapi.TerminalsApiServer;

/**
 * Base of the job tests: the replacement server runs in-process on the port that server_url names,
 * and the helpers drive the app's own screens (main looper plus the real AsyncTask threads).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The action of the intent that a runtime-permission request starts. */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static TerminalsApiServer server;
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** Each test class gets a server freshly seeded. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = TerminalsApiServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Lets the server calls a test's screens started end within it, so that none lands in the next test. */
    @After
    public void drainTasks() {
        settle();
        CONTROLLERS.clear();
    }

    /**
     * Waits until no server call that the screens started is running or waiting for the main thread:
     * three quiet checks in a row, as a task handed to a pool thread counts as active only once that
     * thread runs it, and a result posted after the looper ran still waits in its queue. Tasks beyond
     * the pool's 20 threads go to AsyncTask's backup executor (made at the first such task), so it
     * counts too.
     */
    public static void settle() {
        int[] quiet = {0};
        await(() -> {
            boolean done = idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(ReflectionHelpers.getStaticField(AsyncTask.class, "sBackupExecutor"))
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = done ? quiet[0] + 1 : 0;
            return quiet[0] == 3;
        });
    }

    private static boolean idle(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Leaves a as 返回 does: finishes it, then pauses, stops and destroys it. */
    public static void leave(Activity a) {
        a.finish();
        CONTROLLERS.remove(a).pause().stop().destroy();
    }

    /**
     * Pulls the list id of a down with the server gone, then checks that no row still shows text: a
     * reload that cleared the rows and failed leaves none standing to be tapped. The server is back,
     * freshly seeded, after.
     */
    @SuppressWarnings("unchecked")
    public static void reloadFails(Activity a, int id, String text) throws Exception {
        settle();
        stopServer();
        try {
            ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<android.widget.ListView>) a).onRefresh(a.findViewById(id));
            settle();
            String shown = texts(listOf(a, id));
            if (shown.contains(text)) {
                throw new AssertionError("rows left standing: " + shown);
            }
        } finally {
            startServer();
        }
    }

    /** Hides a screen built by open() or next() and shows it again, as another screen over it and back would. */
    public static void reshow(Activity a) {
        CONTROLLERS.get(a).pause().stop().restart().start().resume();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(context(), type));
    }

    /** The activity that a started, built from the intent it used (runtime-permission requests dropped); fails if a started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity a, Class<T> type) {
        peekStarted(a);
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return open(type, intent);
    }

    /** Waits until the last toast says text. */
    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Every shown text of the view tree, one line each. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Logs in through the app's login screen and waits until it closes. */
    public static void login(String name, String password) {
        UserLoginActivity login = open(UserLoginActivity.class);
        type(login, R.id.etUserLoginName, name);
        type(login, R.id.etUserLoginPassword, password);
        click(login, R.id.llUserLogin);
        await(login::isFinishing);
    }

    /** The list view of a ListView or PullToRefreshListView id (Mine lists). */
    public static android.widget.ListView listOf(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof com.handmark.pulltorefresh.library.PullToRefreshListView
                ? ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView()
                : (android.widget.ListView) v;
    }

    /** The texts of every row the list's adapter makes (headers included), whether laid out or not. */
    public static String rows(Activity a, int id) {
        android.widget.ListView list = listOf(a, id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list))).append("--\n");
        }
        return sb.toString();
    }

    /** Waits for a row of the list showing text and clicks it as the user's tap would. */
    public static void clickRow(Activity a, int id, String text) {
        android.widget.ListView list = listOf(a, id);
        await(() -> rows(a, id).contains(text));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
    }

    /** Pays the PayActivity that caller started with the balance and hands its result back to caller. */
    public static void payWithBalance(Activity caller) {
        com.beltano.txpd.user.activity.PayActivity pay = next(caller, com.beltano.txpd.user.activity.PayActivity.class);
        await(() -> ((TextView) pay.findViewById(R.id.tvPayBalance)).getText().length() > 1);
        click(pay, R.id.btnPayBalance);
        shadowOf(caller).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    /** Logs in and opens the launcher on the Mine tab; waits for the balance in its header. */
    public static com.beltano.txpd.user.activity.IndexActivity mineTab(String user, String password) {
        login(user, password);
        com.beltano.txpd.user.activity.IndexActivity index = open(com.beltano.txpd.user.activity.IndexActivity.class);
        index.findViewById(R.id.rbMine).performClick();
        await(() -> texts(index).contains("￥"));
        return index;
    }

    /** Posts JSON to a server endpoint as another party would (e.g. the test-only DoctorSide_* calls); returns the reply. */
    public static String post(String endpoint, String json) throws java.io.IOException {
        return new com.beltano.txpd.user.common.NetworkHelper().post(
                context().getString(R.string.server_url) + "TerminalsApi/" + endpoint, json);
    }

    /** The page-th tab activity (LocalActivityManager page, 0 first) shown in a whose layout holds the view id; null if none. */
    public static Activity embedded(Activity a, int id, int page) {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(java.util.List.of(a.getWindow().getDecorView()));
        while (!todo.isEmpty()) {
            View v = todo.pop();
            if (v.getId() == id && v.getContext() != a && page-- == 0) {
                return (Activity) v.getContext();
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                todo.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Waits until a (or any screen) started an activity other than a runtime-permission request; those
     * are dropped, the system's permission dialog being no part of the jobs. Then next(a, ...) takes it.
     */
    public static void awaitStarted(Activity a) {
        await(() -> peekStarted(a) != null);
    }

    /** The next activity intent that a (or any screen) started, runtime-permission requests dropped, left in place; null if none. */
    public static Intent peekStarted(Activity a) {
        Intent i;
        while ((i = shadowOf(a).peekNextStartedActivity()) != null && REQUEST_PERMISSIONS.equals(i.getAction())) {
            shadowOf(a).getNextStartedActivity();
        }
        return i;
    }

    /** Taps 拍照 in a's shown photo dialog and plays the camera: a small JPEG where the intent asks, RESULT_OK. */
    public static void takePhoto(Activity a) throws java.io.IOException {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto).performClick();
        awaitStarted(a);
        Intent camera = shadowOf(a).getNextStartedActivity();
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "jpg", new java.io.File(out.getPath()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * For screens whose tabs are activities (LocalActivityManager): Robolectric's package manager can't
     * answer the SDK-sandbox check of that launch, which is never a sandbox activity here. It is set for every test in
     * robolectric.properties.
     */
    @org.robolectric.annotation.Implements(value = android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority.class,
            isInAndroidSdk = false)
    public static class NoSandbox {
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
