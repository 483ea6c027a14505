/*
 * Start screen that lists CHM files found on external storage. On create it fills the list from
 * paths stored by FilePathStore, then loads the saved settings, and onStart applies them to the
 * window each time the screen starts. The refresh menu item runs a background scan that clears the
 * list, adds what it finds on the UI thread and replaces the stored paths. Tapping a row opens
 * ChmList with the file's path and length.
 */
package org.galnevo.chmreader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.domob.android.ads.DomobUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Main extends Activity {
    String SDPATH = Environment.getExternalStorageDirectory() + "/";
    ListView list = null;
    FileAdapter adapter = null;
    /**
     * Set and cleared only on the UI thread by RefreshTask, so a second refresh request while one
     * runs just shows a toast.
     */
    boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DomobUpdater.checkUpdate(this, "YOUR_DOMOB_PUBLISHER_ID");
        list = this.findViewById(R.id.listView1);
        list.setBackgroundResource(R.drawable.mainback);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The file may have been removed since the last scan, hence the existence check
                // before opening it.
                File file = (File) list.getAdapter().getItem(position);
                if (file.exists()) {
                    look(file.getPath(), file.length());
                } else {
                    Toast.makeText(getApplicationContext(), "文件不存在,请重新刷新列表", Toast.LENGTH_SHORT).show();
                }
            }

        });
        // ------以下内容为第一次加载时候显示
        FilePathStore db = new FilePathStore(this);
        // Shows the last saved scan result at once, without touching storage; an empty store
        // prompts the user to refresh.
        List<String> paths = db.getAllPath();
        db.close();
        List<File> files = new ArrayList<File>();
        for (String path : paths) {
            files.add(new File(path));
        }
        adapter = new FileAdapter(files, this.getApplicationContext());
        list.setAdapter(adapter);
        if (files.size() == 0) {
            Toast.makeText(getApplicationContext(), "请点击菜单刷新chm文件列表", Toast.LENGTH_SHORT).show();
        }
        // Settings are only read here; they take effect in onStart through doSet, which runs after
        // onCreate.
        loadAppSet();
    }

    // 加载设置
    private void loadAppSet() {
        // Each key falls back to the value already in AppSettings when it has not been saved yet.
        SharedPreferences sp = this.getSharedPreferences(AppSettings.SET_NAME, Context.MODE_PRIVATE);
        // 设置全屏
        AppSettings.isFullScreen = sp.getBoolean(AppSettings.IFS_NAME, AppSettings.isFullScreen);
        // 设置横竖屏
        AppSettings.orientSet = sp.getInt(AppSettings.O_NAME, AppSettings.orientSet);
        // 设置是否加载本地图片
        AppSettings.isLoadLocal = sp.getBoolean(AppSettings.IsLoadLocImg_NAME, AppSettings.isLoadLocal);
    }

    // 设置生效
    private void doSet() {
        // Both setters compare against the window's current state, so repeating this on every
        // onStart changes nothing when the state already matches.
        AppUtils.setFullScreen(this, AppSettings.isFullScreen);
        AppUtils.setOrientation(this, AppSettings.orientSet);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 应用已退出时关闭此界面
        AppState appState = AppState.getInstance();
        // Once exit has set the flag, this screen finishes on its next start.
        if (appState.isExit()) {
            this.finish();
        }
        doSet();
    }

    /**
     * Passes the path and length as extras named FilePath and FileLength.
     */
    private void look(String filePath, long fileLength) {
        Intent intent = new Intent(this, ChmList.class);
        intent.putExtra("FilePath", filePath);
        intent.putExtra("FileLength", fileLength);
        startActivity(intent);
    }

    /**
     * Returns the activity for use inside RefreshTask, where this refers to the task.
     */
    private Activity getContext() {
        return this;
    }

    /**
     * 刷新chm文件列表
     */
    private void refresh() {
        if (isRefreshing) {
            Toast.makeText(this.getApplicationContext(), "正在刷新...", Toast.LENGTH_SHORT).show();
        } else {
            RefreshTask task = new RefreshTask();
            task.execute();
        }

    }

    private void exit() {
        // Sets the shared exit flag before finishing, so the process-wide state records the exit;
        // onDestroy then ends the process.
        AppState.getInstance().setExit(true);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case R.id.refresh:
            refresh();// 刷新
            break;
        case R.id.changeo:
            AppUtils.showOrientationSelect(this);
            break;
        case R.id.quan:
            AppUtils.showFullScreenSelect(this);
            break;
        case R.id.exit:// 退出
            exit();
            break;
        default:
            // Unhandled items return false so the framework can handle them.
            return false;
        }
        return true;

    }

    /**
     * 刷新后台线程
     */
    private class RefreshTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the scan: empties the list, marks the refresh as
            // running, and shows a spinner that a touch outside cannot dismiss.
            adapter.clearAll();
            adapter.notifyDataSetChanged();
            isRefreshing = true;
            progressDialog = new ProgressDialog(getContext());
            // 设置进度条的形式为圆形转动的进度条
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // 设置进度条的标题
            progressDialog.setTitle("提示");
            // 设置进度条的提示
            progressDialog.setMessage("正在刷新列表，请稍后...");
            // 设置进度条是否不明确
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Back on the UI thread; a result of -1 means no mounted storage, and anything else is
            // the number of files found.
            isRefreshing = false;
            // Rows were added to the adapter on the UI thread (see search); the view is told again
            // once the scan is over.
            adapter.notifyDataSetChanged();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == -1) {
                Toast.makeText(getApplicationContext(), "未找到SD卡", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "刷新完成,共找到" + result + "个CHM文件", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the UI thread, so the adapter is not touched here directly.
            return refreshFiles();
        }

        /**
         * Depth-first walk that collects files whose names end in .chm or .CHM; mixed-case endings
         * such as .Chm are skipped. A directory that cannot be listed returns null and adds
         * nothing.
         */
        private List<File> search(File file, boolean isRoot) {
            List<File> list = new ArrayList<File>();
            File[] files = file.listFiles();
            if (files != null) {
                for (int x = 0; x < files.length; x++) {
                    File f = files[x];
                    if (f.isDirectory()) {
                        List<File> dirList = search(f, false);
                        list.addAll(dirList);
                    } else {
                        if (f.getName().endsWith(".CHM") || f.getName().endsWith(".chm")) {
                            list.add(f);
                        }
                    }
                }
            }
            // Only the top call adds to the adapter, so nested results are added once, not once
            // per level. The adapter is changed and the view told on the UI thread, from a copy
            // since refreshFiles clears this list.
            if (isRoot && list.size() > 0) {
                final List<File> found = new ArrayList<File>(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.add(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return list;
        }

        /**
         * Replaces every stored path with this scan's result, so a file gone from storage also
         * disappears from the list shown at the next start. The list is cleared only after its
         * size is taken.
         */
        private int refreshFiles() {
            File sd = new File(SDPATH);
            int size;
            // Both the mounted state and the root's existence must hold; otherwise the result is
            // -1.
            if (AppUtils.isSdCardExists() && sd.exists()) {
                List<File> list = search(sd, true);
                FilePathStore db = new FilePathStore(getContext());
                db.deleteAll();
                db.batchSave(list);
                db.close();
                size = list.size();
                list.clear();

            } else {
                size = -1;
            }
            return size;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process when this screen is destroyed, but not when it is only
        // re-created for a configuration change such as an orientation change.
        if (!isChangingConfigurations()) {
            System.exit(0);
        }
    }
}
