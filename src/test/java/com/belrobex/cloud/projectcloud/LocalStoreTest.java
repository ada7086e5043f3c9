/*
 * Exercises the BelrobexDB local store. Each test writes entities built by the factory helpers at
 * the bottom and reads them back through the store's own query methods. One test round-trips every
 * kind of record, one checks which inserts are refused as duplicates, one checks chat paging, and
 * one checks how alarm filters combine. The size and first-row assertions assume that every test
 * starts from an empty store.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.entity.Alarm;
import com.belrobex.cloud.projectcloud.entity.ChatRecord;
import com.belrobex.cloud.projectcloud.entity.Env;
import com.belrobex.cloud.projectcloud.entity.Report;
import com.belrobex.cloud.projectcloud.entity.ReportList;
import com.belrobex.cloud.projectcloud.entity.Token;
import com.belrobex.cloud.projectcloud.entity.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class LocalStoreTest extends AppTestBase {

    private BelrobexDB db;

    @Before
    public void openStore() {
        db = BelrobexDB.getInstance(app);
    }

    @Test
    public void storesAndQueriesEachKind() {
        User user = new User();
        user.setUsername("demo");
        user.setPassword("demo123");
        assertTrue(db.insertUser(user));
        assertEquals("demo123", db.querryUser("username=?", new String[]{"demo"}).get(0).getPassword());
        // getUserName and getUserInfo take no key and return the user just inserted, the only one
        // in the table.
        assertEquals("demo", db.getUserName());
        assertEquals("demo123", db.getUserInfo().getPassword());

        Env env = new Env();
        env.setState("1");
        env.setCompany("Belrobex");
        env.setSystemName("cloud");
        env.setCompanyWebsite("w");
        env.setSystemTime("t1");
        assertTrue(db.insertEnv(env));
        Env stored = db.querryEnv(null, null).get(0);
        assertEquals("1 Belrobex cloud w t1", stored.getState() + " " + stored.getCompany() + " "
                + stored.getSystemName() + " " + stored.getCompanyWebsite() + " " + stored.getSystemTime());

        assertTrue(db.insertChatRecord(chat(7, "q1", "hi")));
        ChatRecord record = db.querryCharRecord("question_id=?", new String[]{"q1"}).get(0);
        assertEquals("7 q1 0 2020-01-01 hi", record.getMsg_id() + " " + record.getQuestion_id() + " "
                + record.getIs_expert() + " " + record.getCreatetime() + " " + record.getContent());

        // fill is called again so that the expected value is a fresh object with equal fields, not
        // the instance that was stored.
        assertTrue(db.insertReport(fill(new Report(), "5")));
        assertEquals(reportText(fill(new Report(), "5")), reportText(db.querryReport("bgbh=?", new String[]{"5"}).get(0)));
        assertTrue(db.insertReportList(fill(new ReportList(), "6")));
        assertEquals(reportText(fill(new ReportList(), "6")), reportText(db.querryReportList(null, null).get(0)));

        Token token = new Token();
        token.setUsername("demo");
        token.setAccessToken("a1");
        token.setExpiresIn("3600");
        token.setTokenType("bearer");
        token.setScope("all");
        token.setRefreshToken("r1");
        // A second token for the same user replaces the first: getToken then returns access token
        // a2 with the other fields unchanged.
        db.insertToken(token);
        token.setAccessToken("a2");
        db.insertToken(token);
        Token saved = db.getToken();
        assertEquals("demo a2 3600 bearer all r1", saved.getUsername() + " " + saved.getAccessToken() + " "
                + saved.getExpiresIn() + " " + saved.getTokenType() + " " + saved.getScope() + " " + saved.getRefreshToken());
        db.deleteToken();
        assertNull(db.getToken());

        assertTrue(db.insertAlarm(alarm("L1", "P1", "T1", "2020-01-02 10:00:00")));
        Alarm alarm = db.queryAlarm("lsh=?", new String[]{"L1"}).get(0);
        // The time was stored as 2020-01-02 10:00:00 but reads back as 2020/01/02 10:00:00, so the
        // store rewrites the date separators.
        assertEquals("L1 P1 T1 2 text 2020/01/02 10:00:00 over 0", alarm.getLsh() + " " + alarm.getGcxmbh() + " "
                + alarm.getFzlxbh() + " " + alarm.getBjlbbh() + " " + alarm.getNrlx() + " " + alarm.getJssj() + " "
                + alarm.getBjnr() + " " + alarm.getBjxxsfycl());

        assertTrue(db.insertUserAlarm("L1", "demo"));
        assertEquals(Arrays.asList("L1"), db.getAlarmsReaded_LSH("demo"));
        assertTrue(db.getAlarmsReaded_LSH("admin").isEmpty());

        assertTrue(db.insertOrUpdateCameraPhoto("12", "/p/a.jpg"));
        assertEquals("/p/a.jpg", db.getCameraPhoto("12"));
        assertNull(db.getCameraPhoto("13"));

        ContentValues values = new ContentValues();
        values.put("password", "new");
        // update and delete take a raw table name and where clause. delete returns true only when
        // rows were removed, so the second delete on the now empty env table gives false.
        assertTrue(db.update("user_info", values, "username=?", new String[]{"demo"}));
        assertEquals("new", db.getUserInfo().getPassword());
        assertTrue(db.delete("env", null, null));
        assertFalse(db.delete("env", null, null));
        db.deleteUserInfo();
        db.deleteAlarms();
        db.deleteUserAlarm();
        assertEquals("", db.getUserName());
        assertTrue(db.queryAlarm(null, null).isEmpty());
        assertTrue(db.getAlarmsReaded_LSH("demo").isEmpty());
    }

    @Test
    public void insertsRefuseDuplicatesAndCameraPhotoUpdates() {
        User user = new User();
        user.setUsername("demo");
        user.setPassword("x");
        assertTrue(db.insertUser(user));
        user.setPassword("y");
        // A second user with the same username is refused even though the password differs, and
        // the table keeps one row.
        assertFalse(db.insertUser(user));
        assertEquals(1, db.querryUser(null, null).size());

        Env env = new Env();
        env.setSystemTime("t1");
        assertTrue(db.insertEnv(env));
        assertFalse(db.insertEnv(env));
        env.setSystemTime("t2");
        // An identical Env is refused, but changing only the system time is enough to give a
        // second row.
        assertTrue(db.insertEnv(env));
        assertEquals(2, db.querryEnv(null, null).size());

        // A null record is refused rather than throwing. A repeat of msg_id 1 is refused, and the
        // first content, a, is kept.
        assertFalse(db.insertChatRecord(null));
        assertTrue(db.insertChatRecord(chat(1, "q1", "a")));
        assertFalse(db.insertChatRecord(chat(1, "q1", "b")));
        assertEquals("a", db.querryCharRecord(null, null).get(0).getContent());

        assertTrue(db.insertReport(fill(new Report(), "5")));
        assertFalse(db.insertReport(fill(new Report(), "5")));
        // Report and ReportList are stored apart: bgbh 5 is accepted once in each, and the repeat
        // in each is refused.
        assertTrue(db.insertReportList(fill(new ReportList(), "5")));
        assertFalse(db.insertReportList(fill(new ReportList(), "5")));
        assertEquals(1, db.querryReport(null, null).size());
        assertEquals(1, db.querryReportList(null, null).size());

        assertTrue(db.insertAlarm(alarm("L1", "P1", "T1", "2020-01-02")));
        // The same lsh L1 with a different project and type is refused, and the stored alarm keeps
        // P1.
        assertFalse(db.insertAlarm(alarm("L1", "P2", "T2", "2020-01-03")));
        assertEquals("P1", db.queryAlarm(null, null).get(0).getGcxmbh());
        assertEquals(1, db.queryAlarm(null, null).size());

        assertTrue(db.insertUserAlarm("L1", "demo"));
        // Repeating the pair L1/demo still returns true, yet count finds only three rows, so the
        // duplicate adds none. L2 has no alarm row but can still be marked as read.
        assertTrue(db.insertUserAlarm("L1", "demo"));
        assertTrue(db.insertUserAlarm("L1", "admin"));
        assertTrue(db.insertUserAlarm("L2", "demo"));
        assertEquals(Arrays.asList("L1", "L2"), db.getAlarmsReaded_LSH("demo"));
        assertEquals(Arrays.asList("L1"), db.getAlarmsReaded_LSH("admin"));
        assertEquals(3, count("user_alarm"));

        assertTrue(db.insertOrUpdateCameraPhoto("12", "/p/a.jpg"));
        assertTrue(db.insertOrUpdateCameraPhoto("12", "/p/b.jpg"));
        assertEquals("/p/b.jpg", db.getCameraPhoto("12"));
    }

    @Test
    public void chatRecordsPageNewestFirst() {
        for (int id = 1; id <= 5; id++) {
            db.insertChatRecord(chat(id, "q1", "m" + id));
        }
        db.insertChatRecord(chat(9, "q2", "other"));
        // The arguments are question, page size and row offset. Offsets 0, 2 and 4 give ids 5 4,
        // then 3 2, then the lone 1, newest first. A null question matches nothing, and q2's
        // record never appears.
        assertEquals(Arrays.asList(5, 4), ids(db.querryChatrecord("q1", 2, 0)));
        assertEquals(Arrays.asList(3, 2), ids(db.querryChatrecord("q1", 2, 2)));
        assertEquals(Arrays.asList(1), ids(db.querryChatrecord("q1", 2, 4)));
        assertTrue(db.querryChatrecord(null, 2, 0).isEmpty());
    }

    @Test
    public void alarmSelectionsSkipAllValues() {
        // Alarms 1 to 4 fall on consecutive days at 08:00 and cover each pair: 1 P1/T1, 2 P1/T2, 3
        // P2/T1, 4 P2/T2.
        db.insertAlarm(alarm("1", "P1", "T1", "2020-01-01 08:00:00"));
        db.insertAlarm(alarm("2", "P1", "T2", "2020-01-02 08:00:00"));
        db.insertAlarm(alarm("3", "P2", "T1", "2020-01-03 08:00:00"));
        db.insertAlarm(alarm("4", "P2", "T2", "2020-01-04 08:00:00"));
        String all = "全部";
        String from = "2020/01/02 00:00:00";
        String to = "2020/01/03 23:00:00";
        // The arguments are type, start, end and project. The value in all, or an empty project,
        // leaves that filter off. from keeps 2 3 4, to keeps 1 2 3, and both together keep 2 3,
        // always in lsh order.
        assertEquals("1234", lshs(db.queryAlarmBySelections(all, all, all, "")));
        assertEquals("234", lshs(db.queryAlarmBySelections(all, from, all, "")));
        assertEquals("23", lshs(db.queryAlarmBySelections(all, from, to, "")));
        assertEquals("123", lshs(db.queryAlarmBySelections(all, all, to, "")));
        assertEquals("13", lshs(db.queryAlarmBySelections("T1", all, all, "")));
        assertEquals("3", lshs(db.queryAlarmBySelections("T1", from, all, "")));
        assertEquals("3", lshs(db.queryAlarmBySelections("T1", from, to, "")));
        // With the end at 01-02 00:00:00, alarm 2 at 08:00 that day is cut off, so only T1 alarm 1
        // remains.
        assertEquals("1", lshs(db.queryAlarmBySelections("T1", all, "2020/01/02 00:00:00", "")));
        assertEquals("34", lshs(db.queryAlarmBySelections(all, all, all, "P2")));
        assertEquals("4", lshs(db.queryAlarmBySelections(all, "2020/01/04 00:00:00", all, "P2")));
        assertEquals("3", lshs(db.queryAlarmBySelections(all, from, to, "P2")));
        assertEquals("3", lshs(db.queryAlarmBySelections(all, all, to, "P2")));
        assertEquals("2", lshs(db.queryAlarmBySelections("T2", all, all, "P1")));
        assertEquals("4", lshs(db.queryAlarmBySelections("T2", from, all, "P2")));
        // T2 in P2 is only alarm 4, dated 01-04, which lies after to, so both lookups bounded by
        // to return nothing.
        assertEquals("", lshs(db.queryAlarmBySelections("T2", from, to, "P2")));
        assertEquals("", lshs(db.queryAlarmBySelections("T2", all, to, "P2")));
    }

    private int count(String table) {
        // The database file is opened read-only by its path, bypassing BelrobexDB, so the count
        // sees raw rows rather than what the store's reads return.
        try (Cursor cursor = SQLiteDatabase.openDatabase(app.getDatabasePath(BelrobexDB.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY).rawQuery("select count(*) from " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static ChatRecord chat(int id, String question, String content) {
        ChatRecord record = new ChatRecord();
        record.setMsg_id(id);
        record.setQuestion_id(question);
        record.setIs_expert("0");
        record.setCreatetime("2020-01-01");
        record.setContent(content);
        return record;
    }

    /**
     * The method is generic over ReportList, so the same filler serves Report and returns the
     * caller's own type. Every field is fixed or derived from bgbh, so two calls with one bgbh
     * give equal fields.
     */
    private static <T extends ReportList> T fill(T report, String bgbh) {
        report.setBgbh(bgbh);
        report.setBgmc("name" + bgbh);
        report.setBz("note");
        report.setMbbh("m1");
        report.setKssj("2020-01-01");
        report.setJssj("2020-01-31");
        report.setGcxmbh("P1");
        report.setZt("1");
        report.setUserId("u1");
        report.setCjsj("2020-02-01");
        report.setScsj("2020-02-02");
        report.setWjbcwz("/r/" + bgbh + ".pdf");
        return report;
    }

    private static String reportText(ReportList r) {
        // For a Report, the scsj and wjbcwz slots become empty strings, so those two fields drop
        // out of the comparison.
        return String.join(" ", r.getBgbh(), r.getBgmc(), r.getBz(), r.getMbbh(), r.getKssj(), r.getJssj(),
                r.getGcxmbh(), r.getZt(), r.getUserId(), r.getCjsj(), r instanceof Report ? "" : r.getScsj(),
                r instanceof Report ? "" : r.getWjbcwz());
    }

    private static Alarm alarm(String lsh, String project, String type, String time) {
        Alarm alarm = new Alarm();
        alarm.setLsh(lsh);
        alarm.setGcxmbh(project);
        alarm.setFzlxbh(type);
        alarm.setBjlbbh("2");
        alarm.setNrlx("text");
        // Only lsh, project, type and time vary. The fixed fields, such as bjlbbh 2 and bjnr over,
        // are what storesAndQueriesEachKind expects back.
        alarm.setJssj(time);
        alarm.setBjnr("over");
        alarm.setBjxxsfycl("0");
        return alarm;
    }

    private static List<Integer> ids(List<ChatRecord> records) {
        List<Integer> ids = new ArrayList<>();
        for (ChatRecord record : records) {
            ids.add(record.getMsg_id());
        }
        return ids;
    }

    private static String lshs(List<Alarm> alarms) {
        // lsh values are appended in list order. The test values are one character each, so 234
        // reads unambiguously as alarms 2, 3 and 4 in that order.
        StringBuilder out = new StringBuilder();
        for (Alarm alarm : alarms) {
            out.append(alarm.getLsh());
        }
        return out.toString();
    }
}
