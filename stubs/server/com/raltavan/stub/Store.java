// Stand-in server part: the in-memory store, named collections of records with new ids per collection.
package com.raltavan.stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public class Store {
    private final Map<String, TreeMap<Integer, Map<String, Object>>> cols = new HashMap<>();
    private final Map<String, Integer> seq = new HashMap<>();

    private TreeMap<Integer, Map<String, Object>> col(String name) {
        return cols.computeIfAbsent(name, k -> new TreeMap<>());
    }

    /** Stores the record under a new id (written into it as "id") and returns it. */
    public synchronized Map<String, Object> add(String col, Map<String, Object> rec) {
        int id = seq.merge(col, 1, Integer::sum);
        rec.put("id", id);
        col(col).put(id, rec);
        return rec;
    }

    public synchronized Map<String, Object> get(String col, Object id) {
        try {
            return id == null ? null : col(col).get(Integer.valueOf(String.valueOf(id)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public synchronized Map<String, Object> remove(String col, Object id) {
        Map<String, Object> rec = get(col, id);
        if (rec != null) col(col).remove(rec.get("id"));
        return rec;
    }

    /** Records of the collection in id order that pass the test. */
    public synchronized List<Map<String, Object>> find(String col, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> rec : col(col).values()) if (p.test(rec)) list.add(rec);
        return list;
    }

    public List<Map<String, Object>> all(String col) {
        return find(col, r -> true);
    }

    /** The first record whose key holds the value (compared as text), or null. */
    public Map<String, Object> first(String col, String key, Object value) {
        List<Map<String, Object>> list = find(col, r -> same(r.get(key), value));
        return list.isEmpty() ? null : list.get(0);
    }

    public static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** A record from key, value pairs. */
    public static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A posted text as JSON value: true/false as booleans, plain integers and decimals as numbers, else the text. */
    public static Object val(String s) {
        if (s == null) return null;
        if (s.equals("true") || s.equals("false")) return Boolean.valueOf(s);
        if (s.matches("-?(0|[1-9]\\d{0,8})")) return Integer.valueOf(s);
        if (s.matches("-?(0|[1-9]\\d{0,11})\\.\\d+")) return new BigDecimal(s);
        return s;
    }
}
