/*
 * Stand-in for the Realm database library (its Android build needs a native library, a bytecode
 * transformer and an annotation processor, none of which runs on the JVM). While a Realm is open
 * its objects live in memory; each configuration is stored in the app's files dir as a JSON file
 * named after the configuration: {"schemaVersion": n, "required": {"<Class>": [field names]},
 * "<Class>": [rows]}, with a link stored as the linked object's primary key and a list of links as
 * an array of them. A class the file records no required fields for takes the model's: its
 * primitives and @Required fields. Opening fails when the stored ones differ from the model's.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmModule;
import io.realm.annotations.Required;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {

    private static Context sContext;

    private final RealmConfiguration mConfig;
    private final Map<Class<?>, List<RealmObject>> mTables = new LinkedHashMap<>();
    private boolean mClosed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        mConfig = configuration;
        for (Class<?> clazz : configuration.getModule().getClass().getAnnotation(RealmModule.class).classes()) {
            mTables.put(clazz, new ArrayList<RealmObject>());
        }
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Opens the stored file, or the configuration's asset file when none is stored yet, and runs
     * the migration when the stored schema version is older than the configured one.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        // A new Realm that rereads the file on every call, where Realm keeps one reference-counted
        // instance per thread and configuration; two instances here hold separate objects, and
        // whichever saves last overwrites the file.
        Realm realm = new Realm(configuration);
        try {
            realm.load();
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot open " + configuration.getName(), e);
        }
        return realm;
    }

    private File getFile() {
        return new File(sContext.getFilesDir(), mConfig.getName());
    }

    private void load() throws IOException, JSONException, ReflectiveOperationException {
        File file = getFile();
        JSONObject stored = new JSONObject();
        if (file.exists()) {
            stored = new JSONObject(read(new FileInputStream(file)));
        } else if (mConfig.getAssetFile() != null) {
            stored = new JSONObject(read(sContext.getAssets().open(mConfig.getAssetFile())));
        }
        if (!stored.has("required")) {
            stored.put("required", new JSONObject());
        }
        // The migration changes the stored lists, so they are kept apart from the model's below.
        JSONObject modelRequired = requiredFields();
        for (Class<?> clazz : mTables.keySet()) {
            if (!stored.getJSONObject("required").has(clazz.getSimpleName())) {
                stored.getJSONObject("required").put(clazz.getSimpleName(), modelRequired.get(clazz.getSimpleName()));
            }
        }
        long version = stored.optLong("schemaVersion", mConfig.getSchemaVersion());
        boolean migrate = version < mConfig.getSchemaVersion() && mConfig.getMigration() != null;
        if (migrate) {
            mConfig.getMigration().migrate(new DynamicRealm(stored, mTables.keySet()), version, mConfig.getSchemaVersion());
        }
        modelRequired = requiredFields();
        for (Class<?> clazz : mTables.keySet()) {
            if (!names(stored.getJSONObject("required").getJSONArray(clazz.getSimpleName()))
                    .equals(names(modelRequired.getJSONArray(clazz.getSimpleName())))) {
                // A mismatch throws IllegalStateException here, where Realm throws
                // RealmMigrationNeededException.
                throw new IllegalStateException("Migration is required: " + clazz.getSimpleName()
                        + " in " + mConfig.getName() + " does not match the model");
            }
        }

        // Objects first, then the links between them by primary key.
        Map<String, RealmObject> byKey = new HashMap<>();
        for (Class<?> clazz : mTables.keySet()) {
            JSONArray rows = stored.optJSONArray(clazz.getSimpleName());
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                RealmObject object = (RealmObject) newObject(clazz);
                for (Field field : fields(clazz)) {
                    Class<?> type = field.getType();
                    Object value = fromJson(type, row.opt(field.getName()));
                    boolean link = RealmObject.class.isAssignableFrom(type) || type == RealmList.class;
                    if (!link && row.has(field.getName()) && (value != null || !type.isPrimitive())) {
                        field.set(object, value);
                    }
                }
                mTables.get(clazz).add(object);
                byKey.put(clazz.getSimpleName() + ":" + primaryKeyField(clazz).get(object), object);
            }
        }
        for (Class<?> clazz : mTables.keySet()) {
            JSONArray rows = stored.optJSONArray(clazz.getSimpleName());
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                RealmObject object = mTables.get(clazz).get(i);
                for (Field field : fields(clazz)) {
                    if (RealmObject.class.isAssignableFrom(field.getType()) && !row.isNull(field.getName())) {
                        field.set(object, byKey.get(field.getType().getSimpleName() + ":" + row.get(field.getName())));
                    } else if (field.getType() == RealmList.class) {
                        String linked = ((Class<?>) ((ParameterizedType) field.getGenericType())
                                .getActualTypeArguments()[0]).getSimpleName();
                        JSONArray keys = row.optJSONArray(field.getName());
                        for (int k = 0; keys != null && k < keys.length(); k++) {
                            ((RealmList<RealmObject>) field.get(object)).add(byKey.get(linked + ":" + keys.get(k)));
                        }
                    }
                }
            }
        }
        if (!file.exists() || migrate) {
            save();
        }
    }

    private void save() {
        try {
            JSONObject stored = new JSONObject();
            stored.put("schemaVersion", mConfig.getSchemaVersion());
            stored.put("required", requiredFields());
            for (Map.Entry<Class<?>, List<RealmObject>> table : mTables.entrySet()) {
                JSONArray rows = new JSONArray();
                for (RealmObject object : table.getValue()) {
                    JSONObject row = new JSONObject();
                    for (Field field : fields(table.getKey())) {
                        row.put(field.getName(), toJson(field.get(object)));
                    }
                    rows.put(row);
                }
                stored.put(table.getKey().getSimpleName(), rows);
            }
            try (FileOutputStream out = new FileOutputStream(getFile())) {
                out.write(stored.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot write " + mConfig.getName(), e);
        }
    }

    /**
     * Runs the transaction, then stores every object of this Realm.
     */
    public void executeTransaction(Transaction transaction) {
        // If the transaction throws, nothing is saved but the objects it already changed stay
        // changed in memory, while Realm cancels the transaction and discards them.
        transaction.execute(this);
        save();
    }

    /**
     * Adds a new object with the given primary key; a key already in use throws.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        // No check for a write transaction or a closed Realm: Realm throws IllegalStateException
        // when createObject runs outside a transaction, while this stub adds the object in memory
        // and it reaches the file at the next save.
        try {
            Field key = primaryKeyField(clazz);
            for (RealmObject existing : mTables.get(clazz)) {
                if (primaryKeyValue.equals(key.get(existing))) {
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
                }
            }
            E object = newObject(clazz);
            key.set(object, primaryKeyValue);
            mTables.get(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        // The query works on a copy of the table taken now, so objects added or removed later do
        // not show in it, unlike Realm's results, which update.
        return new RealmQuery<>((List<E>) new ArrayList<>(mTables.get(clazz)));
    }

    public void close() {
        // Only sets a flag: where, createObject and executeTransaction still work afterwards,
        // where Realm throws IllegalStateException on a closed instance; the flag only makes
        // contains report false.
        mClosed = true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    boolean contains(RealmObject object) {
        return !mClosed && mTables.get(object.getClass()).contains(object);
    }

    void remove(RealmObject object) {
        mTables.get(object.getClass()).remove(object);
    }

    private <E> E newObject(Class<E> clazz) throws ReflectiveOperationException {
        E object = clazz.getDeclaredConstructor().newInstance();
        ((RealmObject) object).realm = this;
        for (Field field : fields(clazz)) {
            if (field.getType() == RealmList.class) {
                field.set(object, new RealmList<>());
            }
        }
        return object;
    }

    /**
     * The stored fields: neither static nor @Ignore.
     */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Ignore.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * The model's required fields by class: primitives and @Required fields.
     */
    private JSONObject requiredFields() throws JSONException {
        JSONObject required = new JSONObject();
        for (Class<?> clazz : mTables.keySet()) {
            JSONArray names = new JSONArray();
            for (Field field : fields(clazz)) {
                if (field.getType().isPrimitive() || field.isAnnotationPresent(Required.class)) {
                    names.put(field.getName());
                }
            }
            required.put(clazz.getSimpleName(), names);
        }
        return required;
    }

    private static Set<String> names(JSONArray array) throws JSONException {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getString(i));
        }
        return names;
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    private static Object fromJson(Class<?> type, Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (type == Date.class) {
            return new Date(((Number) value).longValue());
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        return value;
    }

    private static Object toJson(Object value) throws ReflectiveOperationException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof RealmObject) {
            return primaryKeyField(value.getClass()).get(value);
        } else if (value instanceof RealmList) {
            JSONArray keys = new JSONArray();
            for (Object linked : (RealmList<?>) value) {
                keys.put(toJson(linked));
            }
            return keys;
        }
        return value;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
