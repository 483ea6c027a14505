/*
 * Drives the reader end to end on the sample book. open() saves book.chm, launches Main, taps the
 * file and drains tasks, so ChmList shows the contents. Other helpers tap rows by their text,
 * follow the intent ChmList sends to ChmView and read what the WebView last loaded. Each test then
 * checks what a user would see in contents, pages, link history and the picture cache.
 */
package org.galnevo.chmreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.webkit.WebView;

import cn.domob.android.ads.DomobAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.galnevo.tool.N;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

//目录、浏览目录、阅读页面、页面中的链接与返回、图片缓存
public class ChmTest extends AppTest {
	static final File BOOK = new File("src/test/resources/chm/book.chm");

	// 从桌面启动，点击SD卡上的book.chm
	private ActivityController<ChmList> open() throws Exception {
		// Copies the sample onto the card and stores its path, so Main lists it as row 0.
		store(file("book.chm", Files.readAllBytes(BOOK.toPath())));
		Main main = launch().get();
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		ActivityController<ChmList> list = follow(main);
		runTasks();
		return list;
	}

	private static ListView list(ChmList chmList) {
		return chmList.findViewById(R.id.listView1);
	}

	private static void click(ChmList chmList, String title) {
		int row = rows(list(chmList)).indexOf(title);
		// Fails with the missing title as the message, rather than clicking row -1.
		assertTrue(title, row >= 0);
		list(chmList).performItemClick(null, row, row);
	}

	// ChmList打开的页面
	private ActivityController<ChmView> view(ChmList chmList) {
		ActivityController<ChmView> view = follow(chmList);
		runTasks();
		return view;
	}

	private ActivityController<ChmView> read(ChmList chmList, String title) {
		click(chmList, title);
		return view(chmList);
	}

	private static ShadowWebView.LoadDataWithBaseURL page(ChmView view) {
		return shadowOf((WebView) view.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL();
	}

	@Test
	public void contentsListTopEntries() throws Exception {
		assertEquals(Arrays.asList("封面", "第一章", "附录"), rows(list(open().get())));
	}

	@Test
	public void contentsOfLargeFileAreKeptAndReadBack() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChmList.class);
		intent.putExtra("FilePath", BOOK.getPath());
		// A length of 11 * SIZE_MB makes ChmList keep the parsed tree in a file named from the
		// path's hashCode and that length, ending in .obj.
		intent.putExtra("FileLength", 11 * FileAdapter.SIZE_MB);
		Robolectric.buildActivity(ChmList.class, intent).setup();
		runTasks();
		File kept = new File(ChmList.sPath + BOOK.getPath().hashCode() + "_" + 11 * FileAdapter.SIZE_MB + ".obj");
		assertTrue(kept.length() > 0);
		N root = new N();
		N child = new N();
		child.title = "已保存";
		child.parent = root;
		root.children.add(child);
		// Overwriting the kept file with a one-child tree shows that the second open reads the
		// tree from the file instead of parsing the book again.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(kept));
		out.writeObject(root);
		out.close();
		ChmList second = Robolectric.buildActivity(ChmList.class, intent).setup().get();
		runTasks();
		assertEquals(Arrays.asList("已保存"), rows(list(second)));
	}

	@Test
	public void browseContents() throws Exception {
		ChmList chmList = open().get();
		click(chmList, "附录");
		// A node without a page opens its children directly, headed by a row that returns to the
		// parent level.
		assertEquals(Arrays.asList("返回上级目录", "图片 & 说明"), rows(list(chmList)));
		click(chmList, "返回上级目录");
		assertEquals(Arrays.asList("封面", "第一章", "附录"), rows(list(chmList)));
		click(chmList, "第一章");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// A node with both a page and children asks which to show: item 0 shows the sublist and
		// item 1 opens the page.
		assertArrayEquals(new CharSequence[] {"查看子列表", "查看目录页面"}, dialog.getItems());
		dialog.clickOnItem(0);
		assertEquals(Arrays.asList("返回上级目录", "第一节", "缺页"), rows(list(chmList)));
		click(chmList, "返回上级目录");
		click(chmList, "第一章");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("/sub/page.htm", shadowOf(chmList).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void readPage() throws Exception {
		ChmList chmList = open().get();
		ChmView view = read(chmList, "封面").get();
		assertTrue(page(view).data.contains("<h1>欢迎阅读</h1>"));
		assertEquals(ChmView.base, page(view).baseUrl);
		LinearLayout adLayout = view.findViewById(R.id.adLayout);
		assertTrue(adLayout.getChildAt(0) instanceof DomobAdView);
		click(chmList, "第一章");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// /sub/missing.htm is in the contents but not in the file, so a not-found message is shown
		// instead.
		view = read(chmList, "缺页").get();
		assertTrue(page(view).data.contains("抱歉！该页面不存在！"));
		// The base URL is the cache folder plus the page's directory, so relative links resolve
		// beside the page.
		assertEquals(ChmView.base + "sub/", page(view).baseUrl);
	}

	private void followLink(ChmView view, String page) {
		WebView webView = view.findViewById(R.id.webView1);
		// A result of true means ChmView handles the link itself; the URL is built relative to the
		// current page's base.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page(view).baseUrl + page));
		runTasks();
	}

	@Test
	public void followLinksAndGoBack() throws Exception {
		ChmList chmList = open().get();
		click(chmList, "第一章");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ActivityController<ChmView> controller = view(chmList);
		ChmView view = controller.get();
		followLink(view, "next.htm");
		assertTrue(page(view).data.contains("第一节内容"));
		view.onBackPressed();
		runTasks();
		assertTrue(page(view).data.contains("下一页"));
		// Back with history steps to the previous page and keeps the screen open.
		assertFalse(view.isFinishing());
		followLink(view, "next.htm");
		// After recreation the last page is shown again but the history is not, so back then
		// finishes the screen.
		view = controller.recreate().get();
		runTasks();
		assertTrue(page(view).data.contains("第一节内容"));
		view.onBackPressed();
		assertTrue(view.isFinishing());
	}

	@Test
	public void picturesAreCachedAndDeleted() throws Exception {
		ActivityController<ChmList> controller = open();
		File pic = new File(ChmView.basePath + "pic.png");
		// Opening the book has already copied pic.png into the cache, byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/chm/pic.png")), Files.readAllBytes(pic.toPath()));
		shadowOf(controller.get()).clickMenuItem(R.id.imageload);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Menu choice 1 deletes the whole cache folder and turns local image loading off.
		assertFalse(new File(ChmView.basePath).exists());
		assertFalse(AppSettings.isLoadLocal);
		pic.getParentFile().mkdirs();
		pic.createNewFile();
		// A file recreated in the cache is removed again when ChmList is destroyed.
		controller.pause().stop().destroy();
		assertFalse(new File(ChmView.basePath).exists());
	}
}
