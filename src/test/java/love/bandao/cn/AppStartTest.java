/*
 * Drives the app's launch against the stub server. The first test runs the splash activity until
 * it has both started another screen and finished. It then replays that intent into a new
 * MainTabsFragment activity and waits for the home list and grid to fill from the server. The
 * second test destroys the splash before its delay runs out and checks that nothing was started.
 */
package love.bandao.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import love.bandao.cn.activity.Splash_Activity;
import love.bandao.cn.fragment.MainTabsFragment;

/** The start: the splash screen, then the home tab filled from the server. */
public class AppStartTest extends ServerTestBase {

	@Test
	public void splashOpensHomeTabFilledFromServer() {
		Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
		// Both conditions matter, since the splash both starts the main screen and finishes
		// itself; peeking leaves the intent queued for getNextStartedActivity below.
		waitFor(() -> shadowOf(splash.getApplication()).peekNextStartedActivity() != null && splash.isFinishing());
		Intent next = shadowOf(splash.getApplication()).getNextStartedActivity();
		assertEquals(MainTabsFragment.class.getName(), next.getComponent().getClassName());

		MainTabsFragment main = Robolectric.buildActivity(MainTabsFragment.class, next).setup().get();
		ListView members = (ListView) main.findViewById(R.id.fragment_home_listview);
		GridView recommended = (GridView) main.findViewById(R.id.fragment_home_gridview);
		waitFor(() -> members.getAdapter().getCount() > 0 && recommended.getAdapter().getCount() > 0);
		// No one is logged in here, so the login button shows and the mail tab stays hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_home_mail).getVisibility());
	}

	@Test
	public void leavingTheSplashEarlyOpensNoMainPage() {
		ActivityController<Splash_Activity> c = Robolectric.buildActivity(Splash_Activity.class).create();
		c.destroy();
		// Runs the clock 2.5 seconds, so any start the splash had scheduled would have fired by
		// now; since the activity was destroyed first, none may appear.
		idleFor(2500);
		assertNull(shadowOf(c.get().getApplication()).peekNextStartedActivity());
	}
}
