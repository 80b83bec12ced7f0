/*
 * Stand-in for the Android device that hosts the app (with HostApplication): under Robolectric
 * it points the app at the campus server replacement (campus.CampusServer), launches the
 * manifest's launcher activity and reads back what the screen shows.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNet;
import com.sylatia.ncutmobile.LoginActivity;
import com.sylatia.ncutmobile.MainActivity;
import com.sylatia.ncutmobile.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import campus.CampusServer;

public class AppHost {
	public static CampusServer server;

	/** Starts the campus server replacement and points the app at it (the server URL setting). */
	public static CampusServer startServer() {
		server = CampusServer.start();
		CDNet.m_ServerURL = server.url();
		return server;
	}

	public static void stopServer() {
		if (server != null)
			server.stop();
		server = null;
	}

	/** Launches MainActivity as the launcher does, with the given extras. */
	public static ActivityController<MainActivity> launch(Intent intent) {
		if (intent == null)
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/**
	 * Logs in as a user would: picks the tab (a radio button id of activity_main) that asks for
	 * login, fills LoginActivity's fields, presses 登录, waits for the login data chain and
	 * builds the MainActivity it opens. Returns that MainActivity, or null when login did not
	 * finish (e.g. a wrong password).
	 */
	public static MainActivity login(MainActivity main, int tabButton, String user, String password) {
		((android.widget.RadioButton) main.findViewById(tabButton)).setChecked(true);
		Intent next = shadowOf((Activity) main).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.uname)).setText(user);
		((EditText) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.loginbtn).performClick();
		if (!idleUntil(login::isFinishing, 15000))
			return null;
		Intent back = shadowOf(login).getNextStartedActivity();
		MainActivity result = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		settle(500);
		return result;
	}

	/** Runs the main looper until the condition holds or the time runs out. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Lets pending replies of the server arrive for a while. */
	public static void settle(long millis) {
		idleUntil(() -> false, millis);
	}

	/** The texts a user sees in the activity's window, one per line. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	public static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0)
				sb.append(t).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), sb);
		}
	}
}
