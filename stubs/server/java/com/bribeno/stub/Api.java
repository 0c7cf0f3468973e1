/*
 * Stand-in for the app's backend: one handler per path the app calls (WebMethod, NetworkApi), each
 * answering from the state earlier requests left in Db. Answers are always one JSON object with
 * "success" as a JSON boolean; "Token expired" appears only for a missing, unknown or foreign token.
 */
package com.bribeno.stub;

import com.bribeno.stub.Db.Like;
import com.bribeno.stub.Db.Match;
import com.bribeno.stub.Db.Msg;
import com.bribeno.stub.Db.Photo;
import com.bribeno.stub.Db.Prompt;
import com.bribeno.stub.Db.Unmatch;
import com.bribeno.stub.Db.User;
import com.bribeno.stub.StubServer.Part;
import com.bribeno.stub.StubServer.Req;

import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.bribeno.stub.Db.m;

final class Api {
    interface Handler { Object run(Req r) throws Exception; }

    private static final Set<String> OPEN = Set.of("user/register", "otp/generate", "otp/verify");
    private static final List<String> ACC_KEYS = List.of("profile_visibility", "push_notification", "matches_notification",
            "admires_notification", "likes_notification", "reminders_notification", "email_notification",
            "matches_email_notification", "admires_email_notification", "likes_email_notification", "reminders_email_notification");
    private static final long ELEVATE_MS = 30 * 60_000L;

    private final StubServer srv;
    private final Db db;
    private final Map<String, Handler> routes = new HashMap<>();

    Api(StubServer srv, Db db) {
        this.srv = srv;
        this.db = db;
        on("user/register", this::register);
        on("otp/generate", this::otpGenerate);
        on("otp/verify", this::otpVerify);
        on("user/add/login-history", this::loginHistory);
        on("user/logout", this::logout);
        on("account/deactivate", this::deactivate);
        on("user/details/getbyuserid", this::account);
        on("user/set/account", this::setAccount);
        on("user/link/fbaccount", this::linkFacebook);
        on("user/update-mobile", this::updateMobile);
        on("help-feedback", this::helpFeedback);
        on("get/country-list", this::countries);
        on("get/city", this::city);
        on("user/get/allotherdetails", r -> options(r, r.me.info));
        on("user/get/allotherpreferences", r -> options(r, r.me.prefs));
        on("user/get/question", this::questions);
        on("user/get/gender-extra-types", this::genders);
        on("user/get/profile-deactive-reason", r -> reasons("deactivate"));
        on("user/profile/report-reason-list", r -> reasons("report"));
        on("spotify/songlist", this::songs);
        on("spotify/search", this::songs);
        on("user/get/primimum/primimum-list", this::plans);
        on("user/get-my-profile", this::myProfile);
        on("user/update/profile-basic-info", this::basicInfo);
        on("user/update/image-list-order", r -> reorder(r.me.photos, r.s("image_id_list_order"), r.me));
        on("user/update/summary-list-order", r -> reorder(r.me.prompts, r.s("summary_id_list_order"), r.me));
        on("user/add-update/image-caption", this::imageCaption);
        on("user/add-update/profile-summary", this::profileSummary);
        on("user/delete/profile-summary", this::deleteSummary);
        on("user/set/about", this::setAbout);
        on("user/delete/about", this::deleteAbout);
        on("user/set/anthemsong", this::setAnthem);
        on("user/delete/anthemsong", this::deleteAnthem);
        on("user/update/user-preferences", this::preferences);
        on("user/premium/user-list", this::discover);
        on("user/add/normal-user-swipe", this::swipe);
        on("user/disappear", this::disappear);
        on("user/reset-disappear", this::resetDisappear);
        on("user/update/note-for-view-more-profile", this::moreProfiles);
        on("user/profile/add-reaction", this::reaction);
        on("user/profile/like-profile", this::like);
        on("user/profile/report", this::report);
        on("user/profile/get/match-user-list", this::matches);
        on("user/profile/slot/lock-unlock", this::lockSlot);
        on("user/profile/get-conversation-details", this::conversation);
        on("user/send/message", this::sendMessage);
        on("user/profile/send-we-meet", this::weMeet);
        on("user/profile/unmatch", this::unmatch);
        on("user/profile/get/unmatch-user-list", this::unmatches);
        on("user/profile/delete/unmatch-message", this::deleteUnmatch);
        on("user/track-notes", this::trackNotes);
        on("user/profile/get-elevate", this::elevate);
        on("user/report-details", this::reportDetails);
        on("user/set/notes-purchase", this::notesPurchase);
        on("user/set/primimum/primimum-user", this::premiumPurchase);
    }

    private void on(String path, Handler h) { routes.put(path, h); }

