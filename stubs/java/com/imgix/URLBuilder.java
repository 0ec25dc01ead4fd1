// Stand-in for imgix-java's com.imgix.URLBuilder (no registry serves the version the app uses):
// builds an https image URL on the given domain with the parameters, sorted by key, as the query.
package com.imgix;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class URLBuilder {

    private final String domain;

    public URLBuilder(String domain) {
        if (domain == null || domain.isEmpty()) {
            throw new IllegalArgumentException("domain must be given");
        }
        this.domain = domain;
    }

    public String createURL(String path, Map<String, String> params) {
        StringBuilder url = new StringBuilder("https://").append(domain);
        if (path == null || !path.startsWith("/")) {
            url.append('/');
        }
        if (path != null) {
            url.append(path);
        }
        String separator = "?";
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            url.append(separator).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            separator = "&";
        }
        return url.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
