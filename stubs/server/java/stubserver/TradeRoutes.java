// Stand-in server paths (see StandInServer): binding an MT4 account, the trade tab and its order
// WebSocket. State:
// - "brokers": the brokers one can bind with, as the app reads them (id, name, isCooperation, and
//   "servers" [{id, brokerId, name}] for a society broker);
// - "bindings": the MT4 accounts bound, [{userId, login, brokerId, serverName, currentFlag}]; a
//   user's account with currentFlag 1 is the current one (the first bound becomes it);
// - "mt4Accounts": each MT4 login's account, {password, balance, equity, margin, marginFree, level,
//   totalProfit, orders: [open orders], history: [closed orders]} (TradeOrderEntity keys; "type"
//   "手动" for manual orders, "跟随" for followed ones); an account held here is bound only with
//   its password;
// - "follows": [{userId, login, cancelled, ...TradeFollowEntity keys}], by user and MT4 login;
// - e-mail codes under "verifyCodes" as "<mailbox>/8" (the layout of LoginRoutes' SMS codes).
// The order WebSocket is "trade/orders", handed out as each account's connectionHost.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.WebSocket;

public final class TradeRoutes implements StandInServer.Routes {

    /** NetworkResponseException.ErrorState.NOBIND_MT4. */
    static final int NOBIND_MT4 = 505;
    /** The code type of the e-mail check (EmailValidateActivity). */
    private static final String TYPE_MAIL = "8";
    private static final String SOCKET = "trade/orders";

    /** The open order sockets by the MT4 login they asked for. */
    private static final Map<String, List<WebSocket>> watchers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(StandInServer server) {
        server.on("bind/judgeMT4.do", call -> {
            JsonObject result = new JsonObject();
            result.addProperty("state", bindings(server, server.user(call)).isEmpty() ? 0 : 1);
            return result;
        });
        server.on("broker/bangList.do", call -> server.array("brokers"));
        server.on("bind/sendVerify.do", call -> {
            String code = String.format("%06d", random.nextInt(1000000));
            JsonObject entry = new JsonObject();
            entry.addProperty("code", code);
            object(server, "verifyCodes").add(call.param("mailbox") + "/" + TYPE_MAIL, entry);
            // The mail the address would get.
            System.out.println("stand-in server: mail to " + call.param("mailbox") + ": " + code);
            return null;
        });
        server.on("bind/bindingMt4.do", call -> bind(server, call));
        server.on("broker/userBrokers.do", call -> {
            List<JsonObject> answer = new ArrayList<>();
            for (JsonObject binding : bindings(server, server.user(call))) answer.add(broker(server, binding));
            return answer;
        });
        server.on("login/isFlag.do", call -> {
            JsonObject chosen = null;
            for (JsonObject binding : bindings(server, server.user(call))) {
                boolean match = binding.get("login").getAsString().equals(call.param("login"))
                        && binding.get("brokerId").getAsString().equals(call.param("brokerId"));
                binding.addProperty("currentFlag", match ? 1 : 0);
                if (match) chosen = binding;
            }
            if (chosen == null) throw new StandInServer.Failure(NOBIND_MT4, "This MT4 account is not bound");
            return broker(server, chosen);
        });
        server.on("signalsource/signal/myNowFollowTrade.do", call -> follows(server, call, false));
        server.on("signalsource/signal/myHistoryFollowTrade.do", call -> follows(server, call, true));
        // The statistics of the followed orders that myFollowerOrder.do lists.
        server.on("documentary/myHistoryFollowsData.do", call -> {
            JsonObject binding = current(server, call);
            JsonArray history = followedHistory(server, binding.get("login").getAsString());
            double profit = 0, gain = 0, loss = 0, volume = 0;
            int wins = 0;
            for (JsonElement each : history) {
                double p = each.getAsJsonObject().get("profit").getAsDouble();
                profit += p;
                if (p > 0) { gain += p; wins++; } else loss -= p;
                volume += each.getAsJsonObject().get("volume").getAsDouble();
            }
            int count = 0;
            for (JsonElement each : server.array("follows")) {
                if (each.getAsJsonObject().get("login").getAsString().equals(binding.get("login").getAsString())) count++;
            }
            JsonObject header = new JsonObject();
            header.addProperty("allCount", count);
            header.addProperty("allProfit", String.format("%.2f", profit));
            // Share of the gains in all that was won and lost.
            header.addProperty("profitCoefficient", gain + loss == 0 ? 0 : gain / (gain + loss));
            header.addProperty("allVolume", String.format("%.2f", volume));
            header.addProperty("winRate", history.size() == 0 ? 0 : (double) wins / history.size());
            return header;
        });
        server.on("signalsource/signal/myFollowerOrder.do", call -> {
            JsonObject binding = current(server, call);
            int page = Integer.parseInt(call.param("currentPage"));
            int row = Integer.parseInt(call.param("row"));
            JsonArray orders = followedHistory(server, binding.get("login").getAsString());
            JsonArray pageOrders = new JsonArray();
            for (int i = (page - 1) * row; i < Math.min(orders.size(), page * row); i++) pageOrders.add(orders.get(i));
            JsonObject answer = new JsonObject();
            answer.add("orders", pageOrders);
            return answer;
        });
        server.socket(SOCKET, call -> new OrderSocket(server));
    }

