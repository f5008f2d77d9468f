/*
 * Reads JSON text into plain Java values and writes such values back as JSON text. A parser
 * instance holds the text and a cursor index i, and value() picks an object, array, string,
 * literal or number branch from the next character, each branch moving i past what it consumed.
 * parse() runs one value and then rejects anything but whitespace after it. Writing is a separate
 * static recursion: maps and iterables become objects and arrays, numbers and booleans print as
 * they are, null and non-finite doubles print as null, and anything else is quoted from its
 * toString.
 */
package com.telteno.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Small JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json j = new Json(text);
        Object v = j.value();
        j.ws();
        // After the value and any whitespace, the cursor must sit at the end, so "1 2" fails with
        // trailing text at 2.
        if (j.i != j.s.length()) throw j.error("trailing text");
        return v;
    }

    /** Parses a JSON object; an empty text gives an empty map. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(String text) {
        // Null or blank text gives an empty map without parsing, while a top-level array or scalar
        // throws.
        Object o = text == null || text.trim().isEmpty() ? new LinkedHashMap<>() : parse(text);
        if (!(o instanceof Map)) throw new IllegalArgumentException("JSON object expected");
        return (Map<String, Object>) o;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // A key left without a value is dropped, so map("a", 1, "b") gives {"a":1}; a key that is
        // not a String throws ClassCastException.
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private Object value() {
        ws();
        if (eat('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            // ws() always returns true, so it can sit in front of eat() only to skip whitespace
            // first.
            if (ws() && eat('}')) return m;
            do {
                ws();
                String k = string();
                if (ws() && !eat(':')) throw error("':' expected");
                // With a duplicate key, the later value replaces the earlier one but keeps the
                // first key's position in the LinkedHashMap.
                m.put(k, value());
            } while (ws() && eat(','));
            if (!eat('}')) throw error("'}' expected");
            return m;
        }
        if (eat('[')) {
            List<Object> l = new ArrayList<>();
            if (ws() && eat(']')) return l;
            do l.add(value()); while (ws() && eat(','));
            if (!eat(']')) throw error("']' expected");
            return l;
        }
        if (i < s.length() && s.charAt(i) == '"') return string();
        // String.valueOf turns the null element into "null", so the three literals are matched as
        // prefixes at the cursor.
        for (Object w : new Object[] {true, false, null})
            if (s.startsWith(String.valueOf(w), i)) {
                i += String.valueOf(w).length();
                return w;
            }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        if (n.isEmpty()) throw error("unexpected character");
        try {
            // Integers that fit a long become Long, while "1.5", "1e3" (1000.0) or an integer
            // beyond long range fall through to Double.
            return Long.parseLong(n);
        } catch (NumberFormatException e) {
            return Double.parseDouble(n);
        }
    }

    private String string() {
        if (!eat('"')) throw error("string expected");
        StringBuilder b = new StringBuilder();
        // The loop reads up to the closing quote; an unterminated string runs off the end and
        // throws StringIndexOutOfBoundsException.
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c != '\\') {
                b.append(c);
                continue;
            }
            char e = s.charAt(i++);
            if (e == 'u') {
                b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 4;
            } else {
                int k = "bfnrt".indexOf(e);
                // Escape letters b, f, n, r and t map by position to control characters; any other
                // escaped character, such as a quote, backslash or slash, stands for itself.
                b.append(k < 0 ? e : "\b\f\n\r\t".charAt(k));
            }
        }
        return b.toString();
    }

    private boolean eat(char c) {
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private boolean ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return true;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + i);
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map || v instanceof Iterable) {
            boolean isMap = v instanceof Map, first = true;
            b.append(isMap ? '{' : '[');
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (Iterable<?>) v) {
                if (!first) b.append(',');
                first = false;
                if (isMap) {
                    quote(b, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                    b.append(':');
                    o = ((Map.Entry<?, ?>) o).getValue();
                }
                write(b, o);
            }
            b.append(isMap ? '}' : ']');
        } else if (v == null || (v instanceof Double && (((Double) v).isNaN() || ((Double) v).isInfinite()))) {
            b.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            quote(b, v.toString());
        }
    }

    private static void quote(StringBuilder b, String t) {
        b.append('"');
        for (char c : t.toCharArray()) {
            int k = "\"\\\n\r\t".indexOf(c);
            if (k >= 0) b.append('\\').append("\"\\nrt".charAt(k));
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
