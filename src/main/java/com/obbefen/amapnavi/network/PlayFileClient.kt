/*
 * Talks to a TCP server with short text commands to list files, play one on a left or right side,
 * delete one, or trigger a turn signal. Each public suspend method opens its own socket through
 * createWifiSocket, which first tries to bind it to the WiFi network from DualNetworkManager. It
 * then writes one command, reads a line-based reply and closes the socket in finally. Calls share
 * only the constructor values, so they need no particular order. getFileList rethrows failures,
 * while the other three methods turn any failure into false.
 */
package com.obbefen.amapnavi.network

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * serverHost and serverPort are used for every connection; the port defaults to 2346.
 */
class PlayFileClient(
    private val context: Context,
    private val serverHost: String,
    private val serverPort: Int = 2346
) {
    companion object {
        private const val TAG = "PlayFileClient"
    }
    
    /**
     * Create a socket bound to WiFi network
     */
    private fun createWifiSocket(host: String, port: Int, timeout: Int = 10000): Socket {
        // The socket is created unconnected because Android's Network.bindSocket must be called
        // before connect.
        val socket = Socket()
        
        // Try to bind to WiFi network
        val dualNetworkManager = DualNetworkManager.getInstance(context)
        // If no WiFi network is returned or binding throws, the socket is left unbound and
        // connects over the system's default routing.
        dualNetworkManager.getWifiNetwork()?.let { wifiNetwork ->
            try {
                wifiNetwork.bindSocket(socket)
                Log.i(TAG, "Socket bound to WiFi network")
            } catch (e: Exception) {
                Log.w(TAG, "Failed to bind socket to WiFi: ${e.message}")
            }
        }
        
        // Connect to server
        socket.connect(InetSocketAddress(host, port), timeout)
        // The same timeout covers both connecting and each blocking read, so a readLine waiting
        // longer than timeout ms throws SocketTimeoutException.
        socket.soTimeout = timeout
        
        return socket
    }
    
    /**
     * Get file list from server
     */
    suspend fun getFileList(): List<String> {
        // The socket calls block, so the work runs on the IO dispatcher rather than the caller's
        // thread.
        return withContext(Dispatchers.IO) {
            var socket: Socket? = null
            val files = mutableListOf<String>()
            
            try {
                socket = createWifiSocket(serverHost, serverPort)
                val outputStream = socket.getOutputStream()
                val inputStream = socket.getInputStream()
                val reader = BufferedReader(InputStreamReader(inputStream))
                
                // Send LIST command
                val command = "LIST____"
                // The eight-character command carries no newline terminator, unlike the play and
                // delete commands; Kotlin's toByteArray encodes it as UTF-8.
                outputStream.write(command.toByteArray())
                outputStream.flush()
                Log.i(TAG, "Sent LIST____ command to $serverHost:$serverPort via WiFi")
                
                // Read response lines
                var expectedCount = 0
                // Lines are read until "END" arrives or the server closes the stream, and lines
                // matching no prefix are skipped.
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    when {
                        line!!.startsWith("COUNT:") -> {
                            // "COUNT:3" yields 3, and a non-numeric value yields 0; the value is
                            // only logged.
                            expectedCount = line!!.substring(6).toIntOrNull() ?: 0
                            Log.i(TAG, "Expected file count: $expectedCount")
                        }
                        line?.startsWith("FILE:") == true -> {
                            // "FILE:song.mp3" adds "song.mp3", while "FILE:" alone adds an empty
                            // name.
                            val filename = line?.substring(5) ?: ""
                            files.add(filename)
                        }
                        line == "END" -> {
                            Log.i(TAG, "Received END marker")
                            // This break exits the while loop, not just the when.
                            break
                        }
                        line!!.startsWith("ERROR:") -> {
                            val error = line!!.substring(6)
                            Log.e(TAG, "Server error: $error")
                            // The exception is caught below, logged and rethrown, and finally
                            // still closes the socket.
                            throw Exception("服务器错误: $error")
                        }
                    }
                }
                
                Log.i(TAG, "Received ${files.size} files")
                
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get file list: ${e.message}", e)
                throw e
            } finally {
                socket?.close()
            }
            
            // The list is returned only when the loop ends without an exception.
            files
        }
    }
    
    /**
     * Send play command for specific side
     */
    suspend fun sendPlayCommand(side: String, fileName: String): Boolean {
        return withContext(Dispatchers.IO) {
            var socket: Socket? = null
            
            try {
                socket = createWifiSocket(serverHost, serverPort, 5000)
                val outputStream = socket.getOutputStream()
                val inputStream = socket.getInputStream()
                val reader = BufferedReader(InputStreamReader(inputStream))
                
                // Build command based on side
                val commandPrefix = if (side == "left") "P_LEFT__" else "P_RIGHT_"
                // For side "left" and file "a.mp3", the command sent is "P_LEFT__#a.mp3\n".
                val command = commandPrefix + "#" + fileName + "\n"
                
                outputStream.write(command.toByteArray())
                outputStream.flush()
                Log.i(TAG, "Sent play command: $command")
                
                // Read response
                val response = reader.readLine()
                Log.i(TAG, "Server response: $response")
                
                // Return true if OK
                return@withContext response == "OK"
                
            } catch (e: Exception) {
                Log.e(TAG, "Failed to send play command: ${e.message}", e)
                // Connection failures, timeouts and I/O errors are all reported as false instead
                // of being thrown.
                return@withContext false
            } finally {
                socket?.close()
            }
        }
    }
    
    /**
     * Send delete command for specific file
     */
    suspend fun sendDeleteCommand(fileName: String): Boolean {
        return withContext(Dispatchers.IO) {
            var socket: Socket? = null
            
            try {
                socket = createWifiSocket(serverHost, serverPort, 5000)
                val outputStream = socket.getOutputStream()
                val inputStream = socket.getInputStream()
                val reader = BufferedReader(InputStreamReader(inputStream))
                
                // Build delete command
                val command = "DELETE__" + "#" + fileName + "\n"
                
                outputStream.write(command.toByteArray())
                outputStream.flush()
                Log.i(TAG, "Sent delete command: $command")
                
                // Read response
                val response = reader.readLine()
                Log.i(TAG, "Server response: $response")
                
                // Return true if OK
                return@withContext response == "OK"
                
            } catch (e: Exception) {
                Log.e(TAG, "Failed to send delete command: ${e.message}", e)
                // As with play, any exception becomes false, so callers cannot tell a refused
                // delete from a network failure.
                return@withContext false
            } finally {
                socket?.close()
            }
        }
    }
    
    /**
     * Send turn signal command for specific side
     */
    suspend fun sendTurnSignal(side: String): Boolean {
        return withContext(Dispatchers.IO) {
            var socket: Socket? = null
            
            try {
                socket = createWifiSocket(serverHost, serverPort, 5000)
                val outputStream = socket.getOutputStream()
                val inputStream = socket.getInputStream()
                val reader = BufferedReader(InputStreamReader(inputStream))
                
                // Build turn signal command
                val command = if (side == "left") "LEFT_NOW#" else "RIGHTNOW#"
                
                outputStream.write(command.toByteArray())
                outputStream.flush()
                Log.i(TAG, "Sent turn signal: $command")
                
                // Read response
                val response = reader.readLine()
                Log.i(TAG, "Server response: $response")
                
                // Return true if OK
                return@withContext response == "OK"
                
            } catch (e: Exception) {
                Log.e(TAG, "Failed to send turn signal: ${e.message}", e)
                return@withContext false
            } finally {
                // Closing in finally releases the socket on success, on a non-OK reply and on
                // failure.
                socket?.close()
            }
        }
    }
}
