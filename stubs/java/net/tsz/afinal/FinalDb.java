/*
 * Stands in for afinal's FinalDb (net.tsz.afinal): stores plain beans in the app's SQLite
 * database, one table per bean class with a column per field (String, int, long, boolean, double or float, boxed or not). An int
 * or long field named id is the primary key; a bean saved with id 0 gets the next free one.
 * Written from the app's callers: create, save, update, findAll, findAllByWhere, deleteAll.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

    private static final String DB_NAME = "afinal.db";
    private static FinalDb instance;

    private final Context context;
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private FinalDb(Context context) {
        this.context = context;
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /** The database of the application the context belongs to. */
    public static synchronized FinalDb create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new FinalDb(app);
        }
        return instance;
    }

    public synchronized void save(Object bean) {
        Field key = keyField(bean.getClass());
        boolean autoKey = key != null && ((Number) read(key, bean)).longValue() == 0;
        db.insertOrThrow(table(bean.getClass()), null, values(bean, autoKey ? key : null));
    }

    /** Writes every field of the bean to the row with the bean's id. */
    public synchronized void update(Object bean) {
        Field key = keyField(bean.getClass());
        if (key == null) {
            throw new IllegalArgumentException(bean.getClass().getName() + " has no id field");
        }
        db.update(table(bean.getClass()), values(bean, key), "id=?",
                new String[]{String.valueOf(read(key, bean))});
    }

    public synchronized <T> List<T> findAll(Class<T> cls) {
        return findAllByWhere(cls, null, null);
    }

    public synchronized <T> List<T> findAllByWhere(Class<T> cls, String where) {
        return findAllByWhere(cls, where, null);
    }

    /** Beans of the rows matching the SQL where clause, in the SQL order (both may be null). */
    public synchronized <T> List<T> findAllByWhere(Class<T> cls, String where, String orderBy) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.query(table(cls), null, where, null, null, null, orderBy);
        try {
            List<Field> fields = columns(cls);
            while (cursor.moveToNext()) {
                T bean = newInstance(cls);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(bean, columnValue(cursor, index, field.getType()));
                    }
                }
                list.add(bean);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteAll(Class<?> cls) {
        db.delete(table(cls), null, null);
    }

    /** The table name of the class; the table is made on first use. */
    private String table(Class<?> cls) {
        String name = cls.getName().replace('.', '_');
        if (tables.add(cls)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            Field key = keyField(cls);
            for (Field field : columns(cls)) {
                sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
                sql.append(field.equals(key) ? " PRIMARY KEY AUTOINCREMENT, " : ", ");
            }
            db.execSQL(sql.substring(0, sql.length() - 2) + ")");
        }
        return name;
    }

    /** Values of the bean's columns, less the skipped field. */
    private static ContentValues values(Object bean, Field skip) {
        ContentValues values = new ContentValues();
        for (Field field : columns(bean.getClass())) {
            if (field.equals(skip)) {
                continue;
            }
            Object value = read(field, bean);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof String) {
                values.put(field.getName(), (String) value);
            } else if (value instanceof Boolean) {
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(field.getName(), ((Number) value).doubleValue());
            } else {
                values.put(field.getName(), ((Number) value).longValue());
            }
        }
        return values;
    }

    private static Object columnValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getFloat(index);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    /** The stored fields: instance fields of the class and its superclasses with a column type. */
    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields of any other type, such as java.util.Date, get no column in this stub, so
                // they are never stored and stay at their default when read back. afinal stores
                // Date fields as well.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field keyField(Class<?> cls) {
        for (Field field : columns(cls)) {
            Class<?> type = field.getType();
            // Only an int or long field named exactly id becomes the primary key in this stub.
            // afinal also takes a field marked with its Id annotation, or one named _id, as the
            // key.
            if (field.getName().equals("id") && (type == int.class || type == long.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object read(Field field, Object bean) {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot make a " + cls.getName(), e);
        }
    }
}
