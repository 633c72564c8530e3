/*
 * Keeps an ordered list of name/value pairs and converts it to and from a URL query string. The
 * static parse splits an encoded query on '&', cuts each piece at its first '=', and URL-decodes
 * both sides as UTF-8. fromQuery wraps that list in a builder. Callers chain add and finish with
 * build or encode, which joins the URL-encoded pairs with '&'. A builder made from a list keeps
 * that same list object and appends to it.
 */
package com.pelderix.ads;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class QueryBuilder {
    // Matches '%' signs not followed by two hex digits, so they can be escaped before decoding
    private static final Pattern PERCENT_PATTERN = Pattern.compile("(?i)%(?![\\da-f]{2})");
    private List<Pair> pairs;

    public QueryBuilder() {
        this.pairs = new ArrayList();
    }

    public QueryBuilder(int capacity) {
        this.pairs = new ArrayList(capacity);
    }

    public QueryBuilder(List<Pair> pairs) {
        this.pairs = pairs;
    }

    public static List<Pair> parse(String encodedQuery) {
        // The -1 limit keeps empty pieces, so "a=1&" yields a second pair with an empty name.
        String[] parts = PERCENT_PATTERN.matcher(encodedQuery).replaceAll("%25").split("&", -1);
        List<Pair> pairs = new ArrayList(parts.length);
        for (String nameValue : parts) {
            String name = nameValue;
            String value = null;
            // 61 is '='. Only the first one splits, so "k=a=b" gives name "k" and value "a=b".
            int equals = nameValue.indexOf(61);
            if (equals != -1) {
                name = nameValue.substring(0, equals);
                value = nameValue.substring(equals + 1);
            }
            try {
                name = URLDecoder.decode(name, "UTF-8");
                if (value != null) {
                    value = URLDecoder.decode(value, "UTF-8");
                }
                // A piece with no '=' reaches Pair with a null value, which the Pair constructor
                // stores as an empty string.
                pairs.add(new Pair(name, value));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return pairs;
    }

    public static QueryBuilder fromQuery(String encodedQuery) {
        return new QueryBuilder(parse(encodedQuery));
    }

    public static String encodePairs(List<Pair> pairs, String charset) {
        try {
            StringBuilder sb = new StringBuilder();
            Iterator<Pair> it = pairs.iterator();
            while (it.hasNext()) {
                Pair pair = it.next();
                String encodedName = URLEncoder.encode(pair.name, charset);
                String encodedValue = URLEncoder.encode(pair.value, charset);
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encodedName);
                if (encodedValue != null) {
                    sb.append('=');
                    sb.append(encodedValue);
                }
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public QueryBuilder add(String name, Object value) {
        this.pairs.add(new Pair(name, value));
        return this;
    }

    public String build() {
        return encode("UTF-8");
    }

    public String encode(String charset) {
        return encodePairs(this.pairs, charset);
    }

    public static class Pair {
        public String name;
        public String value;

        public Pair(String name, Object value) {
            this.name = name;
            // Null becomes "", so a bare name such as "flag" that is parsed and rebuilt comes out
            // as "flag=".
            this.value = value == null ? "" : value.toString();
        }
    }
}
