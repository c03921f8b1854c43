// Stand-in for the order server (canteen-service), which can't be had here: serves the two order
// pages that the heartbeat posts to, from a JSON array of orders read afresh on every request.
package canteen;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class OrderServer {
    /**
     * Listens on 127.0.0.1 at the given port (0 for any free one) until stopped.
     */
    public static HttpServer start(int port, Path ordersFile, String accessToken) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HttpHandler handler = exchange -> {
            JSONObject req = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject();
            if (!accessToken.equals(exchange.getRequestHeaders().getFirst("access_token"))) {
                answer.put("code", 401);
                answer.put("msg", "invalid access_token");
            } else {
                answer.put("code", 200);
                answer.put("msg", "ok");
                answer.put("data", page(JSON.parseArray(Files.readString(ordersFile), JSONObject.class), req));
            }
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
        server.createContext("/canteen-service/canteenOrder/pageRespWithCanteen", handler);
        server.createContext("/canteen-service/canteenOrder/pageExtWithDelivery", handler);
        server.start();
        return server;
    }

    /**
     * The orders whose fields equal every field of the request's query, newest paymentTime first,
     * cut to the page that current and size ask for.
     */
    static JSONObject page(List<JSONObject> orders, JSONObject req) {
        JSONObject query = req.containsKey("query") ? req.getJSONObject("query") : new JSONObject();
        List<JSONObject> found = orders.stream()
                .filter(order -> query.entrySet().stream().allMatch(field -> Objects.equals(order.get(field.getKey()), field.getValue())))
                .sorted(Comparator.comparingLong((JSONObject order) -> order.getLongValue("paymentTime")).reversed())
                .collect(Collectors.toList());
        int size = req.getIntValue("size") > 0 ? req.getIntValue("size") : Math.max(found.size(), 1);
        int from = Math.min((Math.max(req.getIntValue("current"), 1) - 1) * size, found.size());
        JSONObject data = new JSONObject();
        data.put("records", found.subList(from, Math.min(from + size, found.size())));
        data.put("total", found.size());
        return data;
    }

    /**
     * Arguments: port, orders file, access token.
     */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2]);
        System.out.println("order server on 127.0.0.1:" + args[0] + ", orders from " + args[1]);
    }
}
