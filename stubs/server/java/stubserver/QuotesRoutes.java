// Stand-in server paths (see StandInServer): the quotes WebSocket of the list and of the quote
// detail. Frames are JSON text. On open it sends {"success":true,"code":"200","id":...}; a client
// heartbeat "00000000" is answered {"data":"00000000"}; {"code":"002"} starts the list stream
// {"success":true,"code":"002","push":true,"data":[{code,symbolId,bid,ask,spread,direction,
// description,digits,category}...]}, pushed at once and then every second, the prices moving by a
// few points between pushes; {"code":"033","data":{symbolId,symbol,type,startDate,endDate}}
// is answered with the symbol's bars for that period {"success":true,"code":"033","data":[{time,
// open,close,high,low,firstOverlay,secondOverlay,thirdOverlay}...]}, oldest first.
// The symbols are the state's "quoteSymbols" ({code,symbolId,description,category,digits,bid,
// spread in points}); the bars are "quoteTicks" (symbol code to [open,high,low,close] lists,
// newest last), laid back from endDate one period apart and kept while after startDate.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;

final class QuotesRoutes implements StandInServer.Routes {

    /** The quotes address (setting ralrenex.quotes.url) below the server's base. */
    static final String PATH = "ThirdServer/4/7/";
    /** Seconds of one bar for the periods 1 to 9: 1M, 5M, 15M, 30M, 1H, 4H, 1D, 1W, 1MN. */
    private static final long[] PERIODS = {60, 300, 900, 1800, 3600, 14400, 86400, 604800, 2592000};
    private static final long PUSH_MS = 1000;

    private final Random random = new Random();

    @Override
    public void register(StandInServer server) {
        // The list and the detail screen send their own key in the last path segment.
        for (String key : new String[]{"YOUR_API_KEY", "YOUR_SOCKET_KEY"}) {
            String url = "http://127.0.0.1/" + PATH + "{\"key\":\"" + key + "\"}";
            server.socket(HttpUrl.parse(url).encodedPath().substring(1), call -> new Feed(server));
        }
    }

    private final class Feed extends StandInServer.AppSocket {
        private final StandInServer server;
        private Timer pushes;

        Feed(StandInServer server) {
            this.server = server;
        }

        @Override
        protected synchronized void onRequest(WebSocket socket, JsonObject request) {
            String code = request.get("code").getAsString();
            if ("002".equals(code) && pushes == null) {
                pushes = new Timer(true);
                pushes.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        JsonObject frame = frame("002");
                        frame.addProperty("push", true);
                        frame.add("data", movePrices());
                        socket.send(frame.toString());
                    }
                }, 0, PUSH_MS);
            } else if ("033".equals(code)) {
                JsonObject frame = frame("033");
                frame.add("data", history(request.getAsJsonObject("data")));
                socket.send(frame.toString());
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            stop();
            socket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            stop();
        }

        private synchronized void stop() {
            if (pushes != null) pushes.cancel();
        }

        /** Moves every symbol's bid by 1 to 3 points up or down and gives the list frame's items. */
        private JsonArray movePrices() {
            JsonArray items = new JsonArray();
            synchronized (server) {
                JsonArray symbols = server.state().has("quoteSymbols")
                        ? server.state().getAsJsonArray("quoteSymbols") : new JsonArray();
                for (JsonElement element : symbols) {
                    JsonObject symbol = element.getAsJsonObject();
                    int digits = symbol.get("digits").getAsInt();
                    BigDecimal point = BigDecimal.ONE.movePointLeft(digits);
                    int move = (1 + random.nextInt(3)) * (random.nextBoolean() ? 1 : -1);
                    BigDecimal bid = symbol.get("bid").getAsBigDecimal().add(point.multiply(BigDecimal.valueOf(move)))
                            .setScale(digits, RoundingMode.HALF_UP);
                    symbol.addProperty("bid", bid.toPlainString());
                    int spread = symbol.get("spread").getAsInt();
                    JsonObject item = new JsonObject();
                    item.addProperty("code", symbol.get("code").getAsString());
                    item.addProperty("symbolId", symbol.get("symbolId").getAsString());
                    item.addProperty("bid", bid.toPlainString());
                    item.addProperty("ask", bid.add(point.multiply(BigDecimal.valueOf(spread))).toPlainString());
                    item.addProperty("spread", String.valueOf(spread));
                    // 1 down, 2 up (0 flat), as QuotesEntity reads it
                    item.addProperty("direction", move > 0 ? 2 : 1);
                    item.addProperty("description", symbol.get("description").getAsString());
                    item.addProperty("digits", digits);
                    item.addProperty("category", symbol.get("category").getAsString());
                    items.add(item);
                }
            }
            return items;
        }

        /** The symbol's bars of the asked period between startDate and endDate (seconds), oldest first. */
        private JsonArray history(JsonObject data) {
            long period = PERIODS[Integer.parseInt(data.get("type").getAsString()) - 1];
            long start = Long.parseLong(data.get("startDate").getAsString());
            long end = Long.parseLong(data.get("endDate").getAsString());
            JsonArray ticks;
            synchronized (server) {
                JsonObject all = server.state().has("quoteTicks") ? server.state().getAsJsonObject("quoteTicks") : new JsonObject();
                String symbol = data.get("symbol").getAsString();
                ticks = all.has(symbol) ? all.getAsJsonArray(symbol).deepCopy() : new JsonArray();
            }
            int count = 0;
            while (count < ticks.size() && end - count * period > start) count++;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            JsonArray bars = new JsonArray();
            float[] closes = new float[count];
            for (int i = 0; i < count; i++) {
                JsonArray tick = ticks.get(ticks.size() - count + i).getAsJsonArray();
                JsonObject bar = new JsonObject();
                bar.addProperty("time", format.format(new Date((end - (count - 1 - i) * period) * 1000)));
                bar.addProperty("open", tick.get(0).getAsFloat());
                bar.addProperty("high", tick.get(1).getAsFloat());
                bar.addProperty("low", tick.get(2).getAsFloat());
                bar.addProperty("close", tick.get(3).getAsFloat());
                closes[i] = tick.get(3).getAsFloat();
                // MA5, MA10 and MA20 of the closes up to this bar
                bar.addProperty("firstOverlay", average(closes, i, 5));
                bar.addProperty("secondOverlay", average(closes, i, 10));
                bar.addProperty("thirdOverlay", average(closes, i, 20));
                bars.add(bar);
            }
            return bars;
        }
    }

    private static float average(float[] closes, int last, int n) {
        int first = Math.max(0, last - n + 1);
        float sum = 0;
        for (int i = first; i <= last; i++) sum += closes[i];
        return sum / (last - first + 1);
    }

    private static JsonObject frame(String code) {
        JsonObject frame = new JsonObject();
        frame.addProperty("success", true);
        frame.addProperty("code", code);
        return frame;
    }
}
