// Stands in for the app's REST backend: the in-memory records it keeps (users, rates, matches, files, discussions).
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {
    private Model() {}

    static final class User {
        final int id;
        String msisdn, socialKind = "none", instagram;
        String name, about, city;
        LocalDate birth;
        Integer sex;
        List<String> photos = new ArrayList<>(), interests = new ArrayList<>();
        Double lat, lon;
        // search settings
        int ageFrom = 18, ageTo = 28, distFrom = 0, distTo = 50_000;
        int[] searchSex;
        boolean invisible;
        final Map<String, Boolean> push = new LinkedHashMap<>();
        String os, pushToken, app, appVersion;
        int superLikes;
        String subStatus = "not_subscribed", subTariff, subType;
        String pendingMsisdn, pendingMsisdnCode, pendingSubscriptionCode;
        Instant lastConversation;
        /** the account's group in the discussions A/B test (served as is_conversation_enabled); every account is in it */
        boolean discussions = true;
        /** my rates of others, by their id */
        final Map<Integer, Rate> rates = new LinkedHashMap<>();
        /** my side of each match, by the other user's id */
        final Map<Integer, Match> matches = new LinkedHashMap<>();
        /** users I complained about (hidden both ways) */
        final Set<Integer> blocked = new HashSet<>();
        /** discussions and comments I complained about: on record, and still listed for me (the app keeps them on screen) */
        final Set<Integer> complainedConversations = new HashSet<>(), complainedComments = new HashSet<>();

        User(int id) { this.id = id; }

        boolean complete() { return name != null && birth != null && sex != null; }
    }

    static final class Rate {
        final String type; // like, dislike, superlike, delete (the user was put away after a complaint)
        final String message;
        final Instant time = Instant.now();
        Rate(String type, String message) { this.type = type; this.message = message; }
        boolean positive() { return type.equals("like") || type.equals("superlike"); }
    }

    static final class Match {
        final Instant time;
        boolean viewed;
        Match(Instant time) { this.time = time; }
    }

    static final class Complaint {
        final int from, about, reason;
        final String message;
        Complaint(int from, int about, int reason, String message) {
            this.from = from; this.about = about; this.reason = reason; this.message = message;
        }
    }

    static final class StoredFile {
        final int owner;
        final byte[] bytes;
        final String type;
        StoredFile(int owner, byte[] bytes, String type) { this.owner = owner; this.bytes = bytes; this.type = type; }
    }

    static final class Conversation {
        final int id, author;
        final double lat, lon;
        final String title, text;
        final Instant created = Instant.now();
        Instant updated = created;
        final Set<Integer> likers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        Conversation(int id, int author, double lat, double lon, String title, String text) {
            this.id = id; this.author = author; this.lat = lat; this.lon = lon; this.title = title; this.text = text;
        }
    }

    static final class Comment {
        final int id, conversation, author;
        final String text, recipientId;
        final Instant time = Instant.now();
        final Set<Integer> likers = new LinkedHashSet<>();
        Comment(int id, int conversation, int author, String text, String recipientId) {
            this.id = id; this.conversation = conversation; this.author = author; this.text = text; this.recipientId = recipientId;
        }
    }
}
