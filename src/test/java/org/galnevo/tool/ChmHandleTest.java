/*
 * Tests ChmHandle directly on the sample book, without starting any activity. It covers charset
 * choice from language codes, the contents tree, entry lookup and reading, and rejection of a file
 * that is not CHM.
 */
package org.galnevo.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

//ChmHandle的规则：按语言代码选编码、目录树、按路径查找与读取条目
public class ChmHandleTest {
	private static final String BOOK = "src/test/resources/chm/book.chm";

	@Test
	public void codecByLanguageId() throws IOException {
		// The sample's header code yields GBK; the other language codes go straight to codecOf.
		assertEquals("GBK", new ChmHandle(BOOK).codec);
		assertEquals("Big5", ChmHandle.codecOf(0x404));
		assertEquals("Shift_JIS", ChmHandle.codecOf(0x411));
		assertEquals("EUC-KR", ChmHandle.codecOf(0x412));
		assertEquals("windows-1251", ChmHandle.codecOf(0x419));
		assertEquals("windows-1252", ChmHandle.codecOf(0x409));
	}

	@Test
	public void contentsTree() throws IOException {
		N root = new ChmHandle(BOOK).parseContents();
		assertNull(root.title);
		N cover = root.children.get(0);
		N chapter = root.children.get(1);
		N appendix = root.children.get(2);
		assertEquals(3, root.children.size());
		// Paths get a leading slash, and parent links point to the enclosing node.
		assertEquals("/index.htm", cover.path);
		assertEquals("/sub/page.htm", chapter.path);
		assertSame(root, chapter.parent);
		assertEquals("第一节", chapter.children.get(0).title);
		assertSame(chapter, chapter.children.get(1).parent);
		assertEquals("/sub/missing.htm", chapter.children.get(1).path);
		// An item without a Local param keeps a null path.
		assertNull(appendix.path);
		assertEquals("图片 & 说明", appendix.children.get(0).title);
		assertEquals(0, cover.children.size());
	}

	@Test
	public void entries() throws IOException {
		ChmHandle chm = new ChmHandle(BOOK);
		assertEquals(Arrays.asList("/pic.png"), chm.getImagePaths());
		// Lookup ignores case, and the extracted bytes match the separate copy of the picture.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/chm/pic.png")), chm.retrieveContent(chm.resolveEntry("/PIC.png")).array());
		assertEquals(0, chm.retrieveContent(chm.resolveEntry("/sub/next.htm")).position());
		// This page is listed in the contents but is absent from the file, so no entry exists for
		// it.
		assertNull(chm.resolveEntry("/sub/missing.htm"));
		assertNull(chm.resolveEntry(null));
	}

	@Test(expected = IOException.class)
	public void notAChmFile() throws IOException {
		// A plain .hhc text file makes the constructor throw IOException.
		new ChmHandle("src/test/resources/chm/toc.hhc");
	}
}
