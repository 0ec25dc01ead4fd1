// Stand-in for the ActiveAndroid ORM library (no registry serves it), written from the app's calls.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * Base class of the stored objects. Each object is one row of its class's table, identified by
 * the "Id" column; the other columns are the {@link com.activeandroid.annotation.Column} fields.
 */
public abstract class Model {
    // transient: JSON mappers (Gson) skip it, so it never clashes with a model's own "id" key
    private transient Long id;

    public Model() {
    }

    /** The row id, or null while the object has not been saved. */
    public final Long getId() {
        return id;
    }

    final void setId(Long id) {
        this.id = id;
    }

    /**
     * Writes the object: a new row the first time, the same row (by Id) afterwards. A unique
     * column declared with REPLACE makes the new row take the place of the row holding that value.
     * Returns the row id. A failed insert is logged by SQLiteDatabase.insert rather than thrown
     * (the app stores inside transactions that are not always ended in a finally block).
     */
    public Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = table.database();
        android.content.ContentValues values = table.toValues(this);
        if (id != null && db.update(table.getName(), values, TableInfo.ID + "=?", new String[]{id.toString()}) > 0)
            return id;
        if (id != null) values.put(TableInfo.ID, id);
        long row = db.insert(table.getName(), null, values);
        if (row != -1) id = row;
        return id;
    }

    /** Removes the object's row; the object counts as unsaved afterwards. */
    public void delete() {
        if (id == null) return;
        TableInfo table = TableInfo.of(getClass());
        table.database().delete(table.getName(), TableInfo.ID + "=?", new String[]{id.toString()});
        id = null;
    }

    /** The rows of {@code type} whose column {@code foreignKey} holds this object's Id. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + "=?", getId()).execute();
    }
}
