// Stand-in for LitePal (org.litepal.tablemanager.Connector): opens the database that assets/litepal.xml
// names (dbname, version), with a table for each mapped model class: an "id" key and a column for
// each declared field of a stored type.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePal;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * onUpgrade only creates the tables that are missing, so a field added to an already stored model
 * gets no column. LitePal alters the existing tables to match the models. Fields of types outside
 * SQL_TYPES, such as Date, get no column in this stub, though LitePal stores them.
 */
public class Connector {
    private static final Map<Class<?>, String> SQL_TYPES = new HashMap<>();

    static {
        for (Class<?> type : new Class<?>[]{int.class, Integer.class, long.class, Long.class, boolean.class, Boolean.class}) {
            SQL_TYPES.put(type, "INTEGER");
        }
        for (Class<?> type : new Class<?>[]{float.class, Float.class, double.class, Double.class}) {
            SQL_TYPES.put(type, "REAL");
        }
        SQL_TYPES.put(String.class, "TEXT");
    }

    private static SQLiteOpenHelper helper;

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = open(LitePal.getContext());
        }
        return helper.getWritableDatabase();
    }

    private static SQLiteOpenHelper open(Context context) {
        String dbName = null;
        int version = 1;
        final List<Class<?>> models = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(parser.getName())) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else if ("mapping".equals(parser.getName())) {
                    models.add(Class.forName(parser.getAttributeValue(null, "class")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("litepal.xml can't be read", e);
        }
        return new SQLiteOpenHelper(context, dbName + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> model : models) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + getTableName(model)
                            + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                    for (Map.Entry<String, Field> column : getColumns(model).entrySet()) {
                        if (!column.getKey().equals("id")) {
                            sql.append(", ").append(column.getKey()).append(' ').append(SQL_TYPES.get(column.getValue().getType()));
                        }
                    }
                    db.execSQL(sql.append(')').toString());
                }
            }

            /**
             * A new version makes the tables of newly mapped models.
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
    }

    public static String getTableName(Class<?> model) {
        return model.getSimpleName().toLowerCase(Locale.US);
    }

    /**
     * The model's stored fields by column name (the field's name in lower case), "id" among them.
     */
    public static Map<String, Field> getColumns(Class<?> model) {
        Map<String, Field> columns = new LinkedHashMap<>();
        for (Field field : model.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && SQL_TYPES.containsKey(field.getType())) {
                field.setAccessible(true);
                columns.put(field.getName().toLowerCase(Locale.US), field);
            }
        }
        return columns;
    }
}
