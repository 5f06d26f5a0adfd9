/*
 * Base for database helpers: each constructor call closes any open shared connection, reopens it
 * from MyDBHelper, and replaces the static handle for every subclass; getStringColumn reads a text
 * column by name.
 */
package cn.com.prisavel.robineight.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prisavel.robineight.common.MyApp;

public abstract class DbUtil {

	protected Context mContext;
	protected static SQLiteDatabase mSQLite = null;
	private static DbUtil instance;

	protected DbUtil() {
		mContext = MyApp.getMg().getApplicationContext();
		// 获取可读数据库
		openDataBase();
	}

	// 如果已经存在打开的数据库，先关闭
	private void openDataBase() {
		if (mSQLite != null)
			mSQLite.close();
		mSQLite = MyDBHelper.getInstance().getReadableDatabase();
	}

	protected String getStringColumn(String columnName, Cursor cursor) {
		int index = cursor.getColumnIndex(columnName);
		// A column missing from the cursor yields an empty string instead of failing.
		return index != -1 ? cursor.getString(index) : "";
	}

}
