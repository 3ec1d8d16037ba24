/*
 * Checks TcpClient against a real ServerSocket on the loopback address in three scenarios. The
 * first connects and sends once. The second reconnects after the peer reset the connection and
 * then came back on the same port. The third gives up after three failed attempts. Each test
 * points a fresh client at the server's port and compares what arrives with the same 40704-byte
 * frame.
 */
package com.obbefen.amapnavi.network

import java.io.DataInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TcpClientTest {
    private val loopback = InetAddress.getByName("127.0.0.1")

    /** A 370x110 grayscale frame behind the 0xAABBCCDD header. */
    private val frame = ByteArray(4 + 370 * 110) { i ->
        if (i < 4) (0xAA + 0x11 * i).toByte() else (i % 251).toByte()
    }

    /**
     * Port 0 lets the system pick a free port. reuseAddress lets the reconnect test bind the same
     * port again right after closing it. soTimeout makes accept fail after 5 s instead of hanging
     * the test.
     */
    private fun listen(port: Int = 0) = ServerSocket().apply {
        reuseAddress = true
        soTimeout = 5000
        bind(InetSocketAddress(loopback, port))
    }

    /**
     * Accepts one connection and reads exactly one frame's worth of bytes, blocking until all have
     * arrived, then closes that connection.
     */
    private fun receiveFrame(server: ServerSocket): ByteArray = server.accept().use {
        ByteArray(frame.size).also { buf -> DataInputStream(it.getInputStream()).readFully(buf) }
    }

    private fun client(port: Int) = TcpClient().apply { updateServerAddress("127.0.0.1", port) }

    @Test
    fun connectsAndSendsAWholeFrame() {
        listen().use { server ->
            val client = client(server.localPort)
            val states = mutableListOf<TcpClient.ConnectionState>()
            client.onConnectionStateChanged = { states.add(it) }
            runBlocking { client.connect() }
            assertTrue(client.isConnectedState())
            assertEquals(listOf(TcpClient.ConnectionState.Connecting, TcpClient.ConnectionState.Connected), states)
            assertTrue(runBlocking { client.sendData(frame) })
            assertArrayEquals(frame, receiveFrame(server))
            client.disconnect()
        }
    }

    @Test
    fun reconnectsWithRetriesWhenTheServerWentAwayAndCameBack() {
        val server = listen()
        val port = server.localPort
        val client = client(port)
        runBlocking { client.connect() }
        server.accept().apply { setSoLinger(true, 0) }.close()  // reset the connection
        // With the listener closed as well, nothing holds the port, so the client's next attempts
        // are refused.
        server.close()
        // Gives the reset time to reach the client before sendData runs.
        Thread.sleep(200)
        // the server is back after the first two attempts failed, before the third (1000 ms later)
        var back: ServerSocket? = null
        var errors = 0
        // The listener is rebound only on the second Error state, so back stays null and back!!
        // throws if fewer than two errors are reported.
        client.onConnectionStateChanged = {
            if (it is TcpClient.ConnectionState.Error && ++errors == 2) back = listen(port)
        }
        val sent = runBlocking { client.sendData(frame) }
        back!!.use { assertTrue(sent); assertArrayEquals(frame, receiveFrame(it)) }
        client.disconnect()
    }

    @Test
    fun givesUpWhenNothingListens() {
        // Binding and closing straight away yields a port that nothing listens on.
        val port = listen().use { it.localPort }
        val client = client(port)
        val states = mutableListOf<TcpClient.ConnectionState>()
        client.onConnectionStateChanged = { states.add(it) }
        val started = System.currentTimeMillis()
        assertFalse(runBlocking { client.sendData(frame) })
        assertTrue(System.currentTimeMillis() - started >= 1500)  // three attempts, 500 + 1000 ms apart
        assertEquals(3, states.count { it is TcpClient.ConnectionState.Error })
        assertFalse(client.isConnectedState())
    }
}
