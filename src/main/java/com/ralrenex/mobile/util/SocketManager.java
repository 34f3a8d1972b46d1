/*
 * Manages one OkHttp WebSocket for live quote and calendar feeds. createConnection builds the
 * request, and newSocketConnection opens it and turns each server frame into a Message.
 * SocketMessageHandler passes those messages to a SocketListener on the thread that opened the
 * connection. When the server replies with code "200", a timer starts sending the heartbeat code
 * every 3 seconds; closing or failure cancels it. Callbacks from a replaced socket are ignored.
 * onStop and onResume only gate push delivery.
 */
package com.ralrenex.mobile.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时行情WebSocket连接管理
 */
public class SocketManager
{
	/**
	 * The calendar and news feed (setting ralrenex.calendar.url)
	 */
	public static final String CALENDAR_SOCKET_URL = System.getProperty("ralrenex.calendar.url", "wss://m.calendar-feed.example/economicCalendar");

	/**
	 * 获得Socket实例
	 */
	public static SocketManager newInstance ()
	{
		// Each call returns an independent manager with its own socket, timer and handler.
		return new SocketManager();
	}

	/**
	 * 心跳任务
	 */
	private class HeartbeatTask extends TimerTask
	{
		private WebSocket webSocket;

		private HeartbeatTask (WebSocket webSocket)
		{
			this.webSocket = webSocket;
		}

		@Override
		public void run ()
		{
			// Marks heartbeats as running on the first tick so that a later "200" reply does not
			// schedule a second timer; closeSocket and onClosed clear the flag.
			if (!heartbeatActive) heartbeatActive = true;
			webSocket.send(Behavior.HEARTBEAT.code);
		}
	}

	/**
	 * WebSocket事件监听
	 */
	public interface SocketListener
	{
		/**
		 * 处理失败错误回调
		 */
		void onHandleFailure (int errorType, String errorMessage);

		/**
		 * 处理CA"类型"的消息回调
		 *
		 * @param behavior CA"类型"
		 */
		void onHandleMessage (String jsonData, Behavior behavior, boolean isPush);
		/**
		 * 心跳回调
		 */
		void onHeartbeat (WebSocket webSocket);

		/**
		 * 重新请求新的数据
		 *
		 * @param webSocket
		 */
		void onRequestNewDatas (WebSocket webSocket, String dataId);
	}

	/**
	 * CA处理方式
	 */
	public enum Behavior
	{
		SUCCESSFUL("200"),// 重连成功
		QUOTES("002"),// 实时行情
		CA_VACATION("EC001"), // 休假提醒
		CA_EVENT("EC002"), // 事件提醒
		CA_DATA("EC003"), // 数据提醒
		TELEGRAPH("EC004"),// 快讯
		QUOTES_DETAIL("033"), // 行情细化合约推送
		ADDED("006"), // 添加行情
		REMOVED("007"), // 删除行情
		UPDATED("030"), // 修改收藏夹
		QUERY("008"), // 收藏夹更新
		HEARTBEAT("00000000");// 维持心跳

		/**
		 * Compared with the "code" field of incoming frames; the HEARTBEAT code is also sent as
		 * the heartbeat frame and compared with the "data" field.
		 */
		private String code;

		Behavior (String code)
		{
			this.code = code;
		}

		public String getCode ()
		{
			return code;
		}

		@Override
		public String toString ()
		{
			return code;
		}
	}

	/**
	 * 消息接收处理
	 */
	private static class SocketMessageHandler extends Handler
	{
		private final SocketListener listener;
		/**
		 * Set by stop and error messages, cleared by connected messages; while set, only push
		 * messages are dropped.
		 */
		private boolean stopped = false;

