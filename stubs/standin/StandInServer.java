/* Stand-in for the three servers the app talks to, none of which can be reached here: the app's backend
 * (api/..., JSON {code, msg, obj}), WeChat's sign-in web API (sns/oauth2/access_token, sns/userinfo) and the
 * WeChat Pay gateway (pay/unifiedorder, API v2 XML). One JDK HTTP server on the loopback address; config,
 * VIP products and credentials come from standin-data.json, users and orders live in memory while it runs.
 * Orders stay unpaid unless a test calls markPaid. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final Pattern XML_FIELD = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>", Pattern.DOTALL);
    /**
     * spbill_create_ip is not among the required fields here, though WeChat's unifiedorder
     * requires it; sign_type is never read, so a request signed with HMAC-SHA256, which WeChat
     * accepts, fails the signature check here.
     */
    private static final String[] ORDER_FIELDS = {"appid", "mch_id", "nonce_str", "sign", "body", "out_trade_no", "total_fee", "notify_url", "trade_type"};

    private final HttpServer server;
    private final JsonObject data;
    private final JsonObject wechat;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // access_token -> openid
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, Order> orders = new HashMap<>();

    private static final class Order {
        final int fee;
        boolean paid;
        String usedBy;

        Order(int fee) {
            this.fee = fee;
        }
    }

    private StandInServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(StandInServer.class.getResourceAsStream("standin-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        wechat = data.getAsJsonObject("wechat");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** WeChat's word that the order was paid; only tests call this. */
    public synchronized boolean markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o != null) {
            o.paid = true;
        }
        return o != null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        start(port);
        System.out.println("stand-in server listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.equals("/pay/unifiedorder")) {
                answer = unifiedOrder(parseXml(body));
                type = "text/xml; charset=utf-8";
            } else {
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                p.putAll(form(body));
                JsonElement out = route(path, p);
                status = out == null ? 404 : 200;
                answer = out == null ? reply(404, "no route " + path, null).toString() : out.toString();
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = reply(500, String.valueOf(e), null).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonElement route(String path, Map<String, String> p) {
        switch (path) {
            case "/api/queryConfigByKey": {
                JsonElement c = data.getAsJsonObject("configs").get(p.getOrDefault("key", ""));
                return c == null ? reply(0, "未找到配置", null) : reply(200, "成功", c);
            }
            case "/api/queryVipPriceByKey": {
                JsonElement list = data.getAsJsonObject("vipPrices").get(p.getOrDefault("key", ""));
                return reply(200, "成功", list == null ? new JsonArray() : list);
            }
            case "/api/doRegister": {
                String name = p.get("username");
                if (isEmpty(name) || isEmpty(p.get("pwd"))) {
                    return reply(0, "账号或密码不能为空", null);
                }
                if (users.containsKey(name)) {
                    return reply(1, "账号已存在", null);
                }
                JsonObject u = new JsonObject();
                u.addProperty("username", name);
                u.addProperty("nickName", isEmpty(p.get("nickName")) ? name : p.get("nickName"));
                u.addProperty("loginType", p.getOrDefault("loginType", "1"));
                u.addProperty("appid", p.get("appid"));
                u.addProperty("createDate", now());
                u.addProperty("isVip", 0);
                u.addProperty("vipType", "");
                u.addProperty("vipDay", "");
                users.put(name, u);
                passwords.put(name, p.get("pwd"));
                return reply(200, "注册成功", u);
            }
            case "/api/dologin": {
                JsonObject u = account(p.get("username"), p.get("pwd"));
                return u == null ? reply(0, "账号或密码错误", null) : reply(200, "登录成功", u);
            }
            case "/api/updatePsw": {
                JsonObject u = account(p.get("username"), p.get("oldPsw"));
                if (u == null || isEmpty(p.get("newPsw"))) {
                    return reply(0, u == null ? "原密码错误" : "新密码不能为空", null);
                }
                passwords.put(p.get("username"), p.get("newPsw"));
                u.addProperty("updateDate", now());
                return reply(200, "修改成功", u);
            }
            case "/api/delAccount": {
                if (account(p.get("username"), p.get("password")) == null) {
                    return reply(0, "账号或密码错误", null);
                }
                users.remove(p.get("username"));
                passwords.remove(p.get("username"));
                return reply(200, "注销成功", null);
            }
            case "/api/updateVip":
                return updateVip(p);
            case "/sns/oauth2/access_token": {
                JsonObject r = new JsonObject();
                String code = p.get("code");
                // Only appid, secret and code are checked and grant_type is ignored, whereas
                // WeChat's endpoint also requires grant_type=authorization_code.
                if (!wechat.get("appid").getAsString().equals(p.get("appid")) || !wechat.get("secret").getAsString().equals(p.get("secret"))) {
                    return wxError(40125, "invalid appsecret");
                }
                if (isEmpty(code) || !usedCodes.add(code)) {
                    return wxError(isEmpty(code) ? 40029 : 40163, isEmpty(code) ? "invalid code" : "code been used");
                }
                // The openid comes from the appid and the code, so every new code gives a
                // different openid, unlike WeChat, where one user keeps the same openid within an
                // app.
                String openid = "o" + md5(p.get("appid") + code).substring(0, 27);
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, openid);
                r.addProperty("access_token", token);
                // Tokens are never expired after these 7200 seconds, and no route here takes the
                // refresh_token, unlike WeChat, which also serves sns/oauth2/refresh_token.
                r.addProperty("expires_in", 7200);
                r.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                r.addProperty("openid", openid);
                r.addProperty("scope", "snsapi_userinfo");
                return r;
            }
            case "/sns/userinfo": {
                String openid = tokens.get(p.getOrDefault("access_token", ""));
                if (openid == null || !openid.equals(p.get("openid"))) {
                    return wxError(40001, "invalid credential, access_token is invalid or not latest");
                }
                JsonObject r = new JsonObject();
                r.addProperty("openid", openid);
                // WeChat's reply also carries fields such as sex, province, city, country,
                // headimgurl and privilege; this stub gives only the openid and a nickname built
                // from its last four characters.
                r.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
                return r;
            }
            default:
                return null;
        }
    }

    /** Opens the VIP plan only for a known, paid order whose amount is that plan's price. */
    private JsonObject updateVip(Map<String, String> p) {
        String name = p.get("username");
        JsonObject u = account(name, p.get("psw"));
        if (u == null) {
            return reply(0, "账号或密码错误", null);
        }
        Order o = orders.get(p.getOrDefault("orderNo", ""));
        if (o == null || !o.paid) {
            return reply(0, "订单未支付", null);
        }
        if (o.usedBy != null && !o.usedBy.equals(name)) {
            return reply(0, "订单已使用", null);
        }
        JsonObject product = null;
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("vipPrices").entrySet()) {
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject g = el.getAsJsonObject();
                if (g.get("vipType").getAsString().equals(p.get("vipType"))
                        && new BigDecimal(g.get("productPrice").getAsString()).movePointRight(2).intValue() == o.fee) {
                    product = g;
                }
            }
        }
        if (product == null) {
            return reply(0, "订单金额与会员类型不符", null);
        }
        o.usedBy = name;
        int days = product.get("days").getAsInt();
        u.addProperty("isVip", 1);
        u.addProperty("vipType", p.get("vipType"));
        u.addProperty("orderNo", p.get("orderNo"));
        u.addProperty("vipDay", days == 0 ? "" : String.valueOf(days));
        u.addProperty("vipDeadline", days == 0 ? "" : LocalDate.now().plusDays(days).toString());
        return reply(200, "开通成功", u);
    }

    private String unifiedOrder(Map<String, String> p) {
        Map<String, String> r = new TreeMap<>();
        r.put("return_code", "FAIL");
        for (String k : ORDER_FIELDS) {
            if (isEmpty(p.get(k))) {
                r.put("return_msg", "缺少参数" + k);
                return xml(r);
            }
        }
        int fee = p.get("total_fee").matches("\\d{1,9}") ? Integer.parseInt(p.get("total_fee")) : 0;
        if (!wechat.get("appid").getAsString().equals(p.get("appid")) || !wechat.get("mch_id").getAsString().equals(p.get("mch_id"))) {
            r.put("return_msg", "appid和mch_id不匹配");
        } else if (!sign(p).equals(p.get("sign"))) {
            r.put("return_msg", "签名错误");
        } else if (fee <= 0 || !"APP".equals(p.get("trade_type"))) {
            r.put("return_msg", "total_fee或trade_type无效");
        } else {
            r.put("return_code", "SUCCESS");
            r.put("return_msg", "OK");
            r.put("appid", p.get("appid"));
            r.put("mch_id", p.get("mch_id"));
            r.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            if (orders.containsKey(p.get("out_trade_no"))) {
                r.put("result_code", "FAIL");
                r.put("err_code", "OUT_TRADE_NO_USED");
                r.put("err_code_des", "商户订单号重复");
            } else {
                // notify_url must be present but is never called; WeChat posts the payment result
                // to it, while here an order becomes paid only through markPaid.
                orders.put(p.get("out_trade_no"), new Order(fee));
                r.put("result_code", "SUCCESS");
                r.put("trade_type", "APP");
                r.put("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
            }
            r.put("sign", sign(r));
        }
        return xml(r);
    }

    private JsonObject account(String username, String pwd) {
        return pwd != null && pwd.equals(passwords.get(username)) ? users.get(username) : null;
    }

    private static JsonObject reply(int code, String msg, JsonElement obj) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("obj", obj);
        return r;
    }

    private static JsonObject wxError(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", code);
        r.addProperty("errmsg", msg);
        return r;
    }

    /** WeChat Pay v2 MD5 signature: non-empty fields but sign sorted as k=v&..., &key=api_key, upper-case hex. */
    private String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!"sign".equals(e.getKey()) && !isEmpty(e.getValue())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb.append("key=").append(wechat.get("api_key").getAsString()).toString()).toUpperCase();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xml(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("<xml>");
        fields.forEach((k, v) -> sb.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
        return sb.append("</xml>").toString();
    }

    private static Map<String, String> parseXml(String xml) {
        Map<String, String> m = new HashMap<>();
        Matcher matcher = XML_FIELD.matcher(xml);
        while (matcher.find()) {
            m.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3).trim());
        }
        return m;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return m;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
