/*
 * Gives every fragment its view model and a way back to the host activity. In onCreate Dagger
 * fills viewModelFactory, and onViewCreated then fetches the view model of getViewModelType() from
 * the activity's ViewModelProvider, so fragments of one activity share one instance. The host is
 * kept as listener from onAttach until onDetach. Delayed actions run on the main thread and are
 * dropped in onDestroy.
 */
package mobi.oblevex.app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import mobi.oblevex.app.beans.IBaseNavListener
import mobi.oblevex.app.models.wm.BaseViewModel

/**
 * Base fragment
 */
abstract class BaseFragment<T : BaseViewModel> : Fragment() {

    protected var listener: IBaseNavListener? = null
    /**
     * Stays null until onViewCreated, and stays null if the fragment has no activity then.
     */
    protected var viewModel: T? = null

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private var actionWithDelay: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so viewModelFactory is set before any later
        // lifecycle step can read it.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    protected var picture: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getInitView(inflater, container)
    }

    abstract fun getInitView(inflater: LayoutInflater, container: ViewGroup?): View

    abstract fun getViewModelType(): Class<T>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement IBaseNavListener leaves listener null, so calls made
        // through it are skipped.
        if (context is IBaseNavListener) {
            listener = context
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onDestroy() {
        // A task still waiting is dropped with the fragment.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Method creator with delay
     *
     * @param action - delayed action
     */
    protected fun proceedWithDelay(action: () -> Unit) {
        val task = Runnable {
            action()
        }
        actionWithDelay = task
        // The action runs 150 ms later on the main looper unless onDestroy has cleared the handler
        // first.
        handler.postDelayed(
            task,
            150L
        )
    }

    private fun initViewModel() {
        // A view model already fetched is kept when the view is recreated.
        viewModel = viewModel ?: getViewModelInstance()
    }

    private fun getViewModelInstance(): T? {
        val activity = activity
        // Scoped to the activity, not the fragment, so it outlives this fragment's view.
        if (activity != null) return ViewModelProvider(
            activity, viewModelFactory
        )[getViewModelType()].also { viewModel = it }
        return null
    }
}
