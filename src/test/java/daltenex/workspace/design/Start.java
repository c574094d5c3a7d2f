/*
 * Finds the launcher activity through the package manager's launch intent, runs it through
 * Robolectric's full start-up, then prints the toolbar title and each list item indented by two
 * spaces.
 */
package daltenex.workspace.design;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: does the device's part under Robolectric, launching the app's
 * launcher activity as Android would, and prints what the screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent names its activity only by class name, so the class is loaded by
		// reflection; that cast is the unchecked one the method suppresses.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() creates, starts, resumes and makes the activity visible, so the toolbar and list
		// exist before they are read.
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
		ListView list = (ListView) screen.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("  " + list.getItemAtPosition(i));
		}
	}
}
