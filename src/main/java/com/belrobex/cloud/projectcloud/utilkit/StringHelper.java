/*
 * Central constants: relative server API paths, SQLite table and column names with their CREATE
 * TABLE statements, and client credentials. Each table has a SQL_ statement plus TABLE_ and COL_
 * names that callers use in queries, so a COL_ value must match the column name in its SQL_
 * string. All fields are static final String literals, which Java inlines into every class that
 * reads them, so a change takes effect only where those classes are recompiled.
 */
package com.belrobex.cloud.projectcloud.utilkit;

/**
 * API说明和静态变量存取
 */

public class StringHelper {
    //AUthentication
    public static final String API_LOGIN="/api/oauth2/token";
    //TABLE_TOKEN
    public static final String COL_TOKEN_ID="id";
    public static final String COL_TOKEN_USERNAME="username";
    public static final String COL_TOKEN_ACCESS_TOKEN="access_token";
    public static final String COL_TOKEN_EXPIRES_IN="expires_in";
    public static final String COL_TOKEN_TOKEN_TYPE="token_type";
    public static final String COL_TOKEN_SCOPE="scope";
    public static final String COL_REFRESH_TOKEN="refresh_token";
    public static final String TABLE_TOKEN="token";
    /**
     * Every token column except the autoincrement id is declared text, including expires_in. Under
     * SQLite's TEXT affinity, a number inserted there is stored as a string.
     */
    public static final String SQL_TOKEN="create table token(id integer primary key autoincrement,username text,access_token text,expires_in text,token_type text,scope text,refresh_token text)";
    //TABLE_USER_ALARM
    public static final String COL_USER_ALARM_USERNAME="username";
    public static final String COL_USER_ALARM_LSH="lsh";
    public static final String TABLE_USER_ALARM="user_alarm";
    /**
     * user_alarm pairs a username with an lsh value under an autoincrement id. Only username and
     * lsh have COL_ names; the id column has none.
     */
    public static final String SQL_USER_ALARM="create table user_alarm(id integer primary key autoincrement,username text,lsh text )";
    //TABLE_USER
    public static final String COL_USER_ID="id";
    public static final String COL_USER_USERNAME="username";
    public static final String COL_USER_PASSWORD="password";
    public static final String TABLE_USER="user_info";
    /**
     * user_info keeps username and password text columns under an autoincrement id that
     * COL_USER_ID names.
     */
    public static final String SQL_USER="create table user_info(id integer primary key autoincrement,username text,password text)";
    //TABLE_ENV
    public static final String ENV_API="/api/v1/common/env";
    public static final String COL_ENV_ID="id";
    public static final String COL_ENV_STATE="state";
    public static final String COL_ENV_COMPANY="company";
    public static final String COL_ENV_SYSTEM_NAME="system_name";
    public static final String COL_ENV_COMPANY_WEBSITE="company_website";
    public static final String COL_ENV_SYSTEM_TIME="system_time";
    public static final String TABLE_ENV="env";
    public static final String SQL_ENV="create table env(id integer primary key autoincrement,state text,company text,system_name text,company_website text,system_time text)";
    //TABLE_ALARM
    public static final String COL_ALARM_LSH="lsh";
    public static final String COL_ALARM_GCXMBH="gcxmbh";
    public static final String COL_ALARM_FZLXBH="fzlxbh";
    public static final String COL_ALARM_BJLBBH="bjlbbh";
    public static final String COL_ALARM_NRLX="nrlx";
    public static final String COL_ALARM_JSSJ="jssj";
    public static final String COL_ALARM_BJNR="bjnr";
    public static final String COL_ALARM_BJXXSFYCL="bjxxsfycl";
    public static final String TABLE_ALARM="alarm";
    /**
     * jssj is declared datetime, which SQLite gives NUMERIC affinity, unlike the text columns
     * around it. Values that look numeric may therefore be stored as numbers rather than strings.
     */
    public static final String SQL_ALARM="create table alarm(id integer primary key autoincrement,lsh text,gcxmbh text,fzlxbh text,bjlbbh text,nrlx text,jssj datetime,bjnr text,bjxxsfycl text)";

