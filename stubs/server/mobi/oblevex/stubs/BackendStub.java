// Stands in for the app's own backend (the server behind NetworkHelper.URL_* and the Retrofit
// Swagger calls, api/v7/...), which does not exist. It listens on the host and port of the setting
// "oblevex.api.base" and keeps all its state in memory.
package mobi.oblevex.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replies are one-line JSON and never empty. Money in request bodies is in cents (E11 and E19
 * excepted, see their handlers), price rows are in whole currency units.
 */
public final class BackendStub {

    /** coupon_type values, as the app reads them; FREE_ORDER makes value_off tiles free (free_order). */
    public static final int MONEY_OFF = 1, PERCENT_OFF = 2, FREE_TILES = 3, FREE_ORDER = 4, PERCENT_OFF_2 = 5;

    private static final DateTimeFormatter TIME_STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
    /**
     * As a payment processor's test cards do: a card ending in 0002 (4000 0000 0000 0002) is
     * declined when it is saved; one ending in 0341 (4000 0000 0000 0341) is saved, and every
     * charge on it is declined. Tokens carry only the last four digits, so those decide.
     */
    private static final int DECLINED_AT_SAVE = 2, DECLINED_CHARGES = 341;
    private static final int INVITE_TILES = 3, SHARE_TILES = 1, REFERRAL_DAYS = 30, COUPON_DAYS = 7;
    /** region, currency, price per tile, pack of 3 tiles, each extra tile, shipping, free shipping from */
    private static final Object[][] REGIONS = {
            {"US", "USD", 8, 20, 7, 5, 50}, {"CA", "CAD", 10, 25, 9, 7, 60}, {"GB", "GBP", 6, 15, 5, 4, 40},
            {"AU", "AUD", 11, 28, 10, 8, 70}, {"DE", "EUR", 7, 18, 6, 5, 45}};

    private static BackendStub instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String basePath;
    private final HttpServer server;

    private final Map<Long, Bundle> bundles = new LinkedHashMap<>();
    private final Map<String, Install> installs = new LinkedHashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<Integer, UserCoupon> userCoupons = new LinkedHashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final List<Charge> charges = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> places = new HashMap<>();
    private final List<JsonObject> tileReports = new ArrayList<>();
    private final Map<String, String> lastBodies = new HashMap<>();
    private final List<Quote> quotes = new ArrayList<>();
    private String lastUuid;
    private int sequence;

    private BackendStub(URI base) throws IOException {
        String path = base.getPath() == null || base.getPath().isEmpty() ? "/" : base.getPath();
        basePath = path.endsWith("/") ? path : path + "/";
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext(basePath, this::handle);
        reset();
        server.start();
    }

    /** Starts the server once per JVM, on the host and port of "oblevex.api.base". */
    public static synchronized BackendStub start() {
        if (instance == null) {
            try {
                instance = new BackendStub(URI.create(System.getProperty("oblevex.api.base", "http://127.0.0.1:8089/")));
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen", e);
            }
        }
        return instance;
    }

    /** The backend goes down: it stops listening until start() is called again, with fresh state. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    /** Drops everything and puts back the seeded price lists, coupons and places. */
    public synchronized void reset() {
        for (Map<?, ?> map : Arrays.asList(bundles, installs, coupons, userCoupons, accounts, customers, users, places, lastBodies)) {
            map.clear();
        }
        for (List<?> list : Arrays.asList(charges, orders, tileReports, quotes)) {
            list.clear();
        }
        redeemed.clear();
        lastUuid = null;
        sequence = 1000;
        bundles.put(1L, new Bundle(1, "PPU"));
        bundles.put(2L, new Bundle(2, "PKG"));
        String month = TIME_STAMP.format(Instant.now().plus(Duration.ofDays(30)));
        addCoupon("WELCOME5", MONEY_OFF, 500, null, "USD", month);
        addCoupon("TENOFF", PERCENT_OFF, 10, null, null, month);
        addCoupon("BUY5GET1", FREE_TILES, 1, 5, null, month);
        addCoupon("FREE3", FREE_ORDER, 3, null, null, month);
        addPlace("local-place-1", "350 Fifth Avenue, New York, NY 10118, USA");
        addPlace("local-place-2", "221B Baker Street, London NW1 6XE, United Kingdom");
    }

    // ---- seeding and reading, for tests

    /** expiration: "yyyy-MM-dd'T'HH:mm:ssZ" or null for none; valueOff: cents, percent or tiles by type. */
    public synchronized void addCoupon(String code, int type, int valueOff, Integer minTiles, String currency, String expiration) {
        Coupon c = new Coupon();
        c.id = ++sequence;
        c.code = code;
        c.type = type;
        c.valueOff = valueOff;
        c.minTiles = minTiles;
        c.currency = currency;
        c.expires = expiration == null ? null : OffsetDateTime.parse(expiration, TIME_STAMP).toInstant();
        coupons.put(code.toUpperCase(Locale.ROOT), c);
    }

    /** Sets the credit (tiles) of a referral code, creating the code if it is new; date "yyyy-MM-dd". */
    public synchronized void setReferralBalance(String code, int tiles, String expirationDate) {
        Account a = accounts.computeIfAbsent(code.toUpperCase(Locale.ROOT), k -> new Account(code, null));
        a.balance = tiles;
        a.expires = LocalDate.parse(expirationDate);
    }

    /** The own referral code of an install (the install is created if it is new). */
    public synchronized String referralCode(String uuid) {
        return install(uuid).referralCode;
    }

    /** Makes placeId resolve to the given address line ("street, city, [state] [zip], country"). */
    public synchronized void addPlace(String placeId, String addressLine) {
        places.put(placeId, addressLine);
    }

    /**
     * Orders as received, with order_id, and when a charge was linked charge_id, charged_amount
     * (cents) and charged_source_id (0 for a free order); reported tiles carry "uploaded".
     */
    public synchronized List<JsonObject> orders() {
        return copies(orders);
    }

    /** Users as {uuid, email, first_name, last_name}. */
    public synchronized List<JsonObject> users() {
        return copies(users.values());
    }