		private SocketMessageHandler (SocketListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void handleMessage (Message msg)
		{
			switch (msg.what) {
				case MESSAGE_CONNECTED:
					stopped = false;
					if (listener != null) {
						WebSocket webSocket = (WebSocket) msg.obj;
						// Only a connected message that carries a socket asks the listener for new
						// data.
						if (webSocket != null) {
							Bundle bundle = msg.getData();
							String id = bundle.getString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
							listener.onRequestNewDatas(webSocket,id);
						}
					}
					break;
				case MESSAGE_PUSH:
					if (!stopped && listener != null) {
						Bundle bundle = msg.getData();
						String jsonData = bundle.getString("com.ralrenex.mobile.KEY_EXTRA_DATA");
						String tag = bundle.getString("com.ralrenex.mobile.KEY_EXTRA_TYPE");
						boolean isPush = bundle.getBoolean("com.ralrenex.mobile.KEY_EXTRA_STATE");
						// All codes differ, so at most one Behavior matches; an unknown code calls
						// nothing.
						for (Behavior behavior : EnumSet.allOf(Behavior.class)) {
							if (behavior.getCode().equals(tag)) listener.onHandleMessage(jsonData,behavior,isPush);
						}
					}
					break;
				case MESSAGE_ERROR:
					stopped = true;
					if (listener != null) {
						Bundle bundle = msg.getData();
						String errorMessage = bundle.getString("com.ralrenex.mobile.KEY_EXTRA_CONTENT");
						int type = bundle.getInt("com.ralrenex.mobile.KEY_EXTRA_TYPE");
						listener.onHandleFailure(type,errorMessage);
					}
					break;
				case MESSAGE_HEARTBEAT:
					// Heartbeats reach the listener even while pushes are stopped.
					if (listener != null) {
						WebSocket webSocket = (WebSocket) msg.obj;
						listener.onHeartbeat(webSocket);
					}
					break;
				case MESSAGE_STOP:
					stopped = true;
					break;
			}
		}
	}

	/** ERROR消息 **/
	private static final int MESSAGE_ERROR = 1519;
	/** PUSH处理 **/
	private static final int MESSAGE_PUSH = 1423;
	/** CONNECTED处理 **/
	private static final int MESSAGE_CONNECTED = 1424;
	/** HEARTBEAT处理 **/
	private static final int MESSAGE_HEARTBEAT = 1049;
	/** 停止接收 **/
	private static final int MESSAGE_STOP = 1425;

	/** 定时器 **/
	private Timer heartbeatTimer;
	/** 基础webSocket **/
	private WebSocket webSocket;
	/** 关闭原因CODE **/
	private int closeCode = 1000;
	/** 消息处理 **/
	private SocketMessageHandler messageHandler;
	/** 心跳发送状态 **/
	private boolean heartbeatActive = false;
	/** 数据解析错误 **/
	private static final int SOCKET_CA_ERROR = -1;
	/** 连接错误 **/
	private static final int SOCKET_ERROR = -2;

	/**
	 * 取消WebSocket连接
	 */
	public void cancel ()
	{
		// Drops the connection without a close handshake and leaves the field, timer and heartbeat
		// flag untouched.
		if (webSocket != null) webSocket.cancel();
	}

	/**
	 * 关闭WebSocket连接
	 */
	public void closeSocket ()
	{
		closeSocket("Closed!");
	}

	/**
	 * 关闭WebSocket连接
	 */
	public void closeSocket (String reason)
	{
		if (webSocket != null) {
			// closeCode holds the last code the server sent in onClosing, or 1000 until then.
			webSocket.close(closeCode,reason);
			webSocket = null;
			// 停止该连接的心跳
			if (heartbeatTimer != null) heartbeatTimer.cancel();
			heartbeatActive = false;
		}
	}

	/**
	 * 创建连接
	 */
	public Request createConnection (String url)
	{
		return createConnection(url,null);
	}

