// Stand-in for the ActiveAndroid ORM library (no registry serves it), written from the app's calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a delete: {@code new Delete().from(Type.class).where(..).execute()}; no where deletes every row. */
public final class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
