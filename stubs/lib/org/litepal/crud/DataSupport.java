// Stand-in for LitePal 1.x org.litepal.crud.DataSupport: the base of the app's stored models and
// the static entry points of the ORM, over android.database.sqlite. A model's table is its class's
// simple name in lower case, its columns are its field names in lower case, and its key is
// "id INTEGER PRIMARY KEY AUTOINCREMENT" (mirrored into an int/long field named id if it has one).
// Conditions are SQL fragments followed by their ? arguments: where("a = ? and b = ?", x, y).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import org.litepal.LitePal;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DataSupport {

    private static final String TAG = "LitePal";

    /** Primary key of the row this object was saved to or read from; 0 while unsaved. */
    transient long baseObjId;

    protected DataSupport() {
        if (getClass() != DataSupport.class) {
            ModelTable.of(getClass());
        }
    }

    // ---- instance operations ----

    /** Inserts this object, or rewrites its row when it is already saved. False on failure. */
    public boolean save() {
        try {
            ModelTable t = ModelTable.of(getClass());
            t.ensure();
            for (ModelTable.ToMany rel : t.toMany) {
                ModelTable.of(rel.childType).ensure();
            }
            SQLiteDatabase db = LitePal.getDatabase();
            long id = baseObjId;
            db.beginTransaction();
            try {
                if (id > 0) {
                    db.update(t.table, t.values(this, false), "id = ?", new String[]{String.valueOf(id)});
                } else {
                    id = db.insertOrThrow(t.table, "id", t.values(this, false));
                }
                linkChildren(t, db, id);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            t.setId(this, id);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "save failed: " + getClass().getSimpleName(), e);
            return false;
        }
    }

    /** One-to-many: points each saved model in this object's model lists at this row. */
    private void linkChildren(ModelTable t, SQLiteDatabase db, long id) {
        if (t.toMany.isEmpty()) {
            return;
        }
        String fk = t.table + "_id";
        try {
            for (ModelTable.ToMany rel : t.toMany) {
                List<?> list = (List<?>) rel.field.get(this);
                if (list == null || list.isEmpty()) {
                    continue;
                }
                ModelTable child = ModelTable.of(rel.childType);
                if (!child.hasColumn(fk)) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put(fk, id);
                for (Object o : list) {
                    if (o instanceof DataSupport && ((DataSupport) o).baseObjId > 0) {
                        db.update(child.table, cv, "id = ?", new String[]{String.valueOf(((DataSupport) o).baseObjId)});
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes this object's fields that differ from a new instance's into row id (fields left at
     * their default value are not written). Returns the number of rows changed.
     */
    public int update(long id) {
        ModelTable t = ModelTable.of(getClass());
        t.ensure();
        ContentValues cv = t.values(this, true);
        if (cv.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(t.table, cv, "id = ?", new String[]{String.valueOf(id)});
    }

    /** As update(long), for every row matching the conditions. */
    public int updateAll(String... conditions) {
        ModelTable t = ModelTable.of(getClass());
        t.ensure();
        ContentValues cv = t.values(this, true);
        if (cv.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(t.table, cv, whereClause(conditions), whereArgs(conditions));
    }

    // ---- static operations ----

    public static ClusterQuery select(String... columns) {
        ClusterQuery q = new ClusterQuery();
        q.columns = columns;
        return q;
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery q = new ClusterQuery();
        q.conditions = conditions;
        return q;
    }

    /** The row with this id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, null, new String[]{"id = ?", String.valueOf(id)}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The row with the highest id, or null. */
    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Runs raw SQL; the first argument is the statement, the rest its ? arguments. */
    public static Cursor findBySQL(String... sql) {
        if (sql == null || sql.length == 0) {
            return null;
        }
        for (ModelTable t : ModelTable.known()) {
            t.ensure();
        }
        try {
            return LitePal.getDatabase().rawQuery(sql[0], whereArgs(sql));
        } catch (SQLiteException e) {
            String msg = String.valueOf(e.getMessage());
            if (msg.contains("no such table")) {
                // a model table that was never created holds no rows
                Log.w(TAG, "findBySQL: " + msg);
                return new MatrixCursor(new String[0]);
            }
            throw e;
        }
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        for (T model : collection) {
            ModelTable.of(model.getClass()).ensure();
        }
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                if (!model.save()) {
                    throw new IllegalStateException("saveAll: could not save " + model.getClass().getSimpleName());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static int delete(Class<?> modelClass, long id) {
        ModelTable t = ModelTable.of(modelClass);
        t.ensure();
        return LitePal.getDatabase().delete(t.table, "id = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        ModelTable t = ModelTable.of(modelClass);
        t.ensure();
        return LitePal.getDatabase().delete(t.table, whereClause(conditions), whereArgs(conditions));
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        ModelTable t = ModelTable.of(modelClass);
        t.ensure();
        return LitePal.getDatabase().update(t.table, values, "id = ?", new String[]{String.valueOf(id)});
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        ModelTable t = ModelTable.of(modelClass);
        t.ensure();
        return LitePal.getDatabase().update(t.table, values, whereClause(conditions), whereArgs(conditions));
    }

    // ---- shared by ClusterQuery ----

    static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> query(Class<T> modelClass, String[] columns, String[] conditions, String order, String limit) {
        ModelTable t = ModelTable.of(modelClass);
        t.ensure();
        if (columns != null && columns.length > 0 && !Arrays.asList(columns).contains("id")) {
            String[] withId = Arrays.copyOf(columns, columns.length + 1);
            withId[columns.length] = "id";
            columns = withId;
        }
        Cursor c = LitePal.getDatabase().query(t.table, columns, whereClause(conditions), whereArgs(conditions),
                null, null, order, limit);
        java.util.ArrayList<T> list = new java.util.ArrayList<T>();
        try {
            while (c.moveToNext()) {
                list.add((T) t.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
