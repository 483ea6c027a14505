package org.galnevo.chmreader;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app from its launcher as a phone would, with the SD card mounted on the
 * folder given as -Dsdcard=..., optionally picks Main's menu items given as -Dmenu=refresh,...,
 * and prints what the screen shows. Run by the README's start command only.
 */
public class Start extends AppTest {
	private int toasts = 0;

	@Override
	protected File card() {
		// With no property set, the current folder is used. It is made absolute so rows show full
		// paths.
		return new File(System.getProperty("sdcard", ".")).getAbsoluteFile();
	}

	@Test
	public void phone() {
		Main main = launch().get();
		show(main, "启动");
		for (String item : System.getProperty("menu", "").split(",")) {
			if (item.length() > 0) {
				// Menu names are looked up as resource ids. An unknown name gives 0.
				shadowOf(main).clickMenuItem(main.getResources().getIdentifier(item, "id", main.getPackageName()));
				runTasks();
				show(main, "菜单 " + item);
			}
		}
	}

	private void show(Main main, String step) {
		System.out.println("== " + step + ": " + main.getTitle());
		for (String row : rows(main.list)) {
			System.out.println("   " + row);
		}
		// A toast is printed only when the count has grown, so an old toast is not repeated at
		// later steps.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   [提示] " + ShadowToast.getTextOfLatestToast());
		}
	}
}