    /** The answer to a request, or null for an unknown path (HTTP 404). */
    Object answer(Req r) throws Exception {
        synchronized (db) {
            String p = r.path.replaceFirst("^api/v1/", "");
            if (p.matches("(.*/)?photos")) return graphPhotos(r, p);
            if (p.matches("(.*/)?me/media")) return instagramMedia(r);
            if (p.matches("(.*/)?oauth/access_token")) return instagramToken();
            Handler h = routes.get(p);
            if (h == null) return null;
            if (!OPEN.contains(p)) {
                String uid = db.tokens.get(r.token);
                if (uid == null || !r.s("user_id").isEmpty() && !r.s("user_id").equals(uid))
                    return m("success", false, "message", "Token expired", "errorCode", "401");
                r.me = db.user(uid);
                r.me.lastActive = System.currentTimeMillis();
                db.lastUser = uid;
            }
            return h.run(r);
        }
    }

    static Map<String, Object> ok(String message, Object... extra) {
        Map<String, Object> r = m("success", true, "message", message, "errorCode", "");
        r.putAll(m(extra));
        return r;
    }

    static Map<String, Object> fail(String message) { return m("success", false, "message", message, "errorCode", "400"); }

    private static String or(String v, String def) { return v.isEmpty() ? def : v; }

    /** The other user a request names (opposite_user_id or match_user_id), or null. */
    private User other(Req r) { return db.user(or(r.s("opposite_user_id"), r.s("match_user_id"))); }

    /** Seconds of an MP4/AAC file from its mvhd box, "0" when there is none. */
    static String duration(byte[] d) {
        for (int i = 0; i + 36 < d.length; i++) {
            if (d[i] != 'm' || d[i + 1] != 'v' || d[i + 2] != 'h' || d[i + 3] != 'd') continue;
            ByteBuffer b = ByteBuffer.wrap(d, i + 4, d.length - i - 4);
            boolean v1 = b.getInt() >>> 24 == 1;
            b.position(b.position() + (v1 ? 16 : 8));
            long scale = b.getInt() & 0xFFFFFFFFL, len = v1 ? b.getLong() : b.getInt() & 0xFFFFFFFFL;
            return scale == 0 ? "0" : String.valueOf(Math.round((double) len / scale));
        }
        return "0";
    }

    // ---- registration, session ----

    private Object register(Req r) {
        if (r.s("registration_type").equals("social_profile")) {
            String sid = r.s("social_media_profile_id"), email = r.s("email");
            User u = null;
            for (User x : db.users.values())
                if (!sid.isEmpty() && x.fbId.equals(sid) || !email.isEmpty() && x.email.equalsIgnoreCase(email)) u = x;
            if (u == null) {
                u = db.newUser("");
                u.info.put("name", r.s("name"));
                u.email = email;
            }
            u.social = or(r.s("social_media_type"), "facebook");
            u.fbId = sid;
            u.fbLinked = true;
            u.deviceToken = r.s("device_token");
            return login(u, "Logged in with Facebook");
        }
        String mobile = r.s("mobile");
        if (Db.digits(mobile).length() < 6) return fail("Please enter a valid mobile number");
        User u = db.byMobile(mobile);
        if (u == null) u = db.newUser(mobile);
        db.newOtp(u.mobile);
        return ok("OTP sent to " + u.mobile, "otp_sent", "yes", "user_details", db.loginUser(u));
    }

    private Map<String, Object> login(User u, String message) {
        return ok(message, "token", db.newToken(u), "user_details", db.loginUser(u), "notes_details", db.notes(u),
                "total_answer", db.totalAnswer(u));
    }

