/*
 * The stand-in server's data (seeded from fixture.json) and its answer for each path of the app,
 * computed from the data, the logged-in user and the request. A broken rule answers with the
 * status code its caller handles (see Refused).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class Store {
    private final JsonObject data;

    /** A request that breaks a rule; status is the code the server answers. */
    static final class Refused extends RuntimeException {
        final int status;

        Refused(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    Store(JsonObject data) {
        this.data = data;
    }

    synchronized String logins() {
        StringBuilder sb = new StringBuilder();
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            sb.append(u.get("username").getAsString()).append(" / ").append(u.get("password").getAsString())
                    .append(" (pay password ").append(u.get("paypassword").getAsString()).append(")\n");
        }
        return sb.toString();
    }

    /** The user of that name; 400 when there is none. */
    synchronized JsonObject user(String username) {
        JsonObject user = find("users", u -> str(u, "username").equals(username));
        if (user == null) {
            throw new Refused(400);
        }
        return user;
    }

    synchronized boolean passwordMatches(String username, String password) {
        JsonObject user = find("users", u -> str(u, "username").equals(username));
        return user != null && str(user, "password").equals(password);
    }

    StubServer.Reply file(String path) throws Exception {
        try (InputStream in = Store.class.getResourceAsStream("/server" + path)) {
            if (in == null) {
                throw new Refused(404);
            }
            return new StubServer.Reply(200, in.readAllBytes(), "image/png");
        }
    }

    synchronized StubServer.Reply answer(String username, String path, JsonObject rq) {
        JsonObject me = user(username);
        switch (path) {
        case "/file/lunbo/piclist": {
            JsonObject answer = new JsonObject();
            answer.add("picinfo", data.getAsJsonArray("pics"));
            return StubServer.Reply.json(answer.toString());
        }
        case "/api/goods/list":
            return page(goods(g -> matches(g, rq, me)), rq);
        case "/api/goods/allsearch":
            return all(goods(g -> str(g, "name").contains(str(rq, "goodname"))));
        case "/api/push/messagelistinfo":
            return page(list("messages"), rq);
        default:
            throw new Refused(404);
        }
    }

    /** A goods-list filter of PromoRq: region, new or used, types, price range, own or others'. */
    private static boolean matches(JsonObject good, JsonObject rq, JsonObject me) {
        for (String field : new String[] { "pro", "city", "area", "onetype", "twotype" }) {
            String wanted = str(rq, field);
            if (!wanted.isEmpty() && !wanted.equals("0") && !wanted.equals(str(good, field))) {
                return false;
            }
        }
        if (!str(rq, "type").isEmpty() && !str(rq, "type").equals(str(good, "type"))) {
            return false;
        }
        double price = Double.parseDouble(str(good, "sellPrice"));
        if (!str(rq, "price_min").isEmpty() && price < Double.parseDouble(str(rq, "price_min"))) {
            return false;
        }
        if (!str(rq, "price_max").isEmpty() && price > Double.parseDouble(str(rq, "price_max"))) {
            return false;
        }
        boolean mine = str(good, "user").equals(str(me, "username"));
        return str(rq, "form").isEmpty() || str(rq, "form").equals("0") == mine;
    }

    /** Goods as the lists read them (ShowGood and Good), with their owner's and region's names. */
    private List<JsonElement> goods(Predicate<JsonObject> filter) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("goods")) {
            JsonObject good = element.getAsJsonObject();
            if (filter.test(good)) {
                JsonObject row = good.deepCopy();
                JsonObject cz = user(str(good, "user"));
                row.addProperty("czname", str(cz, "nickname"));
                row.addProperty("czphone", str(cz, "phone"));
                out.add(row);
            }
        }
        return out;
    }

    /** One page of rows by the request's begin and sum; 400 when no row is left. */
    private static StubServer.Reply page(List<JsonElement> rows, JsonObject rq) {
        int begin = Integer.parseInt(str(rq, "begin").isEmpty() ? "0" : str(rq, "begin"));
        int sum = Integer.parseInt(str(rq, "sum").isEmpty() ? "10" : str(rq, "sum"));
        if (begin >= rows.size()) {
            throw new Refused(400);
        }
        return all(rows.subList(begin, Math.min(rows.size(), begin + sum)));
    }

    /** Every row; 400 when there is none. */
    private static StubServer.Reply all(List<JsonElement> rows) {
        if (rows.isEmpty()) {
            throw new Refused(400);
        }
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return StubServer.Reply.json(array.toString());
    }

    private List<JsonElement> list(String name) {
        List<JsonElement> out = new ArrayList<>();
        data.getAsJsonArray(name).forEach(out::add);
        return out;
    }

    private JsonObject find(String name, Predicate<JsonObject> filter) {
        for (JsonElement element : data.getAsJsonArray(name)) {
            if (filter.test(element.getAsJsonObject())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
