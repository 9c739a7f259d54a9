/*
 * Inflates the action bar layout through data binding, binds it to a view model shared at activity
 * scope, and passes each orientation change into that model. onCreateView sets both lateinit
 * fields, so it must run before onConfigurationChanged reads actionBarViewModel.
 */
package co.cytero.videoapp.ui.fragment.actionbar

import android.arch.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.cytero.videoapp.R
import co.cytero.videoapp.databinding.FragmentActionBarBinding
import co.cytero.videoapp.ui.base.BaseFragment

class CommonActionBarFragment : BaseFragment() {
    lateinit var actionBarViewModel: CommonActionBarViewModel
    lateinit var binding: FragmentActionBarBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoping the model to the activity means any fragment in the same activity that asks for
        // it gets this same instance.
        actionBarViewModel = ViewModelProviders.of(requireActivity()).get(CommonActionBarViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_action_bar, container, false)
        // Without a lifecycle owner the binding would not observe LiveData such as inLandscape.
        binding.lifecycleOwner = requireActivity()
        binding.viewModel = actionBarViewModel
        return binding.root
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        newConfig?.let {
            actionBarViewModel.onOrientationChanged(it.orientation)
        }
    }

}
