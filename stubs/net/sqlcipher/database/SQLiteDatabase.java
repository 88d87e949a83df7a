// Stand-in for SQLCipher's SQLiteDatabase: SQLCipher's native library loads only on Android devices,
// so this hands every call on to android.database.sqlite (not encrypted). Database errors are
// rethrown as net.sqlcipher.SQLException.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {

    /**
     * Empty in this stub; SQLCipher's own CursorFactory declares a newCursor method that the
     * database calls to build the cursors of its queries.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    // Nothing to load: android.database.sqlite needs no native library of its own.
    public static void loadLibs(Context context) {
    }

    static SQLException rethrow(android.database.SQLException e) {
        return new SQLException(e.getMessage(), e);
    }

    public void beginTransaction() {
        try {
            db.beginTransaction();
        } catch (android.database.SQLException e) {
            throw rethrow(e);
        }
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            db.endTransaction();
        } catch (android.database.SQLException e) {
            throw rethrow(e);
        }
    }

    public void close() {
        db.close();
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw rethrow(e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new QueryCursor(db.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw rethrow(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insert(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw rethrow(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw rethrow(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw rethrow(e);
        }
    }

    // The rows are read while moving, so errors can come from there too.
    private static class QueryCursor extends CursorWrapper implements Cursor {

        QueryCursor(android.database.Cursor cursor) {
            super(cursor);
        }

        @Override
        public boolean moveToFirst() {
            try {
                return super.moveToFirst();
            } catch (android.database.SQLException e) {
                throw rethrow(e);
            }
        }

        @Override
        public boolean moveToNext() {
            try {
                return super.moveToNext();
            } catch (android.database.SQLException e) {
                throw rethrow(e);
            }
        }
    }
}
