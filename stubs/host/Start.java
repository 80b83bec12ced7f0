/*
 * The start: runs NCUT Mobile in its host, Robolectric, against the campus server
 * replacement, and prints what the screen shows. Run it with the README's start command.
 */
package host;

import android.app.Activity;

import com.sylatia.ncutmobile.MainActivity;
import com.sylatia.util.HomeGroupTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		AppHost.startServer();
		try {
			MainActivity main = AppHost.launch(null).get();
			AppHost.settle(2000);
			Activity home = HomeGroupTab.group.getLocalActivityManager().getCurrentActivity();
			System.out.println("==== NCUT Mobile: " + main.getTitle() + " ====");
			System.out.println(AppHost.screenText(main));
			System.out.println("==== current screen: " + (home == null ? "-" : home.getClass().getSimpleName()) + " ====");
			String user = AppHost.server.deviceUser(main.getUniqueID());
			System.out.println("device " + main.getUniqueID() + (user == null ? " not registered" : " registered with the server" + (user.isEmpty() ? "" : " for user " + user)));
		} finally {
			AppHost.stopServer();
		}
	}
}
