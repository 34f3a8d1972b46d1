// Stand-in server paths (see StandInServer) of the ranking host (NetworkService.SOCIETY_RANK_URL,
// "rank/" here): the society rankings and the trader page. State:
// - "charts": the ranked entries (HomeRoutes' ticker reads them too), ChartEntity keys plus
//   "category" (0 overall, 1 weekly profit, 2 win rate; 0 when absent), "type" ("all" when absent)
//   and "userId" when the entry is a user of "users";
// - "traders": by trade id, a trader's figures as the app's SocietyDetailEntity reads them, with
//   "orders" (open, TradeOrderEntity keys), "history" (closed, TradeHistoryEntity keys) and "trends"
//   [{day (days from today, 0 or less), currentProfitTotal}]. Counts, totals and the symbols are
//   worked out from the history.
// The own entry follows the caller: not logged in (status 0), no MT4 account in TradeRoutes'
// "bindings" (1), bound but not ranked (2), ranked (3, its entry).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RankRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer server) {
        server.on("rank/bind/findChartsApp", call -> {
            String category = String.valueOf(call.param("category"));
            List<JsonObject> charts = new ArrayList<>();
            for (JsonElement item : server.array("charts")) {
                JsonObject chart = item.getAsJsonObject();
                if (category.equals(str(chart, "category", "0"))
                        && ("all".equals(call.param("type")) || str(chart, "type", "all").equals(call.param("type")))) {
                    charts.add(chart);
                }
            }
            charts.sort(Comparator.comparingInt(chart -> chart.get("rank").getAsInt()));
            int page = Math.max(1, call.intParam("currPage", 1));
            int size = Math.max(1, call.intParam("pageSize", 20));
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(charts.size(), page * size); i++) rows.add(charts.get(i));
            JsonObject answer = new JsonObject();
            answer.addProperty("updateTime", untilNextWeek());
            answer.add("currentLevel", ownEntry(server, call, charts));
            answer.add("charts", rows);
            return answer;
        });

        server.on("rank/bind/signalDetailStatic", call -> {
            JsonObject trader = trader(server, call);
            JsonObject detail = trader.deepCopy();
            detail.remove("orders");
            detail.remove("history");
            detail.remove("trends");
            detail.addProperty("resultTradeId", call.param("tradeId"));
            int profitCount = 0;
            int lossCount = 0;
            double profit = 0;
            double loss = 0;
            double volume = 0;
            for (JsonElement each : history(trader)) {
                double value = each.getAsJsonObject().get("profit").getAsDouble();
                if (value > 0) {
                    profitCount++;
                    profit += value;
                } else {
                    lossCount++;
                    loss += value;
                }
                volume += each.getAsJsonObject().get("volume").getAsDouble();
            }
            int trades = profitCount + lossCount;
            detail.addProperty("tranNumber", trades);
            detail.addProperty("profitCount", profitCount);
            detail.addProperty("lossCount", lossCount);
            detail.addProperty("totalProfit", profit + loss);
            detail.addProperty("totalLoss", loss);
            detail.addProperty("totalVolume", volume);
            detail.addProperty("winprecent", trades == 0 ? 0 : profitCount * 100.0 / trades);
            detail.addProperty("avgProfitMoney", profitCount == 0 ? 0 : profit / profitCount);
            detail.addProperty("avgLossMoney", lossCount == 0 ? 0 : loss / lossCount);
            return detail;
        });

        server.on("rank/bind/getAccountDetail", call -> {
            JsonObject trader = trader(server, call);
            JsonObject answer = new JsonObject();
            answer.add("currentOrders", trader.has("orders") ? trader.get("orders") : new JsonArray());
            return answer;
        });

        // Closed orders, the latest first, one page.
        server.on("rank/bind/history", call -> {
            List<JsonObject> closed = new ArrayList<>();
            for (JsonElement each : history(trader(server, call))) closed.add(each.getAsJsonObject());
            closed.sort(Comparator.comparing((JsonObject order) -> str(order, "closeTime", "")).reversed());
            int page = Math.max(1, call.intParam("currPage", 1));
            int size = Math.max(1, call.intParam("pageSize", 20));
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(closed.size(), page * size); i++) rows.add(closed.get(i));
            return rows;
        });

        // The profit curve of the last "days" days, oldest first, each point dated.
        server.on("rank/bind/trends", call -> {
            JsonObject trader = trader(server, call);
            int days = call.intParam("days", 90);
            List<JsonObject> points = new ArrayList<>();
            for (JsonElement each : trader.has("trends") ? trader.getAsJsonArray("trends") : new JsonArray()) {
                JsonObject point = each.getAsJsonObject();
                if (-point.get("day").getAsInt() > days) continue;
                Calendar date = Calendar.getInstance();
                date.add(Calendar.DAY_OF_MONTH, point.get("day").getAsInt());
                point = point.deepCopy();
                point.addProperty("closeTime", new SimpleDateFormat("MM-dd", Locale.US).format(date.getTime()));
                points.add(point);
            }
            points.sort(Comparator.comparingInt(point -> point.get("day").getAsInt()));
            JsonArray answer = new JsonArray();
            for (JsonObject point : points) answer.add(point);
            return answer;
        });

        // The symbols traded, with the number of closed orders of each.
        server.on("rank/bind/symbol", call -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonElement each : history(trader(server, call))) {
                String symbol = str(each.getAsJsonObject(), "symbolName", "");
                counts.put(symbol, counts.getOrDefault(symbol, 0) + 1);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> count : counts.entrySet()) {
                JsonObject symbol = new JsonObject();
                symbol.addProperty("symbolname", count.getKey());
                symbol.addProperty("cmdCount", count.getValue());
                list.add(symbol);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });
    }

    /** The caller's own row of this ranking (the ranking's entries are given, in rank order). */
    private static JsonObject ownEntry(StandInServer server, StandInServer.Call call, List<JsonObject> charts) {
        JsonElement id = server.tokens().get(String.valueOf(call.param("token")));
        int userId = id == null ? 0 : id.getAsInt();
        for (JsonObject chart : charts) {
            if (userId != 0 && chart.has("userId") && chart.get("userId").getAsInt() == userId) {
                JsonObject own = chart.deepCopy();
                own.addProperty("ranked", true);
                own.addProperty("status", 3);
                return own;
            }
        }
        JsonObject own = new JsonObject();
        own.addProperty("id", "");
        own.addProperty("rank", 0);
        own.addProperty("ranked", false);
        own.addProperty("status", userId == 0 ? 0 : bound(server, userId) ? 2 : 1);
        for (JsonElement each : server.array("users")) {
            JsonObject user = each.getAsJsonObject();
            if (userId != 0 && user.get("id").getAsInt() == userId) {
                own.addProperty("nickname", str(user, "nickname", ""));
                own.addProperty("portrait", str(user, "userImg", ""));
            }
        }
        return own;
    }

    private static boolean bound(StandInServer server, int userId) {
        for (JsonElement each : server.array("bindings")) {
            if (each.getAsJsonObject().get("userId").getAsInt() == userId) return true;
        }
        return false;
    }

    /** Milliseconds until the rankings turn over, Monday 00:00. */
    private static long untilNextWeek() {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        do {
            next.add(Calendar.DAY_OF_MONTH, 1);
        } while (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        return next.getTimeInMillis() - new Date().getTime();
    }

    private static JsonObject trader(StandInServer server, StandInServer.Call call) throws StandInServer.Failure {
        JsonElement traders = server.state().get("traders");
        String tradeId = String.valueOf(call.param("tradeId"));
        if (traders == null || !traders.getAsJsonObject().has(tradeId)) {
            throw new StandInServer.Failure(StandInServer.REFUSED, "No such trader: " + tradeId);
        }
        return traders.getAsJsonObject().getAsJsonObject(tradeId);
    }

    private static JsonArray history(JsonObject trader) {
        return trader.has("history") ? trader.getAsJsonArray("history") : new JsonArray();
    }

    private static String str(JsonObject object, String key, String fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }
}
