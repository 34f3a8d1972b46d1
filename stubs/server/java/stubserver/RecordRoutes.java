// Stand-in server paths (see StandInServer) for the personal centre's records: the shared trading
// record, the balance, recharges and purchases, and bank cards. The user is the one the request's
// token is bound to in "tokens". The recharge path is the billing service's stand-in: it answers
// every payment unpaid, in the shape of entitys.PayResponse; only a test's own setPaid call makes
// it pay.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class RecordRoutes implements StandInServer.Routes {

    /** PayResponse codes: the payment service's answer for a paid and for an unpaid order. */
    static final int PAID = 10000, UNPAID = 40004;
    /** RechargeEntity.status: awaiting payment, paid. */
    static final int AWAITING = 1, COMPLETE = 2;

    private static volatile boolean paid;

    /** For tests only: whether the payment stand-in pays the next orders. */
    public static void setPaid(boolean pay) {
        paid = pay;
    }

    @Override
    public void register(StandInServer server) {
        // ShareActivity: the user with this phone and its trading figures.
        server.on("main/data.do", call -> {
            JsonObject user = find(server.array("users"), "phone", call.param("phone"));
            if (user == null) throw new StandInServer.Failure(404, "No such user");
            JsonObject figures = server.state().has("shareRecords")
                    ? server.state().getAsJsonObject("shareRecords").getAsJsonObject(call.param("phone")) : null;
            JsonObject data = figures == null ? new JsonObject() : figures.deepCopy();
            data.add("nickName", user.get("nickname"));
            data.add("intro", user.get("intro"));
            data.add("userLogo", user.get("userImg"));
            return data;
        });
        server.on("account/balance.do", call -> balance(server.user(call)));
        server.on("account/recharge.do", call -> {
            JsonObject user = server.user(call);
            String amount = new BigDecimal(call.param("amount")).toPlainString();
            JsonObject order = new JsonObject();
            order.add("userId", user.get("id"));
            order.addProperty("orderNumber", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            order.addProperty("rechargeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            order.addProperty("rechargeMethod", call.param("payMethod"));
            order.addProperty("rechargeAmount", amount);
            order.addProperty("status", paid ? COMPLETE : AWAITING);
            server.array("recharges").add(order);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", paid ? PAID : UNPAID);
            answer.addProperty("msg", paid ? "Success" : "The order has not been paid");
            answer.addProperty("payMethod", call.param("payMethod"));
            answer.add("out_trade_no", order.get("orderNumber"));
            answer.addProperty("total_amount", amount);
            answer.add("timestamp", order.get("rechargeTime"));
            if (paid) {
                answer.addProperty("trade_no", UUID.randomUUID().toString().replace("-", ""));
                user.addProperty("balance", new BigDecimal(balance(user)).add(new BigDecimal(amount)).toPlainString());
            }
            return answer;
        });
        // Newest first.
        server.on("account/recharge/history.do", call ->
                page(mine(server, call, "recharges"), "rechargeTime", false, call));
        // Ordered by the field orderValue names, ascending unless sort is "false".
        server.on("account/purchase/history.do", call ->
                page(mine(server, call, "purchases"), call.param("orderValue"), !"false".equals(call.param("sort")), call));
        server.on("account/bank/list.do", call -> server.array("banks"));
        server.on("account/bankCard/list.do", call -> mine(server, call, "bankCards"));
        server.on("account/bankCard/add.do", call -> {
            JsonObject bank = find(server.array("banks"), "ename", call.param("ename"));
            if (bank == null) throw new StandInServer.Failure(404, "No such bank");
            JsonObject card = new JsonObject();
            card.add("userId", server.user(call).get("id"));
            card.addProperty("name", call.param("name"));
            card.add("ename", bank.get("ename"));
            card.add("bankName", bank.get("name"));
            card.add("bankCodeFaceImg", bank.get("logo"));
            card.addProperty("status", 1);
            card.addProperty("bankNumber", call.param("bankNumber"));
            server.array("bankCards").add(card);
            return card;
        });
    }

    /** The user's balance; a user without one (a new user) has 0. */
    private static String balance(JsonObject user) {
        return user.has("balance") ? user.get("balance").getAsString() : "0";
    }

    private static List<JsonObject> mine(StandInServer server, StandInServer.Call call, String key) throws StandInServer.Failure {
        String id = server.user(call).get("id").getAsString();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : server.array(key)) {
            if (id.equals(row.getAsJsonObject().get("userId").getAsString())) rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    /** One page ({"list": [...]}) of the rows ordered by a field; pageIndex counts from 1. */
    private static JsonObject page(List<JsonObject> rows, String field, boolean ascending, StandInServer.Call call) {
        Comparator<JsonObject> order = Comparator.comparing(row -> row.has(field) ? row.get(field).getAsString() : "");
        rows.sort(ascending ? order : order.reversed());
        int size = Integer.parseInt(call.param("row"));
        int from = Math.min(rows.size(), (Integer.parseInt(call.param("pageIndex")) - 1) * size);
        JsonArray list = new JsonArray();
        for (JsonObject row : rows.subList(from, Math.min(rows.size(), from + size))) list.add(row);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private static JsonObject find(JsonArray rows, String field, String value) {
        for (JsonElement row : rows) {
            JsonElement got = row.getAsJsonObject().get(field);
            if (got != null && got.getAsString().equals(value)) return row.getAsJsonObject();
        }
        return null;
    }
}
