// Part of the replacement backend server (see ApiServer): the in-memory tables that the areas share. A row
// is a map holding the fields that the app's beans read (Gson writes it as the JSON object the app parses);
// "id" is given on insert. Table names in use: see each area's class.
package com.calrefen.ci101.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Db {
    private final ApiServer server;
    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();

    Db(ApiServer server) {
        this.server = server;
    }

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    /** Adds a row (a copy of the given fields) with a new "id" and returns it. */
    public Map<String, Object> insert(String table, Map<String, Object> fields) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", server.nextId());
        row.putAll(fields);
        table(table).add(row);
        return row;
    }

    public Map<String, Object> find(String table, Object id) {
        for (Map<String, Object> r : table(table)) if (String.valueOf(r.get("id")).equals(String.valueOf(id))) return r;
        return null;
    }

    public List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
        return table(table).stream().filter(p).collect(Collectors.toList());
    }

    public boolean delete(String table, Object id) {
        return table(table).removeIf(r -> String.valueOf(r.get("id")).equals(String.valueOf(id)));
    }

    /** Builds a field map from key/value pairs. */
    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    /** One page of a list: the rows after the first "start" ones, at most "count". */
    public static <T> List<T> page(List<T> rows, int start, int count) {
        if (start >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList(Math.max(0, start), Math.min(rows.size(), Math.max(0, start) + count)));
    }
}
