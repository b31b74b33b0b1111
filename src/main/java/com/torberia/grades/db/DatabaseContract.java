/*
 * Column-name constants shared by the table-creation SQL and the queries of the database classes
 * in this package. Each nested group implements BaseColumns, so it also inherits the standard _ID
 * and _COUNT names.
 */
package com.torberia.grades.db;

import android.provider.BaseColumns;

public final class DatabaseContract {

    /**
     * Names for the score table's data columns. ScoreDatabase uses each name as a SQL column and
     * also as the JSON key it reads when copying a record into a row.
     */
    public static final class ScoreColumns implements BaseColumns {
        public static final String ACADEMIC_TERM = "学年学期";
        public static final String COURSE_CODE = "课程代码";
        public static final String COURSE_NAME = "课程名称";
        public static final String COURSE_NATURE = "课程性质";
        public static final String CREDIT = "学分";
        public static final String SCORE = "成绩";
        public static final String IS_VALID = "是否有效";
        public static final String EXAM_STATUS = "考试状态";
        public static final String SCORE_TYPE = "成绩类型";
        public static final String IS_RETAKE = "是否重修";
        public static final String GRADE_POINT = "学分绩点";
    }

    /**
     * USERNAME, PASSWORD and IS_SAVED are also appended to the score table's schema. All four
     * names match the literal column names in the user table's create statement.
     */
    public static final class UserColumns implements BaseColumns {
        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
        public static final String IS_SAVED = "issaved";
        public static final String LOCK_KEY = "lockkey";
    }

    /**
     * Data columns of the picture table kept by PicDatabase.
     */
    public static final class PicColumns implements BaseColumns {
        public static final String PIC_NAME = "picName";
        public static final String PIC_LENGTH = "picLength";
    }
}
