/*
 * Holds one process-wide exit flag behind an eagerly created singleton; Main sets it on exit and
 * checks it in onStart to close itself.
 */
package org.galnevo.chmreader;

public class AppState {
    private static boolean isAppExit = false;
    private static AppState instance;

    public static AppState getInstance() {
        return instance;
    }

    // 私有构造函数
    private AppState() {
    }

    static {
        instance = new AppState();
    }

    // 退出
    public void setExit(boolean isExit) {
        isAppExit = isExit;
    }

    public boolean isExit() {
        return isAppExit;
    }

}
