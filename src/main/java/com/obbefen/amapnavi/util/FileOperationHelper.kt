/*
 * Lets coroutine callers list server files, send play or turn-signal commands, and upload a file,
 * each as a single suspend call. Every function moves to Dispatchers.IO, builds a new client from
 * the given host and port for that one call, and returns the client's result. The helper keeps no
 * client or other state between calls, so calls need no particular order.
 */
package com.obbefen.amapnavi.util

import android.content.Context
import android.net.Uri
import com.obbefen.amapnavi.network.FileUploadClient
import com.obbefen.amapnavi.network.PlayFileClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 文件操作助手类
 * 提供便捷的文件操作方法
 */
class FileOperationHelper {

    companion object {
        /**
         * 获取文件列表
         */
        @JvmStatic
        suspend fun getFileList(context: Context, serverHost: String, serverPort: Int): List<String> {
            // Running inside withContext(Dispatchers.IO) keeps the client call off the caller's
            // thread, so these functions can be called from a main-thread coroutine.
            return withContext(Dispatchers.IO) {
                val client = PlayFileClient(context, serverHost, serverPort)
                client.getFileList()
            }
        }

        /**
         * 发送播放命令
         */
        @JvmStatic
        suspend fun sendPlayCommand(
            context: Context,
            serverHost: String,
            serverPort: Int,
            side: String,
            fileName: String
        ): Boolean {
            return withContext(Dispatchers.IO) {
                val client = PlayFileClient(context, serverHost, serverPort)
                client.sendPlayCommand(side, fileName)
            }
        }

        /**
         * 发送转向灯信号
         */
        @JvmStatic
        suspend fun sendTurnSignal(context: Context, serverHost: String, serverPort: Int, side: String): Boolean {
            return withContext(Dispatchers.IO) {
                val client = PlayFileClient(context, serverHost, serverPort)
                client.sendTurnSignal(side)
            }
        }

        /**
         * 上传文件
         */
        @JvmStatic
        suspend fun uploadFile(
            context: Context,
            serverHost: String,
            serverPort: Int,
            fileUri: Uri,
            fileName: String,
            onProgress: (uploaded: Long, total: Long) -> Unit
        ): Boolean {
            return withContext(Dispatchers.IO) {
                // Unlike PlayFileClient, this client is built without a Context, which is passed
                // to the upload call instead. onProgress goes straight to the client, so this
                // function does not switch its calls back to the caller's dispatcher.
                val client = FileUploadClient(serverHost, serverPort)
                client.uploadFile(context, fileUri, fileName, onProgress)
            }
        }
    }
}
