// Stands in for the views that the Kotlin Android Extensions compiler plugin generates for the
// layout activity_gallery (the plugin cannot run in this Maven build): each is looked up by id.
package kotlinx.android.synthetic.main.activity_gallery

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import mobi.oblevex.app.R

val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.viewpager_gallery: ViewPager get() = findViewById(R.id.viewpager_gallery)
val Activity.selected_count: TextView get() = findViewById(R.id.selected_count)
val Activity.selected_count_2: TextView get() = findViewById(R.id.selected_count_2)
val Activity.selected_count_3: TextView get() = findViewById(R.id.selected_count_3)
val Activity.coupon_type: TextView get() = findViewById(R.id.coupon_type)
val Activity.coupon_date: TextView get() = findViewById(R.id.coupon_date)
val Activity.coupon_notice: View get() = findViewById(R.id.coupon_notice)
val Activity.coupon_close: View get() = findViewById(R.id.coupon_close)
val Activity.hint_wrapper: View get() = findViewById(R.id.hint_wrapper)
val Activity.bottom_bar: View get() = findViewById(R.id.bottom_bar)
val Activity.btn_next: View get() = findViewById(R.id.btn_next)
val Activity.btn_got_it: View get() = findViewById(R.id.btn_got_it)
