package cn.domob.android.ads;

import android.content.Context;

/**
 * Stand-in for Domob's update service, which is not rebuilt here: it asks no server and never
 * offers an update.
 */
public class DomobUpdater {
	/**
	 * Both arguments are ignored.
	 */
	public static void checkUpdate(Context context, String publisherId) {
	}
}
