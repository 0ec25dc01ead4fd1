// Stand-in for the ActiveAndroid ORM library (no registry serves it), written from the app's calls.
package com.activeandroid.query;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The body of a {@link Select} or {@link Delete}. A select returns objects of the from() class,
 * filled only from that table's columns ({@code SELECT <Table>.* ...}), so a joined table's own
 * Id or same-named columns never overwrite the object's.
 */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final List<Class<? extends Model>> joined = new ArrayList<>();
    private final StringBuilder joins = new StringBuilder();
    private String where;
    private final List<Object> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /** {@code LEFT JOIN <table of type>}, completed by {@link Join#on(String)}. */
    public Join leftJoin(Class<? extends Model> joinType) {
        joined.add(joinType);
        return new Join(joinType);
    }

    /** A raw SQL condition; each {@code ?} takes the next argument. Several calls are joined with AND. */
    public From where(String clause, Object... arguments) {
        where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        Collections.addAll(args, arguments);
        return this;
    }

    public From orderBy(String order) {
        orderBy = order;
        return this;
    }

    /** Runs the query: the matching objects for a select; for a delete the rows go and the list is empty. */
    public <T extends Model> List<T> execute() {
        return run(false);
    }

    /** The first matching object, or null. */
    public <T extends Model> T executeSingle() {
        List<T> list = run(true);
        return list.isEmpty() ? null : list.get(0);
    }

    private <T extends Model> List<T> run(boolean single) {
        TableInfo table = TableInfo.of(type);
        SQLiteDatabase db = table.database();
        for (Class<? extends Model> j : joined) TableInfo.of(j).database();
        String[] bindArgs = new String[args.size()];
        for (int i = 0; i < bindArgs.length; i++) bindArgs[i] = String.valueOf(args.get(i));
        if (delete) {
            db.delete(table.getName(), where, bindArgs);
            return new ArrayList<>();
        }
        StringBuilder sql = new StringBuilder("SELECT \"").append(table.getName()).append("\".* FROM \"")
                .append(table.getName()).append('"').append(joins);
        if (where != null) sql.append(" WHERE ").append(where);
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (single) sql.append(" LIMIT 1");
        return table.load(db.rawQuery(sql.toString(), bindArgs));
    }

    /** A pending join, waiting for its ON condition. */
    public final class Join {
        private final Class<? extends Model> joinType;

        Join(Class<? extends Model> joinType) {
            this.joinType = joinType;
        }

        public From on(String condition) {
            joins.append(" LEFT JOIN \"").append(TableInfo.of(joinType).getName()).append("\" ON ").append(condition);
            return From.this;
        }
    }
}
