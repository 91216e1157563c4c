/*
 * Collects a user's birthday, profession, distance and, when none is passed in, an email, then
 * sends them through UserLifePresenter and opens QuizActivity on success. onCreate reads the
 * session user id and an optional email from the Intent, wires the spinners, the date picker and
 * the Continue button, and starts loadStates when there is a connection. Picking a state runs
 * loadCities, which fills spCities. Both tasks fill shared list fields on a worker thread and bind
 * adapters in onPostExecute. A single pDialog field is shared by both tasks and the presenter
 * callbacks, so each show replaces the dialog that the next dismiss closes.
 */
package com.alnedex.afinally

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker

import com.alnedex.afinally.MVP.UserLifePresenter
import com.alnedex.afinally.MVP.UserLifeView
import com.alnedex.afinally.Model.Cities
import com.alnedex.afinally.Model.States

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_userdetail.*

import org.json.JSONArray
import org.json.JSONException

class UserDetailActivity : AppCompatActivity(), UserLifeView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userdetail)

        // Setup custom action-bar
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setCustomView(R.layout.action_let_us_know)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        // A non-empty uidemail locks the email field to that value and sets loginwith to "1".
        // Without it the user types the email, and loginwith becomes "0" on submit.
        uidemail = intent.getStringExtra("uidemail")
        userIdSession = intent.getStringExtra("userIdSession")


        session = SessionManager(applicationContext)
        if (!TextUtils.isEmpty(uidemail)) {
            etEmail.setText(uidemail)
            etEmail.setEnabled(false)
            loginwith = "1"
        }


        spStates.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // position indexes mArrayStateList, which loadStates builds in the same order as
                // the spinner's names, so the id and name match the shown item.
                stateId = mArrayStateList[position].id
                stateName = mArrayStateList[position].fname
                // An item whose id is "0" loads no cities. Any other id starts loadCities with
                // that id, but only when InternetUtility reports a connection.
                if (!stateId.equals("0", ignoreCase = true)) {
                    if (InternetUtility.isInternet(applicationContext)) {
                        loadCities().execute(stateId)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        })

        spCities.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // loadCities fills mArrayCityList in the same order as spinnerCityArray, so the
                // position maps to the matching city.
                cityId = mArrayCityList!![position].id
                cityName = mArrayCityList!![position].cname
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        })


        // Birthday, profession and distance are checked in that order, and only the first empty
        // one gets an error and focus. The presenter is built and callUserLife started only when
        // all three are filled, and nothing is sent without a connection.
        btnContinue.setOnClickListener(View.OnClickListener {

            val distance = etDistance.text.toString()
            var email = etEmail.text.toString()
            val profession = etProfession.text.toString()
            // A passed-in email wins over the field text. In that case the field is disabled and
            // already shows it.
            if (!TextUtils.isEmpty(uidemail)) {
                email = uidemail!!

            }


            val birthday = etBirthday.text.toString()
            // convertbday!! below relies on the birthday text being set only by populateSetDate,
            // which fills convertbday at the same time. etBirthday is given TYPE_NULL further
            // down.
            if (TextUtils.isEmpty(birthday.trim())) {
                etBirthday.requestFocus()
                etBirthday.setError(getString(R.string.error_field_required))
                focusView = etBirthday
                cancel = true
            } else if (TextUtils.isEmpty(etProfession.text.toString())) {
                etProfession.requestFocus()
                etProfession.setError(getString(R.string.error_field_required))
                focusView = etProfession
                cancel = true
            } else if (TextUtils.isEmpty(etDistance.text.toString())) {
                etDistance.requestFocus()
                etDistance.setError(getString(R.string.error_field_required))
                focusView = etDistance
                cancel = true
            } else {
                cityId = "1"
                // Both branches build the same presenter and differ only in loginwith: "0" when
                // the email was typed, "1" when it came from the Intent.
                if (TextUtils.isEmpty(uidemail)) {
                    loginwith = "0"
                    if (InternetUtility.isInternet(applicationContext)) {
                        mUserLifePresenter = UserLifePresenter(
                                this@UserDetailActivity,
                                userIdSession!!,
                                convertbday!!,
                                email,
                                cityId,
                                profession,
                                distance,
                                loginwith!!
                        )
                        mUserLifePresenter!!.callUserLife()
                    }
                } else {
                    loginwith = "1"
                    if (InternetUtility.isInternet(applicationContext)) {
                        mUserLifePresenter = UserLifePresenter(
                                this@UserDetailActivity,
                                userIdSession!!,
                                convertbday!!,
                                email,
                                cityId,
                                profession,
                                distance,
                                loginwith!!
                        )
                        mUserLifePresenter!!.callUserLife()
                    }
                }

            }
        })

        // States load once on creation. Cities load later, from the state spinner's listener.
        if (InternetUtility.isInternet(applicationContext)) loadStates().execute()

        // Shows the picked date (month already 1-based) and stores it as yyyy-MM-dd
        val populateSetDate = { year: Int, mo: Int, dayOfMonth: Int ->
            var month = mo.toString()
            if (month.length == 1) month = "0" + month
            val cal = GregorianCalendar(year, mo, dayOfMonth)
            val age_cal = GregorianCalendar()
            age_cal.add(Calendar.YEAR, -18)
            etBirthday.setText(dayOfMonth.toString() + "-" + month + "-" + year.toString())
            finaldate = etBirthday.getText().toString()
            cyear = year.toString()

            cmonth = month
            cdate = if (dayOfMonth < 10) "0" + dayOfMonth else dayOfMonth.toString()
            convertbday = cyear + "-" + cmonth + "-" + cdate


            etBirthday.setError(null)
            etBirthday.clearFocus()
            etBirthday.isCursorVisible = false
            false
        }


        // With TYPE_NULL no keyboard opens, so the field is filled by the click listener's date
        // picker.
        etBirthday.setInputType(InputType.TYPE_NULL);

        // Both the initial and the latest selectable date lie 18 years back
        myCalendar.set(Calendar.YEAR, myCalendar.get(Calendar.YEAR) - 18)
        currentCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR) - 18)

        etBirthday.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker opens on myCalendar's date. It was moved 18 years back above and a
                // pick never changes it, so every opening starts at the same date.
                val year = myCalendar.get(Calendar.YEAR)
                val month = myCalendar.get(Calendar.MONTH)
                val day = myCalendar.get(Calendar.DAY_OF_MONTH)

                val dialog = DatePickerDialog(this@UserDetailActivity, object : DatePickerDialog.OnDateSetListener {


                    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                        // DatePicker months are 0-based, so one is added here. For example, 5
                        // March 2000 arrives as (2000, 2, 5), is shown as "5-03-2000" and stored
                        // in convertbday as "2000-03-05".
                        populateSetDate(year, monthOfYear + 1, dayOfMonth)
                    }

                }, year, month, day)

                // maxDate is one second before the moment 18 years ago, so nothing later can be
                // picked. Opened on day D of year Y, the last pickable day is day D of year Y
                // minus 18.
                dialog.datePicker.maxDate = currentCalendar.timeInMillis - 1000

                dialog.show()
            }
        })


    }

    /**
     * The presenter calls this around callUserLife. It replaces pDialog, so
     * hideUserLifeProgressBar closes this dialog unless a state or city load has replaced it
     * since.
     */
    override fun showUseLifeProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog.setMessage("Please Wait..")
        pDialog.setIndeterminate(false)
        pDialog.setCancelable(false)
        pDialog.show()
    }

    override fun hideUserLifeProgressBar() {
        pDialog.dismiss()
    }

    /**
     * Passes the session user id on to QuizActivity. finish is not called, so this screen stays
     * behind the quiz.
     */
    override fun onUserLifeSuccess(success: String, message: String) {
        val intent = Intent(this, QuizActivity::class.java)
        intent.putExtra("userIdSession", userIdSession)
        startActivity(intent)
    }

    override fun onUserLifeError() {

    }

    /**
     * Shows the presenter's failure message in a dialog whose Ok button only closes it. The form
     * keeps its values, so the user can submit again.
     */
    override fun onUserLifeFail(message: String) {
        android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)

                .setPositiveButton("Ok",
                        DialogInterface.OnClickListener { dialog, which -> })


                .show()
    }

    /**
     * Rebuilt on every valid submit, so each callUserLife uses the current form values.
     */
    private var mUserLifePresenter: UserLifePresenter? = null
    internal var focusView: View? = null
    internal var cancel = false
    internal lateinit var session: SessionManager

    /**
     * Hold the two-digit day, the two-digit month and the year from the last pick. convertbday
     * joins them as yyyy-MM-dd for the presenter, while finaldate keeps the shown day-month-year
     * text.
     */
    var cdate: String? = null
    var cmonth: String? = null
    var cyear: String? = null
    var finaldate: String? = null
    var convertbday: String? = null


    /**
     * Extension that shows a Snackbar anchored to the receiving view, long by default.
     */
    fun View.snack(message: String, length: Int = Snackbar.LENGTH_LONG) {
        Snackbar.make(this, message, length).show()
    }

    /**
     * finish closes this screen before super handles the up action, so the up arrow enabled in
     * onCreate leaves the form.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }


    internal lateinit var sdf: SimpleDateFormat
    /**
     * Both calendars start at creation time and are each moved 18 years back in onCreate.
     * myCalendar supplies the picker's opening date and currentCalendar its maxDate.
     */
    internal var myCalendar = Calendar.getInstance()
    internal var currentCalendar = Calendar.getInstance()
    internal var jParser = JSONParser()

    /**
     * Assigned only in loadStates after a response whose success is 1. The state listener reads it
     * by spinner position.
     */
    private lateinit var mArrayStateList: ArrayList<States>
    private var mArrayCityList: ArrayList<Cities>? = null

    internal var states: JSONArray? = null


    /**
     * States are fetched by GET with no parameters, and cities by POST with a state_id.
     */
    private val url_all_states = CommonUtilities.BASE_URL + "get_all_states.php"
    private val url_all_cities = CommonUtilities.BASE_URL + "get_all_cities.php"

    /**
     * Spinner label lists kept parallel to mArrayStateList and mArrayCityList. The tasks replace
     * them on a worker thread, and onPostExecute builds the adapters from them.
     */
    internal var spinnerStatesArray: MutableList<String> = ArrayList()
    internal var spinnerCityArray: MutableList<String> = ArrayList()
    internal var cities: JSONArray? = null


    private var stateId: String = ""
    private var stateName: String = ""
    private var cityId: String = ""
    private var cityName: String = ""

    /**
     * lateinit, so hideUserLifeProgressBar and both onPostExecute methods expect an earlier show
     * to have assigned it.
     */
    private lateinit var pDialog: ProgressDialog
    private var userIdSession: String? = null
    private var uidemail: String? = null
    private var loginwith: String? = null
    internal var mStates: States? = null
    internal var mCities: Cities ? = null




    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
     * thread and may touch views.
     */
    inner class loadStates : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@UserDetailActivity)
            pDialog.setMessage("Loading states...")
            pDialog.setIndeterminate(false)
            pDialog.setCancelable(false)
            pDialog.show()
        }

        override fun doInBackground(vararg args: String): String? {
            val params = HashMap<String, String>()

            // doInBackground runs off the main thread, so this blocking request does not hold up
            // the UI.
            val json = jParser.makeHttpRequest(url_all_states, "GET", params)

            if (json != null) {
                try {
                    val success = json.getInt("success")
                    // The label list is reset before the success check, so a success other than 1
                    // leaves the spinner with no states. Each entry adds its name and a States
                    // with the same id and name at the same index.
                    spinnerStatesArray = ArrayList<String>()
                    if (success == 1) {
                        states = json.getJSONArray("states")
                        mArrayStateList = ArrayList<States>()
                        for (i in 0 until states!!.length()) {
                            val c = states!!.getJSONObject(i)
                            mStates = States(c.getString("id"), c.getString("name"))
                            spinnerStatesArray.add(c.getString("name"))
                            mArrayStateList.add(mStates!!)
                            mStates = null
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }


            // The result is unused, because onPostExecute reads the shared lists instead.
            return null
        }

        /**
         * Runs on the main thread, so the spinner can take its adapter here. The same layout
         * serves the closed view and the drop-down rows.
         */
        override fun onPostExecute(result: String?) {
            pDialog.dismiss()
            val statesAdapter = ArrayAdapter(applicationContext, R.layout.states_list_item, spinnerStatesArray)
            statesAdapter.setDropDownViewResource(R.layout.states_list_item)


            spStates.setAdapter(statesAdapter)

        }
    }

    inner class loadCities : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@UserDetailActivity)
            pDialog.setMessage("Loading Cities...")
            pDialog.setIndeterminate(false)
            pDialog.setCancelable(false)
            pDialog.show()
        }

        override fun doInBackground(vararg args: String): String? {
            val params = HashMap<String, String>()
            // The state id passed to execute is sent as state_id.
            params.put("state_id", args[0])
            val json = jParser.makeHttpRequest(url_all_cities, "POST", params)
            if (json != null) {
                try {
                    val success = json.getInt("success")
                    if (success == 1) {
                        cities = json.getJSONArray("cities")
                        mArrayCityList = ArrayList<Cities>()
                        // Unlike in loadStates, both lists are replaced only when success is 1. On
                        // any other success value, the lists from the previous load are bound
                        // again.
                        spinnerCityArray = ArrayList<String>()
                        for (i in 0 until cities!!.length()) {
                            val c = cities!!.getJSONObject(i)
                            mCities = Cities(c.getString("id"), c.getString("name"))
                            spinnerCityArray.add(c.getString("name"))
                            mArrayCityList!!.add(mCities!!)
                            mCities = null
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }


            return null
        }

        /**
         * Replaces the city adapter each time a state with an id other than "0" is picked.
         */
        override fun onPostExecute(result: String?) {
            pDialog.dismiss()
            val citiesAdapter = ArrayAdapter(applicationContext, R.layout.city_list_item, spinnerCityArray)
            citiesAdapter.setDropDownViewResource(R.layout.city_list_item)

            spCities.setAdapter(citiesAdapter)


        }


    }

    private fun isEmailValid(email: String): Boolean {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(email).matches()
    }


}
