/*
 * Adapts OkHttp's WebSocketListener base class to an interface a screen can implement. Each
 * overridden callback passes its arguments unchanged to the single Listner given at construction.
 * onClosed is not overridden and keeps the base class's implementation.
 */
package com.zallelor.android.call_feature

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * Hands the signaling socket's events to the screen that listens for them.
 */
class AppWebSocketListener(private val listener: Listner) : WebSocketListener() {

    /**
     * OkHttp calls these on its own thread, so implementations touching views must switch to the
     * main thread.
     */
    interface Listner {
        fun onOpen(webSocket: WebSocket, response: Response)
        fun onMessage(webSocket: WebSocket, text: String)
        fun onMessage(webSocket: WebSocket, bytes: ByteString)
        fun onClosing(webSocket: WebSocket, code: Int, reason: String)
        fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) = listener.onOpen(webSocket, response)

    override fun onMessage(webSocket: WebSocket, text: String) = listener.onMessage(webSocket, text)

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) = listener.onMessage(webSocket, bytes)

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) = listener.onClosing(webSocket, code, reason)

    /**
     * response is null when no HTTP reply arrived, e.g. a refused connection.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = listener.onFailure(webSocket, t, response)
}
