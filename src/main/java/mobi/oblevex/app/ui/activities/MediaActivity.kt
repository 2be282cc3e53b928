/*
 * Shows the photo gallery screen, where the user picks tiles and then goes on to review. On
 * create, the activity registers observers on the MediaViewModel's LiveData for errors, progress,
 * hints, navigation, the bottom bar, quantity notices, coupons and folders. Only after that does
 * it call start with the pre-order id, the no-order flag and a remote-config JSON string. Folder
 * emissions rebuild the ViewPager and tabs. Bottom-bar emissions refresh the price summary and the
 * toolbar counter through invalidateOptionsMenu. Navigation emissions either finish the screen or
 * log purchase analytics and open ReviewImagesActivity. One coupon CountDownTimer is kept in a
 * field so it can be replaced or cancelled.
 */
package mobi.oblevex.app.ui.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector
import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_gallery.*
import mobi.oblevex.app.R
import mobi.oblevex.app.beans.DateUtils
import mobi.oblevex.app.beans.IBaseNavListener
import mobi.oblevex.app.beans.NavigationRoute
import mobi.oblevex.app.beans.PhotoFolder
import mobi.oblevex.app.models.wm.MediaViewModel
import mobi.oblevex.app.ui.adapters.MediaAdapter
import mobi.oblevex.app.ui.fragments.MediaFragment
import mobi.oblevex.app.utils.DisplayUtils
import mobi.oblevex.app.utils.FontUtils
import mobi.oblevex.app.utils.PriceContainer
import mobi.oblevex.app.utils.StringUtils
import mobi.oblevex.app.utils.media.getFilteredFolders
import org.json.JSONException
import org.json.JSONObject

class MediaActivity: RootActivity(), IBaseNavListener, HasSupportFragmentInjector {

    override fun getLayoutResId(): Int {
        return R.layout.activity_gallery
    }

    /**
     * Dagger fills this field; supportFragmentInjector hands it out so the MediaFragment pages can
     * be injected through this activity.
     */
    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>

    /**
     * Factory used by createViewModel. It must be injected before initViewModel runs.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Stays null until initViewModel runs. Every use goes through a safe call, so while it is null
     * no observer is registered and start is never called.
     */
    private var viewModel: MediaViewModel? = null
    /**
     * The progress dialog that is showing now, if any. showProgress replaces it once it is no
     * longer showing.
     */
    private var dialog: ProgressDialog? = null
    /**
     * Only the latest coupon countdown, kept so that a new coupon or onDestroy can cancel it.
     */
    private var couponTimer: CountDownTimer? = null
    /**
     * Rebuilt on every folder emission in setupViewPager. The tab listener reads album names from
     * it.
     */
    var adapter: MediaAdapter? = null

    /**
     * Creates the view model only once; later calls keep the instance that already exists.
     */
    override fun initViewModel() { viewModel = viewModel ?: createViewModel() }

    private fun createViewModel(): MediaViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MediaViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to happen before super.onCreate, so that the injected fields are set for
        // anything the superclass does while creating.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        trackMixPanel("Gallery_A_displayed")
        trackFirebase("P2_Gallery_L", Bundle())

        setToolbarTitle(getString(R.string.gallery_title))
        setToolbarHomeIcon(R.drawable.ic_back_v)

        btn_next?.setOnClickListener { viewModel?.onBtnNextClick() }

        // Widths above 320dp get 16sp text. Exactly 320dp or less gets 12sp.
        selected_count.setTextSize(if (DisplayUtils.getScreenWidthDp(this) > 320) 16F else 12F)
        selected_count_2.setTextSize(if (DisplayUtils.getScreenWidthDp(this) > 320) 16F else 12F)

        viewModel?.error?.observe(this, Observer {
            showError(it)
        })

        viewModel?.progress?.observe(this, Observer {
            if (it != null) showProgress(it)
        })

        viewModel?.hint?.observe(this, Observer {
            if (it != null && it) showHint()
        })

        // A back route closes the screen. Any other route carries what goReview needs for
        // analytics and for the pre-order id passed on.
        viewModel?.navigation?.observe(this, Observer {
            if (it != null)
                if (it.isBack) finish()
                else goReview(it.id, it.size, it.singlePrice, it.multiplePrice, it.currency)
        })

        viewModel?.showBottomBar?.observe(this, Observer {
            if (it != null) {
                showBottomBar(it.counter, it.multiplePrice, it.singlePrice,
                    it.currency, it.click, it.source, it.freeShipping)
            }
        })

        viewModel?.needQuantity?.observe(this, Observer {
            if (it != null) showQuantityAware(it)
        })

