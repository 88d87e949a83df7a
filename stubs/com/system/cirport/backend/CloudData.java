// Stand-in for the cloud's server-side state: the Firestore documents (by path) and the Firebase Auth accounts
// with their id tokens, loaded from the class path resource /firestore-seed.json. Not part of any Firebase API;
// the Firestore, Auth and backend stand-ins share it. reset() and setSubscription() are called from outside the app.
package com.system.cirport.backend;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unchecked")
public final class CloudData {
    public static class Account {
        public final String uid, email, password, provider;
        public String name;

        Account(Map<String, String> seed) {
            uid = seed.get("uid");
            email = seed.get("email");
            password = seed.get("password");
            provider = seed.get("provider");
            name = seed.get("displayName");
        }
    }

    /** Every document by its path ("users/uid", "teams/id/results/id"); also the lock of the store. */
    public static final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    public static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    static {
        reset();
    }

    private CloudData() {
    }

    /** The base URL of the backend, from the "cirport.backend" setting. */
    public static String backendUrl() {
        return System.getProperty("cirport.backend", "http://127.0.0.1:8765");
    }

    /** Puts documents and accounts back to the seed, forgets tokens and signs out. */
    public static void reset() {
        String text;
        try (InputStream in = CloudData.class.getResourceAsStream("/firestore-seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${backend}", backendUrl());
        } catch (IOException e) {
            throw new IllegalStateException("firestore-seed.json unreadable", e);
        }
        Map<String, Object> seed = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(text, Map.class);
        synchronized (docs) {
            docs.clear();
            docs.putAll((Map<String, Map<String, Object>>) seed.get("documents"));
            accounts.clear();
            for (Map<String, String> account : (List<Map<String, String>>) seed.get("accounts"))
                accounts.put(account.get("uid"), new Account(account));
        }
        tokens.clear();
        FirebaseAuth.getInstance().signOut();
    }

    /** Billing stands outside the app: sets users/{uid}.subscription.{provider}.status. */
    public static void setSubscription(String uid, String provider, String status) {
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("subscription." + provider, Map.of("status", status));
        FirebaseFirestore.getInstance().collection("users").document(uid).update(change);
    }

    /** The account of an e-mail address (any case), or null. */
    public static Account findAccount(String email) {
        synchronized (docs) {
            for (Account account : accounts.values())
                if (account.email.equalsIgnoreCase(email))
                    return account;
        }
        return null;
    }

    public static String issueToken(String uid) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        return token;
    }

    /** The uid an id token was issued to, or null. */
    public static String uidOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }
}
