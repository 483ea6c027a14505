/*
 * Static, process-wide settings: the current full-screen, orientation and local-image choices, and
 * the preference file and key names under which they are saved and reloaded.
 */
package org.galnevo.chmreader;

public class AppSettings {
	//===============================其他设置================
	public static boolean isFullScreen = false;
	// 指定方式
		public static final int O_LANDSCAPE = 0;
		public static final int O_PORTRAIT = 1;
		public static final int O_WITH_SYS = 2;
	/**
	 * Also used as the checked item index in the orientation dialog, so the three constants must
	 * stay 0, 1 and 2.
	 */
	public static int orientSet = O_WITH_SYS;
	//===============================其他设置================
	
	
	
	public static final String IsLoadLocImg_NAME = "LoadLocal";
	public static final String SET_NAME = "AppSet";
	public static final String IFS_NAME = "IsFullScreen";
	public static final String O_NAME = "Orientation";
	public static boolean isLoadLocal = true;
	public static long loadN = 5L;
	public static long viewShowTime = 0;
}
