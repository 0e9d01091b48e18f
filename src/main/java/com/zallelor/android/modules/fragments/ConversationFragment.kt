/*
 * Shows one conference as a two-tab screen, chat and files, backed by a ViewPager whose pages come
 * from MyAdapter. newInstance packs the conference id, display name and company name into the
 * arguments, and onCreate unpacks them. onViewCreated then builds the tabs and links them both
 * ways with the pager. Attach and detach flip the top-level boolcheckrefresh flag, which other
 * code in the same package reads.
 */
package com.zallelor.android.modules.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentConversationBinding
import com.zallelor.android.modules.activity.HomeActivity
import com.example.chatdemo.MyAdapter
import com.google.android.material.tabs.TabLayout

/** True while no conversation screen is attached; the chat stops polling then. */
var boolcheckrefresh = false

/**
 * A simple [Fragment] subclass.
 * Use the [ConversationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ConversationFragment : Fragment() {
    private lateinit var binding: FragmentConversationBinding
    /**
     * Read from arguments in onCreate, so it is set before onViewCreated passes it to the adapter.
     */
    private var conferenceId: String? = null
    private var nameToDisplay: String? = null
    private var companyName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The keys must match those written in newInstance, or the fields stay null.
            conferenceId = it.getString("param1")
            nameToDisplay = it.getString("param2")
            companyName =it.getString("param3")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_conversation,
                container,
                false
        )
        binding.lifecycleOwner = this
        (activity as HomeActivity).showBackToolbar(nameToDisplay.toString())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Add tabs to the tab layout
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(resources.getString(R.string.chat)))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(resources.getString(R.string.files)))

        binding.tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        // The non-null assertions throw if the fragment was built without newInstance, or with
        // arguments missing param1 or param3. The page count comes from the two tabs added just
        // above.
        val adapter = MyAdapter(requireContext(), conferenceId!!, childFragmentManager, binding.tabLayout.tabCount,companyName!!)
        binding.viewPager.adapter = adapter
        // Swiping the pager moves the tab highlight. The tab listener below covers the other
        // direction.
        binding.viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout))
        // With two pages, a limit of 2 keeps both page fragments alive while the other is shown,
        // so switching tabs does not recreate them.
        binding.viewPager.offscreenPageLimit = 2

        binding.tabLayout.addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                binding.viewPager.currentItem = tab.position
                // Every tab selection, not only a swipe, asks the adapter to refresh the page at
                // that position.
                adapter.refreshFragment(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(conferenceId: String, nameToDisplay: String,companyName:String) = ConversationFragment().apply {
                    arguments = Bundle().apply {
                    putString("param1", conferenceId)
                    putString("param2", nameToDisplay)
                    putString("param3", companyName)
                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d("attach", "ConversationFragment")
        // Cleared on attach, so a freshly shown conversation screen counts as active.
        boolcheckrefresh = false
    }

    override fun onDetach() {
        Log.d("detach", "ConversationFragment")
        // Set before super.onDetach, so the flag is already true by the time the fragment is fully
        // detached.
        boolcheckrefresh = true
        super.onDetach()
    }

    override fun onResume() {
        Log.d("RESUME", "CONVERSATION")
        super.onResume()
    }
}
