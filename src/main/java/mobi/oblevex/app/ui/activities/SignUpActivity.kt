/*
 * Collects an e-mail, first name and last name from three text fields and passes them, trimmed, to
 * the view model's createUser when the sign-up button is tapped. The screen then reacts only to
 * the view model's live data. While progress is true the button is disabled. A non-null error is
 * shown once in a dialog and then cleared. When created becomes true, a toast is shown and the
 * screen closes.
 */
package mobi.oblevex.app.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import dagger.android.AndroidInjection
import javax.inject.Inject
import mobi.oblevex.app.R
import mobi.oblevex.app.models.wm.SignUpViewModel

/**
 * Sign-up with the user's e-mail and names.
 */
class SignUpActivity : RootActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Set only in initViewModel; every use below goes through ?., so while it is null the button
     * and observers do nothing.
     */
    private var viewModel: SignUpViewModel? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_sign_up
    }

    override fun initViewModel() {
        viewModel = ViewModelProvider(this, viewModelFactory).get(SignUpViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first so viewModelFactory is set before anything in super.onCreate can
        // read it; reading a lateinit property before it is set throws
        // UninitializedPropertyAccessException.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.sign_up_title))
        setToolbarHomeIcon(R.drawable.ic_back_v)

        val button = findViewById<android.view.View>(R.id.btn_sign_up)
        button.setOnClickListener {
            viewModel?.createUser(text(R.id.sign_up_email), text(R.id.sign_up_first_name), text(R.id.sign_up_last_name))
        }
        // The button is enabled again on false or null, and disabling it while progress is true
        // stops a second createUser from starting while one is running.
        viewModel?.progress?.observe(this, Observer { button.isEnabled = it != true })
        viewModel?.error?.observe(this, Observer { message ->
            if (message != null) {
                AlertDialog.Builder(this, R.style.PromoDialogStyle)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                // Clearing the value after showing it stops the same message from being shown
                // again when the observer is called again; the null posted here is skipped by the
                // check above.
                viewModel?.error?.value = null
            }
        })
        viewModel?.created?.observe(this, Observer {
            // Comparing with true also skips null and false, so only a finished creation closes
            // the screen.
            if (it == true) {
                Toast.makeText(this, R.string.sign_up_done, Toast.LENGTH_SHORT).show()
                finish()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Trimmed, so a field holding only spaces reaches createUser as an empty string.
     */
    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()
}
