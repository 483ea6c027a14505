/*
 * Creates the SQLite database chmfile.db with a single table, filelist, that keeps one file path
 * per row under an auto-incremented id.
 */
package org.galnevo.chmreader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//本地文件路径数据库的创建类，Dds通过它读写filelist表
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "chmfile.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Android calls this only when the database file does not yet exist.
		db.execSQL("create table filelist(id integer primary key autoincrement, path varchar(256))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
