/*
 * Stand-in for the app's backend: the in-memory state of StubServer, the option lists it loads from
 * the data directory, and the JSON shapes the app's models read.
 */
package com.bribeno.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Db {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static final int START_NOTES = 100, DAILY_SWIPES = 10, FREE_SLOTS = 3, PREMIUM_SLOTS = 6, MAX_ITEMS = 6, FREE_MESSAGES = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class User {
        public final String id;
        public String mobile = "", email = "", fbId = "", social = "", deviceToken = "", pendingMobile = "", hideReason = "";
        public boolean fbLinked, insights, unmatchSeen = true;
        /** profile-basic-info fields as sent; user-preferences as sent; set/account flags. */
        public final Map<String, String> info = new HashMap<>(), prefs = new HashMap<>();
        public final Map<String, Boolean> acc = new HashMap<>();
        public final List<Photo> photos = new ArrayList<>();
        public final List<Prompt> prompts = new ArrayList<>();
        public String aboutPath = "", aboutName = "", aboutDur = "0";
        public String[] anthem = {"", "", "", ""};
        public long registered = System.currentTimeMillis(), lastActive = registered, premiumUntil, elevateUntil;
        public int used, premiumNotes, purchased, swipes, extraSwipes;
        public String swipeDay = "";
        public final Set<String> disappeared = new HashSet<>(), blocked = new HashSet<>(), lockedSlots = new HashSet<>();
        public final List<String> history = new ArrayList<>();
        User(String id) { this.id = id; }
    }

    public static final class Photo {
        public final String id;
        public String type = "photo", path = "", original = "", name = "", captionType = "", captionText = "",
                captionPath = "", captionName = "", captionDur = "0";
        public boolean camera;
        Photo(String id) { this.id = id; }
    }

    public static final class Prompt {
        public final String id;
        public String questionId = "", type = "text", text = "", path = "", name = "", dur = "0";
        Prompt(String id) { this.id = id; }
    }

    public static final class Like {
        public String from, to, type, itemId, likeType, comments;
        public long at = System.currentTimeMillis();
    }

    public static final class Match {
        public String a, b;
        public long at = System.currentTimeMillis();
        public boolean unlimited;
        public Like likeA, likeB;
    }

    public static final class Msg {
        public String id, from, to, type, path, name, dur;
        public long at = System.currentTimeMillis();
        public boolean seen;
    }

    public static final class Unmatch {
        public String id, owner, other, otherName, message;
        public long at = System.currentTimeMillis();
    }

    final File dir;
    final Map<String, List<String>> options;
    final Map<String, List<String>> reasons;
    final List<String> questions;
    final List<Map<String, Object>> countries, songs;
    final Map<String, List<Map<String, Object>>> plans;

    public final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(), otps = new HashMap<>(), igTokens = new HashMap<>();
    public final List<Like> likes = new ArrayList<>();
    /** "from|to|type|item" to emoji id. */
    public final Map<String, String> reactions = new HashMap<>();
    public final List<Match> matches = new ArrayList<>();
    public final List<Msg> msgs = new ArrayList<>();
    public final List<Unmatch> unmatches = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>(), feedback = new ArrayList<>(), weMeet = new ArrayList<>();
    /** Would-be push notifications, "to:type:from". */
    public final List<String> pushes = new ArrayList<>();
    final Set<String> payments = new HashSet<>();
    String lastUser = "";
    private int seq;

    Db(File dir) {
        this.dir = dir;
        options = load("options.json", new TypeToken<LinkedHashMap<String, List<String>>>() { }.getType());
        reasons = load("reasons.json", new TypeToken<Map<String, List<String>>>() { }.getType());
        questions = load("questions.json", new TypeToken<List<String>>() { }.getType());
        countries = load("countries.json", new TypeToken<List<Map<String, Object>>>() { }.getType());
        songs = load("songs.json", new TypeToken<List<Map<String, Object>>>() { }.getType());
        plans = load("plans.json", new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
    }

    private <T> T load(String name, Type type) {
        try {
            return GSON.fromJson(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException("stub data missing: " + new File(dir, name), e);
        }
    }

    // ---- small helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    /** Wall-clock time in Los Angeles, in the pattern the app parses (it reads these as LA time). */
    static String la(long t) { return FMT.format(Instant.ofEpochMilli(t).atZone(ZoneId.of("America/Los_Angeles"))); }

    static String utc(long t) { return FMT.format(Instant.ofEpochMilli(t).atZone(ZoneOffset.UTC)); }

    static long plusMonths(long t, int months) {
        return Instant.ofEpochMilli(t).atZone(ZoneOffset.UTC).plusMonths(months).toInstant().toEpochMilli();
    }

    String nextId() { return String.valueOf(++seq); }

    public User user(String id) { return users.get(id); }

    User byMobile(String mobile) {
        for (User u : users.values()) if (!digits(mobile).isEmpty() && digits(u.mobile).equals(digits(mobile))) return u;
        return null;
    }

    User newUser(String mobile) {
        User u = new User(nextId());
        u.mobile = mobile;
        users.put(u.id, u);
        return u;
    }

    String newToken(User u) {
        String t = new java.math.BigInteger(128, RANDOM).toString(16);
        tokens.put(t, u.id);
        return t;
    }

    String newOtp(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        otps.put(digits(mobile), code);
        System.out.println("[stub-server] OTP for " + mobile + ": " + code);
        return code;
    }

    void push(User to, String type, User from) {
        pushes.add(to.id + ":" + type + ":" + from.id);
        System.out.println("[stub-server] push to " + to.id + ": " + type + " from " + from.id);
    }

    static boolean premium(User u) { return u.premiumUntil > System.currentTimeMillis(); }

    static String status(User u) { return premium(u) ? "premium_user" : "normal_user"; }

    int totalNotes(User u) { return START_NOTES + u.premiumNotes + u.purchased; }

    int remaining(User u) { return totalNotes(u) - u.used; }

    boolean spend(User u, int n) {
        if (remaining(u) < n) return false;
        u.used += n;
        return true;
    }

    /** Today's swipe counter, reset on a new (UTC) day. */
    void today(User u) {
        String d = LocalDate.now(ZoneOffset.UTC).toString();
        if (!d.equals(u.swipeDay)) { u.swipeDay = d; u.swipes = 0; u.extraSwipes = 0; }
    }

    boolean outOfSwipes(User u) { today(u); return !premium(u) && u.swipes >= DAILY_SWIPES + u.extraSwipes; }

    int slots(User u) { return premium(u) ? PREMIUM_SLOTS : FREE_SLOTS; }

    List<Match> matchesOf(User u) {
        List<Match> l = new ArrayList<>();
        for (Match x : matches) if (x.a.equals(u.id) || x.b.equals(u.id)) l.add(x);
        return l;
    }

    Match matchOf(User a, User b) {
        for (Match x : matchesOf(a)) if (x.a.equals(b.id) || x.b.equals(b.id)) return x;
        return null;
    }

    static String partner(Match x, User u) { return x.a.equals(u.id) ? x.b : x.a; }

    /** Slots not locked and not taken by a match. */
    int freeSlots(User u) {
        int open = 0;
        for (int i = 1; i <= slots(u); i++) if (!u.lockedSlots.contains(String.valueOf(i))) open++;
        return open - matchesOf(u).size();
    }

    Like lastLike(User from, User to, String type) {
        Like found = null;
        for (Like l : likes) if (l.from.equals(from.id) && l.to.equals(to.id) && (type == null || l.type.equals(type))) found = l;
        return found;
    }

    /** Records a like; when to had already liked from, they become a match, which is returned. */
    Match like(User from, User to, String type, String item, String likeType, String comments) {
        Like l = new Like();
        l.from = from.id; l.to = to.id; l.type = type; l.itemId = item; l.likeType = likeType; l.comments = comments;
        likes.add(l);
        Like back = lastLike(to, from, null);
        if (back == null || matchOf(from, to) != null) { push(to, "LIKE_PROFILE", from); return null; }
        Match x = new Match();
        x.a = from.id; x.b = to.id; x.likeA = l; x.likeB = back;
        matches.add(x);
        push(to, "USER_MATCHED", from);
        return x;
    }

    Msg addMessage(User from, User to, String type, String path, String name, String dur) {
        Msg x = new Msg();
        x.id = nextId(); x.from = from.id; x.to = to.id; x.type = type; x.path = path; x.name = name; x.dur = dur;
        msgs.add(x);
        push(to, "MESSAGE", from);
        return x;
    }

    void unmatch(User by, User other, String message) {
        matches.remove(matchOf(by, other));
        by.blocked.add(other.id);
        other.blocked.add(by.id);
        Unmatch x = new Unmatch();
        x.id = nextId(); x.owner = other.id; x.other = by.id; x.otherName = by.info.getOrDefault("name", ""); x.message = message;
        unmatches.add(x);
        other.unmatchSeen = false;
        push(other, "USER_UNMATCHED", by);
    }

    /** Removes a user and everything that ties others to them. */
    void delete(User u) {
        users.remove(u.id);
        tokens.values().removeIf(u.id::equals);
        matches.removeIf(x -> x.a.equals(u.id) || x.b.equals(u.id));
        likes.removeIf(l -> l.from.equals(u.id) || l.to.equals(u.id));
        msgs.removeIf(x -> x.from.equals(u.id) || x.to.equals(u.id));
        reactions.keySet().removeIf(k -> Arrays.asList(k.split("\\|")).subList(0, 2).contains(u.id));
    }

    // ---- JSON shapes ----

    Map<String, Object> notes(User u) {
        return m("total_notes", "" + totalNotes(u), "used_notes", "" + u.used, "premium_notes", "" + u.premiumNotes,
                "purchase_notes", "" + u.purchased, "remaining_notes", "" + remaining(u));
    }

    Map<String, Object> totalAnswer(User u) {
        int text = 0, voice = 0, basics = 0;
        for (Prompt s : u.prompts) if (s.type.equals("text")) text++; else voice++;
        for (String k : new String[]{"name", "gender", "age", "height", "city_name"})
            if (!u.info.getOrDefault(k, "0").matches("0?")) basics++;
        float pct = basics * 8 + Math.min(u.photos.size(), 6) * 5 + Math.min(text + voice, 3) * 10;
        return m("total_images", u.photos.size(), "total_text_answers", text, "total_voice_answers", voice, "app_percentage", pct);
    }

    String avatar(User u) { return u.photos.isEmpty() ? "" : u.photos.get(0).path; }

    Map<String, Object> loginUser(User u) {
        return m("user_id", u.id, "role_id", "2", "role_name", "user", "name", u.info.getOrDefault("name", ""),
                "age", u.info.getOrDefault("age", "0"), "date_of_birth", u.info.getOrDefault("date_of_birth", ""),
                "height", u.info.getOrDefault("height", "0"), "city_name", u.info.getOrDefault("city_name", ""),
                "email_id", u.email, "mobile_number", u.mobile, "gender", u.info.getOrDefault("gender", ""),
                "default_profile_picture", avatar(u), "registration_date", utc(u.registered),
                "membership_status", status(u), "profile_visibility", flag(u, "profile_visibility"),
                "is_unmatched_users", !u.unmatchSeen, "is_register_with_social_media", !u.social.isEmpty());
    }

    /** Account flags: notifications on by default, e-mail ones off, profile visible. */
    static boolean flag(User u, String key) { return u.acc.getOrDefault(key, !key.contains("email")); }

    Map<String, Object> country(String id) {
        for (Map<String, Object> c : countries) if (c.get("country_id").equals(id)) return c;
        return null;
    }

    /** Options of a list type with is_selected from the comma-separated ids; only the selected ones if onlySelected. */
    List<Map<String, Object>> optionList(String type, String ids, boolean onlySelected) {
        List<String> sel = Arrays.asList(String.valueOf(ids).split(","));
        List<Map<String, Object>> l = new ArrayList<>();
        List<String> names = options.getOrDefault(type, List.of());
        for (int i = 0; i < names.size(); i++) {
            boolean s = sel.contains(String.valueOf(i + 1));
            if (s || !onlySelected) l.add(m("id", String.valueOf(i + 1), "name", names.get(i), "is_selected", s));
        }
        return l;
    }

    /** BasicProfileInfo (and the profile part of DiscoverDetails). */
    Map<String, Object> basic(User u) {
        Map<String, String> i = u.info;
        Map<String, Object> c = country(i.get("country_id"));
        Map<String, Object> b = m("user_id", u.id, "role_id", "2", "role_name", "user", "membership_status", status(u),
                "name", i.getOrDefault("name", ""), "email_id", u.email, "mobile_number", u.mobile,
                "gender", i.getOrDefault("gender", ""), "other_gender_name", i.getOrDefault("other_gender_name", ""),
                "other_gender_id", i.getOrDefault("other_gender_id", "0"), "age", i.getOrDefault("age", "0"),
                "date_of_birth", i.getOrDefault("date_of_birth", ""), "height", i.getOrDefault("height", "0"),
                "city_name", i.getOrDefault("city_name", ""), "zipcode", i.getOrDefault("zipcode", ""),
                "country_id", c == null ? "" : c.get("country_id"), "country_code", c == null ? "" : c.get("country_code"),
                "country_name", c == null ? "" : c.get("country_name"), "occupation", i.getOrDefault("occupation", ""),
                "gender_visibility", !"false".equals(i.get("gender_visibility")),
                "occupation_visibility", !"false".equals(i.get("occupation_visibility")));
        for (String type : options.keySet()) {
            List<Map<String, Object>> sel = optionList(type, i.get(type + "_id"), true);
            List<String> names = new ArrayList<>();
            for (Map<String, Object> o : sel) names.add((String) o.get("name"));
            b.put(type + "_name", String.join(", ", names));
            b.put(type + "_visibility", !"false".equals(i.get(type + "_visibility")));
            if (type.equals("looking_for") || type.equals("ethnicity")) {
                b.put(type, sel);
                b.put(type + "_all", sel.size() == options.get(type).size());
            }
        }
        int started = 0, all = 0;
        for (Match x : matchesOf(u)) {
            for (Msg g : msgs) if (g.from.equals(u.id) && g.to.equals(partner(x, u)) || g.to.equals(u.id) && g.from.equals(partner(x, u))) {
                all++;
                if (g.from.equals(u.id)) started++;
                break;
            }
        }
        long days = (System.currentTimeMillis() - u.lastActive) / 86_400_000L;
        b.putAll(m("fb_linked", "" + u.fbLinked, "facebook_profile_id", u.fbId,
                "profile_visibility", "" + flag(u, "profile_visibility"), "push_notification", "" + flag(u, "push_notification"),
                "email_notification", "" + flag(u, "email_notification"), "default_profile_picture", avatar(u),
                "about_audio_original_name", u.aboutName, "about_audio_full_path", u.aboutPath, "about_audio_duration", u.aboutDur,
                "start_conversation", "" + (all == 0 ? 0 : started * 100 / all),
                "recently_active", days == 0 ? "Today" : days == 1 ? "Yesterday" : days + " days ago",
                "responce_time", "0", "last_login_date", la(u.lastActive)));
        return b;
    }

    String reaction(User from, User to, String type, String id) {
        return reactions.getOrDefault(from.id + "|" + to.id + "|" + type + "|" + id, "0");
    }

    boolean liked(User from, User to, String type, String id) {
        for (Like l : likes) if (l.from.equals(from.id) && l.to.equals(to.id) && l.type.equals(type) && l.itemId.equals(id)) return true;
        return false;
    }

    /** ImageListModel; the emoji and like flags are the viewer's on this photo. */
    Map<String, Object> photo(Photo p, User owner, User viewer) {
        return m("image_id", p.id, "image_type", p.type, "image_full_path", p.path, "original_image_full_path", p.original,
                "image_original_name", p.name, "caption_type", p.captionType, "caption_text_message", p.captionText,
                "caption_audio_message_full_path", p.captionPath, "caption_audio_original_name", p.captionName,
                "caption_audio_duration", p.captionDur, "list_order", "" + (owner.photos.indexOf(p) + 1),
                "image_emoji_id", reaction(viewer, owner, "photo", p.id),
                "is_photo_liked", liked(viewer, owner, "photo", p.id) ? "yes" : "no",
                "is_camera_captured", p.camera, "is_selected", false, "is_local", false);
    }

    String question(String id) {
        try { return questions.get(Integer.parseInt(id) - 1); } catch (RuntimeException e) { return ""; }
    }

    /** SummaryListModel; reaction and like flags are the viewer's on this answer. */
    Map<String, Object> prompt(Prompt s, User owner, User viewer) {
        return m("summary_id", s.id, "question_id", s.questionId, "question_name", question(s.questionId),
                "answer_type", s.type, "text_answer", s.text, "audio_answer_full_path", s.path,
                "audio_answer_original_name", s.name, "list_order", "" + (owner.prompts.indexOf(s) + 1),
                "caption_audio_duration", s.dur, "audio_answer_duration", s.dur,
                "is_bio_reaction", reaction(viewer, owner, "bio", s.id),
                "is_bio_liked", liked(viewer, owner, "bio", s.id) ? "yes" : "no", "is_selected", false);
    }

    Map<String, Object> anthem(User u) {
        return m("song_id", u.anthem[0], "song_url", u.anthem[1], "song_name", u.anthem[2], "artist_name", u.anthem[3]);
    }

    List<Map<String, Object>> photos(User owner, User viewer) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Photo p : owner.photos) l.add(photo(p, owner, viewer));
        return l;
    }

    List<Map<String, Object>> prompts(User owner, User viewer) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Prompt s : owner.prompts) l.add(prompt(s, owner, viewer));
        return l;
    }

    Map<String, Object> lastMessage(User a, User b) {
        Msg last = null;
        for (Msg g : msgs) if (g.from.equals(a.id) && g.to.equals(b.id) || g.from.equals(b.id) && g.to.equals(a.id)) last = g;
        if (last == null) return m("message_id", "0", "is_seen", "0", "is_send", true);
        return m("message_id", last.id, "message_from_id", last.from, "message_type", last.type, "file_original_name", last.name,
                "file_full_path", last.path, "is_seen", last.seen ? "1" : "0", "created_on", utc(last.at), "is_send", true);
    }

    /** DiscoverDetails: t's full profile as the viewer sees it. */
    Map<String, Object> card(User t, User viewer) {
        Map<String, Object> b = basic(t);
        Like mine = lastLike(viewer, t, "about");
        Match x = matchOf(t, viewer);
        b.putAll(m("image_details", photos(t, viewer), "summary_details", prompts(t, viewer), "anthem_song", anthem(t),
                "profile_about_emoji_id", Integer.parseInt(reaction(viewer, t, "about", "0")),
                "is_profile_about_like", mine != null,
                "about_like_details", m("is_about_liked", mine != null ? "yes" : "no",
                        "about_like_type", mine == null ? "" : mine.likeType, "about_comments", mine == null ? "" : mine.comments),
                "my_profile_like_details", likeData(lastLike(t, viewer, null), viewer),
                "user_last_messages", lastMessage(t, viewer), "date_of_match", x == null ? "" : la(x.at)));
        return b;
    }

    /** The liked item on owner's profile in neutral keys (photo, prompt answer or about audio). */
    Map<String, String> item(User owner, String type, String id) {
        Map<String, String> c = new HashMap<>();
        for (String k : "it fp fn ct cx cp cn q at tx ap an lo bp bn".split(" ")) c.put(k, "");
        c.put("cd", "0"); c.put("ad", "0"); c.put("bd", "0"); c.put("id", id);
        for (Photo p : owner.photos) if (type.equals("photo") && p.id.equals(id)) {
            c.putAll(Map.of("it", p.type, "fp", p.path, "fn", p.name, "ct", p.captionType, "cx", p.captionText,
                    "cp", p.captionPath, "cn", p.captionName, "cd", p.captionDur, "lo", "" + (owner.photos.indexOf(p) + 1)));
        }
        for (Prompt s : owner.prompts) if (type.equals("bio") && s.id.equals(id)) {
            c.putAll(Map.of("q", question(s.questionId), "at", s.type, "tx", s.text, "ap", s.path, "an", s.name, "ad", s.dur,
                    "lo", "" + (owner.prompts.indexOf(s) + 1)));
        }
        if (!type.isEmpty() && !type.equals("photo") && !type.equals("bio")) {
            c.putAll(Map.of("at", "audio", "ap", owner.aboutPath, "an", owner.aboutName, "ad", owner.aboutDur,
                    "bp", owner.aboutPath, "bn", owner.aboutName, "bd", owner.aboutDur));
        }
        return c;
    }

    /** Copies item keys to model keys: spec is "modelKey=itemKey ...", each model key prefixed. */
    static Map<String, Object> rename(Map<String, String> item, String prefix, String spec) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String pair : spec.split(" ")) {
            String[] kv = pair.split("=");
            r.put(prefix + kv[0], item.get(kv[1]));
        }
        return r;
    }

    /** LikeDataModel: how like l (someone's like on me) looks, with my liked item. */
    Map<String, Object> likeData(Like l, User me) {
        Map<String, Object> r = rename(item(me, l == null ? "" : l.type, l == null ? "" : l.itemId), "",
                "likes_image_type=it likes_full_path=fp likes_full_name=fn likes_image_caption_type=ct likes_caption_text=cx "
                        + "likes_caption_aduio_path=cp likes_caption_aduio=cn likes_caption_audio_duration=cd bio_question_name=q "
                        + "bio_answer_type=at bio_text=tx bio_audio_path=ap bio_audio_name=an bio_audio_duration=ad "
                        + "about_audio_original_name=bn about_audio_full_path=bp about_audio_duration=bd");
        r.putAll(m("likes", l == null ? "" : l.type, "like_type", l == null ? "" : l.likeType, "latter", l == null ? "" : l.comments));
        return r;
    }

    /** FirstLikeDetails part for one side: l is that side's like, on owner's profile. */
    Map<String, Object> firstLike(Like l, User owner, String prefix) {
        Map<String, Object> r = rename(item(owner, l.type, l.itemId), prefix,
                "likes_full_path=fp likes_full_name=fn likes_image_caption_type=ct likes_caption_aduio_path=cp "
                        + "likes_caption_aduio=cn likes_caption_audio_duration=cd likes_caption_text=cx likes_bio_question_name=q "
                        + "likes_bio_answer_type=at likes_bio_audio_path=ap likes_bio_audio_name=an likes_bio_audio_duration=ad "
                        + "likes_bio_text=tx list_order=lo id=id");
        r.put(prefix + "likes_type", l.type);
        r.put(prefix + "likes_comments", l.comments);
        return r;
    }
}
