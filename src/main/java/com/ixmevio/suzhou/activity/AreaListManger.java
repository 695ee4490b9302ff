/*
 * Copies the bundled area database from a raw resource into the app's databases directory and
 * queries its rows by parent id through FinalDb. Each findByParentId call first runs copyDBFile,
 * which copies only when area.db is absent and opens finalDb only after a successful copy. If the
 * copy was skipped, findByParentId opens the database itself. finalDb then stays open for later
 * calls on the same instance.
 */
package com.ixmevio.suzhou.activity;

import android.content.Context;
import android.os.Environment;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.suzhou.activity.finalbean.AreaList;
import com.ixmevio.tihui.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 数据库管理
 */
public class AreaListManger {

	// 数据库名称
	private final static String DB_NAME = "area.db";
	// 拷贝数据库时每次缓冲的数据块大小
	private static final int BUFFER_SIZE = 1024;

	private String DB_PATH;
	// 数据库表的属性
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String PINYIN = "pinyin";
	private static final String FIRST = "first";
	private static final String CODE = "code";
	private static final String PARENTID = "parentid";
	private static final String START = "start";
	private static final String LFT = "lft";
	private static final String RGT = "rgt";
	private static final String TABLE_NAME = "area";

	Context context;
	FinalDb finalDb;

	public AreaListManger(Context context) {
		this.context = context;
		// The app's own databases directory, where FinalDb.create opens area.db.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + File.separator;
	}

	/**
	 * 把数据库文件拷贝到手机中
	 */
	private void copyDBFile() {
		File dirFile = new File(DB_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File dbFile = new File(DB_PATH + DB_NAME);
		// Because the copy is skipped whenever the file exists, an area.db already on the device
		// is never replaced by the packaged resource.
		if (!dbFile.exists()) {

			// 打开数据库资源文件，读取其中的数据
			InputStream is = context.getResources().openRawResource(
					R.raw.area);
			OutputStream os = null;
			try {
				// 定义一个输出流
				os = new FileOutputStream(dbFile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int length;
				// 从输入流把数据读入内存，再从内存中写入输出流，从而实现把数据库拷贝到手机中
				while ((length = is.read(buffer, 0, buffer.length)) > 0) {
					os.write(buffer, 0, length);
				}

				os.flush();
				os.close();
				is.close();
				// Opened only after both streams are flushed and closed, so FinalDb sees the
				// complete file.
				finalDb = FinalDb.create(DataApplication.getApp(), DB_NAME);
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(os);
				closeQuietly(is);
				// Removing the partial copy makes the existence check in findByParentId throw
				// instead of opening a truncated database.
				dbFile.delete();
			}
		}
	}

	/**
	 * Null is skipped because os stays null when the FileOutputStream constructor throws; close
	 * errors are swallowed so cleanup continues to the delete.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	public List<AreaList> findByParentId(String ID) {

		copyDBFile();
		// Reached when the copy was skipped because the file existed, or when copying threw. A
		// failed copy leaves no file; opening would create an empty one that no later call replaces.
		if (finalDb == null) {
			if (!new File(DB_PATH + DB_NAME).exists())
				throw new IllegalStateException("copying " + DB_NAME + " failed");
			finalDb = FinalDb.create(DataApplication.getApp(), DB_NAME);
		}
		// The id is placed directly in the where clause: findByParentId("0") queries parentId='0',
		// the rows the activity shows as provinces.
		return finalDb.findAllByWhere(AreaList.class, "parentId='"+ID+"'");

	}

}
