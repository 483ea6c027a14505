/*
 * Loads a CHM file once. The header's language code picks the text charset, and every directory
 * entry goes into a map keyed by its lower-cased name. resolveEntry and retrieveContent look up
 * and extract single entries. parseContents decodes the first .hhc entry and scans its UL, OBJECT
 * and PARAM tags into a tree of N nodes. close drops the extractor under the same lock that
 * retrieveContent holds, and reads after that return null.
 */
package org.galnevo.tool;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tika.exception.TikaException;
import org.apache.tika.parser.microsoft.chm.ChmExtractor;
import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

//打开一个chm文件：按路径查找条目、读取条目内容、解析目录(.hhc)
public class ChmHandle {
	//chm文件中文本的编码，由文件头中的语言代码决定
	public String codec;
	private ChmExtractor extractor;
	//小写路径到条目的映射，chm中的文件名不区分大小写
	private Map<String, ChmEntry> entries = new LinkedHashMap<String, ChmEntry>();

	/**
	 * Group 1 is the closing slash, if there is one; group 2 is the tag name and group 3 is the
	 * raw attribute text.
	 */
	private static final Pattern TAG = Pattern.compile("<\\s*(/?)(ul|object|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	public ChmHandle(String path) throws IOException {
		//ITSF文件头偏移0x14处是小端序的语言代码(LCID)
		byte[] head = new byte[0x18];
		DataInputStream in = new DataInputStream(new FileInputStream(path));
		try {
			// A file shorter than 0x18 bytes fails here with an IOException, before any charset is
			// chosen.
			in.readFully(head);
		} finally {
			in.close();
		}
		codec = codecOf(ByteBuffer.wrap(head, 0x14, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		InputStream chmIn = new FileInputStream(path);
		try {
			extractor = new ChmExtractor(chmIn);
		} catch (TikaException e) {
			throw new IOException(e);
		} finally {
			chmIn.close();
		}
		for (DirectoryListingEntry entry : extractor.getChmDirList().getDirectoryListingEntryList()) {
			// Entries whose names differ only in case collapse to the later one, and the map keeps
			// Tika's listing order.
			entries.put(entry.getName().toLowerCase(), new ChmEntry(entry));
		}
	}

	//语言代码对应的Java字符集
	static String codecOf(int lcid) {
		// Only the low ten bits choose the case. For example, 0x419 & 0x3ff = 0x19 gives
		// windows-1251, and both 0x804 and 0x404 reach case 0x04.
		switch (lcid & 0x3ff) {
		case 0x04:
			//简体中文(中国、新加坡)为GBK，其余中文为繁体
			return (lcid == 0x804 || lcid == 0x1004) ? "GBK" : "Big5";
		case 0x11:
			return "Shift_JIS";
		case 0x12:
			return "EUC-KR";
		case 0x02: case 0x19: case 0x22: case 0x23: case 0x2f:
			return "windows-1251";
		default:
			return "windows-1252";
		}
	}

	//按路径查找条目，不存在时返回null
	public ChmEntry resolveEntry(String path) {
		return path == null ? null : entries.get(path.toLowerCase());
	}

	//读取条目的全部内容，读取失败或已关闭时返回null
	public synchronized ByteBuffer retrieveContent(ChmEntry info) {
		if (extractor == null) {
			return null;
		}
		try {
			// info must be non-null; the wrapped buffer starts at position 0 and exposes the
			// extracted array through array().
			return ByteBuffer.wrap(extractor.extractChmEntry(info.entry));
		} catch (TikaException e) {
			return null;
		}
	}

	//chm文件中所有图片(png、jpg、gif)的路径
	public List<String> getImagePaths() {
		List<String> images = new ArrayList<String>();
		for (Map.Entry<String, ChmEntry> e : entries.entrySet()) {
			String name = e.getKey();
			if (name.endsWith("png") || name.endsWith("jpg") || name.endsWith("gif")) {
				images.add(e.getValue().entry.getName());
			}
		}
		return images;
	}

	//解析目录文件(.hhc)，返回没有标题的根节点，其子节点为顶层目录项
	public N parseContents() {
		N root = new N();
		String hhc = null;
		for (Map.Entry<String, ChmEntry> e : entries.entrySet()) {
			// Only the first key ending in .hhc, in listing order, is tried; if it cannot be read,
			// an empty root is returned.
			if (e.getKey().endsWith(".hhc")) {
				ByteBuffer buffer = retrieveContent(e.getValue());
				if (buffer != null) {
					hhc = new String(buffer.array(), Charset.forName(codec));
				}
				break;
			}
		}
		if (hhc == null) {
			return root;
		}
		//嵌套的<UL>中是它前面那一项的子项
		List<N> parents = new ArrayList<N>();
		// last is the item most recently finished at the current level, and cur is the item whose
		// OBJECT is still open.
		N parent = root, last = null, cur = null;
		Matcher m = TAG.matcher(hhc);
		while (m.find()) {
			boolean close = m.group(1).length() > 0;
			String tag = m.group(2).toLowerCase();
			Map<String, String> attrs = attrs(m.group(3));
			if (tag.equals("ul")) {
				// An opening UL makes the preceding item the parent, so item A followed by a UL
				// holding item B gives B.parent == A. The outermost UL has no preceding item, so
				// root stays the parent.
				if (!close) {
					parents.add(parent);
					if (last != null) {
						parent = last;
					}
					last = null;
				} else if (!parents.isEmpty()) {
					// Restoring last lets a later UL nest under the same item again; a stray
					// closing UL with an empty stack is ignored.
					last = parent;
					parent = parents.remove(parents.size() - 1);
				}
			} else if (tag.equals("object")) {
				// An item is attached only when its OBJECT closes, after its PARAMs are read;
				// OBJECTs that are not text/sitemap are dropped.
				if (close) {
					if (cur != null) {
						cur.parent = parent;
						parent.children.add(cur);
						last = cur;
					}
					cur = null;
				} else {
					cur = "text/sitemap".equalsIgnoreCase(attrs.get("type")) ? new N() : null;
				}
			} else if (cur != null && attrs.get("value") != null) {
				String name = attrs.get("name");
				String value = attrs.get("value");
				if ("name".equalsIgnoreCase(name) && cur.title == null) {
					cur.title = value;
				} else if ("local".equalsIgnoreCase(name) && cur.path == null) {
					// Cutting the anchor and adding a slash turns sub/page.htm#s1 into
					// /sub/page.htm, which matches the leading slash of entry names.
					int anchor = value.indexOf('#');
					if (anchor >= 0) {
						value = value.substring(0, anchor);
					}
					cur.path = value.startsWith("/") ? value : "/" + value;
				}
			}
		}
		return root;
	}

	//标签的属性，属性名为小写，值中的实体已还原
	private static Map<String, String> attrs(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Matcher m = ATTR.matcher(text);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			// &amp; is decoded last, so &amp;lt; becomes the text &lt; rather than <.
			value = value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
			map.put(m.group(1).toLowerCase(), value);
		}
		return map;
	}

	//关闭文件，释放读入的文件内容；别的线程正在使用时也可关闭，之后retrieveContent返回null
	public synchronized void close() {
		// The entries map stays filled, so resolveEntry still works, while parseContents now
		// returns an empty root.
		extractor = null;
	}
}
