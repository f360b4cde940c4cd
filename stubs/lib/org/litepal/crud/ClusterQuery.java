// Stand-in for LitePal 1.x org.litepal.crud.ClusterQuery: a query built from select/where/order/
// limit, run on a model's table by find, count or sum.
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;

import java.util.List;

public class ClusterQuery {

    String[] columns;
    String[] conditions;
    String order;
    String limit;

    ClusterQuery() {
    }

    /** Conditions: an SQL fragment, then its ? arguments. */
    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** An SQL ORDER BY clause without the keywords, e.g. "id desc". */
    public ClusterQuery order(String column) {
        this.order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, columns, conditions, order, limit);
    }

    public int count(Class<?> modelClass) {
        ModelTable t = ModelTable.of(modelClass);
        t.ensure();
        Cursor c = LitePal.getDatabase().query(t.table, new String[]{"count(1)"},
                DataSupport.whereClause(conditions), DataSupport.whereArgs(conditions), null, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Sum of a column over the matching rows, as columnType (int, long, float, double or boxed); 0 when none. */
    @SuppressWarnings("unchecked")
    public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        ModelTable t = ModelTable.of(modelClass);
        t.ensure();
        Cursor c = LitePal.getDatabase().query(t.table, new String[]{"sum(" + columnName + ")"},
                DataSupport.whereClause(conditions), DataSupport.whereArgs(conditions), null, null, null, null);
        try {
            boolean row = c.moveToFirst();
            Object result;
            if (columnType == int.class || columnType == Integer.class) {
                result = row ? c.getInt(0) : 0;
            } else if (columnType == long.class || columnType == Long.class) {
                result = row ? c.getLong(0) : 0L;
            } else if (columnType == float.class || columnType == Float.class) {
                result = row ? c.getFloat(0) : 0f;
            } else if (columnType == double.class || columnType == Double.class) {
                result = row ? c.getDouble(0) : 0d;
            } else {
                throw new IllegalArgumentException("sum: unsupported type " + columnType);
            }
            return (T) result;
        } finally {
            c.close();
        }
    }
}
