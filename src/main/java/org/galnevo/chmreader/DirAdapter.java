/*
 * List adapter for one level of a tree of N nodes: the rows are a node's direct children,
 * optionally preceded by the node itself, which is drawn as a red go-back row. The row array is
 * built once in the constructor, so showing another level takes a new adapter.
 */
package org.galnevo.chmreader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.galnevo.tool.N;

public class DirAdapter extends BaseAdapter {
    N[] list = null;
    LayoutInflater inflater = null;
    N parentNode;
	
    /**
     * With showAllSub true only the children are listed; with false, rootNode comes first as the
     * back row. A null rootNode gives an empty list.
     */
    public DirAdapter(N rootNode, Context context, boolean showAllSub) {
    	parentNode = rootNode;
    	list = getAllTreeNode(rootNode, showAllSub).toArray(new N[0]);
        inflater = LayoutInflater.from(context);
    }
    
    public N getParentNode(){
    	return parentNode;
    }
    
    private ArrayList<N> getAllTreeNode(N node, boolean showall){
    	ArrayList<N> list = new ArrayList<N>();
        if (node != null) {
            Iterator<N> it =  node.children.iterator();
            if (!showall){
            	list.add(node);
            }           
            while (it.hasNext()) { // 遍历节点
            	N  child = it.next();
            	list.add(child);
            }
        }
        return list;
    }

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int idx) {
		return list[idx];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int idx, View convertView, ViewGroup parent) {
		DirHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.diritem, null);
            holder = new DirHolder();
            holder.text = convertView.findViewById(R.id.text);
            holder.icon = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (DirHolder) convertView.getTag();
        }
        N node = list[idx];
        // The back row is recognised by identity with parentNode, not by its position.
        boolean isParent = (node == parentNode);
        holder.text.setText(isParent ? "返回上级目录": node.title);
        holder.text.setTextSize(isParent ? 24 : 15);
        holder.text.setTextColor(isParent ? Color.RED:Color.BLACK);
        // Icon choice: back for the parent row, node for an entry with no children, and close for
        // one that has children.
        int imgResId = isParent ? R.drawable.back : (node.children.size() == 0 ? R.drawable.node : R.drawable.close);
        holder.icon.setImageResource(imgResId);

        return convertView;
	}
}