        viewModel?.userCoupon?.observe(this, Observer {
            if (it != null) {
                // The remaining time in milliseconds. A value of zero or less, or a null coupon,
                // hides the whole notice.
                val lasting: Long = DateUtils.getCouponLasting(it.expiration_datetime)

                if (lasting > 0) {
                    coupon_notice?.visibility = View.VISIBLE
                    coupon_close?.visibility = View.VISIBLE
                    // Only types 1, 2, 3 and 5 set the label. Any other type leaves coupon_type
                    // with its previous text.
                    when (it.coupon_type) {
                        1 -> {
                            val currency = NumberFormat.getCurrencyInstance(StringUtils.getLocale(it.currency))
                            currency.maximumFractionDigits = 0
                            // value_off is divided by 100 before formatting, with no fraction
                            // digits. With a value_off of 1500 the amount formatted is 15.
                            coupon_type?.text = getString(R.string.dialog_off_money, currency.format((it.value_off / 100)))
                        }
                        2 -> coupon_type?.text = getString(R.string.dialog_off_percent, it.value_off)
                        3 -> coupon_type?.text = getString(R.string.dialog_off_tile, it.min_tiles, it.value_off)
                        5 -> coupon_type?.text = getString(R.string.dialog_off_percent, it.value_off)
                    }
                    // Counts down the remaining coupon time as "h : mm : ss"
                    val timer = object: CountDownTimer(lasting, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Hours are not capped, and minutes and seconds are the remainders.
                            // For example, 3,725,000 ms gives 1 hour, then 62 − 60 = 2 minutes,
                            // then 3725 % 60 = 5 seconds, shown as "1 : 02 : 05".
                            val hms = String.format("%01d : %02d : %02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1))
                            coupon_date?.text = hms
                        }

                        override fun onFinish() {
                        }
                    }
                    // A new coupon replaces the running timer.
                    couponTimer?.cancel()
                    couponTimer = timer
                    timer.start()
                    // The close button cancels the timer captured here, which is the one just
                    // started. The notice only comes back when a new valid coupon is emitted.
                    coupon_close?.setOnClickListener {
                        coupon_notice?.visibility = View.GONE
                        timer.cancel()
                    }
                } else
                    coupon_notice?.visibility = View.GONE
            } else coupon_notice?.visibility = View.GONE
        })

        viewModel?.getLiveFolders()?.observe(this, Observer {
            // Each folder emission rebuilds the adapter and pages from the filtered folder list.
            setupViewPager(getFilteredFolders(it))
            // The tab listeners are removed before the new one is added, so repeated folder
            // emissions don't stack duplicate analytics listeners.
            tabs?.clearOnTabSelectedListeners()
            tabs?.setupWithViewPager(viewpager_gallery)
            tabs?.addOnTabSelectedListener(object :  TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val args = JSONObject()
                    try {
                        // A null tab falls back to position 0, which is the "all" page added first
                        // in setupViewPager.
                        args.put("album", adapter?.getAlbumName(if (tab != null) tab.position else 0))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val bundle = Bundle()
                    bundle.putString("album", adapter?.getAlbumName(if (tab != null) tab.position else 0))
                    trackFirebase("P2_Gallery_B_album", bundle)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

            })

            // The first child of the TabLayout holds one view group per tab. Each of them gets the
            // custom font and, when it applies, an icon.
            val vg = tabs?.getChildAt(0) as? ViewGroup
            if (vg != null) {
                val tabsCount = vg.childCount
                for (j in 0 until tabsCount) {
                    val vgTab = vg.getChildAt(j) as? ViewGroup
                    if (vgTab != null) setTabFont(vgTab)
                }
            }
        })

