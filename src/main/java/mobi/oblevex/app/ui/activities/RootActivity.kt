/*
 * Base class for the app's screens. onCreate sets the subclass's layout, runs the initViewModel
 * hook, then creates the Mixpanel and Firebase clients, initializes the AWS client and styles the
 * toolbar. Protected helpers route tracking to Mixpanel, Firebase and AppsFlyer, and change the
 * toolbar's title and up icon. findCounter wires the options menu: the gallery item is hidden and
 * the help item shows the Intercom unread badge and opens HelpActivity. onDestroy flushes Mixpanel
 * before the activity ends.
 */
package mobi.oblevex.app.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.amazonaws.mobile.client.AWSMobileClient
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.mixpanel.android.mpmetrics.MixpanelAPI

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UnreadConversationCountListener
import io.intercom.android.sdk.UserAttributes

import mobi.oblevex.app.R
import mobi.oblevex.app.ui.fragments.SelectedFragment
import mobi.oblevex.app.utils.AppMetaData
import mobi.oblevex.app.utils.FontUtils

import org.json.JSONObject

abstract class RootActivity : AppCompatActivity() {
    /**
     * Stays null until onCreate assigns it, and every Mixpanel helper uses safe calls, so events
     * sent before then are dropped.
     */
    private var mixpanel: MixpanelAPI? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var toolbar: Toolbar? = null
    private var actionBar: ActionBar? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set first, or findViewById for my_toolbar finds nothing and the
        // toolbar styling is skipped.
        setContentView(getLayoutResId())
        // This runs before the analytics clients exist, so tracking calls from an override do
        // nothing.
        initViewModel()
        mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN")
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        AWSMobileClient.getInstance().initialize(this).execute()
        toolbar = findViewById(R.id.my_toolbar)
        // Runs only when the layout has my_toolbar; without it actionBar stays null and the title
        // and home-icon helpers have no effect.
        toolbar?.let {toolbar ->
            setSupportActionBar(toolbar)
            actionBar = supportActionBar

            // The toolbar's first child is treated as its title view. It gets a bold font at 18sp,
            // white in HelpActivity and toolbar_text on every other screen.
            val toolbarTv = toolbar.getChildAt(0) as TextView
            toolbarTv.typeface = FontUtils.getTypeface("fonts/Montserrat-Bold.ttf", applicationContext)
            toolbarTv.setTextColor(ContextCompat.getColor(applicationContext, if (this is HelpActivity) R.color.white else R.color.toolbar_text))
            toolbarTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            FontUtils.setHorizontalScroll(toolbarTv)
        }
    }

    override fun onDestroy() {
        // Sends any queued Mixpanel events before the activity is torn down.
        mixpanel?.flush()
        super.onDestroy()
    }

    protected fun setToolbarTitle(title: String) {
        actionBar?.title = title
    }


    /**
     * Sets the same title as setToolbarTitle, then widens the first child to full width and
     * centres it horizontally. If that adjustment throws, it is ignored and the title stays as
     * set.
     */
    protected fun setCenterToolbarTitle(title: String) {
        actionBar?.title = title

        try {
            val toolbarTv = toolbar?.getChildAt(0) as? TextView
            if (toolbarTv != null) {
                toolbarTv.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                toolbarTv.gravity = Gravity.CENTER_HORIZONTAL
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The up arrow is always enabled; passing null keeps the default indicator.
     */
    protected fun setToolbarHomeIcon(resId: Int?) {
        actionBar?.setDisplayHomeAsUpEnabled(true)
        if (resId != null)
            actionBar?.setHomeAsUpIndicator(resId)
    }

    protected abstract fun getLayoutResId(): Int


    /**
     * Empty hook, called in onCreate after the layout is set and before toolbar and analytics
     * setup.
     */
    protected open fun initViewModel() {
    }

    /**
     * The gallery item is hidden on every screen; only in MediaActivity does its action view get a
     * click listener that logs to Firebase. The help item's action view shows the unread badge and
     * opens help.
     */
    protected fun findCounter(menu: Menu?) {
        val item = menu?.findItem(R.id.action_gallery);
        if (this is MediaActivity) {
            val counter = item?.actionView?.findViewById<RelativeLayout>(R.id.menu_click_g)
            counter?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    trackFirebase("P2_Gallery_B_selection_notification", Bundle())
                    SelectedFragment()
                    supportFragmentManager.beginTransaction()
                }
            })

            item?.isVisible = false
        } else {
            item?.isVisible = false
        }


        val item2 = menu?.findItem(R.id.action_help);
        val counter2 = item2?.actionView?.findViewById<RelativeLayout>(R.id.menu_click)
        val counterNumber = item2?.actionView?.findViewById<TextView>(R.id.notify_count)
        // Fills the badge now and keeps it updated from later Intercom count changes.
        countUnreadMsg(counterNumber)
        counter2?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (this@RootActivity is SetupActivity) {
                    trackMixPanel("Wall_setup_A_help_clicked")
                }

                trackMixPanelPeople("Clicked help", "true")
                // Request code 101, with help_source telling HelpActivity which screen it was
                // opened from.
                startActivityForResult(
                        Intent(this@RootActivity, HelpActivity::class.java).putExtra("help_source", getStringSourceByClass()),
                        101
                )
            }
        })
    }

    /**
     * Logs a per-screen Firebase event, then identifies the user to Intercom and opens the
     * messenger. The name is the saved last_customer_name, or an empty string if none is stored,
     * and the ID is the installation UUID.
     */
    fun startIntercom() {
        trackFirebase(getActivityName(), Bundle())
        val userAttributes = UserAttributes.Builder()
                .withName(getSharedPreferences("pref_file", Context.MODE_PRIVATE).getString("last_customer_name", ""))
                .withUserId(AppMetaData(this).getInstallationUUID())
                .build()
        Intercom.client().updateUser(userAttributes)
        Intercom.client().displayMessenger()
    }

    /**
     * Subclasses not listed here fall back to activity_unknown_btn_chat.
     */
    private fun getActivityName(): String {
        return when {
            this is HomeActivity -> "activity_main_btn_chat"
            this is EditDataActivity -> "activity_edit_data_btn_chat"
            this is MediaActivity -> "activity_gallery_btn_chat"
            this is ReviewImagesActivity -> "activity_review_images_btn_chat"
            this is SocialActivity -> "activity_social_btn_chat"
            this is UploadActivity -> "activity_upload_btn_chat"
            this is SuccessActivity -> "activity_success_btn_chat"
            this is SetupActivity -> "activity_setup_btn_chat"
            else -> "activity_unknown_btn_chat"
        }
    }

    /**
     * Unlisted screens such as EditDataActivity or SocialActivity report "Home".
     */
    private fun getStringSourceByClass(): String {
        var mSrcClickHelp = "Home"
        when {
            this is HomeActivity -> mSrcClickHelp = "Home"
            this is MediaActivity -> mSrcClickHelp = "Gallery"
            this is ReviewImagesActivity -> mSrcClickHelp = "Review"
            this is UploadActivity -> mSrcClickHelp = "X5"
            this is SuccessActivity -> mSrcClickHelp = "X4"
            this is SetupActivity -> mSrcClickHelp = "Wall_setup"
        }
        return mSrcClickHelp
    }

    /**
     * Reads the current count once, then registers a listener that rewrites the same TextView on
     * each change.
     */
    private fun countUnreadMsg(notifyCount: TextView?) {
        val intercom = Intercom.client()
        setCount(intercom.unreadConversationCount, notifyCount)
        val unreadConversationCountListener = UnreadConversationCountListener { count -> setCount(count, notifyCount) }
        Intercom.client().addUnreadConversationCountListener(unreadConversationCountListener)
    }

    /**
     * Caps the badge at 9: 14 unread shows "9", while 0 sets the text "0" but hides the view.
     */
    private fun setCount(count: Int, notifyCount: TextView?) {
        var count = count
        if (count > 9) count = 9
        notifyCount?.text = count.toString()

        notifyCount?.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    fun trackMixPanel(event: String) {
        mixpanel?.track(event)
    }

    protected fun trackMixPanel(event: String, props: JSONObject) {
        mixpanel?.track(event, props)
    }

    /**
     * Records a revenue amount on the Mixpanel people profile.
     */
    protected fun trackMixPanelCharge(amount: Double, properties: JSONObject?) {
        mixpanel?.people?.trackCharge(amount, properties)
    }

    protected fun trackMixPanelIncrement(name: String, increment: Double) {
        mixpanel?.people?.increment(name, increment)
    }

    /**
     * event is used as a people-profile property name, set to value.
     */
    protected fun trackMixPanelPeople(event: String, value: Any) {
        mixpanel?.people?.set(event, value)
    }

    fun trackFirebase(event: String, bundle: Bundle) {
        firebaseAnalytics?.logEvent(event, bundle)
    }

    /**
     * Unlike the other tracking helpers, this does not depend on a field set in onCreate.
     */
    protected fun trackAppsFlyer(event: String, eventValue: Map<String, Any>) {
        AppsFlyerLib.getInstance().trackEvent(this, event, eventValue)
    }

    /**
     * forward true slides in with fast_slide_right, false with fast_slide_left, while the outgoing
     * screen uses stay.
     */
    protected fun startActivity(intent: Intent, forward: Boolean) {
        startActivity(intent)
        overridePendingTransition(
                if (forward) R.anim.fast_slide_right else R.anim.fast_slide_left,
                R.anim.stay
        )
    }
}
