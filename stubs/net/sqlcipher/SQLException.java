// Stand-in for SQLCipher (net.sqlcipher), whose native library loads only on Android devices.
// The database errors of the stand-in SQLiteDatabase are rethrown as this class.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
