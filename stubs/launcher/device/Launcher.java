/*
 * Runs the start as one JUnit test from main, which prints each failure's trace and exits with 0
 * on success or 1 otherwise; each intent is turned into an activity by loading its component's
 * class by name.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device's part of the start: boots the app in its host, Robolectric, from the manifest's
 * launcher activity (or the component named as "package/.Class", as `am start -n` would), lets
 * time pass on the main looper, follows each activity that is started, then prints the screen it
 * reaches and writes it to a PNG where the machine renders one.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("launcher.component", args[0]);
		}
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		// An installed package is signed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(packageName).signatures = new Signature[] {new Signature("0a0b0c0d")};
		String component = System.getProperty("launcher.component");
		Intent intent = component == null
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName)
				: new Intent().setComponent(ComponentName.unflattenFromString(component));
		Activity activity = null;
		ActivityController<? extends Activity> controller = null;
		for (int step = 0; step < 10 && intent != null; step++) {
			System.out.println("start: " + intent.getComponent().getClassName());
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// An earlier activity that is not finishing is left resumed while the next one is
			// built, unlike Android, which pauses and stops it. Only ten starts are followed, each
			// given at most a hundred ticks.
			if (controller != null && activity.isFinishing()) {
				controller.pause().stop().destroy();
			}
			controller = Robolectric.buildActivity(type, intent).setup();
			activity = controller.get();
			intent = null;
			// Ten seconds of the device's time, with the network's answers taken as they come.
			for (int tick = 0; tick < 100 && intent == null; tick++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		print(activity);
	}

	private static void print(Activity activity) throws Exception {
		System.out.println("activity: " + activity.getClass().getName());
		if (activity instanceof FragmentActivity
				&& ((FragmentActivity) activity).getSupportFragmentManager().getFragments() != null) {
			for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				if (fragment != null && fragment.isVisible()) {
					System.out.println("fragment: " + fragment.getClass().getName());
				}
			}
		}
		View root = activity.getWindow().getDecorView();
		texts(root, "  ");
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			System.out.println("screen: this machine renders no PNG (Robolectric's native graphics are x86 only); texts above");
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}

	private static void texts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
