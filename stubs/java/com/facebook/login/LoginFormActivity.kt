// Stand-in for the com.facebook login screen: a form asking for the user's id, name and email;
// "Log in" returns them as extras of the same names with RESULT_OK, Back cancels.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class LoginFormActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val form = LinearLayout(this)
        form.orientation = LinearLayout.VERTICAL
        val fields = arrayOf("id", "name", "email")
        val inputs = fields.map { field -> EditText(this).also { it.hint = field; form.addView(it) } }
        val logIn = Button(this)
        logIn.text = "Log in"
        logIn.setOnClickListener {
            val data = Intent()
            fields.forEachIndexed { i, field -> data.putExtra(field, inputs[i].text.toString().trim()) }
            setResult(RESULT_OK, data)
            finish()
        }
        form.addView(logIn)
        setContentView(form)
    }
}
