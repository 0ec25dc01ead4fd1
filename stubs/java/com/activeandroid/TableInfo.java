// Stand-in for the ActiveAndroid ORM library (no registry serves it), written from the app's calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The table of one model class: its name, and its columns read from the {@link Column} fields of
 * the class and its superclasses. String is TEXT; int, long, boolean (0/1) and java.sql.Date
 * (milliseconds) are INTEGER. Every table has the key column "Id" INTEGER PRIMARY KEY AUTOINCREMENT.
 */
public final class TableInfo {
    public static final String ID = "Id";
    private static final Map<Class<?>, TableInfo> cache = new ConcurrentHashMap<>();

    private final Class<? extends Model> type;
    private final String name;
    private final Map<String, Field> columns = new LinkedHashMap<>();
    private final String createSql;

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col == null) continue;
                String colName = col.name().isEmpty() ? f.getName() : col.name();
                if (columns.containsKey(colName)) continue; // a subclass field hides the inherited one
                f.setAccessible(true);
                columns.put(colName, f);
                sql.append(", ").append(quote(colName)).append(' ').append(sqlType(f));
                if (col.unique()) sql.append(" UNIQUE ON CONFLICT ").append(col.onUniqueConflict().name());
            }
        }
        createSql = sql.append(')').toString();
    }

    /** The table description of a model class (read once per class; see {@link #database()} for creation). */
    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = cache.get(type);
        if (info == null) {
            info = new TableInfo(type);
            cache.put(type, info);
        }
        return info;
    }

    public String getName() {
        return name;
    }

    /** The database, with this table present in it. */
    public SQLiteDatabase database() {
        return ActiveAndroid.ensureTable(name, createSql);
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) return "TEXT";
        if (t == int.class || t == long.class || t == boolean.class || t == java.sql.Date.class) return "INTEGER";
        throw new IllegalArgumentException("Unsupported column type " + t.getName() + " of " + f);
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                Object v = e.getValue().get(model);
                String key = e.getKey();
                if (v == null) values.putNull(key);
                else if (v instanceof String) values.put(key, (String) v);
                else if (v instanceof Integer) values.put(key, (Integer) v);
                else if (v instanceof Long) values.put(key, (Long) v);
                else if (v instanceof Boolean) values.put(key, ((Boolean) v) ? 1 : 0);
                else values.put(key, ((java.sql.Date) v).getTime());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Builds one object of this class per cursor row (from the columns of this table found in it) and closes the cursor. */
    public <T extends Model> List<T> load(Cursor cursor) {
        List<T> result = new ArrayList<>();
        try {
            Constructor<? extends Model> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            int idIndex = cursor.getColumnIndex(ID);
            Field[] fields = columns.values().toArray(new Field[0]);
            int[] indexes = new int[fields.length];
            int k = 0;
            for (String column : columns.keySet()) indexes[k++] = cursor.getColumnIndex(column);
            while (cursor.moveToNext()) {
                Model m = ctor.newInstance();
                if (idIndex >= 0 && !cursor.isNull(idIndex)) m.setId(cursor.getLong(idIndex));
                for (k = 0; k < fields.length; k++) {
                    int i = indexes[k];
                    if (i < 0) continue;
                    Field f = fields[k];
                    Class<?> t = f.getType();
                    boolean isNull = cursor.isNull(i);
                    if (t == String.class) f.set(m, isNull ? null : cursor.getString(i));
                    else if (t == java.sql.Date.class) f.set(m, isNull ? null : new java.sql.Date(cursor.getLong(i)));
                    else if (isNull) continue; // primitives keep their default
                    else if (t == int.class) f.setInt(m, cursor.getInt(i));
                    else if (t == long.class) f.setLong(m, cursor.getLong(i));
                    else if (t == boolean.class) f.setBoolean(m, cursor.getInt(i) != 0);
                }
                @SuppressWarnings("unchecked") T t = (T) m;
                result.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + type.getName() + " from a row", e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
