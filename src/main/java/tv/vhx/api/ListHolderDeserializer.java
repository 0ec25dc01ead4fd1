/*
 * Gson deserializer that builds a ListHolder from a paged response by copying count, total and
 * _links, then converting the first array under _embedded into models. For holders typed with
 * VHXListItem the array is mixed, and each child's type field picks VHXVideo or VHXCollection. For
 * any other type, the element class name is cut out of the generic type string and loaded by
 * reflection for each child.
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
import java.util.Map;
import java.util.Set;

import tv.vhx.model.BaseModel;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXVideo;

class ListHolderDeserializer implements JsonDeserializer<ListHolder<? extends BaseModel>> {

    private static final Gson gson = RestClient.getBaseGsonBuilder().create();

    @Override
    public ListHolder<? extends BaseModel> deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {
        JsonObject jo = je.getAsJsonObject();
        ListHolder holder = new ListHolder<>();
        if (jo.has("count"))
            holder.count = jo.get("count").getAsInt();
        if (jo.has("total"))
            holder.total = jo.get("total").getAsInt();

        if (jo.has("_links")) {
            holder.links = gson.fromJson(jo.get("_links"), ListHolder.InnerObject.class);
        }

        // The elements list is non-null even when the response has no _embedded, so callers can
        // iterate it directly.
        holder.elements = new ArrayList<>();

        if (jo.has("_embedded")) {
            Set<Map.Entry<String, JsonElement>> entries = jo.getAsJsonObject("_embedded").entrySet();
            // only the first embedded array is read
            for (Map.Entry<String, JsonElement> entry : entries) {
                if (entry.getValue().isJsonArray()) {
                    JsonArray jsonArray = entry.getValue().getAsJsonArray();
                    // type.toString() gives the generic signature, such as
                    // "tv.vhx.api.ListHolder<tv.vhx.model.VHXVideo>". The regex below keeps the
                    // text between the angle brackets, "tv.vhx.model.VHXVideo".
                    String elementClassName = type.toString();
                    boolean isListItem = type.toString().contains("tv.vhx.model.VHXListItem");
                    // element class name taken from the generic type argument
                    elementClassName = elementClassName.replaceAll("[^<]*<([^>]+)>", "$1");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject child = jsonArray.get(i).getAsJsonObject();
                        if (isListItem) {
                            String childType = child.get("type").getAsString();
                            switch (childType) {
                                // Skipped file entries also lower count and total, so the numbers
                                // follow the kept elements; for example, a total of 10 with 2
                                // files becomes 8.
                                case "file":
                                    holder.count--;
                                    holder.total--;
                                    break;
                                case "video":
                                    holder.elements.add(gson.fromJson(child, VHXVideo.class));
                                    break;
                                default:
                                    holder.elements.add(gson.fromJson(child, VHXCollection.class));
                                    break;
                            }
                        } else {
                            // A child whose class cannot be loaded or parsed is printed and
                            // skipped, and the rest of the array still loads.
                            try {
                                Class elementClass = Class.forName(elementClassName);
                                holder.elements.add(gson.fromJson(child, elementClass));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    break;

                }
            }
        }

        return holder;
    }

}
