/*
 * Hosts three child pages behind a tab bar and swaps one of them into programContainer. The three
 * page fragments are created once with this fragment and reused on every tab change. onViewCreated
 * wires tab selection to showPage and then shows the today page.
 */
package com.teldarex.ui

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teldarex.R

class ProgramFragment : BaseFragment() {

	/**
	 * Created together with this fragment, so switching tabs reattaches the same instances instead
	 * of building new ones.
	 */
	private val todayFragment = TodayFragment.newInstance()
	private val inventoryFragment = InventoryFragment.newInstance()
	private val resentmentFragment = ResentmentFragment.newInstance()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_program, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		view.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabReselected(tab: TabLayout.Tab?) { }

			override fun onTabUnselected(tab: TabLayout.Tab?) { }

			override fun onTabSelected(tab: TabLayout.Tab?) {
				// Position 1 and 2 map to inventory and resentment; 0, any other position or a
				// null tab falls back to today.
				showPage(when(tab?.position) {
					1 -> inventoryFragment
					2 -> resentmentFragment
					else -> todayFragment
				})
			}
		})
		// Shows the today page on first display, whichever tab the layout marks as selected.
		showPage(todayFragment)
	}

	private fun showPage(fragment: Fragment) {
		// replace removes whatever page the container holds; commit schedules the transaction
		// rather than running it at once.
		childFragmentManager?.also {
			it.beginTransaction().also { transaction ->
				transaction.replace(R.id.programContainer, fragment)
				transaction.commit()
			}
		}
	}

	companion object {
		/**
		 * Creates a new instance of this fragment with empty arguments.
		 *
		 * @return A new instance of fragment ProgramFragment.
		 */
		@JvmStatic
		fun newInstance() =
				ProgramFragment().apply {
					arguments = Bundle()
				}
	}
}
