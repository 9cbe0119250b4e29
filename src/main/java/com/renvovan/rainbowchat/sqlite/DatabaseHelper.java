/*
 * The app's single SQLiteOpenHelper, reached by every table class through TableRoot.open().
 * onCreate creates the three tables when the database file is first made, and getInstance replaces
 * the helper only when a different application context is passed.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库（首页消息、好友/临时聊天记录、群聊记录）的打开与建表。
 * 全应用共用一个实例，数据库在应用进程存续期间保持打开。
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private final static String DB_NAME = "rainbowchat.db";
	private final static int DB_VERSION = 1;

	private static DatabaseHelper instance = null;

	private Context appContext = null;

	/** 取本应用（当前Application）的数据库实例 */
	public static synchronized DatabaseHelper getInstance(Context context)
	{
		Context appContext = context.getApplicationContext();
		if(instance == null || instance.appContext != appContext)
			instance = new DatabaseHelper(appContext);
		return instance;
	}

	private DatabaseHelper(Context appContext)
	{
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(AlarmsHistoryTable.CREATE_SQL);
		db.execSQL(ChatHistoryTable.CREATE_SQL);
		db.execSQL(GroupChatHistoryTable.CREATE_SQL);
	}

	/**
	 * DB_VERSION is 1, so this is not invoked; a higher version with nothing here would leave
	 * existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// 目前只有第1版
	}
}
