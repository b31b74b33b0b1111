/*
 * Holds the column-name constants used by the database helpers, grouped into user, score and
 * picture sets. Each group implements BaseColumns, which supplies the _ID name used as the integer
 * primary key.
 */
package com.torberia.jwc.database;

import android.provider.BaseColumns;

public final class DBUser {
	
	/* Structure for user database */
	public static final class User implements BaseColumns {	
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String ISSAVED = "issaved";
		public static final String LOCK_KEY = "lockkey";
	}
	
	
	public static final class DBScore implements BaseColumns {
		/**
		 * These strings are used exactly as written, as SQLite column names and as JSON keys in
		 * DBScoreHelper.
		 */
		public static final String XNXQ = "学年学期";
		public static final String KCDM = "课程代码";
		public static final String JCMC = "课程名称";
		public static final String KCXZ = "课程性质";
		public static final String XF = "学分";
		public static final String CJ = "成绩";
		public static final String SFYX = "是否有效";
		public static final String KSZT = "考试状态";
		public static final String CJLX = "成绩类型";
		public static final String SFCX = "是否重修";
		public static final String XFJD = "学分绩点";
	}
	
	
	public static final class PicLength implements BaseColumns {
		public static final String PICNAME = "picName";
		public static final String PICLENGTH = "picLength";
	}
}
