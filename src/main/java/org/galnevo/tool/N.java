/*
 * A node of the contents tree; the root has no title, path or parent. Serializable lets a whole
 * linked tree be written to a file.
 */
package org.galnevo.tool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//chm文件目录树中的一个节点
public class N implements Serializable {
	private static final long serialVersionUID = 1L;
	//目录项的标题
	public String title;
	//目录项对应页面在chm文件中的路径，没有页面时为null
	public String path;
	public N parent;
	public List<N> children = new ArrayList<N>();
}
