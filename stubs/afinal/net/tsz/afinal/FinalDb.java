/*
 * Stand-in for afinal's FinalDb (net.tsz.afinal), which no registry serves: saves beans in the
 * app's SQLite database "afinal.db", one table per class named like the class with dots as
 * underscores, a column per field, the int field "id" as the key the database assigns.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<Class<?>>();

    private FinalDb(Context context) {
        db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
    }

    public static FinalDb create(Context context) {
        return new FinalDb(context);
    }

    public void save(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass())) {
                if (!field.getName().equals("id")) {
                    Object value = field.get(entity);
                    if (value instanceof Integer) {
                        values.put(field.getName(), (Integer) value);
                    } else {
                        values.put(field.getName(), value == null ? null : value.toString());
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        db.insert(table(entity.getClass()), null, values);
    }

    public void delete(Object entity) {
        try {
            // Only a field named exactly id serves as the key here, whereas afinal also takes an
            // @Id-annotated field or one named _id.
            Field id = entity.getClass().getDeclaredField("id");
            id.setAccessible(true);
            db.delete(table(entity.getClass()), "id=?", new String[] { String.valueOf(id.get(entity)) });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, "SELECT * FROM " + table(clazz) + " ORDER BY " + orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return query(clazz, "SELECT * FROM " + table(clazz) + " WHERE " + where);
    }

    private <T> List<T> query(Class<T> clazz, String sql) {
        List<T> list = new ArrayList<T>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : fields(clazz)) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (column < 0 || cursor.isNull(column)) {
                        continue;
                    }
                    // Only int and Integer fields come back as numbers. Every other field is given
                    // the column's text, which fits only String fields, whereas afinal's FinalDb
                    // also converts long, float, double, boolean and Date columns.
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(column));
                    } else {
                        field.set(entity, cursor.getString(column));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private String table(Class<?> clazz) {
        String name = clazz.getName().replace('.', '_');
        if (created.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(clazz)) {
                if (!field.getName().equals("id")) {
                    sql.append(", ").append(field.getName());
                }
            }
            db.execSQL(sql.append(")").toString());
        }
        return name;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
