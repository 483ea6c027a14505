package org.galnevo.chmreader;

import android.widget.ImageView;
import android.widget.TextView;

//列表项中各控件的持有类
public class FileHolder {
	//图标的控件对象，用以显示文件与文件夹类型的图标
	ImageView icon;
	//文件或者文件夹名称的控件对象
	TextView name;
	//描述文本的控件对象
	TextView desc;
}
