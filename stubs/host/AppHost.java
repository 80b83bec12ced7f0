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
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNet;
import com.sylatia.ncutmobile.MainActivity;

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
