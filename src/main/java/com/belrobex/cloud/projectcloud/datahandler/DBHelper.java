/*
 * Defines the app's local SQLite schema: SQLiteOpenHelper calls onCreate only when the database
 * file does not exist yet, and it runs one CREATE TABLE per table through execSQL, ten tables in
 * all. The name, cursor factory and version go straight to the superclass. onUpgrade has an empty
 * body, so raising the version passed to the constructor leaves existing tables and columns as
 * they are. Most columns are text, so values such as times and flags are stored as strings.
 */
package com.belrobex.cloud.projectcloud.datahandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库辅助类
 *
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * 构造函数
     *
     * @param context       上下文
     * @param name          数据库名称
     * @param factory       游标工厂
     * @param version       数据库版本号，必须从1开始
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // 调用父类的构造函数
        super(context, name, factory, version);
    }

    /**
     * 数据库创建监听回调，在创建数据时会回调该方法
     *
     * @param db     数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //用户信息表
        db.execSQL("create table user_info(id integer primary key autoincrement,username text,password text)");

        //环境参数表
        db.execSQL("create table env(id integer primary key autoincrement,state text,company text," +
                "system_name text,company_website text,system_time text)");

        // chat_record uses msg_id as a plain integer primary key with no autoincrement, so the
        // caller must supply the id, and a second plain insert with the same msg_id fails the
        // primary-key constraint; its columns correspond to the fields of ChatRecord.
        db.execSQL("create table chat_record(msg_id integer primary key,question_id text," +
                "is_expert text,create_time text,content text)");

        // expert_question_list is keyed by wtid as an integer primary key, while Question holds
        // wtid as a String; its twsj, wtbt, jtms and zt columns carry the same names as Question's
        // fields, and user_id has no counterpart there.
        db.execSQL("create table expert_question_list(wtid integer primary key,user_id text," +
                "twsj text,wtbt text,jtms text,zt text)");

        //报告信息表
        db.execSQL("create table report(bgbh integer primary key,bgmc text,mbbh text,kssj text," +
                "jssj text,bz text,user_id text,gcxmbh text,zt text,cjsj text)");

        //报告列表
        db.execSQL("create table report_list(bgbh integer primary key,user_id text,gcxmbh text," +
                "mbbh text,bgmc text,kssj text,jssj text,cjsj text,scsj text,zt text,wjbcwz text,bz text)");

        //登录token
        db.execSQL("create table token(id integer primary key autoincrement,username text," +
                "access_token text,expires_in text,token_type text,scope text,refresh_token text)");

        //项目区告警信息表
        db.execSQL("create table alarm(id integer primary key autoincrement,lsh text," +
                "gcxmbh text,fzlxbh text,bjlbbh text,nrlx text," +
                "jssj datetime,bjnr text,bjxxsfycl text)");

        //用户-告警表
        db.execSQL("create table user_alarm(id integer primary key autoincrement,username text,lsh text )");

        //监控设备快拍路径表
        db.execSQL("create table camera_photo(camera_id integer primary key,path text)");
    }

    /**
     * 数据库升级回调，在升级数据库时会回调该方法
     *
     * @param db         数据库
     * @param oldVersion 旧的版本号
     * @param newVersion 新的版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
