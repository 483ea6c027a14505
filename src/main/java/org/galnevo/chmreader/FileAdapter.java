/*
 * List adapter that shows files as rows with the name, the parent path and a rounded size. It
 * keeps its own copy of the list; Main clears and appends to it during a refresh and must call
 * notifyDataSetChanged after each change for the view to follow.
 */
package org.galnevo.chmreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter {
    Bitmap fileIcon = BitmapFactory.decodeResource(null, R.drawable.file);
    List<File> list = null;
    LayoutInflater inflater = null;

    /**
     * Copies the entries so later changes to the caller's list do not reach the adapter; a null
     * list gives an empty one.
     */
    public FileAdapter(List<File> list, Context context) {
        this.list = new ArrayList<File>();
        if (list != null) {
            for (File file : list) {
                this.list.add(file);
            }
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * Not synchronized; the refresh calls it on the UI thread, where the view reads the list.
     */
    public void add(List<File> files) {
        list.addAll(files);
    }
    
    public void clearAll(){
    	list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int idx) {
        return list.get(idx);
    }

    // 1k (1024的字节)
    public static final long SIZE_KB = 1024;
    // 1M
    public static final long SIZE_MB = SIZE_KB * SIZE_KB;
    // 1G
    public static final long SIZE_GB = SIZE_KB * SIZE_KB * SIZE_KB;

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Truncates to whole units: 1536 bytes gives 1KB, and 5,000,000 gives 4MB. Sizes of 1 GiB and
     * above, and negative lengths, fall to the last branch.
     */
    private String getFileSize(long len) {
        String s;
        if (len >= 0 && len < SIZE_KB) {
            s = len + "B";
        } else if (len >= SIZE_KB && len < SIZE_MB) {
            s = (len / SIZE_KB) + "KB";
        } else if (len >= SIZE_MB && len < SIZE_GB) {
            s = (len / SIZE_MB) + "MB";
        } else {
            s = "超过1GB";
        }
        return s;
    }

    @Override
    public View getView(int idx, View convertView, ViewGroup parent) {
        FileHolder holder;
        // Inflates a row only when no recycled view is offered; otherwise it reuses the FileHolder
        // stored in the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fileitem, null);
            holder = new FileHolder();
            holder.icon = convertView.findViewById(R.id.fileimage);
            holder.name = convertView.findViewById(R.id.filename);
            holder.desc = convertView.findViewById(R.id.filedesc);
            convertView.setTag(holder);
        } else {
            holder = (FileHolder) convertView.getTag();
        }
        File file = list.get(idx);
        holder.icon.setImageResource(R.drawable.file);
        holder.name.setText(file.getName());
        holder.name.setTextColor(Color.BLACK);
        String path = file.getPath();
        // The folder part is the path minus the trailing file name, e.g. /sdcard/a/b.chm shows
        // /sdcard/a/... followed by the size.
        holder.desc.setText(path.substring(0, path.length() - file.getName().length()) + "..." + "\t大小:"
                + getFileSize(file.length()));
        holder.desc.setTextColor(Color.RED);
        return convertView;
    }

}
