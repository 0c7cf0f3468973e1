/*
 * Shows the profile held in the host BaseActivity's userProfile as editable rows, a
 * drag-to-reorder photo grid and prompt list, an anthem player and an About Me audio clip. Tapping
 * a row opens a CustomDialog that edits a local copy. Saving updates the row, sends the fields
 * through ProfileViewModel.setBasicInfo and, for some fields, writes them back into userProfile.
 * Server data flows the other way through the ProfileViewModel LiveData observed in
 * getUserProfile: a successful profileInfo or refreshData replaces userProfile and redraws the
 * screen, and successful deletions trigger getProfileDetails. List options come from
 * CommonListViewModel, and countries and city lookups from CountryViewModel; onCreateView must run
 * first, as it sets the lateinit view models and views that everything else reads.
 */
package com.bribeno.android.ui.profile.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.afterTextChanged
import com.bribeno.android.extensions.setRequiredAgeString
import com.bribeno.android.extensions.setRequiredString
import com.bribeno.android.extensions.setRightDrawableIcon
import com.bribeno.android.extensions.text
import com.bribeno.android.extensions.textColor
import com.bribeno.android.interfaces.InterfaceGenderListItemClick
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.adapters.CommonListAdapter
import com.bribeno.android.ui.commons.viewmodels.CommonListViewModel
import com.bribeno.android.ui.profile.activities.AnthemActivity
import com.bribeno.android.ui.profile.adapters.CountryAdapter
import com.bribeno.android.ui.profile.adapters.PhotoListAdapter
import com.bribeno.android.ui.profile.adapters.PromptListAdapter
import com.bribeno.android.ui.profile.models.BasicProfileInfo
import com.bribeno.android.ui.profile.models.CountryList
import com.bribeno.android.ui.profile.models.GenderDetails
import com.bribeno.android.ui.profile.models.ProfileCompleteModel
import com.bribeno.android.ui.profile.viewmodels.CountryViewModel
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.utils.FileUtils
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.MyCircularAudioRecorder
import com.bribeno.android.views.PickerView
import com.bribeno.android.views.player.AudioListObserver
import com.bribeno.android.views.player.CustomAudioPlayerView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.fragment_edit_profile.*

class EditProfileFragment : Fragment(), InterfacePermissionRequestAllow {
    // Layout inflated once in onCreateView. The dialogs pass it to hideKeyboard, so it must stay
    // the fragment's root rather than a dialog view.
    private lateinit var rootView: View
    // Host activity, cast once. The shared userProfile, the loading dialog, permission checks and
    // toasts all go through it, so the fragment only works inside a BaseActivity; in any other
    // host the cast throws ClassCastException.
    private lateinit var mActivity: BaseActivity
    // Request code used when starting AnthemActivity. onActivityResult reloads the profile
    // whenever a result arrives with this code, whatever the result code is.
    private val REQUEST_CODE_BASIC_INFO = 101
    // Built from the host activity in onCreateView and read only by the current-location button in
    // the city dialog.
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    // Filled only inside the lastLocation success listener, just before a geocoding task starts.
    // It is lateinit, so reading it before then throws UninitializedPropertyAccessException.
    private lateinit var mLocation: Location
    private lateinit var profileViewModel: ProfileViewModel
    internal lateinit var countryViewModel: CountryViewModel
    // Backs showListDialog. It loads the options for one list type at a time and holds their
    // is_selected flags, which the Done handler reads.
    private lateinit var commonListViewModel: CommonListViewModel
    // Rebuilt on every showListDialog call, so it refers to the adapter of the list dialog opened
    // most recently.
    private lateinit var commonListAdapter: CommonListAdapter
    private lateinit var mRecyclerViewSummary: RecyclerView
    private lateinit var mRecyclerViewPhotos: RecyclerView
    private lateinit var photoListAdapter: PhotoListAdapter
    private lateinit var summaryAdapter: PromptListAdapter
    // Path of the last finished About Me recording. The recorder's onFinish sets it and the
    // dialog's save button sends it.
    private var strAboutMePath: String = ""
    // Gender text chosen in the gender dialog. showGenderListDialog also writes it on confirm, so
    // the two dialogs share it.
    private var mStringGender: String = ""

