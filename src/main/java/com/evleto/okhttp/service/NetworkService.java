/*
 * Builds and runs OkGo GET and POST requests through a fluent per-call object. newInstance wraps a
 * Context, and the add*Params methods fill one shared map. onGet or onPost stores the path, then
 * onGetRequest or onPostRequest joins that path to a base URL, adds the stored device token, tags
 * the request with the callback's tag and executes it. Base URLs come from system properties that
 * are read once when the class loads. A path must be set before a request method runs, because it
 * is concatenated directly onto the base URL.
 */
package com.evleto.okhttp.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkService {

    //各域名可由系统属性设置(ralrenex.base.url, ralrenex.portrait.url, ralrenex.rank.url, ralrenex.version.url, ralrenex.quotes.url), 启动时读取一次

    //基础主要域名
    public static final String BASE_URL = System.getProperty("ralrenex.base.url", "http://m.app.example/");

    //头像相关边接口的URL
    public static final String BASE_PORTRAIT_URL = System.getProperty("ralrenex.portrait.url", "http://203.0.113.10:11482/");

    //排行功能相关请求
    public static final String SOCIETY_RANK_URL = System.getProperty("ralrenex.rank.url", "http://rank.app.example/");

    //新版本下载域名
    public static final String VERSION_URL = System.getProperty("ralrenex.version.url", "http://mobile.example/");
    //实时行情WebSocket(ralrenex.quotes.url)
    public static final String QUOTES_SOCKET_URL = System.getProperty("ralrenex.quotes.url", "wss://quotes-socket.example/ThirdServer/4/7/");

    //请求的URL路径
    private String url;
    //请求参数
    private Map<String, Object> params = new HashMap<>();
    //请求的域
    public enum NetworkDomType {
        /**
         * BASIC selects BASE_URL and SECIETY selects SOCIETY_RANK_URL when the absolute URL is
         * built.
         */
        BASIC, SECIETY
    }
    private Context context;

    private NetworkService(Context context) {
        this.context = context;
    }

    /**
     * Writes the token into the shared map each time a request runs, replacing any caller-supplied
     * "token" entry.
     */
    private void buildParams() {
        params.put("token", getToken(context));
    }

    /**
     * Reads the token from the default SharedPreferences. It returns an empty string when none is
     * stored, so the token parameter is still sent.
     */
    public static String getToken(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("com.ralrenex.mobile.KEY_DEVICE_TOKEN", "");
    }

    public static NetworkService newInstance(Context context) {
        return new NetworkService(context);
    }

    //添加文件参数
    public NetworkService addFileParams(String key, File file) {
        params.put(key, file);
        return this;
    }

    public NetworkService addFilesParams(String key, List<File> files) {
        params.put(key, files);
        return this;
    }

    //添加普通参数
    public NetworkService addParams(String key, Object value) {
        params.put(key, value);
        return this;
    }

    //设置get请求的路径
    public NetworkService onGet(String url) {
        this.url = url;
        return this;
    }

    public <T> void onGetRequest(DialogCallback<T> callback) {
        onGetRequest(callback, NetworkDomType.BASIC);
    }

    //执行get请求的核心方法
    public <T> void onGetRequest(DialogCallback<T> callback, NetworkDomType domType) {
        String absoluteUrl = BASE_URL;
        switch (domType) {
            case BASIC:
                absoluteUrl = BASE_URL;
                absoluteUrl = absoluteUrl.concat(url);
                break;
            case SECIETY:
                absoluteUrl = SOCIETY_RANK_URL;
                absoluteUrl = absoluteUrl.concat(url);
                break;
        }


        // 构造网络请求参数
        buildParams();

        //设置context环境
        callback.setContext(context);

        //构造请求体
        GetRequest request = OkGo.get(absoluteUrl);
        // Marks the request in OkGo with the callback's tag, which for ObjectCallback and
        // ArrayCallback is the target class name.
        request.tag(callback.getOnlyTag());
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // GET sends each value as text through String.valueOf, so File or List entries become
            // their toString output. The empty boolean array passes no optional flags to the
            // varargs parameter.
            request.params(param.getKey(), String.valueOf(param.getValue()), new boolean[0]);
        }

        //发起get请求
        request.execute(callback);
    }


    public NetworkService onPost(String url) {
        this.url = url;
        return this;
    }


    public <T> void onPostRequest(DialogCallback<T> callback) {
        onPostRequest(callback, NetworkDomType.BASIC);
    }

    //执行post请求的核心方法
    public <T> void onPostRequest(DialogCallback<T> callback, NetworkDomType domType) {
        String absoluteUrl = BASE_URL;
        switch (domType) {
            case BASIC:
                absoluteUrl = BASE_URL;
                absoluteUrl = absoluteUrl.concat(url);
                break;
            case SECIETY:
                absoluteUrl = SOCIETY_RANK_URL;
                absoluteUrl = absoluteUrl.concat(url);
                break;
        }

        // 构造网络请求参数
        buildParams();

        //设置context环境
        callback.setContext(context);

        //构造post请求，设置唯一标识
        PostRequest request = OkGo.post(absoluteUrl);
        request.tag(callback.getOnlyTag());
        for (Map.Entry<String, Object> param : params.entrySet()) {
            String key = param.getKey();
            Object value = param.getValue();
            // POST keeps files as file parameters: a File goes in as a single file, any List is
            // treated as a list of files, and all other values are sent as strings.
            if (value instanceof File) {
                request.params(key, (File) value);
            } else if (value instanceof List) {
                // Any List reaches this branch whatever its element type, so only lists of File
                // should be added to the map.
                request.addFileParams(key, (List<File>) value);
            } else {
                request.params(key, String.valueOf(value), new boolean[0]);
            }
        }

        //发起post请求
        request.execute(callback);
    }
}
