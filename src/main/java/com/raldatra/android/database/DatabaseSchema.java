/*
 * Wraps an SQLiteDatabase together with a record of which parts of the schema, tables and indexes,
 * a schema or a migration touches. SchemaChanges is an immutable pair of flags made through its
 * Builder. merge ORs the flags, so several migration steps can be folded into one result that is
 * applied once. Subclasses report their flags through getChanges, and the constructor passes the
 * database through ObjectUtils.checkNotNullObject before storing it.
 */
package com.raldatra.android.database;

import android.database.sqlite.SQLiteDatabase;

import com.raldatra.android.util.ObjectUtils;

public abstract class DatabaseSchema {

    private SQLiteDatabase db;

    public static final class SchemaChanges {

        public static final SchemaChanges NONE = new SchemaChanges(false, false);

        public final boolean tables;

        public final boolean indexes;

        private SchemaChanges(final boolean tables, final boolean indexes) {
            this.tables = tables;
            this.indexes = indexes;
        }

        /**
         * Each flag in the result is the OR of both sides. For example, {tables} merged with
         * {indexes} gives {tables, indexes}, and NONE merged with NONE gives NONE again through
         * build.
         */
        public SchemaChanges merge(final SchemaChanges changes) {
            final Builder builder = SchemaChanges.builder();
            if (changes.tables || this.tables) {
                builder.withTables();
            }
            if (changes.indexes || this.indexes) {
                builder.withIndexes();
            }
            return builder.build();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SchemaChanges that = (SchemaChanges) o;

            if (tables != that.tables) return false;
            return indexes == that.indexes;
        }

        @Override
        public int hashCode() {
            // Yields 0 to 3, one value for each flag combination, which matches equals.
            int result = (tables ? 1 : 0);
            result = 31 * result + (indexes ? 1 : 0);
            return result;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            private boolean tables;

            private boolean indexes;

            /**
             * With no flag set this returns the shared NONE instance instead of a new object.
             */
            public SchemaChanges build() {
                if (tables || indexes) {
                    return new SchemaChanges(tables, indexes);
                } else {
                    return NONE;
                }
            }

            public Builder withTables() {
                tables = true;
                return this;
            }

            public Builder withIndexes() {
                indexes = true;
                return this;
            }

        }

    }

    public DatabaseSchema(final SQLiteDatabase db) {
        this.db = ObjectUtils.checkNotNullObject(db);
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public abstract SchemaChanges getChanges();

}
