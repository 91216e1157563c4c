// API server replacement: a small working stand-in for the app's own HTTP API, which can't be had.
// It keeps users, OTPs, profiles, images, likes, subscriptions and feedback in memory (images in a
// temp folder), reads its fixed data (places, interests, packages, sponsor ads, settings) from
// stubserver/*.json on the class path, and answers every ApiServices call and the .php URLs the
// app reads through JSONParser. The SMS gateway stand-in prints each OTP on standard output.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Start with {@code main(port)} or, in a test, {@code ApiServer.start(0)} (a free port); point
 * CommonUtilities.BASE_URL at {@link #baseUrl()} and IMAGE_BASE_URL_NEW at {@link #imageBaseUrl()}.
 * {@link #lastOtp(String)} gives the last OTP "sent" to a mobile number.
 */
public class ApiServer {

    /** A handler of one API path; it gets the request's parameters and uploaded files. */
    interface Handler {
        Object handle(Request r) throws Exception;
    }

    static class Upload {
        String name, fileName;
        byte[] data;
    }

    static class Request {
        final Map<String, String> params = new HashMap<>();
        final List<Upload> files = new ArrayList<>();

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }
    }

    static class Image {
        String id, file;
    }

    static class User {
        String id, mobile, socialId, email = "", deviceId = "", fcmId = "", firebaseToken = "", otp;
        String name = "", signupType = "", birthDate = "", cityId = "", profession = "", matchKm = "";
        String sex = "", identity = "", interests = "", marital = "", aboutMe = "", loginWith = "";
        int step;
        Double lat, lon;
        LocalDate subscriptionStart, subscriptionEnd;
        final List<Image> images = new ArrayList<>();
        final Map<String, String> likes = new LinkedHashMap<>();   // partner id -> time liked
        final Set<String> dislikes = new LinkedHashSet<>();
        final List<String> swipes = new ArrayList<>();             // partner ids, oldest first
    }

    static final Gson GSON = new Gson();
    static final DateTimeFormatter BIRTH_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject settings = resource("settings.json").getAsJsonObject();
    final JsonObject places = resource("places.json").getAsJsonObject();
    final JsonArray interests = resource("interests.json").getAsJsonArray();
    final JsonArray packages = resource("packages.json").getAsJsonArray();
    final JsonArray ads = resource("ads.json").getAsJsonArray();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> lastOtpByMobile = new HashMap<>();
    final Map<String, String> socialPhotos = new HashMap<>();          // image file -> photo URL
    final List<Map<String, String>> feedback = new ArrayList<>();
    final List<Map<String, String>> subscriptions = new ArrayList<>();
    final Map<String, String> paymentHashes = new HashMap<>();          // txnid -> payment hash issued
    final Map<String, Handler> routes = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final Path imageDir;
    int nextUserId = 1, nextImageId = 1;
    HttpServer http;

    public ApiServer() throws IOException {
        imageDir = Files.createTempDirectory("stubserver-images");
        imageDir.toFile().deleteOnExit();
        routes();
    }

    // ---------------------------------------------------------------- start, stop, test hooks

    /** Starts a server on the port (0: any free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        server.listen(port);
        return server;
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/images/", this::image);
        http.createContext("/", this::page);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        File[] files = imageDir.toFile().listFiles();
        if (files != null) for (File f : files) f.delete();
        imageDir.toFile().delete();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + getPort() + "/api/";
    }

    public String imageBaseUrl() {
        return "http://localhost:" + getPort() + "/images/";
    }

    /** The last OTP sent to this mobile number, or null. */
    public synchronized String lastOtp(String mobile) {
        return lastOtpByMobile.get(mobile);
    }

    /** The feedback texts a user has sent, oldest first. */
    public synchronized List<String> feedbackOf(String userId) {
        List<String> texts = new ArrayList<>();
        for (Map<String, String> f : feedback) {
            if (f.get("user_id").equals(userId)) texts.add(f.get("feedback"));
        }
        return texts;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        ApiServer server = start(port);
        System.out.println("API server on " + server.baseUrl() + " (images " + server.imageBaseUrl() + ")");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        Handler handler = routes.get(path);
        Object answer;
        int status = 200;
        try {
            if (handler == null) {
                status = 404;
                answer = fail("Unknown request " + path);
            } else {
                Request request = read(ex);
                synchronized (this) {
                    answer = handler.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = fail("Server error: " + e);
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        byte[] data = null;
        if (!name.contains("..")) {
            Path file = imageDir.resolve(name);
            if (Files.isRegularFile(file)) {
                data = Files.readAllBytes(file);
            } else {
                data = bytes("images/" + name);
            }
            String photo;
            synchronized (this) {
                photo = socialPhotos.get(name);
            }
            if (data == null && photo != null) {
                ex.getResponseHeaders().set("Location", photo);
                send(ex, 302, "text/plain", new byte[0]);
                return;
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
        }
    }

    // The settings screen's privacy and about pages, and the sponsors' pages.
    void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        byte[] data = name.contains("/") || name.contains("..") ? null : bytes("pages/" + name);
        if (data == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=utf-8", data);
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string, url-encoded form and multipart parameters; multipart files go to files. */
    static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return r;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/")) {
            String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), r);
        }
        return r;
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, byte[] boundary, Request r) {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int after = start + boundary.length;                        // "\r\n", or "--" at the end
            if (after + 2 > body.length || body[after] == '-') break;
            int headersStart = after + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Upload u = new Upload();
                u.name = name;
                u.fileName = fileName;
                u.data = data;
                r.files.add(u);
            }
            start = next;
        }
    }

    static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static byte[] bytes(String resource) throws IOException {
        try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("stubserver/" + resource)) {
            return in == null ? null : readAll(in);
        }
    }

    static JsonElement resource(String name) {
        try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("stubserver/" + name)) {
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonElement.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("stubserver/" + name + " is missing from the class path", e);
        }
    }

    // ---------------------------------------------------------------- answers

    static Map<String, Object> ok(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", "1");
        m.put("message", message);
        return m;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", "0");
        m.put("message", message);
        return m;
    }

    static Map<String, Object> list(String key, List<?> items, String emptyMessage) {
        Map<String, Object> m = items.isEmpty() && emptyMessage != null ? fail(emptyMessage) : ok("");
        m.put(key, items);
        return m;
    }

    // ---------------------------------------------------------------- the API

    void routes() {
        // Sign-up and OTP
        routes.put("add_user.php", r -> {
            String mobile = r.get("mobile_number");
            if (mobile.isEmpty()) return fail("Please enter your mobile number");
            User u = find(x -> mobile.equals(x.mobile));
            if (u == null) {
                u = create(2);
                u.mobile = mobile;
            }
            u.deviceId = r.get("device_id");
            u.fcmId = r.get("fcm_id");
            sendOtp(u);
            return signUpAnswer(u, "OTP sent to " + mobile);
        });
        routes.put("add_social_user.php", r -> {
            String socialId = r.get("social_id");
            if (socialId.isEmpty()) return fail("Sign-in failed, please try again");
            User u = find(x -> socialId.equals(x.socialId));
            if (u == null) {
                u = create(1);
                u.socialId = socialId;
            }
            u.deviceId = r.get("device_id");
            u.fcmId = r.get("fcm_id");
            if (!r.get("email_id").isEmpty()) u.email = r.get("email_id");
            return signUpAnswer(u, "Welcome");
        });
        routes.put("add_social_mobile.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            if (r.get("mobile_number").isEmpty()) return fail("Please enter your mobile number");
            u.mobile = r.get("mobile_number");
            sendOtp(u);
            return ok("OTP sent to " + u.mobile);
        });
        routes.put("verify_otp.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            if (u.otp == null || !u.otp.equals(r.get("otp"))) return fail("Invalid OTP, please try again");
            u.otp = null;
            u.step = Math.max(u.step, 2);
            return ok("Mobile number verified");
        });
        routes.put("resend_otp.php", r -> {
            User u = users.get(r.get("user_id"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("success", u != null && u.mobile != null ? 1 : 0);
            m.put("message", u != null && u.mobile != null ? "OTP sent to " + sendOtp(u) : "User not found");
            return m;
        });

        // Places and interests
        routes.put("get_all_states.php", r -> placeList("states", "0"));
        routes.put("get_all_cities.php", r -> placeList("cities", r.get("state_id")));
        routes.put("get_dating_interests.php", r -> {
            Map<String, Object> m = ok("");
            m.put("DatingInterestData", interests);
            return m;
        });

        // Registration steps and profile
        routes.put("add_user_name.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            if (r.get("user_name").isEmpty()) return fail("Please enter your name");
            Upload file = r.files.isEmpty() || r.files.get(0).data.length == 0 ? null : r.files.get(0);
            if (file == null && r.get("image_url").isEmpty()) return fail("Please upload the image");
            Image image = file != null ? store(u, file) : socialPhoto(u, r.get("image_url"));
            setProfilePicture(u, image);
            u.name = r.get("user_name");
            u.signupType = r.get("signup_type");
            u.step = Math.max(u.step, 3);
            return ok("Profile picture saved");
        });
        routes.put("add_life_details.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            LocalDate birth;
            try {
                birth = LocalDate.parse(r.get("birth_date"), BIRTH_DATE);
            } catch (Exception e) {
                return fail("Please enter a valid birth date");
            }
            if (cityName(r.get("city_id")) == null) return fail("Please select your city");
            u.birthDate = birth.toString();
            u.cityId = r.get("city_id");
            u.email = r.get("email_id").isEmpty() ? u.email : r.get("email_id");
            u.profession = r.get("profession");
            u.matchKm = r.get("distance");
            u.loginWith = r.get("login_with");
            u.step = Math.max(u.step, 4);
            return ok("Details saved");
        });
        routes.put("add_personal_details.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            String error = setPersonal(u, r);
            if (error != null) return fail(error);
            u.step = Math.max(u.step, 5);
            return ok("Registration complete");
        });
        routes.put("update_user_details.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            String error = setPersonal(u, r);
            if (error != null) return fail(error);
            if (!r.get("profession").isEmpty()) u.profession = r.get("profession");
            if (!r.get("match_km").isEmpty()) u.matchKm = r.get("match_km");
            return ok("Profile updated");
        });
        routes.put("add_about_me.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            if (r.get("about_me").isEmpty()) return fail("Please write something about you");
            u.aboutMe = r.get("about_me");
            return ok("About me saved");
        });
        routes.put("get_user_profile.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            return list("UserProfileData", List.of(profile(u)), null);
        });
        routes.put("save_firebase_token.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            u.firebaseToken = r.get("token");
            return ok("Token saved");
        });

        // Location and matching
        routes.put("save_location.php", r -> {
            User u = locate(r);
            return u == null ? fail("User not found") : ok("Location saved");
        });
        routes.put("get_dating_match.php", r -> {
            User u = locate(r);
            if (u == null) return fail("User not found");
            List<Object> cards = new ArrayList<>();
            int every = settings.get("ad_after_profiles").getAsInt(), shown = 0;
            for (User other : candidates(u)) {
                cards.add(matchCard(other, u));
                if (++shown % every == 0 && ads.size() > 0) {
                    cards.add(adCard(ads.get((shown / every - 1) % ads.size()).getAsJsonObject()));
                }
            }
            return list("PartnersData", cards, null);
        });
        routes.put("get_nearby_match.php", r -> {
            User u = locate(r);
            if (u == null) return fail("User not found");
            List<Object> people = new ArrayList<>();
            for (User other : candidates(u)) {
                Map<String, Object> m = person(other);
                m.put("lat", String.valueOf(other.lat));
                m.put("lon", String.valueOf(other.lon));
                people.add(m);
            }
            return list("PartnersMapData", people, null);
        });
        routes.put("like.php", r -> swipe(r, true));
        routes.put("dislike.php", r -> swipe(r, false));
        routes.put("swipe_back.php", r -> {
            User u = locate(r);
            if (u == null) return fail("User not found");
            while (!u.swipes.isEmpty()) {
                String partnerId = u.swipes.remove(u.swipes.size() - 1);
                u.likes.remove(partnerId);
                u.dislikes.remove(partnerId);
                User partner = users.get(partnerId);
                if (partner != null) return list("PartnersData", List.of(matchCard(partner, u)), null);
            }
            return fail("No profile to bring back");
        });
        routes.put("get_chat_partners.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            List<Object> partners = new ArrayList<>();
            for (User other : users.values()) {
                if (u.likes.containsKey(other.id) && other.likes.containsKey(u.id)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", other.id);
                    m.put("name", other.name);
                    m.put("LastMessage", "");
                    m.put("LastMessageTime", max(u.likes.get(other.id), other.likes.get(u.id)));
                    m.put("profileImage", profileImage(other));
                    partners.add(m);
                }
            }
            return list("ChatPartnersData", partners, "No matches yet");
        });

        // Images
        routes.put("add_user_gallery.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            if (!hasImage(r)) return fail("Please select an image");
            Image last = null;
            boolean profilePicture = "true".equalsIgnoreCase(r.get("is_profile_pic"));
            for (Upload file : r.files) {
                if (file.data.length == 0) continue;
                last = store(u, file);
                if (profilePicture) setProfilePicture(u, last);
                profilePicture = false;
            }
            Map<String, Object> m = ok("Image uploaded");
            m.put("id", last.id);
            m.put("ImagePath", last.file);
            return m;
        });
        routes.put("add_multiple_gallery.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            if (!hasImage(r)) return fail("Please select an image");
            List<Image> added = new ArrayList<>();
            for (Upload file : r.files) {
                if (file.data.length > 0) added.add(store(u, file));
            }
            Map<String, Object> m = gallery(added);
            m.put("message", "Images uploaded");
            return m;
        });
        routes.put("get_user_gallery.php", r -> {
            User u = users.get(r.get("user_id"));
            return u == null ? fail("User not found") : gallery(u.images);
        });
        routes.put("get_partner_gallery.php", r -> {
            User u = users.get(r.get("partner_id"));
            return u == null ? fail("User not found") : gallery(u.images);
        });
        routes.put("delete_user_images.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            Set<String> ids = new LinkedHashSet<>(Arrays.asList(r.get("image_ids").split("\\s*,\\s*")));
            int before = u.images.size();
            for (Image image : new ArrayList<>(u.images)) {
                if (ids.contains(image.id)) {
                    u.images.remove(image);
                    Files.deleteIfExists(imageDir.resolve(image.file));
                    socialPhotos.remove(image.file);
                }
            }
            return before == u.images.size() ? fail("No such image") : ok("Images deleted");
        });

        // Settings screen
        routes.put("add_feedback.php", r -> {
            if (users.get(r.get("user_id")) == null) return fail("User not found");
            if (r.get("feedback").isEmpty()) return fail("Please write your feedback");
            feedback.add(Map.of("user_id", r.get("user_id"), "feedback", r.get("feedback"),
                    "time", LocalDateTime.now().format(TIME)));
            return ok("Thank you for your feedback");
        });
        routes.put("delete_account.php", r -> {
            User u = users.remove(r.get("user_id"));
            if (u == null) return fail("User not found");
            for (Image image : u.images) {
                Files.deleteIfExists(imageDir.resolve(image.file));
                socialPhotos.remove(image.file);
            }
            for (User other : users.values()) {
                other.likes.remove(u.id);
                other.dislikes.remove(u.id);
                other.swipes.remove(u.id);
            }
            return ok("Your account has been deleted");
        });

        // Premium
        routes.put("get_packages.php", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : packages) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.remove("days");
                p.addProperty("success", "1");
                list.add(p);
            }
            return list("Packages", list, "No packages available");
        });
        routes.put("get_payment_hash.php", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            String[] fields = {"key", "txnid", "amount", "productinfo", "firstname", "email", "udf1", "udf2"};
            String missing = null;
            for (int i = 0; i < 6; i++) {
                if (r.get(fields[i]).isEmpty() && missing == null) missing = fields[i];
            }
            String error = !settings.get("merchant_key").getAsString().equals(r.get("key")) ? "E001"
                    : missing != null ? "E002" : "";
            StringBuilder sequence = new StringBuilder();
            for (String field : fields) sequence.append(r.get(field)).append('|');
            sequence.append("||||||||");
            String hash = error.isEmpty() ? sha512(sequence + settings.get("merchant_salt").getAsString()) : "";
            if (error.isEmpty()) paymentHashes.put(r.get("txnid"), hash);
            m.put("payment_hash", hash);
            m.put("status", error.isEmpty() ? 1 : 0);
            m.put("errorCode", error);
            m.put("responseCode", error.isEmpty() ? "200" : "400");
            m.put("hashtest", error.isEmpty() ? sequence.toString() : "E001".equals(error)
                    ? "Unknown merchant key" : "Missing " + missing);
            return m;
        });
        routes.put("add_subscription.php", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) return fail("User not found");
            JsonObject pack = null;
            for (JsonElement e : packages) {
                if (e.getAsJsonObject().get("packageId").getAsString().equals(r.get("udf2"))) pack = e.getAsJsonObject();
            }
            if (pack == null) return fail("Unknown package");
            if (r.get("paymentId").isEmpty()) return fail("Payment not found");
            // Only a paid gateway result for a payment this server issued a hash for.
            if (!"success".equals(r.get("status")) || !r.get("hash").equals(paymentHashes.get(r.get("txnid"))))
                return fail("Payment not verified");
            paymentHashes.remove(r.get("txnid"));
            LocalDate today = LocalDate.now();
            LocalDate from = isPremium(u) ? u.subscriptionEnd.plusDays(1) : today;
            if (!isPremium(u)) u.subscriptionStart = today;
            u.subscriptionEnd = from.plusDays(pack.get("days").getAsInt() - 1);
            Map<String, String> record = new LinkedHashMap<>(r.params);
            record.put("end", u.subscriptionEnd.toString());
            subscriptions.add(record);
            Map<String, Object> m = ok("You are premium until " + u.subscriptionEnd);
            m.put("paymentId", r.get("paymentId"));
            return m;
        });
    }

    // ---------------------------------------------------------------- users

    interface Test {
        boolean of(User u);
    }

    User find(Test test) {
        for (User u : users.values()) {
            if (test.of(u)) return u;
        }
        return null;
    }

    User create(int step) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.step = step;
        users.put(u.id, u);
        ChatAccounts.register(settings, u.id);
        return u;
    }

    Map<String, Object> signUpAnswer(User u, String message) {
        Map<String, Object> m = ok(message);
        m.put("userId", u.id);
        m.put("is_user_new", u.step < 3 ? "1" : "0");
        m.put("registration_step", String.valueOf(u.step));
        return m;
    }

    /** Makes a new OTP and "sends" it (SMS gateway stand-in: printed). Returns the mobile. */
    String sendOtp(User u) {
        int digits = settings.get("otp_digits").getAsInt();
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < digits; i++) otp.append(random.nextInt(10));
        u.otp = otp.toString();
        lastOtpByMobile.put(u.mobile, u.otp);
        System.out.println("[SMS to " + u.mobile + "] Your verification code is " + u.otp);
        return u.mobile;
    }

    String setPersonal(User u, Request r) {
        String sex = r.get("sex"), identity = r.get("sexual_identity"), marital = r.get("marital_status");
        if (!sex.matches("[01]") || !identity.matches("[012]") || !marital.matches("[01]")) {
            return "Please select appropriate options";
        }
        List<String> chosen = new ArrayList<>();
        for (String id : r.get("dating_interest").split("\\s*,\\s*")) {
            if (interestName(id) != null) chosen.add(id);
        }
        if (chosen.isEmpty()) return "Please select what you are looking for";
        u.sex = sex;
        u.identity = identity;
        u.marital = marital;
        u.interests = String.join(",", chosen);
        return null;
    }

    User locate(Request r) {
        User u = users.get(r.get("user_id"));
        if (u != null && !r.get("lat").isEmpty() && !r.get("lon").isEmpty()) {
            u.lat = Double.parseDouble(r.get("lat"));
            u.lon = Double.parseDouble(r.get("lon"));
        }
        return u;
    }

    /** Registered users with a location within u's distance, not yet liked or disliked, nearest first. */
    List<User> candidates(User u) {
        List<User> list = new ArrayList<>();
        if (u.lat == null) return list;
        double limit = number(u.matchKm, settings.get("default_match_km").getAsDouble());
        for (User other : users.values()) {
            if (other != u && other.step >= 5 && other.lat != null && !u.likes.containsKey(other.id)
                    && !u.dislikes.contains(other.id) && distance(u, other) <= limit) {
                list.add(other);
            }
        }
        list.sort((a, b) -> Double.compare(distance(u, a), distance(u, b)));
        return list;
    }

    Object swipe(Request r, boolean like) {
        User u = users.get(r.get("user_id"));
        if (u == null) return fail("User not found");
        String partnerId = r.get("partner_id");
        if (!like && adById(partnerId) != null) return ok("Sponsor skipped");
        if (users.get(partnerId) == null || partnerId.equals(u.id)) return fail("User not found");
        u.swipes.remove(partnerId);
        u.swipes.add(partnerId);
        if (!like) {
            u.likes.remove(partnerId);
            u.dislikes.add(partnerId);
            return ok("Disliked");
        }
        u.dislikes.remove(partnerId);
        u.likes.put(partnerId, LocalDateTime.now().format(TIME));
        return ok(users.get(partnerId).likes.containsKey(u.id) ? "It's a match!" : "Liked");
    }

    static double distance(User a, User b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static boolean isPremium(User u) {
        return u.subscriptionEnd != null && !LocalDate.now().isAfter(u.subscriptionEnd);
    }

    // ---------------------------------------------------------------- images

    boolean hasImage(Request r) {
        for (Upload file : r.files) {
            if (file.data.length > 0) return true;
        }
        return false;
    }

    Image store(User u, Upload file) throws IOException {
        String name = file.fileName == null ? "" : file.fileName;
        String ext = name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        Image image = newImage(u, ext);
        Files.write(imageDir.resolve(image.file), file.data);
        u.images.add(image);
        return image;
    }

    // A social account's photo: its image name redirects to the photo's URL.
    Image socialPhoto(User u, String url) {
        Image image = newImage(u, ".jpg");
        socialPhotos.put(image.file, url);
        u.images.add(image);
        return image;
    }

    Image newImage(User u, String ext) {
        Image image = new Image();
        image.id = String.valueOf(nextImageId++);
        image.file = "u" + u.id + "_" + image.id + ext;
        return image;
    }

    // The first image is the profile picture; a new one replaces it.
    void setProfilePicture(User u, Image image) throws IOException {
        u.images.remove(image);
        if (!u.images.isEmpty() && u.images.get(0) != image) {
            Image old = u.images.remove(0);
            Files.deleteIfExists(imageDir.resolve(old.file));
            socialPhotos.remove(old.file);
        }
        u.images.add(0, image);
    }

    static String profileImage(User u) {
        return u.images.isEmpty() ? "" : u.images.get(0).file;
    }

    Map<String, Object> gallery(List<Image> images) {
        List<Object> list = new ArrayList<>();
        for (Image image : images) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", image.id);
            m.put("image", image.file);
            m.put("isSelected", false);
            list.add(m);
        }
        return list("UserGalleryData", list, null);
    }

    // ---------------------------------------------------------------- JSON of users and data

    /** The fields shared by profiles, match cards and map people (Model.MatchPerson). */
    Map<String, Object> person(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("name", u.name);
        m.put("emailId", u.email);
        m.put("age", u.birthDate.isEmpty() ? "" : String.valueOf(Period.between(LocalDate.parse(u.birthDate), LocalDate.now()).getYears()));
        m.put("profileImage", profileImage(u));
        m.put("city", u.cityId.isEmpty() ? "" : cityName(u.cityId));
        m.put("sex", "0".equals(u.sex) ? "Man" : "1".equals(u.sex) ? "Woman" : "");
        m.put("sexualIdentity", "0".equals(u.identity) ? "Straight" : "2".equals(u.identity) ? "Bisexual"
                : "1".equals(u.identity) ? ("1".equals(u.sex) ? "Lesbian" : "Gay") : "");
        m.put("maritalStatus", "0".equals(u.marital) ? "Single" : "1".equals(u.marital) ? "Married" : "");
        m.put("profession", u.profession);
        m.put("matchKm", u.matchKm);
        m.put("aboutMe", u.aboutMe);
        List<String> names = new ArrayList<>();
        for (String id : u.interests.split(",")) {
            if (interestName(id) != null) names.add(interestName(id));
        }
        m.put("Interest", String.join(",", names));
        return m;
    }

    /** Model.UserProfile */
    Map<String, Object> profile(User u) {
        Map<String, Object> m = person(u);
        m.put("ProfileImage", m.remove("profileImage"));
        List<Object> images = new ArrayList<>();
        for (Image image : u.images) images.add(Map.of("id", image.id, "img", image.file));
        m.put("Images", images);
        m.put("mobileNumber", u.mobile == null ? "" : u.mobile);
        m.put("isPremium", isPremium(u));
        m.put("subsciptionStartDate", u.subscriptionStart == null ? "" : u.subscriptionStart.toString());
        m.put("subscriptionEndDate", u.subscriptionEnd == null ? "" : u.subscriptionEnd.toString());
        return m;
    }

    /** Model.DatingMatchDetails of a user, with its distance from the asker. */
    Map<String, Object> matchCard(User other, User asker) {
        Map<String, Object> m = person(other);
        m.put("Distance", asker.lat == null || other.lat == null ? ""
                : String.format(java.util.Locale.US, "%.1f km away", distance(asker, other)));
        m.put("adUrl", "");
        m.put("isAd", "false");
        m.put("adDescription", "");
        return m;
    }

    /** Model.DatingMatchDetails of a sponsor entry. */
    static Map<String, Object> adCard(JsonObject ad) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : new String[]{"id", "name", "emailId", "age", "profileImage", "city", "sex", "sexualIdentity",
                "maritalStatus", "profession", "matchKm", "aboutMe", "Interest", "Distance", "adUrl", "adDescription"}) {
            m.put(key, ad.has(key) ? ad.get(key).getAsString() : "");
        }
        m.put("isAd", "true");
        return m;
    }

    JsonObject adById(String id) {
        for (JsonElement e : ads) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    Map<String, Object> placeList(String kind, String stateId) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : places.getAsJsonArray(kind)) {
            JsonObject p = e.getAsJsonObject();
            if (kind.equals("states") || p.get("state_id").getAsString().equals(stateId)) {
                list.add(Map.of("id", p.get("id").getAsString(), "name", p.get("name").getAsString()));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", list.isEmpty() ? 0 : 1);
        m.put("message", list.isEmpty() ? "Nothing found" : "");
        m.put(kind, list);
        return m;
    }

    String cityName(String id) {
        for (JsonElement e : places.getAsJsonArray("cities")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    String interestName(String id) {
        for (JsonElement e : interests) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    static double number(String text, double otherwise) {
        try {
            return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String max(String a, String b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    static String sha512(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