        // start runs only after all the observers above are in place. It gets the intent's
        // pre_order id, the flag_no_order extra and the remote-config string.
        if (viewModel != null) {
            val preOrder = preOrderId
            val noOrder = isNeedClean
            val groups = FirebaseRemoteConfig.getInstance().getString("android_itrek_groups_json")
            viewModel?.start(preOrder, noOrder, groups)
        }
    }

    override fun onDestroy() {
        // Stops the countdown so it doesn't keep updating coupon_date after the activity is
        // destroyed.
        couponTimer?.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_help, menu)
        findCounter(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean { return when (item.itemId) {
        android.R.id.home -> {
            // Home does not finish the activity here. goBack asks the view model, and the
            // navigation observer finishes once a back route is emitted.
            goBack()
            true
        }
        else -> super.onOptionsItemSelected(item)
    } }

    /**
     * invalidateOptionsMenu in showBottomBar triggers this method, which shows the selected-image
     * count on the menu action view.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.action_gallery)
        val root = item?.actionView
        val notifyCount = root?.findViewById<TextView>(R.id.notify_count_g)
        val notifyIcon = root?.findViewById<ImageView>(R.id.main_icon_g)
        val routerClick = root?.findViewById<RelativeLayout>(R.id.menu_click_g)
        val counter = viewModel?.getSelectedImages() ?: 0

        if (counter > 0) {
            // The badge is capped, so a count of 150 is shown as "99". When the count is zero, the
            // badge is hidden, the click area is disabled and the inactive icon is used.
            notifyCount?.setText(if (counter <= 99) counter.toString() else "99")
            notifyCount?.visibility = View.VISIBLE
            routerClick?.isEnabled = true
            notifyIcon?.setImageResource(R.drawable.ic_gallery_a)
        } else {
            notifyCount?.visibility = View.GONE
            routerClick?.isEnabled = false
            notifyIcon?.setImageResource(R.drawable.ic_gallery_p)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    private fun showQuantityAware(quantity: Int) {
        // Quantities 3 and 2 have their own messages. Any other value, including 0 and 1, uses the
        // first message.
        val toast = Toast.makeText(this, when(quantity) {
            3 -> R.string.quantity_aware_3
            2 -> R.string.quantity_aware_2
            else -> R.string.quantity_aware_1
        }, Toast.LENGTH_SHORT)
        toast.show()
    }

    private val isNeedClean: Boolean
        get() = intent.getBooleanExtra("flag_no_order", false)

    /**
     * This stays null unless the intent extras contain a "pre_order" key.
     */
    private val preOrderId: String?
        get() {
            var id: String? = null
            if (intent.extras != null && intent.extras!!.containsKey("pre_order")) {
                id = intent.extras?.getString("pre_order")
            }
            return id
        }

    /**
     * With a null error the toast shows a plain "Error".
     */
    private fun showError(error: Throwable?) {
        val toast = Toast.makeText(this,
            if (error != null) error.toString() else "Error", Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Refreshes the toolbar badge, can log a select_content event, and writes the price summary
     * into the bottom bar. Pack pricing is used only when both packSizes and packPrices are
     * present; otherwise the single price is used.
     */
    private fun showBottomBar(counter: Int, multiplePrice: PriceContainer?, singlePrice: Int, currency: String, click: Boolean, source: Int, freeShipping: Double) {
        invalidateOptionsMenu()
        // Logs only when the emission marks a user click. The counter is compared with the base
        // pack size. With packSizes[0] = 10, a counter of 10 logs "base package" and
        // packPrices[0], while 11 logs "extra tile" and packPrices[1].
        if (click) {
            val bundle = Bundle()
            bundle.putString("item_name", if (multiplePrice?.packSizes != null) {
                if (counter <= multiplePrice.packSizes[0]) "base package"
                else "extra tile"
            } else "tile")
            bundle.putLong("price", if (multiplePrice != null && multiplePrice.packSizes != null
                && multiplePrice.packPrices != null && multiplePrice.packPrices.size > 1) {
                (if (counter <= multiplePrice.packSizes[0]) multiplePrice.packPrices[0] else multiplePrice.packPrices[1]).toLong()
            } else singlePrice.toLong())
            bundle.putString("currency", currency)
            // Sources 0, 1 and 2 map to device, facebook and instagram. Any other value is
            // reported as google.
            bundle.putString("item_category", if (source == 0) "device" else if (source == 1) "facebook" else
                if (source == 2) "instagram" else "google")
            bundle.putLong("index", counter.toLong())
            trackFirebase("select_content", bundle)
        }
        // A negative counter hides the bar. Zero and above show it.
        bottom_bar?.visibility = if (counter >= 0) View.VISIBLE else View.GONE

        val currency_obj = NumberFormat.getCurrencyInstance(StringUtils.getLocale(currency))
        currency_obj.maximumFractionDigits = 0

        if (multiplePrice?.packSizes != null && multiplePrice.packPrices != null) {
            // Below the base pack size the bar shows how many tiles are still missing. With
            // packSizes[0] = 10 and counter 4, it shows 6, plus the base pack price line.
            if (counter < multiplePrice.packSizes[0]) {
                if (counter != 0) {
                    selected_count?.text = getString(R.string.count_pattern_16, multiplePrice.packSizes[0] - counter)
                    selected_count_2?.text = getString(R.string.count_pattern_15, multiplePrice.packSizes[0], currency_obj.format(multiplePrice.packPrices[0]))
                    selected_count_2?.visibility = View.VISIBLE
                } else {
                    if (multiplePrice.packPrices[0] != null) {
                        selected_count?.text = getString(R.string.count_pattern_14, multiplePrice.packSizes[0])
                        selected_count_2?.text = getString(R.string.count_pattern_15, multiplePrice.packSizes[0], currency_obj.format(multiplePrice.packPrices[0]))
                        selected_count_2?.visibility = View.VISIBLE
                    }
                }
            } else if (multiplePrice.packPrices.size > 1) {
                if (counter == 1) selected_count?.text = getString(R.string.count_pattern_12, 1)
                else selected_count?.text = getString(R.string.count_pattern, counter)
                if (multiplePrice.packPrices[1] != null) {
                    selected_count_2?.text = getString(R.string.count_pattern_10, currency_obj.format(multiplePrice.packPrices[1]))
                    selected_count_2?.visibility = View.VISIBLE
                }
            }
            selected_count_3?.visibility = View.GONE
        } else {
            when (counter) {
                0 -> {
                    selected_count?.text = getString(R.string.count_pattern_13)
                    selected_count_2?.text = getString(R.string.count_pattern_11, currency_obj.format(singlePrice))
                    selected_count_2?.visibility = View.VISIBLE
                }
                1 -> {
                    selected_count?.text = getString(R.string.count_pattern_12, 1)
                    selected_count_2?.text = getString(R.string.count_pattern_11, currency_obj.format(singlePrice))
                    selected_count_2?.visibility = View.VISIBLE
                }
                else -> {
                    selected_count?.text = getString(R.string.count_pattern, counter)
                    selected_count_2?.text = getString(R.string.count_pattern_11, currency_obj.format(singlePrice))
                    selected_count_2?.visibility = View.VISIBLE
                }
            }
            // The free-shipping line is shown while the single-price total is below the threshold.
            // For example, 3 tiles at 500 make 1500, which is under 2000.0, so the line is shown.
            if ((counter * singlePrice) < freeShipping) {
                selected_count_3?.visibility = View.VISIBLE
                selected_count_3?.text = getString(R.string.count_pattern_17, currency_obj.format(freeShipping))
            } else {
                selected_count_3?.visibility = View.GONE
                selected_count_3?.text = getString(R.string.count_pattern_17, currency_obj.format(freeShipping))
            }
        }
    }

    /**
     * Hiding is posted to the UI thread. Showing runs on whatever thread the caller is on.
     */
    private fun showProgress(progress: Boolean) {
        if (progress) showProgress()
        else runOnUiThread { dismiss() }
    }

    private fun dismiss() {
        if (dialog != null && dialog?.isShowing != null && dialog!!.isShowing) dialog?.dismiss()
    }

    /**
     * A new dialog is created only when none exists or the old one is no longer showing. An
     * exception while showing is printed and then ignored.
     */
    private fun showProgress() {
        if (dialog == null || dialog != null && !dialog!!.isShowing) {
            try {
                dialog = ProgressDialog(this)
                dialog!!.setMessage(getString(R.string.uploading_network))
                dialog!!.setCancelable(false)
                dialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showHint() {
        hint_wrapper?.visibility = View.VISIBLE
        // The click listener is set again each time the hint is shown. Dismissing it tells the
        // view model through hideHint.
        btn_got_it?.setOnClickListener {
            hint_wrapper?.visibility = View.GONE
            viewModel?.hideHint()
        }
    }

    private fun goBack() {
        trackFirebase("P2_Gallery_B_back", Bundle())
        viewModel?.goBack()
    }

    /**
     * Sends add-to-cart analytics and then opens the review screen with the pre-order id. With
     * pack pricing, the size is split between base and extra items. With packSizes[0] = 10 and
     * size 13, the base item gets quantity 10 and the extra item gets 3.
     */
    fun goReview(id: String, size: Int, singlePrice: Int, multiplePrice: PriceContainer?, currency: String) {
        val bundles = ArrayList<Bundle?>()
        if (multiplePrice?.packSizes != null && multiplePrice.packPrices != null) {
            var bundle = Bundle()
            bundle.putString("item_name", "base package")
            bundle.putLong("price", multiplePrice.packPrices[0].toLong())
            bundle.putString("currency", currency)
            bundle.putLong("quantity", (if (size > multiplePrice.packSizes[0]) multiplePrice.packSizes[0] else size).toLong())
            bundles.add(bundle)
            // An extra-tile item is added only when the size is above the base pack and a second
            // price exists.
            if (size > multiplePrice.packSizes[0] && multiplePrice.packPrices.size > 1) {
                bundle = Bundle()
                bundle.putString("item_name", "extra tile")
                bundle.putLong("price", multiplePrice.packPrices[1].toLong())
                bundle.putString("currency", currency)
                bundle.putLong("quantity", (size - multiplePrice.packSizes[0]).toLong())
                bundles.add(bundle)
            }
        } else {
            val bundle = Bundle()
            bundle.putString("item_name", "single unit tiles")
            bundle.putLong("price", singlePrice.toLong())
            bundle.putString("currency", currency)
            bundle.putLong("quantity", size.toLong())
            bundles.add(bundle)
        }
        val param_cart = Bundle()
        param_cart.putParcelableArrayList("items", bundles)
        trackFirebase("gallery_btn_add_to_cart", param_cart)

        val data = JSONObject()
        try {
            data.put("tiles_number", size)
            // With pack pricing the total comes from getSum. Otherwise it is singlePrice × size,
            // so 4 tiles at 500 give 2000.
            data.put("tiles_price", if (multiplePrice != null) multiplePrice.getSum(size) else singlePrice * size)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val bundle = Bundle()
        bundle.putInt("tiles_number", size)
        bundle.putInt("tiles_price", if (multiplePrice != null) multiplePrice.getSum(size) else singlePrice * size)

        trackMixPanel("Gallery_A_continue_clicked", data)
        trackFirebase("P2_Gallery_B_review", bundle)

        val affData: MutableMap<String, Any> = HashMap()
        affData["TILES"] = size
        trackAppsFlyer("ADD_TILES_TO_CART", affData)

        // The activity is started on the UI thread, because this method runs from the navigation
        // observer and may also be called from outside.
        runOnUiThread {
            val intent = Intent(this, ReviewImagesActivity::class.java)
            intent.putExtra("pre_order", id)
            startActivity(intent)
        }
    }

    /**
     * Each tab's TextView gets the bundled font asset and mixed case. The tab whose text contains
     * the Google gallery label also gets a leading icon with 3dp of padding.
     */
    fun setTabFont(vararg children: ViewGroup) {
        for (vg in children) {
            val tabChildCount = vg.childCount
            for (i in 0 until tabChildCount) {
                val tabViewChild = vg.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.typeface = FontUtils.getTypeface("fonts/AvenirNextCyr-Medium.ttf", this)
                    tabViewChild.isAllCaps = false
                    if (tabViewChild.text.toString().contains(getString(R.string.gallery_tab_google))) {
                        tabViewChild.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_google_photos, 0, 0, 0)
                        tabViewChild.compoundDrawablePadding = DisplayUtils.dpToPx(3).toInt()
                    }
                }
            }
        }
    }

    /**
     * The page to open first. It comes from the "album_source" extra and defaults to index 1.
     */
    private val currentTab: Int get() {
        return if (intent != null && intent.extras != null
            && intent.extras!!.containsKey("album_source")) intent.extras!!.getInt("album_source") else 1
    }

    /**
     * Page 0 is always the "all" fragment with a null folder. Each album follows, so
     * deviceAlbums[i] ends up at page i + 1 and its title is upper-cased.
     */
    fun setupViewPager(deviceAlbums: List<PhotoFolder>?) {
        adapter = MediaAdapter(supportFragmentManager)
        if (adapter != null) adapter!!.addFragment(MediaFragment.newInstance(null), getString(R.string.gallery_tab_all).toUpperCase(Locale.ROOT))
        if (deviceAlbums != null && deviceAlbums.size > 0) {
            val size = deviceAlbums.size
            for (i in 0 until size) {
                if (adapter != null) adapter!!.addFragment(MediaFragment.newInstance(deviceAlbums[i]), deviceAlbums[i].name.toUpperCase(Locale.ROOT))
            }
        }
        viewpager_gallery?.adapter = adapter
        // Up to five pages on each side are kept alive, so nearby album fragments are not
        // recreated when the user swipes.
        viewpager_gallery.setOffscreenPageLimit(5)
        viewpager_gallery?.currentItem = currentTab
    }

    /**
     * Only STAT routes are handled. The payload is used as the analytics event name, and a payload
     * that is not a String gives an empty name.
     */
    override fun onViewClick(route: NavigationRoute, o: Any?) {
        when (route) {
            NavigationRoute.STAT -> trackFirebase((o as? String) ?: "", Bundle())
        }
    }

    override fun supportFragmentInjector(): AndroidInjector<Fragment> {
        return fragmentDispatchingAndroidInjector
    }
}
