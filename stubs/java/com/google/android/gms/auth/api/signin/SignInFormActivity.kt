// Stand-in for the com.google.android.gms sign-in screen: a form asking for the account's id,
// email, display name and photo url; "Sign in" returns them as extras of those names
// ("id", "email", "displayName", "photoUrl") with RESULT_OK, Back cancels.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class SignInFormActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val form = LinearLayout(this)
        form.orientation = LinearLayout.VERTICAL
        val fields = arrayOf("id", "email", "displayName", "photoUrl")
        val inputs = fields.map { field -> EditText(this).also { it.hint = field; form.addView(it) } }
        val signIn = Button(this)
        signIn.text = "Sign in"
        signIn.setOnClickListener {
            val data = Intent()
            fields.forEachIndexed { i, field -> data.putExtra(field, inputs[i].text.toString().trim()) }
            setResult(RESULT_OK, data)
            finish()
        }
        form.addView(signIn)
        setContentView(form)
    }
}
