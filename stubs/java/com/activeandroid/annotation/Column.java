// Stand-in for the ActiveAndroid ORM library (no registry serves it), written from the app's calls.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a model field as a table column (fields of the class and of all its superclasses count). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** Column name; empty means the field's name. */
    String name() default "";

    /** Adds a UNIQUE constraint, resolved by {@link #onUniqueConflict()}. */
    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /** SQLite's conflict resolutions, written into the column's "UNIQUE ON CONFLICT ..." clause. */
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }
}
