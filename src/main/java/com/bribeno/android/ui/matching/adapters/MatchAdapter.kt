/*
 * Renders a list of DiscoverDetails as match rows: a photo, the name and age, a last-message line
 * and a relative time, or, when user_id is empty, a locked or empty slot placeholder.
 * bindItemViewHolder picks the styling from three things: whether message_id is "0", whether the
 * current user (PreferenceHelper.userId) sent the last message, and a cached last-message JSON in
 * PreferenceHelper.lastMessageData that Gson parses to spot a message still being sent. Tapping a
 * slot's status icon changes that slot's is_locked flag after calling
 * interfaceListener.onItemClick and redraws the whole list. A locked slot first asks for
 * confirmation in a dialog. The last row can show a go-premium button that opens a dialog leading
 * to PremiumActivity, and tapping a row that has a user opens ConversationActivity.
 */
package com.bribeno.android.ui.matching.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telbeno.android.utils.DateUtils
import com.google.gson.Gson
import com.bribeno.android.R
import com.bribeno.android.base.BaseRecyclerViewAdapter
import com.bribeno.android.extensions.loadCircleImage
import com.bribeno.android.extensions.setBoldFont
import com.bribeno.android.extensions.setLeftDrawableIcon
import com.bribeno.android.extensions.textColor
import com.bribeno.android.interfaces.InterfaceMatchClick
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.discover.models.DiscoverDetails
import com.bribeno.android.ui.discover.models.LastMessageModel
import com.bribeno.android.ui.matching.activities.ConversationActivity
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.views.CustomDialog

