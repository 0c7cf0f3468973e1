/*
 * Pages through a list of tutorial image resources in a ViewPager shown inside a TutorialDialog,
 * one row_tutorial view per page. The type string picks the page behaviour: the background for gif
 * pages, the go-premium button on page index 3 of "matching", and which PreferenceHelper flag is
 * cleared when the tutorial ends. Tapping an image moves to the next page, and on the last page it
 * clears the flag and cancels the dialog. The premium button clears the flag, cancels the dialog
 * and opens PremiumActivity. The adapter saves and restores no page state.
 */
package com.bribeno.android.ui.commons.adapters

import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.loadTutorial
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.views.TutorialDialog
import java.util.ArrayList
import android.os.Parcelable

class TutorialAdapter(
    context: BaseActivity?,
    private val mArrayImages: ArrayList<Int>,
    val dialog: TutorialDialog,
    val type: String,
    val viewPager: ViewPager
) : PagerAdapter() {


    /**
     * The inflater is built from the nullable context passed to the constructor.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var context = context

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return mArrayImages.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = inflater.inflate(R.layout.row_tutorial, container, false)

        val imgFlag = itemView.findViewById<ImageView>(R.id.img_tutorial)

        val btnGoPremium = itemView.findViewById<TextView>(R.id.btn_tutorial_go_premium)

        // Animated (gif) pages get a white background, except on the discover tutorial
        try {
            val typedValue = TypedValue()
            // With resolveRefs set, typedValue.string receives the resource's file name. For
            // example, "a.gif" gives the extension "gif". If the name has no dot, lastIndexOf
            // returns -1 and the whole string is compared.
            context?.resources?.getValue(mArrayImages[position], typedValue, true)
            val text = typedValue.string.toString()
            val extension = text.substring(text.lastIndexOf('.') + 1)

            if (extension.trim() == "gif") {
                if (this.type == "discover") {
                    // A colour value of 0 is transparent.
                    imgFlag.setBackgroundColor(0)
                } else {
                    context?.let {
                        imgFlag.setBackgroundColor(
                            ContextCompat.getColor(
                                it,
                                R.color.colorWhite
                            )
                        )
                    }
                }
            } else {
                imgFlag.setBackgroundColor(0)
            }
        } catch (e: Exception) {
            // If the resource cannot be resolved, the background set in the layout is kept.
            e.printStackTrace()
        }



        // For other types the button's visibility is left as the layout sets it.
        if (this.type == "matching") {
            if (position == 3) {
                btnGoPremium.visibility = View.VISIBLE
            } else {
                btnGoPremium.visibility = View.INVISIBLE
            }
        }

        // The flag is cleared and the dialog cancelled before PremiumActivity opens, so the
        // tutorial is not left showing behind it.
        btnGoPremium.setOnClickListener {
            setPreferences(this.type)
            dialog.cancel()
            context?.startActivity(Intent(context, PremiumActivity::class.java))
        }

        imgFlag.setOnClickListener {
            // On the last page, a tap ends the tutorial. Otherwise the pager advances one page
            // from its current item, not from this page's position.
            if (position == mArrayImages.size - 1) {
                setPreferences(this.type)
                dialog.cancel()
            } else {
                viewPager.currentItem = viewPager.currentItem + 1
            }
        }

        imgFlag.loadTutorial(mArrayImages[position])

        // Add row_tutorial.xml to the container
        container.addView(itemView, 0)

        // The returned view is the key that isViewFromObject matches and destroyItem removes.
        return itemView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    private fun setPreferences(type: String) {

        // A type not listed here clears no flag, so the dialog still closes but no preference
        // changes.
        when (type) {
            "incomplete_profile" -> {
                PreferenceHelper.isProfileInCompeteTutorial = false
            }

            "profile" -> {
                PreferenceHelper.isProfileTutorial = false
            }

            "unmatch" -> {
                PreferenceHelper.isUnMatchingTutorial = false
            }

            "discover" -> {
                PreferenceHelper.isDiscoverTutorial = false
            }

            "matching" -> {
                PreferenceHelper.isMatchingTutorial = false
            }

            "message" -> {
                PreferenceHelper.isMessageTutorial = false
            }
        }

    }

    /**
     * Restores nothing, because saveState below returns null.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    override fun saveState(): Parcelable? {
        return null
    }

}