    private Object otpGenerate(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null || u.mobile.isEmpty()) return fail("User not found");
        db.newOtp(u.mobile);
        return ok("OTP sent again to " + u.mobile, "otp_sent", "yes", "user_details", db.loginUser(u));
    }

    private Object otpVerify(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null || !r.s("otp_code").equals(db.otps.get(Db.digits(u.mobile)))) return fail("Invalid OTP");
        u.deviceToken = r.s("device_token");
        return login(u, "Verified");
    }

    private Object loginHistory(Req r) {
        r.me.history.add(Db.utc(System.currentTimeMillis()) + " " + r.s("type") + " " + r.s("system_details"));
        return ok("Login history saved");
    }

    private Object logout(Req r) {
        db.tokens.remove(r.token);
        r.me.deviceToken = "";
        return ok("Logged out");
    }

    private Object deactivate(Req r) {
        db.delete(r.me);
        return ok("Your account has been deleted");
    }

    // ---- account ----

    private Object account(Req r) {
        User u = r.me;
        Map<String, Object> d = m("membership_status", Db.status(u), "mobile_number", u.mobile, "email_id", u.email,
                "social_media_type", u.social, "fb_linked", u.fbLinked, "facebook_profile_id", u.fbId);
        for (String k : ACC_KEYS) d.put(k, Db.flag(u, k));
        return ok("", "user_details", d);
    }

    private Object setAccount(Req r) {
        User u = r.me;
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            String k = e.getKey(), v = e.getValue().trim();
            if (k.equals("user_id") || k.equals("reason") || k.equals("token")) continue;
            if (k.equals("email_id")) {
                if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email address");
                for (User x : db.users.values()) if (x != u && x.email.equalsIgnoreCase(v)) return fail("This email address is already in use");
                u.email = v;
            } else if (ACC_KEYS.contains(k)) {
                u.acc.put(k, Boolean.parseBoolean(v));
                if (k.equals("profile_visibility")) u.hideReason = Boolean.parseBoolean(v) ? "" : r.s("reason");
            } else return fail("Unknown setting: " + k);
        }
        return ok("Updated successfully", "user_details", db.loginUser(u));
    }

    private Object linkFacebook(Req r) {
        User u = r.me;
        if (r.s("action_type").equals("link")) {
            u.fbId = r.s("fb_id");
            u.fbLinked = true;
            return ok("Facebook account linked");
        }
        if (u.mobile.isEmpty()) return fail("Add a mobile number before unlinking Facebook");
        u.fbLinked = false;
        u.fbId = "";
        return ok("Facebook account unlinked");
    }

    private Object updateMobile(Req r) {
        User u = r.me;
        String number = r.s("mobile_number");
        if (r.s("type").equals("verify")) {
            if (!Db.digits(number).equals(Db.digits(u.pendingMobile)) || !r.s("otp_code").equals(db.otps.get(Db.digits(number))))
                return fail("Invalid OTP");
            u.mobile = number;
            u.pendingMobile = "";
            return ok("Mobile number updated");
        }
        if (Db.digits(number).length() < 6) return fail("Please enter a valid mobile number");
        User owner = db.byMobile(number);
        if (owner != null && owner != u) return fail("This number is already registered");
        u.pendingMobile = number;
        db.newOtp(number);
        return ok("OTP sent to " + number);
    }

    private Object helpFeedback(Req r) throws Exception {
        List<String> images = new ArrayList<>();
        for (Part f : r.files) images.add(srv.save(f, "feedback"));
        db.feedback.add(Map.of("user_id", r.me.id, "type", r.s("type"), "email_id", r.s("email_id"), "message", r.s("message"),
                "images", String.join(",", images)));
        return ok("Thank you for your " + or(r.s("type"), "feedback"));
    }

    // ---- reference data ----

    private Object countries(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : db.countries)
            l.add(m("country_id", c.get("country_id"), "country_code", c.get("country_code"), "country_name", c.get("country_name"),
                    "list_order", l.size() + 1, "selected_country", c.get("country_id").equals(r.me.info.get("country_id")) ? "yes" : "no"));
        return ok("", "country_list", l);
    }

    private Object city(Req r) {
        Map<String, Object> c = db.country(r.s("country_id"));
        if (c == null) return fail("Please choose a country");
        String zip = r.s("zipcode").trim().toUpperCase();
        @SuppressWarnings("unchecked")
        Object city = ((Map<String, Object>) c.get("cities")).get(zip);
        String name = city == null ? "" : (String) city;
        return ok("", "city_name", name, "user_country_city_zipcode_details", m("country_id", c.get("country_id"),
                "country_code", c.get("country_code"), "country_name", c.get("country_name"), "city_name", name, "zipcode", zip));
    }

    private Object options(Req r, Map<String, String> chosen) {
        String type = r.s("type");
        if (!db.options.containsKey(type)) return fail("Unknown list: " + type);
        return ok("", "data", db.optionList(type, chosen.get(type + "_id"), false));
    }

    private Object questions(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String q : db.questions) l.add(m("question_id", "" + (l.size() + 1), "question_name", q, "is_active", "1", "list_order", l.size() + 1));
        return ok("", "question_list", l);
    }

    private Object genders(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String g : db.reasons.get("genders")) {
            String id = "" + (l.size() + 1);
            l.add(m("id", id, "gender_name", g, "is_selected", id.equals(r.me.info.get("other_gender_id"))));
        }
        return ok("", "genders", l);
    }

    private Object reasons(String kind) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String s : db.reasons.get(kind)) l.add(m("id", "" + (l.size() + 1), "name", s, "reason", s, "is_selected", false));
        return ok("", "reason_list", l);
    }

    private Object songs(Req r) {
        String q = r.s("song_name").trim().toLowerCase();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> s : db.songs) {
            if (!(s.get("song_name") + " " + s.get("artist_name")).toLowerCase().contains(q)) continue;
            Map<String, Object> song = new java.util.LinkedHashMap<>(s);
            song.put("song_preview_url", srv.url("uploads/anthems/" + s.get("song_id") + ".m4a"));
            song.put("thumbnail_images", List.of(m("url", srv.url("uploads/anthems/" + s.get("song_id") + ".png"), "height", "64")));
            song.put("is_playing", false);
            l.add(song);
        }
        return ok(l.isEmpty() ? "No songs found" : "", "songs", l);
    }

    private Object plans(Req r) {
        return ok("", "premium_last_date", Db.premium(r.me) ? Db.la(r.me.premiumUntil) : "",
                "premium_plan_list", db.plans.get("premium"), "notes_plan_list", db.plans.get("notes"));
    }

    // ---- own profile ----

    private Object myProfile(Req r) {
        User u = r.me;
        Map<String, Object> prefs = m("min_age_range", u.prefs.getOrDefault("min_age_range", "18"),
                "max_age_range", u.prefs.getOrDefault("max_age_range", "60"),
                "min_height_range", u.prefs.getOrDefault("min_height_range", "120"),
                "max_height_range", u.prefs.getOrDefault("max_height_range", "220"),
                "distance", u.prefs.getOrDefault("distance", "100"),
                "i_want_to_meet_name", u.prefs.getOrDefault("i_want_to_meet_name", u.prefs.getOrDefault("i_want_to_meet", "")));
        for (String type : db.options.keySet()) prefs.put(type, db.optionList(type, u.prefs.get(type + "_id"), true));
        return ok("", "personal_details", db.basic(u), "user_preferences", prefs, "image_details", db.photos(u, u),
                "summary_details", db.prompts(u, u), "anthem_song", db.anthem(u), "notes_details", db.notes(u),
                "total_answer", db.totalAnswer(u));
    }

    private Object basicInfo(Req r) {
        User u = r.me;
        if (r.p.containsKey("country_id") && db.country(r.s("country_id")) == null) return fail("Please choose a country");
        for (Map.Entry<String, String> e : r.p.entrySet())
            if (!e.getKey().equals("user_id") && !e.getKey().equals("token")) u.info.put(e.getKey(), e.getValue());
        String g = r.s("other_gender_id");
        if (!g.isEmpty() && !g.equals("0")) {
            List<String> genders = db.reasons.get("genders");
            int i = Integer.parseInt(g) - 1;
            if (i < 0 || i >= genders.size()) return fail("Please choose a gender");
            u.info.put("other_gender_name", genders.get(i));
        }
        return ok("Profile updated");
    }

    /** "id,position|id,position|": sorts the list by the given positions (others keep their order, after). */
    private <T> Object reorder(List<T> items, String order, User u) {
        Map<String, Integer> pos = new HashMap<>();
        for (String pair : order.split("\\|")) {
            String[] kv = pair.split(",");
            if (kv.length == 2) pos.put(kv[0].trim(), Integer.parseInt(kv[1].trim()));
        }
        items.sort(Comparator.comparingInt(x -> pos.getOrDefault(x instanceof Photo ? ((Photo) x).id : ((Prompt) x).id, Integer.MAX_VALUE)));
        return ok("Order updated", "default_profile_picture", db.avatar(u));
    }

    private Object imageCaption(Req r) throws Exception {
        User u = r.me;
        String id = r.s("image_id");
        Photo p = null;
        for (Photo x : u.photos) if (x.id.equals(id)) p = x;
        boolean deletePhoto = r.s("delete_photo").equals("yes"), deleteCaption = r.s("delete_caption").equals("yes");
        if (p == null && (!id.isEmpty() || deletePhoto || deleteCaption)) return fail("Photo not found");
        if (deletePhoto) {
            u.photos.remove(p);
            return ok("Photo deleted");
        }
        if (p != null && (deleteCaption || r.s("caption_type").equals("text") && r.s("caption_text_message").isEmpty())) {
            p.captionType = p.captionText = p.captionPath = p.captionName = "";
            p.captionDur = "0";
            if (deleteCaption) return ok("Caption deleted");
        }
        Part image = r.file("image_file"), original = r.file("original_image"), caption = r.file("caption_file");
        boolean added = p == null;
        if (added) {
            if (u.photos.size() >= Db.MAX_ITEMS) return fail("You can add up to " + Db.MAX_ITEMS + " photos");
            if (image == null) return fail("Please choose a photo");
            u.photos.add(p = new Photo(db.nextId()));
        }
        if (image != null) {
            p.path = p.original = srv.save(image, "profile-images");
            p.name = image.filename;
            p.type = or(r.s("image_type"), "photo");
            p.camera = Boolean.parseBoolean(r.s("is_camera_captured"));
        }
        if (original != null) p.original = srv.save(original, "profile-images");
        if (r.s("caption_type").equals("text") && !r.s("caption_text_message").isEmpty()) {
            p.captionType = "text";
            p.captionText = r.s("caption_text_message");
            p.captionPath = p.captionName = "";
            p.captionDur = "0";
        } else if (caption != null) {
            p.captionType = "audio";
            p.captionText = "";
            p.captionPath = srv.save(caption, "caption-audio");
            p.captionName = caption.filename;
            p.captionDur = duration(caption.data);
        }
        return ok(added ? "Photo added" : "Photo updated");
    }

    private Object profileSummary(Req r) throws Exception {
        User u = r.me;
        String id = r.s("summary_id");
        Prompt s = null;
        for (Prompt x : u.prompts) if (x.id.equals(id)) s = x;
        if (r.s("delete_answer").equals("yes")) {
            if (s == null) return fail("Answer not found");
            u.prompts.remove(s);
            return ok("Answer deleted", "data", m("summary_id_output", s.id, "output_msg", "Answer deleted"));
        }
        if (db.question(r.s("question_id")).isEmpty()) return fail("Please choose a question");
        Part audio = r.file("answer_file");
        boolean text = r.s("answer_type").equals("text");
        if (!text && audio == null) return fail("Please record your answer");
        if (s == null) {
            if (u.prompts.size() >= Db.MAX_ITEMS) return fail("You can answer up to " + Db.MAX_ITEMS + " prompts");
            u.prompts.add(s = new Prompt(db.nextId()));
        }
        s.questionId = r.s("question_id");
        s.type = text ? "text" : "audio";
        s.text = text ? r.s("text_answer") : "";
        s.path = text ? "" : srv.save(audio, "summary-audio");
        s.name = text ? "" : audio.filename;
        s.dur = text ? "0" : duration(audio.data);
        return ok("Answer saved", "data", m("summary_id_output", s.id, "output_msg", "Answer saved"));
    }

    private Object deleteSummary(Req r) {
        boolean removed = r.me.prompts.removeIf(x -> x.id.equals(r.s("summary_id")));
        return removed ? ok("Answer deleted") : fail("Answer not found");
    }

    private Object setAbout(Req r) throws Exception {
        Part f = r.file("about_file");
        if (f != null) {
            r.me.aboutPath = srv.save(f, "about-audio");
            r.me.aboutName = f.filename;
            r.me.aboutDur = duration(f.data);
        } else if (r.me.aboutPath.isEmpty()) return fail("Please record your voice");
        return ok("About me saved");
    }

    private Object deleteAbout(Req r) {
        r.me.aboutPath = r.me.aboutName = "";
        r.me.aboutDur = "0";
        return ok("About me removed");
    }

    private Object setAnthem(Req r) {
        if (r.s("song_id").isEmpty()) return fail("Please choose a song");
        r.me.anthem = new String[]{r.s("song_id"), r.s("song_url"), r.s("song_name"), r.s("artist_name")};
        return ok(r.s("song_name") + " is now your anthem");
    }

    private Object deleteAnthem(Req r) {
        if (r.me.anthem[0].isEmpty()) return fail("You have no anthem");
        r.me.anthem = new String[]{"", "", "", ""};
        return ok("Anthem removed");
    }

    private Object preferences(Req r) {
        for (Map.Entry<String, String> e : r.p.entrySet())
            if (!e.getKey().equals("user_id") && !e.getKey().equals("token")) r.me.prefs.put(e.getKey(), e.getValue());
        return ok("Preferences updated");
    }

    // ---- discovery, likes, reactions, reports ----

    private static int num(String s, int def) {
        try { return (int) Double.parseDouble(s); } catch (RuntimeException e) { return def; }
    }

    /** The DislikeModel flags that go with every discovery action. */
    private Object[] flags(User u) {
        long day = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        int likes = 0;
        for (Like l : db.likes) if (l.from.equals(u.id) && l.at >= day) likes++;
        return new Object[]{"swiped_on", !Db.premium(u), "total_slots_booked", db.freeSlots(u) <= 0,
                "diduct_notes", db.outOfSwipes(u), "total_today_likes", likes, "total_today_swipe", u.swipes};
    }

    private Object discover(Req r) {
        User u = r.me;
        long now = System.currentTimeMillis();
        int min = num(u.prefs.getOrDefault("min_age_range", "0"), 0), max = num(u.prefs.getOrDefault("max_age_range", "999"), 999);
        List<User> found = new ArrayList<>();
        for (User t : db.users.values()) {
            int age = num(t.info.getOrDefault("age", "0"), 0);
            if (t != u && Db.flag(t, "profile_visibility") && !t.photos.isEmpty() && !u.disappeared.contains(t.id)
                    && !u.blocked.contains(t.id) && db.matchOf(u, t) == null && (age == 0 || age >= min && age <= max)) found.add(t);
        }
        found.sort(Comparator.comparing((User t) -> db.lastLike(t, u, null) == null).thenComparing(t -> t.elevateUntil <= now));
        db.today(u);
        int room = Db.premium(u) ? found.size() : Math.max(0, Db.DAILY_SWIPES + u.extraSwipes - u.swipes);
        List<Map<String, Object>> cards = new ArrayList<>();
        for (User t : found.subList(0, Math.min(room, found.size()))) cards.add(db.card(t, u));
        Map<String, Object> a = ok("", flags(u));
        a.putAll(m("total_my_matches", db.matchesOf(u).size(), "notes_details", db.notes(u), "user_detail_list", cards));
        return a;
    }

    private Object swipe(Req r) {
        db.today(r.me);
        r.me.swipes++;
        return ok("Swipe counted", flags(r.me));
    }

    private Object disappear(Req r) {
        User t = other(r);
        if (t == null) return fail("User not found");
        r.me.disappeared.add(t.id);
        return ok("Profile removed from your list", flags(r.me));
    }

    private Object resetDisappear(Req r) {
        r.me.disappeared.clear();
        return ok("Discovery list reset");
    }

    private Object moreProfiles(Req r) {
        if (!db.spend(r.me, 5)) return fail("Not enough notes");
        db.today(r.me);
        r.me.extraSwipes += Db.DAILY_SWIPES;
        return ok("You can see more profiles now", "notes_details", db.notes(r.me));
    }

    private Object reaction(Req r) {
        User t = other(r);
        if (t == null) return fail("User not found");
        String type = or(r.s("type"), "about"), key = r.me.id + "|" + t.id + "|" + type + "|" + or(r.s("bio_id_image_id"), "0");
        if (or(r.s("emoji_id"), "0").equals("0")) db.reactions.remove(key);
        else db.reactions.put(key, r.s("emoji_id"));
        return ok("Reaction saved");
    }

    private Object like(Req r) {
        User u = r.me, t = other(r);
        if (t == null) return fail("User not found");
        if (db.matchOf(u, t) != null) return fail("You are already matched");
        if (db.lastLike(t, u, null) != null && db.freeSlots(u) <= 0) return fail("All your match slots are taken");
        String likeType = or(r.s("like_type"), "simple"), comments = r.s("comments");
        int cost = (likeType.equals("admire") ? 10 : likeType.equals("admire_more") ? 25 : 0)
                + (comments.isEmpty() || Db.premium(u) ? 0 : 5);
        if (!db.spend(u, cost)) return fail("You do not have enough notes");
        Match x = db.like(u, t, or(r.s("type"), "photo"), or(r.s("bio_id_image_id"), "0"), likeType, comments);
        return ok(x != null ? "It's a match!" : "Liked", flags(u));
    }

    private Object report(Req r) {
        User u = r.me, t = other(r);
        if (t == null) return fail("User not found");
        db.reports.add(Map.of("user_id", u.id, "opposite_user_id", t.id, "report_reason_id", r.s("report_reason_id"), "reason", r.s("reason")));
        u.blocked.add(t.id);
        t.blocked.add(u.id);
        db.matches.remove(db.matchOf(u, t));
        return ok("Thank you. We will review this profile.");
    }

    // ---- matches, slots, conversations ----

    /** Slot ids a new match may take: the unlocked ones, in order. */
    private List<String> openSlots(User u) {
        List<String> l = new ArrayList<>();
        for (int i = 1; i <= db.slots(u); i++) if (!u.lockedSlots.contains("" + i)) l.add("" + i);
        return l;
    }

    private Object matches(Req r) {
        User u = r.me;
        List<String> open = openSlots(u);
        List<Match> ms = db.matchesOf(u);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < ms.size(); i++) {
            Map<String, Object> row = db.card(db.user(Db.partner(ms.get(i), u)), u);
            String slot = i < open.size() ? open.get(i) : "" + (db.slots(u) + i + 1);
            row.putAll(m("slot_id", slot, "slot_name", "Slot " + slot, "is_locked", false));
            rows.add(row);
        }
        for (int i = 1; i <= db.slots(u); i++) {
            String slot = "" + i;
            if (open.indexOf(slot) < 0 || open.indexOf(slot) >= ms.size())
                rows.add(m("user_id", "", "slot_id", slot, "slot_name", "Slot " + slot, "is_locked", u.lockedSlots.contains(slot)));
        }
        int unmatched = 0;
        for (Unmatch x : db.unmatches) if (x.owner.equals(u.id)) unmatched++;
        return ok("", "is_unmatch_list_seen", u.unmatchSeen, "no_of_unmatch_users", "" + unmatched, "match_user_detail_list", rows);
    }

    private Object lockSlot(Req r) {
        User u = r.me;
        String slot = r.s("slot_id");
        if (num(slot, 0) < 1 || num(slot, 0) > db.slots(u)) return fail("Unknown slot");
        int index = openSlots(u).indexOf(slot);
        if (index >= 0 && index < db.matchesOf(u).size()) return fail("This slot holds a match");
        if (!u.lockedSlots.remove(slot)) u.lockedSlots.add(slot);
        return ok(u.lockedSlots.contains(slot) ? "Slot locked" : "Slot unlocked");
    }

    private List<Msg> between(User a, User b) {
        List<Msg> l = new ArrayList<>();
        for (Msg g : db.msgs) if (g.from.equals(a.id) && g.to.equals(b.id) || g.from.equals(b.id) && g.to.equals(a.id)) l.add(g);
        return l;
    }

    private Map<String, Object> message(Msg g, int number) {
        return m("message_id", g.id, "sender_user_id", g.from, "reciever_user_id", g.to,
                "match_profile_picture", db.users.containsKey(g.from) ? db.avatar(db.user(g.from)) : "",
                "message_type", g.type, "file_original_name", g.name, "file_full_path", g.path, "file_duration", g.dur,
                "created_on", Db.la(g.at), "is_deleted", "0", "is_seen", g.seen, "is_updated", true, "no_of_messages", number);
    }

    private Object conversation(Req r) {
        User u = r.me, t = other(r);
        Match x = t == null ? null : db.matchOf(u, t);
        if (x == null) return fail("You are not matched with this user");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Msg g : between(u, t)) {
            if (g.to.equals(u.id)) g.seen = true;
            list.add(message(g, list.size() + 1));
        }
        boolean mineIsA = x.a.equals(u.id);
        Map<String, Object> first = db.firstLike(mineIsA ? x.likeA : x.likeB, t, "me_");
        first.putAll(db.firstLike(mineIsA ? x.likeB : x.likeA, u, "other_"));
        return ok("", "conversation_counts", list.size(), "conversation_is_unlimited", x.unlimited ? "yes" : "no",
                "personal_details", db.card(t, u), "conversation_list", list, "my_first_likes", first);
    }

    private Object sendMessage(Req r) throws Exception {
        User u = r.me, t = other(r);
        Match x = t == null ? null : db.matchOf(u, t);
        if (x == null) return fail("You are not matched with this user");
        String type = or(r.s("message_type"), r.files.isEmpty() ? "audio" : r.files.get(0).name);
        Part f = r.file(type) != null ? r.file(type) : r.files.isEmpty() ? null : r.files.get(0);
        if (f == null) return fail("Please record a message");
        int count = between(u, t).size();
        if (!Db.premium(u) && !x.unlimited && count >= Db.FREE_MESSAGES)
            return fail("You have used your " + Db.FREE_MESSAGES + " free messages. Spend 10 notes to keep talking.");
        Msg g = db.addMessage(u, t, type, srv.save(f, "chat"), f.filename, duration(f.data));
        return ok("Message sent", "conversation_data", message(g, count + 1));
    }

    private Object weMeet(Req r) {
        User t = other(r);
        if (t == null) return fail("User not found");
        db.weMeet.add(Map.of("user_id", r.me.id, "match_user_id", t.id, "status", r.s("status")));
        db.push(t, "WE_MEET", r.me);
        return ok("Thanks for letting us know");
    }

    private Object unmatch(Req r) {
        User t = other(r);
        if (t == null || db.matchOf(r.me, t) == null) return fail("You are not matched with this user");
        db.unmatch(r.me, t, r.s("message"));
        return ok("Unmatched");
    }

    private Object unmatches(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Unmatch x : db.unmatches) {
            if (!x.owner.equals(r.me.id)) continue;
            Map<String, Object> row = db.users.containsKey(x.other) ? db.basic(db.user(x.other)) : m("user_id", x.other, "name", x.otherName);
            row.putAll(m("unmatch_date", Db.la(x.at), "unmatch_message", x.message, "message_id", x.id));
            rows.add(row);
        }
        r.me.unmatchSeen = true;
        return ok("", "unmatch_user_detail_list", rows);
    }

    private Object deleteUnmatch(Req r) {
        String id = r.s("message_id").equals("null") ? "" : r.s("message_id"), other = r.s("match_user_id");
        boolean removed = db.unmatches.removeIf(x -> x.owner.equals(r.me.id) && (!id.isEmpty() ? x.id.equals(id) : x.other.equals(other)));
        return removed ? ok("Deleted") : fail("Nothing to delete");
    }

    // ---- notes, premium, insights ----

    private Object trackNotes(Req r) {
        User u = r.me;
        String type = r.s("type");
        Match x = null;
        if (type.equals("message")) {
            User t = other(r);
            x = t == null ? null : db.matchOf(u, t);
            if (x == null) return fail("You are not matched with this user");
        } else if (!type.equals("elevate_profile") && !type.equals("report")) return fail("Unknown type: " + type);
        if (!db.spend(u, type.equals("elevate_profile") ? 50 : 10)) return fail("You do not have enough notes");
        long now = System.currentTimeMillis();
        if (x != null) x.unlimited = true;
        else if (type.equals("report")) u.insights = true;
        else u.elevateUntil = Math.max(now, u.elevateUntil) + ELEVATE_MS;
        return ok("Notes used", "notes_details", db.notes(u));
    }

    private Object elevate(Req r) {
        long left = Math.max(0, r.me.elevateUntil - System.currentTimeMillis()) / 1000;
        return ok("", "is_elevated", left > 0, "remaining_sec", left,
                "last_elevate_date", r.me.elevateUntil == 0 ? "" : Db.la(r.me.elevateUntil - ELEVATE_MS));
    }

    /** ReportDetails for an item of my profile ("" type = nothing). */
    private Map<String, Object> reportItem(User u, String type, String id, String emoji) {
        Map<String, Object> d = Db.rename(db.item(u, type, id), "", "likes_image_type=it likes_full_path=fp likes_original_name=fn "
                + "likes_image_caption_type=ct likes_caption_text=cx likes_caption_aduio_path=cp likes_caption_aduio=cn "
                + "likes_caption_audio_duration=cd bio_question_name=q bio_answer_type=at bio_text=tx bio_audio_path=ap "
                + "bio_audio_name=an bio_audio_duration=ad");
        d.putAll(m("reaction_on", type, "likes_on", type, "emoji_id", emoji));
        return d;
    }

    private Object reportDetails(Req r) {
        User u = r.me;
        Map<String, int[]> perItem = new HashMap<>();
        int[] total = new int[4];
        for (Map.Entry<String, String> e : db.reactions.entrySet()) {
            String[] k = e.getKey().split("\\|");
            int emoji = num(e.getValue(), 0);
            if (!k[1].equals(u.id) || emoji < 1 || emoji > 3) continue;
            total[emoji]++;
            perItem.computeIfAbsent(k[2] + "|" + k[3], x -> new int[4])[emoji]++;
        }
        Map<String, int[]> liked = new HashMap<>();
        for (Like l : db.likes) if (l.to.equals(u.id)) liked.computeIfAbsent(l.type + "|" + l.itemId, x -> new int[4])[0]++;
        int all = total[1] + total[2] + total[3];
        Map<String, Object> a = ok("", "is_allow_more_insights", u.insights || Db.premium(u) ? "yes" : "no",
                "reaction_per_details", m("reaction_1_per", all == 0 ? 0f : total[1] * 100f / all,
                        "reaction_2_per", all == 0 ? 0f : total[2] * 100f / all, "reaction_3_per", all == 0 ? 0f : total[3] * 100f / all));
        for (int e = 0; e <= 3; e++) {
            Map<String, int[]> counts = e == 0 ? liked : perItem;
            String best = null;
            for (Map.Entry<String, int[]> c : counts.entrySet())
                if (c.getValue()[e] > 0 && (best == null || c.getValue()[e] > counts.get(best)[e])) best = c.getKey();
            String[] k = best == null ? new String[]{"", ""} : best.split("\\|");
            a.put(e == 0 ? "most_like_details" : "reaction_" + e + "_details", reportItem(u, k[0], k[1], e == 0 || best == null ? "" : "" + e));
        }
        return a;
    }

    private Map<String, Object> plan(String kind, String idKey, String id) {
        for (Map<String, Object> p : db.plans.get(kind)) if (id.equals(p.get(idKey)) || id.equals(p.get("in_app_id"))) return p;
        return null;
    }

    private Object notesPurchase(Req r) {
        Map<String, Object> p = plan("notes", "notes_plan_id", r.s("notes_plan_id"));
        if (p == null) return fail("Unknown notes plan");
        if (r.s("payment_id").isEmpty()) return fail("Payment not found");
        if (db.payments.add("notes:" + r.s("payment_id"))) r.me.purchased += num((String) p.get("notes"), 0);
        return ok("Notes added to your balance", "notes_details", db.notes(r.me));
    }

    private Object premiumPurchase(Req r) {
        Map<String, Object> p = plan("premium", "premium_plan_id", r.s("premium_plan_id"));
        if (p == null) return fail("Unknown premium plan");
        if (r.s("payment_id").isEmpty()) return fail("Payment not found");
        if (db.payments.add("premium:" + r.s("payment_id")))
            r.me.premiumUntil = Db.plusMonths(Math.max(System.currentTimeMillis(), r.me.premiumUntil), ((Number) p.get("duration")).intValue());
        return ok("Welcome to Premium", "notes_details", db.notes(r.me));
    }

    // ---- Facebook Graph and Instagram calls (NetworkApi), answered from the signed-in user's photos ----

    private Map<String, Object> photoData(User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        if (u != null) for (Photo p : u.photos)
            l.add(m("id", p.id, "source", srv.url(p.path), "media_url", srv.url(p.path), "permalink", srv.url(p.path), "media_type", p.type.equals("video") ? "VIDEO" : "IMAGE"));
        return m("data", l);
    }

    private Object graphPhotos(Req r, String path) {
        User u = db.user(String.valueOf(db.tokens.get(r.token)));
        String fbId = path.replaceFirst("/?photos$", "").replaceFirst(".*/", "");
        for (User x : db.users.values()) if (u == null && !fbId.isEmpty() && x.fbId.equals(fbId)) u = x;
        return photoData(u != null ? u : db.user(db.lastUser));
    }

    private Object instagramToken() {
        String token = "ig" + db.nextId() + Long.toHexString(System.nanoTime());
        db.igTokens.put(token, db.lastUser);
        return m("access_token", token, "user_id", db.lastUser);
    }

    private Object instagramMedia(Req r) {
        return photoData(db.user(db.igTokens.getOrDefault(r.s("access_token"), db.lastUser)));
    }
}
