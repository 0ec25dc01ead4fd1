/*
 * Holds one page of an API list: its elements, the count and total the server reported (-1 when
 * absent), and the page's own link from _links.
 */
package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListHolder<T> {

    @SerializedName("count") public  int count = -1;
    @SerializedName("total") public int total = -1;
    /**
     * This field has no serialized name; ListHolderDeserializer fills it from the _embedded array.
     */
    public List<T> elements;


    @SerializedName("_links") public InnerObject links;

    public class InnerObject {
        @SerializedName("self") public Link self;

        public class  Link {
            @SerializedName("href") public String href;
        }
    }

    /**
     * Returns the page's self URL, or an empty string when any part of the link is missing.
     */
    public String getHmURI() {
        return links != null && links.self != null && links.self.href != null ? links.self.href : "";
    }
}
