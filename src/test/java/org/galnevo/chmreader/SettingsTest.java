/*
 * Checks that the orientation and full-screen menu choices take effect at once and survive
 * recreation. They also survive a new launch, through shared preferences. The last test checks
 * that ChmList's exit menu also ends Main.
 */
package org.galnevo.chmreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

//横竖屏、全屏设置及退出
public class SettingsTest extends AppTest {

	private void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void orientationIsAppliedAndKept() {
		ActivityController<Main> controller = launch();
		Main main = controller.get();
		shadowOf(main).clickMenuItem(R.id.changeo);
		// The dialog item index is the orientation constant itself.
		choose(AppSettings.O_LANDSCAPE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		// 转屏时界面重建，应用不退出
		main = controller.recreate().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		assertEquals(AppSettings.O_LANDSCAPE, main.getSharedPreferences(AppSettings.SET_NAME, Context.MODE_PRIVATE).getInt(AppSettings.O_NAME, -1));
		// Resetting the static value shows that the next launch reads the saved preference.
		AppSettings.orientSet = AppSettings.O_WITH_SYS;
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launch().get().getRequestedOrientation());
	}

	@Test
	public void fullScreenIsAppliedAndKept() {
		Main main = launch().get();
		shadowOf(main).clickMenuItem(R.id.quan);
		choose(0);
		assertTrue(fullScreen(main));
		assertTrue(main.getSharedPreferences(AppSettings.SET_NAME, Context.MODE_PRIVATE).getBoolean(AppSettings.IFS_NAME, false));
		// The same check for full screen: the flag comes back from the preferences.
		AppSettings.isFullScreen = false;
		Main next = launch().get();
		assertTrue(fullScreen(next));
		shadowOf(next).clickMenuItem(R.id.quan);
		choose(1);
		assertFalse(fullScreen(next));
	}

	private static boolean fullScreen(Main main) {
		return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void exitClosesEveryScreen() throws Exception {
		store(file("a.chm", new byte[10]));
		ActivityController<Main> main = launch();
		((ListView) main.get().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// Main is paused and stopped, as it would be while behind ChmList.
		main.pause().stop();
		ActivityController<ChmList> list = follow(main.get());
		shadowOf(list.get()).clickMenuItem(R.id.exit2);
		assertTrue(list.get().isFinishing());
		// Main is not finished while hidden; it finishes once it comes back to the front.
		assertFalse(main.get().isFinishing());
		main.restart().start();
		assertTrue(main.get().isFinishing());
	}
}
