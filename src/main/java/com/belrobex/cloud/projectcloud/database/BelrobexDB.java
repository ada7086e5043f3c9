/*
 * A single shared, writable SQLite database, opened through DBHelper, with typed read and write
 * helpers for the user_info, env, chat_record, report, report_list, token, alarm, user_alarm and
 * camera_photo tables. Each query method builds a fresh entity from each cursor row, column by
 * column, and closes the cursor before returning, so callers get a plain list that is empty when
 * nothing matches. Several insert methods first look up a key column and skip the write when a
 * matching row exists, which makes them insert-if-absent. insertToken, the deleteX helpers and
 * insertOrUpdateCameraPhoto instead replace or clear data. Obtain the object through getInstance;
 * every method works on the one db field that the private constructor sets.
 */
package com.belrobex.cloud.projectcloud.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrobex.cloud.projectcloud.datahandler.DBHelper;
import com.belrobex.cloud.projectcloud.entity.Alarm;
import com.belrobex.cloud.projectcloud.entity.ChatRecord;
import com.belrobex.cloud.projectcloud.entity.Env;
import com.belrobex.cloud.projectcloud.entity.Report;
import com.belrobex.cloud.projectcloud.entity.ReportList;
import com.belrobex.cloud.projectcloud.entity.Token;
import com.belrobex.cloud.projectcloud.entity.User;

import java.util.ArrayList;
import java.util.List;

/*
 * 常用数据库操作的封装
 */
