/*
 * Stores chat messages, dialogue summaries, informs and call records in one SQLite database, and
 * turns rows into BasicDBObject maps and back. The schema comes from the tables list in
 * ctx.dbVersion. onCreate runs each entry's sql, and onUpgrade drops each listed table by name and
 * then rebuilds. initTable creates per-conversation chat tables and records in RealmDB the version
 * each one was built with. The insert methods open a transaction, count the matching rows, then
 * update or insert; every method that opens a transaction catches exceptions and prints or logs
 * them instead of throwing. ctx.userId acts as the login id that scopes dialogues and marks which
 * messages came from someone else.
 */
package org.x.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.List;

import org.x.conf.Const;
import org.x.conf.Constant;
import org.x.core.Context;
import org.x.event.OssEvent;
import org.x.util.data.Md5Maker;
import org.x.util.file.FileUtil;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Minimum gap, one Const.Hour, between two consecutive chat rows at which qureyChat sets
     * isShowDate on the later row.
     */
    private static long TimeDiff = Const.Hour;

    /**
     * File name of the single database that every helper instance opens through SQLiteOpenHelper.
     */
    private static String DB_NAME = "App.db";

    /**
     * Supplies the Android application context, the schema description in dbVersion, the current
     * version number, the logged-in userId and the download service used for voice files.
     */
    private Context ctx;

    /**
     * Passes the application context and the caller's version to SQLiteOpenHelper; when that
     * version is higher than the one stored in the file, the first open runs onUpgrade.
     */
    public DBHelper(Context ctx, int version) {
        super(ctx.appContext, DB_NAME, null, version);

        this.ctx = ctx;
    }

    /**
     * Builds a new helper on each call with the version from ctx.dbVersion(); nothing is cached
     * here, so each returned helper opens the database on its own.
     */
    public static DBHelper getInstance(Context ctx) {
        return new DBHelper(ctx, ctx.dbVersion());
    }

    /**
     * Runs the sql string of each entry in the tables list of ctx.dbVersion, in list order, to
     * build the schema in a fresh database file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each list entry is read as a BasicDBObject; onCreate needs its sql field and onUpgrade
        // its name field.
        BasicDBList oTables = (BasicDBList) ctx.dbVersion.get("tables");
        for (int i = 0; i < oTables.size(); i++) {
            db.execSQL(((BasicDBObject) oTables.get(i)).getString("sql"));
        }
    }

    /**
     * Adds only a log line after the default open handling.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.i("DBHelper", "onOpen: ");
    }

    /**
     * Drops every listed table by name with IF EXISTS, so a table that was never created causes no
     * error, and then rebuilds from the same list. All rows in those tables are lost, and
     * oldVersion and newVersion are not consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BasicDBList oTables = (BasicDBList) ctx.dbVersion.get("tables");
        for (int i = 0; i < oTables.size(); i++) {
            BasicDBObject oTable = (BasicDBObject) oTables.get(i);
            db.execSQL("DROP TABLE IF EXISTS " + oTable.getString("name"));
        }
        onCreate(db);
    }

    /**
     * Opens the database for reading if needed, which can itself trigger onCreate or onUpgrade,
     * and returns the version stored in the file.
     */
    public int getVersion() {
        return super.getReadableDatabase().getVersion();
    }

    /**
     * Keeps one chat table in step with ctx.dbVersion(); RealmDB holds, under the table name, the
     * version that table was last built with.
     */
    public void initTable(String tableName) {
        String version = RealmDB.byString(tableName);
        // A missing record or a different version drops the table and its messages. A stored value
        // that is not a number makes parseInt throw, and this method does not catch it.
        if (TextUtils.isEmpty(version) || ctx.dbVersion() != Integer.parseInt(version)) {
            getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);

            // keyId is an integer primary key, so SQLite assigns it when an insert omits it, as
            // insertChatMsg does; these columns are the ones insertChatMsg writes and qureyChat
            // reads.
            String sql = "create table " + tableName
                    + "(keyId integer primary key ,loginId long,scope integer, userId long,userName text,role integer,content text,form text,timestamp long,voiceTime text,id text,msgType integer,duration integer,unRead integer,sendState integer);";

            getWritableDatabase().execSQL(sql);
            // The version is recorded only after the create returns, so if the create throws, the
            // next call tries again.
            RealmDB.put(tableName, String.valueOf(ctx.dbVersion()));
        }
    }

    /**
     * Sets unRead to 0 on the rows matching userId and id in the chat table for msgId, and returns
     * false when no such row exists or an error occurs.
     */
    public boolean clearMsgUnread(String msgId, String userId, String id) {
        boolean flag = false;
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransaction();

        boolean exist = false;
        // The table name is the message id with every hyphen removed, for example a-b-c becomes
        // abc.
        String tableName = msgId.replaceAll("-", "");
        try {
            String[] whereArgs = {userId, id};
            String whereClause = "userId=?  and id = ?";

            // The count lets the method report false for a missing row; the same whereClause and
            // whereArgs then drive the update.
            Cursor c = db.query(tableName, new String[]{"count(*) as c"}, whereClause, whereArgs, null, null, null);
            if (c.moveToFirst()) {
                int result = c.getInt(0);
                if (result > 0) {
                    exist = true;
                }
            }
            c.close();
            // Returning here skips setTransactionSuccessful, so the finally block ends the
            // transaction without a commit; nothing had been written yet.
            if (!exist) return false;

            ContentValues cv = new ContentValues();
            cv.put("unRead", 0);

            db.update(tableName, cv, whereClause, whereArgs);
            db.setTransactionSuccessful();
            flag = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return flag;
    }

    /**
     * Writes one chat message into tableName, inserting it or updating the row it matches, and
     * returns true once committed. oMsg is changed in place: an empty id is filled in, from is
     * removed, and isFromMsg, role, scope, unRead, duration and sendState may be added, so the
     * caller sees the stored form. When loading is set, a message that is already stored is left
     * untouched and false is returned.
     */
    public boolean insertChatMsg(boolean loading, String tableName, BasicDBObject oMsg, OssEvent event) {
        boolean flag = false;
        SQLiteDatabase db = super.getWritableDatabase();
        // One transaction covers both the existence count and the write that depends on it.
        db.beginTransaction();

        boolean exist = false;
        /*模糊查询：
         * 1.如果消息ID相同
         * 2.如果消息发送时间相同
         * 不可能存在同一个用户同一毫秒能发送两条或多条消息的情况
         * */
        boolean echo = oMsg.getBoolean("echo", false);
        String msgId = oMsg.getString("msgId");
        String userId = oMsg.getString("userId");
        String id = oMsg.getString("id");
        int msgType = oMsg.getInt("msgType", 0);
        long timestamp = oMsg.getLong("timestamp");

        // A message without an id takes its timestamp string as its id, both in the row and in
        // oMsg; for example, timestamp 12345 gives id "12345".
        if (TextUtils.isEmpty(id)) {
            id = oMsg.getString("timestamp");
            oMsg.append("id", id);
        }

        String content = oMsg.getString("content");
        try {
            Cursor c;
            String[] whereArgs;
            String whereClause;
            // An echo is matched by sender and by its sendtime compared with the stored timestamp
            // column; any other message is matched by sender and id. whereClause and whereArgs are
            // kept, so the later update hits exactly the rows that were counted.
            if (echo) {
                whereArgs = new String[]{userId, oMsg.getString("sendtime")};
                whereClause = "userId=?  and timestamp = ?";

                c = db.query(tableName, new String[]{"count(*) as c"}, whereClause, whereArgs, null, null, null);
            } else {
                whereArgs = new String[]{userId, id};
                whereClause = "userId=?  and id = ?";

                c = db.query(tableName, new String[]{"count(*) as c"}, whereClause, whereArgs, null, null, null);
            }

            if (c.moveToFirst()) {
                int result = c.getInt(0);
                if (result > 0) {
                    exist = true;
                }
            }
            c.close();

            // During loading, an existing row means the message is already stored, so it is
            // skipped; returning inside try still runs the finally block.
            if (loading && exist) return false;

            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("timestamp", timestamp);

            // An echo only refreshes id, timestamp, sendState and, when present, content, and the
            // other columns of an existing row stay as they were. If no row matched, the insert
            // creates a row holding just these columns.
            if (echo) {
                cv.put("sendState", oMsg.getInt("sendState", 0));
                if (oMsg.containsField("content")) {
                    cv.put("content", oMsg.getString("content"));
                }
            } else {
                // from is taken out of oMsg; when it is present, its role and userId decide the
                // stored role and scope.
                BasicDBObject from = (BasicDBObject) oMsg.remove("from");
                // A message counts as coming from someone else when its userId differs from
                // ctx.userId. This flag also picks the duration source and the sendState below.
                boolean isFromMsg = (oMsg.getLong("userId") != ctx.userId);
                oMsg.append("isFromMsg", isFromMsg);

                cv.put("loginId", ctx.userId);

                cv.put("userId", oMsg.getLong("userId"));
                cv.put("userName", oMsg.getString("userName"));

                int scope = oMsg.getInt("scope", 0);
                if (from == null) {
                    cv.put("role", oMsg.getInt("role"));
                } else {
                    cv.put("role", from.getInt("role"));

                    oMsg.append("role", from.getInt("role"));
                    // For a message with from, scope 0 stays 0 and any other scope becomes the
                    // from sender's userId; for example, scope 3 with from.userId 42 stores scope
                    // 42.
                    if (scope == 0)
                        oMsg.append("scope", (long) 0);
                    else
                        oMsg.append("scope", from.getLong("userId"));
                }
                cv.put("scope", oMsg.getInt("scope"));

                cv.put("content", content);

                cv.put("form", oMsg.getString("form", ""));

                // The key msgId@userId keeps the newest timestamp seen for each conversation and
                // login. With 500 stored, a message at 480 leaves 500 and one at 520 stores 520; a
                // missing or empty value is always replaced.
                String maxKey = msgId + "@" + ctx.userId;
                String maxTime = RealmDB.byString(maxKey);

                if (maxTime == null || TextUtils.isEmpty(maxTime) || maxTime.length() < 1 || "".equals(maxTime) || Long.parseLong(maxTime) < timestamp) {
                    RealmDB.put(maxKey, String.valueOf(timestamp));
                }

                cv.put("msgType", msgType);

                int unRead = 0;
                int duration = 0;
                // Only voice messages can get a nonzero unRead or duration; every other type
                // stores 0 for both.
                if (msgType == Const.MsgType.MSG_VOICE.ordinal()) {
                    // A voice message without an unRead field is treated as unread, value 1.
                    unRead = oMsg.containsField("unRead") ? oMsg.getInt("unRead") : 1;
                    if (unRead == 1) {
                        //下载未读的语音文件
                        BasicDBObject oFile = (BasicDBObject) JSON.parse(content);
                        String fileName = FileUtil.getVoice() + Md5Maker.md5(oFile.getString("name") + ".amr");
                        if (!FileUtil.isFileExists(fileName)) {
                            ctx.aliyun().download(Const.ContentType.privatevoice, msgId, oFile, event);
                        }
                    }

                    // Incoming voice takes its length from the duration inside content; the user's
                    // own voice takes it from oMsg.
                    if (isFromMsg) {
                        BasicDBObject oFile = (BasicDBObject) JSON.parse(content);
                        duration = oFile.getInt("duration", 0);
                    } else {
                        duration = oMsg.getInt("duration", 0);
                    }
                }

                oMsg.append("unRead", unRead);
                oMsg.append("duration", duration);

                cv.put("duration", duration);
                cv.put("unRead", unRead);

                // Incoming messages are stored with sendState 0 whatever oMsg holds; the user's
                // own messages keep the given state, which defaults to 0.
                if (isFromMsg) {
                    oMsg.append("sendState", 0);
                    cv.put("sendState", 0);
                } else {
                    cv.put("sendState", oMsg.getInt("sendState", 0));
                }

            }
            if (exist) {
                db.update(tableName, cv, whereClause, whereArgs);
            } else {
                db.insert(tableName, null, cv);
            }

            db.setTransactionSuccessful();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.isOpen())
                db.endTransaction();
        }
        return flag;
    }

    /**
     * Returns up to ten chat rows, oldest first, from a window that ends num rows before the
     * newest matching row. Each row becomes a BasicDBObject with parsed content and display flags.
     * Raising num by ten on each call steps back one page through the history.
     */
    public List<BasicDBObject> qureyChat(String tableName, String msgId, long scope, int num) {
        SQLiteDatabase db = getWritableDatabase();

        String limit;
        Cursor c = null;
        List<BasicDBObject> list;
        // Scope 0 selects the rows stored with scope 0. Any other scope selects rows sent by that
        // user with a nonzero scope, plus the logged-in user's rows stored with that scope.
        if (scope == 0) {
            // The id-only query is used only for its row count; subtracting num skips the newest
            // num rows.
            int size = db.query(tableName, new String[]{"id"}, "scope = ?", new String[]{String.valueOf(scope)}, null, null, null).getCount() - num;
            if (size < 0) {
                return new ArrayList<>();
            }

            // The limit clause rides on orderBy, which SQLiteDatabase.query appends after ORDER
            // BY. With 35 matching rows and num 5, size is 30 and the clause reads limit 20,10,
            // giving rows 21 to 30 oldest first. Size 7 gives limit 0,7, and size 0 gives limit
            // 0,0 and an empty list.
            limit = "timestamp asc limit " + (size - 10 < 0 ? 0 : size - 10) + "," + (size < 10 ? size : 10);

            c = db.query(tableName, new String[]{"id", "loginId", "userId", "userName", "role", "content", "form", "timestamp", "duration", "msgType", "unRead", "sendState"}, "scope = ?", new String[]{String.valueOf(scope)}, null, null, limit);
        } else {
            int size = db.query(tableName, new String[]{"id"}, "((userId = ? and scope != 0) or (userId = ? and scope = ?))", new String[]{String.valueOf(scope), String.valueOf(ctx.userId), String.valueOf(scope)}, null, null, null).getCount() - num;
            if (size < 0) {
                return new ArrayList<>();
            }

            limit = "timestamp asc limit " + (size - 10 < 0 ? 0 : size - 10) + "," + (size < 10 ? size : 10);

            c = db.query(tableName, new String[]{"id", "loginId", "userId", "userName", "role", "content", "form", "timestamp", "duration", "msgType", "unRead", "sendState"}, "((userId = ? and scope != 0) or (userId = ? and scope = ?))", new String[]{String.valueOf(scope), String.valueOf(ctx.userId), String.valueOf(scope)}, null, null, limit);
        }

        list = new ArrayList<>();

        BasicDBObject oMsg;
        long lastTimestamp = 0;
        while (c.moveToNext()) {
            oMsg = new BasicDBObject();

            oMsg.append("loginId", c.getLong(c.getColumnIndex("loginId")));
            oMsg.append("userId", c.getLong(c.getColumnIndex("userId")));
            oMsg.append("userName", c.getString(c.getColumnIndex("userName")));
            oMsg.append("id", c.getString(c.getColumnIndex("id")));
            oMsg.append("role", c.getInt(c.getColumnIndex("role")));
            // msgId and scope come from the arguments rather than from the row, so every item
            // carries the values it was queried with.
            oMsg.append("msgId", msgId);
            oMsg.append("msgType", c.getInt(c.getColumnIndex("msgType")));
            oMsg.append("scope", scope);

            // msgType is stored as the ordinal of Const.MsgType, the same value insertChatMsg
            // compares, and is turned back into the enum here; an ordinal outside the enum throws.
            Const.MsgType msgType = Const.MsgType.values()[oMsg.getInt("msgType")];
            String content = c.getString(c.getColumnIndex("content"));

            // Text keeps content as a string, plus form when it is non-empty. Voice and location
            // parse content as JSON only when it starts with {, so plain strings pass through.
            // Photo content is always parsed, and other types get no content field.
            switch (msgType) {
                case MSG_TEXT:
                    oMsg.append("content", content);

                    String form = c.getString(c.getColumnIndex("form"));
                    if (form != null && !TextUtils.isEmpty(form) && form.length() > 0 && !"".equals(form)) {
                        oMsg.append("form", form);
                    }
                    break;
                case MSG_VOICE:
                case MSG_LOCATION:
                    if (content.startsWith("{")) {
                        oMsg.append("content", JSON.parse(content));
                    } else {
                        oMsg.append("content", content);
                    }
                    break;
                case MSG_PHOTO:
                    oMsg.append("content", JSON.parse(content));
                    break;
                default:
                    break;
            }

            long timestamp = c.getLong(c.getColumnIndex("timestamp"));

            oMsg.append("timestamp", timestamp);
            oMsg.append("duration", c.getInt(c.getColumnIndex("duration")));
            oMsg.append("isFromMsg", (oMsg.getLong("userId") != ctx.userId));

            // The first row never shows a date; each later row shows one when it is at least
            // TimeDiff after the row before it. With TimeDiff 60 and rows at 0, 30 and 120, the
            // flags are false, false and true.
            if (lastTimestamp == 0) {
                lastTimestamp = timestamp;
                oMsg.append("isShowDate", false);
            } else {
                // rows are in ascending time order
                oMsg.append("isShowDate", (timestamp - lastTimestamp) >= TimeDiff);
                lastTimestamp = timestamp;
            }

            oMsg.append("unRead", c.getInt(c.getColumnIndex("unRead")));
            oMsg.append("sendState", c.getInt(c.getColumnIndex("sendState")));

            // A row still at sendState 1 more than Const.Minute after its timestamp is reported as
            // 2. Only the returned object changes; the stored row keeps 1.
            if (oMsg.getInt("sendState") == 1 && (System.currentTimeMillis() - timestamp) > Const.Minute)
                oMsg.append("sendState", 2);

            list.add(oMsg);
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    /**
     * Reads userId, timestamp, content and sendState from oReq and hands them to the overload
     * below.
     */
    public boolean update(String tableName, BasicDBObject oReq) {
        return this.update(
                tableName,
                oReq.getString("userId"),
                oReq.getLong("timestamp"),
                oReq.getString("content"),
                oReq.getInt("sendState")
        );
    }

    /**
     * Sets content and sendState on the rows matching userId and timestamp, and returns true when
     * at least one row changed. The transaction commits even when nothing matched.
     */
    public boolean update(String tableName, String userId, long timestamp, String sendContent, int sendState) {
        boolean flag = false;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("content", sendContent);
            cv.put("sendState", sendState);

            int result = db.update(tableName, cv, "userId=? and timestamp=?", new String[]{userId, String.valueOf(timestamp)});
            if (result > 0) {
                flag = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return flag;
    }

    /**
     * Replaces the stored title of the logged-in user's dialogue msgId when it differs from title,
     * ignoring case, and returns true only when a row was rewritten. An equal title or a missing
     * dialogue returns false, with nothing committed.
     */
    public boolean checkDialogureTitle(String msgId, String title) {
        String loginId = String.valueOf(ctx.userId);
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransaction();
        boolean flag = false;
        try {
            Cursor c = db.query(Constant.TABLE_DIALOGUE, new String[]{"title"}, "loginId=? and msgId = ?", new String[]{loginId, msgId}, null, null, null);
            if (c.moveToFirst()) {
                String _title = c.getString(0);
                // A null stored title throws here, and the catch turns that into a false return.
                if (!_title.equalsIgnoreCase(title)) {
                    ContentValues cv = new ContentValues();
                    cv.put("title", title);
                    int result = db.update(Constant.TABLE_DIALOGUE, cv, "loginId=? and msgId=?", new String[]{loginId, msgId});
                    if (result > 0) {
                        flag = true;
                    }
                    db.setTransactionSuccessful();
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return flag;
    }

    /**
     * Upserts a dialogue keyed by ctx.userId and msgId, overwriting every column it writes from
     * _dialogue. unread is not among them, so updating an existing row keeps its stored unread
     * value.
     */
    public boolean insertDialogue(BasicDBObject _dialogue) {
        if (_dialogue == null) return false;

        boolean flag = false;

        String loginId = String.valueOf(ctx.userId);

        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransaction();

        try {
            boolean exist = false;

            Cursor c = db.query(Constant.TABLE_DIALOGUE, new String[]{"count(*) as c"}, "loginId=? and msgId = ?", new String[]{loginId, _dialogue.getString("msgId")}, null, null, null);
            if (c.moveToFirst()) {
                int result = c.getInt(0);
                if (result > 0) {
                    exist = true;
                }
            }
            c.close();

            ContentValues cv = new ContentValues();
            cv.put("type", _dialogue.getString("type"));
            cv.put("topicId", _dialogue.getString("topicId"));
            cv.put("topicType", _dialogue.getString("topicType"));
            cv.put("topicValue", _dialogue.getString("topicValue"));
            cv.put("title", _dialogue.getString("title"));
            cv.put("message", _dialogue.getString("message"));
            cv.put("timestamp", _dialogue.getLong("timestamp"));
            cv.put("currency", _dialogue.getString("currency"));
            cv.put("tags", _dialogue.getString("tags"));
            cv.put("price", _dialogue.getInt("price"));
            cv.put("userId", _dialogue.getLong("userId"));
            cv.put("userName", _dialogue.getString("userName"));
            cv.put("userRole", _dialogue.getString("userRole"));
            cv.put("userTag", _dialogue.getString("userTag"));
            cv.put("new", _dialogue.getInt("new"));
            cv.put("msgId", _dialogue.getString("msgId"));
            cv.put("catalog", _dialogue.getInt("catalog"));
            cv.put("scope", _dialogue.getInt("scope"));
            cv.put("id", _dialogue.getString("id"));
            // loginId comes from ctx.userId rather than from _dialogue, the same value the count
            // and the update match on.
            cv.put("loginId", ctx.userId);
            cv.put("users", _dialogue.getString("users"));
            if (!exist) {
                db.insert(Constant.TABLE_DIALOGUE, null, cv);
            } else {
                db.update(Constant.TABLE_DIALOGUE, cv, "loginId=? and msgId = ?", new String[]{loginId, _dialogue.getString("msgId")});
            }
            // true is reported once the insert or update returns without throwing; the row counts
            // they return are not checked.
            flag = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return flag;
    }

    /**
     * Maps the current cursor row to a BasicDBObject. The cursor must project every column read
     * here, including unread, because a missing column gives index -1.
     */
    protected BasicDBObject createDialogueRecord(Cursor c) {
        BasicDBObject item = new BasicDBObject();

        item.append("type", c.getString(c.getColumnIndex("type")));
        item.append("topicId", c.getString(c.getColumnIndex("topicId")));
        item.append("topicType", c.getString(c.getColumnIndex("topicType")));
        item.append("topicValue", c.getString(c.getColumnIndex("topicValue")));
        item.append("title", c.getString(c.getColumnIndex("title")));
        item.append("message", c.getString(c.getColumnIndex("message")));
        item.append("timestamp", c.getLong(c.getColumnIndex("timestamp")));
        item.append("currency", c.getString(c.getColumnIndex("currency")));
        item.append("tags", c.getString(c.getColumnIndex("tags")));
        item.append("price", c.getInt(c.getColumnIndex("price")));
        item.append("userId", c.getLong(c.getColumnIndex("userId")));
        item.append("userName", c.getString(c.getColumnIndex("userName")));
        item.append("userRole", c.getString(c.getColumnIndex("userRole")));
        item.append("userTag", c.getString(c.getColumnIndex("userTag")));

        item.append("new", c.getInt(c.getColumnIndex("new")));
        item.append("msgId", c.getString(c.getColumnIndex("msgId")));
        item.append("catalog", c.getInt(c.getColumnIndex("catalog")));
        item.append("scope", c.getInt(c.getColumnIndex("scope")));
        item.append("id", c.getString(c.getColumnIndex("id")));
        item.append("loginId", c.getLong(c.getColumnIndex("loginId")));
        item.append("users", c.getString(c.getColumnIndex("users")));
        item.append("unread", c.getInt(c.getColumnIndex("unread")));
        return item;
    }

    /**
     * Lists the dialogues stored for loginId, newest timestamp first.
     */
    public List<BasicDBObject> qureyDialogues(String loginId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(Constant.TABLE_DIALOGUE, new String[]{
                        "type", "topicId", "topicType", "topicValue", "title", "message", "timestamp", "currency",
                        "tags", "price", "userId", "userName", "userRole", "userTag", "new", "unread",
                        "msgId", "catalog", "scope", "id", "loginId", "users"}, "loginId = ?",
                new String[]{loginId}, null, null, "timestamp desc");

        List<BasicDBObject> results = new ArrayList<>();
        while (c.moveToNext()) {
            results.add(this.createDialogueRecord(c));
        }
        if (c != null) {
            c.close();
        }
        return results;
    }

    /**
     * Works like qureyDialogues but keeps only rows whose userName contains name. For example, an
     * becomes %an% and matches plant and ANT, since SQLite LIKE ignores ASCII case.
     */
    public List<BasicDBObject> qureyDialoguesByName(String loginId, String name) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(Constant.TABLE_DIALOGUE, new String[]{
                        "type", "topicId", "topicType", "topicValue", "title", "message", "timestamp", "currency",
                        "tags", "price", "userId", "userName", "userRole", "userTag", "new", "unread",
                        "msgId", "catalog", "scope", "id", "loginId", "users"}, "loginId = ? and userName like ?",
                new String[]{loginId, "%" + name + "%"}, null, null, "timestamp desc");

        List<BasicDBObject> results = new ArrayList<>();

        while (c.moveToNext()) {
            results.add(this.createDialogueRecord(c));
        }
        if (c != null) {
            c.close();
        }
        return results;
    }

    /**
     * Returns the dialogue for loginId and msgId, or null when none is stored; only the first row
     * is read.
     */
    public BasicDBObject qureyDialogue(String loginId, String msgId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(Constant.TABLE_DIALOGUE, new String[]{
                        "type", "topicId", "topicType", "topicValue", "title", "message", "timestamp", "currency",
                        "tags", "price", "userId", "userName", "userRole", "userTag", "new", "unread",
                        "msgId", "catalog", "scope", "id", "loginId", "users"}, "loginId = ? and msgId=?",
                new String[]{loginId, msgId}, null, null, null);
        BasicDBObject item = null;
        if (c.getCount() != -1 && c.moveToFirst()) {
            item = createDialogueRecord(c);
        }
        if (c != null) {
            c.close();
        }
        return item;
    }

    /**
     * Rewrites new, unread, message, timestamp, userTag and title of the logged-in user's dialogue
     * msgId and leaves the other columns alone. It returns true when a row matched; nothing is
     * inserted when the dialogue is absent.
     */
    public boolean updateDialogue(BasicDBObject _dialogue) {
        boolean flag = false;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("new", _dialogue.getInt("new"));
            cv.put("unread", _dialogue.getInt("unread"));
            cv.put("message", _dialogue.getString("message"));
            cv.put("timestamp", _dialogue.getLong("timestamp"));
            cv.put("userTag", _dialogue.getString("userTag"));
            cv.put("title", _dialogue.getString("title"));

            int result = db.update(Constant.TABLE_DIALOGUE, cv, "loginId=? and msgId=?", new String[]{String.valueOf(ctx.userId), _dialogue.getString("msgId")});
            if (result > 0) {
                flag = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return flag;
    }

    /**
     * Removes the dialogue for loginId and msgId; failures are only logged.
     */
    public void deleteDialogue(String loginId, String msgId) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(Constant.TABLE_DIALOGUE, "loginId=? and msgId=?", new String[]{loginId, msgId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("System.out", e.toString());
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Upserts an inform keyed by id alone, independent of loginId. visible is bound as 1 or 0, the
     * form that qureyInforms and queryInforms filter on.
     */
    public boolean insertInform(BasicDBObject item) {
        boolean flag = false;
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransaction();
        try {
            boolean exist = false;

            Cursor c = db.query(Constant.TABLE_INFORM, new String[]{"count(*) as c"}, "id = ?",
                    new String[]{item.getString("id")}, null, null, null);
            if (c.moveToFirst()) {
                int result = c.getInt(0);
                if (result > 0) {
                    exist = true;
                }
            }
            c.close();

            ContentValues cv = new ContentValues();
            cv.put("icon", item.getString("icon"));
            cv.put("title", item.getString("title"));
            cv.put("message", item.getString("message"));

            cv.put("id", item.getString("id"));
            cv.put("type", item.getInt("type"));
            cv.put("scope", item.getLong("scope"));
            cv.put("timestamp", item.getLong("timestamp"));
            cv.put("paramId", item.getString("paramId"));
            cv.put("value", item.getString("value"));
            cv.put("loginId", item.getLong("loginId"));
            cv.put("visible", item.getBoolean("visible"));

            if (exist) {
                db.update(Constant.TABLE_INFORM, cv, "id = ?",
                        new String[]{item.getString("id")});
            } else {
                db.insert(Constant.TABLE_INFORM, null, cv);
            }
            flag = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return flag;
    }

    /**
     * Returns only the ids of the visible informs for loginId, in no set order.
     */
    public List<BasicDBObject> qureyInforms(String loginId) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.query(Constant.TABLE_INFORM, new String[]{"id"},
                "loginId=? and visible=?",
                new String[]{loginId, String.valueOf(1)}, null, null, null);

        List<BasicDBObject> results = new ArrayList<>();
        while (c.moveToNext()) {
            BasicDBObject item = new BasicDBObject();
            item.append("id", c.getString(c.getColumnIndex("id")));
            results.add(item);
        }

        if (c != null) {
            c.close();
        }
        return results;
    }

    /**
     * Returns the full visible informs for loginId and id, newest first.
     */
    public List<BasicDBObject> queryInforms(String loginId, String id) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(Constant.TABLE_INFORM, new String[]{
                        "icon", "title", "message",
                        "id", "type", "scope", "action", "timestamp", "paramId", "value", "visible"}, "loginId=? and id=? and visible=?",
                new String[]{loginId, id, String.valueOf(1)}, null, null, "timestamp desc");
        List<BasicDBObject> items = new ArrayList<>();
        while (c.moveToNext()) {
            BasicDBObject item = new BasicDBObject();
            item.append("icon", c.getString(c.getColumnIndex("icon")));
            item.append("title", c.getString(c.getColumnIndex("title")));
            item.append("message", c.getString(c.getColumnIndex("message")));
            item.append("id", c.getString(c.getColumnIndex("id")));
            item.append("type", c.getInt(c.getColumnIndex("type")));
            item.append("scope", c.getInt(c.getColumnIndex("scope")));
            item.append("action", c.getString(c.getColumnIndex("action")));
            item.append("timestamp", c.getLong(c.getColumnIndex("timestamp")));
            item.append("paramId", c.getString(c.getColumnIndex("paramId")));
            item.append("value", c.getString(c.getColumnIndex("value")));
            item.append("visible", c.getInt(c.getColumnIndex("visible")));
            items.add(item);
        }

        if (c != null) {
            c.close();
        }
        return items;
    }

    /**
     * Deletes every inform of loginId with exactly that timestamp; failures are only logged.
     */
    public void deleteInform(String loginId, long timestamp) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(Constant.TABLE_INFORM, "loginId=? and timestamp=?", new String[]{loginId, String.valueOf(timestamp)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("System.out", e.toString());
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 插入通话
     */
    public boolean insertCall(BasicDBObject item) {
        // The existence check matches the item's userId and callId; the row is then updated or
        // inserted with every field taken from item.
        boolean flag = false;
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransaction();
        try {
            boolean exist = false;
            Cursor c = db.query(Constant.TABLE_CALL, new String[]{"count(*) as c"}, "userId = ? and callId=?",
                    new String[]{item.getString("userId"), item.getString("callId")}, null, null, null);
            if (c.moveToFirst()) {
                int result = c.getInt(0);
                if (result > 0) {
                    exist = true;
                }
            }
            c.close();
            ContentValues cv = new ContentValues();
            cv.put("userId", item.getLong("userId"));
            cv.put("userName", item.getString("userName"));
            cv.put("userRole", item.getString("userRole"));
            cv.put("callId", item.getLong("callId"));
            cv.put("callName", item.getString("callName"));
            cv.put("callRole", item.getString("callRole"));

            cv.put("currency", item.getString("currency"));
            cv.put("price", item.getInt("price"));
            cv.put("tags", item.getString("tags"));
            cv.put("note", item.getString("note"));

            cv.put("type", item.getString("type"));
            cv.put("catalog", item.getInt("catalog"));
            cv.put("shortId", item.getLong("shortId"));
            cv.put("topicId", item.getString("topicId"));
            cv.put("timestamp", item.getLong("timestamp"));
            cv.put("id", item.getString("id"));
            cv.put("paramType", item.getString("paramType"));
            cv.put("value", item.getString("value"));
            if (exist) {
                db.update(Constant.TABLE_CALL, cv, "userId=? and callId = ?",
                        new String[]{String.valueOf(ctx.userId), item.getString("callId")});
            } else {
                db.insert(Constant.TABLE_CALL, null, cv);
            }
            flag = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return flag;
    }

    /**
     * Maps the current cursor row to a call BasicDBObject; the cursor must project all eighteen
     * columns read here.
     */
    protected BasicDBObject createCallRecord(Cursor c) {
        BasicDBObject item = new BasicDBObject();

        item.append("userId", c.getLong(c.getColumnIndex("userId")));
        item.append("userName", c.getString(c.getColumnIndex("userName")));
        item.append("userRole", c.getString(c.getColumnIndex("userRole")));
        item.append("callId", c.getLong(c.getColumnIndex("callId")));
        item.append("callName", c.getString(c.getColumnIndex("callName")));
        item.append("callRole", c.getString(c.getColumnIndex("callRole")));

        item.append("currency", c.getString(c.getColumnIndex("currency")));
        item.append("price", c.getInt(c.getColumnIndex("price")));
        item.append("tags", c.getString(c.getColumnIndex("tags")));
        item.append("note", c.getString(c.getColumnIndex("note")));

        item.append("type", c.getString(c.getColumnIndex("type")));
        item.append("catalog", c.getInt(c.getColumnIndex("catalog")));
        item.append("shortId", c.getLong(c.getColumnIndex("shortId")));
        item.append("topicId", c.getString(c.getColumnIndex("topicId")));
        item.append("timestamp", c.getLong(c.getColumnIndex("timestamp")));
        item.append("id", c.getString(c.getColumnIndex("id")));
        item.append("paramType", c.getString(c.getColumnIndex("paramType")));
        item.append("value", c.getString(c.getColumnIndex("value")));
        return item;
    }

    /**
     * 通话记录
     */
    public List<BasicDBObject> qureyCalls(String userId) {
        // Lists the call records stored under userId, newest first, building each one with
        // createCallRecord.
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(Constant.TABLE_CALL, new String[]{
                        "userId", "userName", "userRole", "callId", "callName", "callRole", "currency", "price", "tags", "note", "type",
                        "catalog", "shortId", "topicId", "timestamp", "id", "paramType", "value"}, "userId=?",
                new String[]{userId}, null, null, "timestamp desc");
        List<BasicDBObject> results = new ArrayList<>();
        while (c.moveToNext()) {
            results.add(this.createCallRecord(c));
        }
        if (c != null) {
            c.close();
        }
        return results;
    }

    /**
     * Deletes every call row with that callId and returns true when at least one row was removed.
     */
    public boolean deleteCall(String callId, long timestamp) {
        boolean flag = false;
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransaction();
        try {
            flag = db.delete(Constant.TABLE_CALL, "callId=?", new String[]{callId}) > 0;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("System.out", e.toString());
        } finally {
            db.endTransaction();
        }
        return flag;
    }
}
