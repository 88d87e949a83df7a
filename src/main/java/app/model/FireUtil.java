/*
 * Wraps Firestore, Firebase Storage and a form-posting HTTP API for a kendo app's teams, matches,
 * reviews, videos and schedules, and reports asynchronous results through the small callback
 * interfaces declared first. Per-account data lives under {accountType}/{id}/results and
 * {accountType}/{id}/schedules, where results holds matches, reviews and videos told apart by an
 * "object" field, and teams live in a top-level "teams" collection. Paged queries hand back the
 * last document snapshot, which the caller passes back as the cursor for the next page. Server
 * calls first fetch a fresh ID token, post a form to an endpoint URL read from the app's
 * RemoteConfig, and run the request on a RequestTask so the parsed JSON reply reaches the callback
 * on the main thread. Many methods return without calling back at all when nobody is signed in or
 * the config has not loaded, so callers cannot count on a callback arriving.
 */
package app.model;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.kendo.stats.Match;
import app.kendo.stats.Match2;
import app.util.DateUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.system.cirport.CirportApplication;
import com.system.cirport.MapToJsonConverter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FireUtil {
    /**
     * Receives the parsed reply of a form request from RequestTask, or a null reply with the
     * exception when the token fetch or the HTTP call fails.
     */
    public interface JsonCallback {
        void onResult(JsonObject response, Exception error);
    }

    /**
     * DocumentCallback and DocumentResultCallback have the same signature but are distinct types:
     * writeVideoRecord takes the first, while saveResult, saveScheduleDocument and createTeam take
     * the second, so an implementation of one cannot be passed where the other is expected.
     */
    public interface DocumentCallback {
        void onResult(DocumentReference documentRef, Exception error);
    }

    public interface DocumentResultCallback {
        void onResult(DocumentReference documentRef, Exception error);
    }

    /**
     * ErrorCallback and ExceptionCallback are alike as well; in both, a null argument means the
     * operation succeeded. deleteSchedule is the only method here that takes ExceptionCallback.
     */
    public interface ErrorCallback {
        void onResult(Exception error);
    }

    /**
     * Used by updateMatch, which passes the document reference on failure as well as on success.
     */
    public interface ObjectCallback {
        void onResult(Object obj, Exception error);
    }

    public interface ExceptionCallback {
        void onResult(Exception error);
    }

    public interface UserConfigCallback {
        void onResult(UserAccount config, Exception error);
    }

    public interface AppConfigCallback {
        void onResult(RemoteConfig config, Exception error);
    }

    public interface SchedulesCallback {
        void onResult(List<Schedule> schedules, Exception error);
    }

    /**
     * last is the final document read, or null when the result is empty; queryReviews fills it
     * even though it does not page.
     */
    public interface ReviewsCallback {
        void onResult(List<Review> reviews, DocumentSnapshot last, Exception error);
    }

    public interface VideosCallback {
        void onResult(List<Video> videos, DocumentSnapshot last, Exception error);
    }

    public interface TeamsCallback {
        void onResult(List<Team> teams, Exception error);
    }

    /**
     * last can be handed back to queryMatches as its last argument to fetch the page that follows.
     */
    public interface MatchesCallback {
        void onResult(List<Match2> matches, DocumentSnapshot last, Exception error);
    }

    /**
     * Carries the outcome from the background thread to onPostExecute; on each path one field is
     * set and the other is null.
     */
    public static class TaskResult {
        public JsonObject response;
        public Exception error;
    }

    /**
     * Runs one prepared OkHttp request off the main thread and hands the outcome to the callback
     * from onPostExecute, which AsyncTask runs on the main thread. Like any AsyncTask, an instance
     * can be executed only once, so each request builds a new task.
     */
    public static class RequestTask extends AsyncTask<Uri.Builder, Void, TaskResult> {
        private Request request;
        private JsonCallback callback;

        public RequestTask(Request request, JsonCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected TaskResult doInBackground(Uri.Builder... params) {
            // A new client is built for every request, with a 10-second connect timeout; the other
            // timeouts keep OkHttp's defaults.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();
            TaskResult result = new TaskResult();
            try {
                // execute blocks this background thread until the reply arrives. The HTTP status
                // is not checked: whatever body comes back, including one sent with an error
                // status, is parsed as a JSON object.
                String body = client.newCall(request).execute().body().string();
                result.response = new Gson().fromJson(body, JsonObject.class);
                result.error = null;
            } catch (IOException e) {
                e.printStackTrace();
                result.response = null;
                result.error = e;
            } catch (Exception e) {
                result.response = null;
                result.error = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            // Runs on the main thread, so the callback may touch UI directly.
            callback.onResult(result.response, result.error);
        }
    }

    /**
     * Reads the single document "kendo" from appConfig. A failed read calls back with its error.
     * A missing document gives a null config.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void fetchAppConfig(AppConfigCallback callback) {
        CollectionReference collection = getFirestore().collection("appConfig");
        OnCompleteListener listener = new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    // With the raw listener getResult returns Object; the cast holds because the
                    // read below is a get() on a single DocumentReference.
                    DocumentSnapshot document = (DocumentSnapshot) task.getResult();
                    RemoteConfig config = null;
                    if (document.exists()) {
                        config = new RemoteConfig();
                        Map<String, Object> payload = document.getData();
                        config.parseConfig(MapToJsonConverter.toJsonObject(payload));
                        FirebaseCrashlytics.getInstance().log("succeeded : getAppConfig");
                    } else {
                        FirebaseCrashlytics.getInstance().log("error : No such document");
                    }
                    // getException is null on this branch, so a missing document reaches the
                    // caller as a null config with a null error rather than as a failure.
                    callback.onResult(config, task.getException());
                } else {
                    callback.onResult(null, task.getException());
                }
            }
        };
        // Tasks deliver to listeners on the main thread, and a listener attached after the read
        // has already finished is still called.
        collection.document("kendo").get().addOnCompleteListener(listener);
    }

    /**
     * Reads users/{uid} for the signed-in user and fills a UserAccount through populate. With
     * nobody signed in it returns without calling back; a missing document gives a null account
     * with a null error, and a failed read gives null with the task's exception.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void fetchUserConfig(UserConfigCallback callback) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null)
            return;
        CollectionReference collection = getFirestore().collection("users");
        OnCompleteListener listener = new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = (DocumentSnapshot) task.getResult();
                    UserAccount config = null;
                    if (document.exists()) {
                        config = new UserAccount();
                        Map<String, Object> payload = document.getData();
                        config.populate(MapToJsonConverter.toJsonObject(payload));
                        FirebaseCrashlytics.getInstance().log("succeeded : getUserConfig");
                    } else {
                        FirebaseCrashlytics.getInstance().log("error : No such document");
                    }
                    callback.onResult(config, task.getException());
                } else {
                    callback.onResult(null, task.getException());
                }
            }
        };
        collection.document(currentUser.getUid()).get().addOnCompleteListener(listener);
    }

    /**
     * Pages the team's match documents newest first by meta.date, at most limits per call. last
     * decides where the page starts: null or an unrecognised type starts from the newest, a
     * DocumentSnapshot from a previous page starts just after that document, and a Date starts at
     * the first match dated on or before it, because the order is descending.
     */
    public static void queryMatches(AccountType accountType, String team, Object last, Match.MatchType matchType, int limits, List<String> members, MatchesCallback callback) {
        FirebaseFirestore db = getFirestore();
        Query query = getResultsCollection(db, accountType, team);
        if (last == null) {
            query = query.whereEqualTo("object", "match").orderBy("meta.date", Query.Direction.DESCENDING).limit(limits);
        } else if (last instanceof DocumentSnapshot) {
            query = query.whereEqualTo("object", "match").orderBy("meta.date", Query.Direction.DESCENDING).startAfter((DocumentSnapshot) last).limit(limits);
        } else if (last instanceof Date) {
            Timestamp timestamp = new Timestamp((Date) last);
            query = query.whereEqualTo("object", "match").orderBy("meta.date", Query.Direction.DESCENDING).startAt(timestamp).limit(limits);
        } else {
            query = query.whereEqualTo("object", "match").orderBy("meta.date", Query.Direction.DESCENDING).limit(limits);
        }
        // Filters may follow orderBy and limit in the chain; Firestore folds them into one query,
        // so the limit counts only matches of this type.
        if (matchType != null) {
            query = query.whereEqualTo("meta.matchType", matchType.toString());
        }
        // index.teams must equal this map as a whole, not merely contain its keys. Example:
        // members [a, b] builds {a:1, b:1} and matches only documents whose index.teams is exactly
        // that map. Duplicate ids collapse into one key, and an empty list builds an empty map.
        if (members != null) {
            Map<String, Integer> teamIndex = new HashMap<>();
            for (final String uid : members) {
                if (uid.isEmpty()) {
                    // Empty ids are indexed under a reserved key
                    teamIndex.put("xedni_ytpme", 1);
                } else {
                    teamIndex.put(uid, 1);
                }
            }
            query = query.whereEqualTo("index.teams", teamIndex);
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<Match2> matches = new ArrayList<>();
                    // Ends as the last document of the page, or null when the page is empty;
                    // callers pass it back as last, and a page shorter than limits means no older
                    // matches remain.
                    QueryDocumentSnapshot snapshot = null;
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        snapshot = document;
                        Map<String, Object> payload = document.getData();
                        Match2 match = new Match2(document.getId());
                        match.loadFromMap(payload);
                        matches.add(match);
                    }
                    callback.onResult(matches, snapshot, null);
                } else {
                    // An unsuccessful task is reported with a new Exception that carries no
                    // message; the task's own exception reaches the caller through the failure
                    // listener.
                    callback.onResult(null, null, new Exception());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Receives the actual exception from the query task.
                callback.onResult(null, null, e);
            }
        });
    }

    /**
     * Lists the team's review documents, narrowed by each non-null argument: matchId against
     * meta.rid, teamName and opponent as keys that must hold 1 under index.teams and
     * index.players, and reviewer against index.createdBy. There is no ordering and no limit, so
     * every matching review is read in one call.
     */
    public static void queryReviews(AccountType accountType, String team, String matchId, String teamName, String opponent, String reviewer, ReviewsCallback callback) {
        String uid = getCurrentUserId();
        FirebaseFirestore db = getFirestore();
        Query query = getResultsCollection(db, accountType, team);
        query = query.whereEqualTo("object", "review");
        if (matchId != null) {
            query = query.whereEqualTo("meta.rid", matchId);
        }
        if (teamName != null) {
            // teamName and opponent are spliced into a dotted field path. An id containing "." would
            // therefore address a deeper nested field.
            query = query.whereEqualTo("index.teams." + teamName, 1);
        }
        if (opponent != null) {
            query = query.whereEqualTo("index.players." + opponent, 1);
        }
        if (reviewer != null) {
            query = query.whereEqualTo("index.createdBy", reviewer);
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<Review> list = new ArrayList<>();
                    QueryDocumentSnapshot snapshot = null;
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        snapshot = document;
                        Map<String, Object> payload = document.getData();
                        Review review = new Review();
                        // The document id is kept in title; deleteMatch and the save methods treat
                        // an empty title as a review with no document yet.
                        review.title = document.getId();
                        review.updateFromMap(payload);
                        // Filter is done here not using firebase query
                        if (review.meta.isPrivate) {
                            // Private reviews are kept only for their creator. With nobody signed
                            // in uid is null, equals returns false, and every private review is
                            // dropped.
                            if (review.meta.createdBy.equals(uid)) {
                                list.add(review);
                            }
                        } else {
                            list.add(review);
                        }
                    }
                    // snapshot is the last document read, or null when nothing matched, even when
                    // that last document was dropped as private.
                    callback.onResult(list, snapshot, null);
                } else {
                    callback.onResult(null, null, new Exception());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onResult(null, null, e);
            }
        });
    }

    /**
     * Pages the team's video documents newest first by meta.date. cursor is the last snapshot of
     * the previous page, or null for the first page; each page holds at most limits videos.
     */
    public static void queryVideos(AccountType accountType, String team, DocumentSnapshot cursor, int limits, VideosCallback callback) {
        FirebaseFirestore db = getFirestore();
        Query query = getResultsCollection(db, accountType, team).whereEqualTo("object", "video").orderBy("meta.date", Query.Direction.DESCENDING).limit(limits);
        if (cursor != null) {
            // startAfter can follow limit in the chain; Firestore combines them into one query, so
            // the order of these builder calls does not change the result.
            query = query.startAfter(cursor);
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<Video> list = new ArrayList<>();
                    QueryDocumentSnapshot snapshot = null;
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        snapshot = document;
                        Map<String, Object> payload = document.getData();
                        Video video = new Video(document.getId());
                        video.updateFromMap(payload);
                        list.add(video);
                    }
                    callback.onResult(list, snapshot, null);
                } else {
                    callback.onResult(null, null, new Exception());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Receives the actual exception from the query task.
                callback.onResult(null, null, e);
            }
        });
    }

    /**
     * Reads schedules from {accountType}/{team}/schedules whose period.monthIndex map holds 1
     * under the month's key. The key is the month formatted as yyyyMM, so the seventh month of a
     * year gives a six-digit key ending in 07, and only documents with exactly that key and value
     * 1 match.
     */
    public static void querySchedulesForMonth(AccountType accountType, String team, Date month, SchedulesCallback callback) {
        String prefix = DateUtils.format(month, "yyyyMM");
        FirebaseFirestore db = getFirestore();
        // The path is built directly here rather than through getResultsCollection, because
        // schedules sit beside results, not inside it.
        Query query = db.collection(accountType.toString()).document(team).collection("schedules");
        query = query.whereEqualTo("period.monthIndex." + prefix, 1);
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<Schedule> list = new ArrayList<>();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        Map<String, Object> payload = document.getData();
                        Schedule schedule = new Schedule(document.getId());
                        schedule.populate(payload);
                        list.add(schedule);
                    }
                    // No paging cursor is kept; the whole month comes back as one list with a null
                    // error.
                    callback.onResult(list, null);
                } else {
                    callback.onResult(null, new Exception());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onResult(null, e);
            }
        });
    }

    /**
     * Finds teams whose members map gives the current user a value above 0, which createTeam
     * writes as 1, and keeps only teams with isActive set. Returns without calling back when
     * nobody is signed in.
     */
    public static void queryTeamsForUser(TeamsCallback callback) {
        String uid = getCurrentUserId();
        if (uid == null)
            return;
        FirebaseFirestore db = getFirestore();
        // A range filter on one map key: a member stored with 0, a negative value, or not stored
        // at all is excluded.
        Query query = db.collection("teams").whereGreaterThan("members." + uid, 0);
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<Team> list = new ArrayList<>();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        Map<String, Object> payload = document.getData();
                        Team team = new Team(document.getId());
                        team.updateFromMap(payload);
                        // Inactive teams are dropped on the device after the read, so they still
                        // come back from the server and are only filtered here.
                        if (team.isActive)
                            list.add(team);
                    }
                    callback.onResult(list, null);
                } else {
                    callback.onResult(null, new Exception());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Logs the failure under the class tag before passing the exception on.
                Log.w("FireUtil", "Error addOnFailureListener", e);
                callback.onResult(null, e);
            }
        });

    }

    /**
     * Deletes the match document named by match.text together with each participant review that
     * has a document id, in one batch, so either every deletion applies or none does.
     */
    public static void deleteMatch(AccountType accountType, String team, Match2 match, ErrorCallback callback) {
        FirebaseFirestore db = getFirestore();
        DocumentReference matchRef = getResultsCollection(db, accountType, team).document(match.text);
        WriteBatch batch = db.batch();
        for (final Review review : match.participants) {
            // An empty title means the review has no document id, so there is nothing to delete
            // for it.
            if (!review.title.isEmpty()) {
                DocumentReference reviewRef = getResultsCollection(db, accountType, team).document(review.title);
                batch.delete(reviewRef);
            }
        }
        batch.delete(matchRef);
        // The callback gets null on success and the commit's exception otherwise.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    callback.onResult(task.getException());
                } else {
                    callback.onResult(null);
                }
            }
        });
    }


    public static void saveResult(AccountType accountType, String teamId, Match2 result, DocumentResultCallback callback) {
        String uid = getCurrentUserId();
        if (uid == null)
            return;
        FirebaseFirestore db = getFirestore();
        CollectionReference coll = getResultsCollection(db, accountType, teamId);
        // document() with no argument only builds a reference with a fresh random id; nothing is
        // stored until set succeeds.
        final DocumentReference ref = coll.document();
        result.meta.source.uploadedBy = uid;
        ref.set(result.toPayload()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onResult(ref, null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onResult(null, e);
            }
        });
    }

    /**
     * Writes the match and all given reviews in one batch. An empty result.text creates a new
     * match document and stamps createdAt; otherwise the existing match is overwritten in full.
     * Each review is linked to the match through meta.rid, and the given reviews become the
     * match's participant list, replacing the old one.
     */
    public static void saveReviewsBatch(AccountType accountType, String teamId, Match2 result, List<Review> participants, ErrorCallback callback) {
        // Unlike saveResult there is no sign-in check; a null uid is written into uploadedBy and
        // filePath.
        String uid = getCurrentUserId();
        Date date = new Date();
        FirebaseFirestore db = getFirestore();
        WriteBatch batch = db.batch();
        DocumentReference matchRef;
        if (result.text.isEmpty()) {
            CollectionReference coll = getResultsCollection(db, accountType, teamId);
            matchRef = coll.document();
            // The new id is not written back to result.text, so after this call the match id is
            // reachable only through the reviews' meta.rid.
            result.meta.createdAt = date;
        } else {
            matchRef = getResultsCollection(db, accountType, teamId).document(result.text);
        }
        result.meta.source.uploadedBy = uid;
        result.meta.updatedAt = date;
        result.meta.filePath = uid;
        // The previous participant list is discarded; reviews missing from participants drop off
        // the match, but their documents stay stored.
        result.participants = new ArrayList<>();
        for (Review summary : participants) {
            summary.meta.rid = matchRef.getId();
            // createdAt is reset to now for existing reviews as well as new ones, and set then
            // replaces each review document in full.
            summary.meta.createdAt = date;
            summary.meta.updatedAt = date;
            if (summary.title.isEmpty()) {
                DocumentReference summaryRef = getResultsCollection(db, accountType, teamId).document();
                // Assigning title before toMap and before adding the review to the match lets the
                // participant entry carry the new id, which deleteMatch later uses to find the
                // document.
                summary.title = summaryRef.getId();
                batch.set(summaryRef, summary.toMap());
            } else {
                DocumentReference summaryRef = getResultsCollection(db, accountType, teamId).document(summary.title);
                batch.set(summaryRef, summary.toMap());
            }
            result.participants.add(summary);
        }
        // set replaces the whole match document, so any stored field not in toPayload is removed.
        batch.set(matchRef, result.toPayload());
        // Commit the batch
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    callback.onResult(task.getException());
                } else {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Removes the given reviews and their entries in the match's participant list atomically. The
     * match is read inside the transaction and rebuilt from stored data rather than from the
     * caller's match, so concurrent changes to other participants are kept; Firestore reruns the
     * function if the match changes before commit.
     */
    public static void deleteReviewsTransaction(AccountType accountType, String team, final Match2 match, final List<Review> participants, final ErrorCallback callback) {
        FirebaseFirestore db = getFirestore();
        final DocumentReference matchRef = getResultsCollection(db, accountType, team).document(match.text);
        db.runTransaction(new Transaction.Function<Match2>() {
            @Override
            public Match2 apply(Transaction transaction) throws FirebaseFirestoreException {
                // Firestore transactions need all reads before any write, so the match is read
                // first.
                DocumentSnapshot snapshot = transaction.get(matchRef);
                Match2 matchResult = new Match2();
                // A fresh Match2 is built on each attempt, so a rerun starts from the current
                // stored data instead of a copy already edited by a failed attempt.
                matchResult.loadFromMap(snapshot.getData());
                for (Review review : participants) {
                    // Reviews without a document id are skipped both for deletion and for removal
                    // from the participant list.
                    if (!review.title.isEmpty()) {
                        DocumentReference reviewRef = getResultsCollection(db, accountType, team).document(review.title);
                        transaction.delete(reviewRef);
                        matchResult.removeParticipant(review);
                    }
                }
                // update requires the match to exist; if it has been deleted, the transaction
                // fails and the failure listener reports it.
                transaction.update(matchRef, matchResult.toPayload());
                return matchResult;
            }
        }).addOnSuccessListener(new OnSuccessListener<Match2>() {
            @Override
            public void onSuccess(Match2 matchResult) {
                callback.onResult(null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onResult(e);
            }
        });
    }


    /**
     * Writes matches in chunks of step items, one batch per chunk, starting at index next.
     * count is how many chunks this chain has already committed and total caps that number. Worked
     * example: 25 items, step 10, total 5 commits [0,10), [10,20) and [20,25), with count 0, 1 and
     * 2, then reports success. With total 2, the third call stops at the total check and reports
     * success, so the last 5 items are not written.
     */
    public static void saveMatchesRecursive(final AccountType accountType, final String teamId, final List<Match2> matches, final int next, final int step, final int count, final int total, final ErrorCallback callback) {
        // Checked before anything else, so total 0 reports success without writing anything.
        if (total <= count) {
            callback.onResult(null);
            return;
        }
        // A sign-out between chunks ends the chain here without calling back, after the earlier
        // chunks have been committed.
        String uid = getCurrentUserId();
        if (uid == null)
            return;
        FirebaseFirestore db = getFirestore();
        CollectionReference coll;
        final WriteBatch batch = db.batch();
        // end may run past the list; the loop also stops at length, so the last chunk can be
        // short.
        final int end = next + step;
        final int length = matches.size();
        for (int offset = next; offset < end && length > offset; offset++) {
            coll = getResultsCollection(db, accountType, teamId);
            // Every match gets a new auto-id, so this never writes over an existing document, and
            // running the chain again stores the matches a second time.
            DocumentReference ref = coll.document();
            matches.get(offset).meta.source.uploadedBy = uid;
            batch.set(ref, matches.get(offset).toPayload());
        }
        // The next chunk starts only after this commit succeeds; a failed commit stops the chain
        // and reports its exception, and chunks already committed stay written.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    callback.onResult(task.getException());
                } else {
                    // With step 0, end equals next, each commit is empty and the chain repeats
                    // until count reaches total.
                    if (end < length) {
                        saveMatchesRecursive(accountType, teamId, matches, end, step, count + 1, total, callback);
                    } else {
                        callback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * Stores the schedule under {accountType}/{accountId}/schedules, overwriting the document
     * named by eventId, or creating one with an auto-id when eventId is null or empty. The new id
     * is not copied into eventId; the caller gets it from the returned reference.
     */
    public static void saveScheduleDocument(AccountType accountType, String accountId, Schedule schedule, DocumentResultCallback callback) {
        FirebaseFirestore db = getFirestore();
        // Assigned exactly once in each branch, so it is effectively final and the listener below
        // can capture it.
        DocumentReference docRef;
        if (schedule.eventId == null || schedule.eventId.isEmpty()) {
            docRef = db.collection(accountType.toString()).document(accountId).collection("schedules").document();
        } else {
            docRef = db.collection(accountType.toString()).document(accountId).collection("schedules").document(schedule.eventId);
        }
        docRef.set(schedule.toMap()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onResult(docRef, null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onResult(null, e);
            }
        });
    }

    /**
     * Stamps updatedAt on the caller's match and updates the stored document named by match.text
     * with its payload. update fails when the document does not exist, and it replaces only the
     * top-level fields present in the payload.
     */
    public static void updateMatch(AccountType accountType, String accountId, Match2 match, ObjectCallback callback) {
        FirebaseFirestore db = getFirestore();
        DocumentReference docRef = getResultsCollection(db, accountType, accountId).document(match.text);
        match.meta.updatedAt = new Date();
        docRef.update(match.toPayload()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onResult(docRef, null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Unlike the other writers here, the failure path also hands back the reference
                // along with the exception.
                callback.onResult(docRef, e);
            }
        });
    }

    /**
     * Returns a reference with a fresh auto-id in videoTranscodeQue without writing anything; the
     * document exists only once a caller sets it.
     */
    public static DocumentReference getTranscodeQueue() {
        FirebaseFirestore db = getFirestore();
        return db.collection("videoTranscodeQue").document();
    }

    /**
     * getIdToken(true) forces a token refresh before the request. The token goes in the form body.
     * With nobody signed in, or before the config has loaded, this returns without calling the
     * callback.
     */
    public static void deleteTeamVideo(final Team team, final String videoId, final JsonCallback callback) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null)
            return;

        final RemoteConfig config = CirportApplication.getInstance().dataManager;
        if (config == null)
            return;

        currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                // On success the token goes into the form; on failure no request is sent and the
                // token task's exception is reported instead.
                if (task.isSuccessful()) {
                    final String token = task.getResult().getToken();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("token", token);
                    formBuilder.add("type", "kendo");
                    formBuilder.add("OS", "Androd");
                    formBuilder.add("team", team.value);
                    formBuilder.add("video", videoId);
                    FormBody requestBody = formBuilder.build();
                    Request.Builder builder = createRequestBuilder(token);
                    builder.post(requestBody);
                    builder.url(config.deleteRequest);
                    Request request = builder.build();
                    // The reply is parsed and delivered on the main thread by RequestTask.
                    RequestTask requestTask = new RequestTask(request, callback);
                    requestTask.execute();
                } else {
                    callback.onResult(null, task.getException());
                }
            }
        });
    }

    /**
     * Identical to deleteTeamVideo apart from the endpoint taken from RemoteConfig.
     */
    public static void fetchVideoLink(final Team team, final String videoId, final JsonCallback callback) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null)
            return;

        final RemoteConfig config = CirportApplication.getInstance().dataManager;
        if (config == null)
            return;

        currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    final String token = task.getResult().getToken();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("token", token);
                    formBuilder.add("type", "kendo");
                    formBuilder.add("OS", "Androd");
                    formBuilder.add("team", team.value);
                    formBuilder.add("video", videoId);
                    FormBody requestBody = formBuilder.build();
                    Request.Builder builder = createRequestBuilder(token);
                    builder.post(requestBody);
                    builder.url(config.signedRequest);
                    Request request = builder.build();
                    RequestTask requestTask = new RequestTask(request, callback);
                    requestTask.execute();
                } else {
                    callback.onResult(null, task.getException());
                }
            }
        });

    }

    /**
     * Deletes schedules/{eventId} under the account. eventId must be a non-empty string, since
     * Firestore rejects a null or empty document path by throwing before any listener is attached.
     * Deleting a document that does not exist still counts as success.
     */
    public static void deleteSchedule(AccountType accountType, String team, Schedule schedule, ExceptionCallback callback) {
        FirebaseFirestore db = getFirestore();
        db.collection(accountType.toString()).document(team).collection("schedules").document(schedule.eventId).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onResult(null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onResult(e);
            }
        });
    }

    /**
     * Overwrites videoRef with a video record that repeats most fields twice, flat at the top
     * level and again under meta, where meta also carries updatedAt. Some values change key
     * between the copies: description is txt at the top and description in meta, matchName is game
     * and matchName. video.date must be non-null, since it is wrapped in a Timestamp twice.
     */
    public static void writeVideoRecord(DocumentReference videoRef, String accountId, Video video, DocumentCallback callback) {
        String uid = getCurrentUserId();
        // One timestamp serves as createdAt at both levels and as meta.updatedAt, so the copies
        // agree exactly.
        Timestamp timestamp = new Timestamp(new Date());
        Map<String, Object> record = new HashMap<>();
        Map<String, Object> meta = new HashMap<>();
        record.put("type", "kendo");
        record.put("object", "video");
        record.put("teamId", accountId);
        record.put("title", video.title);
        record.put("txt", video.description);
        record.put("game", video.matchName);
        record.put("date", new Timestamp(video.date));
        record.put("status", 100);
        record.put("folder", video.placeholder);
        record.put("duration", video.duration);
        record.put("ext", video.extension);
        // uid is not checked; with nobody signed in both createdBy fields are stored as null.
        record.put("createdBy", uid);
        record.put("createdAt", timestamp);
        meta.put("folder", video.placeholder);
        meta.put("duration", video.duration);
        meta.put("ext", video.extension);
        meta.put("createdBy", uid);
        meta.put("createdAt", timestamp);
        meta.put("updatedAt", timestamp);
        meta.put("matchName", video.matchName);
        meta.put("title", video.title);
        meta.put("description", video.description);
        meta.put("date", new Timestamp(video.date));
        record.put("meta", meta);
        videoRef.set(record).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onResult(videoRef, null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onResult(null, e);
            }
        });
    }

    /**
     * Starts the upload as soon as it is called. bucket is passed to getInstance as the storage
     * bucket. Any exception gives null, so callers must check for null.
     */
    public static UploadTask uploadFile(Uri file, String bucket, String path) {
        // getInstance and child run before the try, so a bucket or path they reject throws to the
        // caller instead of returning null.
        StorageReference storageRef = FirebaseStorage.getInstance(bucket).getReference().child(path);
        try {
            return storageRef.putFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds a team document with an auto-id, the creator as its only member with value 1, which
     * queryTeamsForUser's members filter matches, and one starting folder keyed by
     * PlaceholderItem.placeholder. Returns without calling back when nobody is signed in.
     */
    public static void createTeam(String name, DocumentResultCallback callback) {
        String uid = getCurrentUserId();
        if (uid == null)
            return;
        FirebaseFirestore db = getFirestore();
        Timestamp timestamp = new Timestamp(new Date());
        Map<String, Object> team = new HashMap<>();
        Map<String, Integer> members = new HashMap<>();
        Map<String, Object> folders = new HashMap<>();
        Map<String, Object> firstFolder = new HashMap<>();
        members.put(uid, 1);
        firstFolder.put("status", 1);
        firstFolder.put("name", "First folder");
        firstFolder.put("createdAt", timestamp);
        firstFolder.put("updatedAt", timestamp);
        folders.put(PlaceholderItem.placeholder, firstFolder);
        team.put("type", "kendo");
        team.put("name", name);
        team.put("members", members);
        team.put("createdBy", uid);
        // The team's createdAt is filled in by the server at commit time, while the folder's
        // timestamps come from the device clock.
        team.put("createdAt", FieldValue.serverTimestamp());
        team.put("folders", folders);
        db.collection("teams").add(team).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference ref) {
                callback.onResult(ref, null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onResult(null, e);
            }
        });
    }

    /**
     * Posts the new display name with a fresh ID token to the updateUserName endpoint; the form
     * carries no type or team field. Returns without calling back when nobody is signed in or the
     * config has not loaded.
     */
    public static void updateUserName(final String newName, final JsonCallback callback) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null)
            return;

        final RemoteConfig config = CirportApplication.getInstance().dataManager;
        if (config == null)
            return;

        currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    final String token = task.getResult().getToken();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("token", token);
                    formBuilder.add("OS", "Androd");
                    formBuilder.add("newName", newName);
                    FormBody requestBody = formBuilder.build();
                    Request.Builder builder = createRequestBuilder(token);
                    builder.post(requestBody);
                    builder.url(config.updateUserName);
                    Request request = builder.build();
                    RequestTask requestTask = new RequestTask(request, callback);
                    requestTask.execute();
                } else {
                    callback.onResult(null, task.getException());
                }
            }
        });

    }

    /**
     * Posts only the token and the team value to the webGetTeamMembers endpoint; the member list
     * comes back as the server's JSON, parsed by RequestTask.
     */
    public static void fetchTeamMembers(final Team team, final JsonCallback callback) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null)
            return;

        final RemoteConfig config = CirportApplication.getInstance().dataManager;
        if (config == null)
            return;

        currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    final String token = task.getResult().getToken();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("token", token);
                    formBuilder.add("team", team.value);
                    FormBody requestBody = formBuilder.build();
                    Request.Builder builder = createRequestBuilder(token);
                    // Request.Builder keeps both settings, so setting the URL before or after the
                    // body gives the same request.
                    builder.url(config.webGetTeamMembers);
                    builder.post(requestBody);
                    Request request = builder.build();
                    RequestTask requestTask = new RequestTask(request, callback);
                    requestTask.execute();
                } else {
                    callback.onResult(null, task.getException());
                }
            }
        });

    }

    /**
     * The only server call here that needs no sign-in: it sends no token and starts from a plain
     * Request.Builder. It still returns without calling back when the config has not loaded.
     */
    public static void checkAccountExists(String email, final JsonCallback callback) {
        final RemoteConfig config = CirportApplication.getInstance().dataManager;
        if (config == null)
            return;
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("OS", "Androd");
        formBuilder.add("email", email);
        FormBody requestBody = formBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.post(requestBody);
        builder.url(config.checkExists);
        Request request = builder.build();
        RequestTask requestTask = new RequestTask(request, callback);
        requestTask.execute();
    }

    /**
     * The invite and remove requests, plain and web, send the same form and differ only in the
     * endpoint.
     */
    public static void webRemoveTeamMember(Team team, String user, final JsonCallback callback) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null)
            return;

        final RemoteConfig config = CirportApplication.getInstance().dataManager;
        if (config == null)
            return;

        currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    final String token = task.getResult().getToken();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("token", token);
                    formBuilder.add("team", team.value);
                    // The other user's identifier travels as friend, next to the team value; the
                    // remove and invite variants below build this same form.
                    formBuilder.add("friend", user);
                    FormBody requestBody = formBuilder.build();
                    Request.Builder builder = createRequestBuilder(token);
                    builder.url(config.webRemoveTeamMember);
                    builder.post(requestBody);
                    Request request = builder.build();
                    RequestTask requestTask = new RequestTask(request, callback);
                    requestTask.execute();
                } else {
                    callback.onResult(null, task.getException());
                }
            }
        });

    }

    public static void inviteTeamMember(Team team, String user, final JsonCallback callback) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null)
            return;

        final RemoteConfig config = CirportApplication.getInstance().dataManager;
        if (config == null)
            return;

        currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    final String token = task.getResult().getToken();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("token", token);
                    formBuilder.add("team", team.value);
                    formBuilder.add("friend", user);
                    FormBody requestBody = formBuilder.build();
                    Request.Builder builder = createRequestBuilder(token);
                    builder.url(config.inviteTeamMember);
                    builder.post(requestBody);
                    Request request = builder.build();
                    RequestTask requestTask = new RequestTask(request, callback);
                    requestTask.execute();
                } else {
                    callback.onResult(null, task.getException());
                }
            }
        });

    }

    public static void webInviteTeamMember(Team team, String user, final JsonCallback callback) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null)
            return;

        final RemoteConfig config = CirportApplication.getInstance().dataManager;
        if (config == null)
            return;

        currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    final String token = task.getResult().getToken();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("token", token);
                    formBuilder.add("team", team.value);
                    formBuilder.add("friend", user);
                    FormBody requestBody = formBuilder.build();
                    Request.Builder builder = createRequestBuilder(token);
                    builder.url(config.webInviteTeamMember);
                    builder.post(requestBody);
                    Request request = builder.build();
                    RequestTask requestTask = new RequestTask(request, callback);
                    requestTask.execute();
                } else {
                    callback.onResult(null, task.getException());
                }
            }
        });

    }

    public static void removeTeamMember(Team team, String user, final JsonCallback callback) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null)
            return;

        final RemoteConfig config = CirportApplication.getInstance().dataManager;
        if (config == null)
            return;

        currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    final String token = task.getResult().getToken();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("token", token);
                    formBuilder.add("team", team.value);
                    formBuilder.add("friend", user);
                    FormBody requestBody = formBuilder.build();
                    Request.Builder builder = createRequestBuilder(token);
                    builder.url(config.removeTeamMember);
                    builder.post(requestBody);
                    Request request = builder.build();
                    RequestTask requestTask = new RequestTask(request, callback);
                    requestTask.execute();
                } else {
                    callback.onResult(null, task.getException());
                }
            }
        });

    }

    /**
     * Registers this device at the signedInRequest endpoint, sending the device id as uuid
     * together with the token and the kendo type. Returns without calling back when nobody is
     * signed in or the config has not loaded.
     */
    public static void registerDevice(Context context, final JsonCallback callback) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null)
            return;

        final RemoteConfig config = CirportApplication.getInstance().dataManager;
        if (config == null)
            return;

        // Read on the calling thread before the token request, using the given context; the
        // listener then captures the value.
        final String deviceId = DeviceStatus.getDeviceId(context);
        currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    final String token = task.getResult().getToken();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("token", token);
                    formBuilder.add("OS", "Android");
                    formBuilder.add("type", "kendo");
                    formBuilder.add("uuid", deviceId);
                    FormBody requestBody = formBuilder.build();
                    Request.Builder builder = createRequestBuilder(token);
                    builder.url(config.signedInRequest);
                    builder.post(requestBody);
                    Request request = builder.build();
                    RequestTask requestTask = new RequestTask(request, callback);
                    requestTask.execute();
                } else {
                    callback.onResult(null, task.getException());
                }
            }
        });

    }

    /**
     * Merges the given reviews into the stored match in a single transaction. Existing reviews are
     * rewritten, new ones are created, and the match's participant list is written back. A match
     * without a document id is created from the given match under a new auto-id.
     */
    public static void saveReviewsTransaction(AccountType accountType, String teamId, final Match2 result, final List<Review> participants, ErrorCallback callback) {
        final FirebaseFirestore db = getFirestore();
        final Date date = new Date();
        final DocumentReference matchRef;
        // matchRef, including a fresh auto-id, is fixed outside the transaction, so every rerun of
        // the function writes to the same match document.
        if (result.text == null || result.text.isEmpty()) {
            matchRef = getResultsCollection(db, accountType, teamId).document();
        } else {
            matchRef = getResultsCollection(db, accountType, teamId).document(result.text);
        }
        db.runTransaction(new Transaction.Function<Match2>() {
            @Override
            public Match2 apply(Transaction transaction) throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(matchRef);
                // A match not stored yet is written from the caller's data.
                Match2 matchResult = snapshot.exists() ? new Match2() : result;
                if (snapshot.exists())
                    matchResult.loadFromMap(snapshot.getData());
                // Each review is linked to the match and stamped updatedAt; createdAt is kept for
                // existing reviews and set only for new ones, unlike saveReviewsBatch.
                for (Review summary : participants) {
                    summary.meta.rid = matchRef.getId();
                    summary.meta.updatedAt = date;
                    if (!summary.title.isEmpty()) {
                        DocumentReference summaryRef = getResultsCollection(db, accountType, teamId).document(summary.title);
                        // update fails if the review document does not exist, which aborts the
                        // whole transaction with nothing written.
                        transaction.update(summaryRef, summary.toMap());
                        matchResult.addParticipant(summary);
                    } else {
                        final DocumentReference summaryRef = getResultsCollection(db, accountType, teamId).document();
                        summary.meta.createdAt = date;
                        // The new id is stored in title on the caller's review, so the caller sees
                        // it after the call and the participant entry carries it.
                        summary.title = summaryRef.getId();
                        transaction.set(summaryRef, summary.toMap());
                        matchResult.addParticipant(summary);
                    }
                }
                // A stored match is updated field by field, while a new one is created with set
                // from the caller's own match object, now holding the added participants;
                // result.text still keeps no id afterwards.
                if (snapshot.exists())
                    transaction.update(matchRef, matchResult.toPayload());
                else
                    transaction.set(matchRef, matchResult.toPayload());
                // The match returned here reaches onSuccess but is not passed on; the callback
                // learns only success or failure.
                return matchResult;
            }
        }).addOnSuccessListener(new OnSuccessListener<Match2>() {
            @Override
            public void onSuccess(Match2 match2) {
                callback.onResult(null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onResult(e);
            }
        });
    }

    /**
     * Used to obtain the Firestore instance throughout this class. It rebuilds the instance's
     * current settings unchanged and applies them again on each call before returning the shared
     * default instance.
     */
    public static FirebaseFirestore getFirestore() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = db.getFirestoreSettings();
        FirebaseFirestoreSettings firestoreSettings = new FirebaseFirestoreSettings.Builder(settings)
                .build();
        db.setFirestoreSettings(firestoreSettings);
        return db;
    }

    public static boolean isSignedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /**
     * Matches, reviews and videos of an account share {accountType}/{accountId}/results; the
     * queries above tell them apart by the object field. accountType's toString supplies the
     * top-level collection name.
     */
    public static CollectionReference getResultsCollection(FirebaseFirestore db, AccountType accountType, String accountId) {
        return db.collection(accountType.toString()).document(accountId).collection("results");
    }

    /**
     * Null when nobody is signed in; several writers store this value without checking it.
     */
    public static String getCurrentUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            return user.getUid();
        }
        return null;
    }

    /**
     * Returns defaultString when nobody is signed in or the display name is null.
     */
    public static String getDisplayNameOrDefault(String defaultString) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || user.getDisplayName() == null)
            return defaultString;
        return user.getDisplayName();
    }

    /**
     * Every server request that carries a token starts from this builder; the token reaches the
     * server inside the form body.
     */
    public static Request.Builder createRequestBuilder(String token) {
        return new Request.Builder();
    }
}
