/*
 * Drives the app through Robolectric the way a user would and keeps each test in step with the
 * app's background requests. startServer reseeds the StubServer, typeLogin, login and loginAs walk
 * the launcher into the main tabs, and open starts further screens from an intent. After each
 * action the tests call await, which idles the main looper until a condition holds, so that
 * results the request threads post back can run. offline and refreshOffline set a proxy on the
 * app's shared HTTP client, and rows and shownRows count list items while skipping the header and
 * footer views.
 */
package com.galvibex.warehouse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.StubServer;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app as a user would, against the stand-in server started once per JVM. */
final class Flow {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Flow() {
    }

    /** Starts the server, or seeds its data anew when it runs. */
    static void startServer() {
        try {
            // reset() restores the seeded records, so every test that calls this begins from the
            // same data; a checked failure is rethrown unchecked, so @Before methods need no
            // throws clause.
            StubServer.start().reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the app asked for this path over plain HTTP since the server was seeded. */
    static boolean sentPlain(String path) throws Exception {
        // The server records the full request path, which carries the "/app_dev.php" prefix, so
        // callers pass only the part after it: "/login_check" is looked up as
        // "/app_dev.php/login_check".
        return StubServer.start().plainPaths.contains("/app_dev.php" + path);
    }

    /** Runs the main looper until condition holds, while the app's requests run on their threads. */
    static void await(BooleanSupplier condition) {
        // The limit is ten seconds from the first check; once it passes, the assertion fails the
        // test with "timed out" instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the main looper runs whatever the request threads have posted to it, such as
            // list updates, toasts and dialogs, so the condition can change between passes.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the request threads time to work between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs anything posted alongside the change the condition saw, so callers find
        // the screen settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next dialog the screen opens (not a progress dialog) and hands it over. */
    static AlertDialog awaitDialog() {
        // ProgressDialog extends AlertDialog, so a loading spinner would also count as the latest
        // dialog; it is skipped. The dialog must also be showing, so one closed earlier is not
        // taken.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing the shadow's record makes the next call wait for a new dialog instead of
        // returning this one again, so each call hands over one dialog in the order they open.
        ShadowAlertDialog.reset();
        return dialog;
    }

    /** The data rows a CustomListView shows, without its header and footer. */
    static int rows(ListView list) {
        // The adapter's count includes one header and one footer row, so a count of 5 means 3 data
        // rows; a list with no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }

    /** Cuts the app off from the server, so that each request fails with no answer (errorNo 0), or connects it again. */
    static void offline(boolean off) {
        // These parameters belong to the HTTP client held in App.fb, so the change reaches every
        // request the app makes afterwards until it is undone.
        HttpParams params = App.fb.getHttpClient().getParams();
        if (off) {
            // Every connection is then routed through this local proxy address instead of going to
            // the server, so requests fail before any answer arrives.
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 9));
        } else {
            // Removing the proxy restores direct connections to the server.
            params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }

    /** Pulls the list to refresh while offline, so that the rows come from the cache. */
    static void refreshOffline(ListView list) {
        // pullToRefresh waits for the refresh to finish, so the app goes back online only after
        // the cached rows are shown.
        offline(true);
        pullToRefresh(list);
        offline(false);
    }

    /** Runs the next frame's layout, which Android runs only when the list asked for one, and counts the rows it then shows. */
    static int shownRows(ListView list) {
        // Measuring exactly 320 by 480 and laying out at that size gives the list room to lay out
        // its rows; when no layout is pending, the children from the last layout are counted as
        // they stand.
        if (list.isLayoutRequested()) {
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 480);
        }
        // Child views are the ones laid out on screen, so header and footer views among them are
        // subtracted; an emptied adapter gives 0 while a reload is still running, which the tests
        // use to see that old rows were cleared.
        return list.getChildCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the "load more" footer and waits until the load has ended and the footer reads "点击加载更多" again. */
    static void loadMore(ListView list) {
        // The footer sits at the adapter's last position.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        TextView more = (TextView) footer.findViewById(R.id.load_more);
        footer.performClick();
        // The wait compares against the footer's idle text, so it ends once the footer has shown
        // that text again after the click.
        await(() -> more.getText().toString().equals(list.getContext().getString(R.string.p2refresh_end_click_load_more)));
    }

    /** Pulls the list down well past its header, lets go and waits for the "最近更新" time that a finished refresh sets. */
    static void pullToRefresh(ListView list) {
        // Position 0 is the header, whose last-updated label the refresh writes when it finishes.
        TextView updated = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.head_lastUpdatedTextView);
        updated.setText(""); // the time of an earlier refresh
        // Down at y 0, a move to y 900 and up at y 900 form one drag; 900 pixels is far past the
        // header's height, so the release starts a refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 900, 0));
        // Because the label was cleared first, only the text this refresh writes can end the wait.
        await(() -> updated.getText().length() > 0);
    }

    /** Starts an activity as the app does after login and waits until its first request is answered. */
    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setClass points the caller's intent at the activity, so an intent caught from another
        // screen can be passed in with its extras; setup runs create, start and resume.
        T started = Robolectric.buildActivity(activity, intent.setClass(RuntimeEnvironment.getApplication(), activity)).setup().get();
        // The wait ends once App.isShowing turns false.
        await(() -> !App.isShowing());
        return started;
    }

    /** The launcher with a region chosen (Shenzhen, Nanshan) and the user and password typed. */
    static LoginActivity typeLogin(String user, String password) {
        // visible() attaches the window, so clicks and focus work as they do on screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        // These extras have the same keys and request code 101 as the result the region picker
        // returns, as LoginScreenTest checks.
        Intent region = new Intent().putExtra("pro_id", "440000").putExtra("city_id", "440300")
                .putExtra("aero_id", "440305").putExtra("nameStr", "南山区");
        // Tapping the region field starts the picker; its intent is answered here with the region
        // at once, without running the picker screen.
        login.findViewById(R.id.login_tx_quyu).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), 101, region);
        ((EditText) login.findViewById(R.id.login_name_edt)).setText(user);
        // Focus is set both on the view and in the shadow, so the activity reports the password
        // field as the focused view.
        EditText pwd = (EditText) login.findViewById(R.id.login_pwd_edt);
        pwd.setText(password);
        pwd.requestFocus();
        shadowOf(login).setCurrentFocus(pwd);
        return login;
    }

    /** Seeds the server anew, logs in as zhangsan from the launcher and waits for the main tabs. */
    static void login() {
        // Reseeding first keeps each test independent of what earlier tests changed on the server.
        startServer();
        loginAs("zhangsan", "123456");
    }

    /** Logs in from the launcher and waits for the main tabs. */
    static void loginAs(String user, String password) {
        LoginActivity login = typeLogin(user, password);
        // head_right_bt submits the login.
        login.findViewById(R.id.head_right_bt).performClick();
        await(() -> {
            // getNextStartedActivity takes each started intent off the queue, so the wait keeps
            // checking until MainActivity is started; other intents in between are dropped.
            Intent next = shadowOf(login).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
    }
}
