package com.obbefen.amapnavi.network

import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.concurrent.Executors

/**
 * OSC over UDP to host:7000. The socket is opened and every message is sent on one background
 * thread, so callers never touch the network themselves.
 */
class OscClient(private val host: String) {

    companion object {
        private const val TAG = "OscClient"
        private const val PORT = 7000
    }

    private val executor = Executors.newSingleThreadExecutor()

    @Volatile
    private var socket: DatagramSocket? = null
    private var address: InetAddress? = null

    init {
        executor.execute {
            try {
                address = InetAddress.getByName(host)
                socket = DatagramSocket()
                Log.i(TAG, "OSC client ready: $host:$PORT")
            } catch (e: Exception) {
                Log.e(TAG, "OSC client init failed: ${e.message}")
            }
        }
    }

    fun isInitialized(): Boolean = socket != null && !executor.isShutdown

    /**
     * 发送 /wave 消息，参数为三个 float32：x, y, radius
     */
    fun sendWave(x: Float, y: Float, radius: Float) {
        if (!isInitialized()) return
        val addr = oscString("/wave")
        val tags = oscString(",fff")
        val data = ByteBuffer.allocate(addr.size + tags.size + 12)
            .put(addr).put(tags).putFloat(x).putFloat(y).putFloat(radius).array()
        executor.execute {
            try {
                socket?.send(DatagramPacket(data, data.size, address, PORT))
            } catch (e: Exception) {
                Log.e(TAG, "OSC send failed: ${e.message}")
            }
        }
    }

    fun close() {
        executor.execute {
            socket?.close()
            socket = null
        }
        executor.shutdown()
    }

    // OSC string: ASCII, at least one NUL, padded to a multiple of 4 bytes
    private fun oscString(s: String): ByteArray =
        s.toByteArray(Charsets.US_ASCII).copyOf((s.length / 4 + 1) * 4)
}
