/*
 * Backs a tabbed pager with two parallel lists, fragments and titles. `addFragment` appends to
 * both at once, so the same index always refers to a fragment and its tab title. Lookups by title
 * or position go through that shared index.
 */
package mobi.oblevex.app.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * With this behavior only the visible fragment is resumed, and the others stay at most started.
 */
class MediaAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    override fun getItem(position: Int): Fragment {
      return  fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun addFragment(fragment: Fragment, title:String) {
        fragments.add(fragment)
        titles.add(title)
    }

    /**
     * Returns the first matching index. A missing title also yields 0, so it cannot be told apart
     * from the first tab.
     */
    fun getTabPosition(title:String):Int{
        for(i in 0 until titles.size){
           if(titles[i] == title){
               return i
           }
        }
        return 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
      return  titles[position]
    }
  fun getAlbumName(pos:Int):String {
      // Positions at or past the end return an empty name instead of throwing.
      return if(titles.size>pos){
          titles[pos]
      }else{
          ""
      }
  }

}