public class BelrobexDB {
	/**
	 * 更新记录
	 * @param table 数据表名
	 */
	public boolean update(String table,ContentValues values, String whereClause, String[] whereArgs) {
		// SQLiteDatabase.update returns the number of rows changed, so a whereClause that matches
		// nothing gives false, and a null whereClause updates every row.
		long result=db.update(table, values, whereClause, whereArgs);
		if(result>0)
			return true;
		return false;
	}
	/**
	 * 删除数据库中表的记录
	 */
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		// delete also returns the number of rows removed; a null whereClause removes every row and
		// still returns true if the table was non-empty.
		long result=db.delete(table, whereClause, whereArgs);
		if(result>0)
			return true;
		return false;
	}
	/**
	 * The selection is a WHERE fragment without the keyword, with ? placeholders filled in order
	 * from selectionArgs; a null selection returns every user_info row.
	 */
	public List<User> querryUser(String selection,String[] selectionArgs){
		List<User> result_user=new ArrayList<User>();
		Cursor cursor=db.query("user_info", null, selection, selectionArgs, null, null, null);
		// moveToFirst is false for an empty result, so the loop is skipped and an empty list is
		// returned.
		if(cursor.moveToFirst()){
			do {
				User user=new User();
				user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				result_user.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result_user;

	}
	/**
	 * username acts as the unique key: if any row already has it, nothing is written and false is
	 * returned.
	 */
	public boolean insertUser(User user){
		String[] selectionArgs={user.getUsername()};
		Cursor cursor=db.query("user_info", null, "username=?", selectionArgs, null, null, null);
		if(cursor.moveToFirst()){
			cursor.close();
			return false;
		}
		cursor.close();
		ContentValues values=new ContentValues();
		values.put("username", user.getUsername());
		values.put("password", user.getPassword());
		// insert returns the new row id, or -1 on failure; the result > 0 test turns that into the
		// boolean.
		long result=db.insert("user_info", null, values);
		if(result>0)
			return true;
		else
			return false;
	}
	public List<Env> querryEnv(String selection,String[] selectionArgs){
		List<Env> result_env=new ArrayList<>();
		Cursor cursor=db.query("env", null, selection, selectionArgs, null, null, null);
		if(cursor.moveToFirst()){
			do {
				Env env=new Env();
				env.setCompany(cursor.getString(cursor.getColumnIndex("company")));
				env.setCompanyWebsite(cursor.getString(cursor.getColumnIndex("company_website")));
				env.setState(cursor.getString(cursor.getColumnIndex("state")));
				env.setSystemName(cursor.getString(cursor.getColumnIndex("system_name")));
				env.setSystemTime(cursor.getString(cursor.getColumnIndex("system_time")));
				result_env.add(env);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result_env;
	}
	/**
	 * system_time is the duplicate key for env rows, so two snapshots with the same time string
	 * cannot both be stored.
	 */
	public boolean insertEnv(Env env){
		String[] selectionArgs={env.getSystemTime()};
		Cursor cursor=db.query("env", null, "system_time=?", selectionArgs, null, null, null);
		if(cursor.moveToFirst()){
			cursor.close();
			return false;
		}
		cursor.close();
		ContentValues values=new ContentValues();
		values.put("company", env.getCompany());
		values.put("company_website", env.getCompanyWebsite());
		values.put("state", env.getState());
		values.put("system_name", env.getSystemName());
		values.put("system_time", env.getSystemTime());
		long result=db.insert("env", null, values);
		if(result>0)
			return true;
		else
			return false;
	}
	public List<ChatRecord> querryCharRecord(String selection,String[] selectionArgs){
		List<ChatRecord>result_ChatRecord=new ArrayList<>();
		Cursor cursor=db.query("chat_record", null, selection, selectionArgs, null, null, null);
		if(cursor.moveToFirst()){
			do {
				ChatRecord chatRecord=new ChatRecord();
				// msg_id is read as an int, unlike the other columns, which stay strings.
				chatRecord.setMsg_id(cursor.getInt(cursor.getColumnIndex("msg_id")));
				chatRecord.setQuestion_id(cursor.getString(cursor.getColumnIndex("question_id")));
				chatRecord.setIs_expert(cursor.getString(cursor.getColumnIndex("is_expert")));
				chatRecord.setCreatetime(cursor.getString(cursor.getColumnIndex("create_time")));
				chatRecord.setContent(cursor.getString(cursor.getColumnIndex("content")));
				result_ChatRecord.add(chatRecord);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result_ChatRecord;
	}
	public boolean insertChatRecord(ChatRecord chatRecord){
		// A null record is rejected before any query, so the getters below are never called on
		// null.
		if(chatRecord==null)
			return false;
		// The int msg_id is turned into text so it can be bound to the ? placeholder, which takes
		// only String arguments.
		String[]selectionArgs={String.valueOf(chatRecord.getMsg_id())};
		Cursor cursor=db.query("chat_record", null, "msg_id=?", selectionArgs, null, null, null);
		if(cursor.moveToFirst()){
			cursor.close();
			return false;
		}
		cursor.close();
		ContentValues values=new ContentValues();
		values.put("msg_id", chatRecord.getMsg_id());
		values.put("question_id", chatRecord.getQuestion_id());
		values.put("is_expert", chatRecord.getIs_expert());
		values.put("create_time", chatRecord.getCreatetime());
		values.put("content", chatRecord.getContent());
		long result=db.insert("chat_record", null, values);
	    if(result>0)
	    	return true;
	    else
	    	return false;
	}
	public List<Report> querryReport(String selection,String[] selectionArgs){
		List<Report> result_report=new ArrayList<>();
		Cursor cursor=db.query("report", null, selection, selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				Report report=new Report();
				report.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
				report.setZt(cursor.getString(cursor.getColumnIndex("zt")));
				report.setBgbh(cursor.getString(cursor.getColumnIndex("bgbh")));
				report.setBgmc(cursor.getString(cursor.getColumnIndex("bgmc")));
				report.setBz(cursor.getString(cursor.getColumnIndex("bz")));
				report.setCjsj(cursor.getString(cursor.getColumnIndex("cjsj")));
				report.setGcxmbh(cursor.getString(cursor.getColumnIndex("gcxmbh")));
				report.setMbbh(cursor.getString(cursor.getColumnIndex("mbbh")));
				report.setKssj(cursor.getString(cursor.getColumnIndex("kssj")));
				report.setJssj(cursor.getString(cursor.getColumnIndex("jssj")));
				result_report.add(report);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result_report;
	}
	public boolean insertReport(Report report){
		// The lookup binds bgbh as text, while the insert below stores it as a parsed integer.
		String[] selectionArgs={report.getBgbh()};
		Cursor cursor=db.query("report", null, "bgbh=?", selectionArgs, null, null, null);
		if(cursor.moveToFirst()){
			cursor.close();
			return false;
		}
		cursor.close();
		ContentValues values=new ContentValues();
		// bgbh is stored as an int, so "0012" is saved as 12, and a non-numeric value such as
		// "R12" makes parseInt throw NumberFormatException before anything is written.
		values.put("bgbh", Integer.parseInt(report.getBgbh()));
		values.put("bgmc", report.getBgmc());
		values.put("bz", report.getBz());
		values.put("mbbh", report.getMbbh());
		values.put("kssj", report.getKssj());
		values.put("jssj", report.getJssj());
		values.put("gcxmbh", report.getGcxmbh());
		values.put("zt", report.getZt());
		values.put("user_id", report.getUserId());
		values.put("cjsj", report.getCjsj());
		long result=db.insert("report", null, values);
		if(result>0)
			return true;
		else
			return false;
	}
	public List<ReportList> querryReportList(String selection,String[] selectionArgs){
		List<ReportList> result_report_list=new ArrayList<>();
		Cursor cursor=db.query("report_list", null, selection, selectionArgs, null, null, null);
		if(cursor.moveToFirst()){
			do {
				ReportList reportlist=new ReportList();
				reportlist.setKssj(cursor.getString(cursor.getColumnIndex("kssj")));
				reportlist.setJssj(cursor.getString(cursor.getColumnIndex("jssj")));
				reportlist.setMbbh(cursor.getString(cursor.getColumnIndex("mbbh")));
				reportlist.setGcxmbh(cursor.getString(cursor.getColumnIndex("gcxmbh")));
				reportlist.setBgbh(cursor.getString(cursor.getColumnIndex("bgbh")));
				reportlist.setCjsj(cursor.getString(cursor.getColumnIndex("cjsj")));
				reportlist.setScsj(cursor.getString(cursor.getColumnIndex("scsj")));
				reportlist.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
				reportlist.setWjbcwz(cursor.getString(cursor.getColumnIndex("wjbcwz")));
				reportlist.setBz(cursor.getString(cursor.getColumnIndex("bz")));
				reportlist.setZt(cursor.getString(cursor.getColumnIndex("zt")));
				reportlist.setBgmc(cursor.getString(cursor.getColumnIndex("bgmc")));
				result_report_list.add(reportlist);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result_report_list;
	}
	public boolean insertReportList(ReportList reportList){
		String[] selectionArgs={reportList.getBgbh()};
		Cursor cursor=db.query("report_list", null, "bgbh=?", selectionArgs, null, null, null);
		if(cursor.moveToFirst()){
			cursor.close();
			return false;
		}
		cursor.close();
		ContentValues values=new ContentValues();
		// The same integer conversion as in insertReport applies: a non-numeric bgbh throws here,
		// after the duplicate check has already run.
		values.put("bgbh", Integer.parseInt(reportList.getBgbh()));
		values.put("bgmc", reportList.getBgmc());
		values.put("bz", reportList.getBz());
		values.put("zt", reportList.getZt());
		values.put("kssj", reportList.getKssj());
		values.put("jssj", reportList.getJssj());
		values.put("cjsj", reportList.getCjsj());
		values.put("scsj", reportList.getScsj());
		values.put("gcxmbh", reportList.getGcxmbh());
		values.put("wjbcwz", reportList.getWjbcwz());
		values.put("user_id", reportList.getUserId());
		values.put("mbbh", reportList.getMbbh());
		long result=db.insert("report_list", null, values);
		if(result>0)
			return true;
		else
			return false;
	}
	/*
	把accesstoken一些相关的信息插入数据库
	 */
	public boolean insertToken(Token token){
		//删除之前存放的token
		db.delete("token",null,null);
		//插入本次token
		ContentValues values=new ContentValues();
		values.put("username",token.getUsername());
		values.put("access_token",token.getAccessToken());
		values.put("expires_in",token.getExpiresIn());
		values.put("token_type",token.getTokenType());
		values.put("scope",token.getScope());
		values.put("refresh_token",token.getRefreshToken());
		// Because the table was emptied just before, it holds at most one token row afterwards,
		// which getToken relies on when it reads only the first row. The method returns true
		// whatever row id insert returns.
		db.insert("token",null,values);
		return true;
	}
	/*
	获取缓存的token
	 */
	public Token getToken(){
	   // null stands for "no cached token", which is what callers get when the table is empty.
	   Token token=null;
	   Cursor cursor=db.query("token",null,null,null,null,null,null);
	   if(cursor.moveToFirst()){
	       token=new Token();
		       token.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		       token.setExpiresIn(cursor.getString(cursor.getColumnIndex("expires_in")));
		       token.setAccessToken(cursor.getString(cursor.getColumnIndex("access_token")));
		       token.setScope(cursor.getString(cursor.getColumnIndex("scope")));
		       token.setTokenType(cursor.getString(cursor.getColumnIndex("token_type")));
		       token.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
	   }
	   cursor.close();
	   return token;
	}
	/*
	根据sql条件查询报警信息
	 */
	public List<Alarm> queryAlarm(String strsql,String[] selectionArgs){
		List<Alarm> list=new ArrayList<Alarm>();
		// strsql here is only a WHERE fragment, such as "lsh=?", not a full statement; null
		// returns all alarms.
		Cursor cursor=db.query("alarm",null,strsql,selectionArgs,null,null,null);
		if(cursor.moveToFirst()){
			do {
				Alarm alarm=new Alarm();
				alarm.setLsh(cursor.getString(cursor.getColumnIndex("lsh")));
				alarm.setGcxmbh(cursor.getString(cursor.getColumnIndex("gcxmbh")));
				alarm.setFzlxbh(cursor.getString(cursor.getColumnIndex("fzlxbh")));
				alarm.setBjlbbh(cursor.getString(cursor.getColumnIndex("bjlbbh")));
				alarm.setNrlx(cursor.getString(cursor.getColumnIndex("nrlx")));
				alarm.setJssj(cursor.getString(cursor.getColumnIndex("jssj")));
				alarm.setBjnr(cursor.getString(cursor.getColumnIndex("bjnr")));
				alarm.setBjxxsfycl(cursor.getString(cursor.getColumnIndex("bjxxsfycl")));
				list.add(alarm);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	/**
	 * 报警信息插入数据库,如果插入的信息在数据库已经存在则不插入
	 */
	public boolean insertAlarm(Alarm alarm){
		String selection="lsh=?";
		String[] selectionArgs={alarm.getLsh()};
		// The duplicate check reuses queryAlarm with lsh as the key, so an alarm already stored
		// makes the method return false and leaves the existing row unchanged.
		List<Alarm> list=queryAlarm(selection, selectionArgs);
		if(list.size()>0){
			return false;
		}
		ContentValues values=new ContentValues();
		values.put("lsh",alarm.getLsh());
		values.put("bjlbbh",alarm.getBjlbbh());
		values.put("bjnr",alarm.getBjnr());
		values.put("fzlxbh",alarm.getFzlxbh());
		// replaceAll takes a regex, but "-" is literal here, so "x-y-z" is stored as "x/y/z". A
		// null jssj throws NullPointerException at this point. Range filters in
		// queryAlarmBySelections compare their bounds against this slash-separated text.
		String str=alarm.getJssj().replaceAll("-","/");
		Log.i("时间",str);
		values.put("jssj",str);
		values.put("nrlx",alarm.getNrlx());
		values.put("gcxmbh",alarm.getGcxmbh());
		values.put("bjxxsfycl",alarm.getBjxxsfycl());
		// The insert result is not inspected; true means only that no row with this lsh existed.
		db.insert("alarm", null, values);
		return true;
	}
	/*根据查询条件 获取相应的报警信息
	条件值为"全部"时不参与筛选
	 */
	public ArrayList<Alarm> queryAlarmBySelections(String fzlxbh,String selectBeginTime,String selectEndTime,String gcxmbh){

		// The SQL text and the args list grow together, so the nth ? always lines up with the nth
		// added value. User values are never spliced into the string.
		ArrayList<Alarm> list=new ArrayList<Alarm>();
		ArrayList<String> args=new ArrayList<>();
		String strsql ="select * from alarm";
		// An empty gcxmbh means "no project filter". Every argument is dereferenced with equals,
		// so passing null for any of them throws NullPointerException.
		if(gcxmbh.equals("")){
			if(fzlxbh.equals("全部")){
				// A begin bound may be followed by an end bound; the else-if handles the case
				// where only the end bound is given.
				if(!selectBeginTime.equals("全部")){
					strsql="select * from alarm where  jssj>=?";
					args.add(selectBeginTime);
					if(!selectEndTime.equals("全部")){
						strsql+=" and jssj <=?";
						args.add(selectEndTime);
					}
				}else if(!selectEndTime.equals("全部")){
					strsql="select * from alarm  where jssj <=?";
					args.add(selectEndTime);
				}
			}else{
				// Once a WHERE clause exists, each later condition is appended with " and".
				strsql="select * from alarm where  fzlxbh=?";
				args.add(fzlxbh);
				if(!selectBeginTime.equals("全部")){
					strsql+=" and jssj>=?";
					args.add(selectBeginTime);
					if(!selectEndTime.equals("全部")){
						strsql+=" and jssj <=?";
						args.add(selectEndTime);
					}
				}else if(!selectEndTime.equals("全部")){
					strsql+=" and jssj <=?";
					args.add(selectEndTime);
				}
			}
		}else{
			// Worked case: gcxmbh="P1", fzlxbh="全部", begin="全部", end="E" yields "select * from
			// alarm where gcxmbh=? and jssj <=?" with args [P1, E].
			strsql="select * from alarm where gcxmbh=?";
			args.add(gcxmbh);
			if(fzlxbh.equals("全部")){
				if(!selectBeginTime.equals("全部")){
					strsql+=" and  jssj>=?";
					args.add(selectBeginTime);
					if(!selectEndTime.equals("全部")){
						strsql+=" and jssj <=?";
						args.add(selectEndTime);
					}
				}else if(!selectEndTime.equals("全部")){
					strsql+="  and jssj <=?";
					args.add(selectEndTime);
				}
			}else{
				// Here the project and type filters are both fixed before the optional time
				// bounds, giving up to four placeholders in the order gcxmbh, fzlxbh, begin, end.
				strsql+=" and  fzlxbh=?";
				args.add(fzlxbh);
				if(!selectBeginTime.equals("全部")){
					strsql+=" and jssj>=?";
					args.add(selectBeginTime);
					if(!selectEndTime.equals("全部")){
						strsql+=" and jssj <=?";
						args.add(selectEndTime);
					}
				}else if(!selectEndTime.equals("全部")){
					strsql+=" and jssj <=?";
					args.add(selectEndTime);
				}
			}
		}
			Log.i("消息",strsql);
			// With every filter set to its wildcard, args is empty and the plain "select * from
			// alarm" returns every row.
			Cursor cursor=db.rawQuery(strsql,args.toArray(new String[0]));
			// A new cursor starts before the first row, so a bare moveToNext loop visits every
			// row, the same as the moveToFirst/do-while form used elsewhere.
			while (cursor.moveToNext()){
				Alarm alarm=new Alarm();
				alarm.setLsh(cursor.getString(cursor.getColumnIndex("lsh")));
				alarm.setGcxmbh(cursor.getString(cursor.getColumnIndex("gcxmbh")));
				alarm.setFzlxbh(cursor.getString(cursor.getColumnIndex("fzlxbh")));
				alarm.setBjlbbh(cursor.getString(cursor.getColumnIndex("bjlbbh")));
				alarm.setNrlx(cursor.getString(cursor.getColumnIndex("nrlx")));
				alarm.setJssj(cursor.getString(cursor.getColumnIndex("jssj")));
				alarm.setBjnr(cursor.getString(cursor.getColumnIndex("bjnr")));
				alarm.setBjxxsfycl(cursor.getString(cursor.getColumnIndex("bjxxsfycl")));
				list.add(alarm);
			}
			cursor.close();
			return list;
	}
	/*
	获取缓存的user_info
	 */
	public User getUserInfo(){
		// The returned User is never null: an empty table gives a User with nothing set, and with
		// several rows the last row read wins.
		User user=new User();
		Cursor cursor=db.rawQuery("select * from user_info",null);
		while (cursor.moveToNext()){
			String userName=cursor.getString(cursor.getColumnIndex("username"));
			user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			user.setUsername(userName);

		}

		cursor.close();
		return user;
	}
	/**
	 * 获取用户名
	 */
	public String getUserName(){
		// This returns "" when user_info is empty and the last row's username when there are
		// several.
		String userName="";
		Cursor cursor=db.rawQuery("select username from user_info",null);
		while (cursor.moveToNext()){
			userName=cursor.getString(cursor.getColumnIndex("username"));
		}
		cursor.close();
		return userName;
	}
	/*
	清空alarm数据表中的数据
	 */
	public void deleteAlarms(){
		// "where 1=1" matches every row, so the whole table is emptied while the table itself
		// remains.
		db.execSQL("delete from alarm where 1=1");
	}
	/*
	清空token数据表中的数据
	 */
	public void deleteToken(){
		db.execSQL("delete from token where 1=1");
	}
	/*
	清空user数据表中的数据
	 */
	public void deleteUserInfo(){
		db.execSQL("delete from user_info where 1=1");
	}
	/*
	插入用户与alarm的对应关系数据
	 */
	public boolean insertUserAlarm(String lsh,String username){
		boolean flag=false;
		//判断该用户是否存在该alarm
		Cursor cursor=db.rawQuery("select lsh,username from user_alarm",null);
		while (cursor.moveToNext()){
			String uname=cursor.getString(cursor.getColumnIndex("username"));
			String alarmLsh=cursor.getString(cursor.getColumnIndex("lsh"));
			// uname.equals throws NullPointerException if a stored username is null.
			if(uname.equals(username)&&alarmLsh.equals(lsh)){
				flag=true;
				break;
			}
		}
		cursor.close();
		// true is returned both when the pair already existed and when a new row was inserted;
		// false comes only from an insert result of -1.
		if(!flag){
			ContentValues values=new ContentValues();
			values.put("username",username);
			values.put("lsh",lsh);
			long result=db.insert("user_alarm",null,values);
			if(result!=-1){
				flag=true;
			}
		}

		return flag;
	}
	/**
	 * 清空表格
	 */
	public void deleteUserAlarm(){
		db.execSQL("delete from user_alarm where 1=1");
	}
	/**
	 * 获取该用户下已经阅读的报警信息的流水号的集合（本地）
	 */
	public ArrayList<String> getAlarmsReaded_LSH(String username){
		ArrayList<String> list_id=new ArrayList<>();
		boolean distinct=true;
		String table="user_alarm";
		String[]colums={"lsh"};
		String selection="username=?";
		String[] args={username};
		// distinct=true collapses repeated lsh values, so an alarm marked read several times for
		// this user appears once.
		Cursor cursor=db.query(distinct,table,colums,selection,args,null,null,null,null);
		while (cursor.moveToNext()){
			String data=cursor.getString(cursor.getColumnIndex("lsh"));
			list_id.add(data);
		}
		cursor.close();
		return list_id;
	}
	/**
	 * 获取聊天的聊天记录
	 */
	public List<ChatRecord> querryChatrecord(String question_id, int limit,int offset){
		List<ChatRecord> chatRecordList=new ArrayList<>();
		// limit and offset are ints concatenated into the SQL, while question_id is bound. Rows
		// come newest first by msg_id, so limit 20 with offset 40 gives the third page of twenty.
		String sql="select * from chat_record where question_id=? ORDER BY msg_id DESC LIMIT "+limit+
				" OFFSET "+offset;
		System.out.println(sql);
		//question_id为空时不会匹配任何记录
		if(question_id==null)
			return chatRecordList;
		Cursor cursor=db.rawQuery(sql,new String[]{question_id});
		if(cursor.moveToFirst()){
			do{
				ChatRecord chatRecord=new ChatRecord();
				chatRecord.setMsg_id(cursor.getInt(cursor.getColumnIndex("msg_id")));
				chatRecord.setQuestion_id(cursor.getString(cursor.getColumnIndex("question_id")));
				chatRecord.setIs_expert(cursor.getString(cursor.getColumnIndex("is_expert")));
				chatRecord.setContent(cursor.getString(cursor.getColumnIndex("content")));
				chatRecord.setCreatetime(cursor.getString(cursor.getColumnIndex("create_time")));
				chatRecordList.add(chatRecord);
			}while (cursor.moveToNext());
		}
		cursor.close();


		return chatRecordList;
	}
	/**
	 * 查看摄像头快照中是否有存在快照
	 */
	public String getCameraPhoto(String camera_id){
		String path=null;
		boolean distinct=true;
		String table="camera_photo";
		String[]colums=null;
		String selection="camera_id=?";
		String[] args={camera_id};
		// Only the first matching row is read, and null comes back when the camera has no stored
		// snapshot.
		Cursor cursor=db.query(distinct,table,colums,selection,args,null,null,null,null);
                 if (cursor.moveToNext()){
					 path=cursor.getString(cursor.getColumnIndex("path"));
				 }
		cursor.close();
               return  path;
	}
	/*
	插入快照图片。不存在，则新插入；若存在，则更新。成功返回TRUE,失败返回false
	 */
	public boolean insertOrUpdateCameraPhoto(String camera_id,String path){
		SQLiteDatabase database=db;
		boolean flag=true;
		boolean distinct=true;
		String table="camera_photo";
		String[]colums=null;
		String selection="camera_id=?";
		String[] args={camera_id};
		Cursor cursor=database.query(distinct,table,colums,selection,args,null,null,null,null);
		// getCount gives the number of rows for this camera_id and decides between update and
		// insert; the cursor is closed before any write.
		int query_result=cursor.getCount();
		cursor.close();
		if(query_result>0){
			//执行更新的操作

			String[] whereArgs={camera_id};
			ContentValues cv=new ContentValues();
			cv.put("path", path);

			//更新数据
			if(1!=db.update(table,cv,selection,whereArgs)){
				flag=false;
			}
		}else{
			//执行插入的操作
			ContentValues cv=new ContentValues();
			cv.put("camera_id", camera_id);
			cv.put("path", path);
			long result=db.insert(table, null, cv);
			//insert返回新行的rowid，失败时为-1
			if(result==-1)
				flag=false;
		}

		return flag;
	}
	/**
	 * This is the single shared instance, created lazily by getInstance and kept for the rest of
	 * the process.
	 */
	private static BelrobexDB belrobexDB;
	//create database belrobex_project_cloud
	private SQLiteDatabase db;
	public static final String DB_NAME="BELROBEX_PROJECT_CLOUD";
	public static final int VERSION=1;
	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private BelrobexDB(Context context){
		// DBHelper receives the fixed name and VERSION; getWritableDatabase opens the database, or
		// creates or upgrades it through the helper, before any method can use db.
		DBHelper dbHelper=new DBHelper(context,DB_NAME,null,VERSION);
		db=dbHelper.getWritableDatabase();
	}
	/*
	获取LewayDB实例
	 */
	public synchronized static BelrobexDB getInstance(Context context){
		if(belrobexDB==null){
			belrobexDB=new BelrobexDB(context);
		}
		return belrobexDB;
	}
}
