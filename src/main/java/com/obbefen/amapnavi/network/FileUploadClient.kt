/*
 * Uploads one file from a content Uri to a TCP server as a single-shot request: a fixed 8-byte
 * command, a little-endian header carrying the name length, the UTF-8 name and the 64-bit size,
 * then the raw bytes. uploadFile runs on the IO dispatcher and first reads the name and size
 * through ContentResolver queries. It then opens a socket through createWifiSocket, writes the
 * header and streams the contents. Every failure is logged and turned into a false result rather
 * than thrown.
 */
package com.obbefen.amapnavi.network

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * TCP 文件上传客户端
 *
 * 用于上传文件到服务器
 *
 * 协议格式：
 * 1. 发送 8 字节命令 "UPLOAD__"
 * 2. 发送 4 字节文件名长度（小端序）
 * 3. 发送文件名（UTF-8 编码）
 * 4. 发送 8 字节文件大小（小端序）
 * 5. 发送文件内容
 *
 * WiFi 限定：连接通过 DualNetworkManager 获取的 WiFi 网络建立
 */
class FileUploadClient(
    private val serverHost: String,
    private val serverPort: Int = 2346
) {
    companion object {
        private const val TAG = "FileUploadClient"
        /**
         * Chunk size for the copy loop, so onProgress fires at most once per 8192 bytes read.
         */
        private const val BUFFER_SIZE = 8192
    }

    /**
     * 上传文件
     *
     * @param context Android Context，用于访问 ContentResolver 和文件
     * @param fileUri 要上传的文件 URI
     * @param customFileName 自定义文件名（可选，默认使用原文件名）
     * @param onProgress 进度回调 (已上传字节数, 总字节数)
     * @return true 如果上传成功，false 如果失败
     */
    suspend fun uploadFile(
        context: Context,
        fileUri: Uri,
        customFileName: String? = null,
        onProgress: ((Long, Long) -> Unit)? = null
    ): Boolean = withContext(Dispatchers.IO) {
        // Declared outside try so the finally block can close whatever was opened before a
        // failure.
        var socket: Socket? = null
        var inputStream: InputStream? = null

        try {
            // 获取文件信息
            val fileName = customFileName ?: getFileName(context, fileUri) ?: "unknown_file"
            // Returns 0 when the provider reports no size column, which the check below rejects.
            val fileSize = getFileSize(context, fileUri)

            // A positive size is also what keeps the percentage division in the progress log from
            // dividing by zero.
            if (fileSize <= 0) {
                Log.e(TAG, "Invalid file size: $fileSize")
                return@withContext false
            }

            Log.i(TAG, "Uploading file: $fileName (size: $fileSize bytes)")

            // 建立 TCP 连接（WiFi 限定）
            socket = createWifiSocket(context, serverHost, serverPort)
            socket.soTimeout = 30000  // 30 秒超时
            val outputStream = socket.getOutputStream()
            Log.i(TAG, "Connected to $serverHost:$serverPort via WiFi")

            // 1. 发送命令（8 字节）
            val command = "UPLOAD__"
            // The command is exactly 8 ASCII bytes, so its UTF-8 encoding is also 8 bytes.
            outputStream.write(command.toByteArray(Charsets.UTF_8))
            Log.i(TAG, "Sent command: $command")

            // 2. 发送文件名长度（4 字节，小端序）
            val fileNameBytes = fileName.toByteArray(Charsets.UTF_8)
            val fileNameLengthBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
            // The length counts encoded bytes, not characters: a two-character CJK name is 6 bytes
            // in UTF-8.
            fileNameLengthBuffer.putInt(fileNameBytes.size)
            outputStream.write(fileNameLengthBuffer.array())

            // 3. 发送文件名
            outputStream.write(fileNameBytes)

            // 4. 发送文件大小（8 字节，小端序）
            val fileSizeBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            // The size comes from the provider query, not from the bytes actually streamed below.
            fileSizeBuffer.putLong(fileSize)
            outputStream.write(fileSizeBuffer.array())
            Log.i(TAG, "Sent header: filename=$fileName, size=$fileSize")

            // 5. 发送文件内容
            inputStream = context.contentResolver.openInputStream(fileUri)
            // By this point the header has already been sent; returning false leaves the finally
            // block to close the socket.
            if (inputStream == null) {
                Log.e(TAG, "Failed to open input stream")
                return@withContext false
            }

            val buffer = ByteArray(BUFFER_SIZE)
            var totalBytesRead = 0L
            var bytesRead: Int

            // read returns -1 at end of stream, and also stores each chunk length in bytesRead for
            // the write.
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
                totalBytesRead += bytesRead

                // 报告进度
                onProgress?.invoke(totalBytesRead, fileSize)

                // 每 1MB 记录一次日志
                if (totalBytesRead % (1024 * 1024) == 0L || totalBytesRead == fileSize) {
                    // Integer percentage: 524288 of 1048576 bytes logs 50%.
                    Log.d(TAG, "Progress: $totalBytesRead / $fileSize bytes (${100 * totalBytesRead / fileSize}%)")
                }
            }

            // Flushed before success is reported, so buffered bytes are pushed to the socket
            // first.
            outputStream.flush()
            Log.i(TAG, "File uploaded successfully: $fileName")
            true

        } catch (e: Exception) {
            Log.e(TAG, "Upload failed: ${e.message}", e)
            false
        } finally {
            // 清理资源
            inputStream?.close()
            socket?.close()
        }
    }

    /**
     * 获取文件名
     */
    private fun getFileName(context: Context, uri: Uri): String? {
        var fileName: String? = null
        val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)

        cursor?.use {
            if (it.moveToFirst()) {
                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex != -1) {
                    fileName = it.getString(nameIndex)
                }
            }
        }

        // Falls back to the Uri's last path segment when the provider gives no display name.
        return fileName ?: uri.lastPathSegment
    }

    /**
     * 获取文件大小
     */
    private fun getFileSize(context: Context, uri: Uri): Long {
        var fileSize = 0L
        val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)

        cursor?.use {
            if (it.moveToFirst()) {
                val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                if (sizeIndex != -1) {
                    fileSize = it.getLong(sizeIndex)
                }
            }
        }

        return fileSize
    }

    /**
     * 创建绑定到 WiFi 的 Socket
     */
    private fun createWifiSocket(context: Context, host: String, port: Int): Socket {
        val socket = Socket()

        // 绑定到 WiFi 网络
        val networkManager = DualNetworkManager.getInstance(context)
        val wifiNetwork = networkManager.getWifiNetwork()

        // With no WiFi network, or a failed bind, the socket still connects without being bound to
        // a network.
        if (wifiNetwork != null) {
            try {
                wifiNetwork.bindSocket(socket)
                Log.i(TAG, "Socket bound to WiFi network")
            } catch (e: Exception) {
                Log.w(TAG, "Failed to bind socket to WiFi: ${e.message}")
            }
        }

        // 10 second connect timeout, separate from the 30 second read timeout set by the caller.
        socket.connect(InetSocketAddress(host, port), 10000)
        return socket
    }
}
