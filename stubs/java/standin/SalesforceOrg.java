/*
 * Stand-in for a Salesforce org's REST API (no org can be had here). An HTTP server on 127.0.0.1
 * serving the records of a JSON data file ({"ObjectApiName": [record, ...], ...}, relationship
 * fields as nested objects) and answering just what the app sends: SOQL queries of the forms the
 * app writes, approval process actions and the Leaves Apex REST service. Changes live in memory
 * for the server's life. Numbers go out as the data file writes them.
 *
 * Run on its own: java standin.SalesforceOrg [port] [data file]
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SalesforceOrg {

    public static final String SAMPLE_DATA = "stubs/data/sample-org.json";

    private static final Pattern QUERY_PATH = Pattern.compile("/services/data/[^/]+/query/?");

    private final JsonObject data;
    private final HttpServer server;
    private int nextId = 1;

    private SalesforceOrg(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the org on 127.0.0.1; port 0 takes a free one. */
    public static SalesforceOrg start(int port, Path dataFile) throws IOException {
        SalesforceOrg org = new SalesforceOrg(port, dataFile);
        org.server.start();
        return org;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SalesforceOrg org = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Paths.get(args.length > 1 ? args[1] : SAMPLE_DATA));
        System.out.println("Salesforce org stand-in at " + org.url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            if (method.equals("GET") && QUERY_PATH.matcher(path).matches()) {
                String raw = exchange.getRequestURI().getRawQuery();
                if (raw == null || !raw.startsWith("q=")) {
                    throw new RequestException("MALFORMED_QUERY", "The query string has no q parameter");
                }
                JsonArray records = query(URLDecoder.decode(raw.substring(2), "UTF-8"));
                JsonObject reply = new JsonObject();
                reply.addProperty("totalSize", records.size());
                // done is always true and no nextRecordsUrl is sent, whereas Salesforce returns a
                // large result in batches, with done false and a nextRecordsUrl for the rest.
                reply.addProperty("done", true);
                reply.add("records", records);
                send(exchange, 200, reply);
            } else if (method.equals("POST") && path.equals("/services/data/v39.0/process/approvals")) {
                send(exchange, 200, approve(body(exchange)));
            } else if (method.equals("POST") && path.equals("/services/apexrest/Leaves")) {
                send(exchange, 200, leaves(body(exchange)));
            } else {
                throw new RequestException("NOT_FOUND", "The requested resource does not exist");
            }
        } catch (RequestException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            error.addProperty("errorCode", e.errorCode);
            JsonArray errors = new JsonArray();
            errors.add(error);
            send(exchange, e.errorCode.equals("NOT_FOUND") ? 404 : 400, errors);
        }
    }

    private static JsonObject body(HttpExchange exchange) throws RequestException {
        try {
            return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new RequestException("JSON_PARSER_ERROR", "The request body is not a JSON object");
        }
    }

    private static void send(HttpExchange exchange, int status, JsonElement reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- approvals and leave steps

    private JsonArray approve(JsonObject body) throws RequestException {
        JsonArray results = new JsonArray();
        for (JsonElement element : requests(body)) {
            JsonObject request = element.getAsJsonObject();
            String status = decision(text(request, "actionType"));
            String workItemId = text(request, "contextId");
            JsonObject workItem = find("ProcessInstanceWorkItem", workItemId);
            if (workItem == null) {
                throw new RequestException("INVALID_CROSS_REFERENCE_KEY", "Work item " + workItemId + " does not exist or is no longer pending");
            }
            records("ProcessInstanceWorkItem").remove(workItem);
            String instanceId = text(workItem.getAsJsonObject("ProcessInstance"), "Id");
            JsonObject instance = find("ProcessInstance", instanceId);
            if (instance != null) {
                instance.addProperty("Status", status);
                instance.addProperty("SystemModstamp", Instant.now().toString());
            }
            JsonObject step = new JsonObject();
            // Step Ids are a fixed prefix plus a counter, not the 15 or 18 character Ids that
            // Salesforce issues.
            step.addProperty("Id", "04h" + (nextId++));
            step.addProperty("ProcessInstanceId", instanceId);
            step.addProperty("ActorId", text(request, "contextActorId"));
            step.addProperty("StepStatus", status);
            step.addProperty("Comments", text(request, "comments"));
            step.addProperty("SystemModstamp", Instant.now().toString());
            records("ProcessInstanceStep").add(step);

            // Each result holds only success, instanceId, instanceStatus and errors; Salesforce's
            // approval result also lists actorIds, entityId and newWorkitemIds.
            JsonObject result = new JsonObject();
            result.addProperty("success", true);
            result.addProperty("instanceId", instanceId);
            result.addProperty("instanceStatus", status);
            result.add("errors", JsonNull.INSTANCE);
            results.add(result);
        }
        return results;
    }

    private JsonArray leaves(JsonObject body) throws RequestException {
        JsonArray results = new JsonArray();
        for (JsonElement element : requests(body)) {
            JsonObject request = element.getAsJsonObject();
            String status = decision(text(request, "STATUS"));
            String stepId = text(request, "stepID");
            JsonObject step = find("NSIBPM__Step__c", stepId);
            if (step == null) {
                throw new RequestException("INVALID_ID_FIELD", "Step " + stepId + " does not exist");
            }
            step.addProperty("NSIBPM__Step_Status__c", status);
            step.addProperty("SystemModstamp", Instant.now().toString());
            JsonElement serviceRequest = step.get("NSIBPM__SR__r");
            if (serviceRequest != null && serviceRequest.isJsonObject()) {
                serviceRequest.getAsJsonObject().addProperty("NSIBPM__External_Status_Name__c", status);
            }
            JsonObject result = new JsonObject();
            result.addProperty("success", true);
            result.addProperty("status", status);
            results.add(result);
        }
        return results;
    }

    private static JsonArray requests(JsonObject body) throws RequestException {
        JsonElement requests = body.get("requests");
        if (requests == null || !requests.isJsonArray()) {
            throw new RequestException("JSON_PARSER_ERROR", "The body has no requests array");
        }
        return requests.getAsJsonArray();
    }

    /**
     * Only Approve and Reject are known; the approvals resource also takes Submit, which here
     * gives INVALID_OPERATION.
     */
    private static String decision(String action) throws RequestException {
        if ("Approve".equals(action)) {
            return "Approved";
        } else if ("Reject".equals(action)) {
            return "Rejected";
        }
        throw new RequestException("INVALID_OPERATION", "Unknown action " + action);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private JsonObject find(String object, String id) {
        for (JsonObject record : records(object)) {
            if (id != null && id.equals(text(record, "Id"))) {
                return record;
            }
        }
        return null;
    }

    private List<JsonObject> records(String object) {
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(object)) {
                return new RecordList(entry.getValue().getAsJsonArray());
            }
        }
        // An object the data file lacks is added as an empty array, so a query on it returns no
        // records, where Salesforce rejects an unknown object with INVALID_TYPE.
        JsonArray created = new JsonArray();
        data.add(object, created);
        return new RecordList(created);
    }

    /** A JSON array of records seen as a list of objects. */
    private static class RecordList extends java.util.AbstractList<JsonObject> {
        final JsonArray array;

        RecordList(JsonArray array) {
            this.array = array;
        }

        public JsonObject get(int index) {
            return array.get(index).getAsJsonObject();
        }

        public int size() {
            return array.size();
        }

        public boolean add(JsonObject record) {
            array.add(record);
            return true;
        }

        public JsonObject remove(int index) {
            return array.remove(index).getAsJsonObject();
        }
    }

    // ---- SOQL

    private JsonArray query(String soql) throws RequestException {
        Parser parser = new Parser(soql);
        Query query = parser.query();
        parser.expectEnd();
        JsonArray result = new JsonArray();
        for (JsonObject record : run(query)) {
            // Records go out without the attributes object (type and url) that Salesforce puts on
            // each record of a query result.
            JsonObject out = new JsonObject();
            for (String[] field : query.fields) {
                project(record, field, out);
            }
            result.add(out);
        }
        return result;
    }

    private List<JsonObject> run(Query query) {
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject record : records(query.object)) {
            boolean all = true;
            for (Condition condition : query.conditions) {
                all &= condition.test(value(record, condition.field));
            }
            if (all) {
                matched.add(record);
            }
        }
        if (query.orderBy != null) {
            // Sorts ascending with nulls first, as SOQL does by default; DESC, NULLS LAST and more
            // than one sort field are not parsed.
            matched.sort(Comparator.comparing((JsonObject r) -> value(r, query.orderBy), SalesforceOrg::compare));
        }
        return matched;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        JsonPrimitive pa = a.getAsJsonPrimitive(), pb = b.getAsJsonPrimitive();
        if (pa.isNumber() && pb.isNumber()) {
            return new BigDecimal(pa.getAsString()).compareTo(new BigDecimal(pb.getAsString()));
        }
        return pa.getAsString().compareTo(pb.getAsString());
    }

    /** The value at a field path, or null where the record lacks it or holds null. */
    private static JsonElement value(JsonObject record, String[] path) {
        JsonElement current = record;
        for (String segment : path) {
            if (current == null || !current.isJsonObject()) {
                return null;
            }
            String key = key(current.getAsJsonObject(), segment);
            current = key == null ? null : current.getAsJsonObject().get(key);
            if (current != null && current.isJsonNull()) {
                return null;
            }
        }
        return current;
    }

    /** Copies the field at path from record into out, nesting dotted paths. */
    private static void project(JsonObject record, String[] path, JsonObject out) {
        JsonObject source = record;
        for (int i = 0; i < path.length; i++) {
            String key = key(source, path[i]);
            String name = key == null ? path[i] : key;
            // A field the record lacks comes back as null, at any depth of the path, where
            // Salesforce rejects a query that names a nonexistent field with INVALID_FIELD.
            JsonElement value = key == null ? JsonNull.INSTANCE : source.get(key);
            if (i == path.length - 1) {
                out.add(name, value);
                return;
            }
            if (!value.isJsonObject()) {
                if (!out.has(name)) {
                    out.add(name, JsonNull.INSTANCE);
                }
                return;
            }
            if (!out.has(name) || !out.get(name).isJsonObject()) {
                out.add(name, new JsonObject());
            }
            out = out.getAsJsonObject(name);
            source = value.getAsJsonObject();
        }
    }

    private static String key(JsonObject object, String name) {
        for (String key : object.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }

    private static class Query {
        final List<String[]> fields = new ArrayList<>();
        final List<Condition> conditions = new ArrayList<>();
        String object;
        String alias;
        String[] orderBy;
    }

    private static class Condition {
        final String[] field;
        final String operator;
        final Set<String> values;

        Condition(String[] field, String operator, Set<String> values) {
            this.field = field;
            this.operator = operator;
            this.values = values;
        }

        boolean test(JsonElement value) {
            String text = value == null || !value.isJsonPrimitive() ? null : value.getAsString();
            // The match is exact and case-sensitive on the value's text, while SOQL compares text
            // fields regardless of case. Values must be quoted literals, so numbers, booleans and
            // null, which SOQL writes unquoted, cannot be compared.
            boolean in = text != null && values.contains(text);
            return operator.equals("!=") ? !in : in;
        }
    }

    /** Reads the SOQL that the app writes; anything else is a MALFORMED_QUERY. */
    private class Parser {
        final List<String> tokens = new ArrayList<>();
        final List<Boolean> literal = new ArrayList<>();
        int position;

        Parser(String soql) throws RequestException {
            Matcher m = Pattern.compile("\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(!=|[=(),])|([A-Za-z0-9_.]+))").matcher(soql);
            int at = 0;
            while (at < soql.length()) {
                if (!m.find(at) || m.start() != at) {
                    if (soql.substring(at).trim().isEmpty()) {
                        break;
                    }
                    throw malformed("unexpected text at " + soql.substring(at).trim());
                }
                literal.add(m.group(1) != null);
                tokens.add(m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2) != null ? m.group(2) : m.group(3));
                at = m.end();
            }
        }

        RequestException malformed(String why) {
            return new RequestException("MALFORMED_QUERY", "MALFORMED_QUERY: " + why);
        }

        String peek() {
            return position < tokens.size() && !literal.get(position) ? tokens.get(position) : null;
        }

        boolean accept(String word) {
            if (word.equalsIgnoreCase(peek())) {
                position++;
                return true;
            }
            return false;
        }

        void expect(String word) throws RequestException {
            if (!accept(word)) {
                throw malformed("expected " + word);
            }
        }

        void expectEnd() throws RequestException {
            if (position != tokens.size()) {
                throw malformed("unexpected " + tokens.get(position));
            }
        }

        String name() throws RequestException {
            String name = peek();
            if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
                throw malformed("expected a name");
            }
            position++;
            return name;
        }

        String literal() throws RequestException {
            if (position >= tokens.size() || !literal.get(position)) {
                throw malformed("expected a quoted value");
            }
            return tokens.get(position++);
        }

        /**
         * Only SELECT fields FROM object, an optional alias, WHERE conditions joined by AND, and
         * ORDER BY one field are read. LIMIT, OR, functions and operators such as < or LIKE give
         * MALFORMED_QUERY here, though SOQL accepts them.
         */
        Query query() throws RequestException {
            Query query = new Query();
            expect("SELECT");
            List<String> fields = new ArrayList<>();
            do {
                fields.add(name());
            } while (accept(","));
            expect("FROM");
            query.object = name();
            String next = peek();
            if (next != null && !next.equalsIgnoreCase("WHERE") && !next.equalsIgnoreCase("ORDER") && !next.equals(")")) {
                query.alias = name();
            }
            for (String field : fields) {
                query.fields.add(path(query, field));
            }
            if (accept("WHERE")) {
                do {
                    query.conditions.add(condition(query));
                } while (accept("AND"));
            }
            if (accept("ORDER")) {
                expect("BY");
                query.orderBy = path(query, name());
            }
            return query;
        }

        Condition condition(Query query) throws RequestException {
            String[] field = path(query, name());
            if (accept("=") || accept("!=")) {
                Set<String> value = new HashSet<>();
                value.add(literal());
                return new Condition(field, tokens.get(position - 2), value);
            }
            expect("IN");
            expect("(");
            Set<String> values = new HashSet<>();
            if ("SELECT".equalsIgnoreCase(peek())) {
                Query inner = query();
                if (inner.fields.size() != 1) {
                    throw malformed("a semi-join selects one field");
                }
                for (JsonObject record : run(inner)) {
                    JsonElement value = value(record, inner.fields.get(0));
                    if (value != null && value.isJsonPrimitive()) {
                        values.add(value.getAsString());
                    }
                }
            } else {
                do {
                    values.add(literal());
                } while (accept(","));
            }
            expect(")");
            return new Condition(field, "=", values);
        }

        /** A field's path, less a first segment that names the object or its alias. */
        String[] path(Query query, String field) {
            String[] path = field.split("\\.");
            if (path.length > 1 && (path[0].equalsIgnoreCase(query.object) || path[0].equalsIgnoreCase(query.alias))) {
                String[] rest = new String[path.length - 1];
                System.arraycopy(path, 1, rest, 0, rest.length);
                return rest;
            }
            return path;
        }
    }

    private static class RequestException extends Exception {
        final String errorCode;

        RequestException(String errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }
}
