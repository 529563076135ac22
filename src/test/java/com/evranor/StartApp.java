/*
 * Runs the app's launch path end to end under Robolectric, following each started activity through
 * nextActivity. The splash's delay is covered by advancing the main looper's clock, not by
 * sleeping. The login path runs only when login.user is set. It either follows whichever activity
 * the login started or prints the alert's message when none was started.
 */
package com.evranor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evranor.ui.LoginActivity;
import com.evranor.ui.ProgressWindow;
import com.evranor.ui.R;
import com.evranor.ui.SplashActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start: SplashActivity launched under Robolectric with the stand-in service on
 * loopback; after the splash's 3 s the login screen shows. With -Dlogin.user and -Dlogin.password
 * it also logs in and shows the screen reached. Prints each screen and writes its screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs every main-looper task due within the next 3 s of looper time, which lets the
		// splash start the login screen without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		LoginActivity login = nextActivity(splash, LoginActivity.class);
		show(login, "target/screen-login.png");
		String user = System.getProperty("login.user");
		if (user != null) {
			((EditText) login.findViewById(R.id.etUserName)).setText(user);
			((EditText) login.findViewById(R.id.etPassword)).setText(System.getProperty("login.password", ""));
			login.findViewById(R.id.btnLogin).performClick();
			waitUntil(() -> !ProgressWindow.isShowing());
			// Peek rather than get, so nextActivity can still take the same intent off the queue
			// below.
			if (shadowOf(login).peekNextStartedActivity() != null) {
				String name = shadowOf(login).peekNextStartedActivity().getComponent().getClassName();
				// Class.forName turns whichever screen the login chose into the type nextActivity
				// checks against.
				show(nextActivity(login, (Class<? extends Activity>) Class.forName(name)), "target/screen-after-login.png");
			} else {
				// No activity was started, so the login screen stayed, and the latest alert
				// dialog's message is printed instead.
				System.out.println("Alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			}
		}
	}

	private static void show(Activity activity, String png) throws Exception {
		System.out.println("On screen: " + activity.getClass().getSimpleName() + " (screenshot " + png + ")");
		View root = activity.getWindow().getDecorView();
		// The bitmap is sized to the window's decor view, and draw renders the whole view tree
		// into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
