/*
 * Provides the dialog form for editing a user's first name, last name, gender and birth date, and
 * acts as a passive view for EditDetailsPresenter. Button clicks, spinner choices and date picks
 * go to the presenter, which answers through the refresh, error and onDataSaved callbacks. On save
 * only the two name fields are read from the widgets; the gender and the date are kept in the
 * presenter's model. Views are bound in onCreateView, so the listeners set in onViewCreated see
 * bound fields.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.v7.widget.AppCompatSpinner
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.Screen
import co.cytero.core.util.ScreenSelection
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredDialogFragment
import co.cytero.videoapp.util.Utils

import java.util.Calendar

class EditDetailsFragment : BasePresenteredDialogFragment<MainRouter, IEditDetailsPresenter>(), IEditDetailsView,
    View.OnClickListener {

    /**
     * Created in onCreateView from the inflated view's context and used as the gender spinner's
     * adapter.
     */
    private lateinit var gendersArrayAdapter: GendersArrayAdapter
    @BindView(R.id.first_name)
    lateinit var mFirstName: TextView
    @BindView(R.id.last_name)
    lateinit var mLastName: TextView
    @BindView(R.id.gender_spinner)
    lateinit var mGenderSpinner: AppCompatSpinner
    @BindView(R.id.birth_date)
    lateinit var mBirthDate: TextView
    @BindView(R.id.gender)
    lateinit var mGender: TextView
    @BindView(R.id.error)
    lateinit var mError: TextView

    /**
     * The presenter gets this fragment as its IEditDetailsView, so its callbacks drive the widgets
     * below.
     */
    override fun createPresenter(): IEditDetailsPresenter = EditDetailsPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_change_details, container, false)
        // Binding must happen before any of the lateinit view fields is read, or they throw on
        // access.
        ButterKnife.bind(this, view)
        val context = view.context
        gendersArrayAdapter = GendersArrayAdapter(context)

        mGenderSpinner.adapter = gendersArrayAdapter

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These two views are looked up by id rather than bound, and both route to onClick.
        view.findViewById<TextView>(R.id.btn_save).setOnClickListener(this)
        view.findViewById<View>(R.id.date_selector).setOnClickListener(this)
        // Runs on each touch, before the drop-down opens, so the keyboard is hidden first.
        mGenderSpinner.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                view.findFocus()?.let { focus->
                    Utils.hideKeyboard(focus)
                }
                // Shift the drop-down by the height of the gender label
                mGenderSpinner.dropDownVerticalOffset = mGender.bottom - mGender.top
                // Returning false leaves the touch to the spinner, so it still opens normally.
                return false
            }
        })
        mGenderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The presenter stores the chosen Gender and calls back refreshGender to update
                // the label.
                presenter.onGenderSelected(parent?.getItemAtPosition(position) as Gender)
            }
        }
    }

    /**
     * onClick(view: View) is a callback whenever the view is clicked
     */
    override fun onClick(view: View) {
        // Both branches hide the soft keyboard before handing off to the presenter.
        when (view.id) {
            R.id.btn_save -> {
                this.view?.findFocus()?.let { focus->
                    Utils.hideKeyboard(focus)
                }

                // Only the names are taken from the widgets here; gender and birth date come from
                // the presenter's model.
                val firstName = mFirstName.text.toString()
                val lastName = mLastName.text.toString()
                presenter.onSaveClicked(firstName, lastName)
            }
            R.id.date_selector -> {
                this.view?.findFocus()?.let { focus->
                    Utils.hideKeyboard(focus)
                }

                presenter.onDateChangeClicked()
            }
        }
    }

    override fun clearError() {
        // The text colour set by showError is left as it is.
        mError.text = ""
    }

    override fun showError(errorMessage: String?) {
        // The error colour is applied on each call before the message is set.
        mError.setTextColor(resources.getColor(R.color.error))
        mError.text = errorMessage
    }

    override fun onDataSaved() {
        // Called by the presenter only after the server reports success and the session is
        // updated.
        dismiss()
    }

    override fun showDatePicker(calendar: Calendar) {
        // Calendar months count from zero, as the picker's do, so 5 March 1990 passes month 2 in
        // and comes back as month 2.
        val datePickerDialog = DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { view, year, month, day ->
                presenter.onDateSelected(year, month, day)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    override fun refreshUserName(firstName: String?, lastName: String?) {
        mFirstName.text = firstName
        mLastName.text = lastName
    }

    override fun refreshGender(gender: String?, position: Int?) {
        // A null position leaves the spinner where it is while the label is still updated.
        if (position != null) {
            mGenderSpinner.setSelection(position)
        }
        mGender.text = gender
    }

    override fun refreshDateOfBirth(dateOfBirth: String?) {
        mBirthDate.text = dateOfBirth
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // Analytics are logged only on becoming visible, not on hiding.
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.PROFILE_EDIT_DETAILS))
        }
    }


    companion object {

        /**
         * No arguments are needed, because the presenter loads its data from the session.
         */
        @JvmStatic
        fun newInstance() = EditDetailsFragment()
    }
}