    // Creates the three view models scoped to this fragment and finds the two recycler views.
    // Everything later treats these lateinit fields as set, so nothing may touch them before this
    // runs.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false)
        mActivity = activity as BaseActivity
        // Tied to the activity, so the location client is built once per view creation.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity)
        profileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        commonListViewModel = ViewModelProvider(this).get(CommonListViewModel::class.java)
        countryViewModel = ViewModelProvider(this).get(CountryViewModel::class.java)
        mRecyclerViewSummary = rootView.findViewById(R.id.recyclerViewSummary)
        mRecyclerViewPhotos = rootView.findViewById(R.id.recyclerViewPhotos)
        return rootView
    }

    // Observers are registered before the first render, so a profile fetch that finishes later
    // redraws the screen through them. setProfileData then draws whatever userProfile the activity
    // already holds, and the click listeners are added last.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getUserProfile()
        setProfileData()
        setClickEvents()
    }

    // Binds each profile row to its editor. Each lookup uses getView()!!, so this must run after
    // onCreateView has returned a view, and a missing id throws NullPointerException.
    private fun setClickEvents() {

        getView()?.findViewById<TextView>(R.id.tvName)!!.setOnClickListener(View.OnClickListener {
            showNameDialog()

        })
        getView()?.findViewById<TextView>(R.id.tvAge)!!.setOnClickListener(View.OnClickListener {
            showAgeDialog()

        })
        getView()?.findViewById<TextView>(R.id.tvGender)!!.setOnClickListener(View.OnClickListener {
            showGenderDialog()

        })
        getView()?.findViewById<TextView>(R.id.tvHeight)!!.setOnClickListener(View.OnClickListener {
            showHeightDialog()

        })
        // The city dialog opens only when checkLocationPermissions reports the permission as
        // already granted. Passing this lets the activity call back through
        // InterfacePermissionRequestAllow.
        getView()?.findViewById<TextView>(R.id.tvCity)!!.setOnClickListener(View.OnClickListener {

            val isLocationGranted =
                mActivity.checkLocationPermissions(this)
            if (isLocationGranted) {
                showCityDialog()
            }

        })
        getView()?.findViewById<TextView>(R.id.tvOccupation)!!.setOnClickListener(View.OnClickListener {
            showOccupationDialog()

        })
        // The type string does two jobs: it selects the list to load and it prefixes the posted
        // field names, so "education" is saved as education_id and education_visibility. true
        // makes the list single-choice, and the last argument seeds the visibility toggle.
        getView()?.findViewById<TextView>(R.id.tvEducation)!!.setOnClickListener(View.OnClickListener {

            showListDialog(
                getString(R.string.title_education), "education", true,
                getView()?.findViewById<TextView>(R.id.tvEducation)!!,
                mActivity.userProfile.personal_details.education_visibility
            )
        })
        getView()?.findViewById<TextView>(R.id.tvReligion)!!.setOnClickListener(View.OnClickListener {

            showListDialog(
                getString(R.string.title_religion), "religion", true,
                getView()?.findViewById<TextView>(R.id.tvReligion)!!,
                mActivity.userProfile.personal_details.religion_visibility
            )
        })
        // Multi-choice list, so several picks are saved as comma-joined ids in looking_for_id.
        getView()?.findViewById<TextView>(R.id.tvLookingFor)!!.setOnClickListener(View.OnClickListener {
            showListDialog(
                getString(R.string.title_looking_for), "looking_for", false,
                getView()?.findViewById<TextView>(R.id.tvLookingFor)!!, mActivity.userProfile.personal_details.looking_for_visibility
            )

        })
        getView()?.findViewById<TextView>(R.id.tvEthnicity)!!.setOnClickListener(View.OnClickListener {
            showListDialog(
                getString(R.string.title_ethnicity), "ethnicity", false,
                getView()?.findViewById<TextView>(R.id.tvEthnicity)!!,
                mActivity.userProfile.personal_details.ethnicity_visibility
            )

        })
        // The key is used exactly as spelled here. It produces excercise_id and
        // excercise_visibility in showListDialog and matches the excercise_visibility flag read
        // from the profile.
        getView()?.findViewById<TextView>(R.id.tvExercise)!!.setOnClickListener(View.OnClickListener {
            showListDialog(
                getString(R.string.title_exercise), "excercise", true,
                getView()?.findViewById<TextView>(R.id.tvExercise)!!,
                mActivity.userProfile.personal_details.excercise_visibility
            )

        })
        getView()?.findViewById<TextView>(R.id.tvDrinking)!!.setOnClickListener(View.OnClickListener {
            showListDialog(
                getString(R.string.title_drinking), "drinking", true,
                getView()?.findViewById<TextView>(R.id.tvDrinking)!!,
                mActivity.userProfile.personal_details.drinking_visibility
            )

        })

        getView()?.findViewById<TextView>(R.id.tvSmoking)!!.setOnClickListener(View.OnClickListener {
            showListDialog(
                getString(R.string.title_smoking), "smoking", true,
                getView()?.findViewById<TextView>(R.id.tvSmoking)!!,
                mActivity.userProfile.personal_details.smoking_visibility
            )

        })
        getView()?.findViewById<TextView>(R.id.tvPets)!!.setOnClickListener(View.OnClickListener {
            showListDialog(
                getString(R.string.lbl_pets),
                "pets",
                true,
                getView()?.findViewById<TextView>(R.id.tvPets)!!,
                mActivity.userProfile.personal_details.pets_visibility
            )

        })

        getView()?.findViewById<TextView>(R.id.tvCannabis)!!.setOnClickListener(View.OnClickListener {
            showListDialog(
                getString(R.string.lbl_cannabis),
                "cannabis",
                true,
                getView()?.findViewById<TextView>(R.id.tvCannabis)!!,
                mActivity.userProfile.personal_details.cannabis_visibility
            )

        })
        getView()?.findViewById<TextView>(R.id.tvKids)!!.setOnClickListener(View.OnClickListener {
            showListDialog(
                getString(R.string.lbl_kids),
                "kids",
                true,
                getView()?.findViewById<TextView>(R.id.tvKids)!!,
                mActivity.userProfile.personal_details.kids_visibility
            )

        })
        // Star sign and politics go through the View-taking handlers below, which open the same
        // list dialog.
        getView()?.findViewById<TextView>(R.id.tvStarSign)!!.setOnClickListener {
            showStarSignDialog()
        }
        getView()?.findViewById<TextView>(R.id.tvPolitics)!!.setOnClickListener {
            showPoliticsDialog()
        }
        // The anthem card and the add text open the same AnthemActivity screen, and its result
        // triggers a reload in onActivityResult.
        getView()?.findViewById<CardView>(R.id.cvAnthem)!!.setOnClickListener {
            showAnthem()


        }
        getView()?.findViewById<TextView>(R.id.tvAddAnthem)!!.setOnClickListener {
            showAnthem()
        }

        getView()?.findViewById<TextView>(R.id.tvAddAboutMe)!!.setOnClickListener {
            mActivity.hideKeyboard(rootView)
            val aboutMeText = getView()?.findViewById<EditText>(R.id.etAboutMe)!!.text.trim().toString()
            // trim() makes whitespace-only input count as empty, so "   " shows the toast and
            // leaves the views unchanged.
            if (aboutMeText.isEmpty()) {
                mActivity.showToast(getString(R.string.valid_write_something))
                return@setOnClickListener
            }
            getView()?.findViewById<LinearLayout>(R.id.addAboutMe)?.visibility = View.GONE
            getView()?.findViewById<LinearLayout>(R.id.aboutMe)?.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.tvAboutMe)?.text = aboutMeText
        }
        getView()?.findViewById<ImageView>(R.id.ivRemoveAboutMe)!!.setOnClickListener {
            // Both the shown text and the input field are cleared, and the editor is shown again
            // blank for a new entry.
            getView()?.findViewById<LinearLayout>(R.id.addAboutMe)?.visibility = View.VISIBLE
            getView()?.findViewById<LinearLayout>(R.id.aboutMe)?.visibility = View.GONE
            getView()?.findViewById<TextView>(R.id.tvAboutMe)?.text = ""
            getView()?.findViewById<EditText>(R.id.etAboutMe)!!.setText("")

        }
        // The recorded About Me replaces the local text above: record or remove it on the backend.
        getView()?.findViewById<TextView>(R.id.tvAddAboutMe)!!.setOnClickListener(::onAboutMeClick)
        getView()?.findViewById<ImageView>(R.id.ivRemoveAboutMe)!!.setOnClickListener(::onRemoveAboutMeClick)


    }

    // These adapt the argument-free calls in setClickEvents to the View-taking handlers below.
    // requireView throws IllegalStateException once the view is gone.
    private fun showStarSignDialog() = onStarSignClick(requireView())

    private fun showPoliticsDialog() = onPoliticsClick(requireView())

    private fun showAnthem() = onAnthemClick(requireView())

    // Private extension so dialogs can call mActivity.showToast. It hands the message to
    // Validator.showToastMessage with the activity as context.
    private fun BaseActivity.showToast(message: String) = Validator.showToastMessage(this, message)

    // Only asks the view model to delete the clip. The screen changes later, when
    // deleteAboutMeData reports success.
    private fun onRemoveAboutMeClick(v: View) {
        profileViewModel.removeAboutMe()
    }

    private fun onStarSignClick(v: View) {
        showListDialog(getString(R.string.lbl_star_sign), "star_sign", true, view!!.findViewById(R.id.tvStarSign) as TextView, mActivity.userProfile.personal_details.star_sign_visibility)
    }

    private fun onPoliticsClick(v: View) {
        showListDialog(getString(R.string.lbl_politics), "politics", true, view!!.findViewById(R.id.tvPolitics) as TextView, mActivity.userProfile.personal_details.politics_visibility)
    }

    // Starts AnthemActivity with the anthem song id under "song_id". The later putExtra with the
    // same key replaces the earlier value, so userProfile's id is the one sent.
    // profileViewModel.profileInfo must already hold a value, because its !! throws otherwise.
    private fun onAnthemClick(v: View) {
        val intent = Intent(mActivity, AnthemActivity::class.java)
        intent.putExtra("song_id", profileViewModel.profileInfo.value!!.anthem_song.song_id)
        intent.putExtra("song_id", mActivity.userProfile.anthem_song.song_id)
        startActivityForResult(intent, REQUEST_CODE_BASIC_INFO)
    }

    // Opens the same screen without a song id extra and returns through the same request code.
    private fun onAnthemEditClick(v: View) {
        val intent = Intent(mActivity, AnthemActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_BASIC_INFO)
    }

    // Recording needs storage access. When checkStoragePermissions reports it missing, nothing
    // opens here.
    private fun onAboutMeClick(v: View) {
        if (mActivity.checkStoragePermissions(this)) {
            showAddAboutMeDialog()
        }
    }

    // Every observer is tied to viewLifecycleOwner, so each is dropped with the view and added
    // again when a new view is created. None of them runs before onViewCreated calls this method.
    private fun getUserProfile() {
        // A successful fetch replaces the activity's shared profile and redraws everything,
        // including new photo and prompt adapters. Unsuccessful responses are ignored.
        profileViewModel.profileInfo.observe(viewLifecycleOwner) {
            if (it.success) {
                mActivity.userProfile = it
                setProfileData()
            }
        }
        // A successful orderResponse updates the cached profile picture to the server's
        // default_profile_picture.
        profileViewModel.orderResponse.observe(viewLifecycleOwner) {
            if (it.success) {
                PreferenceHelper.profilePicture = it.default_profile_picture
            }
        }
        // INVISIBLE keeps the scroll view's layout in place while the spinner shows. Either cast
        // throws if its view is missing.
        profileViewModel.isLoading.observe(viewLifecycleOwner) {
            (view?.findViewById<View>(R.id.scrollView) as NestedScrollView).visibility =
                if (it) View.INVISIBLE else View.VISIBLE
            (view?.findViewById<View>(R.id.progressLoading) as ProgressBar).visibility =
                if (it) View.VISIBLE else View.GONE
        }
        // Any non-empty value means the session has ended, and the activity's expired dialog takes
        // over from there.
        profileViewModel.tokenExpired.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                mActivity.showExpiredDialog()
            }
        }
        // After a successful delete the profile is fetched again. The false argument goes to
        // getProfileDetails unchanged.
        profileViewModel.deleteResponseData.observe(viewLifecycleOwner) {
            if (it.success) {
                profileViewModel.getProfileDetails(false)
            }
        }
        // A lighter redraw than profileInfo. Basic fields, hints and About Me are refreshed, but
        // the photo and prompt adapters and the anthem are not rebuilt.
        profileViewModel.refreshData.observe(viewLifecycleOwner) {
            if (it.success) {
                mActivity.userProfile = it
                setIceBreakersRequire(profileViewModel.refreshData.value!!.total_answer)
                setAboutMe()
                setBasicInfo(it.personal_details)
            }
        }
        // Hides the About Me player at once, then reloads so the rest of the screen matches the
        // server.
        profileViewModel.deleteAboutMeData.observe(viewLifecycleOwner) {
            if (it.success) {
                (view?.findViewById<View>(R.id.rlAboutMe) as RelativeLayout).visibility = View.GONE
                (view?.findViewById<View>(R.id.tvAddAboutMe) as TextView).visibility = View.VISIBLE
                profileViewModel.getProfileDetails(false)
            }
        }
    }

    // Redraws the whole screen from mActivity.userProfile. setIceBreakersRequire ends by asking
    // the activity to recompute the profile percentage.
    private fun setProfileData() {
        setBasicInfo(mActivity.userProfile.personal_details)
        setIceBreakersRequire(mActivity.userProfile.total_answer)
        setSummaryList()
        setAnthem()
        setAboutMe()
    }

    // Builds new photo and prompt adapters from the current profile on every call. Each is wrapped
    // for long-press dragging by its own RecyclerViewDragDropManager, because a manager attaches
    // to a single RecyclerView.
    private fun setSummaryList() {


        // Registered against the fragment's lifecycle, not the view's, so the observer follows the
        // fragment itself.
        AudioListObserver.getInstance().registerLifecycle(lifecycle);


        val mRecyclerViewDragDropManagerPhoto = RecyclerViewDragDropManager()
        val mRecyclerViewDragDropManagerSummary = RecyclerViewDragDropManager()

        // Dragging starts after a long press, so a plain move still scrolls.
        mRecyclerViewDragDropManagerPhoto.setInitiateOnLongPress(true)
        mRecyclerViewDragDropManagerPhoto.setInitiateOnMove(false)

        mRecyclerViewDragDropManagerSummary.setInitiateOnLongPress(true)
        mRecyclerViewDragDropManagerSummary.setInitiateOnMove(false)

        photoListAdapter = PhotoListAdapter(mActivity.userProfile, mActivity, profileViewModel)
        // The drag-drop wrapper relies on stable item ids to track rows while they move, so the
        // flag is set before wrapping.
        photoListAdapter.setHasStableIds(true)
        summaryAdapter = PromptListAdapter(mActivity.userProfile, mActivity, profileViewModel)
        summaryAdapter.setHasStableIds(true)

        // The RecyclerViews receive these wrappers, not the raw adapters. The wrappers map
        // positions while an item is being dragged.
        val mWrappedAdapter =
            mRecyclerViewDragDropManagerPhoto.createWrappedAdapter(photoListAdapter)
        val myItemAdapter =
            mRecyclerViewDragDropManagerSummary.createWrappedAdapter(summaryAdapter)

        val animator: GeneralItemAnimator = DraggableItemAnimator() // DraggableItemAnimator is supplied by library


        // Photos sit in a three-column grid. With nested scrolling off, the outer NestedScrollView
        // does all the scrolling.
        mRecyclerViewPhotos.layoutManager = GridLayoutManager(context, 3)
        mRecyclerViewPhotos.adapter = mWrappedAdapter
        mRecyclerViewDragDropManagerPhoto.attachRecyclerView(mRecyclerViewPhotos)
        mRecyclerViewPhotos.isNestedScrollingEnabled = false

        mRecyclerViewSummary.layoutManager = LinearLayoutManager(mActivity)
        mRecyclerViewSummary.adapter = myItemAdapter
        // Only the prompt list gets the draggable animator; the photo grid keeps the default
        // animator.
        mRecyclerViewSummary.itemAnimator = animator
        mRecyclerViewDragDropManagerSummary.attachRecyclerView(mRecyclerViewSummary)
        mRecyclerViewSummary.isNestedScrollingEnabled = false

    }

    // An empty song_id means no anthem. In that case the add text shows, the player is removed
    // from the layout, and rlAnthem becomes INVISIBLE so its space is kept.
    private fun setAnthem() {
        if (mActivity.userProfile.anthem_song.song_id.isNotEmpty()) {
            view!!.findViewById<CustomAudioPlayerView>(R.id.audioPlay).apply {
                setAudioTarget(mActivity.userProfile.anthem_song.song_url)
            }
            view!!.findViewById<RelativeLayout>(R.id.rlAnthem).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvAddAnthem).visibility = View.GONE
            view!!.findViewById<CustomAudioPlayerView>(R.id.audioPlay).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvAnthemName).text = mActivity.userProfile.anthem_song.song_name
            view!!.findViewById<TextView>(R.id.tvAnthemTrack).text = mActivity.userProfile.anthem_song.artist_name
            // Selecting the name TextView is what lets it scroll as a marquee when its layout uses
            // marquee ellipsizing.
            view!!.findViewById<TextView>(R.id.tvAnthemName).isSelected = true
        } else {
            view!!.findViewById<RelativeLayout>(R.id.rlAnthem).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvAddAnthem).visibility = View.VISIBLE
            view!!.findViewById<CustomAudioPlayerView>(R.id.audioPlay).visibility = View.GONE
        }
    }

    // Shows the player when the profile has an About Me audio path, and the add button otherwise.
    // The total-duration label is hidden, and the total is set from the stored duration rather
    // than read from the file.
    private fun setAboutMe() {
        val aboutMePath = mActivity.userProfile.personal_details.about_audio_full_path
        val aboutMeOriginalAudioName = mActivity.userProfile.personal_details.about_audio_original_name
        val aboutAudioDuration = mActivity.userProfile.personal_details.about_audio_duration
        if (aboutMePath.isNotEmpty()) {
            view!!.findViewById<RelativeLayout>(R.id.rlAboutMe).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvAddAboutMe).visibility = View.GONE
            view!!.findViewById<CustomAudioPlayerView>(R.id.audioPlayerAboutMe)
                .apply {
                    hideTotalDurationLabel(true)
                    // The stored path is relative. It is joined to a base taken from a JVM system
                    // property, with a fixed default when that property is unset.
                    setAudioTarget(System.getProperty("bribeno.backend", "https://media.service.example/") + aboutMePath, aboutMeOriginalAudioName)
                    setTotalDuration(aboutAudioDuration.toLong())
                }
        } else {
            view!!.findViewById<RelativeLayout>(R.id.rlAboutMe).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvAddAboutMe).visibility = View.VISIBLE
        }
    }

    // Images and icebreakers are expected to match in count; the hints show how many of each are missing.
    private fun setIceBreakersRequire(profileCompleteModel: ProfileCompleteModel) {
        // Worked example: 4 images with 2 text and 3 voice answers give 5 icebreakers, so
        // iceImagesRequired is 1 and iceBreakersRequired is -1. The image hint shows the singular
        // text with "1". The icebreaker hint hides because 5 is at least 3 and 4 is not above 5,
        // and the voice hint hides. Each difference is shown only in the branch where it is
        // positive.
        val totalImages = profileCompleteModel.total_images
        val totalTextAnswers = profileCompleteModel.total_text_answers
        val totalVoiceAnswers = profileCompleteModel.total_voice_answers
        val totalIceBreakers = totalTextAnswers + totalVoiceAnswers
        val iceImagesRequired = totalIceBreakers - totalImages
        val iceBreakersRequired = totalImages - totalIceBreakers
        // The three-image minimum is checked first, so with 2 images only that message shows.
        if (totalImages < 3) {
            view!!.findViewById<TextView>(R.id.tvImageRequire).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvImageRequire).text =
                getString(R.string.lbl_minimum_3image_required)
        } else if (totalImages < totalIceBreakers) {
            view!!.findViewById<TextView>(R.id.tvImageRequire).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvImageRequire).text =
                getString(if (iceImagesRequired > 1) R.string.lbl_ice_images_required else R.string.lbl_ice_image_required,
                    iceImagesRequired.toString())
        } else {
            view!!.findViewById<TextView>(R.id.tvImageRequire).visibility = View.GONE
        }

        if (totalIceBreakers < 3) {
            view!!.findViewById<TextView>(R.id.tvIcebreakersRequire).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvIcebreakersRequire).text =
                getString(R.string.lbl_minimum_icebreakers_required)
        } else if (totalImages > totalIceBreakers) {
            view!!.findViewById<TextView>(R.id.tvIcebreakersRequire).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvIcebreakersRequire).text =
                getString(if (iceBreakersRequired > 1) R.string.lbl_ice_breakers_required else R.string.lbl_ice_breaker_required,
                    iceBreakersRequired.toString())
        } else {
            view!!.findViewById<TextView>(R.id.tvIcebreakersRequire).visibility = View.GONE
        }

        // At least one voice answer is needed, however many text answers there are.
        if (totalVoiceAnswers < 1) {
            view!!.findViewById<TextView>(R.id.tvVoiceRequire).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvVoiceRequire).text =
                getString(R.string.lbl_1_voice_icebreaker_required)
        } else
            view!!.findViewById<TextView>(R.id.tvVoiceRequire).visibility = View.GONE

        mActivity.setProfilePercentage()

    }

    // Copies every displayed field from the profile into its row and marks the required labels.
    // The string "0" stands for an unset age or height.
    private fun setBasicInfo(basicInfo: BasicProfileInfo) {
        view!!.findViewById<TextView>(R.id.tvName).text = basicInfo.name
        view!!.findViewById<TextView>(R.id.tvNameLabel).setRequiredString(basicInfo.name.isNotEmpty())
        // Once an age is stored, the row is greyed out and disabled, so its click listener no
        // longer opens the age dialog. Only "0" leaves the row editable.
        if (basicInfo.age != "0") {
            view!!.findViewById<TextView>(R.id.tvAge).textColor(R.color.colorGrayText)
            view!!.findViewById<TextView>(R.id.tvAgeLabel).textColor(R.color.colorGrayText)
            view!!.findViewById<TextView>(R.id.tvAge).isEnabled = false
        } else {
            view!!.findViewById<TextView>(R.id.tvAgeLabel).setRequiredAgeString(false)
            view!!.findViewById<TextView>(R.id.tvAge).textColor(R.color.colorText)
            view!!.findViewById<TextView>(R.id.tvAge).isEnabled = true
        }

        view!!.findViewById<TextView>(R.id.tvAge).text = basicInfo.age

        // A custom gender is shown only when both its id and its name are set; otherwise the plain
        // gender text is used.
        if (basicInfo.other_gender_id.isNotEmpty() && basicInfo.other_gender_name.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.tvGender).text = basicInfo.other_gender_name
            view!!.findViewById<TextView>(R.id.tvGenderLabel)
                .setRequiredString(basicInfo.other_gender_name.isNotEmpty())
        } else {
            view!!.findViewById<TextView>(R.id.tvGender).text = basicInfo.gender
            view!!.findViewById<TextView>(R.id.tvGenderLabel).setRequiredString(basicInfo.gender.isNotEmpty())
        }

        // Height is stored in centimetres and shown after conversion by
        // StaticData.convertCentimeterToFeet.
        view!!.findViewById<TextView>(R.id.tvHeight).text =
            StaticData.convertCentimeterToFeet(basicInfo.height)
        view!!.findViewById<TextView>(R.id.tvHeightLabel).setRequiredString(!basicInfo.height.equals("0"))
        view!!.findViewById<TextView>(R.id.tvCity).text = basicInfo.city_name
        view!!.findViewById<TextView>(R.id.tvCityLabel).setRequiredString(basicInfo.city_name.isNotEmpty())

        view!!.findViewById<TextView>(R.id.tvEducation).text = basicInfo.education_name
        view!!.findViewById<TextView>(R.id.tvOccupation).text = basicInfo.occupation
        view!!.findViewById<TextView>(R.id.tvReligion).text = basicInfo.religion_name
        view!!.findViewById<TextView>(R.id.tvExercise).text = basicInfo.excercise_name
        view!!.findViewById<TextView>(R.id.tvDrinking).text = basicInfo.drinking_name
        view!!.findViewById<TextView>(R.id.tvSmoking).text = basicInfo.smoking_name
        view!!.findViewById<TextView>(R.id.tvPets).text = basicInfo.pets_name
        view!!.findViewById<TextView>(R.id.tvCannabis).text = basicInfo.cannabis_name
        view!!.findViewById<TextView>(R.id.tvKids).text = basicInfo.kids_name
        view!!.findViewById<TextView>(R.id.tvStarSign).text = basicInfo.star_sign_name
        view!!.findViewById<TextView>(R.id.tvPolitics).text = basicInfo.politics_name
        // List-valued fields join their names with ", ", so an empty list gives an empty row.
        view!!.findViewById<TextView>(R.id.tvLookingFor).text =
            basicInfo.looking_for.joinToString(", ", transform = { it.name })
        view!!.findViewById<TextView>(R.id.tvEthnicity).text =
            basicInfo.ethnicity.joinToString(", ", transform = { it.name })
        // Each redraw also refreshes the cached profile picture.
        PreferenceHelper.profilePicture = basicInfo.default_profile_picture
    }

    // Dialog with two states: the circular recorder first, then, after onFinish, a player for the
    // new clip with save and discard buttons.
    private fun showAddAboutMeDialog() {
        val context: Context = mActivity

        val mDialog = CustomDialog(context, false)
        mDialog.setContentView(R.layout.dialog_add_about_me)

        val tvClose: TextView = mDialog.findViewById(R.id.tvClose)
        val ivClose: ImageView = mDialog.findViewById(R.id.ivClose)
        val ivSaveAudio: ImageView = mDialog.findViewById(R.id.ivSaveAudio)
        val rlAudioContent: LinearLayout = mDialog.findViewById(R.id.rlAudioContent)
        val audioRecorder: MyCircularAudioRecorder = mDialog.findViewById(R.id.audioRecorder)
        val audioPlayer: CustomAudioPlayerView = mDialog.findViewById(R.id.audioPlayerView)

        // Premium members may record up to 120 seconds; everyone else gets 60.
        audioRecorder.setMaximumDurationSeconds(if (PreferenceHelper.isMembershipPremium) 120 else 60)
        audioRecorder.setOutputFolderPath(FileUtils.getFolderDirectory(mActivity, FileUtils.FOLDER_TYPE_AUDIO))

        audioRecorder.setAudioRecorderListener(object :
            MyCircularAudioRecorder.AudioRecorderListener {
            // Switches to playback of the finished file and hides the close text, so save and
            // discard are the only ways out of this state.
            override fun onFinish(outputPath: String, outputName: String) {
                strAboutMePath = outputPath
                rlAudioContent.visibility = View.VISIBLE
                audioRecorder.visibility = View.GONE
                tvClose.visibility = View.INVISIBLE
                audioPlayer.setAudioTarget(outputPath, outputName)
                audioPlayer.setTotalDurationFromPath(outputPath)
            }
        })

        // Discarding re-initialises the recorder and returns to recording mode. strAboutMePath
        // keeps the old path until the next onFinish.
        ivClose.setOnClickListener {
            audioRecorder.initMediaRecorder()
            rlAudioContent.visibility = View.GONE
            audioRecorder.visibility = View.VISIBLE
            tvClose.visibility = View.VISIBLE
        }

        // Uploads through the view model. The profile shows the new clip only after a later
        // refresh fills about_audio_full_path.
        ivSaveAudio.setOnClickListener {
            profileViewModel.setAboutMe(strAboutMePath)
            mDialog.dismiss()

        }

        tvClose?.setOnClickListener {
            mDialog.dismiss()
        }

        mDialog.showDialog()
    }


    // Prefills from the main screen's name row. Empty input is dropped silently, but the dialog
    // still closes and the keyboard hides.
    private fun showNameDialog() {
        val context: Context = mActivity

        val mDialog = CustomDialog(context, false)
        mDialog.setContentView(R.layout.dialog_name)

        val etName = mDialog.findViewById<TextView>(R.id.etName)
        val tvSave = mDialog.findViewById<TextView>(R.id.tvSave)

        etName.text = tvName.text.toString()

        tvSave.setOnClickListener {
            if (etName.text().length > 0) {
                // The row is updated at once, before the server answers, and userProfile is not
                // touched here.
                tvName.text = etName.text()
                profileViewModel.setBasicInfo(
                    "name", etName.text()
                )
            }

            // Hide keyboard
            mActivity.hideKeyboard(rootView)

            mDialog.dismiss()
        }

        mDialog.showDialog()
    }

    // Edits the occupation together with its public-visibility flag. Toggling only changes a local
    // copy until save.
    private fun showOccupationDialog() {
        val context: Context = mActivity

        val mDialog = CustomDialog(context, false)
        mDialog.setContentView(R.layout.dialog_occupation)

        val etOccupation = mDialog.findViewById<TextView>(R.id.etOccupation)
        val tvSave = mDialog.findViewById<TextView>(R.id.tvSave)
        val tvCheckVisible = mDialog.findViewById<TextView>(R.id.tvCheckVisible)
        var isVisible: Boolean = mActivity.userProfile.personal_details.occupation_visibility

        etOccupation.text = tvOccupation.text.toString()

        tvCheckVisible.setRightDrawableIcon(if (isVisible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible)
        tvCheckVisible.setOnClickListener {
            isVisible = !isVisible
            tvCheckVisible.setRightDrawableIcon(if (isVisible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible)
        }

        // Both values are sent only when the text is non-empty, and visibility goes out as "true"
        // or "false".
        tvSave?.setOnClickListener {
            if (etOccupation.text().length > 0) {
                tvOccupation.text = etOccupation.text()
                mActivity.userProfile.personal_details.occupation_visibility = isVisible

                // update profile
                profileViewModel.setBasicInfo(
                    "occupation", etOccupation.text(),
                    "occupation_visibility", isVisible.toString()
                )
            }

            // Hide keyboard
            mActivity.hideKeyboard(rootView)

            mDialog.dismiss()
        }

        mDialog.showDialog()
    }

    // Picks a birth date, derives the age from it and saves both. If nothing is changed, save
    // re-sends the stored age and date of birth.
    private fun showAgeDialog() {
        val context: Context = mActivity

        val mDialog = CustomDialog(context, false)
        mDialog.setContentView(R.layout.dialog_age)

        val picker: DatePicker = mDialog.findViewById(R.id.d_age_dp_calendar)
        val age: TextView = mDialog.findViewById(R.id.d_age_tv_age)
        val tvSave: TextView = mDialog.findViewById(R.id.d_age_tv_save)
        val tvClose: TextView = mDialog.findViewById(R.id.d_age_tv_close)

        val calendar: Calendar = Calendar.getInstance()
        var mStringAge: String = mActivity.userProfile.personal_details.age
        var mStringBirthDate: String =
            mActivity.userProfile.personal_details.date_of_birth

        // calendar starts at the current time and is then rewritten field by field as the picker
        // moves.
        age.text = getString(R.string.lbl_age_, mStringAge)
        calendar.timeInMillis = System.currentTimeMillis()

        // Latest selectable birth date is 19 years before today
        val latestBirthDate: Calendar = Calendar.getInstance()
        latestBirthDate.add(Calendar.YEAR, -19)

        // maxDate stops any later birth date from being picked.
        picker.maxDate = latestBirthDate.timeInMillis

        picker.init(calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            object : DatePicker.OnDateChangedListener {
                override fun onDateChanged(
                    datePicker: DatePicker,
                    year: Int,
                    month: Int,
                    day: Int
                ) {
                    // DatePicker months are zero-based, as getAge's Calendar month is, so March
                    // arrives and is passed as 2.
                    mStringAge = getAge(year, month, day)
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, day)
                    // Locale.US keeps ASCII digits in the stored date whatever the device locale.
                    // Day 5 with month index 2 formats as "05-03-" followed by the four-digit
                    // year.
                    mStringBirthDate =
                        SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.time)

                    age.text = getString(R.string.lbl_age_, mStringAge)
                }
            })

        // Updates the row, greys its label and sends both fields. It then copies them into
        // userProfile, so reopening the dialog starts from the saved values.
        tvSave.setOnClickListener {
            tvAge.text = mStringAge
            tvAgeLabel.textColor(R.color.colorGrayText)
            tvAgeLabel.setRequiredAgeString(true)

            // update profile
            profileViewModel.setBasicInfo("age", mStringAge, "date_of_birth", mStringBirthDate)
            mActivity.userProfile.personal_details.age = mStringAge
            mActivity.userProfile.personal_details.date_of_birth =
                mStringBirthDate
            mDialog.dismiss()
        }

        tvClose.setOnClickListener {
            mDialog.dismiss()
        }

        mDialog.showDialog()
    }


    // Picks male, female or a custom gender, plus its visibility. Starting getGenderList here lets
    // the list be ready if the user goes on to the custom-gender dialog.
    private fun showGenderDialog() {
        profileViewModel.getGenderList() // get gender list
        val dialog = CustomDialog(mActivity, true)
        dialog.setContentView(R.layout.dialog_gender)
        val tvCheckVisible = dialog.findViewById(R.id.tvCheckVisible) as TextView
        val d_gender_lv_male = dialog.findViewById(R.id.d_gender_lv_male) as LinearLayout
        val d_gender_lv_female = dialog.findViewById(R.id.d_gender_lv_female) as LinearLayout
        val d_gender_lv_other = dialog.findViewById(R.id.d_gender_lv_other) as LinearLayout

        val tvOther = dialog.findViewById(R.id.tvOther) as TextView
        val tvOtherGender = dialog.findViewById(R.id.tvOtherGender) as TextView
        val d_gender_tv_save = dialog.findViewById(R.id.d_gender_tv_save) as TextView
        val d_gender_tv_close = dialog.findViewById(R.id.d_gender_tv_close) as TextView

        // get gender, defaulting to male when none is shown
        val tvGender = requireView().findViewById<TextView>(R.id.tvGender)
        // The current row text seeds the choice, and an empty row counts as male.
        mStringGender =
        if (tvGender.text().isEmpty()) getString(R.string.lbl_male)
        else tvGender.text.toString()

        var gender_visible = mActivity.userProfile.personal_details.gender_visibility
        var other_gender_id = mActivity.userProfile.personal_details.other_gender_id

        tvCheckVisible.setRightDrawableIcon(if (gender_visible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible)

        // Bound to the fragment's lifecycle, this reacts when showGenderListDialog posts a choice:
        // it shows and highlights the custom row and takes that entry's id. A value posted earlier
        // is also delivered on registration once the fragment is active.
        profileViewModel.otherGenderSelection.observe(this) {
            if (it.id.isNotEmpty()) {
                d_gender_lv_other.visibility = View.VISIBLE
                tvOtherGender.text = it.gender_name

                other_gender_id = it.id

                d_gender_lv_other.setBackgroundResource(R.drawable.button_round_green_light_selector)
                d_gender_lv_male.setBackgroundColor(Color.TRANSPARENT)
                d_gender_lv_female.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        when {
            // Highlights the row that matches the current text. Any other non-empty text is
            // treated as a custom gender and shown in the custom row.
            mStringGender == getString(R.string.lbl_female) -> {
                d_gender_lv_female.setBackgroundResource(R.drawable.button_round_green_light_selector)
                d_gender_lv_male.setBackgroundColor(Color.TRANSPARENT)
                d_gender_lv_other.setBackgroundColor(Color.TRANSPARENT)

                mStringGender = getString(R.string.lbl_female)

                d_gender_lv_other.visibility = View.GONE
            }
            mStringGender  == getString(R.string.lbl_male) -> {
                d_gender_lv_male.setBackgroundResource(R.drawable.button_round_green_light_selector)
                d_gender_lv_female.setBackgroundColor(Color.TRANSPARENT)
                d_gender_lv_other.setBackgroundColor(Color.TRANSPARENT)

                mStringGender = getString(R.string.lbl_male)
                d_gender_lv_other.visibility = View.GONE
            }
            mStringGender .isNotEmpty() -> {
                d_gender_lv_other.visibility = View.VISIBLE
                d_gender_lv_other.setBackgroundResource(R.drawable.button_round_green_light_selector)
                d_gender_lv_male.setBackgroundColor(Color.TRANSPARENT)
                d_gender_lv_female.setBackgroundColor(Color.TRANSPARENT)

                tvOtherGender.text = mStringGender
            }
        }
        tvCheckVisible.setOnClickListener {
            gender_visible = !gender_visible

            tvCheckVisible.setRightDrawableIcon(if (gender_visible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible)
        }

        // Picking male or female clears the custom id, which sends save down the plain-gender
        // branch.
        d_gender_lv_male.setOnClickListener {
            d_gender_lv_male.setBackgroundResource(R.drawable.button_round_green_light_selector)
            d_gender_lv_female.setBackgroundColor(Color.TRANSPARENT)
            d_gender_lv_other.setBackgroundColor(Color.TRANSPARENT)


            mStringGender = getString(R.string.lbl_male)

            other_gender_id = ""
        }

        d_gender_lv_female.setOnClickListener {
            d_gender_lv_female.setBackgroundResource(R.drawable.button_round_green_light_selector)
            d_gender_lv_male.setBackgroundColor(Color.TRANSPARENT)
            d_gender_lv_other.setBackgroundColor(Color.TRANSPARENT)

            mStringGender = getString(R.string.lbl_female)
            other_gender_id = ""
        }
        d_gender_lv_other.setOnClickListener {
            d_gender_lv_other.setBackgroundResource(R.drawable.button_round_green_light_selector)
            d_gender_lv_male.setBackgroundColor(Color.TRANSPARENT)
            d_gender_lv_female.setBackgroundColor(Color.TRANSPARENT)

            // Choosing the custom row again restores the id stored in userProfile.
            other_gender_id = mActivity.userProfile.personal_details.other_gender_id
        }

        tvOther.setOnClickListener {
            showGenderListDialog()
        }

        // With a custom id other than "0", save sends the gender text, the visibility and that id.
        // Otherwise it sends other_gender_id as "0" together with the stored custom name. Only the
        // second branch copies the gender text into userProfile.
        d_gender_tv_save.setOnClickListener {
            // update gender
            requireView().findViewById<TextView>(R.id.tvGender).text = mStringGender
            // set gender visibility
            mActivity.userProfile.personal_details.gender_visibility = gender_visible

         if (other_gender_id.isNotEmpty() && other_gender_id != "0") {
            profileViewModel.setBasicInfo( "gender", requireView().findViewById<TextView>(R.id.tvGender).text.toString(), "gender_visibility" ,gender_visible.toString(), "other_gender_id", other_gender_id)
            mActivity.userProfile.personal_details.other_gender_id = other_gender_id
         } else {
             profileViewModel.setBasicInfo( "gender", requireView().findViewById<TextView>(R.id.tvGender).text.toString(),  "gender_visibility" ,gender_visible.toString(), "other_gender_id", "0", "other_gender_name", mActivity.userProfile.personal_details.other_gender_name)
             mActivity.userProfile.personal_details.gender = requireView().findViewById<TextView>(R.id.tvGender).text.toString()
             mActivity.userProfile.personal_details.other_gender_id = "0"
         }

            dialog.dismiss()
        }

        d_gender_tv_close.setOnClickListener {
            dialog.dismiss()
        }

        dialog.showDialog()
    }

    // Searchable list of custom genders, plus male and female buttons. Confirming posts the choice
    // to otherGenderSelection for the open gender dialog to pick up.
    private fun showGenderListDialog() {
        val dialog = CustomDialog(mActivity, true)
        dialog.setContentView(R.layout.dialog_gender_list)
        val etSearch = dialog.findViewById<EditText>(R.id.etSearch)
        val tvMale = dialog.findViewById<TextView>(R.id.tvMale)
        val tvFemale = dialog.findViewById<TextView>(R.id.tvFemale)
        val tvConfirm = dialog.findViewById<TextView>(R.id.tvConfirm)
        val ivBack = dialog.findViewById<ImageView>(R.id.ivClose)
        val recyclerViewGender = dialog.findViewById<RecyclerView>(R.id.recyclerViewGender)
        // Locals the click listeners below share and replace after the dialog is built.
        var selectedGender = GenderDetails()
        var selectedGenderType = ""
        // The adapter belongs to the view model, so the same adapter instance is reused every time
        // this dialog opens.
        recyclerViewGender.adapter = profileViewModel.genderAdapter
        if (mActivity.userProfile.personal_details.other_gender_name.length > 0) {
            etSearch.setText(mActivity.userProfile.personal_details.other_gender_name)
            profileViewModel.genderAdapter.filter.filter(mActivity.userProfile.personal_details.other_gender_name)
        } else {
            profileViewModel.genderAdapter.filter.filter("")
        }
        // Every edit of the search box refilters the list.
        etSearch.afterTextChanged { profileViewModel.genderAdapter.filter.filter(it) }
        profileViewModel.genderAdapter.setOnItemClickListener(object : InterfaceGenderListItemClick {
            // A tapped entry fills the search box with its name. selectedGender is overwritten
            // again on confirm.
            override fun onItemClick(position: Int, objects: Any) {
                val genderDetails = objects as GenderDetails
                selectedGender = genderDetails
                etSearch.setText(genderDetails.gender_name)
            }
        })
        tvMale.setOnClickListener {
            selectedGenderType = getString(R.string.lbl_male)
            tvMale.setBackgroundResource(R.drawable.button_round_green_selector)
            tvFemale.setBackgroundResource(R.drawable.bg_black_border)
            tvMale.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            tvFemale.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlack))
            // Confirm stays disabled until male or female has been chosen.
            tvConfirm.isEnabled = true
        }
        tvFemale.setOnClickListener {
            selectedGenderType = getString(R.string.lbl_female)
            tvFemale.setBackgroundResource(R.drawable.button_round_green_selector)
            tvMale.setBackgroundResource(R.drawable.bg_black_border)
            tvFemale.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite))
            tvMale.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlack))
            tvConfirm.isEnabled = true
        }
        tvConfirm.setOnClickListener {
            // The adapter's is_selected flag decides which entry counts as chosen.
            selectedGender = checkExtraGenderSelected()
            // Without a chosen list entry and gender type, the typed text is stored as a custom gender
            if (selectedGender.id.length <= 0 || selectedGenderType.length <= 0 || selectedGender.id == "0") {
                mActivity.userProfile.personal_details.other_gender_id = "0"
                mActivity.userProfile.personal_details.other_gender_name = etSearch.text.toString()
                selectedGender.gender_name = etSearch.text.toString()
                selectedGender.id = "0"
                profileViewModel.otherGenderSelection.value = selectedGender
                // In this branch selectedGenderType can be empty, and the gender dialog later
                // writes mStringGender into the row on save.
                mStringGender = selectedGenderType
                dialog.dismiss()
                return@setOnClickListener
            }
            mActivity.userProfile.personal_details.other_gender_id = selectedGender.id
            mActivity.userProfile.personal_details.other_gender_name = selectedGender.gender_name
            profileViewModel.otherGenderSelection.value = selectedGender
            mStringGender = selectedGenderType
            dialog.dismiss()
        }
        ivBack.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }

    // Returns the first entry flagged is_selected among those in filterList, or a new
    // GenderDetails when none is flagged.
    private fun checkExtraGenderSelected(): GenderDetails {
        for (genderDetails in profileViewModel.genderAdapter.filterList) {
            if (genderDetails.is_selected) {
                return genderDetails
            }
        }

        return GenderDetails()
    }

    // Plays an 800 ms shake on the given view.
    private fun setShakeAnimation(view: View) {
        YoYo.with(Techniques.Shake).duration(800).playOn(view)
    }

    // Height editor with feet and inches pickers converted to centimetres. The three Ref.ObjectRef
    // holders let the extracted onHeightFeetSelected write back the values the listeners and save
    // share. The height starts as "", so save does nothing unless a picker moves or the stored
    // height is "0".
    private fun showHeightDialog() {
        val dialog = CustomDialog(mActivity, true)
        dialog.setContentView(R.layout.dialog_height)
        val dHeightPvFeet = dialog.findViewById<PickerView>(R.id.d_height_pv_feet)
        val pickerViewInches = dialog.findViewById<PickerView>(R.id.d_height_pv_inches)
        val dHeightTvSave = dialog.findViewById<TextView>(R.id.d_height_tv_save)
        val dHeightTvHeight = dialog.findViewById<TextView>(R.id.d_height_tv_height)
        val tvClose = dialog.findViewById<TextView>(R.id.d_height_tv_close)
        val mStringHeightFeet = Ref.ObjectRef<String>()
        val mStringHeightInches = Ref.ObjectRef<String>()
        val mStringHeight = Ref.ObjectRef<String>()
        mStringHeight.element = ""
        val listHeightFeet = this.resources.getStringArray(R.array.array_height_feet)
        dHeightPvFeet.setData(ArrayList(listHeightFeet.toList()))
        val listHeightInches = this.resources.getStringArray(R.array.array_height_inches)
        pickerViewInches.setData(ArrayList(listHeightInches.toList()))
        // Starting picker positions are derived from the stored centimetres by StaticData.
        val convertCentimeterToOnlyFeet = StaticData.convertCentimeterToOnlyFeet(mActivity.userProfile.personal_details.height)
        val convertCentimeterToOnlyInch = StaticData.convertCentimeterToOnlyInch(mActivity.userProfile.personal_details.height)
        dHeightPvFeet.setSelected(convertCentimeterToOnlyFeet)
        pickerViewInches.setSelected(convertCentimeterToOnlyInch)
        dHeightTvHeight.text = this.getString(R.string.lbl_metric, mActivity.userProfile.personal_details.height)
        // No height stored yet: start from a default of 182.88 cm
        if (mActivity.userProfile.personal_details.height == "0") {
            dHeightPvFeet.setSelected(3)
            // 182.88 cm is exactly 6 ft (6 × 30.48).
            dHeightTvHeight.text = this.getString(R.string.lbl_metric, "182.88")
            mStringHeight.element = "182.88"
        }
        // The feet picker passes its newly selected text.
        dHeightPvFeet.setOnSelectListener { s -> onHeightFeetSelected(mStringHeightFeet, mStringHeightInches, pickerViewInches, mStringHeight, dHeightTvHeight, this, s) }
        // The inches picker reuses it with the feet picker's text; its own text gives the inches.
        pickerViewInches.setOnSelectListener { onHeightFeetSelected(mStringHeightFeet, mStringHeightInches, pickerViewInches, mStringHeight, dHeightTvHeight, this, dHeightPvFeet.text) }
        dHeightTvSave.setOnClickListener {
            // An empty height (no picker moved) is not saved, but the dialog still closes.
            if (mStringHeight.element.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvHeight).text = StaticData.convertCentimeterToFeet(mStringHeight.element)
                profileViewModel.setBasicInfo("height", mStringHeight.element)
                mActivity.userProfile.personal_details.height = mStringHeight.element
            }
            dialog.dismiss()
        }
        tvClose.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }

    // Rebuilds the height from both pickers' current text. "5'" becomes "5" and "10\"" becomes
    // "10" before StaticData turns them into centimetres.
    private fun onHeightFeetSelected(
        mStringHeightFeet: Ref.ObjectRef<String>,
        mStringHeightInches: Ref.ObjectRef<String>,
        pickerViewInches: PickerView,
        mStringHeight: Ref.ObjectRef<String>,
        dHeightTvHeight: TextView,
        fragment: EditProfileFragment,
        s: String
    ) {
        mStringHeightFeet.element = s.replace("'", "")
        mStringHeightInches.element = pickerViewInches.text.replace("\"", "")
        mStringHeight.element = StaticData.convertFeetAndInchesToCentimeter(
            mStringHeightFeet.element,
            mStringHeightInches.element
        )
        // Shows two decimals using the default locale's formatting. If the converted value is not
        // a number, the raw text is shown instead, and the stored value stays unformatted either
        // way.
        try {
            dHeightTvHeight.text = fragment.getString(
                R.string.lbl_metric,
                "%.2f".format(mStringHeight.element.toDouble())
            )
        } catch (e: Exception) {
            dHeightTvHeight.text =
                fragment.getString(R.string.lbl_metric, mStringHeight.element)
        }
    }

    // Second height dialog (three pickers, values from StaticData); the click on tvHeight opens
    // showHeightDialog, which uses the same ids and arrays as BasicInfoActivity.
    private fun showHeightUnitsDialog() {
        val mDialog = CustomDialog(mActivity, true)
        mDialog.setContentView(R.layout.dialog_height)

        // Starts from the stored feet, inches and centimetres, so saving without moving a picker
        // re-sends the stored height.
        var mStringHeightFeet: String = mActivity.userProfile.personal_details.feet
        var mStringHeightInches: String = mActivity.userProfile.personal_details.inches
        var mStringHeight: String = mActivity.userProfile.personal_details.height

        val pickerViewFeet: PickerView = mDialog.findViewById(R.id.d_height_pk_feet)
        val pickerViewInches: PickerView = mDialog.findViewById(R.id.d_height_pk_inches)
        val pickerViewInches1: PickerView = mDialog.findViewById(R.id.d_height_pk_inches1)
        val tvSave: TextView = mDialog.findViewById(R.id.d_height_tv_save)
        val tvCancel: TextView = mDialog.findViewById(R.id.d_height_tv_cancel)
        val inchesTextView: TextView = mDialog.findViewById(R.id.d_height_tv_inches)
        val height: TextView = mDialog.findViewById(R.id.d_height_tv_height)


        pickerViewInches1.visibility = View.VISIBLE
        inchesTextView.visibility = View.VISIBLE

        val valuesFeet: Array<String> = StaticData.getHeightFeet
        val heightUnits: Array<String> = StaticData.getHeightUnits
        val inchesFeet: Array<String> = StaticData.getInches
        val inches1Feet: Array<String> = StaticData.getInches1

        pickerViewFeet.setData(valuesFeet)
        pickerViewInches.setData(heightUnits)
        pickerViewInches1.setData(inchesFeet)
        inchesTextView.text = "in"

        // Font colour marks the active picker: black for the one in use and white for the others.
        pickerViewFeet.setOnSelectListener{
            pickerViewFeet.setFontColor(android.graphics.Color.BLACK)
            pickerViewInches.setFontColor(android.graphics.Color.WHITE)
            pickerViewInches1.setFontColor(android.graphics.Color.WHITE)

            mStringHeightFeet = pickerViewFeet.text.replace("'", "")
            mStringHeightInches = pickerViewInches1.text?.replace("\"", "").toString()
            mStringHeight = StaticData.convertFeetAndInchesToCentimeter(mStringHeightFeet, mStringHeightInches)
            try {
                height.text = getString(R.string.lbl_metric, "%.2f".format(mStringHeight.toDouble()))
            } catch (e: Exception) {
                height.text = getString(R.string.lbl_metric, mStringHeight)
            }
        }


        // Pre-selects each picker whose entry equals the stored value. With no match, a picker
        // stays where setData left it.
        inchesFeet.indices.toList().forEach { i ->
            if (mStringHeightInches == inchesFeet[i]) {
                pickerViewInches1.setSelectedItemPosition(i)
            }
        }

        // When the stored inches value equals a heightUnits entry with its " removed, the dialog
        // switches to the single-picker layout that shows only pickerViewInches.
        heightUnits.indices.toList().forEach {i ->
            if (mStringHeightInches == heightUnits[i].replace("\"","")) {
                pickerViewInches.setSelectedItemPosition(i)
                pickerViewFeet.visibility = View.GONE
                pickerViewInches.visibility = View.VISIBLE
                pickerViewInches1.visibility = View.GONE
                inchesTextView.visibility = View.GONE
                pickerViewInches.setFontColor(android.graphics.Color.BLACK)
                pickerViewInches1.setFontColor(android.graphics.Color.WHITE)
                pickerViewFeet.setFontColor(android.graphics.Color.WHITE)
                pickerViewInches1.setFontColor(android.graphics.Color.WHITE)
            }
        }

        valuesFeet.indices.toList().forEach { i ->
            if (mStringHeightFeet == valuesFeet[i]) {
                pickerViewFeet.setSelectedItemPosition(i)
            }
        }

        // Sets the starting label from the stored centimetres, with two decimals when the value
        // parses as a number.
        try {
            height.text = getString(R.string.lbl_metric, "%.2f".format(mStringHeight.toDouble()))
        } catch (e: Exception) {
            height.text = getString(R.string.lbl_metric, mStringHeight)
        }
        pickerViewFeet.setFontColor(android.graphics.Color.BLACK)
        pickerViewInches.setFontColor(android.graphics.Color.WHITE)
        pickerViewInches1.setFontColor(android.graphics.Color.WHITE)

        // Switches to single-picker mode and takes the height from pickerViewInches1's text with
        // "cm" removed.
        pickerViewInches.setOnSelectListener{
            pickerViewFeet.setFontColor(android.graphics.Color.WHITE)
            pickerViewFeet.visibility = View.GONE
            pickerViewInches.visibility = View.VISIBLE
            pickerViewInches1.visibility = View.GONE
            inchesTextView.visibility = View.GONE
            pickerViewInches.setFontColor(android.graphics.Color.BLACK)
            pickerViewInches1.setFontColor(android.graphics.Color.WHITE)
            mStringHeightInches = pickerViewInches1.text
            mStringHeight = mStringHeightInches.replace("cm","")
            try {
                height.text = getString(R.string.lbl_metric, "%.2f".format(mStringHeight.toDouble()))
            } catch (e: Exception) {
                height.text = getString(R.string.lbl_metric, mStringHeight)
            }
        }

        // Recomputes the centimetres from the feet picker and the newly picked inches.
        pickerViewInches1.setOnSelectListener{ text ->
            mStringHeightFeet = pickerViewFeet.text.replace("'", "")
            mStringHeightInches = text.replace("\"", "")
            mStringHeight = StaticData.convertFeetAndInchesToCentimeter(mStringHeightFeet, mStringHeightInches)
            try {
                height.text = getString(R.string.lbl_metric, "%.2f".format(mStringHeight.toDouble()))
            } catch (e: Exception) {
                height.text = getString(R.string.lbl_metric, mStringHeight)
            }
        }

        // Same save rule as showHeightDialog: an empty height is skipped, and the dialog closes
        // either way.
        tvSave.setOnClickListener {
            if (mStringHeight.isNotEmpty()) {
                view!!.findViewById<TextView>(R.id.tvHeight).text = StaticData.convertCentimeterToFeet(mStringHeight)
                profileViewModel.setBasicInfo("height", mStringHeight)
                mActivity.userProfile.personal_details.height = mStringHeight
            }
            mDialog.dismiss()
        }
        tvCancel.setOnClickListener {
            mDialog.dismiss()
        }

        mDialog.showDialog()
    }


    // Edits the country, zip code and city, or fills the city from the device location. Opening
    // the dialog starts a country-list fetch, and the spinner is filled when countryData arrives.
    private fun showCityDialog() {
        countryViewModel.getCountryList()
        val mDialog = CustomDialog(mActivity, true)
        mDialog.setContentView(R.layout.dialog_city)
        val currentLocation: TextView = mDialog.findViewById(R.id.d_city_tv_current_location)
        val spCountry: Spinner = mDialog.findViewById(R.id.d_city_sp_country)
        val zipCode: EditText = mDialog.findViewById(R.id.d_city_et_zip_code)
        val save: TextView = mDialog.findViewById(R.id.d_city_tv_save)
        val cityLinear: LinearLayout = mDialog.findViewById(R.id.d_d_city_ll_city)
        val cityGet: TextView = mDialog.findViewById(R.id.d_city_tv_get_city)
        val cityName: TextView = mDialog.findViewById(R.id.d_city_tv_city_name)
        val cancel: TextView = mDialog.findViewById(R.id.d_city_tv_close)

        // A var, so the spinner listener and the city-lookup click can both read and reassign the
        // chosen country after this method returns.
        var countryId = mActivity.userProfile.personal_details.country_id
        // Prefilling the zip code fires the watcher below, so the stored city row shows from the
        // start.
        zipCode.setText(mActivity.userProfile.personal_details.zipcode)
        cityName.text = mActivity.userProfile.personal_details.city_name
        // The stored city is only valid while the zip code matches the saved one
        zipCode.afterTextChanged { s ->
            if (mActivity.userProfile.personal_details.zipcode == s) {
                cityLinear.visibility = View.VISIBLE
                cityGet.visibility = View.GONE
            } else {
                cityLinear.visibility = View.GONE
                cityGet.visibility = View.VISIBLE
            }
        }
        // Builds the spinner from countryList and selects the stored country. With no match, the
        // spinner stays on its first entry.
        countryViewModel.countryData.observe(viewLifecycleOwner, { list ->
            if (countryViewModel.countryData.value!!.size >= 0) {
                val countryAdapter = CountryAdapter(mActivity, countryViewModel.countryList, R.layout.row_spinner_selected_text)
                spCountry.adapter = countryAdapter
                countryViewModel.countryList.country_list.indices.toList().forEach { i ->
                    if (countryId == countryViewModel.countryList.country_list[i].country_id) {
                        spCountry.setSelection(i)
                    }
                }
            }
        })
        // These two observers use the activity as their lifecycle owner, so they stay registered
        // after the dialog closes.
        countryViewModel.isLoading.observe(mActivity) {
            mActivity.showLoadingDialog(it)
        }
        // A found city is shown in the dialog. A successful lookup that returns an empty name
        // shows a red snackbar instead.
        countryViewModel.cityData.observe(mActivity) { list ->
            if (countryViewModel.cityData.value!!.success) {
                if (countryViewModel.cityData.value!!.city_name.isNotEmpty()) {
                    cityLinear.visibility = View.VISIBLE
                    cityGet.visibility = View.GONE
                    cityName.text = list.city_name
                } else if (countryViewModel.cityData.value!!.city_name.isEmpty()) {
                    Validator.showSnackBarAlert(mActivity, cityGet, getString(R.string.validation_city), R.color.colorRed)
                }
            }
        }

        // Keeps the chosen country in countryId. The stored city row shows only when both the
        // country and a non-empty zip match the saved ones; otherwise the get-city button shows.
        spCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                countryId = countryViewModel.countryList.country_list[position].country_id
                if (countryId == mActivity.userProfile.personal_details.country_id) {
                    cityLinear.visibility = View.VISIBLE
                    cityGet.visibility = View.GONE
                    if (zipCode.text.isNotEmpty()) {
                        if (mActivity.userProfile.personal_details.zipcode != zipCode.text.toString()) {
                            cityLinear.visibility = View.GONE
                            cityGet.visibility = View.VISIBLE
                        }
                    } else {
                        cityLinear.visibility = View.GONE
                        cityGet.visibility = View.VISIBLE
                    }
                } else {
                    cityLinear.visibility = View.GONE
                    cityGet.visibility = View.VISIBLE
                }
            }
        }


        // The dialog closes at once. If the last known location is non-null, PickLocationAsyncTask
        // geocodes it, puts the city in tvCity and saves the city and zip; a null location does
        // nothing.
        currentLocation.setOnClickListener {
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        mLocation = location
                        PickLocationAsyncTask(view!!.findViewById(R.id.tvCity)).execute()
                    }
                }
            mDialog.dismiss()
        }

        // A city name is required. Without one, a red snackbar appears anchored on the cancel
        // text.
        save.setOnClickListener {
            if (cityName.text.isNotEmpty()) {
                countryViewModel.setCityInfo(cityName.text.toString(), profileViewModel = profileViewModel)

                if (mActivity.userProfile.personal_details.countryName.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tvCity).text =""
                }
                mDialog.dismiss()
            } else {
                Validator.showSnackBarAlert(mActivity, cancel, getString(R.string.validation_city), R.color.colorRed)
            }
        }
        // A lookup needs both a country id and a zip code; otherwise the tap does nothing.
        cityGet.setOnClickListener {
            if (countryId.isNotEmpty() && zipCode.text.isNotEmpty()) {
                countryViewModel.getCityAPICall(context = mActivity, countryId = countryId, zipCode = zipCode.text.toString())
            }
        }
        cancel.setOnClickListener {
            mDialog.dismiss()
        }

        mDialog.showDialog()
        // The location notice opens right after, on top of the city dialog.
        showLocationAlert()
    }




    /**
     * Geocodes mLocation off the main thread and writes the locality into the given TextView, with
     * a loading dialog shown for the duration.
     * It only shows the name; the city dialog uses PickLocationAsyncTask, which also saves the
     * city and zip code.
     */
    inner class PickLocalityAsyncTask(private val location: TextView) : AsyncTask<Int, String, String>() {
        /**
         * Holds addresses[0].locality, and stays "" when the lookup finds no address.
         */
        var countryName: String = ""
        var resultsLatitude: String? = null
        var resultsLongitude: String? = null
        var errorResult: String? = null

        /**
         * Runs on the main thread before the background work, so the loading dialog is up while
         * geocoding runs.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            mActivity.showLoadingDialog(true)
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Int?): String? {
            try {
                mLocation?.let {
                    val geocoder = Geocoder(context, Locale.getDefault())
                    val addresses: MutableList<Address> = geocoder.getFromLocation(
                        it.latitude,
                        it.longitude,
                        1
                    )!!
                    if (addresses.isEmpty()) {
                        resultsLatitude = "" + mLocation!!.latitude
                        resultsLongitude = "" + mLocation!!.longitude
                    } else {
                        countryName = addresses[0].locality
                        resultsLatitude = "" + mLocation!!.latitude
                        resultsLongitude = "" + mLocation!!.longitude
                    }
                }
            } catch (ex: Exception) {
                return null
            }
            return countryName
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(countryName: String?) {
            // A null result leaves the TextView empty.
            location.text = countryName
            mActivity.showLoadingDialog(false)
        }
    }

    fun requestAllow(request_code: Int) {
        TODO("Not yet implemented")
    }

    // Lighter city editor. Its zip lookup goes through getCityDetails with countryId left as "",
    // and save uses whatever cityData holds at that moment.
    private fun showCityDialog(cityId: String, mTextView: TextView) {

        var countryId = ""
        val cityDialog = CustomDialog(mActivity, false)
        cityDialog.setContentView(R.layout.dialog_local_city)
        val cityText = cityDialog.findViewById<TextView>(R.id.d_local_city_et_city)
        val zipCode = cityDialog.findViewById<EditText>(R.id.d_local_city_et_zip_code)
        val locationButton = cityDialog.findViewById<TextView>(R.id.d_local_city_iv_location)
        val cancel = cityDialog.findViewById<TextView>(R.id.d_local_city_tv_close)
        val save = cityDialog.findViewById<TextView>(R.id.d_local_city_tv_save)
        // Looks up the city details for the entered zip code
        locationButton.setOnClickListener { v: View? ->
            mActivity.hideKeyboard(rootView)
            if (zipCode.text.toString().isNotEmpty()) {
                countryViewModel.getCityDetails(countryId, zipCode.text.toString())
            }
        }
        save.setOnClickListener { v: View? ->
            mActivity.hideKeyboard(rootView)
            // Save reads cityData.value!!, so cityData must hold a value. The displayed and stored
            // name comes from cityData, while the city_name sent is cityText's text.
            mActivity.userProfile.personal_details.city_name = countryViewModel.cityData.value!!.city_name
            view!!.findViewById<TextView>(R.id.tvCity).text = countryViewModel.cityData.value!!.city_name
            profileViewModel.setBasicInfo(
                "city_name",
                cityText.text.toString(),
                "country_id",
                countryId,
                "zipcode",
                zipCode.text.toString()
            )
            cityDialog.dismiss()
        }
        cancel.setOnClickListener { v: View? ->
            countryViewModel.cityData.value = CountryList()
            cityDialog.dismiss()
        }
        cityDialog.showDialog()
    }

    // Info dialog built from dialog_location_info; its close text only dismisses it.
    private fun showLocationAlert() {
        val locationDialog = CustomDialog(mActivity, true)
        locationDialog.setContentView(R.layout.dialog_location_info)
        val Ok = locationDialog.findViewById<TextView>(R.id.d_close)
        Ok.setOnClickListener { view: View? -> locationDialog.dismiss() }
        locationDialog.showDialog()
    }

    // Generic editor for list fields. type picks what commonListViewModel loads and names the
    // fields sent, and isSingleChoice goes to the adapter. publicVisible seeds the eye toggle, and
    // mTextView is the row that shows the chosen names.
    private fun showListDialog(
        titleString: String,
        type: String,
        isSingleChoice: Boolean,
        mTextView: TextView,
        publicVisible: Boolean
    ) {
        val listDialog = CustomDialog(mActivity, false)
        listDialog.setContentView(R.layout.dialog_common_list)
        //Initialise Dialog views
        val dTitle = listDialog.findViewById<TextView>(R.id.d_common_list_tv_title)
        val dRecyclerView = listDialog.findViewById<RecyclerView>(R.id.d_common_list_recycler_view)
        val visible = listDialog.findViewById<TextView>(R.id.d_common_list_iv_visible)
        val done = listDialog.findViewById<TextView>(R.id.d_common_list_tv_save)
        val close = listDialog.findViewById<TextView>(R.id.d_common_list_tv_close)
        dTitle.text = titleString
        visible.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(
                mActivity,
                if (publicVisible) R.drawable.icon_button_visible else R.drawable.icon_button_invisible
            ),
            null
        )
        //Initialise  Adapter
        dRecyclerView.layoutManager =
            LinearLayoutManager(mActivity)
        commonListAdapter = CommonListAdapter(
            commonListViewModel,
            isSingleChoice
        )
        // The list arrives asynchronously. The observer only refreshes the adapter, which reads
        // the view model directly.
        commonListViewModel.getCommonList(type)
        commonListViewModel.commonListDetails
            .observe(viewLifecycleOwner, Observer {
                commonListAdapter.notifyDataSetChanged()
            })
        dRecyclerView.adapter = commonListAdapter
        //Listeners
        var isVisible = publicVisible
        visible.setOnClickListener { v: View? ->
            isVisible = !isVisible
            visible.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, ContextCompat.getDrawable(
                    mActivity, if (isVisible) R.drawable.icon_button_visible
                    else R.drawable.icon_button_invisible
                ), null
            )
        }
        // Example: selected ids 3 and 7 named A and B produce "3,7" for ${type}_id and "A, B" for
        // the row. With nothing selected, the row is cleared and "0" is sent with visibility
        // false.
        done.setOnClickListener { v: View? ->
            val details = commonListViewModel.commonListDetails
            val stringBuilder = StringBuilder()
            val visibleString = StringBuilder()

            //Collect ids and names of the selected items
            details.value!!.indices.forEach {
                if (details.value!![it].is_selected) {
                    if (stringBuilder.isEmpty()) {
                        stringBuilder.append(details.value!![it].id)
                        visibleString.append(details.value!![it].name)
                    } else {
                        stringBuilder.append(",").append(details.value!![it].id)
                        visibleString.append(", ").append(details.value!![it].name)
                    }
                }
            }
            if ((stringBuilder.toString()).isNotEmpty()) {
                mTextView.text = visibleString.toString()
                profileViewModel.setBasicInfo(
                    "${type}_id", stringBuilder.toString(),
                    "${type}_visibility", isVisible.toString()
                )
            } else {
                mTextView.text = ""
                profileViewModel.setBasicInfo(
                    "${type}_id", "0",
                    "${type}_visibility", false.toString()
                )
            }
            listDialog.dismiss()
        }
        close.setOnClickListener { v: View? -> listDialog.dismiss() }
        listDialog.showDialog()
    }

    // Counts whole years: the year difference, minus one when today's day of year comes before the
    // birth day's. A birth year 24 years back with day of year 232, checked on day 161, gives 23.
    private fun getAge(year: Int, month: Int, day: Int): String {
        val dob: Calendar = Calendar.getInstance()
        val today: Calendar = Calendar.getInstance()
        // Kotlin's indexed assignment calls Calendar.set(year, month, day), and the time of day
        // stays at the current time.
        dob[year, month] = day
        var age: Int = today[Calendar.YEAR] - dob[Calendar.YEAR]
        if (today[Calendar.DAY_OF_YEAR] < dob[Calendar.DAY_OF_YEAR]) {
            age--
        }
        return age.toString()
    }

    // Geocodes mLocation off the main thread. When a locality is found, it shows the locality in
    // the given TextView and saves the city and zip code.
    inner class PickLocationAsyncTask(cityText: TextView) :
        AsyncTask<Int?, String?, String?>() {
        private val textCity: TextView
        private var zipCode: String = ""
        private var city: String = ""
        override fun doInBackground(vararg params: Int?): String? {
            try {
                val geocoder = Geocoder(
                    mActivity,
                    Locale.getDefault()
                )
                // mLocation is lateinit and must be set by the location listener before execute.
                // An empty address list throws on index 0 and is caught below, leaving city as "".
                val addresses = geocoder.getFromLocation(mLocation.latitude, mLocation.longitude, 1)
                if (addresses[0].locality != null) {
                    city = addresses[0].locality
                    zipCode = addresses[0].postalCode
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Runs on the main thread after doInBackground. It sends city and zipCode unless the
         * lookup failed and left city "".
         */
        override fun onPostExecute(result: String?) {
            if (city.isEmpty()) return
            textCity.text = city
            profileViewModel.setBasicInfo("city_name", city, "zipcode", zipCode)
        }

        /**
         * init runs with the constructor and keeps the TextView passed in.
         */
        init {
            textCity = cityText
        }
    }

    override fun onAllowPermission() {}

    // Any result for the anthem request reloads the profile, passing true.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_BASIC_INFO)
            profileViewModel.getProfileDetails(true)
    }

    companion object {
        /** The height dialog's feet-picker handling, for EditProfilePickerSelectListener. */
        @Suppress("UNCHECKED_CAST")
        fun onHeightPickerSelected(feet: Ref.ObjectRef<*>, inches: Ref.ObjectRef<*>, pickerViewInches: PickerView, height: Ref.ObjectRef<*>, textView: TextView, fragment: EditProfileFragment, text: String) =
            fragment.onHeightFeetSelected(feet as Ref.ObjectRef<String>, inches as Ref.ObjectRef<String>, pickerViewInches, height as Ref.ObjectRef<String>, textView, fragment, text)

        /** The age dialog's date-change handling (as in showAgeDialog), for EditProfileDateChangedListener. */
        @Suppress("UNCHECKED_CAST")
        fun onAgeDateChanged(age: Ref.ObjectRef<*>, fragment: EditProfileFragment, calendar: Calendar, birthDate: Ref.ObjectRef<*>, textView: TextView, datePicker: DatePicker, year: Int, month: Int, day: Int) {
            (age as Ref.ObjectRef<String>).element = fragment.getAge(year, month, day)
            // Same effect as the three field sets in showAgeDialog; the time of day is left
            // unchanged.
            calendar.set(year, month, day)
            (birthDate as Ref.ObjectRef<String>).element = SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.time)
            textView.text = fragment.getString(R.string.lbl_age_, age.element)
        }
    }
}
