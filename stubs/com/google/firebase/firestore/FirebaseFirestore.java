// Stand-in for Firebase Firestore's FirebaseFirestore: an in-memory document store (CloudData.docs, keyed by
// document path) shared with the backend stand-in. Work is done at once; results are real completed Tasks,
// whose listeners run on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.system.cirport.backend.CloudData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /**
     * The function runs once, on the calling thread, while the store's lock is held; Firestore
     * runs it on a background thread and may retry it.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        return atomically(() -> {
            Transaction transaction = new Transaction();
            TResult result = function.apply(transaction);
            transaction.writes.apply();
            return result;
        });
    }

    /** Runs work under the store's lock; if it throws, every document goes back to how it was. */
    static <T> Task<T> atomically(Callable<T> work) {
        synchronized (CloudData.docs) {
            TreeMap<String, Map<String, Object>> before = new TreeMap<>(CloudData.docs);
            try {
                return Tasks.forResult(work.call());
            } catch (Exception e) {
                CloudData.docs.clear();
                CloudData.docs.putAll(before);
                return Tasks.forException(e);
            }
        }
    }

    /** A stored copy of a value, as Firestore keeps it: whole numbers Long, others Double, Maps and Lists copied. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Timestamp)
            return value;
        if (value instanceof Double || value instanceof Float)
            return ((Number) value).doubleValue();
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof Date)
            return new Timestamp((Date) value);
        // Uses this device's clock when the value is stored, whereas Firestore fills in the
        // server's time.
        if (value instanceof FieldValue)
            return new Timestamp(new Date());
        if (value instanceof Enum)
            return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                map.put(e.getKey(), normalize(e.getValue()));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value)
                list.add(normalize(o));
            return list;
        }
        // Values Firestore does store, such as DocumentReference, GeoPoint, Blob or a POJO, end
        // here in IllegalArgumentException.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    /** The value at a dotted field path, or null when it is missing. */
    static Object field(Map<String, Object> data, String path) {
        Object value = data;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map))
                return null;
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    /** Firestore's value order: null, booleans, numbers (by value), timestamps, strings, lists, maps. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb)
            return Integer.compare(ra, rb);
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        // Two lists or two maps count as equal here, whereas Firestore orders them element by
        // element and by their keys and values.
        return a instanceof Comparable ? ((Comparable) a).compareTo(b) : 0;
    }

    static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof Timestamp ? 3
                : v instanceof String ? 4 : v instanceof List ? 5 : 6;
    }

    static boolean equal(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return compare(a, b) == 0;
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a, mb = (Map<?, ?>) b;
            if (!ma.keySet().equals(mb.keySet()))
                return false;
            for (Object key : ma.keySet())
                if (!equal(ma.get(key), mb.get(key)))
                    return false;
            return true;
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a, lb = (List<?>) b;
            if (la.size() != lb.size())
                return false;
            for (int i = 0; i < la.size(); i++)
                if (!equal(la.get(i), lb.get(i)))
                    return false;
            return true;
        }
        return Objects.equals(a, b);
    }
}
