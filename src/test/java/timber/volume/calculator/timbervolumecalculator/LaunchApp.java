/*
 * Runs the app's launcher activity inside Robolectric and prints its visible view tree to standard
 * output, without asserting anything. main passes the class to JUnitCore so that the Robolectric
 * runner builds the sandbox. launch then finds the launcher through the package manager, drives it
 * to resumed with setup, and hands the window's decor view to print, which walks the tree depth
 * first.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on the JVM with Robolectric as the host: the manifest's launcher activity is
 * created and resumed, then its screen is printed (views with their ids and texts). Not a *Test,
 * so surefire skips it; run with: mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    public static void main(String[] args) {
        // JUnitCore is needed because the Android classes only work inside the sandbox that
        // RobolectricTestRunner creates; calling launch directly from main would not have that
        // sandbox.
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit status is 0 when launch passed and 1 otherwise, so a build step can fail on it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest must declare a launcher activity; with none, getLaunchIntentForPackage
        // returns null and the next line throws, which fails the run.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start and resume and makes the window visible, so the printed views
        // are the ones laid out for display.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        System.out.println("Launched " + launcher.getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped with its whole subtree, so GONE and INVISIBLE
        // sections never appear in the output.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level adds two spaces of indent, so a view two containers down prints after
            // four spaces.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
