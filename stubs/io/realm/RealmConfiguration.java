/*
 * Stand-in for Realm's RealmConfiguration (see Realm.java): which file, classes, schema version,
 * migration and initial asset one Realm uses.
 */
package io.realm;

public class RealmConfiguration {

    private final String mName;
    private final Object mModule;
    private final long mSchemaVersion;
    private final RealmMigration mMigration;
    private final String mAssetFile;

    private RealmConfiguration(Builder builder) {
        mName = builder.mName;
        mModule = builder.mModule;
        mSchemaVersion = builder.mSchemaVersion;
        mMigration = builder.mMigration;
        mAssetFile = builder.mAssetFile;
    }

    String getName() {
        return mName;
    }

    Object getModule() {
        return mModule;
    }

    long getSchemaVersion() {
        return mSchemaVersion;
    }

    RealmMigration getMigration() {
        return mMigration;
    }

    String getAssetFile() {
        return mAssetFile;
    }

    public static class Builder {
        private String mName = "default.realm";
        private Object mModule;
        private long mSchemaVersion;
        private RealmMigration mMigration;
        private String mAssetFile;

        public Builder name(String name) {
            mName = name;
            return this;
        }

        /**
         * A class annotated with @RealmModule naming the classes stored.
         */
        public Builder modules(Object module) {
            mModule = module;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            mSchemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            mMigration = migration;
            return this;
        }

        /**
         * The asset the stored file starts from when there is none yet.
         */
        public Builder assetFile(String assetFile) {
            mAssetFile = assetFile;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
