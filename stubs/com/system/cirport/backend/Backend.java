// Stand-in for the app's own backend: answers the HTTP endpoints whose URLs appConfig/kendo holds (form POSTs,
// JSON replies) from CloudData, serves the signed video links it hands out, and turns queued uploads
// (videoTranscodeQue records whose file is in Storage) into video documents of the team, whose signed link is an HLS
// playlist (one segment: the uploaded file, which the app's player reads as fragmented MP4). start() listens on
// 127.0.0.1 at the port of the "cirport.backend" setting; processQueue() may also be called directly.
package com.system.cirport.backend;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unchecked")
public final class Backend {
    private record Link(File file, long expires, String playlist) {
    }

    private static final Map<String, Link> links = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static ScheduledExecutorService queueWorker;

    private Backend() {
    }

    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        ThreadFactory daemons = r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(CloudData.backendUrl()).getPort()), 0);
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newCachedThreadPool(daemons));
        server.start();
        queueWorker = Executors.newSingleThreadScheduledExecutor(daemons);
        queueWorker.scheduleWithFixedDelay(Backend::processQueue, 1, 1, TimeUnit.SECONDS);
    }

    /** The video step: each queued record whose file has arrived becomes teams/{teamId}/results/{same id}. */
    public static void processQueue() {
        try {
            synchronized (CloudData.docs) {
                Map<String, Object> video = (Map<String, Object>) read(doc("appConfig", "kendo")).get("video");
                String bucket = (String) video.get("queBucket");
                for (QueryDocumentSnapshot queued : FirebaseFirestore.getInstance().collection("videoTranscodeQue").get().getResult()) {
                    Map<String, Object> record = queued.getData();
                    String path = video.get("commonVideoPath") + "/kendo/" + queued.getId() + "." + record.get("ext");
                    if (record.get("teamId") == null || !FirebaseStorage.localFile(bucket, path).isFile())
                        continue;
                    record.put("storage", Map.of("bucket", bucket, "path", path));
                    doc("teams", (String) record.get("teamId")).collection("results").document(queued.getId()).set(record);
                    doc("videoTranscodeQue", queued.getId()).delete();
                }
            }
        } catch (RuntimeException e) {
            System.err.println("video queue: " + e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Link link = path.startsWith("/files/") ? links.get(path.substring(7)) : null;
        if (link != null && link.expires > System.currentTimeMillis() && link.file.isFile() && link.playlist != null) {
            byte[] body = link.playlist.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        if (link != null && link.expires > System.currentTimeMillis() && link.file.isFile()) {
            String type = URLConnection.guessContentTypeFromName(link.file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(200, link.file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(link.file.toPath(), out);
            }
            return;
        }
        int status = 200;
        Map<String, Object> reply;
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            synchronized (CloudData.docs) {
                reply = answer(path, form);
            }
        } catch (RuntimeException e) {
            status = e instanceof NoSuchElementException ? 404 : 400;
            reply = Map.of("error", String.valueOf(e.getMessage()));
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> answer(String path, Map<String, String> form) {
        if (path.equals("/signIn/checkExists"))
            return checkExists(form.get("email"));
        String uid = CloudData.uidOfToken(form.get("token"));
        if (uid == null)
            throw new IllegalArgumentException("invalid token");
        String team = form.get("team"), friend = form.get("friend");
        switch (path) {
            case "/signIn/signedInRequest":
                return registerDevice(uid, form.get("uuid"), form.get("OS"));
            case "/signIn/updateUserName":
                CloudData.accounts.get(uid).name = form.get("newName");
                return Map.of("name", form.get("newName"));
            case "/video/signedRequest":
                return videoLink(uid, team, form.get("video"), false);
            case "/video/deleteRequest":
                return videoLink(uid, team, form.get("video"), true);
            case "/team/getTeamMembers":
            case "/team/web/getTeamMembers":
                return Map.of("members", members(uid, team));
            case "/team/inviteTeamMember":
                return invite(uid, team, friend, false);
            case "/team/web/inviteTeamMember":
                return invite(uid, team, friend, true);
            case "/team/removeTeamMember":
            case "/team/web/removeTeamMember":
                return remove(uid, team, friend);
            default:
                throw new NoSuchElementException("no endpoint " + path);
        }
    }

    private static DocumentReference doc(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id);
    }

    private static Map<String, Object> read(DocumentReference ref) {
        return ref.get().getResult().getData();
    }

    /** The account may sign in here when it has a users document. */
    private static Map<String, Object> checkExists(String email) {
        CloudData.Account account = email == null ? null : CloudData.findAccount(email);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("exists", account != null);
        if (account == null) {
            reply.put("message", "このメールアドレスで登録されたアカウントはありません。");
            return reply;
        }
        boolean permission = read(doc("users", account.uid)) != null;
        reply.put("permission", permission);
        reply.put("provider", Map.of("id", account.provider));
        if (!permission)
            reply.put("message", "このアカウントにはこのアプリのユーザー情報がありません。");
        return reply;
    }

    /** Adds the device to users/{uid}.devices, up to appConfig device.numAccountShareDevices devices. */
    private static Map<String, Object> registerDevice(String uid, String uuid, String os) {
        Map<String, Object> user = read(doc("users", uid));
        if (user == null)
            throw new IllegalArgumentException("no user record");
        Map<String, Object> devices = (Map<String, Object>) user.getOrDefault("devices", Map.of());
        Map<String, Object> device = (Map<String, Object>) read(doc("appConfig", "kendo")).get("device");
        if (!devices.containsKey(uuid) && devices.size() >= ((Number) device.get("numAccountShareDevices")).intValue())
            throw new IllegalArgumentException("too many devices for this account");
        doc("users", uid).update(Map.of("devices." + uuid, Map.of("OS", os, "available", 1)));
        return Map.of("uuid", uuid);
    }

    /** The team document, when uid is one of its members. */
    private static Map<String, Object> team(String uid, String teamId) {
        Map<String, Object> team = read(doc("teams", teamId));
        Object member = team == null ? null : ((Map<String, Object>) team.getOrDefault("members", Map.of())).get(uid);
        if (!(member instanceof Number) || ((Number) member).longValue() <= 0)
            throw new IllegalArgumentException("not a member of this team");
        return team;
    }

    private static List<Map<String, String>> members(String uid, String teamId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : ((Map<String, Object>) team(uid, teamId).get("members")).keySet()) {
            CloudData.Account account = CloudData.accounts.get(id);
            list.add(Map.of("id", id, "name", account == null || account.name == null ? "" : account.name));
        }
        return list;
    }

    /** friend is a uid, or with byName a display name; the user joins members and gets an invited entry. */
    private static Map<String, Object> invite(String uid, String teamId, String friend, boolean byName) {
        team(uid, teamId);
        for (CloudData.Account account : CloudData.accounts.values()) {
            if (!(byName ? account.name : account.uid).equals(friend))
                continue;
            doc("teams", teamId).update(Map.of("members." + account.uid, 1));
            if (read(doc("users", account.uid)) != null)
                doc("users", account.uid).update(Map.of("invited." + teamId, Map.of("status", "joined", "by", uid)));
            return Map.of("friend", Map.of("id", account.uid, "name", account.name));
        }
        throw new IllegalArgumentException("no such user");
    }

    private static Map<String, Object> remove(String uid, String teamId, String friend) {
        Map<String, Object> team = team(uid, teamId);
        Map<String, Object> members = (Map<String, Object>) team.get("members");
        if (friend == null || friend.equals(team.get("createdBy")) || members.remove(friend) == null)
            throw new IllegalArgumentException("cannot remove this member");
        doc("teams", teamId).update(Map.of("members", members));
        Map<String, Object> user = read(doc("users", friend));
        if (user != null && user.get("invited") instanceof Map) {
            ((Map<String, Object>) user.get("invited")).remove(teamId);
            doc("users", friend).update(Map.of("invited", user.get("invited")));
        }
        return Map.of("friend", Map.of("id", friend));
    }

    /** A link to the video's file valid for an hour, or with delete the video document and file removed. */
    private static Map<String, Object> videoLink(String uid, String teamId, String videoId, boolean delete) {
        team(uid, teamId);
        DocumentReference ref = doc("teams", teamId).collection("results").document(videoId);
        Map<String, Object> video = read(ref);
        if (video == null || !"video".equals(video.get("object")))
            throw new IllegalArgumentException("no such video");
        Map<String, Object> storage = (Map<String, Object>) video.get("storage");
        File file = FirebaseStorage.localFile((String) storage.get("bucket"), (String) storage.get("path"));
        if (delete) {
            ref.delete();
            file.delete();
            return Map.of("url", storage.get("bucket") + "/" + storage.get("path"));
        }
        String key = UUID.randomUUID().toString(), segment = key + "." + video.get("ext");
        long expires = System.currentTimeMillis() + 3600_000L;
        double seconds = ((Number) video.get("duration")).doubleValue();
        links.put(segment, new Link(file, expires, null));
        links.put(key + ".m3u8", new Link(file, expires, "#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:" + (long) Math.ceil(seconds)
                + "\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:" + seconds + ",\n" + segment + "\n#EXT-X-ENDLIST\n"));
        return Map.of("url", CloudData.backendUrl() + "/files/" + key + ".m3u8", "expires", expires);
    }
}
