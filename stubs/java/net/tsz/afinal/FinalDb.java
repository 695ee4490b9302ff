/*
 * Hands out one FinalDb per database path from a static map, reopening it if its database was
 * closed, and maps beans to rows by reflection. Every public data method first runs checkTable,
 * which builds its CREATE TABLE from the same column list that save, update and findAllByWhere
 * use, and then records the table name so the statement runs once per instance. The public
 * instance methods are synchronized on the instance.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for afinal's {@code FinalDb} (the afinal library is not served by any registry): a small
 * object store on Android's SQLite with the members this app calls.
 * <ul>
 * <li>One table per bean class, named by {@link Table} or else by the class's simple name, created
 * on first use.</li>
 * <li>Columns are the bean's non-static, non-transient fields of simple types (String, numbers,
 * boolean); other fields are not stored.</li>
 * <li>The field {@code id} is the primary key; an int or long id is auto-increment: a bean saved
 * with id 0 gets the next id, written back into the bean.</li>
 * <li>Where clauses are SQL text handed in by the caller, as afinal takes them.</li>
 * </ul>
 */
public class FinalDb {

	private static final String DEFAULT_DB_NAME = "afinal.db";
	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<String> checkedTables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context) {
		return create(context, DEFAULT_DB_NAME);
	}

	public static synchronized FinalDb create(Context context, String dbName) {
		// one instance per database file: an app's data folder holds its own
		String path = context.getApplicationContext().getDatabasePath(dbName).getAbsolutePath();
		FinalDb finalDb = INSTANCES.get(path);
		if (finalDb == null || !finalDb.db.isOpen()) {
			SQLiteDatabase database = context.getApplicationContext()
					.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			finalDb = new FinalDb(database);
			INSTANCES.put(path, finalDb);
		}
		return finalDb;
	}

	public synchronized void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = new ContentValues();
		Field idField = idField(clazz);
		boolean autoId = idField != null && isIntegerType(idField.getType());
		for (Field field : columns(clazz)) {
			Object value = get(field, entity);
			if (field.equals(idField) && autoId && (value == null || ((Number) value).longValue() == 0)) {
				continue;
			}
			put(values, field.getName(), value);
		}
		long rowId = db.insertOrThrow(tableName(clazz), null, values);
		if (autoId && rowId != -1) {
			Object value = get(idField, entity);
			if (value == null || ((Number) value).longValue() == 0) {
				setId(idField, entity, rowId);
			}
		}
	}

	public synchronized void update(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		Field idField = requireId(clazz);
		ContentValues values = new ContentValues();
		for (Field field : columns(clazz)) {
			if (!field.equals(idField)) {
				put(values, field.getName(), get(field, entity));
			}
		}
		db.update(tableName(clazz), values, idField.getName() + "=?",
				new String[] { String.valueOf(get(idField, entity)) });
	}

	public synchronized void delete(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		Field idField = requireId(clazz);
		db.delete(tableName(clazz), idField.getName() + "=?",
				new String[] { String.valueOf(get(idField, entity)) });
	}

	public synchronized void deleteByWhere(Class<?> clazz, String strWhere) {
		checkTable(clazz);
		db.delete(tableName(clazz), strWhere, null);
	}

	public synchronized <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(tableName(clazz), null, strWhere, null, null, null, null);
		try {
			List<Field> fields = columns(clazz);
			while (cursor.moveToNext()) {
				T bean = newInstance(clazz);
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						read(cursor, index, field, bean);
					}
				}
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private void checkTable(Class<?> clazz) {
		String table = tableName(clazz);
		if (checkedTables.contains(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
		Field idField = idField(clazz);
		boolean first = true;
		for (Field field : columns(clazz)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
			if (field.equals(idField)) {
				sql.append(isIntegerType(field.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
		checkedTables.add(table);
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		if (table != null && table.name().length() > 0) {
			return table.name();
		}
		// Unlike afinal, which names an unannotated table after the full class name with dots
		// turned into underscores, this stub uses the simple name, so two bean classes with the
		// same simple name share one table.
		return clazz.getSimpleName();
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> clazz) {
		for (Field field : columns(clazz)) {
			if (field.getName().equals("id") || field.getName().equals("_id")) {
				return field;
			}
		}
		return null;
	}

	private static Field requireId(Class<?> clazz) {
		Field idField = idField(clazz);
		if (idField == null) {
			throw new IllegalStateException(clazz.getName() + " has no id field");
		}
		return idField;
	}

	private static boolean isIntegerType(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (isIntegerType(t) || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return null;
	}

	private static Object get(Field field, Object bean) {
		try {
			return field.get(bean);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void setId(Field field, Object bean, long id) {
		try {
			if (field.getType() == int.class || field.getType() == Integer.class) {
				field.set(bean, (int) id);
			} else {
				field.set(bean, id);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof String) {
			values.put(key, (String) value);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(key, ((Number) value).doubleValue());
		} else {
			values.put(key, ((Number) value).longValue());
		}
	}

	private static void read(Cursor cursor, int index, Field field, Object bean) {
		Class<?> t = field.getType();
		try {
			if (t == String.class) {
				field.set(bean, cursor.getString(index));
			} else if (t == int.class || t == Integer.class) {
				field.set(bean, cursor.getInt(index));
			} else if (t == long.class || t == Long.class) {
				field.set(bean, cursor.getLong(index));
			} else if (t == short.class || t == Short.class) {
				field.set(bean, cursor.getShort(index));
			} else if (t == boolean.class || t == Boolean.class) {
				field.set(bean, cursor.getInt(index) != 0);
			} else if (t == float.class || t == Float.class) {
				field.set(bean, cursor.getFloat(index));
			} else if (t == double.class || t == Double.class) {
				field.set(bean, cursor.getDouble(index));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + clazz.getName(), e);
		}
	}
}