    /**
     * These paths carry no host or scheme, so a base address has to be joined in front of each one
     * before a request can be made.
     */
    public static final String API_GET_CAMERALIST="/api/v1/camera";

    public static final String API_GET_CheckPoint="/api/v1/checkpoint";

    public static final String API_GET_HISTROY_MSG="/api/v1/history-msg/index";


    public static final String API_GET_CAMERA_SUPPORT="/api/v1/camera/support-ptz";

    public static final String API_GET_FZLX="/api/v1/threshold-type/index";

    public static final String API_GET_ALARMS="/api/v1/alarm-msg/get-record";

    public static final String API_GET_CheckPoint_TYPE="/api/v1/checkpoint-type";

    public static final String API_SEND_IMG="/api/v1/chat/send-image";

    public static final String API_GET_EXPERT_PROBLEM_LIST="/api/v1/chat/index";

    /**
     * Same path as API_GET_EXPERT_PROBLEM_LIST. The two are separate constants, so changing one
     * leaves the other unchanged.
     */
    public static final String API_GET_QUESTION="/api/v1/chat/index";

    public static final String API_POST_EXPERTSERVICE="/api/v1/expert-service";

    public static final String API_POST_COMMIT_QUESTION="/api/v1/chat/create";

    public static final String API_SEND_MSG="/api/v1/chat/send-msg";

    public static final String API_GET_LASTEST_MSG="/api/v1/chat/get-latest-msg";

    public static final String API_GET_MSG="/api/v1/chat/get-msg";

    public static final String API_CANCEL_QUESTION="/api/v1/chat/shut";

    public static final String API_DOWNLOAD_IMG="/api/v1/chat/download-image";

    public static final String API_GET_UNREAD_MSG_COUNT="/api/v1/chat/get-unread-msg-count";

    public static final String API_GET_PIC="/api/v1/engineering-project/project-pic";

    public static final String API_POST_CAMERA_HANDLER="/api/v1/camera/handle";

    public static final String API_HANDLE_ALARM_INFO="/api/v1/alarm-msg/set-handle";

    public static final String API_GET_CHAT_HISTORY="/api/v1/chat-history/index";

    public static final String API_GET_PROJECT_LIST="/api/v1/engineering-project";

    public static final String API_GET_PROJECT_SECTION="/api/v1/project-section";

    public static final String API_GET_PROJECT_PREVIEW="/api/v1/engineering-project/project-data";

    public static final String API_GET_Count_Panorama_Photo="/api/v1/engineering-project/count-panorama-photo";

    /**
     * Unlike the other paths, this one has no /api/v1 prefix.
     */
    public static final String API_YULAN_REPORT="/report/preview";

    public static final String API_REPORT_CREAT="/api/v1/report/create";

    /**
     * Same value as API_REPORT_CREAT; editing either one does not update the other.
     */
    public static final String API_CREATE_REPORT="/api/v1/report/create";

    public static final String API_GET_REPORT="/api/v1/report/index";

    /**
     * wtid is an integer primary key without autoincrement, so it takes the id supplied on insert.
     * A second plain insert with the same wtid fails with a constraint error.
     */
    public static final String SQL_EXPERT_QUESTION_LIST="create table expert_question_list(wtid integer primary key,user_id text,twsj text,wtbt text,jtms text,zt text)";


    public static final String TABLE_EXPERT_QUESTION_LIST="expert_question_list";
    public static final String COL_EXPERT_QUESTION_LIST_USER_ID="user_id";
    public static final String COL_EXPERT_QUESTION_LIST_WTID="wtid";
    public static final String COL_EXPERT_QUESTION_LIST_TWSJ="twsj";
    public static final String COL_EXPERT_QUESTION_LIST_WTBT="wtbt";
    public static final String COL_EXPERT_QUESTION_LIST_JTMS="jtms";
    public static final String COL_EXPERT_QUESTION_LIST_ZT="zt";


