// Stand-in for Realm's configuration: names the in-memory store and keeps the schema version.
package io.realm;

import android.content.Context;

public class RealmConfiguration {

    private final String mName;
    private final long mSchemaVersion;
    private final RealmMigration mMigration;

    private RealmConfiguration(Builder builder) {
        mName = builder.mName;
        mSchemaVersion = builder.mSchemaVersion;
        mMigration = builder.mMigration;
    }

    String getName() {
        return mName;
    }

    long getSchemaVersion() {
        return mSchemaVersion;
    }

    RealmMigration getMigration() {
        return mMigration;
    }

    public static class Builder {
        private String mName = "default.realm";
        private long mSchemaVersion = 0;
        private RealmMigration mMigration;

        /**
         * Context is only null-checked here; Realm's own Builder also uses it to find the app's
         * files directory, where the store is kept.
         */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("A non-null Context must be provided");
            }
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            mSchemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            mMigration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
