/*
 * Provides access to one table of an SQLCipher database, opening the database for each call and
 * closing it before returning. Rows are turned into objects by the TableSchema mapper, which also
 * supplies the SQL that the create and upgrade callbacks run. buildQuery assembles select text
 * from a scope, a SortOrder clause and an optional id or paging, and query first confirms through
 * listTables that the table exists. Errors are logged and returned as sentinel values (0, -1, or
 * the rows read so far) instead of being thrown.
 */
package app.kendo.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class TableDatabase<T> extends SQLiteOpenHelper {

    //region Properties

        TableSchema<T> mapper;
        /**
         * Target table for every statement and query this helper builds.
         */
        public String table = "";

        /**
         * Passed as the passphrase argument of SQLCipher's getWritableDatabase and
         * getReadableDatabase. The database file name is the name given to the constructor.
         */
        public String databaseName = "";

    //endregion

    //region Parameterized Constructor

        public TableDatabase(Context context, String name, String table, String databaseName) {
            // Uses no cursor factory and schema version 1, so onUpgrade runs only when that number
            // is raised.
            super(context, name, null, 1);
            this.table = table;
            this.databaseName = databaseName;
        }

    //endregion

    //region Database Repository Interface

        public boolean hasTable(String name) {
            // Opens and closes its own connection through listTables, separate from the one the
            // caller then uses.
            return (this.listTables().contains(name));
        }

        public int deleteById(int id){
            SQLiteDatabase db = this.getWritableDatabase(this.databaseName);

            try {
                db.beginTransaction();
                // The id is written straight into the where clause. The result is the number of
                // rows deleted, and any caught error gives 0.
                int i = db.delete(this.table, "id = " + id, null);
                db.setTransactionSuccessful();
                return i;
            } catch (SQLException sex) {
                Log.e(getClass().getName(), sex.toString());
                return 0;
            } catch (IllegalStateException iex) {
                Log.e(getClass().getName(), iex.toString());
                return 0;
            } finally {
                // If setTransactionSuccessful was not reached, endTransaction rolls the delete
                // back.
                db.endTransaction();
                db.close();
            }
        }

        /**
         * A non -1 id takes precedence over paging. Paging is added only when both limit and offset
         * differ from -1. Scopes other than ALL ignore every other argument.
         */
        public String buildQuery(QueryScope scope, SortOrder order, int id, int limit, int offset){
            if (scope == QueryScope.ALL){
                // For example, ALL with IDDesc, id -1, limit 20 and offset 40 gives "select * from
                // t order by id desc limit 20 offset 40;". With SortOrder.Not the clause is empty
                // and only a double space is left.
                if (id != -1) return "select * from " + this.table + " where id = " + id + ";";
                if (limit != -1 && offset != -1)
                    return "select * from " + this.table + " " + order.toString() + " limit " + limit + " offset " + offset + ";";
                return "select * from " + this.table + " " + order.toString() + ";";
            }
            else
                return "select * from " + this.table + ";";
        }

        public ArrayList<String> listTables() {
            SQLiteDatabase db = this.getWritableDatabase(this.databaseName);
            Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
            Boolean next = cursor.moveToFirst();
            ArrayList<String> tables = new ArrayList<String>();
            while (next) {
                // Column 1 of sqlite_master is the table name.
                String table = cursor.getString(1);
                tables.add(table);
                next = cursor.moveToNext();
            }
            cursor.close();
            db.close();
            return tables;
        }

        public int insert(ContentValues values){
            Log.e(getClass().getName(), "1");
            SQLiteDatabase db = this.getWritableDatabase(this.databaseName);
            Log.e(getClass().getName(), "2");
            try {
                db.beginTransaction();
                Log.e(getClass().getName(), "3");
                // SQLite returns the new row id, or -1 if the insert fails. The id is cast to int
                // for the caller.
                long id = db.insert(this.table, null, values);
                Log.e(getClass().getName(), "z");
                Log.e(getClass().getName(), "x");
                db.setTransactionSuccessful();
                return (int)id;
            } catch (SQLException sex) {
                Log.e(getClass().getName(), sex.toString());
                return -1;
            } catch (IllegalStateException iex) {
                Log.e(getClass().getName(), iex.toString());
                return -1;
            } finally {
                db.endTransaction();
                db.close();
            }
        }

        public ArrayList<T> query(QueryScope scope, SortOrder order, int id, int limit, int offset){
            ArrayList<T> data = new ArrayList<T>();
            // Returns an empty list without opening the database when the table does not exist
            // yet.
            if (!this.hasTable(this.table)) return data;
            String query = buildQuery(scope, order, id, limit, offset);
            SQLiteDatabase db = this.getReadableDatabase(this.databaseName);
            net.sqlcipher.Cursor cursor = null;
            try {
                db.beginTransaction();
                cursor = db.rawQuery(query, null);
                Boolean next = cursor.moveToFirst();
                while (next) {
                    // query, onCreate and onUpgrade all dereference mapper, so it must be assigned
                    // before any of them runs.
                    T row = mapper.mapRow(cursor);
                    data.add(row);
                    next = cursor.moveToNext();
                }
                return data;
            } catch (SQLException sex) {
                Log.e(getClass().getName(), sex.toString());
                // Rows mapped before the error stay in the list, so the caller can get a partial
                // result.
                return data;
            } catch (IllegalStateException iex) {
                Log.e(getClass().getName(), iex.toString());
                return data;
            } finally {
                if (cursor != null) cursor.close();
                db.endTransaction();
                db.close();
            }
        }

        public long updateById(ContentValues values, int id){
            String idString = Integer.toString(id);
            SQLiteDatabase db = this.getWritableDatabase(this.databaseName);
            try {
                db.beginTransaction();
                // Unlike deleteById, the id is bound as an argument. The result is the number of
                // rows changed, or -1 on a caught error.
                long i = db.update(this.table, values, "id = ?", new String[] {idString});
                db.setTransactionSuccessful();
                return i;
            } catch (SQLException sex) {
                Log.e(getClass().getName(), sex.toString());
                return -1;
            } catch (IllegalStateException iex) {
                Log.e(getClass().getName(), iex.toString());
                return -1;
            } finally {
                db.endTransaction();
                db.close();
            }
        }

    //endregion

    //region Sql Scaffolding

        public enum SortOrder {
            /**
             * Each constant holds the SQL order clause that buildQuery inserts after the table
             * name; Not inserts nothing.
             */
            IDAsc ("order by id asc"), IDDesc ("order by id desc"), DateAsc("order by date asc"), DateDesc("order by date desc"), CreatedAtAsc("order by createdAt asc"), CreatedAtDesc("order by createdAt desc"), UpdatedAtAsc("order by updatedAt asc"), UpdatedAtDesc("order by updatedAt desc"), Not("");
            String clause;
            SortOrder(String clause){
                this.clause = clause;
            }
            public String toString() {return this.clause;}
        }

        public enum QueryScope {
            ALL
        }

    //endregion

    //region Callback Implementations

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs when the database file is first created; the schema comes from the mapper.
            db.execSQL(mapper.createSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // All migration steps are left to the mapper.
            mapper.upgrade(db, oldVersion, newVersion);
        }

    //endregion

}
