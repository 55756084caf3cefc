/*
 * Stand-in for the night market's server, which can't be reached from here: an in-memory HTTP
 * server on 127.0.0.1 (any free port) serving POST <base>vuebms/mssql/callProcedure with the form
 * fields db, name (the procedure) and args (a JSON object of strings). It does the work of the six
 * procedures the app calls. The top-level code is "000" on success; an unknown db, procedure or
 * token gets another code with a msg.
 */
package market;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MarketServer {
    private static final String PATH = "/api/vuebms/mssql/callProcedure";

    public static class Member {
        public String userid, pwd, username, nickname, uuid, ossystem, token;
        public String ncStatus = "";
        public final List<Map<String, String>> records = new ArrayList<>();
    }

    private final Gson mGson = new Gson();
    private final HttpServer mServer;
    private final Map<String, Member> mMembers = new HashMap<>();
    private final List<String> mCalls = new ArrayList<>();

    public MarketServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(PATH, this::handle);
        mServer.start();
    }

    /** The base URL to give the app; it ends with a slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized Member member(String userid) {
        return mMembers.get(userid);
    }

    /** The procedure names called so far, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(mCalls);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, String> args = mGson.fromJson(form.get("args"), new TypeToken<Map<String, String>>() {}.getType());
        Map<String, Object> reply = "nightcity".equals(form.get("db"))
                ? call(form.get("name"), args == null ? new HashMap<String, String>() : args)
                : reply("001", "unknown db", null);

        byte[] body = mGson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs one procedure, as a POST would. */
    public synchronized Map<String, Object> call(String name, Map<String, String> args) {
        mCalls.add(name);
        if ("regmember".equals(name)) {
            if (mMembers.containsKey(args.get("userid"))) {
                return reply("000", "", result("1", "此手機號碼已註冊"));
            }
            Member member = new Member();
            member.userid = args.get("userid");
            member.pwd = args.get("pwd");
            member.username = args.get("username");
            member.nickname = args.get("nickname");
            member.uuid = args.get("uuid");
            mMembers.put(member.userid, member);
            return reply("000", "", result("0", ""));
        }
        if ("checklogin".equals(name)) {
            Member member = mMembers.get(args.get("userid"));
            if (member == null || !member.pwd.equals(args.get("pwd"))) {
                return reply("000", "", null);
            }
            String token = args.get("token");
            if (token == null || token.isEmpty()) {
                member.token = UUID.randomUUID().toString();
            }
            Map<String, String> user = new LinkedHashMap<>();
            user.put("token", member.token);
            user.put("userid", member.userid);
            user.put("nickname", member.nickname);
            user.put("username", member.username);
            return reply("000", "", user);
        }

        Member member = null;
        for (Member each : mMembers.values()) {
            if (each.token != null && each.token.equals(args.get("token"))) member = each;
        }
        if (member == null) {
            return reply("002", "請重新登入", null);
        }
        switch (name) {
            case "nc_status":
                if ("write".equals(args.get("rw"))) {
                    member.ncStatus = args.get("nc_status");
                }
                Map<String, String> status = new HashMap<>();
                status.put("nc_status", member.ncStatus);
                List<Map<String, String>> statusList = new ArrayList<>();
                statusList.add(status);
                return reply("000", "", statusList);
            case "scandetail":
                return reply("000", "", member.records);
            case "scanrecord":
                for (Map<String, String> record : member.records) {
                    if (record.get("qrcode").equals(args.get("qrcode"))) {
                        return reply("000", "", result("1", "此優惠券已使用過"));
                    }
                }
                Map<String, String> record = new LinkedHashMap<>();
                record.put("qrcode", args.get("qrcode"));
                record.put("memberid", member.userid);
                record.put("scanseq", args.get("scanseq"));
                record.put("scandate", args.get("scandate"));
                member.records.add(record);
                return reply("000", "", result("0", ""));
            case "editmember":
                member.username = args.get("username");
                member.nickname = args.get("nickname");
                member.ossystem = args.get("ossystem");
                member.uuid = args.get("uuid");
                return reply("000", "", null);
            default:
                return reply("003", "unknown procedure " + name, null);
        }
    }

    private static Map<String, Object> reply(String code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    private static Map<String, String> result(String code, String msg) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        return result;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
