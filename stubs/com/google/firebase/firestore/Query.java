// Stand-in for Firebase Firestore's Query: ==/> filters on dotted field paths, orderBy, limit and cursors,
// run over the in-memory store. Each call returns a new Query; filters may follow limit or a cursor.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.system.cirport.backend.CloudData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    private final List<Object[]> filters = new ArrayList<>(); // {field, "==" or ">", value}
    private final List<Object[]> orders = new ArrayList<>();  // {field, Direction}
    private long limit = -1;
    private Object[] start;
    private DocumentSnapshot startDoc;
    private boolean after;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.limit = limit;
        q.start = start;
        q.startDoc = startDoc;
        q.after = after;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, "==", FirebaseFirestore.normalize(value)});
        return q;
    }

    public Query whereGreaterThan(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, ">", FirebaseFirestore.normalize(value)});
        return q;
    }

    /**
     * No check ties an inequality filter's field to the first orderBy, where Firestore throws
     * IllegalArgumentException when they differ.
     */
    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{field, direction});
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        // Any number is kept, zero and negatives too (a negative one means no limit), whereas
        // Firestore throws IllegalArgumentException unless the limit is positive.
        q.limit = limit;
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.startDoc = snapshot;
        q.start = null;
        q.after = true;
        return q;
    }

    public Query startAt(Object... fieldValues) {
        Query q = copy();
        q.start = ((List<?>) FirebaseFirestore.normalize(List.of(fieldValues))).toArray();
        q.startDoc = null;
        q.after = false;
        return q;
    }

    public Task<QuerySnapshot> get() {
        // Without orderBy an inequality filter orders by its field; documents lacking an order field are left out.
        List<Object[]> order = new ArrayList<>(orders);
        for (Object[] f : filters)
            if (order.isEmpty() && f[1].equals(">"))
                order.add(new Object[]{f[0], Direction.ASCENDING});
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        synchronized (CloudData.docs) {
            String prefix = path + "/";
            for (Map.Entry<String, Map<String, Object>> e : CloudData.docs.tailMap(prefix).entrySet()) {
                if (!e.getKey().startsWith(prefix))
                    break;
                if (e.getKey().indexOf('/', prefix.length()) < 0 && matches(e.getValue(), order))
                    docs.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
            }
        }
        docs.sort((a, b) -> compare(key(a, order), key(b, order), order));
        Object[] cursor = startDoc != null ? key(startDoc, order) : start;
        if (cursor != null)
            docs.removeIf(d -> compare(key(d, order), cursor, order) < (after ? 1 : 0));
        if (limit >= 0 && docs.size() > limit)
            docs = docs.subList(0, (int) limit);
        return Tasks.forResult(new QuerySnapshot(docs));
    }

    private boolean matches(Map<String, Object> data, List<Object[]> order) {
        for (Object[] f : filters) {
            Object value = FirebaseFirestore.field(data, (String) f[0]);
            // A filter never matches a missing or null field, so whereEqualTo(field, null) finds
            // nothing here, whereas Firestore returns documents whose field holds null.
            if (value == null || (f[1].equals("==") ? !FirebaseFirestore.equal(value, f[2])
                    : FirebaseFirestore.rank(value) != FirebaseFirestore.rank(f[2]) || FirebaseFirestore.compare(value, f[2]) <= 0))
                return false;
        }
        for (Object[] o : order)
            if (FirebaseFirestore.field(data, (String) o[0]) == null)
                return false;
        return true;
    }

    /** The order field values of a document, then its id. */
    private static Object[] key(DocumentSnapshot doc, List<Object[]> order) {
        Object[] key = new Object[order.size() + 1];
        for (int i = 0; i < order.size(); i++)
            key[i] = doc.field((String) order.get(i)[0]);
        key[order.size()] = doc.getId();
        return key;
    }

    /** Compares as many leading values as both keys have; the id follows the last order's direction. */
    private static int compare(Object[] a, Object[] b, List<Object[]> order) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            Object direction = order.isEmpty() ? Direction.ASCENDING : order.get(Math.min(i, order.size() - 1))[1];
            int c = FirebaseFirestore.compare(a[i], b[i]);
            if (c != 0)
                return direction == Direction.DESCENDING ? -c : c;
        }
        return 0;
    }
}
