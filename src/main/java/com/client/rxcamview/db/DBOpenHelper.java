/*
 * Opens the equipment database in the directory that ApplicationAttr holds and brings older schema
 * versions up to version 11 through SQLiteOpenHelper's upgrade callback. The file name is fixed
 * once, when the class loads, so the directory must be set before that. onCreate and onOpen only
 * log, and all schema work is in onUpgrade, which expects the dvr_usr, channelinfo, videos and
 * images tables to exist already.
 */
package com.client.rxcamview.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库操作类
 *
 * 此类主要用于实现数据库的操作
 *
 */


public class DBOpenHelper extends SQLiteOpenHelper {
        private final static String TAG = DBOpenHelper.class.getSimpleName();

        /**
         * Evaluated once at class load, so a later setEyehomedbdir call does not change it; being
         * public and non-final, it can still be reassigned before the no-argument constructor
         * runs.
         */
        public static String DATABASE_NAME = ApplicationAttr.getEyehomedbdir() + "equipment.db";

        // 版本号
        private static final int dbVersion = 11;

    /**
     * 构造函数，初始化对象
     *
     * @param context 上下文
     */
    public DBOpenHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        // Lets a caller choose the file name and version; SQLiteOpenHelper compares that version
        // with the one stored in the file to decide whether onUpgrade runs.
        super(context, name, factory, version);
    }

    /**
     * 构造函数，初始化对象
     *
     * @param context 上下文
     */
    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, dbVersion);
    }

    /**
     * Runs only when the file has no stored version, and creates no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.i(TAG, "SQLiteOpenHelper create");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.i(TAG, "SQLiteOpenHelper onOpen");
    }

    /**
     * The first two branches exclude each other, while the later blocks are cumulative. From
     * version 3, the ddnsid columns are added and then every block from <=6 to <=10 runs. From 4,
     * both first branches are skipped and the chain starts at the pushid columns. From 8, only the
     * savetime, pushplatform and indexid steps run. SQLiteOpenHelper runs this inside one
     * transaction, so a failing statement leaves the stored version unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 4) {
            db.execSQL("alter table dvr_usr add column ddnsid int;");
            db.execSQL("alter table dvr_usr add column useddnsid int default 0;");
        } else if(oldVersion==5){
            // Rebuilds dvr_usr: rename it, create the new layout, copy columns 1 to 8 of each old
            // row by position, then drop temp. Passing null for id lets AUTOINCREMENT assign fresh
            // ids in cursor order, so old ids are not carried over.
            db.execSQL(" alter table dvr_usr rename to temp ;");
            String createTableStr = "create  table "
                    + "dvr_usr(id integer PRIMARY KEY AUTOINCREMENT,"
                    + "devicename TEXT ,deviceip "
                    + "varchar(100),deviceport int DEFAULT 9000,usrname "
                    + "varchar(20) DEFAULT 'admin'"
                    + ",usrpwd varchar(20) DEFAULT ''," + "chnum int DEFAULT 4 "
                    + ",ddnsid int ," + "useddnsid" + " int DEFAULT 0 );";
            db.execSQL(createTableStr);
            String insertData = "insert into dvr_usr values(null,?,?,?,?,?,?,?,?); ";
            String sql = "select * from temp ";
            Cursor cur = db.rawQuery(sql, null);
            try {
                if(cur!=null && cur.getCount()>=1)
                while (cur.moveToNext()) {
                    // 旧表数据以参数绑定方式写入新表
                    db.execSQL(insertData, new Object[]{
                            cur.getString(1), cur.getString(2), cur.getInt(3),
                            cur.getString(4), cur.getString(5), cur.getInt(6),
                            cur.getString(7), cur.getInt(8)});
                }
            } finally {
                // The cursor on temp is closed before temp is dropped below.
                if (cur != null) {
                    cur.close();
                }
            }
            db.execSQL("drop table temp ;");
        }
        if(oldVersion <=6){
            db.execSQL("alter table dvr_usr add column pushid varchar(20) DEFAULT '';");
            db.execSQL("alter table dvr_usr add column usedpush int default 0;");
        }
        if(oldVersion <=7){
            db.execSQL("alter table channelinfo add column favorite int default 0;");
            db.execSQL("alter table videos add column imagename varchar(100) DEFAULT '';");
        }
        if(oldVersion <=8){
            db.execSQL("alter table images add column savetime varchar(100) DEFAULT '';");
            db.execSQL("alter table videos add column savetime varchar(100) DEFAULT '';");
        }
        if(oldVersion <=9){
            db.execSQL("alter table dvr_usr add column pushplatform int default 0;");
        }
        if(oldVersion <=10){
            db.execSQL("alter table dvr_usr add column indexid int default -1;");
        }
    }

}
