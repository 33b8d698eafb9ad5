/*
 * Runs one-shot exchanges over a WebSocket. Each exchange opens a socket and sends one text frame
 * on connect: "R" to register, or "L" followed by the caller's data to log in. It passes the first
 * text reply to the handler and then disconnects. The static entry points create one shared
 * instance on first use and delegate to it. The socket and the ignoreClose flag are shared, so a
 * new exchange replaces the socket that close() disconnects. Handler callbacks arrive on the
 * WebSocket library's threads.
 */
package com.services;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketError;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class LoginWBService {


	/**
	 * Created on first use by whichever static entry point is called first.
	 */
	private static LoginWBService sharedInstance;

	/**
	 * Socket of the latest exchange; each register or login call overwrites it.
	 */
	private static WebSocket mWebSocketClientLogin;


	/**
	 * Frame to send once the socket connects. It is set before connecting so that the onConnected
	 * listener sends the right text.
	 */
	private String waitingData;
	/**
	 * Set once a reply arrives, so the disconnect this class then starts is not reported as
	 * wsClosed or wsFailed. It is reset at the start of every exchange.
	 */
	private boolean ignoreClose = false;


	private LoginWBService() {

	}

	public static void close() {
		if (sharedInstance == null) sharedInstance = new LoginWBService();
		sharedInstance.closeInternal();
	}

	public void closeInternal() {
		// Disconnects whichever socket the latest exchange created.
		mWebSocketClientLogin.disconnect();
	}

	public static void loginWithUrl(String socketURL, String _dataString, WebSocketFactory factory,
			LoginCompletionHandler _completionHandler) {
		if (sharedInstance == null)
			sharedInstance = new LoginWBService();
		sharedInstance.loginWithUrlInternal(socketURL, _dataString, factory, _completionHandler);
	}

	public static void registerWithUrl(String socketURL, WebSocketFactory factory,
			LoginCompletionHandler _completionHandler) {
		if (sharedInstance == null)
			sharedInstance = new LoginWBService();
		sharedInstance.registerWithUrlInternal(socketURL, factory, _completionHandler);
	}


	private void registerWithUrlInternal(final String socketURL, WebSocketFactory factory, final LoginCompletionHandler _completionHandler) {

		ignoreClose = false;

		// A register request is the single letter R with no payload.
		waitingData = "R";

		try {

			mWebSocketClientLogin = factory.createSocket(socketURL);

			mWebSocketClientLogin.addListener(new WebSocketAdapter() {
				@Override
				public void onTextMessage(WebSocket websocket, String text) throws Exception {
					// Set before the handler runs and before disconnecting, so the onDisconnected
					// that follows stays silent.
					ignoreClose = true;
					_completionHandler.wsSucces(text);
					mWebSocketClientLogin.disconnect();
				}

				@Override
				public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {

					if (_completionHandler != null) {

						_completionHandler.wsProcessing();
						// The request is sent only when a handler is present; with a null handler
						// the socket connects and sends nothing.
						mWebSocketClientLogin.sendText(waitingData);
					}
				}

				@Override
				public void onDisconnected(WebSocket websocket, WebSocketFrame clientCloseFrame, WebSocketFrame serverCloseFrame,
						boolean closedByServer) throws Exception {

					if (_completionHandler != null && !ignoreClose) {
						_completionHandler.wsClosed(clientCloseFrame, serverCloseFrame, closedByServer);
					}
				}

				@Override
				public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {

					if (_completionHandler != null && !ignoreClose) {
						_completionHandler.wsFailed(exception);
					}
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
			// No socket to connect: the handler is told of the failure instead.
			if (_completionHandler != null) {
				// An IOException from createSocket is reported as a connect error, so callers can
				// treat it like any failed connection.
				_completionHandler.wsFailed(new WebSocketException(WebSocketError.SOCKET_CONNECT_ERROR, e.getMessage(), e));
			}
			return;
		}

		// Returns at once; the outcome arrives later through the listener.
		mWebSocketClientLogin.connectAsynchronously();
	}


	private void loginWithUrlInternal(final String socketURL, String _dataString, WebSocketFactory factory, final LoginCompletionHandler _completionHandler) {

		ignoreClose = false;

		// Example: data "abc" is sent as "Labc", and a null string is sent as "Lnull".
		waitingData = String.format("%s%s", "L", _dataString);

		try {

			mWebSocketClientLogin = factory.createSocket(socketURL);

			mWebSocketClientLogin.addListener(new WebSocketAdapter() {
				@Override
				public void onTextMessage(WebSocket websocket, String text) throws Exception {
					// Handles the reply the same way as registration: one reply ends the exchange.
					ignoreClose = true;
					_completionHandler.wsSucces(text);
					mWebSocketClientLogin.disconnect();
				}

				@Override
				public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {

					if (_completionHandler != null) {

						_completionHandler.wsProcessing();
						mWebSocketClientLogin.sendText(waitingData);
					}
				}

				@Override
				public void onDisconnected(WebSocket websocket, WebSocketFrame clientCloseFrame, WebSocketFrame serverCloseFrame,
						boolean closedByServer) throws Exception {

					if (_completionHandler != null && !ignoreClose) {
						_completionHandler.wsClosed(clientCloseFrame, serverCloseFrame, closedByServer);
					}
				}

				@Override
				public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {

					if (_completionHandler != null && !ignoreClose) {
						_completionHandler.wsFailed(exception);
					}
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
			// No socket to connect: the handler is told of the failure instead.
			if (_completionHandler != null) {
				_completionHandler.wsFailed(new WebSocketException(WebSocketError.SOCKET_CONNECT_ERROR, e.getMessage(), e));
			}
			return;
		}

		mWebSocketClientLogin.connectAsynchronously();

	}


	/**
	 * Callbacks for one exchange. wsProcessing comes on connect, then either wsSucces with the
	 * reply, or wsFailed or wsClosed if the exchange ends before a reply.
	 */
	public interface LoginCompletionHandler {

		void wsFailed(WebSocketException exception);

		void wsSucces(String message);

		void wsClosed(WebSocketFrame clientCloseFrame, WebSocketFrame serverCloseFrame, boolean closedByServer);

		void wsProcessing();
	}

}
