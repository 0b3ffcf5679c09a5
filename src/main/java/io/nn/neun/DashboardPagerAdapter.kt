/*
 * Builds one page fragment per DashboardPage, each given its page name and the connection as
 * arguments, and serves them to a ViewPager by position; each page fragment just shows its name,
 * centered in white.
 */
package io.nn.neun

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ixsalin.iptv.android.models.ConnectionInfoModel

// The dashboard's pages in DashboardPage order.
class DashboardPagerAdapter(fragmentManager: FragmentManager, connectionInfoModel: ConnectionInfoModel) :
    FragmentPagerAdapter(fragmentManager) {
    /**
     * Fragments are made once, up front, so getItem and getFragmentAt return the same instance for
     * a position; positions follow enum order, so 1 is HOME.
     */
    private val pages = DashboardPage.values().map { page ->
        DashboardPageFragment().apply {
            arguments = Bundle().apply {
                putString("page", page.name)
                putParcelable("connectionInfoModel", connectionInfoModel)
            }
        }
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment = pages[position]

    override fun getCount() = pages.size

    fun getFragmentAt(position: Int) = pages[position]
}

// A page shows its name.
class DashboardPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(inflater.context).apply {
            text = arguments?.getString("page")
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
        }
}
