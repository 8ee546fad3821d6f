/*
 * Stand-in for the shop's API server (every URL in the app's models), which can't be had here.
 * It keeps its state in memory: each user's carts, addresses, pending orders and balance, kept
 * apart by the token that the app sends as "Authorization: Bearer <token>". Every answer is
 * {status, msg, data}; status 200 is success. The products and the region tree come from
 * products.json and city_list.json beside this file; the setting "shop.edition" (default 208)
 * is the edition that the update check gets.
 *
 * Run: java -cp <classes> shop.ShopServer [port], then point the app at it with the system
 * property shop.host=http://127.0.0.1:<port>.
 */
package shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class ShopServer {
    /** Where products.json, city_list.json and img/ are, from the project's root. */
    public static final File DATA = new File("stubs/server");
    /** What a new user holds on the balance. */
    public static final BigDecimal START_BALANCE = new BigDecimal("200.00");

    /** Every request, as "METHOD path form", for the tests to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final Map<Integer, JSONObject> products = new HashMap<>();
    private final String cityList;
    private final Map<String, User> users = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    private static class User {
        final Map<String, JSONObject> carts = new HashMap<>();
        final List<JSONObject> addresses = new ArrayList<>();
        final Map<String, BigDecimal> orders = new HashMap<>();
        BigDecimal balance = START_BALANCE;
    }

    /** A refused request: its message goes back with status 400. */
    private static class Refused extends Exception {
        Refused(String msg) {
            super(msg);
        }
    }

    public ShopServer(int port) throws IOException {
        for (Object product : JSON.parseArray(read(new File(DATA, "products.json")))) {
            products.put(((JSONObject) product).getInteger("id"), (JSONObject) product);
        }
        cityList = read(new File(DATA, "city_list.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("shop stand-in server at " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/app.apk")) {
                // A stand-in APK: enough bytes for the download to show its progress.
                send(exchange, "application/vnd.android.package-archive", new byte[256 * 1024]);
                return;
            }
            if (path.startsWith("/img/")) {
                File image = new File(new File(DATA, "img"), new File(path).getName());
                if (!image.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                send(exchange, "image/png", Files.readAllBytes(image.toPath()));
                return;
            }
            Map<String, String> form = form(exchange);
            requests.add(exchange.getRequestMethod() + " " + path + " " + form);
            Object data;
            synchronized (this) {
                data = answer(path, form, exchange.getRequestHeaders().getFirst("Authorization"));
            }
            reply(exchange, 200, "ok", data);
        } catch (Refused e) {
            reply(exchange, 400, e.getMessage(), null);
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e), null);
        }
    }

    private Object answer(String path, Map<String, String> form, String authorization) throws Refused {
        switch (path) {
            case "/api/edition":
                JSONObject edition = new JSONObject();
                edition.put("edition", Integer.parseInt(System.getProperty("shop.edition", "208")));
                edition.put("url", url() + "/app.apk");
                return edition;
            case "/api/city_list":
                return JSON.parseArray(cityList);
            default:
                break;
        }
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "").trim();
        if (token.isEmpty()) {
            throw new Refused("请先登录");
        }
        User user = users.computeIfAbsent(token, t -> new User());
        switch (path) {
            case "/api/cart/add":
                return addToCart(user, form);
            case "/api/order/confirm":
                return confirm(user, form);
            case "/api/address/list":
                return user.addresses;
            case "/api/address/edit":
                return saveAddress(user, form);
            default:
                if (path.startsWith("/api/order/create/")) {
                    return createOrder(user, path.substring("/api/order/create/".length()), form);
                }
                throw new Refused("接口不存在");
        }
    }

    private JSONObject addToCart(User user, Map<String, String> form) throws Refused {
        JSONObject product = products.get(number(form.get("productId")));
        if (product == null) {
            throw new Refused("商品不存在");
        }
        int count = number(form.get("cartNum"));
        if (count < 1) {
            throw new Refused("商品数量不正确");
        }
        JSONObject cart = new JSONObject();
        cart.put("productId", product.getInteger("id"));
        cart.put("cartNum", count);
        cart.put("uniqueId", form.get("uniqueId"));
        String cartId = String.valueOf(ids.incrementAndGet());
        user.carts.put(cartId, cart);
        JSONObject data = new JSONObject();
        data.put("cartId", cartId);
        return data;
    }

    private JSONObject confirm(User user, Map<String, String> form) throws Refused {
        JSONArray cartInfo = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal postage = BigDecimal.ZERO;
        for (String cartId : String.valueOf(form.get("cartId")).split(",")) {
            JSONObject cart = user.carts.get(cartId.trim());
            if (cart == null) {
                throw new Refused("购物车不存在");
            }
            JSONObject product = products.get(cart.getInteger("productId"));
            JSONObject productInfo = new JSONObject();
            productInfo.put("image", url() + product.getString("image"));
            productInfo.put("sales", cart.getInteger("cartNum"));
            productInfo.put("store_name", product.getString("store_name"));
            productInfo.put("unit_name", product.getString("unit_name"));
            productInfo.put("price", product.getString("price"));
            JSONObject line = new JSONObject();
            line.put("id", cartId.trim());
            line.put("productInfo", productInfo);
            cartInfo.add(line);
            total = total.add(new BigDecimal(product.getString("price")).multiply(new BigDecimal(cart.getInteger("cartNum"))));
            postage = postage.max(new BigDecimal(product.getString("postage")));
        }
        total = total.add(postage);
        String orderKey = UUID.randomUUID().toString().replace("-", "");
        user.orders.put(orderKey, total);
        JSONObject priceGroup = new JSONObject();
        priceGroup.put("storePostage", postage.setScale(2).toPlainString());
        priceGroup.put("totalPrice", total.setScale(2).toPlainString());
        JSONObject userInfo = new JSONObject();
        userInfo.put("now_money", user.balance.toPlainString());
        JSONObject data = new JSONObject();
        data.put("cartInfo", cartInfo);
        data.put("userInfo", userInfo);
        data.put("priceGroup", priceGroup);
        Object address = "";
        for (JSONObject saved : user.addresses) {
            if ("1".equals(saved.getString("is_default"))) {
                address = saved;
            }
        }
        data.put("addressInfo", address);
        data.put("orderKey", orderKey);
        data.put("combination_id", 0);
        return data;
    }

    private JSONObject saveAddress(User user, Map<String, String> form) throws Refused {
        JSONObject region;
        try {
            region = JSON.parseObject(form.get("address"));
        } catch (RuntimeException e) {
            region = null;
        }
        if (region == null || isEmpty(region.getString("province")) || isEmpty(region.getString("city"))
                || isEmpty(region.getString("district"))) {
            throw new Refused("请选择所在地区");
        }
        if (isEmpty(form.get("real_name")) || isEmpty(form.get("phone")) || isEmpty(form.get("detail"))) {
            throw new Refused("请填写完整的收货信息");
        }
        boolean isDefault = "1".equals(form.get("is_default")) || user.addresses.isEmpty();
        if (isDefault) {
            for (JSONObject saved : user.addresses) {
                saved.put("is_default", "0");
            }
        }
        JSONObject address = new JSONObject(new LinkedHashMap<String, Object>());
        address.put("id", ids.incrementAndGet());
        address.put("real_name", form.get("real_name"));
        address.put("phone", form.get("phone"));
        address.put("province", region.getString("province"));
        address.put("city", region.getString("city"));
        address.put("district", region.getString("district"));
        address.put("city_id", region.getInteger("city_id"));
        address.put("detail", form.get("detail"));
        address.put("post_code", form.get("post_code"));
        address.put("is_default", isDefault ? "1" : "0");
        user.addresses.add(address);
        JSONObject data = new JSONObject();
        data.put("id", address.getInteger("id"));
        return data;
    }

    private JSONObject createOrder(User user, String orderKey, Map<String, String> form) throws Refused {
        BigDecimal total = user.orders.get(orderKey);
        if (total == null) {
            throw new Refused("订单不存在或已提交");
        }
        boolean knownAddress = false;
        for (JSONObject saved : user.addresses) {
            knownAddress |= saved.getString("id").equals(form.get("addressId"));
        }
        if (!knownAddress) {
            throw new Refused("请选择收货地址");
        }
        String payType = String.valueOf(form.get("payType"));
        if (payType.equals("yue")) {
            if (user.balance.compareTo(total) < 0) {
                throw new Refused("余额不足");
            }
            user.balance = user.balance.subtract(total);
        }
        user.orders.remove(orderKey);
        String orderId = "WW" + ids.incrementAndGet();
        JSONObject result = new JSONObject();
        result.put("return_url", url() + "/order/detail/" + orderId);
        if (!payType.equals("yue")) {
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            result.put("notifyUrl", url() + "/api/pay/notify");
            result.put("user_ip", "127.0.0.1");
            result.put("pay_amt", total.setScale(2).toPlainString());
            result.put("agent_bill_id", orderId);
            result.put("agent_id", "shop");
            result.put("agent_bill_time", now);
            result.put("goods_name", "订单" + orderId);
            JSONObject cashier = new JSONObject();
            cashier.put("order_no", orderId);
            cashier.put("order_amt", total.setScale(2).toPlainString());
            cashier.put("pay_type", payType);
            cashier.put("notify_url", url() + "/api/pay/notify");
            cashier.put("return_url", "sandcashier1://hmpay1");
            result.put("sandcashier1://hmpay1", cashier.toJSONString());
        }
        JSONObject data = new JSONObject();
        data.put("result", result);
        return data;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String msg, Object data) throws IOException {
        JSONObject answer = new JSONObject(new LinkedHashMap<String, Object>());
        answer.put("status", status);
        answer.put("msg", msg);
        answer.put("data", data);
        send(exchange, "application/json; charset=utf-8",
                JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
