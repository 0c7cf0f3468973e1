/*
 * Generic base fragment that inflates the layout id passed to its constructor, records the root
 * view and host BaseActivity in onViewCreated, then runs the initViews and initLiveDataObservers
 * hooks from onActivityCreated. Subclasses supply their view model through buildViewModel, which
 * is built lazily. setBaseViewModel connects the view model's no-internet, error and token-expiry
 * LiveData to a Snackbar or the host's expiry dialog. It must be called before showError, which
 * writes back to the stored view model.
 */
package com.bribeno.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.bribeno.android.R

abstract class BaseFragment<T : BaseVM>(private val layoutId: Int) : Fragment() {

    private var errorSnackBar: Snackbar? = null
    lateinit var mActivity: BaseActivity
    private lateinit var rootView: View
    private lateinit var baseViewModel: BaseVM

    /**
     * buildViewModel runs once, on the first read of viewModel, not at construction.
     */
    val viewModel: T by lazy { buildViewModel() }
    protected abstract fun buildViewModel(): T


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        mActivity = activity as BaseActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(layoutId, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        initLiveDataObservers()
    }

    fun setBaseViewModel(viewModel: BaseVM, isLoadingRequire: Boolean) {
        this.baseViewModel = viewModel
        // Observers use the fragment itself as lifecycle owner, so each call adds another set of
        // observers.
        this.baseViewModel.noInternetMessage.observe(this, Observer {
            when {
                it != null -> {
                    val noInternet = getString(R.string.validation_no_internet)
                    showError(noInternet)
                }
                else -> hideError()
            }
        })
        this.baseViewModel.errorMessage.observe(this, Observer {
            it?.let { showError(it) } ?: hideError() })
        this.baseViewModel.isTokenExpired.observe(this, Observer {
            // Only true opens the dialog; false is ignored.
            if (it) {
                mActivity.showExpiredDialog()
            }
        })
    }


    protected open fun initViews() {}
    protected open fun initLiveDataObservers() {}

    fun showError(errorMessage: String) {
        if (errorMessage.isNotEmpty()) {
            errorSnackBar = Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_SHORT)
            errorSnackBar?.show()
            // Resetting to an empty string notifies the observer, which calls showError with ""
            // and does nothing. A non-null value never reaches hideError, and an old message is
            // not shown again.
            baseViewModel.errorMessage.value = ""
        }
    }

    private fun hideError() {
        errorSnackBar?.dismiss()
    }
}