	/**
	 * 创建WS连接
	 */
	public Request createConnection (String url, String behavior)
	{
		if (webSocket != null) closeSocket();
		if (!TextUtils.isEmpty(behavior)) {
			String token = "{\"token\":\"" + UUID.randomUUID() + "\",\"key\":\"" + behavior + "\"}";
			StringBuilder builder = new StringBuilder();
			builder.append(url).append("/5").append("/");
			try {
				builder.append(URLEncoder.encode(token,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url = builder.toString();
		}
		return new Request.Builder().url(url).build();
	}

	/**
	 * 新建WebSocket连接
	 */
	public WebSocket newSocketConnection (Request request, final SocketListener listener)
	{
		if (webSocket != null) closeSocket();
		// Handler's no-argument constructor binds to the calling thread's Looper, so this must run
		// on a Looper thread, and listener callbacks arrive on that thread.
		messageHandler = new SocketMessageHandler(listener);
		final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30,TimeUnit.SECONDS).readTimeout(3,TimeUnit.MINUTES).writeTimeout(3,TimeUnit.MINUTES).build();
		webSocket = client.newWebSocket(request, new WebSocketListener() {

			@Override
			public void onClosed (WebSocket webSocket, int code, String reason)
			{
				// 旧连接的回调不影响新连接
				if (SocketManager.this.webSocket != null && SocketManager.this.webSocket != webSocket) return;
				heartbeatActive = false;
				if (heartbeatTimer != null) heartbeatTimer.cancel();
			}

			@Override
			public void onClosing (WebSocket webSocket, int code, String reason)
			{
				// 1005(无状态码)不能用于close
				closeCode = code == 1005 ? 1000 : code;
			}

			@Override
			public void onFailure (WebSocket webSocket, Throwable t, Response response)
			{
				if (SocketManager.this.webSocket != null && SocketManager.this.webSocket != webSocket) return;
				closeSocket("Failure!");
				heartbeatActive = false;
				if (heartbeatTimer != null) heartbeatTimer.cancel();
				// 未连接成功
				Message message = messageHandler.obtainMessage();
				Bundle bundle = message.getData();
				bundle.putInt("com.ralrenex.mobile.KEY_EXTRA_TYPE",SOCKET_ERROR);
				bundle.putString("com.ralrenex.mobile.KEY_EXTRA_CONTENT","Socket connection failed!");
				message.what = MESSAGE_ERROR;
				// 发送消息
				messageHandler.sendMessage(message);
			}

			@Override
			public void onMessage (WebSocket webSocket, String text)
			{
				if (SocketManager.this.webSocket != null && SocketManager.this.webSocket != webSocket) return;
				try {
					JSONObject jsonObject = new JSONObject(text);
					final String data = jsonObject.optString("data");
					// 分析发送类型
					if (TextUtils.equals(data,Behavior.HEARTBEAT.code)) {
						Message message = messageHandler.obtainMessage();
						message.obj = webSocket;
						message.what = MESSAGE_HEARTBEAT;
						messageHandler.sendMessage(message);
					} else {
						// A missing "success" reads as false and is reported as a connection
						// failure.
						if (jsonObject.optBoolean("success")) {
							final String code = jsonObject.optString("code");
							// 执行重新请求新数据
							if (TextUtils.equals(code,Behavior.SUCCESSFUL.code)) {
								// The "id" from the confirmation goes to the listener so that it
								// can request fresh data.
								startHeartbeat(webSocket); // 启动心跳
								Message message = messageHandler.obtainMessage();
								message.obj = webSocket;
								message.what = MESSAGE_CONNECTED;
								Bundle bundle = message.getData();
								bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID",jsonObject.optString("id"));
								messageHandler.sendMessage(message);
							} else {
								Message message = messageHandler.obtainMessage();
								message.what = MESSAGE_PUSH;
								Bundle bundle = message.getData();
								bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA",jsonObject.optString("data"));
								bundle.putBoolean("com.ralrenex.mobile.KEY_EXTRA_STATE",jsonObject.optBoolean("push"));
								bundle.putString("com.ralrenex.mobile.KEY_EXTRA_TYPE",code);
								messageHandler.sendMessage(message);
							}
						} else {
							// 连接失败
							Message message = messageHandler.obtainMessage();
							Bundle bundle = message.getData();
							bundle.putInt("com.ralrenex.mobile.KEY_EXTRA_TYPE",SOCKET_ERROR);
							bundle.putString("com.ralrenex.mobile.KEY_EXTRA_CONTENT","Socket connection failed!");
							message.what = MESSAGE_ERROR;
							// 发送消息
							messageHandler.sendMessage(message);
						}
					}
				} catch (JSONException e) {
					// 数据分析失败
					Message message = messageHandler.obtainMessage();
					Bundle bundle = message.getData();
					bundle.putInt("com.ralrenex.mobile.KEY_EXTRA_TYPE",SOCKET_CA_ERROR);
					bundle.putString("com.ralrenex.mobile.KEY_EXTRA_CONTENT","Socket data analysis failed!");
					message.what = MESSAGE_ERROR;
					// 发送消息
					messageHandler.sendMessage(message);
				}
			}

			@Override
			public void onMessage (WebSocket webSocket, ByteString bytes)
			{
				try {
					// Binary frames are URL-decoded as UTF-8 and then follow the text path,
					// including its socket check.
					String data = URLDecoder.decode(bytes.utf8(),"UTF-8");
					onMessage(webSocket,data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			/**
			 * 启动心跳任务
			 */
			private void startHeartbeat (WebSocket webSocket)
			{
				if (!heartbeatActive) {
					heartbeatTimer = new Timer();
					// First tick at once, then every 3000 ms.
					heartbeatTimer.scheduleAtFixedRate(new HeartbeatTask(webSocket),0,3000L);
				}
			}
		});
		return webSocket;
	}

	/**
	 * Resume message handling
	 */
	public void onResume ()
	{
		if (messageHandler != null) {
			// This message carries no socket, so it only clears the stopped flag.
			messageHandler.sendEmptyMessage(MESSAGE_CONNECTED);
		}
	}

	/**
	 * Stop message handling
	 */
	public void onStop ()
	{
		if (messageHandler != null) {
			// The socket and heartbeats stay open; only pushes are discarded until onResume.
			messageHandler.sendEmptyMessage(MESSAGE_STOP);
		}
	}
}
