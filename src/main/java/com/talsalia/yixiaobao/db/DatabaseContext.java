package com.talsalia.yixiaobao.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.talsalia.yixiaobao.tools.LogUtils;

import java.io.File;

public class DatabaseContext extends ContextWrapper {

	private static final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ICALLBase";
	private static final String DB_NAME = "callerloc.db";

	private Context base;

	public DatabaseContext(Context base) {
		super(base);
		this.base = base;
	}

	/**
	 * Resolves the name through the wrapped context, so the file sits in that context's usual
	 * database folder. The File is returned also when no database file exists there yet, so that
	 * openOrCreateDatabase can create it.
	 */
	@Override
	public File getDatabasePath(String name) {
		// 获得封装dbPath的File对象，里面包含数据库名称
		String dbPath = base.getDatabasePath(name).getPath();
		return new File(dbPath);
	}

	/**
	 * Both overloads ignore mode, the cursor factory and the error handler, and open the file that
	 * getDatabasePath gives.
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(
				getDatabasePath(name), null);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		
		File dataFile=getDatabasePath(name);
		LogUtils.d("数据库路径:"+dataFile.getPath());
		return SQLiteDatabase.openOrCreateDatabase(
				getDatabasePath(name), null);
	}

}
