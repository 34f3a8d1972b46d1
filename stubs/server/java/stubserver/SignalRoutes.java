// Stand-in server paths (see StandInServer): the signal ranking, the signal detail, watching
// signals, following them (open, edit, cancel) and the survey reward. State:
// - "signals": the platform's signals with their figures, in the app's keys (tradeId, name,
//   signalType 0 or 2, tradingStyle, resultProfitPercent, resultIncomeRateAll, resultIncomeRate,
//   volume, totalnum, followFreeze (the price), signalLevel, brokerAlias, trendsList), and for the
//   detail incomeList, viewSignalDetailStatic, recentlyPosition, profitAnpdLoss, remark,
//   productList, "orders" (open, for the order socket) and "history" (closed orders);
// - "watches": [{userId, tradeId}];
// - "follows": TradeRoutes' list, one entry a follow of a signal by a user's MT4 account
//   ({userId, login, cancelled, id, accountFollowId, followTradeId, param, type, direction, ...});
//   a follow needs one of TradeRoutes' "bindings", and the account's balance ("mt4Accounts")
//   decides how many signals it may follow (FOLLOW_FUNDS);
// - "surveys": [{id, reward}], and "surveyAnswers": [{userId, activityId, questions}].
// The signal's open orders are pushed on the WebSocket "signals/orders" that broker/url.do names,
// for the signal whose id the app puts in the socket's path.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.WebSocket;

final class SignalRoutes implements StandInServer.Routes {

