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
    /** GoodsRs field names (goods/detail, create, edit) and the names the goods lists read. */
    private static final String[][] GOODS_RS = { { "goodname", "name" }, { "gooddescription", "description" },
            { "goodsell_price", "sellPrice" }, { "goodssupply_price", "supplyPrice" }, { "goodsfactory_price", "factoryPrice" },
            { "goodtype", "type" }, { "goodonetype", "onetype" }, { "goodtwotype", "twotype" }, { "goodprovince", "pro" },
            { "goodcity", "city" }, { "goodarea", "area" }, { "goodlat", "lat" }, { "goodlon", "lng" } };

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

    /** The product page the app's web view loads: the good, with links to the page's bridge. */
    synchronized StubServer.Reply page(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        JsonObject good = findOr400("goods", "good_id", id);
        JsonObject cz = user(str(good, "user"));
        String pics = str(good, "imgs").isEmpty() ? "[]" : "[\\'http://api.example" + str(good, "imgs") + "\\']";
        String html = "<html><head><meta charset=\"utf-8\"><title>" + str(good, "name") + "</title></head><body>"
                + "<h2>" + str(good, "name") + "</h2><p>￥" + str(good, "sellPrice") + "</p><p>" + str(good, "description") + "</p>"
                + "<p>仓主:" + str(cz, "nickname") + "</p>"
                + "<a id=\"call\" href=\"javascript:window.data.callPhone('" + str(cz, "phone") + "')\">电话</a> "
                + "<a id=\"map\" href=\"javascript:window.data.showMap('" + str(good, "lat") + "','" + str(good, "lng") + "')\">地图</a> "
                + "<a id=\"pics\" href=\"javascript:window.data.picShow2('" + pics + "','0')\">图片</a>"
                + "</body></html>";
        return new StubServer.Reply(200, html, "text/html; charset=utf-8");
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
        case "/api/goodprice/list":
            return all(list("prices"));
        case "/api/onegoodtypes/list":
            return all(list("onetypes"));
        case "/api/twogoodtypes/list":
            return all(filter("twotypes", t -> str(t, "onetypeid").equals(str(rq, "onetypeid"))));
        case "/api/goods/userretrieve":
            if (rq.has("numberorname")) {
                return all(goods(g -> mine(g, me) && (str(g, "goodnumber").equals(str(rq, "numberorname"))
                        || str(g, "name").contains(str(rq, "numberorname")))));
            }
            return page(goods(g -> mine(g, me)), rq);
        case "/api/goods/ownergoods":
            return page(goods(g -> mine(g, me) && str(g, "ownerid").equals(str(rq, "ownerid"))), rq);
        case "/api/goods/search":
            return all(goods(g -> mine(g, me) && str(g, "name").contains(str(rq, "goodname"))));
        case "/api/goods/delete":
            data.getAsJsonArray("goods").remove(mineOr400("goods", "good_id", str(rq, "goodid"), me));
            return ok();
        case "/api/goods/detail": {
            JsonObject good = mineOr400("goods", "good_id", str(rq, "goodid"), me);
            JsonObject answer = good.deepCopy();
            for (String[] pair : GOODS_RS) {
                answer.addProperty(pair[0], str(good, pair[1]));
            }
            answer.addProperty("ownername", str(findOr400("owners", "id", str(good, "ownerid")), "ownername"));
            answer.addProperty("goodonetypename", str(findOr400("onetypes", "id", str(good, "onetype")), "typename"));
            JsonObject two = find("twotypes", t -> str(t, "id").equals(str(good, "twotype")));
            answer.addProperty("goodtwotypename", two == null ? "" : str(two, "typename"));
            return StubServer.Reply.json(answer.toString());
        }
        case "/api/goods/create":
        case "/api/goods/edit": {
            if (str(rq, "goodname").isEmpty() || str(rq, "goodsell_price").isEmpty()) {
                throw new Refused(400);
            }
            JsonObject good;
            if (path.equals("/api/goods/edit")) {
                good = mineOr400("goods", "good_id", str(rq, "goodid"), me);
            } else {
                good = new JsonObject();
                int id = 1;
                for (JsonElement g : data.getAsJsonArray("goods")) {
                    id = Math.max(id, g.getAsJsonObject().get("good_id").getAsInt() + 1);
                }
                good.addProperty("good_id", id);
                good.addProperty("user", str(me, "username"));
                good.addProperty("imgs", "");
                good.addProperty("time", now());
                good.addProperty("goodnumber", String.format("G%04d", id));
                data.getAsJsonArray("goods").add(good);
            }
            for (java.util.Map.Entry<String, JsonElement> field : rq.entrySet()) {
                if (!field.getKey().equals("goodid") && !field.getKey().equals("goodnumber")) {
                    good.add(field.getKey(), field.getValue());
                }
            }
            for (String[] pair : GOODS_RS) {
                good.addProperty(pair[1], str(rq, pair[0]));
            }
            return ok();
        }
        case "/api/owner/create": {
            JsonObject owner = row("owners", me);
            for (String field : new String[] { "ownername", "ownerphone", "owneraddress", "province", "city", "area" }) {
                if (str(rq, field).isEmpty() && field.startsWith("owner")) {
                    throw new Refused(400);
                }
                owner.addProperty(field, str(rq, field));
            }
            return ok();
        }
        case "/api/owner/list": {
            List<JsonElement> owners = filter("owners", o -> mine(o, me) && (str(rq, "ownerid").isEmpty()
                    || str(o, "id").equals(str(rq, "ownerid"))) && (!rq.has("numberorname")
                    || str(o, "ownerphone").equals(str(rq, "numberorname")) || str(o, "ownername").contains(str(rq, "numberorname"))));
            return rq.has("numberorname") ? all(owners) : page(owners, rq);
        }
        case "/api/promo/balance": {
            JsonObject answer = new JsonObject();
            answer.addProperty("account", money(num(me, "account") + num(me, "frozen")));
            answer.addProperty("balance", money(num(me, "account")));
            answer.addProperty("lockaccount", money(num(me, "frozen")));
            answer.addProperty("username", str(me, "username"));
            return StubServer.Reply.json(answer.toString());
        }
        case "/api/promo/list":
            return page(list("promos"), rq);
        case "/api/promo/cart": {
            JsonObject promo = findOr400("promos", "promoId", str(rq, "promoid"));
            int amount = Integer.parseInt(str(rq, "amount"));
            if (amount < 5) {
                throw new Refused(400);
            }
            JsonObject line = row("carts", me);
            line.addProperty("promoId", str(promo, "promoId"));
            line.addProperty("amount", amount);
            return ok();
        }
        case "/api/promo/mycart": {
            List<JsonElement> lines = filter("carts", c -> mine(c, me));
            if (lines.isEmpty()) {
                throw new Refused(400);
            }
            JsonArray cart = new JsonArray();
            double total = 0;
            for (JsonElement element : lines) {
                JsonObject line = promoLine(element.getAsJsonObject());
                total += num(line, "price") * num(line, "amount");
                cart.add(line);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("allPrice", money(total));
            answer.add("cartAll", cart);
            return StubServer.Reply.json(answer.toString());
        }
        case "/api/promo/deloneofmycart":
            data.getAsJsonArray("carts").remove(mineOr400("carts", "id", str(rq, "cartid"), me));
            return ok();
        case "/api/promo/my": {
            List<JsonElement> lines = filter("carts", c -> mine(c, me));
            if (lines.isEmpty() || str(rq, "name").isEmpty() || str(rq, "phone").isEmpty() || str(rq, "address").isEmpty()) {
                throw new Refused(400);
            }
            JsonObject order = row("orders", me);
            JsonArray items = new JsonArray();
            double total = 0;
            StringBuilder names = new StringBuilder();
            for (JsonElement element : lines) {
                JsonObject line = promoLine(element.getAsJsonObject());
                total += num(line, "price") * num(line, "amount");
                names.append(names.length() > 0 ? "," : "").append(str(line, "promoName"));
                items.add(element);
                data.getAsJsonArray("carts").remove(element);
            }
            order.add("items", items);
            order.addProperty("promoname", names.toString());
            order.addProperty("price", money(total));
            order.addProperty("status", 0);
            order.addProperty("time", now());
            JsonObject answer = new JsonObject();
            answer.addProperty("orderid", str(order, "id"));
            return StubServer.Reply.json(answer.toString());
        }
        case "/api/promo/changetostock": {
            JsonObject order = mineOr400("orders", "id", str(rq, "orderid"), me);
            if (order.get("status").getAsInt() != 0) {
                throw new Refused(400);
            }
            payWith(me, str(rq, "password"), num(order, "price"));
            for (JsonElement item : order.getAsJsonArray("items")) {
                addStock(me, str(item.getAsJsonObject(), "promoId"), item.getAsJsonObject().get("amount").getAsInt());
            }
            order.addProperty("status", 3);
            return ok();
        }
        case "/api/promo/myorders":
            return page(filter("orders", o -> mine(o, me)), rq);
        case "/api/promo/receiptpromo": {
            JsonObject order = mineOr400("orders", "id", str(rq, "orderid"), me);
            if (order.get("status").getAsInt() != 3) {
                throw new Refused(400);
            }
            order.addProperty("status", 2);
            return ok();
        }
        case "/api/promo/mystock":
            return page(stock(me, false), rq);
        case "/api/promo/tansfer": {
            JsonObject item = mineOr400("stock", "id", str(rq, "myid"), me);
            int amount = Integer.parseInt(str(rq, "amount"));
            if (amount <= 0 || amount > item.get("amount").getAsInt()) {
                throw new Refused(400);
            }
            item.addProperty("amount", item.get("amount").getAsInt() - amount);
            JsonObject line = row("transfers", me);
            line.addProperty("promoId", str(item, "promoId"));
            line.addProperty("amount", amount);
            return ok();
        }
        case "/api/promo/tansferlist": {
            List<JsonElement> lines = new ArrayList<>();
            filter("transfers", t -> mine(t, me)).forEach(t -> lines.add(promoLine(t.getAsJsonObject())));
            return all(lines);
        }
        case "/api/promo/tansdelone": {
            JsonObject line = mineOr400("transfers", "id", str(rq, "tansferid"), me);
            addStock(me, str(line, "promoId"), line.get("amount").getAsInt());
            data.getAsJsonArray("transfers").remove(line);
            return ok();
        }
        case "/api/promo/totansfer": {
            JsonObject to = find("users", u -> str(u, "phone").equals(str(rq, "phone")) && str(u, "username").equals(str(rq, "username")));
            checkPayee(me, to, str(rq, "paypassword"));
            List<JsonElement> lines = filter("transfers", t -> mine(t, me));
            if (lines.isEmpty()) {
                throw new Refused(400);
            }
            for (JsonElement element : lines) {
                JsonObject line = promoLine(element.getAsJsonObject());
                addStock(to, str(element.getAsJsonObject(), "promoId"), element.getAsJsonObject().get("amount").getAsInt());
                bill(me, "2", "0", str(to, "username"), num(line, "price") * num(line, "amount"), str(line, "promoName"), str(line, "amount"));
                bill(to, "2", "1", str(me, "username"), num(line, "price") * num(line, "amount"), str(line, "promoName"), str(line, "amount"));
                data.getAsJsonArray("transfers").remove(element);
            }
            return ok();
        }
        case "/createbill": {
            JsonObject to = find("users", u -> str(u, "cznumber").equals(str(rq, "number")) && str(u, "nickname").equals(str(rq, "name")));
            checkPayee(me, to, str(rq, "paypassword"));
            double money = Double.parseDouble(str(rq, "money"));
            payWith(me, str(rq, "paypassword"), money);
            to.addProperty("account", num(to, "account") + money);
            bill(me, "0", "0", str(to, "nickname"), money, "", "");
            bill(to, "0", "1", str(me, "nickname"), money, "", "");
            return ok();
        }
        case "/billist": {
            List<JsonElement> bills = filter("bills", b -> mine(b, me) && str(b, "kind").equals(str(rq, "status")));
            return StubServer.Reply.json(bills.isEmpty() ? "[\"\"]" : array(bills).toString());
        }
        case "/czinfo": {
            JsonObject answer = new JsonObject();
            answer.addProperty("meuser", str(me, "username"));
            for (String field : new String[] { "cznumber", "nickname", "phone", "number", "level", "address", "area" }) {
                answer.addProperty(field, str(me, field));
            }
            return StubServer.Reply.json(answer.toString());
        }
        case "/editczinfo":
            for (String field : new String[] { "nickname", "phone", "address" }) {
                if (str(rq, field).isEmpty()) {
                    throw new Refused(400);
                }
                me.addProperty(field, str(rq, field));
            }
            return ok();
        case "/userchangepassword":
        case "/userchangepaypassword": {
            String field = path.equals("/userchangepassword") ? "password" : "paypassword";
            if (!str(me, field).equals(str(rq, "oldpassword"))) {
                throw new Refused(403);
            }
            if (str(rq, "password").length() < 6 || str(rq, "password").length() > 16) {
                throw new Refused(400);
            }
            me.addProperty(field, str(rq, "password"));
            return ok();
        }
        case "/api/customer/create": {
            double total = Double.parseDouble(str(rq, "allPrice"));
            if (find("customers", c -> str(c, "phone").equals(str(rq, "phone"))) != null) {
                throw new Refused(400);
            }
            if (total < 10 || total * 0.2 > num(me, "account")) {
                throw new Refused(424);
            }
            JsonObject customer = row("customers", me);
            for (String field : new String[] { "name", "phone", "address", "member_card", "password" }) {
                customer.addProperty(field, str(rq, field));
            }
            customer.addProperty("moneyorname", str(rq, "allPrice"));
            customer.addProperty("status", "0");
            customer.addProperty("create_date", now());
            JsonObject answer = new JsonObject();
            answer.addProperty("id", str(customer, "id"));
            return StubServer.Reply.json(answer.toString());
        }
        case "/api/salesrecord/create": {
            // the member by the number the app shows (its phone), or by the row id sent after registering one
            JsonObject customer = find("customers", c -> str(c, "phone").equals(str(rq, "customerid")) || str(c, "id").equals(str(rq, "customerid")));
            if (customer == null) {
                throw new Refused(400);
            }
            double total = Double.parseDouble(str(rq, "amount"));
            double commission = total * 0.2;
            if (total <= 0 || commission > num(me, "account")) {
                throw new Refused(424);
            }
            me.addProperty("account", num(me, "account") - commission);
            JsonObject sale = bill(me, "3", "0", str(customer, "name"), total, str(rq, "description"), str(rq, "count"));
            sale.addProperty("status", str(customer, "id"));
            JsonObject jc = new JsonObject();
            jc.addProperty("listsum", money(commission));
            sale.add("jclist", jc);
            JsonObject hyzc = new JsonObject();
            for (String field : new String[] { "name", "phone", "address" }) {
                hyzc.addProperty(field, str(customer, field));
            }
            sale.add("hyzc", hyzc);
            bill(me, "4", "0", "财务帐号", commission, str(rq, "description"), "");
            return ok();
        }
        case "/api/customer/regcusrecord":
            return all(filter("customers", c -> mine(c, me)));
        case "/regrecord":
            return all(filter("registrations", r -> mine(r, me)));
        case "/api/promo/whethereg": {
            List<JsonElement> mylist = stock(me, true);
            double cheapest = Double.MAX_VALUE;
            List<JsonElement> allist = new ArrayList<>();
            for (JsonElement promo : list("promos")) {
                cheapest = Math.min(cheapest, num(promo.getAsJsonObject(), "promoPrice"));
                allist.add(kuCun(promo.getAsJsonObject(), str(promo.getAsJsonObject(), "promoId"), str(promo.getAsJsonObject(), "promoPrice"), 0));
            }
            boolean pays = num(me, "account") >= cheapest;
            JsonObject answer = new JsonObject();
            answer.addProperty("status", mylist.isEmpty() ? (pays ? 2 : 0) : (pays ? 1 : 3));
            answer.addProperty("balance", money(num(me, "account")));
            answer.add("mylist", array(mylist));
            answer.add("allist", array(allist));
            return StubServer.Reply.json(answer.toString());
        }
        case "/userregister":
            return register(me, rq);
        default:
            throw new Refused(404);
        }
    }

    /** A new warehouse owner, paid from one stock item (status "0") or from the balance at an item's price (status "1"). */
    private StubServer.Reply register(JsonObject me, JsonObject rq) {
        if (find("users", u -> str(u, "phone").equals(str(rq, "phone"))) != null) {
            throw new Refused(400);
        }
        boolean fromStock = str(rq, "status").equals("0");
        String paid;
        if (fromStock) {
            JsonObject item = mineOr400("stock", "id", str(rq, "pro_id"), me);
            if (item.get("amount").getAsInt() < 1) {
                throw new Refused(424);
            }
            item.addProperty("amount", item.get("amount").getAsInt() - 1);
            paid = str(findOr400("promos", "promoId", str(item, "promoId")), "promoName");
        } else {
            JsonObject promo = findOr400("promos", "promoId", str(rq, "pro_id"));
            if (num(promo, "promoPrice") > num(me, "account")) {
                throw new Refused(424);
            }
            me.addProperty("account", num(me, "account") - num(promo, "promoPrice"));
            paid = str(promo, "promoPrice");
        }
        JsonObject user = new JsonObject();
        user.addProperty("cznumber", String.valueOf(100000 + data.getAsJsonArray("users").size() + 1));
        user.addProperty("username", str(user, "cznumber"));
        user.addProperty("password", str(rq, "password"));
        user.addProperty("paypassword", str(rq, "password"));
        for (String field : new String[] { "name", "phone", "address", "number" }) {
            user.addProperty(field.equals("name") ? "nickname" : field, str(rq, field));
        }
        user.addProperty("area", str(rq, "province") + " " + str(rq, "city") + " " + str(rq, "area"));
        user.addProperty("level", "0");
        user.addProperty("account", 0.0);
        user.addProperty("frozen", 0.0);
        data.getAsJsonArray("users").add(user);
        JsonObject record = row("registrations", me);
        record.addProperty("name", str(rq, "name"));
        record.addProperty("phone", str(rq, "phone"));
        record.addProperty("address", str(rq, "address"));
        record.addProperty("moneyorname", paid);
        record.addProperty("status", fromStock ? "1" : "0");
        record.addProperty("create_date", now());
        JsonObject bill = bill(me, "1", fromStock ? "1" : "0", str(rq, "name"), 0, "", "");
        bill.addProperty("listsum", str(rq, "name"));
        bill.addProperty("moneyorname", paid);
        JsonObject answer = new JsonObject();
        answer.addProperty("cznumber", str(user, "cznumber"));
        return StubServer.Reply.json(answer.toString());
    }

    /** The payee rules of a money or stock transfer: 400 unknown, 401 oneself, 415 banned, 421 wrong pay password. */
    private static void checkPayee(JsonObject me, JsonObject to, String payPassword) {
        if (to == null) {
            throw new Refused(400);
        }
        if (to == me) {
            throw new Refused(401);
        }
        if (to.has("banned") && to.get("banned").getAsBoolean()) {
            throw new Refused(415);
        }
        if (!str(me, "paypassword").equals(payPassword)) {
            throw new Refused(421);
        }
    }

    /** Takes money from the balance: 421 for a wrong pay password, 424 for too small a balance. */
    private static void payWith(JsonObject me, String payPassword, double money) {
        if (!str(me, "paypassword").equals(payPassword)) {
            throw new Refused(421);
        }
        if (money <= 0 || money > num(me, "account")) {
            throw new Refused(424);
        }
        me.addProperty("account", num(me, "account") - money);
    }

    /** Writes a bill of a kind (0 money, 1 registration, 2 stock, 3 sale, 4 commission); direction 0 out, 1 in. */
    private JsonObject bill(JsonObject user, String kind, String direction, String party, double sum, String promo, String count) {
        JsonObject bill = row("bills", user);
        bill.addProperty("kind", kind);
        bill.addProperty("listid", "B" + str(bill, "id"));
        bill.addProperty("liststatus", direction);
        bill.addProperty("status", direction);
        bill.addProperty("listpeple", party);
        bill.addProperty("listsum", money(sum));
        bill.addProperty("listpromoname", promo);
        bill.addProperty("listpromosum", count);
        bill.addProperty("listtime", now());
        return bill;
    }

    private void addStock(JsonObject user, String promoId, int amount) {
        JsonObject item = find("stock", s -> mine(s, user) && str(s, "promoId").equals(promoId));
        if (item == null) {
            item = row("stock", user);
            item.addProperty("promoId", promoId);
            item.addProperty("amount", 0);
        }
        item.addProperty("amount", item.get("amount").getAsInt() + amount);
    }

    /** The user's stock as MyKuCun rows; for registering, price holds the amount, as that screen reads it. */
    private List<JsonElement> stock(JsonObject me, boolean forRegister) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement element : filter("stock", s -> mine(s, me) && s.get("amount").getAsInt() > 0)) {
            JsonObject item = element.getAsJsonObject();
            JsonObject promo = findOr400("promos", "promoId", str(item, "promoId"));
            int amount = item.get("amount").getAsInt();
            rows.add(kuCun(promo, str(item, "id"), forRegister ? String.valueOf(amount) : str(promo, "promoPrice"), amount));
        }
        return rows;
    }

    private static JsonObject kuCun(JsonObject promo, String myid, String price, int amount) {
        JsonObject row = new JsonObject();
        row.addProperty("myid", myid);
        row.addProperty("promoname", str(promo, "promoName"));
        row.addProperty("price", price);
        row.addProperty("amount", String.valueOf(amount));
        row.addProperty("promostatus", str(promo, "promostatus"));
        row.addProperty("descrption", str(promo, "promoDescrption"));
        row.addProperty("imageUrl", str(promo, "promoImgsUrl"));
        return row;
    }

    /** A cart or transfer line as CardRs. */
    private JsonObject promoLine(JsonObject line) {
        JsonObject promo = findOr400("promos", "promoId", str(line, "promoId"));
        JsonObject row = new JsonObject();
        row.addProperty("id", str(line, "id"));
        row.addProperty("cartListId", str(line, "id"));
        row.addProperty("promoName", str(promo, "promoName"));
        row.addProperty("descrption", str(promo, "promoDescrption"));
        row.addProperty("price", str(promo, "promoPrice"));
        row.addProperty("amount", str(line, "amount"));
        row.addProperty("imgUrl", str(promo, "promoImgsUrl"));
        return row;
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
                row.addProperty("pandC", str(good, "goodprovincename") + str(good, "goodcityname"));
                row.addProperty("area1", str(good, "goodareaname"));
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
        return StubServer.Reply.json(array(rows).toString());
    }

    private static boolean mine(JsonObject row, JsonObject me) {
        return str(row, "user").equals(str(me, "username"));
    }

    /** A new row of the user in a collection, with the next id. */
    private JsonObject row(String name, JsonObject user) {
        JsonArray rows = data.getAsJsonArray(name);
        int id = 1;
        for (JsonElement row : rows) {
            id = Math.max(id, Integer.parseInt(str(row.getAsJsonObject(), "id")) + 1);
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(id));
        row.addProperty("user", str(user, "username"));
        rows.add(row);
        return row;
    }

    private JsonObject findOr400(String name, String key, String value) {
        JsonObject row = find(name, r -> str(r, key).equals(value));
        if (row == null) {
            throw new Refused(400);
        }
        return row;
    }

    private JsonObject mineOr400(String name, String key, String value, JsonObject me) {
        JsonObject row = findOr400(name, key, value);
        if (!mine(row, me)) {
            throw new Refused(400);
        }
        return row;
    }

    private List<JsonElement> filter(String name, Predicate<JsonObject> filter) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(name)) {
            if (filter.test(element.getAsJsonObject())) {
                out.add(element);
            }
        }
        return out;
    }

    private static JsonArray array(List<JsonElement> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    private static StubServer.Reply ok() {
        return StubServer.Reply.json("{\"status\":1}");
    }

    private static double num(JsonObject object, String name) {
        return Double.parseDouble(str(object, name));
    }

    private static String money(double value) {
        return new java.math.BigDecimal(value).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
    }

    private List<JsonElement> list(String name) {
        return filter(name, row -> true);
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
