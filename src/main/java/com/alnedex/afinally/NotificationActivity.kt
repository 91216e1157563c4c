/*
 * Shows one switch that reads and writes the notification setting through SettingsManager. The
 * switch is set from the stored value before its listener is attached, so that first assignment
 * does not write back, and each later toggle is saved at once.
 */
package com.alnedex.afinally

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Switch

class NotificationActivity : AppCompatActivity() {
    private var mcontext: Context? = null
    lateinit var objSettingsManger: SettingsManager
    lateinit var swNotification: Switch
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        mcontext = this
        objSettingsManger = SettingsManager(mcontext!!)
        //Hooks
        swNotification = findViewById<Switch>(R.id.swNotification)
        //Default check: is notification enabled or disabled
        swNotification.isChecked = objSettingsManger.isNotificationEnable
        //Switch change listener
        swNotification.setOnCheckedChangeListener({ buttonView, isChecked ->
            objSettingsManger.setNotificationStatus(isChecked)
        })
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The Up arrow closes this screen and returns to the one below it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

}
