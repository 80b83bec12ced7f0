/*
 * Stand-in for what an Android device does around the app, under Robolectric:
 * - grants the manifest's permissions, as a device does at install;
 * - runs the real TabHost / TabActivity / ActivityGroup code (Robolectric's default shadows
 *   of them fake tab switching, so the tabs' ActivityGroups would never start), and lets
 *   LocalActivityManager launch embedded activities with their parent, as a device does.
 * - keeps one AlarmManager for the whole device (Robolectric gives each context its own).
 * Named in robolectric.properties as the application and the shadows every run uses.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.Application;
import android.app.TabActivity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TabHost;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public class HostApplication extends Application implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null)
				shadowOf(this).grantPermissions(info.requestedPermissions);

			// ActivityThread.startActivityNow (LocalActivityManager) asks the system context
			// whether an intent targets the SDK sandbox: give it a context and an answer.
			ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
					getBaseContext());
			PackageManager pm = getPackageManager();
			Object remote = ReflectionHelpers.getField(pm, "mPM");
			Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
			ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(ipm.getClassLoader(),
					new Class<?>[] { ipm }, (proxy, method, args) -> "getSdkSandboxPackageName"
							.equals(method.getName()) ? "com.android.sdksandbox" : method.invoke(remote, args)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		registerActivityLifecycleCallbacks(this);
	}

	/** An embedded activity's getParent() is its ActivityGroup, as on a device. */
	@Override
	public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
		Activity parent = ReflectionHelpers.getField(activity, "mParent");
		if (parent != null)
			shadowOf(activity).setParent(parent);
		// One AlarmManager for the whole device, as on a device (Robolectric gives each context its own).
		Object fetcher = ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(
				ReflectionHelpers.loadClass(getClassLoader(), "android.app.SystemServiceRegistry"),
				"SYSTEM_SERVICE_FETCHERS")).get(ALARM_SERVICE);
		Object[] cache = ReflectionHelpers.getField(activity.getBaseContext(), "mServiceCache");
		cache[(Integer) ReflectionHelpers.getField(fetcher, "mCacheIndex")] = getSystemService(ALARM_SERVICE);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	/** The real TabHost. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** The real TabHost.TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The real TabActivity. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/** The real ActivityGroup. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}
}
