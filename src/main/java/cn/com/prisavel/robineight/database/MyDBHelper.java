/*
 * Lazily built SQLiteOpenHelper that owns the article table. getInstance creates it on first use,
 * with the database name from HelpTools.getLoginInfo("loginNumber") and the version set to the
 * app's versionCode. onCreate builds the table with IF NOT EXISTS.
 */
package cn.com.prisavel.robineight.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.HelpTools;

public class MyDBHelper extends SQLiteOpenHelper {

	public static MyDBHelper instance;

	private SQLiteDatabase mSQLite;
	public final static String table1 = "article";

	private MyDBHelper(Context context, int version) {
		super(context, HelpTools.getLoginInfo("loginNumber"), null, version);
	}

	public static MyDBHelper getInstance() {
		// The name is taken only when instance is null, so while instance stays set, a later
		// change of loginNumber does not switch databases.
		if (instance == null) {
			PackageManager pm = MyApp.getMg().getPackageManager();
			PackageInfo pi;
			try {
				pi = pm.getPackageInfo(MyApp.getMg().getPackageName(), 0);
				instance = new MyDBHelper(MyApp.getMg(), pi.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, instance stays null and null is returned.
				e.printStackTrace();
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.mSQLite = db;
		StringBuffer bf_table1 = new StringBuffer();
		bf_table1.append("CREATE TABLE IF NOT EXISTS ");
		bf_table1.append(table1);
		bf_table1
				.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,article_id,title,url,avatar_url,author,isread INTEGER ,insert_time INTEGER )");
		mSQLite.execSQL(bf_table1.toString());
	}

	/**
	 * Raising versionCode reaches this method, which leaves the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static String getTableName(String tableName) {
		StringBuffer bf = new StringBuffer(tableName);
		return bf.toString();
	}

}
