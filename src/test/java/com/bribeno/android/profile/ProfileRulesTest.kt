/*
 * Checks rules below the screens: StaticData's height text, the completeness flags
 * ProfileViewModel.setProfile writes to PreferenceHelper, an account full of photos and prompts,
 * and how failed saves are reported. The first two need no activity; the last starts from the edit
 * screen.
 */
package com.bribeno.android.profile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.TestSupport
import com.bribeno.android.TestSupport.idleUntil
import com.bribeno.android.profile.ProfileKit.clickIn
import com.bribeno.android.profile.ProfileKit.dialog
import com.bribeno.android.profile.ProfileKit.row
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.profile.models.BasicProfileInfo
import com.bribeno.android.ui.profile.models.ProfileCompleteModel
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.utils.StaticData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the own-profile tests rest on: height display, completeness, the photo and prompt limits, failed saves. */
@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {

    @Test
    fun heightInFeetCarriesRoundedInches() {
        // 182.8 cm is 71.97 inches, which rounds to 72 and so carries into 6 feet 0 rather than 5
        // feet 12; 177.8 cm is exactly 70 inches, 5 feet 10.
        assertEquals("6' 0", StaticData.convertCentimeterToFeet("182.8"))
        assertEquals("5' 10", StaticData.convertCentimeterToFeet("177.8"))
    }

    @Test
    fun completenessNeedsThreeOfEachAVoiceTheBasicsAndEqualCounts() {
        val app = RuntimeEnvironment.getApplication()
        // The flags checked below live in PreferenceHelper, so it is initialised before the view
        // model writes them.
        PreferenceHelper.init(app)
        val vm = ProfileViewModel(app)
        val basics = BasicProfileInfo(name = "Alex", gender = "Male", age = "30", height = "170.2", city_name = "Austin")
        // (3, 2, 1) with full basics sets both flags; (4, 2, 1) keeps the requirement but not
        // completion; (3, 3, 0) drops the requirement.
        vm.setProfile(ProfileCompleteModel(3, 2, 1), basics)
        assertTrue(PreferenceHelper.isProfileCompleteRequirement && PreferenceHelper.isProfileCompleted)
        vm.setProfile(ProfileCompleteModel(4, 2, 1), basics)
        assertTrue(PreferenceHelper.isProfileCompleteRequirement && !PreferenceHelper.isProfileCompleted)
        vm.setProfile(ProfileCompleteModel(3, 3, 0), basics)
        assertFalse(PreferenceHelper.isProfileCompleteRequirement)
        // An age of "0" counts as missing, so the requirement fails even with the counts that
        // passed.
        vm.setProfile(ProfileCompleteModel(3, 2, 1), basics.copy(age = "0"))
        assertFalse(PreferenceHelper.isProfileCompleteRequirement)
    }

    @Test
    fun sixPhotosAndSixPromptsLeaveNoAddSlotAndFailedSavesSaySo() {
        // Three photos and three prompts on top of the account's three of each give six of each;
        // the prompts use question ids 4, 5 and 6.
        val (_, edit) = ProfileKit.openEditProfile { id ->
            repeat(3) { TestSupport.server.addPhoto(id, "") }
            repeat(3) { TestSupport.server.addPrompt(id, "${it + 4}", "Answer $it", 0) }
        }
        val grid = edit.findViewById<RecyclerView>(R.id.recyclerViewPhotos)
        // None of the six photo rows shows an add icon.
        assertTrue((0 until 6).all { row(grid, it).findViewById<View>(R.id.ivAdd).visibility != View.VISIBLE })
        val prompts = edit.findViewById<RecyclerView>(R.id.recyclerViewSummary)
        // Exactly six items means no extra add row follows the prompts.
        assertEquals(6, prompts.adapter!!.itemCount)
        assertTrue((0 until 6).all { row(prompts, it).findViewById<View>(R.id.tvAdd).visibility != View.VISIBLE })

        // A save with an expired session shows the expired-session dialog.
        PreferenceHelper.userToken = "expired"
        edit.findViewById<TextView>(R.id.tvName).performClick()
        dialog().findViewById<EditText>(R.id.etName).setText("Sam")
        clickIn(R.id.tvSave)
        TestSupport.idleUntilSessionExpiredShown()

        // A save that cannot reach the backend reports that failure, not an old message.
        val vm = TestSupport.withUnreachableBackend { ProfileViewModel(RuntimeEnvironment.getApplication()) }
        vm.setPhotoListOrder("1,1|")
        idleUntil { vm.errorMessage.value != null }
        // Either failure text passes, since an unreachable backend may surface as either, but a
        // null or older message fails.
        assertTrue(vm.errorMessage.value in listOf(edit.getString(R.string.validation_failed), edit.getString(R.string.validation_no_internet)))
    }
}
