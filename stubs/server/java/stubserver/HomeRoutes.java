// Stand-in server paths (see StandInServer): the home tab's banners and ranking ticker (its latest
// topics and likes are TopicRoutes'), and the calendar and news feed's WebSocket (economicCalendar).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Response;
import okhttp3.WebSocket;

final class HomeRoutes implements StandInServer.Routes {

    /** News items per page of the feed. */
    private static final int NEWS_PAGE = 10;
    /** The feed's days are those of GMT+8. */
    private static final TimeZone FEED_ZONE = TimeZone.getTimeZone("GMT+8:00");

    @Override
    public void register(StandInServer server) {
        server.on("banner/findAll", call -> server.array("banners"));

        // category and type pick the ranking ("all" is every type); rank order, one page.
        server.on("rank/bind/findCharts", call -> {
            List<JsonObject> charts = new ArrayList<>();
            for (JsonElement item : server.array("charts")) {
                JsonObject chart = item.getAsJsonObject();
                String category = chart.has("category") ? chart.get("category").getAsString() : "0";
                String type = chart.has("type") ? chart.get("type").getAsString() : "all";
                if (category.equals(String.valueOf(call.param("category")))
                        && ("all".equals(call.param("type")) || type.equals(call.param("type")))) {
                    charts.add(chart);
                }
            }
            charts.sort(Comparator.comparingInt(chart -> chart.get("rank").getAsInt()));
            int page = Math.max(1, call.intParam("currPage", 1));
            int size = Math.max(1, call.intParam("pageSize", 20));
            JsonObject answer = new JsonObject();
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(charts.size(), page * size); i++) rows.add(charts.get(i));
            answer.add("charts", rows);
            return answer;
        });

        server.socket("economicCalendar", call -> new FeedSocket(server));
    }

    /**
     * The calendar and news feed: "200" on opening, an answer to each heartbeat, a day of calendar
     * items for EC001/EC002/EC003, a page of news for EC004, and on a heartbeat the news added since
     * the last one, pushed.
     */
    private static final class FeedSocket extends StandInServer.AppSocket {
        private final StandInServer server;
        private long newestNews;

        FeedSocket(StandInServer server) {
            this.server = server;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (server) {
                newestNews = newestTime(server.array("news"));
            }
            super.onOpen(webSocket, response);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            if ("00000000".equals(text)) {
                synchronized (server) {
                    pushNews(webSocket);
                }
            }
        }

        @Override
        protected void onRequest(WebSocket webSocket, JsonObject request) {
            synchronized (server) {
                String code = request.get("code").getAsString();
                JsonObject data = request.getAsJsonObject("data");
                JsonElement answer;
                if ("EC004".equals(code)) {
                    answer = newsPage(data.get("next_cursor").getAsInt());
                } else if ("EC003".equals(code) || "EC002".equals(code) || "EC001".equals(code)) {
                    answer = calendarDay(code, data.get("date").getAsLong());
                } else {
                    webSocket.send("{\"success\":false,\"code\":\"" + code + "\"}");
                    return;
                }
                webSocket.send(reply(code, false, answer));
            }
        }

        private void pushNews(WebSocket webSocket) {
            JsonArray fresh = new JsonArray();
            for (JsonElement item : sortedNews()) {
                if (item.getAsJsonObject().get("time").getAsLong() > newestNews) fresh.add(item);
            }
            if (fresh.size() == 0) return;
            newestNews = newestTime(fresh);
            JsonObject answer = new JsonObject();
            answer.add("news", fresh);
            answer.addProperty("next_cursor", 0);
            webSocket.send(reply("EC004", true, answer));
        }

        /**
         * The page after cursor, newest first. A cursor counts from the oldest item to the last one a
         * page showed, so pushed items leave it in place; 0 asks for the newest page, and the page
         * after the last one is empty with cursor 0.
         */
        private JsonObject newsPage(int cursor) {
            List<JsonElement> news = sortedNews();
            int start = cursor == 0 ? 0 : news.size() - cursor + 1;
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(news.size(), start + NEWS_PAGE); i++) page.add(news.get(i));
            JsonObject answer = new JsonObject();
            answer.add("news", page);
            answer.addProperty("next_cursor", page.size() == 0 ? 0 : news.size() - (start + page.size()) + 1);
            return answer;
        }

        private List<JsonElement> sortedNews() {
            List<JsonElement> news = new ArrayList<>();
            for (JsonElement item : server.array("news")) news.add(item);
            news.sort(Collections.reverseOrder(Comparator.comparingLong(item -> item.getAsJsonObject().get("time").getAsLong())));
            return news;
        }

        /**
         * The items of the day that holds date. Items name their day as "day", days from today; a
         * data item's "time" (HH:mm) on that day becomes its publishTime.
         */
        private JsonArray calendarDay(String code, long date) {
            String key = "EC003".equals(code) ? "calendarData" : "EC002".equals(code) ? "calendarEvents" : "calendarVacations";
            long dayStart = dayStart(date);
            int day = (int) Math.round((dayStart - dayStart(System.currentTimeMillis())) / 86400000.0);
            JsonArray items = new JsonArray();
            for (JsonElement element : server.array(key)) {
                JsonObject item = element.getAsJsonObject();
                if (!item.has("day") || item.get("day").getAsInt() != day) continue;
                item = item.deepCopy();
                if ("EC003".equals(code) && item.has("time")) {
                    String[] time = item.get("time").getAsString().split(":");
                    item.addProperty("publishTime", dayStart + (Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1])) * 60000L);
                }
                items.add(item);
            }
            return items;
        }

        private static long dayStart(long millis) {
            Calendar calendar = Calendar.getInstance(FEED_ZONE);
            calendar.setTimeInMillis(millis);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }

        private static long newestTime(Iterable<JsonElement> news) {
            long newest = 0;
            for (JsonElement item : news) newest = Math.max(newest, item.getAsJsonObject().get("time").getAsLong());
            return newest;
        }

        private static String reply(String code, boolean push, JsonElement data) {
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            reply.addProperty("code", code);
            reply.addProperty("push", push);
            reply.add("data", data);
            return reply.toString();
        }
    }
}
