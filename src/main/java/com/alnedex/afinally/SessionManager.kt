/*
 * Keeps a login flag and a user id in a private SharedPreferences file named by `PREF_NAME`, so
 * every instance reads and writes the same data. `createLoginSession` stores both values, and
 * `isLoggedIn` and `userDetails` read them back. `checkLogin` opens `SignUpActivity` when no login
 * flag is stored, and `logoutUser` wipes the file and then opens `SignUpActivity`.
 */
package com.alnedex.afinally

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

// Class to register/Signup the user details to SharedPreferences...There stays the session details...till the log out
class SessionManager// Constructor
    (internal var _context: Context) {
    // Context.MODE_PRIVATE: only this app can read the file.
    internal var PRIVATE_MODE = Context.MODE_PRIVATE
    internal var pref: SharedPreferences
    // Obtained once in `init` and reused for every write.
    internal var editor: SharedPreferences.Editor

    // to get the user detail from the pref
    val userDetails: HashMap<String, String?>
        get() {
            val user = HashMap<String, String?>()
            // The map only carries the id, which is null when no session was created.
            user[KEY_ID] = pref.getString(KEY_ID, null)
            return user
        }

    val isLoggedIn: Boolean
        get() = pref.getBoolean(IS_LOGIN, false)

    init {
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
    }

    // create registration
    fun createLoginSession(id: String) {

        editor.putBoolean(IS_LOGIN, true)
        editor.putString(KEY_ID, id)
        // `commit` writes synchronously before returning.
        editor.commit()
    }


    fun checkLogin() {
        if (!this.isLoggedIn) {
            val intent = Intent(_context, SignUpActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // NEW_TASK is required when `_context` is not an Activity, such as the application
            // context passed by `PartnersProfileActivity`.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            _context.startActivity(intent)
        }
    }

    fun logoutUser() {
        // Removes every key, including the login flag, so `isLoggedIn` reads false afterwards.
        editor.clear();
        editor.commit();
        val intent = Intent(_context, SignUpActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        _context.startActivity(intent);

    }

    companion object {
        private val PREF_NAME = "finallyPref"
        private val IS_LOGIN = "IsLoggedIn"
        /**
         * Public, so callers can look up the id in the `userDetails` map.
         */
        val KEY_ID = "id"

    }

}
