package com.allavik.android.roampayapi4x.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A user's database (a null name keeps it in memory): the downloaded settings, and the transactions
 * stored offline with their attachments. Every blob is AES-encrypted by the caller's Crypto; the
 * attachments are XORed on top. Each call opens the database again after onDestroy().
 */
public class RoamPayApiDatabase extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String SETTING_TABLE = "download_setting";
	private static final String TRANSACTION_TABLE = "offline_transaction";
	private static final String ATTACHMENT_TABLE = "offline_attachment";
	private static final String OFFLINE_ID = "offline_id";
	private static final String CLIENT_TRANSACTION_ID = "client_transaction_id";
	private static final String TYPE = "type";
	private static final String DATA = "data";
	private static final String BY_OFFLINE_ID = OFFLINE_ID + " = ?";
	private static final String BY_OFFLINE_ID_AND_TYPE = OFFLINE_ID + " = ? and " + TYPE + " = ?";

	public RoamPayApiDatabase(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + SETTING_TABLE + " (" + DATA + " blob)");
		db.execSQL("create table " + TRANSACTION_TABLE + " (" + OFFLINE_ID + " text primary key, " + CLIENT_TRANSACTION_ID + " text, " + DATA + " blob)");
		db.execSQL("create table " + ATTACHMENT_TABLE + " (id integer primary key autoincrement, " + OFFLINE_ID + " text, " + CLIENT_TRANSACTION_ID + " text, " + TYPE + " text, " + DATA + " blob)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void onDestroy() {
		close();
	}

	/** The stored settings blob, or null. */
	public byte[] queryDownloadSetting(String sql) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		try {
			return cursor.moveToFirst() ? cursor.getBlob(cursor.getColumnIndexOrThrow(DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/** Replaces the stored settings. */
	public void insertDownloadSetting(byte[] setting) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(SETTING_TABLE, null, null);
			ContentValues values = new ContentValues();
			values.put(DATA, setting);
			db.insert(SETTING_TABLE, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Stores the settings with DF12 = the bcrypt hash of the password (for offline login). */
	public void updateDownloadSetting(Crypto crypto, String password, HashMap<String, String> setting) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		UrlConverter settingConverter = new UrlConverter();
		settingConverter.hashUrlData(setting);
		settingConverter.hashUrlData("DF12", Crypto.bCryptHash(password, Crypto.bCryptGensalt(10)));
		insertDownloadSetting(crypto.encryptAesData(settingConverter.getUrlString().getBytes()));
	}

	/** The row id, or -1. */
	public long insertOfflineTransaction(String offlineTransactionId, String clientTransactionId, byte[] data) {
		ContentValues values = new ContentValues();
		values.put(OFFLINE_ID, offlineTransactionId);
		values.put(CLIENT_TRANSACTION_ID, clientTransactionId);
		values.put(DATA, data);
		return getWritableDatabase().insert(TRANSACTION_TABLE, null, values);
	}

	/** All stored transactions, oldest first, or null when there are none. */
	public byte[][] queryOfflineTransactions() {
		return blobs(getReadableDatabase().query(TRANSACTION_TABLE, new String[] {DATA}, null, null, null, null, "rowid"), false);
	}

	public int queryOfflineTransactionCount() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TRANSACTION_TABLE);
	}

	/** The transaction with this offline id and/or client transaction id, or null. */
	public byte[] queryOfflineTransactionDetails(String offlineTransactionId, String clientTransactionId) {
		List<String> args = new ArrayList<String>();
		String selection = keySelection(offlineTransactionId, clientTransactionId, args);
		if (selection == null) {
			return null;
		}
		byte[][] found = blobs(getReadableDatabase().query(TRANSACTION_TABLE, new String[] {DATA}, selection, args.toArray(new String[0]), null, null, null), false);
		return found == null ? null : found[0];
	}

	/** Rows deleted, with their attachments; -1 when no key is given. */
	public int removeOfflineTransactionDetails(String offlineTransactionId, String clientTransactionId) {
		List<String> args = new ArrayList<String>();
		String selection = keySelection(offlineTransactionId, clientTransactionId, args);
		if (selection == null) {
			return -1;
		}
		String[] selectionArgs = args.toArray(new String[0]);
		SQLiteDatabase db = getWritableDatabase();
		db.delete(ATTACHMENT_TABLE, OFFLINE_ID + " in (select " + OFFLINE_ID + " from " + TRANSACTION_TABLE + " where " + selection + ")", selectionArgs);
		return db.delete(TRANSACTION_TABLE, selection, selectionArgs);
	}

	/**
	 * Merges the fields of updateUrlString over the stored transaction. The update holds DF48 only
	 * when the caller keeps it (keepAction). Returns the rows updated, -2 when not found, -1 on failure.
	 */
	public long updateOfflineTransaction(String offlineTransactionId, String updateUrlString, Crypto crypto, boolean keepAction) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		byte[] stored = queryOfflineTransactionDetails(offlineTransactionId, null);
		if (stored == null) {
			return -2;
		}
		HashMap<String, String> update = UrlConverter.getUrlReturnData(updateUrlString);
		UrlConverter transaction = new UrlConverter();
		transaction.hashUrlData(UrlConverter.getUrlReturnData(new String(crypto.decryptAesData(stored))));
		transaction.hashUrlData(update);
		ContentValues values = new ContentValues();
		values.put(DATA, crypto.encryptAesData(transaction.getUrlString().getBytes()));
		if (update.get("DF13") != null) {
			values.put(CLIENT_TRANSACTION_ID, update.get("DF13"));
		}
		int updated = getWritableDatabase().update(TRANSACTION_TABLE, values, BY_OFFLINE_ID, new String[] {offlineTransactionId});
		return updated > 0 ? updated : -1;
	}

	/**
	 * Attaches an image (type "DF51" signature or "DF67" product) to a stored transaction. Returns
	 * the row id, -1 on failure, -2 when the transaction is not stored, -3 when it has another client
	 * transaction id. The attachment comes encrypted: the Crypto is not needed here.
	 */
	public long insertOfflineAttachment(String offlineTransactionId, String clientTransactionId, String type, byte[] data, Crypto crypto) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor parent = db.query(TRANSACTION_TABLE, new String[] {CLIENT_TRANSACTION_ID}, BY_OFFLINE_ID, new String[] {offlineTransactionId}, null, null, null);
		try {
			if (!parent.moveToFirst()) {
				return -2;
			}
			if (clientTransactionId != null && !clientTransactionId.equals(parent.getString(0))) {
				return -3;
			}
		} finally {
			parent.close();
		}
		ContentValues values = new ContentValues();
		values.put(OFFLINE_ID, offlineTransactionId);
		values.put(CLIENT_TRANSACTION_ID, clientTransactionId);
		values.put(TYPE, type);
		values.put(DATA, CommonFunction.xorEncryptDecrypt(data));
		return db.insert(ATTACHMENT_TABLE, null, values);
	}

	/** The attachments of a transaction (columns id, type, data; data still XORed), on the first row. */
	public Cursor queryOfflineAttachment(String offlineTransactionId) {
		Cursor cursor = getReadableDatabase().query(ATTACHMENT_TABLE, new String[] {"id", TYPE, DATA}, BY_OFFLINE_ID, new String[] {offlineTransactionId}, null, null, "id");
		cursor.moveToFirst();
		return cursor;
	}

	public int queryTypeCount(String offlineTransactionId, String type) {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), ATTACHMENT_TABLE, BY_OFFLINE_ID_AND_TYPE, new String[] {offlineTransactionId, type});
	}

	/** The attachments of one type, XOR removed, or null. */
	public byte[][] queryOfflineAttachmentByType(String offlineTransactionId, String type) {
		return blobs(getReadableDatabase().query(ATTACHMENT_TABLE, new String[] {DATA}, BY_OFFLINE_ID_AND_TYPE, new String[] {offlineTransactionId, type}, null, null, "id"), true);
	}

	/** Deletes the listed attachments of a transaction. */
	public int removeOfflineAttachment(String offlineTransactionId, List<String> attachmentIds) {
		int removed = 0;
		for (String id : attachmentIds) {
			removed += getWritableDatabase().delete(ATTACHMENT_TABLE, BY_OFFLINE_ID + " and id = ?", new String[] {offlineTransactionId, id});
		}
		return removed;
	}

	private static String keySelection(String offlineTransactionId, String clientTransactionId, List<String> args) {
		List<String> conditions = new ArrayList<String>();
		if (offlineTransactionId != null) {
			conditions.add(BY_OFFLINE_ID);
			args.add(offlineTransactionId);
		}
		if (clientTransactionId != null) {
			conditions.add(CLIENT_TRANSACTION_ID + " = ?");
			args.add(clientTransactionId);
		}
		return conditions.isEmpty() ? null : TextUtils.join(" and ", conditions);
	}

	private static byte[][] blobs(Cursor cursor, boolean xored) {
		try {
			if (cursor.getCount() == 0) {
				return null;
			}
			byte[][] blobs = new byte[cursor.getCount()][];
			for (int i = 0; cursor.moveToNext(); i++) {
				blobs[i] = xored ? CommonFunction.xorEncryptDecrypt(cursor.getBlob(0)) : cursor.getBlob(0);
			}
			return blobs;
		} finally {
			cursor.close();
		}
	}
}
