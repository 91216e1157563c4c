// Stand-in for the com.google.android.gms services: the outcome of connecting to them.
package com.google.android.gms.common

class ConnectionResult(val errorCode: Int) {
    companion object {
        const val SUCCESS = 0
    }
}
