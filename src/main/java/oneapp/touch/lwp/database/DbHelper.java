/*
 * Stores per-image records (image id, download flag, set flag) in an SQLite file, creating the
 * table from DBinfo's name, column and type arrays. Each public method opens the database, runs
 * one statement and closes it in finally, so calls share no open connection. SQLite errors are
 * caught: reads then return an empty list or 0, and writes log or drop the error.
 */
package oneapp.touch.lwp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "wallpaper.db";

    public DbHelper(Context context) {
        // Schema version 1; raising this number makes SQLiteOpenHelper call onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(DBinfo.Set_image.TABLE_SET_IMAGE, DBinfo.Set_image.COLUMNS,
                DBinfo.Set_image.TYPES, true));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and rebuilds it, so every stored row is lost rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + DBinfo.Set_image.TABLE_SET_IMAGE);
        onCreate(db);
    }

    private String createTable(String tableName, String[] columns, String[] types, boolean create_if_not_exists) {
        // Rejects a null name or array, arrays of different lengths, and empty arrays, since each
        // column needs exactly one type.
        if (tableName == null || columns == null || types == null || types.length != columns.length || types.length == 0) {
            throw new IllegalArgumentException("Invalid parameters for creating table " + tableName);
        } else {
            // For DBinfo's table the result is "CREATE TABLE IF NOT EXISTS table_set_image (_id
            // INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, down_flag INTEGER, set_flag
            // INTEGER);". Commas go only between columns.
            StringBuilder stringBuilder = new StringBuilder(create_if_not_exists ? "CREATE TABLE IF NOT EXISTS " : "CREATE TABLE ");
            stringBuilder.append(tableName);
            stringBuilder.append(" (");
            for(int i = 0; i < columns.length; ++i) {
                if (i > 0) {
                    stringBuilder.append(", ");
                }

                stringBuilder.append(columns[i]).append(' ').append(types[i]);
            }

            return stringBuilder.append(");").toString();
        }
    }

    public void insertRecord(String tablename, ContentValues contentValues) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // The row id that insert returns is discarded, so callers cannot tell whether a row
            // was added.
            db.insert(tablename, null, contentValues);
            Log.d("Insert Value :: ", "" + contentValues);
        } catch (SQLiteException e) {

        } finally {
            if (db != null)
                db.close();
        }
    }

    public void updateRecord(String tablename, ContentValues contentValues, String columnKey,
                             String columnValue) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // The value is bound as an argument, but columnKey is concatenated, so it must be a
            // column name. Every row matching the value is updated.
            String whereClause = columnKey + "=?";
            String[] whereArgs = {columnValue};
            db.update(tablename, contentValues, whereClause, whereArgs);

        } catch (SQLiteException e) {
            Log.e("Upadte Error : - ", e.toString());
        } finally {
            if (db != null)
                db.close();
        }
    }

    public ArrayList<ImageData> getImage(int image_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        ArrayList<ImageData> arrayList = new ArrayList<>();
        try {
            // image_id is an int, so concatenating it yields a plain numeric comparison. Every
            // matching row is returned, so the list can hold several entries.
            String sql = "SELECT * FROM " + DBinfo.Set_image.TABLE_SET_IMAGE + " WHERE " +
                    DBinfo.Set_image.IMAGE_ID + " =" + image_id;

            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ImageData imagedata = new ImageData();
                    // _id is not copied into ImageData; only the three data columns are read.
                    imagedata.setImage_id(cursor.getInt(cursor.getColumnIndex(DBinfo.Set_image
                            .IMAGE_ID)));
                    imagedata.setDown_flag(cursor.getInt(cursor.getColumnIndex(DBinfo.Set_image
                            .DOWN_FLAG)));
                    imagedata.setSet_flag(cursor.getInt(cursor.getColumnIndex(DBinfo.Set_image
                            .SET_FLAG)));

                    arrayList.add(imagedata);
                } while (cursor.moveToNext());
                // When the table is empty or nothing matches, the method returns an empty list,
                // not null.
                Log.d("Selection", "" + arrayList);
            }
        } catch (SQLiteException e) {

        } finally {
            if (db != null)
                db.close();

            if (cursor != null)
                cursor.close();
        }
        return arrayList;
    }

    public List<ImageData> getallImage() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        List<ImageData> arrayList = new ArrayList<>();
        try {
            String sql = "SELECT * FROM " + DBinfo.Set_image.TABLE_SET_IMAGE ;

            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ImageData imagedata = new ImageData();
                    imagedata.setImage_id(cursor.getInt(cursor.getColumnIndex(DBinfo.Set_image
                            .IMAGE_ID)));
                    imagedata.setDown_flag(cursor.getInt(cursor.getColumnIndex(DBinfo.Set_image
                            .DOWN_FLAG)));
                    imagedata.setSet_flag(cursor.getInt(cursor.getColumnIndex(DBinfo.Set_image
                            .SET_FLAG)));

                    arrayList.add(imagedata);
                } while (cursor.moveToNext());
                Log.d("Selection", "" + arrayList);
            }
        } catch (SQLiteException e) {

        } finally {
            if (db != null)
                db.close();

            if (cursor != null)
                cursor.close();
        }
        return arrayList;
    }
    /**
     * Returns the table's row count by fetching every row. It returns 0 both when the table is
     * empty and when the query fails.
     */
    public int checkData() {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        int cnt = 0;
        try {
            String sql = "SELECT * FROM " + DBinfo.Set_image.TABLE_SET_IMAGE ;

            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cnt = cursor.getCount();
            }
        } catch (SQLiteException e) {
            return 0;
        } finally {
            if (db != null)
                db.close();

            if (cursor != null)
                cursor.close();
        }
        return cnt;
    }


}
