/*
 * Keeps separate handles to a WiFi network and a cellular network so that some sockets can use
 * WiFi while the rest of the process goes out over cellular. Calling initialize registers one
 * request for each transport. Their callbacks store the Network objects, bind the whole process to
 * cellular when it appears, and fold each change into an immutable NetworkState that goes to
 * onNetworkStateChanged. The socket factories bind each new socket to the stored network when
 * there is one. The release method unregisters both requests and clears the process binding.
 */
package com.obbefen.amapnavi.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class DualNetworkManager(private val context: Context) {
    
    companion object {
        private const val TAG = "DualNetworkManager"
        @Volatile
        private var instance: DualNetworkManager? = null
        
        /**
         * Double-checked locking. The singleton keeps the application context, so it does not hold
         * on to the caller's Activity or Service.
         */
        fun getInstance(context: Context): DualNetworkManager {
            return instance ?: synchronized(this) {
                instance ?: DualNetworkManager(context.applicationContext).also { instance = it }
            }
        }
    }
    
    /**
     * The connected flags come from onAvailable and onLost, and the hasInternet flags come from
     * onCapabilitiesChanged. So a network can read as connected with hasInternet still false until
     * its capabilities arrive.
     */
    data class NetworkState(
        val wifiConnected: Boolean,
        val wifiHasInternet: Boolean,
        val cellularConnected: Boolean,
        val cellularHasInternet: Boolean
    )
    
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    
    /**
     * Set in onAvailable. Cleared in onLost only when the lost network is the stored one, and
     * cleared in release.
     */
    private var wifiNetwork: Network? = null
    private var cellularNetwork: Network? = null
    private var wifiCallback: ConnectivityManager.NetworkCallback? = null
    private var cellularCallback: ConnectivityManager.NetworkCallback? = null
    
    /**
     * Replaced with a copy on every change and never mutated, so a value returned by
     * getNetworkState is a fixed snapshot.
     */
    private var currentState = NetworkState(false, false, false, false)
    /**
     * Called from updateState on whichever thread delivers the network callbacks, once per
     * callback, even when no flag changed.
     */
    var onNetworkStateChanged: ((NetworkState) -> Unit)? = null
    
    fun getWifiNetwork() = wifiNetwork
    
    fun getNetworkState() = currentState
    
    /**
     * Both requests are asynchronous, so the networks and state fill in later through the
     * callbacks, not before this returns.
     */
    fun initialize() {
        Log.i(TAG, "Initializing dual network manager")
        requestWifiNetwork()
        requestCellularNetwork()
    }
    
    private fun requestWifiNetwork() {
        // Unlike the cellular request, this one does not require NET_CAPABILITY_INTERNET. A WiFi
        // network with no internet access still matches.
        val wifiRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        
        wifiCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.i(TAG, "WiFi network available: $network")
                wifiNetwork = network
                updateState(wifiConnected = true)
            }
            
            override fun onLost(network: Network) {
                Log.w(TAG, "WiFi network lost: $network")
                // Ignores a loss report for a network other than the stored one, so a stale loss
                // cannot clear a newer handle.
                if (wifiNetwork == network) {
                    wifiNetwork = null
                    updateState(wifiConnected = false, wifiHasInternet = false)
                }
            }
            
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                // Both capabilities are needed. A network that declares INTERNET but has not
                // passed validation yields false.
                val hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                Log.d(TAG, "WiFi capabilities changed, hasInternet: $hasInternet")
                updateState(wifiHasInternet = hasInternet)
            }
        }
        
        try {
            // The !! cannot fail, because the callback was assigned just above.
            connectivityManager.requestNetwork(wifiRequest, wifiCallback!!)
            Log.i(TAG, "WiFi network request registered")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to request WiFi network: ${e.message}", e)
        }
    }
    
    private fun requestCellularNetwork() {
        val cellularRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        
        cellularCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.i(TAG, "Cellular network available: $network")
                cellularNetwork = network
                
                try {
                    // Binding the process sends every socket and DNS lookup that is not bound
                    // explicitly over cellular, even while WiFi is up. That is why
                    // createWifiSocket binds its socket itself.
                    connectivityManager.bindProcessToNetwork(network)
                    Log.i(TAG, "=== Process bound to cellular network for internet access ===")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to bind process to cellular: ${e.message}", e)
                }
                
                updateState(cellularConnected = true)
            }
            
            override fun onLost(network: Network) {
                Log.w(TAG, "Cellular network lost: $network")
                if (cellularNetwork == network) {
                    cellularNetwork = null
                    
                    try {
                        // Passing null removes the process binding, so unbound traffic follows the
                        // system default network again.
                        connectivityManager.bindProcessToNetwork(null)
                        Log.i(TAG, "Process unbound from cellular network")
                    } catch (e: Exception) {
                        Log.w(TAG, "Failed to unbind process: ${e.message}")
                    }
                    
                    updateState(cellularConnected = false, cellularHasInternet = false)
                }
            }
            
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                val hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                Log.d(TAG, "Cellular capabilities changed, hasInternet: $hasInternet")
                updateState(cellularHasInternet = hasInternet)
            }
        }
        
        try {
            connectivityManager.requestNetwork(cellularRequest, cellularCallback!!)
            Log.i(TAG, "Cellular network request registered")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to request cellular network: ${e.message}", e)
        }
    }
    
    /**
     * A null argument leaves that flag unchanged. Example: from (true, true, true, true),
     * updateState(wifiConnected = false, wifiHasInternet = false) gives (false, false, true,
     * true).
     */
    private fun updateState(
        wifiConnected: Boolean? = null,
        wifiHasInternet: Boolean? = null,
        cellularConnected: Boolean? = null,
        cellularHasInternet: Boolean? = null
    ) {
        currentState = currentState.copy(
            wifiConnected = wifiConnected ?: currentState.wifiConnected,
            wifiHasInternet = wifiHasInternet ?: currentState.wifiHasInternet,
            cellularConnected = cellularConnected ?: currentState.cellularConnected,
            cellularHasInternet = cellularHasInternet ?: currentState.cellularHasInternet
        )
        Log.i(TAG, "Network state updated: $currentState")
        onNetworkStateChanged?.invoke(currentState)
    }
    
    /**
     * The socket is bound before connect, because Network.bindSocket needs an unconnected socket.
     * If there is no WiFi handle or binding fails, the socket uses the default route, which is
     * cellular while the process binding is in place. Throws IOException if the connection fails
     * or times out after timeout milliseconds.
     */
    @Throws(IOException::class)
    fun createWifiSocket(host: String, port: Int, timeout: Int = 5000): Socket {
        val socket = Socket()
        
        val wifi = wifiNetwork
        if (wifi != null) {
            try {
                wifi.bindSocket(socket)
                Log.i(TAG, "Socket bound to WiFi network")
            } catch (e: Exception) {
                Log.w(TAG, "Failed to bind socket to WiFi: ${e.message}, using default network")
            }
        } else {
            Log.w(TAG, "WiFi network not available, using default network")
        }
        
        socket.connect(InetSocketAddress(host, port), timeout)
        // These options are set after the connection is made. Only WiFi sockets get no-delay and a
        // 256 KiB send buffer (262144 bytes).
        socket.tcpNoDelay = true
        socket.sendBufferSize = 256 * 1024
        return socket
    }
    
    @Throws(IOException::class)
    fun createCellularSocket(host: String, port: Int, timeout: Int = 5000): Socket {
        val socket = Socket()
        
        val cellular = cellularNetwork
        if (cellular != null) {
            try {
                cellular.bindSocket(socket)
                Log.i(TAG, "Socket bound to cellular network")
            } catch (e: Exception) {
                Log.w(TAG, "Failed to bind socket to cellular: ${e.message}, using default network")
            }
        }
        
        socket.connect(InetSocketAddress(host, port), timeout)
        return socket
    }
    
    /**
     * Checks only whether a handle is held, not whether the WiFi network has been validated.
     */
    fun canStream(): Boolean {
        // Streaming only needs the WiFi network (no internet needed)
        return wifiNetwork != null
    }
    
    /**
     * Depends on the validated capability flag rather than on whether a cellular handle is held.
     */
    fun canNavigate(): Boolean {
        // Navigation needs cellular internet
        return currentState.cellularHasInternet
    }
    
    /**
     * True only when a WiFi handle is held and cellular has validated internet.
     */
    fun isDualNetworkReady(): Boolean {
        return canStream() && canNavigate()
    }
    
    fun getCellularNetwork(): Network? = cellularNetwork
    
    fun release() {
        Log.i(TAG, "Releasing dual network manager")
        
        wifiCallback?.let {
            try {
                connectivityManager.unregisterNetworkCallback(it)
            } catch (e: Exception) {
                Log.w(TAG, "Error unregistering WiFi callback: ${e.message}")
            }
        }
        wifiCallback = null
        
        cellularCallback?.let {
            try {
                connectivityManager.unregisterNetworkCallback(it)
            } catch (e: Exception) {
                Log.w(TAG, "Error unregistering cellular callback: ${e.message}")
            }
        }
        cellularCallback = null
        // The process was bound to cellular in onAvailable; with the request dropped, unbound
        // sockets go back to the system default network.
        if (cellularNetwork != null) {
            connectivityManager.bindProcessToNetwork(null)
        }
        
        // The handles are cleared only after the binding check above, which reads cellularNetwork.
        // currentState is not reset, so getNetworkState keeps returning the last reported flags.
        wifiNetwork = null
        cellularNetwork = null
    }
}
