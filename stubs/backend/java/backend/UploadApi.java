/*
 * Backend stand-in, video upload and going live:
 * - URL_UPLOAD_ADDRESS {uid, token}: an upload token (Base64 of {accessKeyId, accessKeySecret,
 *   securityToken, expireTime}, as UploadOperation decodes it), the bucket and sdkFlag "0" (Ali);
 *   keys are issued per request and live upload.tokenMinutes. URL_PIC_UPLOAD gives the same
 *   token for pictures, whose buckets (config.buckets) the store serves too.
 * - the object store (the OSS endpoint: the backend setting points UploadOperation at this
 *   server; path style /bucket/key): single PUT, multipart initiate (POST ?uploads), part
 *   (PUT ?partNumber&uploadId), complete (POST ?uploadId), abort (DELETE ?uploadId). Requests
 *   must carry an issued, unexpired key ("Authorization: OSS key:sig") and its security token,
 *   else 403 InvalidAccessKeyId. Objects are stored in stubs/backend/oss/<bucket>/<key>; a GET
 *   of /bucket/key (the address the app is given for it) reads it back with no key, 404 NoSuchKey
 *   when it is not stored.
 * - URL_SAVE_UPLOAD_INFO {uid, token, fileName, fileSize, fileLength, remark, type, fileKey,
 *   yunFlag}: records a stored object (list "uploads").
 * - URL_USER_ENTER {uid, token, content, video, columnId, aid}: an application (the in-app
 *   browser's apply button, open to fans) with an uploaded video (list "entries"); one per user and
 *   column.
 * - URL_APPLY_LIVE_SHOW {uid, nickName, title?, ip?}: a star's live room with its push URL (list
 *   "liveShows"); URL_LIVE_STATUS_NOTIFY {uid, token, status} sets the room's status. While it is
 *   1 (on air) fans see the star live in the room (StarApi.liveId).
 * - the live log host (/b.gif quality reports, /a.gif server messages): kept in "liveReports".
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UploadApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String XML = "application/xml";

    private UploadApi() {
    }

    public static void register(final Backend b) {
        final JSONObject conf = b.data.getJSONObject("upload");
        final String bucket = conf.getString("bucket");
        final File store = new File(b.home, "oss");

        Backend.Handler token = r -> {
            if (b.user(r) == null) {
                return Backend.fail("401", "请先登录");
            }
            JSONObject key = new JSONObject(true);
            key.put("accessKeyId", "STS." + random(8));
            key.put("accessKeySecret", random(16));
            key.put("securityToken", random(24));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            long expires = System.currentTimeMillis() + conf.getIntValue("tokenMinutes") * 60_000L;
            key.put("expireTime", f.format(new Date(expires)));
            JSONObject issued = state(b, "ossKeys");
            JSONObject row = new JSONObject();
            row.put("securityToken", key.getString("securityToken"));
            row.put("expires", expires);
            issued.put(key.getString("accessKeyId"), row);
            JSONObject out = new JSONObject();
            out.put("token", Base64.getEncoder().encodeToString(key.toJSONString().getBytes(StandardCharsets.UTF_8)));
            out.put("bucket", bucket);
            out.put("sdkFlag", conf.getString("sdkFlag"));
            return out;
        };
        b.on("/resource/getVODUploadUrl", token);
        // pictures (UploadFileHandle) take the same token, into the config's buckets
        b.on("/resource/getPICUploadUrl", token);

        b.on("/" + bucket + "/", r -> oss(b, r, store));
        for (Object pictures : b.data.getJSONObject("config").getJSONObject("buckets").values()) {
            b.on("/" + pictures + "/", r -> oss(b, r, store));
        }

        b.on("/resource/saveVODUploadInfo", r -> {
            JSONObject u = b.user(r);
            if (u == null) {
                return Backend.fail("401", "请先登录");
            }
            String fileKey = r.param("fileKey", "");
            if (fileKey.isEmpty() || !new File(new File(store, bucket), fileKey).isFile()) {
                return Backend.fail("404", "文件未上传");
            }
            JSONObject row = new JSONObject(true);
            for (String k : new String[]{"fileKey", "fileName", "fileSize", "fileLength", "remark", "type", "yunFlag"}) {
                row.put(k, r.param(k, ""));
            }
            row.put("uid", u.getString("uid"));
            row.put("date", System.currentTimeMillis());
            b.list("uploads").add(row);
            return row;
        });

        b.on("/user/enter", r -> {
            JSONObject u = b.user(r);
            if (u == null) {
                return Backend.fail("401", "请先登录");
            }
            JSONObject video = b.find("uploads", "fileKey", r.param("video"));
            if (video == null || !u.getString("uid").equals(video.getString("uid"))) {
                return Backend.fail("404", "请先上传视频");
            }
            String column = r.param("columnId", "");
            for (Object o : b.list("entries")) {
                JSONObject e = (JSONObject) o;
                if (u.getString("uid").equals(e.getString("uid")) && column.equals(e.getString("columnId"))) {
                    return Backend.fail("409", "已经报名了");
                }
            }
            JSONObject row = new JSONObject(true);
            row.put("uid", u.getString("uid"));
            row.put("columnId", column);
            row.put("aid", r.param("aid", ""));
            row.put("content", r.param("content", ""));
            row.put("video", video.getString("fileKey"));
            b.list("entries").add(row);
            return row;
        });

        b.on("/live/applyLiveshow", r -> {
            JSONObject u = b.find("users", "uid", r.param("uid"));
            if (u == null) {
                return Backend.fail("401", "请先登录");
            }
            if (u.getIntValue("role") == 0) {
                return Backend.fail("403", "只有艺人可以直播");
            }
            JSONObject room = b.find("liveShows", "uid", u.getString("uid"));
            if (room == null) {
                room = new JSONObject(true);
                room.put("uid", u.getString("uid"));
                room.put("title", "");
                // a live show (LiveApi.show) as fans open it, its chat topic "/chat/live/<lId>"
                room.put("lId", "live" + u.getString("uid"));
                room.put("type", "0");
                room.put("online", "0");
                room.put("users", new JSONArray().fluentAdd(u.getString("uid")));
                b.list("liveShows").add(room);
            }
            room.put("nickName", r.param("nickName", u.getString("nickName")));
            room.put("photo", u.getString("photo"));
            if (r.param("title") != null) {
                room.put("title", r.param("title"));
            }
            room.put("ip", r.param("ip", ""));
            room.put("status", "0");
            String host = String.valueOf(r.header("Host")).replaceAll(":\\d+$", "");
            room.put("pushUrl", "rtmp://" + host + "/live/" + u.getString("uid") + "?auth=" + random(8));
            return room;
        });

        b.on("/live/liveStatusNotify", r -> {
            JSONObject u = b.user(r);
            if (u == null) {
                return Backend.fail("401", "请先登录");
            }
            JSONObject room = b.find("liveShows", "uid", u.getString("uid"));
            if (room == null) {
                return Backend.fail("404", "没有直播间");
            }
            room.put("status", r.param("status", ""));
            return room;
        });

        Backend.Handler log = r -> {
            JSONObject row = new JSONObject(true);
            row.put("path", r.path);
            row.putAll(r.form);
            JSONArray reports = b.list("liveReports");
            reports.add(row);
            while (reports.size() > 200) {
                reports.remove(0);
            }
            return new JSONObject();
        };
        b.on("/b.gif", log);
        b.on("/a.gif", log);
    }

    /** The object store: path /bucket/key, query ?uploads, ?partNumber&uploadId, ?uploadId. */
    private static Object oss(Backend b, Backend.Request r, File store) throws IOException {
        String[] parts = r.path.substring(1).split("/", 2);
        if (parts.length < 2 || parts[1].isEmpty() || parts[1].contains("..")) {
            return ossError(400, "InvalidObjectName", "The object name is not valid.");
        }
        String bucket = parts[0], objectKey = parts[1];
        File target = new File(new File(store, bucket), objectKey);
        if ("GET".equals(r.method)) { // public read: pictures and videos load by their address
            String type = URLConnection.guessContentTypeFromName(objectKey);
            return target.isFile() ? Backend.raw(Files.readAllBytes(target.toPath()), type != null ? type : "application/octet-stream")
                    : ossError(404, "NoSuchKey", "The specified key does not exist.");
        }
        String auth = String.valueOf(r.header("Authorization"));
        // Only the key id before the colon and the security token are checked here. The signature
        // after the colon is never compared, whereas OSS recomputes it from the request and
        // answers 403 SignatureDoesNotMatch when it differs.
        Matcher m = Pattern.compile("OSS ([^:]+):").matcher(auth);
        JSONObject key = m.find() ? state(b, "ossKeys").getJSONObject(m.group(1)) : null;
        if (key == null || key.getLongValue("expires") < System.currentTimeMillis()
                || !key.getString("securityToken").equals(r.header("x-oss-security-token"))) {
            return ossError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        }
        File uploads = new File(store, ".uploads");
        String uploadId = r.param("uploadId");

        if ("POST".equals(r.method) && r.form.containsKey("uploads")) {
            String id = random(16);
            new File(uploads, id).mkdirs();
            return xml(200, "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + objectKey
                    + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
        }
        // An upload id is accepted here with any bucket and key, because initiating records
        // neither of them. OSS ties the id to the object it was initiated for and answers
        // NoSuchUpload otherwise.
        if (uploadId != null && (uploadId.isEmpty() || uploadId.contains("/") || uploadId.contains("..")
                || !new File(uploads, uploadId).isDirectory())) {
            return ossError(404, "NoSuchUpload", "The specified upload does not exist.");
        }
        if ("PUT".equals(r.method) && uploadId != null) {
            int n = r.intParam("partNumber", 0);
            if (n < 1 || n > 10000) {
                return ossError(400, "InvalidArgument", "Part number must be an integer between 1 and 10000.");
            }
            Files.write(new File(new File(uploads, uploadId), String.valueOf(n)).toPath(), r.body);
            Backend.Reply ok = xml(200, "");
            ok.headers.put("ETag", "\"" + md5(r.body) + "\"");
            return ok;
        }
        if ("PUT".equals(r.method)) {
            target.getParentFile().mkdirs();
            // A Content-MD5 header is not checked here. OSS rejects a body that does not match it
            // with InvalidDigest.
            Files.write(target.toPath(), r.body);
            Backend.Reply ok = xml(200, "");
            ok.headers.put("ETag", "\"" + md5(r.body) + "\"");
            return ok;
        }
        if ("POST".equals(r.method) && uploadId != null) {
            File dir = new File(uploads, uploadId);
            Matcher pm = Pattern.compile("<PartNumber>(\\d+)</PartNumber>\\s*<ETag>\"?([^<\"]*)\"?</ETag>")
                    .matcher(new String(r.body, StandardCharsets.UTF_8));
            java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
            int last = 0;
            while (pm.find()) {
                int n = Integer.parseInt(pm.group(1));
                File part = new File(dir, String.valueOf(n));
                // A part number not above the previous one gets InvalidPart here, where OSS
                // answers InvalidPartOrder. Part sizes are never checked, whereas OSS refuses
                // parts other than the last that are under 100 KB.
                if (n <= last || !part.isFile() || !md5(Files.readAllBytes(part.toPath())).equalsIgnoreCase(pm.group(2))) {
                    return ossError(400, "InvalidPart", "One or more of the specified parts could not be found.");
                }
                all.write(Files.readAllBytes(part.toPath()));
                last = n;
            }
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), all.toByteArray());
            delete(dir);
            // The ETag here is the MD5 of the whole object. OSS does not give an object built from
            // parts its content's MD5 as ETag.
            return xml(200, "<CompleteMultipartUploadResult><Location>/" + bucket + "/" + objectKey + "</Location><Bucket>"
                    + bucket + "</Bucket><Key>" + objectKey + "</Key><ETag>\"" + md5(all.toByteArray())
                    + "\"</ETag></CompleteMultipartUploadResult>");
        }
        if ("DELETE".equals(r.method) && uploadId != null) {
            delete(new File(uploads, uploadId));
            return xml(204, "");
        }
        return ossError(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
    }

    private static Backend.Reply xml(int status, String body) {
        return Backend.raw(status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8), XML);
    }

    private static Backend.Reply ossError(int status, String code, String msg) {
        return xml(status, "<Error><Code>" + code + "</Code><Message>" + msg + "</Message><RequestId>" + random(8)
                + "</RequestId><HostId>oss</HostId></Error>");
    }

    private static JSONObject state(Backend b, String key) {
        JSONObject o = b.data.getJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            b.data.put(key, o);
        }
        return o;
    }

    private static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
