/*
 * Prints the first screen of the main activity as text and asserts nothing. It builds
 * IdmsMainActivity, collects the text of every visible button outside the menu grid, and writes
 * the activity name, the action bar title, the menu tile names and those buttons to standard
 * output.
 */
package com.belrivio.live;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/*
 * The README's start command: runs IdmsApp and the manifest's launcher Activity under
 * Robolectric (with the stand-ins of stubs/start.sh running) and prints the first screen.
 * Not a test: surefire runs it only when named with -Dtest=LauncherScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreen {
	/**
	 * Every adapter item must be a MainMenuItem or the cast fails. The names keep the grid's
	 * adapter order.
	 */
	static List<String> tileNames(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((MainMenuItem) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Walks the tree depth first in child order. A visible Button is recorded and not searched
	 * further, and a GridView is never entered, so menu tiles are not counted as tab buttons.
	 * Invisible buttons are left out.
	 */
	private static void buttons(View v, List<String> out) {
		if (v instanceof Button && v.getVisibility() == View.VISIBLE) {
			out.add(((Button) v).getText().toString());
		} else if (v instanceof ViewGroup && !(v instanceof GridView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				buttons(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void show() {
		Activity a = Robolectric.buildActivity(IdmsMainActivity.class).setup().get();
		List<String> tabs = new ArrayList<String>();
		buttons(a.findViewById(android.R.id.content), tabs);
		System.out.println("=== " + a.getClass().getSimpleName() + " ===");
		System.out.println("Action bar: " + a.getActionBar().getTitle());
		System.out.println("Menu tiles: " + tileNames((GridView) a.findViewById(R.id.gridview)));
		System.out.println("Tab buttons: " + tabs);
	}
}
