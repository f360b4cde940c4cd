// Stand-in for LitePal's table mapping (part of org.litepal.crud): how a model class that extends
// DataSupport maps to a SQLite table, read from its fields by reflection.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ModelTable {

    private static final Map<Class<?>, ModelTable> CACHE = new ConcurrentHashMap<Class<?>, ModelTable>();

    /** One stored field: its column and SQLite type. */
    static final class Column {
        final Field field;
        final String name;
        final String sqlType;

        Column(Field field, String name, String sqlType) {
            this.field = field;
            this.name = name;
            this.sqlType = sqlType;
        }
    }

    /** A one-to-many list field: its element model class. */
    static final class ToMany {
        final Field field;
        final Class<?> childType;

        ToMany(Field field, Class<?> childType) {
            this.field = field;
            this.childType = childType;
        }
    }

    final Class<?> type;
    final String table;
    final List<Column> columns = new ArrayList<Column>();
    final Map<String, Column> byName = new HashMap<String, Column>();
    /** The model's own int/long "id" field, kept equal to the primary key; may be null. */
    Field idField;
    /** Many-to-one fields (type is another model), stored as column "<othertable>_id". */
    final List<Column> toOne = new ArrayList<Column>();
    final List<ToMany> toMany = new ArrayList<ToMany>();
    private final String createSql;

    static ModelTable of(Class<?> type) {
        ModelTable t = CACHE.get(type);
        if (t == null) {
            t = new ModelTable(type);
            CACHE.put(type, t);
        }
        return t;
    }

    /** Every model class seen so far (used before raw SQL so its tables exist). */
    static Collection<ModelTable> known() {
        return CACHE.values();
    }

    static String tableName(Class<?> type) {
        return type.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private ModelTable(Class<?> type) {
        if (!DataSupport.class.isAssignableFrom(type) || type == DataSupport.class) {
            throw new IllegalArgumentException(type.getName() + " is not a DataSupport model");
        }
        this.type = type;
        this.table = tableName(type);
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                String name = f.getName().toLowerCase(Locale.ROOT);
                Class<?> ft = f.getType();
                if ("id".equals(name)) {
                    if (ft == int.class || ft == long.class || ft == Integer.class || ft == Long.class) {
                        f.setAccessible(true);
                        idField = f;
                    }
                    continue;
                }
                String sqlType = sqlType(ft);
                if (sqlType != null) {
                    f.setAccessible(true);
                    Column col = new Column(f, name, sqlType);
                    columns.add(col);
                    byName.put(name, col);
                } else if (DataSupport.class.isAssignableFrom(ft)) {
                    f.setAccessible(true);
                    toOne.add(new Column(f, tableName(ft) + "_id", "INTEGER"));
                } else if (List.class.isAssignableFrom(ft)) {
                    Type g = f.getGenericType();
                    if (g instanceof ParameterizedType) {
                        Type arg = ((ParameterizedType) g).getActualTypeArguments()[0];
                        if (arg instanceof Class && DataSupport.class.isAssignableFrom((Class<?>) arg)) {
                            f.setAccessible(true);
                            toMany.add(new ToMany(f, (Class<?>) arg));
                        }
                    }
                }
                // other types are not stored
            }
        }
        // The table is created only if it is missing, so a field added to a model later never gets
        // a column in an existing database. Real LitePal adds such columns when the version in
        // litepal.xml is raised.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Column col : columns) {
            sql.append(", ").append(col.name).append(' ').append(col.sqlType);
        }
        for (Column col : toOne) {
            sql.append(", ").append(col.name).append(' ').append(col.sqlType);
        }
        createSql = sql.append(')').toString();
    }

    /**
     * This stub stores only String, int, long, short, boolean, float and double fields (and their
     * boxed forms). Real LitePal also maps java.util.Date to an integer column, which this stub
     * leaves out.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    /** Creates the table if this database does not have it yet. */
    void ensure() {
        // Each table is created on first use from the model's fields. Real LitePal instead creates
        // the tables listed in litepal.xml when the database is opened.
        LitePal.ensureTable(table, createSql);
    }

    boolean hasColumn(String name) {
        for (Column col : toOne) {
            if (col.name.equals(name)) {
                return true;
            }
        }
        return byName.containsKey(name);
    }

    DataSupport newInstance() {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return (DataSupport) c.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName() + " (needs a no-argument constructor)", e);
        }
    }

    /** Sets the primary key on the object and on its id field. */
    void setId(DataSupport obj, long id) {
        obj.baseObjId = id;
        if (idField != null) {
            try {
                Class<?> ft = idField.getType();
                if (ft == int.class || ft == Integer.class) {
                    idField.set(obj, (int) id);
                } else {
                    idField.set(obj, id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The object's stored fields. With skipDefaults, fields still equal to their value in a freshly
     * constructed instance are left out (LitePal's update semantics).
     */
    ContentValues values(DataSupport obj, boolean skipDefaults) {
        ContentValues cv = new ContentValues();
        DataSupport empty = skipDefaults ? newInstance() : null;
        try {
            for (Column col : columns) {
                Object v = col.field.get(obj);
                if (skipDefaults) {
                    Object d = col.field.get(empty);
                    if (v == null ? d == null : v.equals(d)) {
                        continue;
                    }
                }
                put(cv, col.name, v);
            }
            for (Column col : toOne) {
                Object other = col.field.get(obj);
                if (other instanceof DataSupport && ((DataSupport) other).baseObjId > 0) {
                    cv.put(col.name, ((DataSupport) other).baseObjId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    private static void put(ContentValues cv, String key, Object v) {
        if (v == null) {
            cv.putNull(key);
        } else if (v instanceof String) {
            cv.put(key, (String) v);
        } else if (v instanceof Boolean) {
            cv.put(key, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Integer) {
            cv.put(key, (Integer) v);
        } else if (v instanceof Long) {
            cv.put(key, (Long) v);
        } else if (v instanceof Short) {
            cv.put(key, (Short) v);
        } else if (v instanceof Float) {
            cv.put(key, (Float) v);
        } else if (v instanceof Double) {
            cv.put(key, (Double) v);
        }
    }

    /** Builds a model from the current cursor row; columns it does not know are ignored. */
    DataSupport fromCursor(Cursor cursor) {
        DataSupport obj = newInstance();
        try {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i).toLowerCase(Locale.ROOT);
                if ("id".equals(name)) {
                    setId(obj, cursor.getLong(i));
                    continue;
                }
                Column col = byName.get(name);
                if (col == null || cursor.isNull(i)) {
                    continue;
                }
                Field f = col.field;
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(obj, cursor.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(obj, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(obj, cursor.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(obj, cursor.getShort(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(obj, cursor.getInt(i) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(obj, cursor.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(obj, cursor.getDouble(i));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }
}