class MatchAdapter(listener: InterfaceMatchClick) :
    BaseRecyclerViewAdapter<DiscoverDetails, MatchAdapter.MyViewHolder>() {

    /**
     * Callback that receives a slot_id when an empty slot's icon is tapped or an unlock is
     * confirmed. It is called before the local is_locked flag is flipped.
     */
    var interfaceListener: InterfaceMatchClick = listener

    /**
     * attachToRoot is false because the RecyclerView adds the returned view itself. Attaching it
     * here would give the view a parent twice.
     */
    override fun createItemViewHolder(parent: ViewGroup): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_matches, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Rows are recycled, so any view property a branch does not set keeps whatever an earlier
     * binding left on it. Check which visibilities, colours and fonts each branch sets before
     * moving styling between branches.
     */
    override fun bindItemViewHolder(holder: MyViewHolder, position: Int) {
        val mContext = holder.tvName.context
        // A non-empty user_id marks a real match. An empty one marks a slot row, which the final
        // else branch handles.
        if (items[position].user_id.isNotEmpty()) {
            val age = items[position].age
            holder.viewIconStatus.visibility = View.GONE
            holder.tvName.visibility = View.VISIBLE
            // The URL is the bribeno.backend system property, or the built-in default prefix when
            // that property is unset, followed by the relative default_profile_picture path.
            holder.ivPhoto.loadCircleImage(System.getProperty("bribeno.backend", "https://media.example/") + items[position].default_profile_picture)
            // An age of "0" is shown as no age, so only the name appears. Any other value, for
            // example "27", is appended as ", 27".
            holder.tvName.text =
                if (age == "0") items[position].name
                else items[position].name + ", " + age
            // A message_id of "0" means nothing has been exchanged yet. The row then shows the
            // new-match prompt in bold black, with the time taken from date_of_match.
            if (items[position].user_last_messages.message_id == "0") {
                holder.tvLastMessage.text = mContext.getString(R.string.lbl_new_match_send_an_interaction)
                holder.tvLastMessage.setLeftDrawableIcon(R.drawable.icon_new_matching)
                holder.tvLastMessage.setBoldFont(true)
                holder.tvName.setBoldFont(true)
                holder.tvTime.visibility = View.VISIBLE
                holder.tvTime.setBoldFont(true)
                holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                holder.tvLastMessage.textColor(R.color.colorBlack)
                holder.tvTime.textColor(R.color.colorBlack)
                // When date_of_match is null, let yields null and the time text is cleared.
                holder.tvTime.text = items[position].date_of_match?.let { DateUtils.getTimeAgo(it, false) }
            } else {
                holder.tvTime.visibility = View.VISIBLE
                holder.tvTime.setBoldFont(false)
                holder.tvName.setBoldFont(false)
                holder.tvTime.setBoldFont(false)
                // Once a message exists, the time comes from that message's created_on instead of
                // the match date.
                holder.tvTime.text = DateUtils.getTimeAgo(items[position].user_last_messages.created_on, true)
                // The current user sent the last message, so this branch uses grey text and grey
                // icons.
                if (items[position].user_last_messages.message_from_id == PreferenceHelper.userId) {
                    // The cached message is parsed again on every bind. A null value or an empty
                    // string skips the parse and falls through to the plain "you sent" text below.
                    if (PreferenceHelper.lastMessageData != null && PreferenceHelper.lastMessageData.toString().isNotEmpty()) {
                        var lastMessage = LastMessageModel()
                        lastMessage = Gson().fromJson(
                            PreferenceHelper.lastMessageData,
                            LastMessageModel::class.java
                        )
                        // The cached message belongs to this row when its sender is this row's
                        // user and its is_send differs from the listed message's is_send. In that
                        // case the row shows the "you sending" text with the cached message_type
                        // and hides the time.
                        if (items[position].user_id == lastMessage.message_from_id &&
                            items[position].user_last_messages.is_send != lastMessage.is_send
                        ) {
                            holder.tvLastMessage.text = mContext.getString(
                                R.string.lbl_you_sending,
                                lastMessage.message_type
                            )
                            holder.tvTime.visibility = View.GONE
                            holder.tvTime.textColor(R.color.colorBlackGrayText)
                            holder.tvLastMessage.textColor(R.color.colorBlackGrayText)
                            holder.tvName.textColor(R.color.colorBlackGrayText)
                            // Any message_type other than "audio" gets the video icon.
                            holder.tvLastMessage.setLeftDrawableIcon(if (lastMessage.message_type == "audio") R.drawable.icon_audio_grey_small else R.drawable.icon_video_grey_small)
                        } else {
                            // The cache is for another user or has the same is_send, so the listed
                            // message's own type is shown as sent and the time stays visible.
                            holder.tvLastMessage.text = mContext.getString(
                                R.string.lbl_you_sent,
                                items[position].user_last_messages.message_type
                            )
                            holder.tvTime.visibility = View.VISIBLE
                            holder.tvTime.textColor(R.color.colorBlackGrayText)
                            holder.tvLastMessage.textColor(R.color.colorBlackGrayText)
                            holder.tvName.textColor(R.color.colorBlackGrayText)
                            holder.tvLastMessage.setLeftDrawableIcon(if (items[position].user_last_messages.message_type == "audio") R.drawable.icon_audio_grey_small else R.drawable.icon_video_grey_small)
                        }
                    } else {
                        holder.tvLastMessage.text = mContext.getString(
                            R.string.lbl_you_sent,
                            items[position].user_last_messages.message_type
                        )
                        holder.tvTime.textColor(R.color.colorBlackGrayText)
                        holder.tvLastMessage.textColor(R.color.colorBlackGrayText)
                        holder.tvName.textColor(R.color.colorBlackGrayText)
                        holder.tvLastMessage.setLeftDrawableIcon(if (items[position].user_last_messages.message_type == "audio") R.drawable.icon_audio_grey_small else R.drawable.icon_video_grey_small)
                        holder.tvTime.visibility = View.VISIBLE
                    }
                } else {
                    // The other user sent the last message. The same cache check decides between
                    // the "sending" text and the "from" text.
                    if (PreferenceHelper.lastMessageData != null && PreferenceHelper.lastMessageData.toString().isNotEmpty()) {
                        var lastMessage = LastMessageModel()
                        lastMessage = Gson().fromJson(
                            PreferenceHelper.lastMessageData,
                            LastMessageModel::class.java
                        )
                        if (items[position].user_id == lastMessage.message_from_id &&
                            items[position].user_last_messages.is_send
                            != lastMessage.is_send
                        ) {
                            holder.tvLastMessage.text = mContext.getString(
                                R.string.lbl_you_sending,
                                lastMessage.message_type
                            )
                            holder.tvTime.visibility = View.GONE
                            holder.tvLastMessage.textColor(R.color.colorBlackGrayText)
                            holder.tvName.textColor(R.color.colorBlackGrayText)
                            // Only this branch clears the bold font on the message and name. The
                            // is_seen check below then sets the typeface again anyway.
                            holder.tvLastMessage.setBoldFont(false)
                            holder.tvName.setBoldFont(false)
                            holder.tvLastMessage.setLeftDrawableIcon(if (lastMessage.message_type == "audio") R.drawable.icon_audio_grey_small else R.drawable.icon_video_grey_small)
                        } else {
                            // The "from" text is built from this row's name and the listed
                            // message_type, drawn in black with black icons so it stands out from
                            // the grey own-message rows.
                            holder.tvLastMessage.text = mContext.getString(
                                R.string.lbl_from_sent,
                                items[position].name,
                                items[position].user_last_messages.message_type
                            )
                            holder.tvTime.visibility = View.VISIBLE
                            holder.tvName.textColor(R.color.colorBlack)
                            holder.tvLastMessage.textColor(R.color.colorBlack)
                            holder.tvTime.textColor(R.color.colorBlack)
                            holder.tvLastMessage.setLeftDrawableIcon(if (items[position].user_last_messages.message_type == "audio") R.drawable.icon_audio_black_small else R.drawable.icon_video_black_small)
                        }
                    } else {
                        holder.tvLastMessage.text = mContext.getString(
                            R.string.lbl_from_sent,
                            items[position].name,
                            items[position].user_last_messages.message_type
                        )
                        holder.tvTime.visibility = View.VISIBLE
                        holder.tvName.textColor(R.color.colorBlack)
                        holder.tvLastMessage.textColor(R.color.colorBlack)
                        holder.tvTime.textColor(R.color.colorBlack)
                        holder.tvLastMessage.setLeftDrawableIcon(if (items[position].user_last_messages.message_type == "audio") R.drawable.icon_audio_black_small else R.drawable.icon_video_black_small)
                    }

                    // Only an is_seen of exactly "1" gets the light font. Any other value,
                    // including an unexpected one, makes all three texts bold. The font files are
                    // loaded from assets on every bind.
                    if (items[position].user_last_messages.is_seen != "1") {
                        holder.tvLastMessage.typeface =
                            Typeface.createFromAsset(mContext.assets, "fonts/Signika_Bold.otf")
                        holder.tvName.typeface =
                            Typeface.createFromAsset(mContext.assets, "fonts/Signika_Bold.otf")
                        holder.tvTime.typeface =
                            Typeface.createFromAsset(mContext.assets, "fonts/Signika_Bold.otf")
                    } else {
                        holder.tvLastMessage.typeface =
                            Typeface.createFromAsset(mContext.assets, "fonts/Signika_Light.otf")
                        holder.tvName.typeface =
                            Typeface.createFromAsset(mContext.assets, "fonts/Signika_Light.otf")
                        holder.tvTime.typeface =
                            Typeface.createFromAsset(mContext.assets, "fonts/Signika_Light.otf")
                    }
                }
            }
        } else {
            // For slot rows, the name and time are hidden and the status icon is shown. The photo,
            // icon and text depend on is_locked.
            holder.tvName.visibility = View.GONE
            holder.tvTime.visibility = View.GONE
            holder.viewIconStatus.visibility = View.VISIBLE
            holder.tvLastMessage.textColor(R.color.colorGrayText)
            holder.tvLastMessage.setBoldFont(false)
            if (items[position].is_locked) {
                holder.ivPhoto.setImageResource(R.drawable.icon_locked_slot_place_holder)
                holder.viewIconStatus.setImageResource(R.drawable.icon_lock)
                holder.tvLastMessage.text = mContext.getString(R.string.lbl_locked_slot)
                holder.tvLastMessage.setLeftDrawableIcon(R.drawable.icon_locked_slot)
            } else {
                holder.ivPhoto.setImageResource(R.drawable.icon_profile_placeholder)
                holder.viewIconStatus.setImageResource(R.drawable.icon_unlock)
                holder.tvLastMessage.text = mContext.getString(R.string.lbl_empty_slot)
                holder.tvLastMessage.setLeftDrawableIcon(R.drawable.icon_plus_slot)
            }

            // The listener reads the position from this bind. An empty slot toggles at once, while
            // a locked slot only toggles after the user confirms in the unlock dialog.
            holder.viewIconStatus.setOnClickListener {
                if (items[position].is_locked)
                    showUnlockSlotDialog(mContext, items[position].slot_id, position)
                else {
                    interfaceListener.onItemClick(items[position].slot_id)
                    // The flag is flipped locally right after the callback, so an empty slot
                    // (is_locked false) becomes locked. notifyDataSetChanged then rebinds every
                    // row, not just this one.
                    items[position].is_locked = !items[position].is_locked
                    notifyDataSetChanged()
                }
            }
        }
        // Only the last row can show the go-premium image, and only to non-premium users. Every
        // other row hides it so recycled views don't keep it.
        if (position == itemCount - 1) {
            holder.ivGoPremium.visibility =
                if (PreferenceHelper.isMembershipPremium) View.GONE else View.VISIBLE
            holder.ivGoPremium.setOnClickListener {
                showExtendMatchesDialog(holder.ivGoPremium.context)
            }
        } else {
            holder.ivGoPremium.visibility = View.GONE
        }
    }

    /**
     * Builds a non-cancelable-flagged CustomDialog from dialog_unlock_slot. Yes runs the same
     * callback, flag flip and redraw as tapping an empty slot, then closes the dialog. No only
     * closes it.
     */
    private fun showUnlockSlotDialog(mContext: Context, slotId: String, position: Int) {
        val dialog = CustomDialog(mContext, false)
        dialog.setContentView(R.layout.dialog_unlock_slot)
        val tvYes = dialog.findViewById<TextView>(R.id.tvYes)
        val tvNo = dialog.findViewById<TextView>(R.id.tvNo)

        tvYes.setOnClickListener {
            interfaceListener.onItemClick(slotId)
            // The steps run in this order: callback, then local flip, then full redraw, then
            // dismiss. This makes the list show the new state once the dialog is gone.
            items[position].is_locked = !items[position].is_locked
            notifyDataSetChanged()
            dialog.dismiss()
        }

        tvNo.setOnClickListener {
            dialog.dismiss()
        }

        dialog.showDialog()
    }

    /**
     * Offers an upgrade from the last row's go-premium button. Go premium starts PremiumActivity
     * from the button's context and closes the dialog, and dismiss just closes it.
     */
    private fun showExtendMatchesDialog(context: Context) {
        val dialog = CustomDialog(context, false)
        dialog.setContentView(R.layout.dialog_extend_matches)
        val tvDismiss = dialog.findViewById<TextView>(R.id.tvDismiss)
        val tvGoPremium = dialog.findViewById<TextView>(R.id.tvGoPremium)

        tvGoPremium.setOnClickListener {
            context.startActivity(Intent(context, PremiumActivity::class.java))
            dialog.dismiss()
        }

        tvDismiss.setOnClickListener { dialog.dismiss() }

        dialog.showDialog()
    }

    /**
     * An inner class so the click listener can read the adapter's items. It looks up the row's
     * views once per holder rather than once per bind.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvLastMessage: TextView = view.findViewById(R.id.tvLastMsg)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val viewIconStatus: ImageView = view.findViewById(R.id.ivStatus)
        val ivPhoto: ImageView = view.findViewById(R.id.ivPhoto)
        val ivGoPremium: ImageView = view.findViewById(R.id.ivGoPremium)

        init {
            view.setOnClickListener {
                // adapterPosition is read when the tap happens, so the current item is used even
                // after a rebind. Slot rows (empty user_id) ignore taps on the row.
                if (items[adapterPosition].user_id.isNotEmpty()) {
                    val intent =
                        Intent(tvName.context, ConversationActivity::class.java)
                    // The conversation screen receives the match's user_id under the extra key
                    // "userId".
                    intent.putExtra("userId", items[adapterPosition].user_id)
                    tvName.context.startActivity(intent)
                }
            }
        }
    }
}