    public static final String TABLE_CHAT_RECORD="chat_record";
    public static final String COL_CHAT_RECORD_MSG_ID="msg_id";
    public static final String COL_CHAT_RECORD_IS_EXPERT="is_expert";
    public static final String COL_CHAT_RECORD_CREATE_TIME="create_time";
    public static final String COL_CHAT_RECORD_CONTENT="content";
    public static final String COL_CHAT_RECORD_QUESTION_ID="question_id";




    /**
     * msg_id follows the same key rule as wtid: it is taken from the inserted row, and a duplicate
     * plain insert fails.
     */
    public static final String SQL_CHAT_RECORD="create table chat_record(msg_id integer primary key,question_id text,is_expert text,create_time text,content text)";


    /**
     * COL_REPORT_ names belong to the report table and COL_REPORT_LIST_ names to report_list. Many
     * share the same strings, such as bgbh, bgmc and zt, so either set names those shared columns.
     */
    public static final String COL_REPORT_BGBH="bgbh";
    public static final String COL_REPORT_BGMC="bgmc";
    public static final String COL_REPORT_MBBH="mbbh";
    public static final String COL_REPORT_KSSJ="kssj";
    public static final String COL_REPORT_JSSJ="jssj";
    public static final String COL_REPORT_BZ="bz";
    public static final String COL_REPORT_USER_ID="user_id";
    public static final String COL_REPORT_GCXMBH="gcxmbh";
    public static final String COL_REPORT_ZT="zt";
    public static final String COL_REPORT_CJSJ="cjsj";

    public static final String COL_REPORT_LIST_BGBH="bgbh";
    public static final String COL_REPORT_LIST_USER_ID="user_id";
    public static final String COL_REPORT_LIST_GCXMBH="gcxmbh";
    public static final String COL_REPORT_LIST_BGMC="bgmc";
    public static final String COL_REPORT_LIST_KSSJ="kssj";
    public static final String COL_REPORT_LIST_JSSJ="jssj";
    public static final String COL_REPORT_LIST_CJSJ="cjsj";
    public static final String COL_REPORT_LIST_SCSJ="scsj";
    public static final String COL_REPORT_LIST_ZT="zt";
    public static final String COL_REPORT_LIST_WJBCWZ="wjbcwz";
    public static final String COL_REPORT_LIST_BZ="bz";
    public static final String COL_REPORT_LIST_MBBH="mbbh";

    public static final String TABLE_REPORT_LIST="report_list";
    public static final String TABLE_REPORT="report";

    /**
     * Both report tables key on bgbh as a supplied integer primary key. report_list has every
     * report column plus scsj and wjbcwz, the two columns that only COL_REPORT_LIST_ names cover.
     */
    public static final String SQL_REPORT_LIST="create table report_list(bgbh integer primary key,user_id text,gcxmbh text,mbbh text,bgmc text,kssj text,jssj text,cjsj text,scsj text,zt text,wjbcwz text,bz text)";
    public static final String SQL_REPORT="create table report(bgbh integer primary key,bgmc text,mbbh text,kssj text,jssj text,bz text,user_id text,gcxmbh text,zt text,cjsj text)";


    /**
     * Because camera_id is the primary key, camera_photo holds at most one path per camera. This
     * class defines no TABLE_ or COL_ constants for it.
     */
    public static final String SQL_CAMERA_PHOTO="create table camera_photo(camera_id integer primary key,path text)";


    public static final String API_GET_REPOTER_MOBAN="/api/v1/report-tpl/index";




    /**
     * Client identifier and secret are kept as a pair of plain constants with no runtime lookup,
     * like every other field here.
     */
    public static final String CLIENT_ID="YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET="YOUR_CLIENT_SECRET";



}
