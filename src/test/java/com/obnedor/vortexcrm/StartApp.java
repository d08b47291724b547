/*
 * While the app runs, the process's standard output and error go to a log file, and the screen
 * printout goes to the console stream saved in out. start finds the launcher activity through the
 * package manager, then builds and prints it. Only when both the user and password properties are
 * set does it also fill the login form with the server's URL, tap login and wait. It then prints
 * the activity that was started, or the same screen again if none was.
 */
package com.obnedor.vortexcrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

// Starts the app in its host: the server stand-in on loopback (ServerTestBase) and the manifest's launcher
// activity under Robolectric; prints what the screen shows. With -Duser=.. -Dpassword=.. it also logs in.
// Not part of the test run (surefire excludes it); README "Start" gives the command.
public class StartApp extends ServerTestBase {
    /**
     * Captured when the test object is built, before start redirects System.out, so it still
     * points at the console and can restore it in the finally block.
     */
    private PrintStream out = System.out;

    @Test
    public void start() throws Exception {
        // Autoflush makes each line reach the file at once. If the target directory is missing,
        // FileOutputStream throws FileNotFoundException and nothing runs.
        PrintStream log = new PrintStream(new FileOutputStream("target/start-app.log"), true);
        System.setOut(log); // the app's own output (its log) goes to the file
        System.setErr(log);
        try {
            // Limits the MAIN/LAUNCHER lookup to the app's own package. If the manifest has no
            // such activity, launcher is null and the next line throws NullPointerException.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
            ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
            main.setClassName(app(), launcher.activityInfo.name);
            out.println("Server stand-in: " + server.serverUrl() + "  (app log: target/start-app.log)");
            // asSubclass throws ClassCastException if the named class is not an Activity. The
            // intent is passed so the activity sees the same launch intent.
            Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
            print(screen);
            String user = System.getProperty("user"), password = System.getProperty("password");
            // Both properties must be set, otherwise the run ends after the first screen.
            if (user == null || password == null) return;
            type(screen, R.id.uname, user);
            type(screen, R.id.pwd, password);
            type(screen, R.id.etServerURL, server.serverUrl());
            out.println("Typed user " + user + " and the stand-in's URL; tapped " + ((Button) screen.findViewById(R.id.login)).getText());
            screen.findViewById(R.id.login).performClick();
            // The dialog showing right after the tap is remembered, so that the wait below ends
            // only on a different dialog, a started activity or any toast.
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            // peek leaves the intent queued, so getNextStartedActivity on the next line still
            // finds it.
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != progress
                    || ShadowToast.getLatestToast() != null);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // No new activity means login stayed on this screen, so it is printed again to show
            // its dialog or toast.
            if (next == null) {
                print(screen);
                return;
            }
            // Built from the intent login sent, so any extras it carries reach the next screen.
            print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        } finally {
            // Runs even when the steps throw, so later output is not left going to the log file.
            System.setOut(out);
            System.setErr(out);
        }
    }

    /**
     * Prints a header, the visible view tree, then for a TabActivity its tab labels, and last any
     * showing dialog and the latest toast.
     */
    private void print(Activity screen) {
        out.println("=== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        walk(screen.getWindow().getDecorView());
        if (screen instanceof TabActivity) {
            TabHost host = ((TabActivity) screen).getTabHost();
            ShadowTabHost tabs = shadowOf(host);
            int current = host.getCurrentTab();
            // The loop has no bound of its own; it ends when reading the spec for index i throws
            // IndexOutOfBoundsException.
            for (int i = 0; ; i++) {
                host.setCurrentTab(i);
                try {
                    // Only the tab that was current on entry gets the "(open: ...)" part, with the
                    // short class name of its content intent.
                    out.println("  [tab] " + shadowOf(tabs.getCurrentTabSpec()).getIndicatorLabel() + (i == current ? "  (open: "
                            + shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent().getComponent().getShortClassName() + ")" : ""));
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
            }
            // The loop moved the selection through every tab, so the original tab is selected
            // again.
            host.setCurrentTab(current);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so it is printed only while it is showing.
        if (dialog != null && dialog.isShowing()) out.println("  [dialog] " + shadowOf(dialog).getMessage());
        if (ShadowToast.getTextOfLatestToast() != null) out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth first. A view that is INVISIBLE or GONE returns before the child loop, so its whole
     * subtree is skipped.
     */
    private void walk(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        // EditText and Button both extend TextView, so they must be tested before the plain
        // TextView branch or they would print as plain text.
        if (v instanceof EditText) {
            EditText field = (EditText) v;
            String text = field.getText().toString();
            // Password fields print one star per character, so "abc12" becomes "*****".
            boolean hidden = field.getTransformationMethod() instanceof PasswordTransformationMethod;
            out.println("  [field] " + field.getHint() + ": " + (hidden ? text.replaceAll(".", "*") : text));
        } else if (v instanceof Button) {
            out.println("  [button] " + ((Button) v).getText());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.println("  " + ((TextView) v).getText());
        }
        // Children come after the parent's own line, so the output follows layout order with
        // parents first.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i));
        }
    }
}
