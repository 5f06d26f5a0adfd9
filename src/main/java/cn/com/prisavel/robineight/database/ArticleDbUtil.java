/*
 * Caches article list entries in a local SQLite table and pages through them. save inserts a batch
 * under one shared insert time and then deletes rows older than three days; getArticle chooses the
 * filtered or unfiltered page query. save and both page queries advance the same articleOffset, so
 * successive calls on one instance reach further back through the rows. judgeArticleIsRead and
 * readArticle read and set the isread flag by article_id, all through the static mSQLite handle
 * that the DbUtil constructor opens.
 */
package cn.com.prisavel.robineight.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.prisavel.robineight.bean.ArticleListBean.ArticleEntity;
import cn.com.prisavel.robineight.util.LimitArrayList;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ArticleDbUtil extends DbUtil {

	private static ArticleDbUtil instance;

	/**
	 * Row offset, newest first, for both page queries: the rows this instance has read or saved,
	 * filtered or not. A new instance starts again at 0.
	 */
	private int articleOffset;

	private ArticleDbUtil() {
		super();
	}

	/**
	 * Each call builds a fresh object, so articleOffset restarts at 0 and the DbUtil constructor
	 * closes and reopens the shared database handle.
	 */
	public static ArticleDbUtil newInstance() {
		instance = new ArticleDbUtil();
		return instance;
	}

	public void save(List<ArticleEntity> data) {
		if (null != data) {
			// The offset is raised before the insert because new rows get the highest ids: after
			// saving 20 articles, the next page query skips those 20 newest rows instead of
			// returning them again.
			articleOffset += data.size();
			// One timestamp for the whole batch, so all its rows expire together in
			// clearOutDateArticle.
			Date writeTime = new Date();
			// A single ContentValues is reused for every row and cleared after each insert, so no
			// value carries over to the next article.
			ContentValues cv = new ContentValues();
			for (ArticleEntity article : data) {
				cv.put("article_id", article.getArticle_id());
				cv.put("title", article.getArticle_title());
				cv.put("url", article.getArticle_url());
				cv.put("avatar_url", article.getArticle_avatar_url());
				cv.put("author", article.getArticle_author());
				cv.put("insert_time", writeTime.getTime());
				cv.put("isread", article.getIsRead());
				mSQLite.insert(MyDBHelper.getTableName(MyDBHelper.table1), null,
						cv);
				cv.clear();
			}
			// Runs after every non-null save, including an empty list, which still triggers the
			// cleanup.
			clearOutDateArticle();
		}
	}
	
	public LimitArrayList<ArticleEntity> getArticle(String fiterString){
		return StringUtils.isEmpty(fiterString) ? getAllLivedArticle() : getFilterLivedArticle(fiterString);
	}

	public LimitArrayList<ArticleEntity> getFilterLivedArticle(String fiterString) {
		// The inner query skips articleOffset rows newest-first and takes 20, and the outer query
		// puts that page back in ascending id order. With ids 1 to 50 and an offset of 20, the
		// inner query picks ids 30 down to 11 and the method returns them as 11 to 30.
		StringBuffer sb = new StringBuffer(
				"select * from (select * from "
						+ MyDBHelper.getTableName(MyDBHelper.table1)
						+ " where title LIKE ?"
						+ " order by id desc limit "
						+ articleOffset
						+ " ,20 ) order by id  ");
		// The filter is a bound argument wrapped in %, so it matches anywhere in the title; a % or
		// _ typed in the filter still acts as a LIKE wildcard.
		Cursor cursor = mSQLite.rawQuery(sb.toString(),
				new String[] { "%" + fiterString + "%" });
		LimitArrayList<ArticleEntity> articles = new LimitArrayList<ArticleEntity>();
		try {
			if (cursor.moveToFirst()) {
				do {// 将光标移动到下一行，从而判断该结果集是否还有下一条数据，如果有则返回true，没有则返回false
					String article_id = getStringColumn("article_id", cursor);
					String title = getStringColumn("title", cursor);
					String url = getStringColumn("url", cursor);
					String avatar_url = getStringColumn("avatar_url", cursor);
					String author = getStringColumn("author", cursor);
					int isRead_index = cursor.getColumnIndex("isread");
					int isRead = cursor.getInt(isRead_index);
					ArticleEntity articleEntity = new ArticleEntity(article_id,
							title, url, avatar_url, author, isRead);
					articles.add(articleEntity);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		// The offset grows only by rows actually read, so a page past the end leaves it unchanged
		// and later calls keep returning empty lists.
		articleOffset += articles.size();
		return articles;
	}

	/**
	 * Same paging as the filtered query but without a WHERE clause; because both share
	 * articleOffset, mixing filtered and unfiltered calls shifts each other's pages.
	 */
	public LimitArrayList<ArticleEntity> getAllLivedArticle() {
		StringBuffer sb = new StringBuffer(
				"select * from (select * from "
						+ MyDBHelper.getTableName(MyDBHelper.table1)
						+ " order by id desc limit "
						+ articleOffset
						+ " ,20 ) order by id  ");
		Cursor cursor = mSQLite.rawQuery(sb.toString(), null);
		LimitArrayList<ArticleEntity> articles = new LimitArrayList<ArticleEntity>();
		try {
			if (cursor.moveToFirst()) {
				do {// 将光标移动到下一行，从而判断该结果集是否还有下一条数据，如果有则返回true，没有则返回false
					String article_id = getStringColumn("article_id", cursor);
					String title = getStringColumn("title", cursor);
					String url = getStringColumn("url", cursor);
					String avatar_url = getStringColumn("avatar_url", cursor);
					String author = getStringColumn("author", cursor);
					int isRead_index = cursor.getColumnIndex("isread");
					int isRead = cursor.getInt(isRead_index);
					ArticleEntity articleEntity = new ArticleEntity(article_id,
							title, url, avatar_url, author, isRead);
					articles.add(articleEntity);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		articleOffset += articles.size();
		return articles;
	}

	public boolean judgeArticleIsRead(String id) {
		boolean result = false;
		// A null or empty id returns false with no query. Only the first matching row is checked,
		// and only an isread value of exactly 1 counts as read.
		if(!StringUtils.isEmpty(id)){
			StringBuffer bf_sql = new StringBuffer();
			bf_sql.append("SELECT isread from ");
			bf_sql.append(MyDBHelper.getTableName(MyDBHelper.table1));
			bf_sql.append(" WHERE article_id=?");
			Cursor cursor = mSQLite.rawQuery(bf_sql.toString(),
					new String[] { String.valueOf(id) });
			if (cursor.moveToFirst()) {
				int isRead_index = cursor.getColumnIndex("isread");
				int isRead = cursor.getInt(isRead_index);
				result = 1 == isRead;
			}
			cursor.close();
		}
		return result;
		
	}

	public void readArticle(ArticleEntity article) {
		if(null != article){
			// The in-memory flag is set first, and that value is then written to every row with
			// this article_id; a null article does nothing.
			article.setIsRead(1);
			StringBuffer bf_sql = new StringBuffer();
			bf_sql.append("UPDATE ");
			bf_sql.append(MyDBHelper.getTableName(MyDBHelper.table1));
			bf_sql.append(" SET isread");
			bf_sql.append("=?");
			bf_sql.append(" WHERE article_id=?");
			mSQLite.execSQL(bf_sql.toString(), new Object[]{article.getIsRead(),
					String.valueOf(article.getArticle_id())});
		}
	}
	
	/**
	 * 删除缓存时间大于3天的文章
	 */
	public void clearOutDateArticle() {
		Calendar cal = Calendar.getInstance();
		// 3 * 24 * 3600 * 1000 = 259,200,000 is computed in int and still fits before it is
		// subtracted from the current millis; rows at or before that cutoff are deleted.
		long outTime = cal.getTimeInMillis() - 3 * 24 * 3600 * 1000;
		StringBuffer bf_sql = new StringBuffer();
		bf_sql.append("DELETE FROM ");
		bf_sql.append(MyDBHelper.getTableName(MyDBHelper.table1));
		bf_sql.append(" WHERE insert_time <= ?");
		mSQLite.execSQL(bf_sql.toString(),
				new String[] { String.valueOf(outTime) });
	}
}
