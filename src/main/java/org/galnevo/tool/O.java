package org.galnevo.tool;

import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

//chm文件中的一个条目，E用它读取该条目的内容
public class O {
	final DirectoryListingEntry entry;

	O(DirectoryListingEntry entry) {
		this.entry = entry;
	}
}
