/*
 * Keeps one outgoing TCP connection to a configurable server and writes byte frames to it from
 * coroutines on the IO dispatcher. connect opens a WiFi-bound socket through DualNetworkManager
 * when one is set, or a plain Socket otherwise, and keeps its output stream. sendData reconnects
 * with up to three spaced attempts when the connection flag is down; on a write IOException it
 * disconnects, reconnects and retries the write once. The connection flags, socket and stream are
 * shared by these calls, and state changes are reported through onConnectionStateChanged.
 */
package com.obbefen.amapnavi.network

import android.util.Log
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class TcpClient {
    
    companion object {
        private const val TAG = "TcpClient"
    }
    
    private var host: String = "192.168.3.113"
    private var port: Int = 2345
    
    private var socket: Socket? = null
    private var outputStream: OutputStream? = null
    
    /**
     * isConnected turns true only after the output stream is obtained; connect returns early while
     * either flag is true.
     */
    private val isConnected = AtomicBoolean(false)
    private val isConnecting = AtomicBoolean(false)
    
    private var dualNetworkManager: DualNetworkManager? = null
    
    /**
     * Only affects later connect calls; an already open socket keeps its route.
     */
    fun setDualNetworkManager(manager: DualNetworkManager) {
        this.dualNetworkManager = manager
        Log.i(TAG, "DualNetworkManager set, TCP will bind to WiFi network")
    }

    /**
     * Called on the IO dispatcher thread from connect, and on the caller's thread from disconnect.
     */
    var onConnectionStateChanged: ((ConnectionState) -> Unit)? = null
    
    // 自动重连配置
    private var reconnectAttempts = 0
    private val maxReconnectAttempts = 3
    /**
     * Indexed by attempt - 1 in connectWithRetry; an attempt with no entry falls back to 2000 ms.
     */
    private val reconnectDelays = listOf(500L, 1000L, 2000L) // 递增延迟
    
    suspend fun connect(): Unit = withContext(Dispatchers.IO) {
        // A call made while another connect is in progress returns at once without waiting, so
        // connectWithRetry sees isConnected still false and counts that as a failed attempt.
        if (isConnected.get() || isConnecting.get()) {
            Log.d(TAG, "Already connected or connecting")
            return@withContext
        }
        
        isConnecting.set(true)
        onConnectionStateChanged?.invoke(ConnectionState.Connecting)
        
        Log.i(TAG, "=== Connecting to $host:$port ===")
        
        try {
            Log.d(TAG, "Creating socket...")
            // 使用双网络管理器创建绑定WiFi的Socket
            socket = dualNetworkManager?.let {
                Log.d(TAG, "Using WiFi-bound socket from DualNetworkManager")
                // Both paths connect with a 5000 ms timeout.
                it.createWifiSocket(host, port, 5000)
            } ?: Socket().also { it.connect(InetSocketAddress(host, port), 5000) } // 降级到普通Socket
            
            // 配置Socket参数
            socket?.apply {
                // soTimeout bounds only reads; writes in sendData are not limited by it.
                soTimeout = 5000 // 5秒超时
                tcpNoDelay = true // 禁用Nagle算法，低延迟
                sendBufferSize = 256 * 1024 // 256KB发送缓冲
            }
            
            Log.d(TAG, "Socket created, getting output stream...")
            outputStream = socket?.getOutputStream()
            
            isConnected.set(true)
            reconnectAttempts = 0 // 重置重连计数器
            onConnectionStateChanged?.invoke(ConnectionState.Connected)
            Log.i(TAG, "=== Successfully connected to $host:$port (WiFi bound: ${dualNetworkManager != null}) ===")
            
        } catch (e: Exception) {
            Log.e(TAG, "=== Connection failed to $host:$port: ${e.javaClass.simpleName} - ${e.message} ===", e)
            onConnectionStateChanged?.invoke(ConnectionState.Error(e.message ?: "Unknown error"))
            isConnected.set(false)
        } finally {
            // Runs on success and failure alike, so a failed attempt never blocks later connect
            // calls.
            isConnecting.set(false)
        }
    }
    
    /**
     * 带重试的连接方法
     * @param maxAttempts 最大尝试次数
     * @return 连接是否成功
     */
    private suspend fun connectWithRetry(maxAttempts: Int = maxReconnectAttempts): Boolean {
        // With maxAttempts 3: attempt 1 fails, wait 500 ms; attempt 2 fails, wait 1000 ms; attempt
        // 3 fails with no wait and false is returned. That gives 1500 ms of delay plus up to 5000
        // ms of connect timeout per attempt.
        for (attempt in 1..maxAttempts) {
            connect()
            
            if (isConnected.get()) {
                Log.i(TAG, "Reconnect successful on attempt $attempt")
                return true
            }
            
            // 如果还没达到最大次数，等待后继续
            if (attempt < maxAttempts) {
                val delayMs = reconnectDelays.getOrElse(attempt - 1) { 2000L }
                Log.w(TAG, "Reconnect attempt $attempt/$maxAttempts failed, retrying in ${delayMs}ms...")
                delay(delayMs)
            }
        }
        
        Log.e(TAG, "Failed to reconnect after $maxAttempts attempts")
        return false
    }
    
    /**
     * 发送数据到服务器，失败时自动重连
     */
    suspend fun sendData(data: ByteArray): Boolean = withContext(Dispatchers.IO) {
        // 检查连接状态，如果断开则尝试重连
        if (!isConnected.get()) {
            Log.w(TAG, "Not connected, attempting to reconnect...")
            // Blocks the caller's coroutine for the whole retry sequence before the frame is
            // dropped.
            val reconnected = connectWithRetry(maxReconnectAttempts)
            if (!reconnected) {
                Log.e(TAG, "Reconnect failed, dropping frame")
                return@withContext false
            }
        }
        
        try {
            // A disconnect from another thread after the check above leaves no stream: not sent.
            val out = outputStream ?: return@withContext false
            out.write(data)
            out.flush()
            true
        } catch (e: IOException) {
            Log.e(TAG, "Send data failed: ${e.message}, attempting reconnect...")
            
            // 断开现有连接并尝试重连
            disconnect()
            val reconnected = connectWithRetry(maxReconnectAttempts)
            
            if (reconnected) {
                // 重连成功后重试发送
                try {
                    // Only one resend is tried; a second IOException closes the connection and the
                    // frame is reported as not sent.
                    val out = outputStream ?: return@withContext false
                    out.write(data)
                    out.flush()
                    Log.i(TAG, "Frame sent successfully after reconnect")
                    true
                } catch (e2: IOException) {
                    Log.e(TAG, "Send failed again after reconnect: ${e2.message}")
                    disconnect()
                    false
                }
            } else {
                Log.e(TAG, "Reconnect failed, frame dropped")
                false
            }
        }
    }
    
    fun disconnect() {
        try {
            // Cleared before closing, so a concurrent sendData reconnects instead of writing to a
            // closing stream.
            isConnected.set(false) // 先设置为false，阻止其他发送
            outputStream?.close()
            socket?.close()
            outputStream = null
            socket = null
            onConnectionStateChanged?.invoke(ConnectionState.Disconnected)
            Log.i(TAG, "Disconnected from server")
        } catch (e: Exception) {
            Log.e(TAG, "Error during disconnect: ${e.message}", e)
        }
    }
    
    /**
     * 重置重连计数器
     */
    fun resetReconnectAttempts() {
        reconnectAttempts = 0
        Log.d(TAG, "Reconnect attempts counter reset")
    }
    
    fun isConnectedState(): Boolean = isConnected.get()
    
    /**
     * The new address is used on the next connect; an open connection is closed first so it does
     * not stay on the old server.
     */
    fun updateServerAddress(newHost: String, newPort: Int) {
        if (isConnected.get()) {
            disconnect()
        }
        host = newHost
        port = newPort
        Log.i(TAG, "Server address updated to $newHost:$newPort")
    }
    
    fun getServerAddress(): Pair<String, Int> {
        return Pair(host, port)
    }

    /**
     * Error carries the exception message, or "Unknown error" when that message is null.
     */
    sealed class ConnectionState {
        object Disconnected : ConnectionState()
        object Connecting : ConnectionState()
        object Connected : ConnectionState()
        data class Error(val message: String) : ConnectionState()
    }
}
