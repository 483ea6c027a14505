/*
 * Keeps file paths in the filelist table of the database opened by DatabaseHelper. save and
 * batchSave insert one row per path through a bound parameter, and deleteAll empties the table.
 * getAllPath returns the stored paths in query order, leaving out null values. close releases the
 * helper after the last call.
 */
package org.galnevo.chmreader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//本地文件路径存储类
public class FilePathStore {
	private Context context;
	private DatabaseHelper databaseHelper;
	
	public FilePathStore(Context context) {
		this.context = context;
		databaseHelper = new DatabaseHelper(this.context);
	}
	
	public void save(String path) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("insert into filelist(path) values(?)", new Object[]{path});
	}
	
	public void batchSave(List<File> file) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
 		for(File path : file) {
 			db.execSQL("insert into filelist(path) values(?)", new Object[]{path.getPath()});
 		}
	}
	
	 public void deleteAll() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from filelist");
	}
	 
	public List<String> getAllPath() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select path from filelist", null);
		while(cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Null path values are skipped, and the cursor is closed after the loop.
			if(path != null) {
				list.add(path);
			}
		}
		cursor.close();
		return list;
	}
	
	public void close() {
		databaseHelper.close();
	}
}
