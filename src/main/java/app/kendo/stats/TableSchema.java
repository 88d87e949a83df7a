/*
 * Contract for one table: its create SQL, how to map a row, and how to upgrade it.
 */
package app.kendo.stats;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

interface TableSchema<T> {

    public String createSql();
    public T mapRow(Cursor cursor);
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
