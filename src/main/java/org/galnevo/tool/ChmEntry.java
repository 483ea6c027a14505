/*
 * Holds one Tika directory listing entry, which ChmHandle passes back to the extractor to read
 * that entry.
 */
package org.galnevo.tool;

import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

//chm文件中的一个条目，ChmHandle用它读取该条目的内容
public class ChmEntry {
	final DirectoryListingEntry entry;

	ChmEntry(DirectoryListingEntry entry) {
		this.entry = entry;
	}
}
