package com.bribeno.android.ui.profile.fragments

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.ui.commons.adapters.CommonListAdapter
import com.bribeno.android.ui.commons.viewmodels.CommonListViewModel
import com.bribeno.android.ui.profile.adapters.PhotoListAdapter
import com.bribeno.android.ui.profile.adapters.PromptListAdapter
import com.bribeno.android.ui.profile.viewmodels.CountryViewModel
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel

class EditProfileFragment : Fragment(), InterfacePermissionRequestAllow {
    private lateinit var rootView: View
    private lateinit var mActivity: BaseActivity
    private val REQUEST_CODE_BASIC_INFO = 101
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var mLocation: Location? = null
    private lateinit var profileViewModel: ProfileViewModel
    internal lateinit var countryViewModel: CountryViewModel
    private lateinit var commonListViewModel: CommonListViewModel
    private lateinit var commonListAdapter: CommonListAdapter
    private lateinit var mRecyclerViewSummary: RecyclerView
    private lateinit var mRecyclerViewPhotos: RecyclerView
    private lateinit var photoListAdapter: PhotoListAdapter
    private lateinit var summaryAdapter: PromptListAdapter
    private var strAboutMePath: String = ""
    private var mStringGender: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false)
        // The host must be a BaseActivity; any other host throws ClassCastException here, before
        // any view is returned.
        mActivity = activity as BaseActivity
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity)
        // ViewModelProvider(this) scopes these view models to this fragment, so they outlive
        // configuration changes but are not shared with the activity or sibling fragments.
        profileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        commonListViewModel = ViewModelProvider(this).get(CommonListViewModel::class.java)
        countryViewModel = ViewModelProvider(this).get(CountryViewModel::class.java)
        mRecyclerViewSummary = rootView.findViewById(R.id.recyclerViewSummary)
        mRecyclerViewPhotos = rootView.findViewById(R.id.recyclerViewPhotos)
        return rootView
    }

    /**
     * Listeners are attached only after the profile is requested and shown. getView() is non-null
     * from this point, which every !! in setClickEvents relies on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getUserProfile()
        setProfileData()
        setClickEvents()
    }

    private fun setClickEvents() {

        // findViewById returns null when the layout has no such id, and the !! then throws
        // NullPointerException while setting up listeners.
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
        getView()?.findViewById<TextView>(R.id.tvCity)!!.setOnClickListener(View.OnClickListener {

            // The city dialog opens only when permission is already held. This fragment is passed
            // as the InterfacePermissionRequestAllow callback, so a permission granted later is
            // reported back to it rather than opening the dialog here.
            val isLocationGranted =
                mActivity.checkLocationPermissions(this)
            if (isLocationGranted) {
                showCityDialog()
            }

        })
        getView()?.findViewById<TextView>(R.id.tvOccupation)!!.setOnClickListener(View.OnClickListener {
            showOccupationDialog()

        })
        getView()?.findViewById<TextView>(R.id.tvEducation)!!.setOnClickListener(View.OnClickListener {

            // The key string selects which list is loaded. The boolean is true for most fields and
            // false only for looking_for and ethnicity, so keep it per field when adding entries.
            // The visibility value is read when the click happens, so it follows the latest
            // userProfile.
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
        getView()?.findViewById<TextView>(R.id.tvExercise)!!.setOnClickListener(View.OnClickListener {
            // The key "excercise" is passed exactly as written and pairs with
            // excercise_visibility, so both must change together.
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
        getView()?.findViewById<TextView>(R.id.tvStarSign)!!.setOnClickListener {
            showStarSignDialog()
        }
        getView()?.findViewById<TextView>(R.id.tvPolitics)!!.setOnClickListener {
            showPoliticsDialog()
        }
        // The card and the add label both open the same anthem flow.
        getView()?.findViewById<CardView>(R.id.cvAnthem)!!.setOnClickListener {
            showAnthem()


        }
        getView()?.findViewById<TextView>(R.id.tvAddAnthem)!!.setOnClickListener {
            showAnthem()
        }

        getView()?.findViewById<TextView>(R.id.tvAddAboutMe)!!.setOnClickListener {
            mActivity.hideKeyboard()
            // Text is trimmed before the check, so input made only of whitespace counts as empty.
            val aboutMeText = getView()?.findViewById<EditText>(R.id.etAboutMe)!!.text.trim().toString()
            // On empty input only a toast is shown. Both layouts and the displayed text stay as
            // they were.
            if (aboutMeText.isEmpty()) {
                mActivity.showToast(getString(R.string.valid_write_something))
                return@setOnClickListener
            }
            // This swaps the input layout for the read-only display, which then shows the trimmed
            // text rather than the raw input.
            getView()?.findViewById<LinearLayout>(R.id.addAboutMe)?.visibility = View.GONE
            getView()?.findViewById<LinearLayout>(R.id.aboutMe)?.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.tvAboutMe)?.text = aboutMeText
        }
        getView()?.findViewById<ImageView>(R.id.ivRemoveAboutMe)!!.setOnClickListener {
            // Both the shown text and the input field are cleared, so reopening the editor starts
            // blank.
            getView()?.findViewById<LinearLayout>(R.id.addAboutMe)?.visibility = View.GONE
            getView()?.findViewById<LinearLayout>(R.id.aboutMe)?.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.tvAboutMe)?.text = ""
            getView()?.findViewById<EditText>(R.id.etAboutMe)!!.setText("")

        }


    }


}
