/*
 * Gson deserializer for list payloads that finds the array by walking the configured keys and
 * converts it to model objects. Mixed lists are built element by element from each entry's type
 * field; other lists are parsed in one call with the requested type. Along the way it records, in
 * a static list shared by all instances, each page URL whose _links has a non-null next href.
 * hasNext answers from that list.
 */
package tv.vhx.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tv.vhx.model.BaseModel;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXVideo;

class ListDeserializer implements JsonDeserializer<List<? extends BaseModel>> {
    private static final Gson gson = RestClient.getBaseGsonBuilder().create();
    /**
     * Shared across instances and calls; an entry is removed only when the same self URL is parsed
     * again.
     */
    private static final ArrayList<String> linksWithNext = new ArrayList<String>();
    private final String[] keys;
    private final boolean isMixed;

    public ListDeserializer(boolean isMixed, String[] keys) {
        this.isMixed = isMixed;
        this.keys = keys;
    }

    @Override
    public List<? extends BaseModel> deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {
        JsonObject object = je.getAsJsonObject();
        JsonArray array = null;
        // remember which pages have a "next" link
        if (object.has("_links")) {
            try {
                JsonObject links = object.getAsJsonObject("_links");
                String self = links.getAsJsonObject("self").get("href").getAsString();
                // The self URL is removed before checking next, so a page that loses its next link
                // drops out. If next is absent, the lookup throws after the removal and the page
                // counts as having none.
                linksWithNext.remove(self);
                JsonElement nextHref = links.getAsJsonObject("next").get("href");
                if (!nextHref.isJsonNull())
                    linksWithNext.add(self);
            } catch (Exception e) {
            }
        }
        // follow the keys down to the first array
        for (String key : keys) {
            // Keys are tried in order: an absent key is skipped, a key holding an object moves the
            // search into it, and the first array ends the walk. For example, keys
            // {"_embedded","items"} on {"_embedded":{"items":[...]}} step into _embedded and then
            // take items.
            if (object.has(key)) {
                if (object.get(key).isJsonArray()) {
                    array = object.getAsJsonArray(key);
                    break;
                } else {
                    object = object.getAsJsonObject(key);
                }
            }
        }
        List list = null;

        // In mixed mode, entries of type "file" are dropped, "video" becomes VHXVideo and any
        // other type becomes VHXCollection.
        if (isMixed) {
            list = new ArrayList();
            for (int i = 0; i < array.size(); i++) {
                String itemType = array.get(i).getAsJsonObject().get("type").getAsString();
                switch (itemType) {
                    case "file":
                        break;
                    case "video":
                        list.add(gson.fromJson(array.get(i), VHXVideo.class));
                        break;
                    default:
                        list.add(gson.fromJson(array.get(i), VHXCollection.class));
                        break;

                }
            }

        } else
            list = gson.fromJson(array, type);

        return list;
    }

    /**
     * True only if URL matches exactly a self href that was parsed earlier with a next link.
     */
    public static boolean hasNext(String URL) {
        return linksWithNext.contains(URL);
    }
}
