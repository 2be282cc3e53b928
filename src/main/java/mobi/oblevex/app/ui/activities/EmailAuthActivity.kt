/*
 * Shows the e-mail screen in RootActivity's frame and obtains an EmailAuthViewModel from the
 * injected factory. Injection runs before super.onCreate, so the lateinit factory is set before
 * anything in the base's onCreate could read it. The toolbar's home arrow acts as back.
 */
package mobi.oblevex.app.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import dagger.android.AndroidInjection
import javax.inject.Inject
import mobi.oblevex.app.R
import mobi.oblevex.app.models.wm.EmailAuthViewModel

/**
 * The e-mail screen, on its view model.
 */
class EmailAuthActivity : RootActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Null until initViewModel runs.
     */
    private var viewModel: EmailAuthViewModel? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_email_auth
    }

    override fun initViewModel() {
        // ViewModelProvider returns the same model for this activity across configuration changes.
        viewModel = ViewModelProvider(this, viewModelFactory).get(EmailAuthViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.email_auth_title))
        setToolbarHomeIcon(R.drawable.ic_back_v)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
