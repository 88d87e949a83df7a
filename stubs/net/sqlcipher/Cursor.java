// Stand-in for SQLCipher (net.sqlcipher), whose native library loads only on Android devices.
// The cursor of a query is a plain android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
