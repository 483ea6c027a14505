/*
 * Helpers for URL coding, recursive file deletion, and the three user settings (full screen,
 * orientation, local images). Each setting follows one path: a dialog shows the current
 * AppSettings value as checked, and the chosen item goes to a set method. That method changes the
 * window or flag, and updates AppSettings, only if the value differs. Only when it returns true is
 * the choice written by a save method to the preference file named by AppSettings.SET_NAME, which
 * Main reads back at start.
 */
package org.galnevo.chmreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class AppUtils {
    /**
     * 解码
     * @return String
     */
    public static String decode(String url) {
        String result = "";
        try {
            result = java.net.URLDecoder.decode(url, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 编码
     * @return String
     */
    public static String encode(String url) {
        String result = "";
        try {
            result = java.net.URLEncoder.encode(url, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 递归方式 删除目录中的所有文件
     * @param file
     */
    public static void deleteAll(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isDirectory()) { // 判断是否是文件夹
                File[] list = file.listFiles();
                for (int i = 0; i < list.length; i++) {
                    File temp = list[i];
                    if (temp.isDirectory()) {
                        deleteAll(temp);
                    } else {
                        temp.delete();
                    }
                }
                file.delete();
            } else if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * 是否sd卡存在
     */
    public static boolean isSdCardExists() {
        // Only the fully mounted state counts; a read-only mount or a removed card returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    private static void saveBoolean(Activity activity, String name, boolean b) {
        SharedPreferences sp = activity.getSharedPreferences(AppSettings.SET_NAME, Context.MODE_PRIVATE);
        //读写文件
        Editor editor = sp.edit();
        editor.putBoolean(name, b);
        editor.commit();
    }

    // 写int类
    private static void saveInt(Activity activity, String name, int value) {
        SharedPreferences sp = activity.getSharedPreferences(AppSettings.SET_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * 保存全屏
     * 
     * @param activity
     * @param b
     */
    public static void saveFullScreen(Activity activity, boolean b) {
        saveBoolean(activity, AppSettings.IFS_NAME, b);
    }

    public static void saveOrientation(Activity activity, int orientation) {
        saveInt(activity, AppSettings.O_NAME, orientation);
    }
    
    /**
     * Only flag 1 is persisted; any other flag value does nothing, matching setLoadImage.
     */
    public static void saveLoadImage(Activity activity, int flag, boolean b){
    	if (1 == flag){
    		saveBoolean(activity, AppSettings.IsLoadLocImg_NAME, b);
    	}
    }
    
        /**
     * 设置全屏
     * @param b
     */
    public static boolean setFullScreen(Activity activity, boolean b) {
        Window myWindow = activity.getWindow();
        int flags = myWindow.getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)// 全屏
        {
            if (b)
                return false;
            else {
                // 清除全屏标志
                myWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                AppSettings.isFullScreen = false;
                return true;
            }

        } else { // 不是全屏
            if (b) {
                myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                AppSettings.isFullScreen = true;
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * 加载本地图片
     * @param b
     */
    public static boolean setLoadImage(int flag, boolean b ) {   
    	if (1 == flag){
	        // 加载本地图片
	        if (AppSettings.isLoadLocal) {
	            // 此时已经为显示
	            if (b) {
	                return false;
	            } else {
	                AppSettings.isLoadLocal = false;
	            }
	        } else {// 不是显示
	            if (b) {
	                AppSettings.isLoadLocal = true;
	            } else {
	                return false;
	            }
	        }
    	}
        return true;
    }

    /**
     * 设置横竖屏
     * @param orientation
     */
    public static boolean setOrientation(Activity activity, int orientation) {
        int req = activity.getRequestedOrientation();// 当前请求的方向
        // Any value other than O_LANDSCAPE or O_PORTRAIT means follow the system.
        if (AppSettings.O_LANDSCAPE == orientation) {
            if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == req) {
                return false;
            } else {
                // 强制为横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                AppSettings.orientSet = AppSettings.O_LANDSCAPE;
                return true;
            }
        } else if (AppSettings.O_PORTRAIT == orientation) {
            if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == req) {
                return false;
            } else {
                // 强制为竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                AppSettings.orientSet = AppSettings.O_PORTRAIT;
                return true;
            }
        } else {// 跟随系统
            if (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED == req) {
                return false;
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);// 跟随系统
            AppSettings.orientSet = AppSettings.O_WITH_SYS;
            return true;
        }
    }

    //显示切换全屏选择框
    public static void showFullScreenSelect(final Activity activity) {
        // Item 0 is full screen, so the checked index is 0 when already full screen; the choice is
        // saved only if setFullScreen reports a change.
        new AlertDialog.Builder(activity).setTitle("请选择操作：")
                .setSingleChoiceItems(new String[] { "全屏", "退出全屏" }, AppSettings.isFullScreen ? 0 : 1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                final boolean b = which == 0;
                                boolean changSuccess = setFullScreen(activity, b);
                                if (changSuccess) {
                                    saveFullScreen(activity, b);
                                }

                            }
                        }).setNegativeButton("取消", null).show();
    }

    // 横竖屏选择框
    public static void showOrientationSelect(final Activity activity) {
        // The item index is passed straight to setOrientation, which relies on the item order
        // landscape, portrait, system matching O_LANDSCAPE, O_PORTRAIT and O_WITH_SYS.
        new AlertDialog.Builder(activity).setTitle("请选择操作：")
                .setSingleChoiceItems(new String[] { "强制横屏", "强制竖屏", "跟随系统" }, AppSettings.orientSet,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                boolean changSuccess = setOrientation(activity, which);
                                if (changSuccess) {// 保存到配置文件
                                    saveOrientation(activity, which);
                                }

                            }
                        }).setNegativeButton("取消", null).show();
    }
    
    /**
     * Removes the whole directory at ChmView.basePath, the directory itself included, if it
     * exists.
     */
    public static void deleteLocalImageCache(){
        File f = new File(ChmView.basePath);
        if (f.exists()){
        AppUtils.deleteAll(f);
        }
    }


    //加载本地图片
    public static void showLoadLocalSelect(final Activity activity) {
        // Turning images off also deletes the cached images, but only when the setting actually
        // changed; either way, a change is then saved.
        new AlertDialog.Builder(activity).setTitle("请选择操作：")
                .setSingleChoiceItems(new String[] { "加载图片", "屏蔽图片" }, AppSettings.isLoadLocal ? 0 : 1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                final boolean b = which == 0;
                                boolean changSuccess = setLoadImage(1, b);                               
                                if(!b && changSuccess){//屏蔽图片
         	               //删除图片缓存
         	               deleteLocalImageCache();
                                }
                                if (changSuccess) {
                                    saveLoadImage(activity, 1, b);
                                }
                            }
                        }).setNegativeButton("取消", null).show();
    }
}
