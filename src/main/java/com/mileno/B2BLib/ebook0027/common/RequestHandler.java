/*
 * Forwards each Message reaching this Handler to a callback held only weakly, so the handler never
 * keeps the receiver alive and drops messages once it is gone. The first construction also builds
 * one Volley RequestQueue, shared by all instances through a static field. Below API 20 its HTTP
 * stack is limited to TLS 1.2 by Tls12SocketFactory; elsewhere Volley picks its default stack. The
 * constructor also captures the application's preferences, database helper and resource helper.
 */
package com.mileno.B2BLib.ebook0027.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.mileno.B2BLib.ebook0027.BaseApplication;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class RequestHandler extends Handler {

	private Activity activity = null;
	private Context context = null;
	private com.androidquery.AQuery tracker = null;
	/**
	 * Static, so the first instance constructed builds it and every later instance reuses it.
	 */
	private static RequestQueue mRequestQueue;
	/**
	 * Weak so that a callback such as an Activity can be garbage collected while messages are
	 * still queued.
	 */
	private WeakReference<MessageCallback> callbackRef;
	private static Queue<Message> pendingMessages = new LinkedList<Message>();

	private AppPreferences userInfo;
	private BaseApplication application;
	private DbController readerConfig;
	private BaseApplication.ResourceHelper sessionInfo;

	public interface MessageCallback {
		public void onMessage(Message msg);
	}

	/**
	 * Clears the old reference first; from then on messages go only to the new callback.
	 */
	public void setCallback(MessageCallback callback) {
		if (callbackRef != null) {
			callbackRef.clear();
		}
		callbackRef = new WeakReference<MessageCallback>(callback);
	}

	public static String sharedString = "";

	/**
	 * Uses Handler's no-argument constructor, which binds to the Looper of the constructing
	 * thread, so instances must be created on a thread that has one.
	 */
	public RequestHandler(BaseApplication application, MessageCallback callback) {
		this.application = application;
		this.callbackRef = new WeakReference<MessageCallback>(callback);
		this.userInfo = application.getPreferences();
		this.readerConfig = application.getDatabaseHelper();
		this.sessionInfo = application.getResourceHelper();
		HurlStack requestStack = null;

		if (mRequestQueue == null) {
			// Below API 20, a TLS 1.2 context with default key managers, trust managers and random
			// source is wrapped in Tls12SocketFactory. If that setup fails, the stack stays null
			// and Volley chooses its own.
			if (Build.VERSION.SDK_INT < 20) {
				try {
					SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
					sslContext.init(null, null, null);
					requestStack = new HurlStack(null, new Tls12SocketFactory(sslContext));
				} catch (Exception e) {
					e.printStackTrace();
					requestStack = null;
				}
			} else {
				requestStack = null;
			}

			mRequestQueue = Volley.newRequestQueue(application.getApplicationContext(), requestStack);
		}
	}

	/**
	 * Delegates everything to the context's factory but limits each new socket's enabled protocols
	 * to TLSv1.2 alone.
	 */
	public static class Tls12SocketFactory extends SSLSocketFactory {

		private SSLSocketFactory delegate;

		public Tls12SocketFactory(SSLContext sslContext) {
			this.delegate = sslContext.getSocketFactory();
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return delegate.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return delegate.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
			socket.setEnabledProtocols(new String[] { "TLSv1.2" });
			return socket;
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
			socket.setEnabledProtocols(new String[] { "TLSv1.2" });
			return socket;
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			SSLSocket socket = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
			socket.setEnabledProtocols(new String[] { "TLSv1.2" });
			return socket;
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			SSLSocket socket = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
			socket.setEnabledProtocols(new String[] { "TLSv1.2" });
			return socket;
		}

		@Override
		public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
			SSLSocket socket = (SSLSocket) delegate.createSocket(s, host, port, autoClose);
			socket.setEnabledProtocols(new String[] { "TLSv1.2" });
			return socket;
		}
	}

	/**
	 * Drops the message without notice when no callback was set or the callback has been garbage
	 * collected.
	 */
	@Override
	public void handleMessage(Message msg) {
		MessageCallback callback;

		if (callbackRef == null) {
			return;
		}

		callback = callbackRef.get();
		if (callback == null) {
			return;
		}

		callback.onMessage(msg);
	}
}
