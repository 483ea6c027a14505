/*
 * Before each test, the temporary card, the paused AsyncTask executor and the static fields are
 * reset. The helpers then let tests place files, save paths, start screens, drain background work
 * and read list rows as text.
 */
package org.galnevo.chmreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as a phone would: the SD card (external storage) mounted on a folder, screens
 * started from the launcher and from the intents the app sends, AsyncTasks run one at a time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File sd;
	/**
	 * Queued AsyncTasks wait here until runTasks or runNext runs them; nothing runs in the
	 * background on its own.
	 */
	protected final PausedExecutorService tasks = new PausedExecutorService();

	/**
	 * Overridable, so a run can mount an existing folder instead of a fresh temporary one.
	 */
	protected File card() throws IOException {
		return tmp.newFolder("sdcard");
	}

	@Before
	public void mountCard() throws IOException {
		sd = card();
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This must come before any activity starts, so that AsyncTasks executed later land in
		// tasks.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// static state lives on from test to test in one JVM
		ChmView.basePath = sd + "/chmtool/cache/";
		ChmView.base = "file://" + ChmView.basePath;
		ChmList.sPath = sd + "/chmtool/list/";
		AppSettings.isFullScreen = false;
		AppSettings.orientSet = AppSettings.O_WITH_SYS;
		AppSettings.isLoadLocal = true;
		AppSettings.viewShowTime = 0;
		AppState.getInstance().setExit(false);
		Session.getSession().clear();
	}

	// SD卡上的文件
	protected File file(String path, byte[] content) throws IOException {
		File file = new File(sd, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	// 像上次刷新那样保存文件路径
	protected static void store(File... files) {
		FilePathStore db = new FilePathStore(RuntimeEnvironment.getApplication());
		for (File file : files) {
			// Paths are stored exactly as the File gives them, which is what MainTest compares
			// against.
			db.save(file.getPath());
		}
		db.close();
	}

	// 从桌面图标启动
	protected ActivityController<Main> launch() {
		// Uses the launcher intent from the manifest, so the test starts whichever activity the
		// app declares there.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	// 启动应用发出的下一个Intent所指的界面
	protected <T extends Activity> ActivityController<T> follow(Activity from) {
		// getNextStartedActivity consumes the intent, so each intent the app sent can be followed
		// only once.
		return start(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> ActivityController<T> start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup drives the activity through create, start and resume, so its views exist on
			// return.
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// 依次运行排队的后台任务及其在主线程的收尾
	protected void runTasks() {
		while (tasks.hasQueuedTasks()) {
			// Each task is followed by idling the main looper, so that onPostExecute runs. Any
			// task it queues is picked up on the next pass.
			tasks.runNext();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// 列表的每一行中各文本控件的内容，以" | "分隔
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with a null convertView; with no adapter, the result is an
			// empty list.
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		// Depth-first, skipping empty texts, so a row with a title and a detail becomes, for
		// example, help.chm | /path/...\t大小:2KB.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			if (text.length() > 0) {
				sb.append(sb.length() > 0 ? " | " : "").append(text);
			}
		}
		return sb.toString();
	}
}
