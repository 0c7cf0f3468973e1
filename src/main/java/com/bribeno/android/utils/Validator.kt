/*
 * Static helpers for form checks and user feedback. Each check shakes a failing EditText, focuses
 * it and returns false, so callers can chain checks with && and stop at the first bad field. The
 * other helpers each build and show one message right away: a toast, a styled snackbar, a confirm
 * dialog or a short-lived tooltip.
 */
package com.bribeno.android.utils

import android.content.Context
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.snackbar.Snackbar
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.bribeno.android.R
import com.bribeno.android.views.MyAlertDialogBuilder

class Validator {

    /**
     * Called as Validator.name(...) with no instance, as DiscoveryViewReportUserAction does.
     */
    companion object {

        fun isValidPhoneNumber(mEdiText: EditText): Boolean {
            // Five or more characters of any kind pass: "1234" fails and "12345" passes; empty
            // text fails too.
            if (mEdiText.text.isEmpty() || mEdiText.text.length < 5) {
                YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(mEdiText)
                mEdiText.requestFocus()
                return false
            }
            return true
        }

        fun isValidBlank(mEdiText: EditText): Boolean {
            // Only zero length fails, so a field of spaces counts as filled.
            if (mEdiText.text.isEmpty()) {
                YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(mEdiText)
                mEdiText.requestFocus()
                return false
            }
            return true
        }

        fun isValidEmail(mEdiText: EditText): Boolean {
            // matches() must cover the whole text, so empty text or trailing junk fails; this
            // shake lasts 300 ms, not 500.
            if (!Patterns.EMAIL_ADDRESS.matcher(mEdiText.text).matches()) {
                YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(mEdiText)
                mEdiText.requestFocus()
                return false
            }
            return true
        }

        fun showToastMessage(context: Context, messageString: String){
            val toast = Toast.makeText(context , messageString,Toast.LENGTH_SHORT )
            toast.show()
        }

        fun showColorToastMessage(context: Context, messageString: String, color: Int){
            val toast = Toast.makeText(context, messageString, Toast.LENGTH_SHORT)
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.toat_view, null)
            view.findViewById<TextView>(R.id.tvMessage).text = messageString
            // color is a color resource id resolved by ContextCompat, not a raw ARGB value.
            view.findViewById<TextView>(R.id.tvMessage).setTextColor(ContextCompat.getColor(context, color))
            toast.view = view
            toast.show()
        }

        fun showSnackBar(context: Context, view: View, message: String , color:Int){

            // The background is always colorAccent; color tints only the text.
            val snackbar =
                Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            val snackBarView = snackbar.view
            snackBarView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccent
                )
            )
            // snackbar_text is the Material message TextView; maxLines 5 lets long messages wrap
            // to five lines.
            val textView = snackBarView.findViewById<View>(R.id.snackbar_text) as TextView
            textView.maxLines = 5
            // The appearance goes first because it can carry its own color, which the next line
            // then overrides.
            textView.setTextAppearance(context, R.style.style_small_sing_light)
            textView.setTextColor(ContextCompat.getColor(context, color))
            snackbar.show()
        }

        fun showSnackBarAlert(context: Context, view: View, message: String , color:Int){

            val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            val snackBarView = snackbar.view
            // Same as showSnackBar except the background is a drawable, not the accent color.
            snackBarView.setBackgroundResource(R.drawable.bg_white_snacbar)

            val textView = snackBarView.findViewById<View>(R.id.snackbar_text) as TextView
            textView.maxLines = 5
            textView.setTextAppearance(context, R.style.style_small_sing_light)
            textView.setTextColor(ContextCompat.getColor(context, color))
            snackbar.show()
        }

        /**
         * Label defaults are read from context at each call; listener runs only on the positive
         * button, and cancel is given no action.
         */
        fun showConfirmationDialog(context: Context, title:String = "", message: String , buttonText:String = context.getString(R.string.lbl_yes), buttonCancelText: String = context.getString(R.string.lbl_cancel) ,listener: () -> Unit ){

            val mAlertDialog = MyAlertDialogBuilder(context)
            mAlertDialog.title(title)
            mAlertDialog.message(message)

            mAlertDialog.positiveButton(buttonText) {
                listener()
            }
            mAlertDialog.negativeButton(buttonCancelText)
            mAlertDialog.show()

        }

        /**
         * The balloon wraps its content, sits left of view with its arrow pointing right at it,
         * and dismisses itself after 1000 ms; message is read as HTML.
         */
        fun showToolTipView(context: Context, message: String = "", view: View) {
            val builder = Balloon.Builder(context)
            val balloon = builder
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.RIGHT)
                .setPadding(10)
                .setAutoDismissDuration(1000)
                // Int.MIN_VALUE lets the balloon wrap its content
                .setWidth(Int.MIN_VALUE)
                .setCornerRadius(4f)
                .setAlpha(0.9f)
                .setText(message)
                .setTextColorResource(R.color.colorWhite)
                .setTextIsHtml(true)
                .setBackgroundColorResource(R.color.colorPrimary)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(builder.lifecycleOwner)
                .build()
            balloon.showAlignLeft(view)
        }

    }

}
