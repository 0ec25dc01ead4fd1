// Stand-in for the ActiveAndroid ORM library (no registry serves it), written from the app's calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query: {@code new Select().from(Type.class).where(..).orderBy(..).execute()}. */
public final class Select {
    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
