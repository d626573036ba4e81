// Stands in for the content side of the app's backend server: categories, channels, markets, seeds and videos from backend.json.
package com.calnorix.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only content of the stub backend. Seeds are derived from the data: one topic seed per
 * category, one country seed per entry of "countries" (label "CC\nll", or "WW" for the world) and
 * one market seed per market. A seed shares the uuid of the category, country entry or market it
 * stands for.
 */
class Catalog {

    static final String TOPIC = "topic";
    static final String COUNTRY = "country";
    static final String MARKET = "market";

    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> channels = new LinkedHashMap<>();
    final Map<String, JsonObject> markets = new LinkedHashMap<>();
    /** Seeds by uuid, each with its own "type" and the data entry it was made from in "source". */
    final Map<String, JsonObject> seeds = new LinkedHashMap<>();
    /** Newest first. */
    final List<JsonObject> videos = new ArrayList<>();
    final Map<String, JsonObject> videosByUuid = new LinkedHashMap<>();
    private final JsonArray ipLocations;

    Catalog(InputStream in) throws IOException {
        JsonObject data;
        try {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        index(data.getAsJsonArray("categories"), categories);
        index(data.getAsJsonArray("channels"), channels);
        index(data.getAsJsonArray("markets"), markets);
        ipLocations = data.getAsJsonArray("ipLocations");

        int order = 0;
        for (JsonObject category : categories.values()) {
            addSeed(category, TOPIC, str(category, "label"), ++order);
        }
        for (JsonElement e : data.getAsJsonArray("countries")) {
            JsonObject country = e.getAsJsonObject();
            String label = str(country, "language") == null ? str(country, "country")
                    : str(country, "country") + "\n" + str(country, "language");
            addSeed(country, COUNTRY, label, ++order);
        }
        for (JsonObject market : markets.values()) {
            addSeed(market, MARKET, str(market, "name"), ++order);
        }

        for (JsonElement e : data.getAsJsonArray("videos")) {
            videos.add(e.getAsJsonObject());
        }
        Collections.sort(videos, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject left, JsonObject right) {
                return Instant.parse(str(right, "date")).compareTo(Instant.parse(str(left, "date")));
            }
        });
        for (JsonObject video : videos) {
            videosByUuid.put(str(video, "uuid"), video);
        }
    }

    private static void index(JsonArray array, Map<String, JsonObject> into) {
        for (JsonElement e : array) {
            into.put(str(e.getAsJsonObject(), "uuid"), e.getAsJsonObject());
        }
    }

    private void addSeed(JsonObject source, String type, String label, int order) {
        JsonObject seed = new JsonObject();
        seed.addProperty("uuid", str(source, "uuid"));
        seed.addProperty("type", type);
        seed.addProperty("label", label);
        seed.addProperty("urlkey", label.toLowerCase().replaceAll("[^a-z0-9]+", "-"));
        seed.addProperty("preselect", source.has("preselect") && source.get("preselect").getAsBoolean());
        seed.addProperty("order", order);
        seed.add("source", source);
        seeds.put(str(source, "uuid"), seed);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- Views sent to the app ----

    JsonObject categoryJson(JsonObject category) {
        JsonObject out = new JsonObject();
        out.addProperty("uuid", str(category, "uuid"));
        out.addProperty("label", str(category, "label"));
        return out;
    }

    JsonObject marketJson(JsonObject market) {
        JsonObject out = new JsonObject();
        out.addProperty("uuid", str(market, "uuid"));
        out.addProperty("name", str(market, "name"));
        return out;
    }

    JsonObject channelJson(JsonObject channel) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"uuid", "name", "country", "language", "twitter"}) {
            out.add(key, channel.get(key));
        }
        JsonObject market = markets.get(str(channel, "market"));
        if (market != null) {
            out.add("market", marketJson(market));
        }
        return out;
    }

    JsonObject seedJson(JsonObject seed) {
        JsonObject out = seed.deepCopy();
        out.remove("source");
        return out;
    }

    JsonObject videoJson(JsonObject video) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"uuid", "urlkey", "title", "description", "date", "duration"}) {
            out.add(key, video.get(key));
        }
        out.add("channel", channelJson(channels.get(str(video, "channel"))));
        out.add("formats", video.get("formats").deepCopy());
        return out;
    }

    // ---- Queries ----

    boolean hasCategory(JsonObject video, Collection<String> categoryUuids) {
        for (JsonElement e : video.getAsJsonArray("categories")) {
            if (categoryUuids.contains(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A market matches a country and zip codes when its country is the same and one of its zip code prefixes starts a given code. Null means any. */
    boolean marketMatches(JsonObject market, String country, List<String> zipcodes) {
        if (country != null && !country.equalsIgnoreCase(str(market, "country"))) {
            return false;
        }
        if (zipcodes == null || zipcodes.isEmpty()) {
            return true;
        }
        for (JsonElement prefix : market.getAsJsonArray("zipcodes")) {
            for (String zipcode : zipcodes) {
                if (zipcode.trim().startsWith(prefix.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The ipLocations entry whose prefix starts the address, or null. */
    JsonObject ipLocation(String address) {
        for (JsonElement e : ipLocations) {
            if (address.startsWith(str(e.getAsJsonObject(), "prefix"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds to the given sets what choosing the seed means: a topic follows its category, a country its national channels, a market its local channels. */
    void follow(JsonObject seed, Collection<String> followedChannels, Collection<String> followedCategories) {
        JsonObject source = seed.getAsJsonObject("source");
        String type = str(seed, "type");
        if (TOPIC.equals(type)) {
            followedCategories.add(str(source, "uuid"));
            return;
        }
        for (JsonObject channel : channels.values()) {
            boolean match;
            if (MARKET.equals(type)) {
                match = str(source, "uuid").equals(str(channel, "market"));
            } else {
                match = str(channel, "market") == null
                        && str(source, "country").equals(str(channel, "country"))
                        && (str(source, "language") == null || str(source, "language").equals(str(channel, "language")));
            }
            if (match) {
                followedChannels.add(str(channel, "uuid"));
            }
        }
    }

    /** Seeds a new user starts with: the preselected ones and the country seed of their country and language. */
    List<JsonObject> defaultSeeds(String country, String language) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject seed : seeds.values()) {
            JsonObject source = seed.getAsJsonObject("source");
            boolean ownCountry = COUNTRY.equals(str(seed, "type")) && country != null
                    && country.equalsIgnoreCase(str(source, "country"))
                    && language != null && language.equalsIgnoreCase(str(source, "language"));
            if (seed.get("preselect").getAsBoolean() || ownCountry) {
                result.add(seed);
            }
        }
        return result;
    }
}
