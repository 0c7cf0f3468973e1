/*
 * TextView extensions for reading text safely, styling parts of text with spans, setting end or
 * start compound-drawable icons, switching asset fonts, adjusting margins and marking required
 * fields. The span helpers copy the current text into a SpannableString, style the first match of
 * a target, then set the result back. Color and icon parameters are resource ids resolved through
 * ContextCompat, not raw color values or drawables. The drawable helpers use relative positions,
 * so the icons sit at start or end.
 */
package com.bribeno.android.extensions

import android.graphics.Typeface
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.bribeno.android.R

fun TextView?.text(isTrimRequired: Boolean = false): String {
    // A null view or null text yields ""; with trimming requested, " ab " becomes "ab".
    return this?.text?.toString()?.run {
        if (isTrimRequired) trim() else this
    } ?: ""
}

fun TextView.setColorOfSubstring(substring: String, color: Int, isBold: Boolean) {
    if (text.contains(substring)) {
        val spannable = SpannableString(text)
        // Only the first occurrence is styled; for text "a-b-a" and substring "a", only range 0..1
        // changes.
        val subStringStartIndex = text.indexOf(substring)
        if (isBold) {
            spannable.setSpan(
                StyleSpan(Typeface.BOLD), subStringStartIndex,
                subStringStartIndex + substring.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, color)),
            subStringStartIndex, subStringStartIndex + substring.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setText(spannable)
    }
}

fun TextView.setLeftDrawableIcon(icon: Int) {
    val drawable = ContextCompat.getDrawable(context, icon)
    this.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
}

fun TextView.setRightDrawableIcon(icon: Int) {
    // If the drawable lookup throws, the exception is printed and the existing compound drawables
    // stay as they were.
    try{val drawable = ContextCompat.getDrawable(context, icon)
    this.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)}
    catch(e : Exception) {
        e.printStackTrace()
    }
}

// Returns false (after shaking the view) when it is empty, true otherwise.
fun TextView.isNotEmpty(): Boolean {
    // Unlike EditText.isNotEmpty, this always shakes and never requests focus.
    return if (text.toString().isEmpty()) {
        YoYo.with(Techniques.Shake).duration(800).playOn(this)
        false
    } else true
}

fun TextView.setSeenMessageIcon(isPremium: Boolean, isSeen: Boolean) {
    if (isPremium) {
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null, if (isSeen) ContextCompat.getDrawable(
                context,
                R.drawable.icon_seen_message
            ) else ContextCompat.getDrawable(
                context,
                R.drawable.icon_unseen_message
            ), null
        )
    } else {
        // The non-premium branch clears all four compound drawables, including any start icon set
        // earlier.
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
    }
}

fun TextView.setBoldFont(isBold: Boolean) {
    // A new Typeface is created from assets on every call, and createFromAsset throws if the font
    // file is missing at that path.
    this.typeface = if (isBold) Typeface.createFromAsset(
        this.context.assets,
        "fonts/Signika_Bold.otf"
    ) else Typeface.createFromAsset(this.context.assets, "fonts/Signika_Light.otf")
}

fun TextView.setNotificationToggle(isOn: Boolean) {
    this.setCompoundDrawablesRelativeWithIntrinsicBounds(
        null, null,
        if (isOn) ContextCompat.getDrawable(
            context,
            R.drawable.icon_on_button
        ) else ContextCompat.getDrawable(context, R.drawable.icon_off_button), null
    )
}

fun TextView.textColor(color: Int) {
    this.setTextColor(ContextCompat.getColor(context, color))
}

fun TextView.setTopMarin(margin: Int) {
    // The cast needs the parent to supply MarginLayoutParams; the left, right and bottom margins
    // are fixed at 10 px and only the top varies.
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.setMargins(10, margin, 10, 10)
    layoutParams = params
}

fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
    val spannableString = SpannableString(this.text)
    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Collapses the selection to index 0, redraws, then forwards the click; the cast
                // relies on the text being set as SPANNABLE below.
                Selection.setSelection((view as TextView).text as Spannable, 0)
                view.invalidate()
                link.second.onClick(view)
            }
        }
        // Each span covers the first occurrence of its link text, and each span's click handler
        // captures its own pair.
        val startIndexOfLink = this.text.toString().indexOf(link.first)
        spannableString.setSpan(
            clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    this.movementMethod = LinkMovementMethod.getInstance() // without LinkMovementMethod, link can not click
    // BufferType.SPANNABLE keeps the stored text Spannable, which the cast inside onClick depends
    // on.
    this.setText(spannableString, TextView.BufferType.SPANNABLE)
}


fun TextView.setRequiredString(isRequired: Boolean) {
    // Only the first '*' is recolored: black when required and red otherwise, so in "Name*" only
    // index 4 changes.
    if (text.contains('*')) {
        val spannable = SpannableString(text)
        val atIndex = text.indexOf('*')
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context, if (isRequired) R.color.colorBlack else R.color.red
                )
            ), atIndex, atIndex + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setText(spannable)
    }
}


fun TextView.setRequiredAgeString(isRequired: Boolean) {
    // Same steps as setRequiredString, but the required color is gray instead of black.
    if (text.contains('*')) {
        val spannable = SpannableString(text)
        val atIndex = text.indexOf('*')
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context, if (isRequired) R.color.colorGrayText else R.color.red
                )
            ), atIndex, atIndex + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setText(spannable)
    }
}
