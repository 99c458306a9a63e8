/*
 * Starts the app under Robolectric with no user logged in and checks the launcher grid: it offers
 * login and settings but not the helper, and the title is the app name.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.selvatia.idmstoolkit.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* J1: the app starts and its launcher shows the menu of a user who is not logged in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherShowsLoginAndSettingsTiles() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof IdmsApp);
		// setup() creates, starts and resumes the activity, so the grid is filled before it is
		// read.
		IdmsMainActivity a = Robolectric.buildActivity(IdmsMainActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		List<String> tiles = LauncherScreen.tileNames(grid);
		// Checked after the launcher has started, so starting it did not log a user in.
		assertFalse(IdmsApp.getInstance().getServer().isUserValid());
		assertTrue(tiles.contains(a.getString(R.string.title_login)));
		assertTrue(tiles.contains(a.getString(R.string.title_setting)));
		assertFalse(tiles.contains(a.getString(R.string.title_helper)));
		assertEquals(a.getString(R.string.app_name), a.getActionBar().getTitle().toString());
	}
}
