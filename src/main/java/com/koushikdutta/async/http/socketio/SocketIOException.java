/*
 * Checked exception type that adds no fields, messages or methods.
 */
package com.koushikdutta.async.http.socketio;

@SuppressWarnings("serial")
public class SocketIOException extends Exception {
}
