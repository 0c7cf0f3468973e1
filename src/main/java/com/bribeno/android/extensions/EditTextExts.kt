/*
 * EditText helpers: an emptiness check that can shake an empty field and always focuses it, and a
 * shortcut that registers a TextWatcher passing the full text after each change.
 */
package com.bribeno.android.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

// Returns false (after focusing the field) when it is empty, true otherwise.
fun EditText.isNotEmpty(needAnimation: Boolean): Boolean {
    var isNotEmpty = true
    // No trim is applied, so a field holding only spaces counts as not empty.
    if (text.toString().isEmpty()) {
        if (needAnimation) {
            YoYo.with(Techniques.Shake).duration(800).playOn(this)
        }
        this.requestFocus()
        isNotEmpty = false
    }
    return isNotEmpty
}


fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // Receives the whole current text after every edit, not just the changed part; the
            // other two callbacks do nothing.
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}