    /** Cards of a customer as {source_id, brand, last4, exp_month, exp_year}; empty if unknown. */
    public synchronized List<JsonObject> cards(String customerId) {
        List<JsonObject> res = new ArrayList<>();
        Customer c = customers.get(customerId);
        if (c != null) {
            for (Card card : c.cards.values()) {
                JsonObject o = card.json();
                o.addProperty("source_id", card.id);
                res.add(o);
            }
        }
        return res;
    }

    /** Tile upload reports as received, with the order_id they belong to. */
    public synchronized List<JsonObject> tileReports() {
        return copies(tileReports);
    }

    /** The last body sent to a path ("api/v7/orders", a full URL also works), or null. */
    public synchronized String lastBody(String path) {
        String p = path.startsWith("http") ? URI.create(path).getPath() : path;
        p = p.startsWith(basePath) ? p.substring(basePath.length()) : p.replaceFirst("^/", "");
        return lastBodies.get(p);
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            String rel = path.length() >= basePath.length() ? path.substring(basePath.length()) : "";
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                lastBodies.put(rel, body);
                reply = route(ex.getRequestMethod(), rel, ex.getRequestURI().getQuery(), body);
            }
        } catch (RuntimeException e) {
            reply = error(400, "Malformed request: " + e.getMessage(), "bad_request");
        }
        byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String rel, String query, String body) {
        boolean get = "GET".equals(method);
        if (rel.startsWith("api/v7/payments/customers/")) {
            return cardsOf(get, rel.substring("api/v7/payments/customers/".length()), body);
        }
        if (rel.startsWith("api/v7/places/")) {
            return get ? place(rel.substring("api/v7/places/".length())) : error(405, "Use GET", "method");
        }
        if (get) {
            return error(404, "Not found: " + rel, "not_found");
        }
        JsonObject b = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (rel) {
            case "api/v7/infra/app_installs/startup": return startup(b);
            case "api/v7/payments/coupons/activate": return activateCoupon(b);
            case "api/v7/payments/coupons/validate": return validateCoupon(b);
            case "api/v7/orders/users/create": return createUser(b);
            case "api/v7/payments/card_holders": return cardHolder(b);
            case "api/v7/payments/charges/new_card": return newCardCharge(b);
            case "api/v7/payments/charges/free_coupon":
            case "api/v7/payments/charges/itrek": return freeCharge(b);
            case "api/v7/orders": return order(b);
            case "api/v7/orders/tiles/uploaded": return tileUploaded(b);
            case "api/v7/promo/validate": return validatePromo(b, query);
            case "api/v7/promo/check": return checkPromo(b);
            case "api/v7/referrals/value": return referralValue(b);
            case "api/v7/referrals/share": return share(b);
            case "api/v7/referrals/apply": return applyReferral(b);
            default: return error(404, "Not found: " + rel, "not_found");
        }
    }

    // ---- E1 startup: install, price list, coupons, customer id

    private Reply startup(JsonObject b) {
        String uuid = str(b, "uuid");
        if (empty(uuid)) {
            return error(400, "uuid is required", "invalid_uuid");
        }
        Install in = touch(uuid);
        if (!empty(str(b, "region"))) {
            in.region = str(b, "region").toUpperCase(Locale.ROOT);
        }
        String bundleId = String.valueOf(str(b, "bundle_id"));
        Bundle bundle = bundle(bundleId.matches("\\d+") ? Long.parseLong(bundleId) : 0);
        JsonObject r = new JsonObject();
        r.addProperty("registered_user", users.containsKey(uuid));
        r.addProperty("customer_id", in.customerId);
        JsonArray list = new JsonArray();
        for (UserCoupon uc : userCoupons.values()) {
            if (uc.uuid.equals(uuid) && uc.refusal() == null) {
                list.add(uc.json());
            }
        }
        r.add("user_coupons", list);
        JsonObject prices = new JsonObject();
        JsonObject head = new JsonObject();
        head.addProperty("id", bundle.id);
        head.addProperty("pricing_model", bundle.model);
        head.addProperty("created_at", bundle.created);
        head.addProperty("updated_at", bundle.created);
        head.addProperty("active", true);
        prices.add("bundle", head);
        prices.add("products_price", rows(bundle.products, in.region));
        prices.add("shipping_price", rows(bundle.shipping, in.region));
        r.add("price_list", prices);
        r.addProperty("referral_code", in.referralCode);
        return ok(r);
    }

    // ---- E18 activate / E19 validate (Retrofit), E6 validate / E7 check (promo codes)

    private Reply activateCoupon(JsonObject b) {
        String uuid = str(b, "uuid");
        String code = str(b, "coupon_code");
        String why = empty(uuid) || empty(code) ? "A coupon code is required" : null;
        Coupon c = why == null ? coupons.get(code.toUpperCase(Locale.ROOT)) : null;
        why = why != null ? why : refusal(c, uuid, -1, null);
        UserCoupon uc = null;
        if (why == null) {
            touch(uuid);
            for (UserCoupon u : userCoupons.values()) {
                if (u.uuid.equals(uuid) && u.coupon == c) {
                    uc = u;
                }
            }
            if (uc == null) {
                uc = new UserCoupon(++sequence, uuid, c);
                userCoupons.put(uc.id, uc);
            }
            why = uc.refusal();
        }
        JsonObject r = new JsonObject();
        if (why == null) {
            r.add("user_coupon", uc.json());
        }
        r.addProperty("is_valid", why == null);
        r.addProperty("error_message", why == null ? "" : why);
        return ok(r);
    }

    /** products_price is products + shipping in whole currency units; value_off comes back in units. */
    private Reply validateCoupon(JsonObject b) {
        String uuid = str(b, "uuid");
        int tiles = (int) num(b, "tiles");
        UserCoupon uc = userCoupons.get((int) num(b, "user_coupon_id"));
        if (uc == null || !uc.uuid.equals(uuid)) {
            uc = null;
            for (UserCoupon u : userCoupons.values()) {
                if (u.uuid.equals(uuid) && u.coupon.code.equalsIgnoreCase(String.valueOf(str(b, "coupon_code")))) {
                    uc = u;
                }
            }
        }
        Coupon c = uc != null ? uc.coupon : coupons.get(String.valueOf(str(b, "coupon_code")).toUpperCase(Locale.ROOT));
        String why = uc != null ? uc.refusal() : null;
        why = why != null ? why : refusal(c, uuid, tiles, null);
        int total = (int) Math.round(dbl(b, "products_price") * 100);
        int off = why == null ? discount(c, total, total, tiles, tilePrice(num(b, "bundle_id"), str(b, "region"))) : 0;
        JsonObject r = new JsonObject();
        r.addProperty("is_valid", why == null);
        r.addProperty("value_off", off / 100);
        r.addProperty("error_message", why == null ? "" : why);
        return ok(r);
    }

    /** Prices in cents; value_off comes back in cents, free_order in tiles. */
    private Reply validatePromo(JsonObject b, String query) {
        long bundleId = 0;
        if (query != null && query.startsWith("bundle_id=")) {
            bundleId = Long.parseLong(query.substring("bundle_id=".length()));
        }
        String uuid = str(b, "uuid");
        if (!empty(uuid)) {
            touch(uuid);
        }
        int tiles = (int) num(b, "tiles");
        int products = (int) num(b, "products_price");
        Coupon c = coupons.get(String.valueOf(str(b, "coupon_code")).toUpperCase(Locale.ROOT));
        String why = refusal(c, uuid, tiles, str(b, "currency"));
        if (why != null) {
            return ok(invalid(why));
        }
        JsonObject r = new JsonObject();
        r.addProperty("is_valid", true);
        r.addProperty("value_off", discount(c, products, products + (int) num(b, "shipping_price"), tiles,
                tilePrice(bundleId, str(b, "region"))));
        if (c.type == FREE_ORDER) {
            r.addProperty("free_order", c.valueOff);
            if (!empty(uuid)) {
                quotes.add(new Quote(uuid, c.code, tiles, bundleId, str(b, "region")));
            }
        }
        r.addProperty("error_message", "");
        return ok(r);
    }

    private Reply checkPromo(JsonObject b) {
        Coupon c = coupons.get(String.valueOf(str(b, "coupon_code")).toUpperCase(Locale.ROOT));
        String why = refusal(c, null, -1, null);
        if (why != null) {
            return ok(invalid(why));
        }
        JsonObject r = new JsonObject();
        r.addProperty("is_valid", true);
        r.addProperty("value_off", c.type == MONEY_OFF ? c.valueOff : 0);
        if (c.type == FREE_ORDER) {
            r.addProperty("free_order", c.valueOff);
        }
        r.addProperty("error_message", "");
        return ok(r);
    }

    // ---- E8 referral value, E15 share, E16 apply

    private Reply referralValue(JsonObject b) {
        Account a = account(str(b, "referral_code"));
        if (a == null) {
            return error(404, "Unknown referral code", "unknown_code");
        }
        int tiles = (int) num(b, "tiles");
        int credit = a.credit();
        int used = Math.max(0, Math.min(credit, tiles));
        if (used > 0 && a.uuid != null) {
            quotes.add(new Quote(a.uuid, null, tiles, num(b, "bundle_id"), str(b, "region")));
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", used == 0 ? 220 : used == credit ? 200 : 210);
        r.addProperty("message", used > 0 ? "" : credit == 0 ? "You have no referral credit left" : "Add tiles to use your credit");
        r.addProperty("value_off", used * tilePrice(num(b, "bundle_id"), str(b, "region")));
        r.addProperty("consumed_credit", used);
        r.addProperty("remained_credit", credit - used);
        return ok(r);
    }

    private Reply share(JsonObject b) {
        String uuid = str(b, "uuid");
        Account a = !empty(str(b, "referral_code")) ? account(str(b, "referral_code"))
                : !installs.containsKey(uuid) ? null : accounts.get(touch(uuid).referralCode);
        if (a == null) {
            return error(404, "Unknown referral code", "unknown_code");
        }
        if (a.shared) {
            return error(409, "Sharing was already rewarded", "already_rewarded");
        }
        a.shared = true;
        a.add(SHARE_TILES);
        return ok(a.shareResponse("You earned " + SHARE_TILES + " free tile"));
    }

    private Reply applyReferral(JsonObject b) {
        Account invitee = account(str(b, "invitee_code"));
        Account inviter = empty(str(b, "inviter_code")) ? null : account(str(b, "inviter_code"));
        if (inviter == null) {
            return error(404, "Unknown code", "unknown_code");
        }
        if (invitee == null) {
            return error(404, "Unknown user", "unknown_user");
        }
        if (invitee == inviter) {
            return error(400, "You cannot use your own code", "own_code");
        }
        if (invitee.invitedBy != null) {
            return error(409, "A friend's code was already applied", "already_applied");
        }
        invitee.invitedBy = inviter.code;
        invitee.add(INVITE_TILES);
        return ok(invitee.shareResponse("You got " + INVITE_TILES + " free tiles"));
    }

    // ---- E12 card holder, E2 / E3 / E5 cards of a customer, E11 new card, E9 / E10 free charge

    private Reply cardHolder(JsonObject b) {
        String uuid = str(b, "uuid", "UUID");
        if (empty(uuid)) {
            return error(400, "uuid is required", "invalid_uuid").with("sources", new JsonArray());
        }
        Card card = new Card();
        String why = card.fill(b);
        if (why != null) {
            return error(402, why, "card_declined").with("sources", new JsonArray());
        }
        if (card.last4 == DECLINED_AT_SAVE) {
            return error(402, "Your card was declined.", "card_declined").with("sources", new JsonArray());
        }
        Customer c = customer(uuid, str(b, "email", "email_address"));
        card.id = ++sequence;
        c.cards.put(card.id, card);
        JsonObject source = card.json();
        JsonArray ids = new JsonArray();
        ids.add(card.id);
        source.add("source_id", ids);
        JsonArray sources = new JsonArray();
        sources.add(source);
        JsonObject r = new JsonObject();
        r.addProperty("result", "success");
        r.addProperty("status", 200);
        r.addProperty("customer_id", c.id);
        r.add("sources", sources);
        return ok(r);
    }

    private Reply cardsOf(boolean get, String rest, String body) {
        int i = rest.indexOf("/sources");
        Customer c = i < 0 ? null : customers.get(rest.substring(0, i));
        String action = i < 0 ? "" : rest.substring(i + "/sources".length());
        if (c == null) {
            return error(404, "Customer not found", "customer_not_found");
        }
        if (get != action.isEmpty()) {
            return error(405, "Method not allowed: " + rest, "method");
        }
        if (get) {
            JsonObject r = new JsonObject();
            for (Card card : c.cards.values()) {
                r.add(String.valueOf(card.id), card.json());
            }
            return ok(r);
        }
        JsonObject b = JsonParser.parseString(body).getAsJsonObject();
        if (action.equals("/remove")) {
            if (c.cards.remove((int) num(b, "source_id")) == null) {
                return error(404, "Card not found", "card_not_found");
            }
            JsonObject r = new JsonObject();
            r.addProperty("status", 200);
            r.addProperty("message", "Card removed");
            r.addProperty("source_id", num(b, "source_id"));
            return ok(r);
        }
        if (!action.equals("/charge")) {
            return error(404, "Not found: " + rest, "not_found");
        }
        Card card = c.cards.get((int) num(b, "id"));
        if (card == null) {
            return error(404, "Card not found", "card_not_found");
        }
        int tiles = (int) num(b, "tiles");
        if (tiles <= 0) {
            return error(400, "An order needs tiles", "invalid_order");
        }
        if (card.last4 == DECLINED_CHARGES) {
            return error(402, "Your card was declined.", "card_declined");
        }
        int[] price = price(num(b, "bundle_id"), str(b, "region"), tiles);
        int amount = price[0] + price[1];
        String referral = str(b, "referral_code");
        Account a = empty(referral) ? accounts.get(install(c.uuid).referralCode) : account(referral);
        Integer userCouponId = b.has("user_coupon_id") ? (int) num(b, "user_coupon_id") : null;
        Deal d = deal(c.uuid, str(b, "coupon_code"), userCouponId, a, price[0], amount,
                tiles, str(b, "currency"), num(b, "bundle_id"), str(b, "region"));
        if (d.refusal != null) {
            return error(400, d.refusal, "invalid_coupon");
        }
        return ok(charge(d, c.uuid, card.id, amount));
    }

    /** Prices are whole currency units here (doubles as the app passes them); the amount is cents. */
    private Reply newCardCharge(JsonObject b) {
        String uuid = str(b, "UUID", "uuid");
        if (empty(uuid)) {
            return error(400, "uuid is required", "invalid_uuid");
        }
        Card card = new Card();
        String why = card.fill(b);
        // a card ending in 0002 is declined, as the processor's declined test card 4000 0000 0000 0002
        why = why == null && card.last4 == 2 ? "Your card was declined." : why;
        int amount = (int) num(b, "amount_in_cents");
        if (why != null || amount <= 0) {
            // the app reads this reply on 2xx only: a refused card is told with result "failed"
            return new Reply(200, error(402, why != null ? why : "Invalid amount", "card_declined").body);
        }
        Customer c = customer(uuid, str(b, "email_address", "email"));
        card.id = ++sequence;
        if (b.has("persist_source") && b.get("persist_source").getAsBoolean()) {
            c.cards.put(card.id, card);
        }
        Deal d = deal(uuid, str(b, "coupon_code"), null, null, (int) Math.round(dbl(b, "products_price") * 100),
                amount, (int) num(b, "tiles"), str(b, "currency"), 0, str(b, "region"));
        if (d.refusal != null) {
            return error(400, d.refusal, "invalid_coupon");
        }
        JsonObject r = charge(d, uuid, card.id, amount);
        r.addProperty("customer_id", c.id);
        return ok(r);
    }

    /**
     * E9 carries no uuid and no referral code. A free order follows a check that offered it to an
     * install (a free-order code, E6, or referral credit, E8) for the same tiles, bundle and region:
     * the newest such offer not yet charged names the install; without one the charge is refused.
     * The order is free of shipping, and its products are priced from the bundle.
     */
    private Reply freeCharge(JsonObject b) {
        int tiles = (int) num(b, "tiles");
        String code = empty(str(b, "coupon_code")) ? null : str(b, "coupon_code");
        Quote q = null;
        for (Quote o : quotes) {
            if (o.tiles == tiles && o.bundleId == num(b, "bundle_id") && String.valueOf(o.region).equalsIgnoreCase(str(b, "region"))
                    && (code == null ? o.code == null : code.equalsIgnoreCase(o.code))) {
                q = o;
            }
        }
        if (q == null || tiles <= 0) {
            return error(404, "No free order was offered for these tiles", "not_offered");
        }
        String uuid = q.uuid;
        int amount = price(num(b, "bundle_id"), str(b, "region"), tiles)[0];
        Account a = empty(str(b, "referral_code")) ? accounts.get(install(uuid).referralCode) : account(str(b, "referral_code"));
        Deal d = deal(uuid, code, null, a, amount, amount, tiles, str(b, "currency"),
                num(b, "bundle_id"), str(b, "region"));
        if (d.refusal != null) {
            return error(400, d.refusal, "invalid_coupon");
        }
        int freeTiles = d.creditTiles + (d.coupon != null && d.coupon.type == FREE_ORDER ? d.coupon.valueOff : 0);
        if (freeTiles < tiles && d.discount < amount) {
            return error(402, "The coupon does not cover this order", "not_covered");
        }
        d.discount = amount;
        quotes.remove(q);
        return ok(charge(d, uuid, 0, amount));
    }

    // ---- E4 order, tile upload reports

    private Reply order(JsonObject b) {
        String uuid = str(b, "uuid");
        JsonArray tiles = b.has("tiles") && b.get("tiles").isJsonArray() ? b.getAsJsonArray("tiles") : new JsonArray();
        if (empty(uuid)) {
            return error(400, "uuid is required", "invalid_uuid");
        }
        if (tiles.size() == 0 || !b.has("shipping_addresses") || b.getAsJsonArray("shipping_addresses").size() == 0) {
            return error(400, "An order needs tiles and a shipping address", "invalid_order");
        }
        long bundleId = num(b, "bundle_id");
        if (bundleId != 0 && !bundles.containsKey(bundleId)) {
            return error(400, "Unknown bundle " + bundleId, "invalid_bundle");
        }
        touch(uuid);
        for (JsonObject o : orders) {
            // the same order sent again gets its first id
            if (uuid.equals(str(o, "uuid")) && tileIds(o).equals(tileIds(b))) {
                return ok(idOf(o));
            }
        }
        JsonObject o = b.deepCopy();
        o.addProperty("order_id", ++sequence);
        for (int i = charges.size() - 1; i >= 0; i--) {
            Charge ch = charges.get(i);
            if (ch.orderId == 0 && uuid.equals(ch.uuid)) {
                ch.orderId = sequence;
                o.addProperty("charge_id", ch.id);
                o.addProperty("charged_amount", ch.charged);
                o.addProperty("charged_source_id", ch.sourceId);
                break;
            }
        }
        orders.add(o);
        return ok(idOf(o));
    }

    private Reply tileUploaded(JsonObject b) {
        String tile = str(b, "tile_uuid");
        for (JsonObject o : empty(tile) ? new ArrayList<JsonObject>() : orders) {
            if (tileIds(o).contains(tile)) {
                int uploaded = 0;
                for (JsonElement t : o.getAsJsonArray("tiles")) {
                    JsonObject to = t.getAsJsonObject();
                    if (tile.equals(str(to, "tile_uuid")) && b.has("tile_uploaded")) {
                        to.addProperty("uploaded", b.get("tile_uploaded").getAsBoolean());
                    }
                    uploaded += to.has("uploaded") && to.get("uploaded").getAsBoolean() ? 1 : 0;
                }
                if (b.has("tiles_upload_completed") && b.get("tiles_upload_completed").getAsBoolean()) {
                    o.addProperty("upload_completed", true);
                }
                JsonObject report = b.deepCopy();
                report.addProperty("order_id", num(o, "order_id"));
                tileReports.add(report);
                JsonObject r = idOf(o);
                r.addProperty("status", 200);
                r.addProperty("tiles_uploaded", uploaded);
                r.addProperty("tiles_total", o.getAsJsonArray("tiles").size());
                r.addProperty("upload_completed", o.has("upload_completed"));
                return ok(r);
            }
        }
        return error(404, "Unknown tile " + tile, "unknown_tile");
    }

    // ---- E13 / E14 / E20 users

    private Reply createUser(JsonObject b) {
        String uuid = str(b, "uuid");
        String email = str(b, "email", "email_address");
        if (empty(uuid)) {
            return error(400, "uuid is required", "invalid_uuid");
        }
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return error(400, "Malformed e-mail address", "invalid_email");
        }
        email = email.trim();
        for (JsonObject u : users.values()) {
            if (email.equalsIgnoreCase(str(u, "email")) && !uuid.equals(str(u, "uuid"))) {
                return error(409, "This e-mail address is already registered", "duplicate_email");
            }
        }
        touch(uuid);
        JsonObject u = users.computeIfAbsent(uuid, k -> new JsonObject());
        u.addProperty("uuid", uuid);
        u.addProperty("email", email);
        for (String key : new String[]{"first_name", "last_name"}) {
            if (!empty(str(b, key))) {
                u.addProperty(key, str(b, key));
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", 200);
        r.addProperty("uuid", uuid);
        r.addProperty("error_message", "");
        return ok(r);
    }

    // ---- E17 place lookup

    private Reply place(String placeId) {
        String line = places.containsKey(placeId) ? places.get(placeId) : placeId;
        String[] parts = line.split(",");
        String country = parts.length < 3 ? null : countryName(parts[parts.length - 1].trim());
        if (country == null) {
            return error(404, "Unknown place", "unknown_place");
        }
        String street = parts[0].trim();
        String city = parts[1].trim();
        String state = "";
        String zip = "";
        Matcher m;
        if ((m = Pattern.compile("^(\\d{4,6})\\s+(.+)$").matcher(city)).matches()) {
            zip = m.group(1);
            city = m.group(2);
        } else if ((m = Pattern.compile("^(.+?)\\s+([A-Z]{1,2}\\d[A-Z\\d]?\\s*\\d[A-Z]{2})$").matcher(city)).matches()) {
            city = m.group(1);
            zip = m.group(2);
        }
        if (parts.length > 3) {
            String rest = parts[2].trim();
            if ((m = Pattern.compile("^(.*?)\\s*([0-9][0-9-]{2,9}|[A-Z]\\d[A-Z]\\s?\\d[A-Z]\\d)$").matcher(rest)).matches()) {
                state = m.group(1);
                zip = m.group(2);
            } else {
                state = rest;
            }
        }
        m = Pattern.compile("^(\\d+[A-Za-z]?)\\b").matcher(street);
        JsonObject r = new JsonObject();
        r.addProperty("code", 200);
        r.addProperty("country", country);
        r.addProperty("address_line", street);
        r.addProperty("city", city);
        r.addProperty("zip", zip);
        r.addProperty("state", state);
        r.addProperty("address", line.trim());
        r.addProperty("address_number", m.find() ? m.group(1) : "");
        return ok(r);
    }

    /** English display name of a country given by name or ISO code ("US", "USA", "UK" ...), or null. */
    private static String countryName(String text) {
        String t = text.equalsIgnoreCase("UK") ? "GB" : text;
        for (String iso : Locale.getISOCountries()) {
            Locale l = new Locale("", iso);
            if (iso.equalsIgnoreCase(t) || l.getISO3Country().equalsIgnoreCase(t) || l.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(t)) {
                return l.getDisplayCountry(Locale.ENGLISH);
            }
        }
        return null;
    }

    // ---- rules

    /** Why a coupon cannot be used now by this install (uuid may be null) for tiles (-1: any), or null. */
    private String refusal(Coupon c, String uuid, int tiles, String currency) {
        if (c == null) {
            return "Unknown code";
        }
        if (c.expires != null && c.expires.isBefore(Instant.now())) {
            return "This code has expired";
        }
        if (uuid != null && redeemed.contains(uuid + "|" + c.code)) {
            return "This code was already used";
        }
        if (tiles >= 0 && c.minTiles != null && tiles < c.minTiles) {
            return "Add at least " + c.minTiles + " tiles to use this code";
        }
        if (c.type == MONEY_OFF && c.currency != null && currency != null && !c.currency.equalsIgnoreCase(currency)) {
            return "This code is not valid for " + currency;
        }
        return null;
    }

    /** Discount in cents: money and percent off the total, tiles off at the price of one tile. */
    private static int discount(Coupon c, int products, int total, int tiles, int tilePrice) {
        int off;
        switch (c.type) {
            case MONEY_OFF: off = c.valueOff; break;
            case PERCENT_OFF:
            case PERCENT_OFF_2: off = total * c.valueOff / 100; break;
            case FREE_TILES: off = Math.min(c.valueOff, tiles) * tilePrice; break;
            case FREE_ORDER: off = tiles <= c.valueOff ? products : Math.min(products, c.valueOff * tilePrice); break;
            default: off = 0;
        }
        return Math.max(0, Math.min(off, total));
    }

    /** Sums what a coupon code, a user coupon and referral credit take off an order. */
    private Deal deal(String uuid, String code, Integer userCouponId, Account a, int products, int total, int tiles,
                      String currency, long bundleId, String region) {
        Deal d = new Deal();
        int tilePrice = tilePrice(bundleId, region);
        int paidTiles = tiles;
        if (!empty(code)) {
            d.coupon = coupons.get(code.toUpperCase(Locale.ROOT));
            d.refusal = refusal(d.coupon, uuid, tiles, currency);
            if (d.refusal != null) {
                return d;
            }
            d.discount += discount(d.coupon, products, total, tiles, tilePrice);
            paidTiles -= d.coupon.type == FREE_ORDER ? Math.min(tiles, d.coupon.valueOff) : 0;
        }
        if (userCouponId != null) {
            d.userCoupon = userCoupons.get(userCouponId);
            if (d.userCoupon == null || (uuid != null && !uuid.equals(d.userCoupon.uuid))) {
                d.refusal = "Unknown coupon";
                return d;
            }
            d.refusal = d.userCoupon.refusal();
            if (d.refusal == null && d.userCoupon.coupon != d.coupon) {
                d.refusal = refusal(d.userCoupon.coupon, uuid, tiles, currency);
                d.discount += d.refusal == null ? discount(d.userCoupon.coupon, products, total, tiles, tilePrice) : 0;
            }
            if (d.refusal != null) {
                return d;
            }
        }
        if (a != null) {
            d.account = a;
            d.creditTiles = Math.max(0, Math.min(a.credit(), paidTiles));
            d.discount += d.creditTiles * tilePrice;
        }
        d.discount = Math.min(d.discount, total);
        return d;
    }

    /** Records a charge and spends what the deal used; the reply is the app's ChargeResponse. */
    private JsonObject charge(Deal d, String uuid, int sourceId, int amount) {
        if (d.coupon != null && uuid != null) {
            redeemed.add(uuid + "|" + d.coupon.code);
        }
        if (d.userCoupon != null) {
            d.userCoupon.timesRedeemed++;
            redeemed.add(d.userCoupon.uuid + "|" + d.userCoupon.coupon.code);
        }
        if (d.account != null) {
            d.account.balance -= d.creditTiles;
        }
        Charge ch = new Charge();
        ch.id = ++sequence;
        ch.uuid = uuid;
        ch.sourceId = sourceId;
        ch.charged = amount - d.discount;
        charges.add(ch);
        JsonObject r = new JsonObject();
        r.addProperty("result", "success");
        r.addProperty("status", 200);
        r.addProperty("discount_amount", d.discount);
        r.addProperty("charge_amount", amount - d.discount);
        r.addProperty("charge_id", ch.id);
        return r;
    }

    /** Price of one tile in cents: the PPU price, or the PKG price of each extra tile. */
    private int tilePrice(long bundleId, String region) {
        Bundle bundle = bundle(bundleId);
        List<JsonObject> rows = new ArrayList<>();
        rows(bundle.products, region).forEach(e -> rows.add(e.getAsJsonObject()));
        rows.sort((x, y) -> Long.compare(num(x, "to_item"), num(y, "to_item")));
        return rows.isEmpty() ? 0 : (int) num(rows.get(rows.size() > 1 ? 1 : 0), "price") * 100;
    }

    private Bundle bundle(long id) {
        Bundle b = bundles.get(id);
        return b != null ? b : bundles.get(1L);
    }

    /** Rows of the region, or the US rows when the region has none. */
    private static JsonArray rows(List<JsonObject> all, String region) {
        JsonArray res = new JsonArray();
        for (String r : new String[]{region == null ? "" : region.toUpperCase(Locale.ROOT), "US"}) {
            for (JsonObject row : all) {
                if (r.equals(str(row, "region"))) {
                    res.add(row.deepCopy());
                }
            }
            if (res.size() > 0) {
                break;
            }
        }
        return res;
    }

    private Install install(String uuid) {
        return installs.computeIfAbsent(uuid, k -> {
            Install in = new Install();
            in.referralCode = String.format(Locale.ROOT, "REF%04d", installs.size() + 1);
            accounts.put(in.referralCode, new Account(in.referralCode, uuid));
            return in;
        });
    }

    /** An install that just called; a call without uuid means this one. */
    private Install touch(String uuid) {
        lastUuid = uuid;
        return install(uuid);
    }

    /** The referral account of a code; null for an empty or unknown code. */
    private Account account(String code) {
        return empty(code) ? null : accounts.get(code.toUpperCase(Locale.ROOT));
    }

    private Customer customer(String uuid, String email) {
        Install in = touch(uuid);
        if (in.customerId == null) {
            in.customerId = "cus_" + (++sequence);
            Customer c = new Customer();
            c.id = in.customerId;
            c.uuid = uuid;
            customers.put(c.id, c);
        }
        Customer c = customers.get(in.customerId);
        c.email = empty(email) ? c.email : email;
        return c;
    }

    // ---- JSON helpers

    private static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive()) {
                return e.getAsString();
            }
        }
        return null;
    }

    private static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty() ? e.getAsDouble() : 0;
    }

    private static long num(JsonObject o, String key) {
        return Math.round(dbl(o, key));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    private static Set<String> tileIds(JsonObject order) {
        Set<String> ids = new HashSet<>();
        if (order.has("tiles") && order.get("tiles").isJsonArray()) {
            for (JsonElement t : order.getAsJsonArray("tiles")) {
                ids.add(str(t.getAsJsonObject(), "tile_uuid"));
            }
        }
        return ids;
    }

    private static JsonObject idOf(JsonObject order) {
        JsonObject r = new JsonObject();
        r.addProperty("order_id", num(order, "order_id"));
        return r;
    }

    private static List<JsonObject> copies(Iterable<JsonObject> items) {
        List<JsonObject> res = new ArrayList<>();
        items.forEach(o -> res.add(o.deepCopy()));
        return res;
    }

    private static JsonObject invalid(String why) {
        JsonObject r = new JsonObject();
        r.addProperty("is_valid", false);
        r.addProperty("value_off", 0);
        r.addProperty("error_message", why);
        return r;
    }

    private static Reply ok(JsonObject body) {
        return new Reply(200, body);
    }

    /** One error shape that every reader of the app finds its fields in. */
    private static Reply error(int status, String message, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "failed");
        o.addProperty("status", status);
        o.addProperty("code", status);
        o.addProperty("message", message);
        o.addProperty("error", code);
        o.addProperty("error_message", message);
        o.addProperty("errorMessage", message);
        o.addProperty("errorCode", code);
        o.addProperty("is_valid", false);
        return new Reply(status, o);
    }

    // ---- state

    private static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }

        Reply with(String key, JsonElement value) {
            body.add(key, value);
            return this;
        }
    }

    private static final class Bundle {
        final long id;
        final String model;
        final String created = TIME_STAMP.format(Instant.now());
        final List<JsonObject> products = new ArrayList<>();
        final List<JsonObject> shipping = new ArrayList<>();

        Bundle(long id, String model) {
            this.id = id;
            this.model = model;
            int rowId = (int) id * 100;
            for (Object[] r : REGIONS) {
                if (model.equals("PPU")) {
                    products.add(row(++rowId, r, "product", 1, (Integer) r[2], 0, 0, 1, 1000));
                } else {
                    products.add(row(++rowId, r, "product", 1, (Integer) r[3], 0, 0, 1, 3));
                    products.add(row(++rowId, r, "product", 1, (Integer) r[4], 0, 0, 4, 1000));
                }
                int free = (Integer) r[6];
                shipping.add(row(++rowId, r, "shipping", 2, (Integer) r[5], 0, free - 0.01, 0, 0));
                shipping.add(row(++rowId, r, "shipping", 2, 0, free, 99999, 0, 0));
            }
        }

        private JsonObject row(int rowId, Object[] r, String type, int productType, int price, double from, double to,
                               int fromItem, int toItem) {
            JsonObject o = new JsonObject();
            o.addProperty("id", rowId);
            o.addProperty("region", (String) r[0]);
            o.addProperty("currency", (String) r[1]);
            o.addProperty("brand", "Photo tiles");
            o.addProperty("description", type.equals("product") ? "Photo tile 8x8 in" : "Shipping");
            o.addProperty("type", type);
            o.addProperty("pricing_model", model);
            o.addProperty("product_type", productType);
            o.addProperty("price", price);
            o.addProperty("from_price", from);
            o.addProperty("to_price", to);
            o.addProperty("bundle_id", id);
            o.addProperty("from_item", fromItem);
            o.addProperty("to_item", toItem);
            return o;
        }
    }

    private static final class Install {
        String region = "US";
        String customerId;
        String referralCode;
    }

    private static final class Coupon {
        int id;
        String code;
        int type;
        int valueOff;
        Integer minTiles;
        String currency;
        Instant expires;
    }

    /** A coupon bound to an install; usable once, for COUPON_DAYS or until the coupon expires. */
    private static final class UserCoupon {
        final int id;
        final String uuid;
        final Coupon coupon;
        final Instant expires;
        int timesRedeemed;

        UserCoupon(int id, String uuid, Coupon coupon) {
            this.id = id;
            this.uuid = uuid;
            this.coupon = coupon;
            Instant end = Instant.now().plus(Duration.ofDays(COUPON_DAYS));
            this.expires = coupon.expires != null && coupon.expires.isBefore(end) ? coupon.expires : end;
        }

        String refusal() {
            return expires.isBefore(Instant.now()) ? "This coupon has expired"
                    : timesRedeemed >= 1 ? "This coupon was already used" : null;
        }

        JsonObject json() {
            // rounded up to whole minutes, so a coupon just given reads as its full validity
            Duration left = Duration.ofMinutes((Duration.between(Instant.now(), expires).getSeconds() + 59) / 60);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("uuid", uuid);
            o.addProperty("coupon_id", coupon.id);
            o.addProperty("coupon_code", coupon.code);
            o.addProperty("coupon_type", coupon.type);
            o.addProperty("value_off", coupon.valueOff);
            o.addProperty("min_tiles", coupon.minTiles);
            o.addProperty("times_redeemed", timesRedeemed);
            o.addProperty("max_redemptions", 1);
            o.addProperty("currency", coupon.currency);
            o.addProperty("duration_days", Math.max(0, left.toDays()));
            o.addProperty("duration_hours", Math.max(0, left.toHours() % 24));
            o.addProperty("duration_minutes", Math.max(0, left.toMinutes() % 60));
            o.addProperty("expiration_datetime", TIME_STAMP.format(expires));
            return o;
        }
    }

    /** Referral credit in tiles, kept by code; uuid is null for a code that tests seeded. */
    private static final class Account {
        final String code;
        final String uuid;
        int balance;
        LocalDate expires;
        String invitedBy;
        boolean shared;

        Account(String code, String uuid) {
            this.code = code;
            this.uuid = uuid;
        }

        int credit() {
            return expires == null || expires.isBefore(LocalDate.now()) ? 0 : Math.max(0, balance);
        }

        void add(int tiles) {
            balance = credit() + tiles;
            expires = LocalDate.now().plusDays(REFERRAL_DAYS);
        }

        JsonObject shareResponse(String message) {
            JsonObject r = new JsonObject();
            r.addProperty("status", 200);
            r.addProperty("message", message);
            r.addProperty("balance", credit());
            r.addProperty("expiration_date", expires.toString());
            return r;
        }
    }

    private static final class Customer {
        String id;
        String uuid;
        String email;
        final Map<Integer, Card> cards = new LinkedHashMap<>();
    }

    /**
     * A saved card, from a card token of the billing stand-in ("tok_<brand>_<last4>_<month>_<year>_<nonce>")
     * or from the digits of "number".
     */
    private static final class Card {
        private static final Pattern TOKEN = Pattern.compile("tok_([a-z_]+)_(\\d{4})_(\\d{1,2})_(\\d{4})_\\w+");

        int id;
        String brand;
        int last4;
        int expMonth;
        int expYear;

        String fill(JsonObject b) {
            String number = str(b, "number", "card_number");
            String token = str(b, "stripe_card_token", "token");
            if (empty(number) && empty(token)) {
                return "No card was given";
            }
            if (empty(number)) {
                Matcher m = TOKEN.matcher(token);
                if (!m.matches()) return "No such card token";
                b.addProperty("exp_month", Integer.parseInt(m.group(3)));
                b.addProperty("exp_year", Integer.parseInt(m.group(4)));
                token = m.group(2);
            }
            String digits = (empty(number) ? token : number).replaceAll("\\D", "");
            if (!empty(number) && (digits.length() < 12 || digits.length() > 19)) {
                return "The card number is invalid";
            }
            expMonth = (int) num(b, "exp_month");
            expYear = (int) num(b, "exp_year");
            expYear = expYear > 0 && expYear < 100 ? 2000 + expYear : expYear;
            if (expMonth >= 1 && expMonth <= 12 && expYear > 0 && YearMonth.of(expYear, expMonth).isBefore(YearMonth.now())) {
                return "The card has expired";
            }
            last4 = digits.isEmpty() ? 0 : Integer.parseInt(digits.substring(Math.max(0, digits.length() - 4)));
            Matcher m = empty(number) ? TOKEN.matcher(str(b, "stripe_card_token", "token")) : null;
            brand = m != null && m.matches() ? capitalize(m.group(1).replace('_', ' '))
                    : digits.startsWith("4") ? "Visa" : digits.matches("^(5[1-5]|2[2-7]).*") ? "MasterCard"
                    : digits.matches("^3[47].*") ? "American Express" : digits.startsWith("6") ? "Discover" : "Card";
            return null;
        }

        private static String capitalize(String words) {
            StringBuilder out = new StringBuilder();
            for (String w : words.split(" ")) out.append(out.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            return out.toString();
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("brand", brand);
            o.addProperty("last4", last4);
            o.addProperty("exp_month", expMonth);
            o.addProperty("exp_year", expYear);
            return o;
        }
    }

    private static final class Charge {
        int id;
        String uuid;
        int sourceId;
        int charged;
        int orderId;
    }

    private static final class Deal {
        String refusal;
        int discount;
        Coupon coupon;
        UserCoupon userCoupon;
        Account account;
        int creditTiles;
    }

    /** Serves the price list of that bundle id under the pricing model ("PPU" or "PKG") until reset. */
    public synchronized void setPricingModel(long bundleId, String model) {
        bundles.put(bundleId, new Bundle(bundleId, model));
    }

    /**
     * Products and shipping of an order in cents, from the bundle's rows of the region: per tile
     * (PPU), or the pack and each tile beyond it (PKG); shipping is the row whose to_price the
     * products reach.
     */
    private int[] price(long bundleId, String region, int tiles) {
        Bundle bundle = bundle(bundleId);
        List<JsonObject> rows = new ArrayList<>();
        rows(bundle.products, region).forEach(e -> rows.add(e.getAsJsonObject()));
        rows.sort((x, y) -> Long.compare(num(x, "to_item"), num(y, "to_item")));
        long products = rows.isEmpty() ? 0 : bundle.model.equals("PPU") ? num(rows.get(0), "price") * tiles
                : num(rows.get(0), "price") + (rows.size() > 1 ? num(rows.get(1), "price") * Math.max(0, tiles - num(rows.get(0), "to_item")) : 0);
        long shipping = 0;
        List<JsonObject> ship = new ArrayList<>();
        rows(bundle.shipping, region).forEach(e -> ship.add(e.getAsJsonObject()));
        ship.sort((x, y) -> Double.compare(dbl(x, "to_price"), dbl(y, "to_price")));
        for (int i = ship.size() - 1; i >= 0; i--) {
            shipping = products <= dbl(ship.get(i), "to_price") ? num(ship.get(i), "price") : shipping;
        }
        return new int[]{(int) products * 100, (int) shipping * 100};
    }

    /** A free order offered to an install for these tiles: by a free-order code, or (code null) by its credit. */
    private static final class Quote {
        final String uuid;
        final String code;
        final int tiles;
        final long bundleId;
        final String region;

        Quote(String uuid, String code, int tiles, long bundleId, String region) {
            this.uuid = uuid;
            this.code = code;
            this.tiles = tiles;
            this.bundleId = bundleId;
            this.region = region;
        }
    }
}
