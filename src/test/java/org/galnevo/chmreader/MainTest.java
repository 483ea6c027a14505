/*
 * Covers Main's file list: stored paths shown at start, the refresh scan of the card, and opening
 * a listed file. The files are zero-filled bytes of a given size, so only their names, places and
 * sizes matter.
 */
package org.galnevo.chmreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

//启动时显示已保存的文件、刷新、打开文件
public class MainTest extends AppTest {

	private File chm(String path, int size) throws Exception {
		return file(path, new byte[size]);
	}

	private ListView list(Main main) {
		return main.findViewById(R.id.listView1);
	}

	@Test
	public void startShowsStoredFiles() throws Exception {
		File file = chm("docs/help.chm", 2048);
		store(file);
		Main main = launch().get();
		// 2048 bytes show as 2KB, after the name and the parent folder.
		assertEquals(Arrays.asList("help.chm | " + file.getParent() + "/...\t大小:2KB"), rows(list(main)));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void startWithNoStoredFilesAsksForRefresh() {
		Main main = launch().get();
		assertEquals(0, list(main).getAdapter().getCount());
		assertEquals("请点击菜单刷新chm文件列表", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshFindsAndStoresChmFiles() throws Exception {
		File a = chm("a.chm", 10);
		// Of the four files, a.chm and B.CHM are counted, while notes.txt and the mixed-case c.Chm
		// are not.
		File b = chm("x/y/B.CHM", 10);
		chm("x/notes.txt", 10);
		chm("x/y/c.Chm", 10);
		Main main = launch().get();
		shadowOf(main).clickMenuItem(R.id.refresh);
		// Clicking twice still leaves each path stored once, as the sorted list below shows.
		shadowOf(main).clickMenuItem(R.id.refresh);
		assertEquals("正在刷新...", ShadowToast.getTextOfLatestToast());
		// 后台扫描结束后，列表控件与其Adapter的行数一致
		tasks.runNext();
		assertEquals(list(main).getAdapter().getCount(), list(main).getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("刷新完成,共找到2个CHM文件", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(list(main)).size());
		FilePathStore db = new FilePathStore(main);
		List<String> stored = db.getAllPath();
		Collections.sort(stored);
		assertEquals(Arrays.asList(a.getPath(), b.getPath()), stored);
		db.close();
		// 再次启动时显示保存的列表
		assertEquals(2, rows(list(launch().get())).size());
	}

	@Test
	public void refreshWithoutCard() {
		// With the card removed, the refresh reports it instead of scanning.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Main main = launch().get();
		shadowOf(main).clickMenuItem(R.id.refresh);
		runTasks();
		assertEquals("未找到SD卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openFile() throws Exception {
		File gone = chm("gone.chm", 10);
		File kept = chm("kept.chm", 300);
		store(gone, kept);
		// Deleting the file after storing it leaves a row whose file is gone; tapping that row
		// shows a toast and starts nothing.
		gone.delete();
		Main main = launch().get();
		list(main).performItemClick(null, 0, 0);
		assertEquals("文件不存在,请重新刷新列表", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		list(main).performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChmList.class.getName(), intent.getComponent().getClassName());
		assertEquals(kept.getPath(), intent.getStringExtra("FilePath"));
		// The intent carries the path, and the length in bytes as a long.
		assertEquals(300L, intent.getLongExtra("FileLength", 0));
	}
}
