/*
 * Wraps an OkHttp WebSocket to the given URL and connects as soon as it is constructed. Open,
 * message, closing and closed events are passed on to the caller's listener, while failures are
 * only logged. A failure that was not preceded by a close drops the socket and starts a background
 * thread that retries every RECONNECT_WAIT_TIME ms until something interrupts it. The
 * webSocketClosed flag and the socket field are shared by callers, OkHttp callback threads and
 * that retry thread.
 */
package de.hr.hrradio.commons.modules.websocket;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketManager
{
	// Reconnect wait time in ms
	private static int RECONNECT_WAIT_TIME = 10000;
	private WebSocket webSocket;
	private OkHttpClient httpClient = new OkHttpClient();
	/**
	 * Set by closeWebSocketConnection and cleared at the start of each connect attempt; onFailure
	 * reconnects only while it is false.
	 */
	private boolean webSocketClosed = false;
	private WebSocketListener webSocketListener;
	private Thread socketReconnectThread;

	private String socketUrl;


	public WebSocketManager(String socketUrl, WebSocketListener webSocketListener)
	{
		this.socketUrl = socketUrl;
		this.webSocketListener = webSocketListener;
		startWebSocketConnection();
	}

	/**
	 * Factory method for OkHTTPClient - uses the default certificate and hostname verification
	 *
	 * @return the client
	 */
	public static OkHttpClient getUnsafeOkHttpClient()
	{
		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		OkHttpClient okHttpClient = builder.build();

		return okHttpClient;
	}

	/**
	 * Open a websocket connection
	 */
	private void startWebSocketConnection()
	{
		// Closing first also sets webSocketClosed, so the next line must clear it, or a failure of
		// this new socket would not trigger a reconnect.
		closeWebSocketConnection();
		webSocketClosed = false;
		Log.i(WebSocketManager.class.getName(), "connect to socket: " + socketUrl);
		Request request = new Request.Builder().url(socketUrl).build();

		webSocket = httpClient.newWebSocket(request, new WebSocketListener()
		{
			@Override
			public void onMessage(WebSocket webSocket, String text)
			{
				webSocketListener.onMessage(webSocket, text);
			}

			@Override
			public void onOpen(WebSocket webSocket, Response response)
			{
				Log.i(WebSocketManager.class.getName(), "socket opened (" + socketUrl + ")");
				// A successful open ends the retry loop, because the interrupt makes its pending
				// sleep throw.
				cancelReconnectThread();
				webSocketListener.onOpen(webSocket, response);
			}

			@Override
			public void onClosing(WebSocket webSocket, int code, String reason)
			{
				Log.i(WebSocketManager.class.getName(), "socket closing (" + socketUrl + ")");
				webSocketListener.onClosing(webSocket, code, reason);
			}

			@Override
			public void onClosed(WebSocket webSocket, int code, String reason)
			{
				Log.i(WebSocketManager.class.getName(), "socket closed (" + socketUrl + ")");
				webSocketListener.onClosed(webSocket, code, reason);
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response)
			{
				Log.e(WebSocketManager.class.getName(), "socket failure (" + socketUrl + ")", t);
				// auto reconnect
				if (!webSocketClosed)
				{
					// This sets webSocketClosed, so isConnectingOrConnected reports false during
					// the wait until the next attempt clears it.
					closeWebSocketConnection();
					startReconnectThread();
				}
			}
		});
	}

	/**
	 * Close websocket connection
	 */
	public void closeWebSocketConnection()
	{
		webSocketClosed = true;
		// When the retry thread itself reconnects through startWebSocketConnection, it must not
		// interrupt itself, or its next sleep would throw and end the loop.
		if (Thread.currentThread() != socketReconnectThread)
		{
			cancelReconnectThread();
		}

		if (webSocket != null)
		{
			Log.i(WebSocketManager.class.getName(), "closeWebSocketConnection");
			// 1000 is the WebSocket normal-closure code; clearing the field makes a second close
			// skip this block.
			webSocket.close(1000, "");
			webSocket = null;
		}
	}

	private void startReconnectThread()
	{
		// Ends any earlier retry thread, so only one loop runs at a time.
		cancelReconnectThread();
		socketReconnectThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Runs until interrupted: on open, on a close from another thread, or when a
					// newer retry thread starts.
					while (true)
					{
						Thread.sleep(RECONNECT_WAIT_TIME);

						Log.i(WebSocketManager.class.getName(), "Trying to reconnect to Websocket");
						startWebSocketConnection();
					}
				}
				catch (InterruptedException e)
				{
					// Thread was interrupted - that's okay.
				}
			}
		};
		socketReconnectThread.start();
	}

	private void cancelReconnectThread()
	{
		if (socketReconnectThread != null)
		{
			socketReconnectThread.interrupt();
		}
	}

	public boolean isConnectingOrConnected()
	{
		return !webSocketClosed;
	}

	public boolean isWebSocketClosed()
	{
		return this.webSocketClosed;
	}
}
