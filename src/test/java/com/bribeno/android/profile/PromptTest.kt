/*
 * Tests prompt answers of the own profile through the editor's summary list and the prompt screen
 * it starts. answer walks the screen from the list of questions through the answer type to the
 * text fragment, or straight to the text when an existing answer is edited, and hands the result
 * back with giveBack. Server prompts confirm each save, the re-order and the delete.
 */
package com.bribeno.android.profile

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.idleUntil
import com.bribeno.android.profile.ProfileKit.row
import com.bribeno.android.ui.profile.activities.EditProfileActivity
import com.bribeno.android.ui.profile.adapters.PromptListAdapter
import com.bribeno.android.ui.profile.fragments.PromptListFragment
import com.bribeno.android.ui.profile.fragments.PromptOptionFragment
import com.bribeno.android.ui.profile.fragments.PromptOptionTextFragment
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Prompt answers of the own profile — answer in text, edit, delete, re-order. */
@RunWith(RobolectricTestRunner::class)
class PromptTest {

    /**
     * Looks in the screen's default nav host.
     */
    private fun answerScreen(a: FragmentActivity) = ProfileKit.shown(a)

    /** Opens the prompt screen from a row of the list (add row or answer) and saves the text typed there. */
    fun answer(edit: EditProfileActivity, position: Int, question: Int, text: String) {
        val list = edit.findViewById<RecyclerView>(R.id.recyclerViewSummary)
        val rowView = row(list, position)
        // A row with a visible add label starts a new answer; otherwise its content is tapped to
        // edit the existing one.
        if (rowView.findViewById<View>(R.id.tvAdd).visibility == View.VISIBLE) rowView.findViewById<View>(R.id.tvAdd).performClick()
        else rowView.findViewById<View>(R.id.llContent).performClick()
        val intent: Intent = shadowOf(edit).nextStartedActivity
        val prompt = TestSupport.launch(intent) as FragmentActivity
        // A negative question skips choosing a question, for edits that open straight on the text.
        if (question >= 0) {
            idleUntil { answerScreen(prompt) is PromptListFragment }
            val questions = prompt.findViewById<RecyclerView>(R.id.f_prompt_list_recycler_view)
            // The question list loads after the fragment shows, so this waits until the wanted
            // position exists.
            idleUntil { (questions.adapter?.itemCount ?: 0) > question }
            row(questions, question).performClick()
            idleUntil { answerScreen(prompt) is PromptOptionFragment }
            prompt.findViewById<View>(R.id.f_prompt_option_ll_text).performClick()
        }
        idleUntil { answerScreen(prompt) is PromptOptionTextFragment }
        prompt.findViewById<EditText>(R.id.f_prompt_option_text_et_answer).setText(text)
        prompt.findViewById<View>(R.id.f_prompt_option_text_iv_save).performClick()
        ProfileKit.giveBack(prompt, edit, intent)
    }

    @Test
    fun answerEditDeleteAndReorderPrompts() {
        val (id, edit) = ProfileKit.openEditProfile()
        val prompts = { TestSupport.server.user(id).prompts }

        // Row 3 is the first free one; the question at index 4 is stored with id "5".
        answer(edit, 3, 4, "Sunday pancakes")
        idleUntil { prompts().size == 4 }
        assertEquals("5", prompts()[3].questionId)
        assertEquals("Sunday pancakes", prompts()[3].text)
        val list = edit.findViewById<RecyclerView>(R.id.recyclerViewSummary)
        idleUntil { TestSupport.texts(row(list, 3)).contains("Sunday pancakes") }

        // -1 edits the answer in row 0 instead of picking a question.
        answer(edit, 0, -1, "Tea and a short walk")
        idleUntil { prompts()[0].text == "Tea and a short walk" && TestSupport.texts(row(list, 0)).contains("Tea and a short walk") }

        val ids = prompts().map { it.id }
        // The drop from 3 to 0 alone is reported; with [a, b, c, d] the order becomes [d, a, b,
        // c].
        WrapperAdapterUtils.findWrappedAdapter(list.adapter, PromptListAdapter::class.java).onItemDragFinished(3, 0, true)
        idleUntil { prompts()[0].id == ids[3] }

        row(list, 1).findViewById<View>(R.id.ivRemove).performClick()
        idleUntil { prompts().size == 3 }
        // Removing row 1, the old first answer a, from [d, a, b, c] leaves [d, b, c].
        assertEquals(listOf(ids[3], ids[1], ids[2]), prompts().map { it.id })
    }
}
