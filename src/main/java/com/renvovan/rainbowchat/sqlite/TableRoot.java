/*
 * Holds what every table class needs: the application context, and the db field that subclasses
 * query directly once open() has set it.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 各数据表操作类的父类：open()后才能读写。各表共用同一个数据库连接（由DatabaseHelper持有，
 * 应用存续期间保持打开），所以close()不关闭连接，以免影响正在使用它的其它表。
 */
public abstract class TableRoot
{
	protected Context context = null;
	protected SQLiteDatabase db = null;

	protected TableRoot(Context context)
	{
		this.context = context.getApplicationContext();
	}

	/** 打开数据库（可重复调用） */
	public synchronized void open()
	{
		// Fetches the writable database only when none is held or the held one was closed, so
		// repeated calls reuse it.
		if(db == null || !db.isOpen())
			db = DatabaseHelper.getInstance(context).getWritableDatabase();
	}

	/** 本表用完（连接仍保持打开，见类说明） */
	public void close()
	{
	}
}
