// Stand-in for LitePal (org.litepal.crud.DataSupport): the base of the stored models. save inserts
// the model as a new row and fills its id; update writes its non-null fields to the row of that id.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * update writes every non-null field in this stub, including a primitive's 0 or false, while
 * LitePal's update skips fields that still hold their type's default value unless setToDefault
 * names them.
 */
public class DataSupport {

    public static ClusterQuery select(String... columns) {
        return new ClusterQuery(columns);
    }

    public synchronized boolean save() {
        long id = Connector.getDatabase().insert(Connector.getTableName(getClass()), null, values());
        if (id == -1) {
            return false;
        }
        Field idField = Connector.getColumns(getClass()).get("id");
        if (idField == null) {
            return true;
        }
        if (idField.getType() == int.class || idField.getType() == Integer.class) {
            ClusterQuery.set(idField, this, (int) id);
        } else {
            ClusterQuery.set(idField, this, id);
        }
        return true;
    }

    public synchronized int update(long id) {
        return Connector.getDatabase().update(Connector.getTableName(getClass()), values(), "id = ?", new String[]{String.valueOf(id)});
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> column : Connector.getColumns(getClass()).entrySet()) {
            Object value;
            try {
                value = column.getValue().get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String name = column.getKey();
            if (value == null || name.equals("id")) {
                continue;
            }
            if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(name, ((Number) value).doubleValue());
            } else {
                values.put(name, ((Number) value).longValue());
            }
        }
        return values;
    }
}