    /** NetworkResponseException code of an account whose funds do not allow one more follow. */
    static final int FUNDS = 509;
    private static final String SOCKET = "signals/orders";
    /** The least balance (USD) for the account's 1st, 2nd, 3rd and 4th or later follow. */
    private static final int[] FOLLOW_FUNDS = {500, 5000, 10000, 15000};
    /** A follow younger than this many days is cancelled only after the user confirms it. */
    private static final int CONFIRM_DAYS = 30;
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The signal keys that only the detail shows. */
    private static final String[] DETAIL_KEYS = {"incomeList", "viewSignalDetailStatic", "recentlyPosition",
            "profitAnpdLoss", "remark", "productList", "orders", "history"};

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.on("signalsource/signal/listNew.do", call -> {
            int type = Integer.parseInt(call.param("signalType"));
            String name = call.param("signalName") == null ? "" : call.param("signalName").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement each : server.array("signals")) {
                JsonObject signal = each.getAsJsonObject();
                if (signal.get("signalType").getAsInt() != type) continue;
                if (!signal.get("name").getAsString().toLowerCase().contains(name)) continue;
                if (!within(number(signal, "resultIncomeRateAll"), call.param("minProfitAndLoss"), call.param("maxProfitAndLoss"))) continue;
                if (!within(number(signal, "resultIncomeRate"), call.param("minResultIncomeRate"), call.param("maxResultIncomeRate"))) continue;
                if (!within(number(signal, "resultProfitPercent") * 100, call.param("minProfitPercent"), call.param("maxProfitPercent"))) continue;
                found.add(signal);
            }
            found.sort((a, b) -> Double.compare(number(b, "resultIncomeRateAll"), number(a, "resultIncomeRateAll")));
            if ("asc".equals(call.param("page.asc"))) Collections.reverse(found);
            return page(found, call.param("page.pageNum"), call.param("page.length"), server.tokens().get(call.param("token")).getAsInt());
        });
        server.on("focus/list.do", call -> {
            int userId = server.user(call).get("id").getAsInt();
            List<JsonObject> watched = new ArrayList<>();
            for (JsonElement each : server.array("watches")) {
                JsonObject watch = each.getAsJsonObject();
                if (watch.get("userId").getAsInt() == userId) watched.add(signal(watch.get("tradeId").getAsString()));
            }
            return page(watched, call.param("currPage"), call.param("pageSize"), userId);
        });
        server.on("focus/updateState.do", call -> {
            int userId = server.user(call).get("id").getAsInt();
            String tradeId = signal(call.param("tradeId")).get("tradeId").getAsString();
            JsonArray watches = server.array("watches");
            for (int i = watches.size() - 1; i >= 0; i--) {
                JsonObject watch = watches.get(i).getAsJsonObject();
                if (watch.get("userId").getAsInt() == userId && watch.get("tradeId").getAsString().equals(tradeId)) watches.remove(i);
            }
            if ("1".equals(call.param("flag"))) {
                JsonObject watch = new JsonObject();
                watch.addProperty("userId", userId);
                watch.addProperty("tradeId", tradeId);
                watches.add(watch);
            }
            return "";
        });
        server.on("signalsource/signal/detail.do", call -> {
            JsonObject signal = signal(call.param("tradeId"));
            int userId = server.tokens().get(call.param("token")).getAsInt();
            JsonObject row = row(signal, userId);
            JsonObject detail = new JsonObject();
            detail.add("signalerData", row);
            detail.addProperty("isFocus", row.get("isFocus").getAsInt());
            BigDecimal followProfit = BigDecimal.ZERO;
            for (JsonObject follow : follows(signal.get("tradeId").getAsString())) {
                if (follow.has("totalProfit")) followProfit = followProfit.add(new BigDecimal(follow.get("totalProfit").getAsString()));
            }
            JsonObject total = new JsonObject();
            total.addProperty("totalProfit", followProfit.toPlainString());
            detail.add("signalFollowTotalProfit", total);
            JsonObject strategy = new JsonObject();
            strategy.add("tradingStyle", signal.get("tradingStyle"));
            strategy.add("remark", signal.get("remark"));
            detail.add("styleAndStrategy", strategy);
            for (String key : new String[]{"incomeList", "viewSignalDetailStatic", "recentlyPosition", "profitAnpdLoss", "productList"}) {
                detail.add(key, signal.get(key));
            }
            return detail;
        });
        server.on("signalsource/signal/historyTradeList.do", call -> {
            JsonArray history = signal(call.param("tradeId")).getAsJsonArray("history");
            List<JsonObject> orders = new ArrayList<>();
            for (JsonElement each : history) orders.add(each.getAsJsonObject());
            JsonObject answer = new JsonObject();
            answer.add("list", slice(orders, call.param("pageIndex"), call.param("pageSize")));
            return answer;
        });
        server.on("signalsource/signal/nowFollowers.do", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject follow : follows(signal(call.param("followTradeId")).get("tradeId").getAsString())) {
                JsonObject row = follow.deepCopy();
                // The lots the follower trades the signal with (a follow by multiple holds none).
                if (follow.has("volume")) row.add("totalCmd", follow.get("volume"));
                JsonObject user = user(follow.get("userId").getAsInt());
                if (user != null) {
                    row.add("screenname", user.get("nickname"));
                    if (user.has("userImg")) row.add("portrait", user.get("userImg"));
                }
                rows.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", slice(rows, call.param("pageIndex"), call.param("pageSize")));
            return answer;
        });
        server.on("broker/url.do", call -> {
            signal(call.param("tradeId"));
            return System.getProperty("ralrenex.base.url").replaceFirst("^http", "ws") + SOCKET;
        });
        server.socket(SOCKET, call -> new OrderSocket(call.path));
        server.on("documentary/checkSignal.do", call -> {
            JsonObject user = server.user(call);
            JsonObject signal = signal(call.param("followTradeId"));
            BigDecimal price = new BigDecimal(signal.get("followFreeze").getAsString());
            BigDecimal balance = user.has("balance") ? new BigDecimal(user.get("balance").getAsString()) : BigDecimal.ZERO;
            JsonObject answer = new JsonObject();
            // 200: free; 201: a price the user's balance does not cover; 202: a price it covers.
            answer.addProperty("code", price.signum() == 0 ? 200 : balance.compareTo(price) < 0 ? 201 : 202);
            answer.add("level", signal.get("signalLevel"));
            answer.add("followFreeze", signal.get("followFreeze"));
            return answer;
        });
        server.on("documentary/openFollow.do", call -> {
            int userId = server.user(call).get("id").getAsInt();
            JsonObject binding = binding(userId, call.param("login"));
            JsonObject signal = signal(call.param("followTradeId"));
            String tradeId = signal.get("tradeId").getAsString();
            String login = binding.get("login").getAsString();
            int count = 0;
            for (JsonElement each : server.array("follows")) {
                JsonObject follow = each.getAsJsonObject();
                if (!follow.get("login").getAsString().equals(login) || follow.get("cancelled").getAsBoolean()) continue;
                if (tradeId.equals(string(follow, "followTradeId"))) throw new StandInServer.Failure(StandInServer.REFUSED, "This account follows the signal already");
                count++;
            }
            JsonObject account = server.state().has("mt4Accounts") ? server.state().getAsJsonObject("mt4Accounts").getAsJsonObject(login) : null;
            BigDecimal balance = account != null && account.has("balance") ? new BigDecimal(account.get("balance").getAsString()) : BigDecimal.ZERO;
            int needed = FOLLOW_FUNDS[Math.min(count, FOLLOW_FUNDS.length - 1)];
            if (balance.compareTo(BigDecimal.valueOf(needed)) < 0) {
                JsonObject alert = new JsonObject();
                alert.addProperty("followSize", count);
                alert.addProperty("amount", String.valueOf(needed));
                throw new StandInServer.Failure(FUNDS, alert.toString());
            }
            String id = newFollowId();
            JsonObject follow = new JsonObject();
            follow.addProperty("userId", userId);
            follow.addProperty("login", login);
            follow.addProperty("cancelled", false);
            follow.addProperty("id", id);
            follow.addProperty("accountFollowId", id);
            follow.addProperty("followTradeId", tradeId);
            follow.addProperty("tradeId", tradeId);
            follow.add("screenname", signal.get("name"));
            follow.add("brokerName", signal.get("brokerAlias"));
            follow.addProperty("startTime", System.currentTimeMillis());
            follow.addProperty("totalProfit", "0.00");
            follow.addProperty("yesterdayProfit", "0.00");
            setTerms(follow, call);
            server.array("follows").add(follow);
            JsonObject answer = new JsonObject();
            answer.addProperty("accountFollowId", id);
            return answer;
        });
        server.on("documentary/getFollowMessage.do", call -> {
            JsonObject follow = follow(server.user(call).get("id").getAsInt(), call.param("accountFollowId"));
            JsonObject answer = new JsonObject();
            for (String key : new String[]{"id", "param", "type", "direction"}) answer.add(key, follow.get(key));
            return answer;
        });
        server.on("documentary/editFollow.do", call -> {
            JsonObject follow = follow(server.user(call).get("id").getAsInt(), call.param("accountFollowId"));
            setTerms(follow, call);
            JsonObject answer = new JsonObject();
            answer.add("accountFollowId", follow.get("id"));
            return answer;
        });
        server.on("documentary/cancelFollowBefore.do", call -> {
            JsonObject follow = follow(server.user(call).get("id").getAsInt(), call.param("accountFollowId"));
            long start = follow.has("startTime") ? follow.get("startTime").getAsLong() : 0;
            int days = (int) ((System.currentTimeMillis() - start) / DAY);
            JsonObject answer = new JsonObject();
            answer.addProperty("state", days < CONFIRM_DAYS ? 12 : 200);
            answer.addProperty("betweenDays", days);
            return answer;
        });
        // The app names the follow to close by its id, sent as followTradeId, with the account.
        server.on("documentary/closeFollow.do", call -> {
            int userId = server.user(call).get("id").getAsInt();
            JsonObject follow = follow(userId, call.param("followTradeId"));
            if (!follow.get("login").getAsString().equals(binding(userId, call.param("login")).get("login").getAsString())) {
                throw new StandInServer.Failure(StandInServer.REFUSED, "This account does not hold the follow");
            }
            follow.addProperty("cancelled", true);
            JsonObject answer = new JsonObject();
            answer.addProperty("isFollowed", 0);
            return answer;
        });
        server.on("activity/submit", call -> {
            int userId = server.user(call).get("id").getAsInt();
            JsonObject survey = null;
            for (JsonElement each : server.array("surveys")) {
                if (each.getAsJsonObject().get("id").getAsString().equals(call.param("activityId"))) survey = each.getAsJsonObject();
            }
            if (survey == null) throw new StandInServer.Failure(StandInServer.REFUSED, "No such survey");
            for (JsonElement each : server.array("surveyAnswers")) {
                JsonObject answer = each.getAsJsonObject();
                if (answer.get("userId").getAsInt() == userId && answer.get("activityId").getAsString().equals(call.param("activityId"))) {
                    throw new StandInServer.Failure(StandInServer.REFUSED, "You have answered this survey already");
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("userId", userId);
            answer.addProperty("activityId", call.param("activityId"));
            answer.addProperty("questions", call.param("questions"));
            server.array("surveyAnswers").add(answer);
            return survey.get("reward").getAsString();
        });
    }

    /**
     * The open orders of the signal that the socket's path names: the app puts {"token":…,"key":tradeId}
     * after it (SocketManager.createConnection). "008" answers them.
     */
    private final class OrderSocket extends StandInServer.AppSocket {
        private final String path;

        OrderSocket(String path) {
            this.path = path;
        }

        @Override
        protected void onRequest(WebSocket webSocket, JsonObject request) {
            if (!"008".equals(request.get("code").getAsString())) return;
            JsonObject frame = new JsonObject();
            synchronized (server) {
                JsonObject data = new JsonObject();
                try {
                    String key = new JsonParser().parse(StandInServer.decode(path.substring(path.lastIndexOf('/') + 1))).getAsJsonObject().get("key").getAsString();
                    JsonObject signal = signal(key);
                    data.add("tradeId", signal.get("tradeId"));
                    data.add("orders", signal.has("orders") ? signal.get("orders") : new JsonArray());
                    frame.addProperty("success", true);
                } catch (StandInServer.Failure | RuntimeException e) {
                    frame.addProperty("success", false);
                }
                frame.addProperty("code", "008");
                frame.add("data", data);
            }
            webSocket.send(frame.toString());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }
    }

    /** A list signal for the user: its figures, and whether the user watches and follows it. */
    private JsonObject row(JsonObject signal, int userId) {
        JsonObject row = signal.deepCopy();
        for (String key : DETAIL_KEYS) row.remove(key);
        String tradeId = signal.get("tradeId").getAsString();
        int watched = 0;
        for (JsonElement each : server.array("watches")) {
            JsonObject watch = each.getAsJsonObject();
            if (watch.get("userId").getAsInt() == userId && watch.get("tradeId").getAsString().equals(tradeId)) watched = 1;
        }
        row.addProperty("isFocus", watched);
        String current = null;
        for (JsonElement each : server.array("bindings")) {
            JsonObject binding = each.getAsJsonObject();
            if (binding.get("userId").getAsInt() == userId && binding.get("currentFlag").getAsInt() == 1) current = binding.get("login").getAsString();
        }
        row.addProperty("isFollowed", 0);
        row.addProperty("accountFollowId", "0");
        for (JsonObject follow : follows(tradeId)) {
            if (follow.get("login").getAsString().equals(current)) {
                row.addProperty("isFollowed", 1);
                row.add("accountFollowId", follow.get("id"));
            }
        }
        return row;
    }

    private List<JsonObject> page(List<JsonObject> signals, String page, String size, int userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement each : slice(signals, page, size)) rows.add(row(each.getAsJsonObject(), userId));
        return rows;
    }

    /** The 1-based page of the given size. */
    private static JsonArray slice(List<JsonObject> all, String page, String size) {
        int length = Integer.parseInt(size), from = (Integer.parseInt(page) - 1) * length;
        JsonArray answer = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(all.size(), from + length); i++) answer.add(all.get(i));
        return answer;
    }

    /** value lies in [min, max); "undefined" (or nothing) leaves that end open. */
    private static boolean within(double value, String min, String max) {
        return (open(min) || value >= Double.parseDouble(min)) && (open(max) || value < Double.parseDouble(max));
    }

    private static boolean open(String bound) {
        return bound == null || bound.isEmpty() || "undefined".equals(bound);
    }

    private static double number(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsDouble() : 0;
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private JsonObject signal(String tradeId) throws StandInServer.Failure {
        for (JsonElement each : server.array("signals")) {
            if (each.getAsJsonObject().get("tradeId").getAsString().equals(tradeId)) return each.getAsJsonObject();
        }
        throw new StandInServer.Failure(StandInServer.REFUSED, "No such signal");
    }

    /** The follows of a signal that are not cancelled. */
    private List<JsonObject> follows(String tradeId) {
        List<JsonObject> answer = new ArrayList<>();
        for (JsonElement each : server.array("follows")) {
            JsonObject follow = each.getAsJsonObject();
            if (tradeId.equals(string(follow, "followTradeId")) && !follow.get("cancelled").getAsBoolean()) answer.add(follow);
        }
        return answer;
    }

    /** The user's follow with this id that is not cancelled. */
    private JsonObject follow(int userId, String id) throws StandInServer.Failure {
        for (JsonElement each : server.array("follows")) {
            JsonObject follow = each.getAsJsonObject();
            if (follow.get("userId").getAsInt() == userId && String.valueOf(id).equals(string(follow, "id"))
                    && !follow.get("cancelled").getAsBoolean()) return follow;
        }
        throw new StandInServer.Failure(StandInServer.REFUSED, "No such follow");
    }

    private String newFollowId() {
        int id = 0;
        for (JsonElement each : server.array("follows")) {
            String known = string(each.getAsJsonObject(), "id");
            if (known != null && known.matches("\\d+")) id = Math.max(id, Integer.parseInt(known));
        }
        return String.valueOf(id + 1);
    }

    /** Direction, type (1 multiple, 2 lots) and amount of a follow; with fixed lots those are its volume. */
    private static void setTerms(JsonObject follow, StandInServer.Call call) {
        follow.addProperty("direction", Integer.parseInt(call.param("direction")));
        follow.addProperty("type", Integer.parseInt(call.param("type")));
        follow.addProperty("param", call.param("param"));
        if ("2".equals(call.param("type"))) follow.addProperty("volume", call.param("param"));
        else follow.remove("volume");
    }

    /** The user's bound MT4 account named by login, or the current one; none is NOBIND_MT4. */
    private JsonObject binding(int userId, String login) throws StandInServer.Failure {
        JsonObject current = null;
        for (JsonElement each : server.array("bindings")) {
            JsonObject binding = each.getAsJsonObject();
            if (binding.get("userId").getAsInt() != userId) continue;
            if (binding.get("login").getAsString().equals(login)) return binding;
            if (binding.get("currentFlag").getAsInt() == 1) current = binding;
        }
        if (current == null) throw new StandInServer.Failure(TradeRoutes.NOBIND_MT4, "No MT4 account is bound");
        return current;
    }

    private JsonObject user(int userId) {
        for (JsonElement each : server.array("users")) {
            if (each.getAsJsonObject().get("id").getAsInt() == userId) return each.getAsJsonObject();
        }
        return null;
    }
}
