package com.galdarix.internet.conditioner.v2.app.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.itotem.loghandler.Log;

/**
 * Local store of the app: the users that logged in on this phone (name, remembered password in
 * Base64, last login time) and the received messages (server business messages, type 0, and air
 * conditioner faults, type 1).
 * <p>
 * Both tables are reached through their CONTENT_URI, and a single row through
 * ContentUris.withAppendedId(CONTENT_URI, id). insert returns the row URI. Every change notifies
 * the URI it touched, so observers of CONTENT_URI (with descendants) and cursors from query are
 * told to reload.
 */
public class HaierProvider extends ContentProvider {

	private static final String TAG = "HaierProvider";

	private static final String AUTHORITY = "com.galdarix.internet.conditioner.v2.app.provider";

	private static final String DATABASE_NAME = "haier.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_USER = "haier_user";
	private static final String TABLE_MESSAGE = "haier_message";

	/**
	 * Users who logged in: username (lower case), password (Base64, empty when not remembered),
	 * lastlogintime (ms).
	 */
	public static final class User {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_USER);
	}

	/**
	 * Messages: MESSAGECONTENT, MESSAGECONTENTORI, MESSAGETITLE, MESSAGETYPE (0 server message,
	 * 1 fault), MESSAGEREAD (0 unread, 1 read), MESSAGETIME, MAC.
	 */
	public static final class Message {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_MESSAGE);
	}

	private static final int USERS = 1;
	private static final int USER_ID = 2;
	private static final int MESSAGES = 3;
	private static final int MESSAGE_ID = 4;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, TABLE_USER, USERS);
		sUriMatcher.addURI(AUTHORITY, TABLE_USER + "/#", USER_ID);
		sUriMatcher.addURI(AUTHORITY, TABLE_MESSAGE, MESSAGES);
		sUriMatcher.addURI(AUTHORITY, TABLE_MESSAGE + "/#", MESSAGE_ID);
	}

	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_USER + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "username TEXT NOT NULL,"
					+ "password TEXT DEFAULT '',"
					+ "lastlogintime INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "MESSAGECONTENT TEXT,"
					+ "MESSAGECONTENTORI TEXT,"
					+ "MESSAGETITLE TEXT,"
					+ "MESSAGETYPE INTEGER DEFAULT 0,"
					+ "MESSAGEREAD INTEGER DEFAULT 0,"
					+ "MESSAGETIME TEXT,"
					+ "MAC TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case USERS:
			return "vnd.android.cursor.dir/vnd.haier.user";
		case USER_ID:
			return "vnd.android.cursor.item/vnd.haier.user";
		case MESSAGES:
			return "vnd.android.cursor.dir/vnd.haier.message";
		case MESSAGE_ID:
			return "vnd.android.cursor.item/vnd.haier.message";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = sUriMatcher.match(uri);
		String table = tableOf(match, uri);
		if (isItem(match)) {
			selection = appendIdSelection(selection);
			selectionArgs = appendIdArg(selectionArgs, uri);
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		// The cursor is told to reload whenever anything under the table URI changes.
		c.setNotificationUri(getContext().getContentResolver(), baseUriOf(match));
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = sUriMatcher.match(uri);
		if (isItem(match)) {
			throw new IllegalArgumentException("Cannot insert into an item URI " + uri);
		}
		String table = tableOf(match, uri);
		ContentValues v = values != null ? new ContentValues(values) : new ContentValues();
		if (match == USERS) {
			if (!v.containsKey("username")) {
				throw new IllegalArgumentException("username is required " + uri);
			}
			if (!v.containsKey("lastlogintime")) {
				v.put("lastlogintime", System.currentTimeMillis());
			}
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(table, null, v);
		if (rowId < 0) {
			Log.e(TAG, "insert failed: " + uri);
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(baseUriOf(match), rowId);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = sUriMatcher.match(uri);
		String table = tableOf(match, uri);
		if (isItem(match)) {
			selection = appendIdSelection(selection);
			selectionArgs = appendIdArg(selectionArgs, uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(table, values, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = sUriMatcher.match(uri);
		String table = tableOf(match, uri);
		if (isItem(match)) {
			selection = appendIdSelection(selection);
			selectionArgs = appendIdArg(selectionArgs, uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// A null selection deletes every row; "1" makes SQLite report how many.
		int count = db.delete(table, selection != null ? selection : "1", selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	private static boolean isItem(int match) {
		return match == USER_ID || match == MESSAGE_ID;
	}

	private static String tableOf(int match, Uri uri) {
		switch (match) {
		case USERS:
		case USER_ID:
			return TABLE_USER;
		case MESSAGES:
		case MESSAGE_ID:
			return TABLE_MESSAGE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static Uri baseUriOf(int match) {
		return (match == USER_ID || match == USERS) ? User.CONTENT_URI : Message.CONTENT_URI;
	}

	/**
	 * The row id of an item URI is bound as an extra argument, after the caller's own ones.
	 */
	private static String appendIdSelection(String selection) {
		if (TextUtils.isEmpty(selection)) {
			return "_id=?";
		}
		return "(" + selection + ") AND _id=?";
	}

	private static String[] appendIdArg(String[] selectionArgs, Uri uri) {
		String id = String.valueOf(ContentUris.parseId(uri));
		if (selectionArgs == null || selectionArgs.length == 0) {
			return new String[] { id };
		}
		String[] args = new String[selectionArgs.length + 1];
		System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
		args[selectionArgs.length] = id;
		return args;
	}
}