    /**
     * Pushes an order change to the sockets watching the MT4 login, as the trading platform does,
     * and keeps it in the account: "030" an update of the account's figures and its orders (merged
     * by order number), "006" a new order, "007" an order closed.
     */
    public static void push(StandInServer server, String login, String code, String json) {
        JsonObject data = new JsonParser().parse(json).getAsJsonObject();
        synchronized (server) {
            JsonObject account = account(server, login);
            JsonArray orders = account.getAsJsonArray("orders");
            for (Map.Entry<String, JsonElement> field : data.entrySet()) {
                if ("030".equals(code) && !"orders".equals(field.getKey())) account.add(field.getKey(), field.getValue());
            }
            if ("006".equals(code)) orders.add(data);
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject order = orders.get(i).getAsJsonObject();
                if ("007".equals(code) && order.get("order").equals(data.get("order"))) orders.remove(i);
                if ("030".equals(code) && data.has("orders")) {
                    for (JsonElement each : data.getAsJsonArray("orders")) {
                        if (order.get("order").equals(each.getAsJsonObject().get("order"))) {
                            for (Map.Entry<String, JsonElement> field : each.getAsJsonObject().entrySet()) order.add(field.getKey(), field.getValue());
                        }
                    }
                }
            }
            List<WebSocket> sockets = watchers.get(login);
            if (sockets == null) return;
            for (WebSocket socket : sockets) socket.send(frame(code, data));
        }
    }

    /** One connection of the order socket: it greets with an id and answers "008" with the account. */
    private static final class OrderSocket extends StandInServer.AppSocket {
        private final StandInServer server;

        OrderSocket(StandInServer server) {
            this.server = server;
        }

        @Override
        protected void onRequest(WebSocket webSocket, JsonObject request) {
            if (!"008".equals(request.get("code").getAsString())) return;
            String login = request.getAsJsonObject("data").get("login").getAsString();
            synchronized (server) {
                for (List<WebSocket> sockets : watchers.values()) sockets.remove(webSocket);
                if (!watchers.containsKey(login)) watchers.put(login, new ArrayList<WebSocket>());
                watchers.get(login).add(webSocket);
                JsonObject account = account(server, login).deepCopy();
                account.remove("password");
                webSocket.send(frame("008", account));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            synchronized (server) {
                for (List<WebSocket> sockets : watchers.values()) sockets.remove(webSocket);
            }
            webSocket.close(code, reason);
        }
    }

    private static String frame(String code, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("success", true);
        frame.addProperty("code", code);
        frame.add("data", data);
        return frame.toString();
    }

    private static JsonObject bind(StandInServer server, StandInServer.Call call) throws StandInServer.Failure {
        JsonObject user = server.user(call);
        List<JsonObject> bound = bindings(server, user);
        // The first account needs the checked e-mail code; later ones come without (the app then
        // sends the text "null").
        if (bound.isEmpty()) {
            JsonObject entry = object(server, "verifyCodes").getAsJsonObject(call.param("mailbox") + "/" + TYPE_MAIL);
            if (entry == null || !entry.has("checked") || !entry.get("code").getAsString().equals(call.param("mailboxcode"))) {
                throw new StandInServer.Failure(StandInServer.REFUSED, "Confirm your e-mail address first");
            }
        }
        JsonObject broker = null;
        for (JsonElement each : server.array("brokers")) {
            if (each.getAsJsonObject().get("id").getAsString().equals(call.param("brokerId"))) broker = each.getAsJsonObject();
        }
        if (broker == null) throw new StandInServer.Failure(StandInServer.REFUSED, "Unknown broker");
        String serverName = call.param("serverName");
        if (broker.has("servers")) {
            boolean known = false;
            for (JsonElement each : broker.getAsJsonArray("servers")) {
                known |= each.getAsJsonObject().get("name").getAsString().equals(serverName);
            }
            if (!known) throw new StandInServer.Failure(StandInServer.REFUSED, "Unknown server of this broker");
        }
        for (JsonElement each : server.array("bindings")) {
            if (each.getAsJsonObject().get("login").getAsString().equals(call.param("login"))) {
                throw new StandInServer.Failure(StandInServer.REFUSED, "This MT4 account is bound already");
            }
        }
        JsonObject account = object(server, "mt4Accounts").getAsJsonObject(call.param("login"));
        if (account != null && !(account.has("password") && account.get("password").getAsString().equals(call.param("password")))) {
            throw new StandInServer.Failure(StandInServer.REFUSED, "Wrong MT4 password");
        }
        JsonObject binding = new JsonObject();
        binding.add("userId", user.get("id"));
        binding.addProperty("login", call.param("login"));
        binding.addProperty("brokerId", call.param("brokerId"));
        if (broker.has("servers")) binding.addProperty("serverName", serverName);
        binding.addProperty("currentFlag", bound.isEmpty() ? 1 : 0);
        server.array("bindings").add(binding);
        return null;
    }

    /** A binding as the app's BrokerEntity, with the order socket of this server. */
    private static JsonObject broker(StandInServer server, JsonObject binding) {
        JsonObject answer = new JsonObject();
        String brokerId = binding.get("brokerId").getAsString();
        String name = brokerId;
        for (JsonElement each : server.array("brokers")) {
            if (each.getAsJsonObject().get("id").getAsString().equals(brokerId)) name = each.getAsJsonObject().get("name").getAsString();
        }
        answer.addProperty("login", binding.get("login").getAsString());
        answer.addProperty("brokerId", brokerId);
        answer.addProperty("name", name + " " + binding.get("login").getAsString());
        answer.addProperty("connectionHost", System.getProperty("ralrenex.base.url").replaceFirst("^http", "ws") + SOCKET);
        answer.addProperty("connectionPort", binding.get("login").getAsString());
        answer.addProperty("currentFlag", binding.get("currentFlag").getAsInt());
        return answer;
    }

    private static JsonArray follows(StandInServer server, StandInServer.Call call, boolean cancelled) throws StandInServer.Failure {
        String login = current(server, call).get("login").getAsString();
        JsonArray answer = new JsonArray();
        for (JsonElement each : server.array("follows")) {
            JsonObject follow = each.getAsJsonObject();
            if (follow.get("login").getAsString().equals(login) && follow.get("cancelled").getAsBoolean() == cancelled) answer.add(follow);
        }
        return answer;
    }

    /** The user's current MT4 account; a user without one is refused with NOBIND_MT4. */
    private static JsonObject current(StandInServer server, StandInServer.Call call) throws StandInServer.Failure {
        for (JsonObject binding : bindings(server, server.user(call))) {
            if (binding.get("currentFlag").getAsInt() == 1) return binding;
        }
        throw new StandInServer.Failure(NOBIND_MT4, "No MT4 account is bound");
    }

    private static List<JsonObject> bindings(StandInServer server, JsonObject user) {
        List<JsonObject> answer = new ArrayList<>();
        for (JsonElement each : server.array("bindings")) {
            if (each.getAsJsonObject().get("userId").getAsInt() == user.get("id").getAsInt()) answer.add(each.getAsJsonObject());
        }
        return answer;
    }

    /** The closed orders of the MT4 login that followed a signal ("跟随"), not manual ones. */
    private static JsonArray followedHistory(StandInServer server, String login) {
        JsonArray orders = new JsonArray();
        for (JsonElement each : account(server, login).getAsJsonArray("history")) {
            if ("跟随".equals(each.getAsJsonObject().get("type").getAsString())) orders.add(each);
        }
        return orders;
    }

    /** The MT4 login's account; a login the platform has no figures for starts empty. */
    private static JsonObject account(StandInServer server, String login) {
        JsonObject accounts = object(server, "mt4Accounts");
        if (!accounts.has(login)) {
            JsonObject account = new JsonObject();
            for (String key : new String[]{"balance", "equity", "margin", "marginFree", "level", "totalProfit"}) account.addProperty(key, "0.00");
            account.add("orders", new JsonArray());
            account.add("history", new JsonArray());
            accounts.add(login, account);
        }
        return accounts.getAsJsonObject(login);
    }

    private static JsonObject object(StandInServer server, String key) {
        if (!server.state().has(key)) server.state().add(key, new JsonObject());
        return server.state().getAsJsonObject(key);
    }
}
