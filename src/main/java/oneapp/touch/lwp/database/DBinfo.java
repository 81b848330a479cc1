/*
 * Holds the table, column and type names DbHelper uses to build and query its single table.
 */
package oneapp.touch.lwp.database;

public class DBinfo {

    private static final String TYPE_INT = "INTEGER";
    private static final String TYPE_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";

    public static class Set_image {
        public static final String TABLE_SET_IMAGE = "table_set_image";
        public static final String _ID = "_id";
        public static final String IMAGE_ID = "image_id";
        public static final String DOWN_FLAG = "down_flag";
        public static final String SET_FLAG = "set_flag";

        /**
         * COLUMNS[i] takes type TYPES[i], so both arrays must keep the same length and order or
         * createTable rejects them.
         */
        public static final String[] COLUMNS = {_ID, IMAGE_ID, DOWN_FLAG, SET_FLAG};
        public static final String[] TYPES = {TYPE_PRIMARY_KEY, TYPE_INT,TYPE_INT,TYPE_INT };
    }
}
