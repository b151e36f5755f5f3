/*
 * Lets the user edit the report header of the stored timber list. Five categories (company,
 * customer, loading location, driver, timber origin) each pair a spinner of names with a free-text
 * info field, and notes and a document number are plain text fields. onCreate builds the spinners
 * and their HeaderManagerHandler objects, loads the list from the default SharedPreferences, then
 * fills each control from the header. onBackPressed reads the controls back into the header, saves
 * the list and every handler, and finishes the activity. The header is only read after loadList
 * has run, because until then m_timberList is null.
 */
package timber.volume.calculator.timbervolumecalculator.Report;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinner;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.R;
import timber.volume.calculator.timbervolumecalculator.TimberList;

public class ReportInfoActivity extends AppCompatActivity {
    //! Spinners
    CCSpinnerBox m_customers_spinner = null;
    CCSpinnerBox m_company_spinner = null;
    CCSpinnerBox m_loadingLocation_spinner = null;
    CCSpinnerBox m_driver_spinner = null;
    CCSpinnerBox m_timberOrigin_spinner = null;

    /**
     * Null until loadList runs in onCreate, and non-null afterwards because loadList falls back to
     * an empty TimberList.
     */
    TimberList m_timberList = null;

    // Handlers
    HeaderManagerHandler m_companyInfosList = null;
    HeaderManagerHandler m_customerInfosList = null;
    HeaderManagerHandler m_loadingLocationList = null;
    HeaderManagerHandler m_driverList = null;
    HeaderManagerHandler m_timberOriginList = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which otherwise finds none of these ids.
        setContentView(R.layout.activity_report_info);

        // find views
        final EditText customerInfoEditText = (EditText) findViewById(R.id.editText_customer_info);
        final EditText companyInfoEditText = (EditText) findViewById(R.id.editText_company_info);
        final EditText loadingLocationInfoEditText = (EditText) findViewById(R.id.editText_loadingLocation_info);
        final EditText driverInfoEditText = (EditText) findViewById(R.id.editText_driver_info);
        final EditText timberOriginInfoEditText = (EditText) findViewById(R.id.editText_timberOrigin_info);


        /* ** Spinners ** */
        final CCSpinner customerSpinnerBoxView = (CCSpinner) findViewById(R.id.Customer_spinner);
        // Each CCSpinnerBox is given its view, a localized label and its own list key string.
        m_customers_spinner = new CCSpinnerBox(this, customerSpinnerBoxView, getResources().getString(R.string.Customer), "Customers_list");

        final CCSpinner companySpinnerBoxView = (CCSpinner) findViewById(R.id.Company_spinner);
        m_company_spinner = new CCSpinnerBox(this, companySpinnerBoxView, getResources().getString(R.string.Company), "Company_list");

        final CCSpinner loadingLocationSpinnerBoxView = (CCSpinner) findViewById(R.id.LoadingLocation_spinner);
        m_loadingLocation_spinner = new CCSpinnerBox(this, loadingLocationSpinnerBoxView, getResources().getString(R.string.LoadingLocation), "LoadingLocation_list");

        final CCSpinner driverSpinnerBoxView = (CCSpinner) findViewById(R.id.Driver_spinner);
        m_driver_spinner = new CCSpinnerBox(this, driverSpinnerBoxView, getResources().getString(R.string.Driver), "Driver_list");

        final CCSpinner timberOriginSpinnerBoxView = (CCSpinner) findViewById(R.id.TimberOrigin_spinner);
        m_timberOrigin_spinner = new CCSpinnerBox(this, timberOriginSpinnerBoxView, getResources().getString(R.string.TimberOrigin), "TimberOrigin_list");

        // Handlers
        m_companyInfosList = new HeaderManagerHandler(companyInfoEditText, m_company_spinner, this, "Company_infos_list");
        // Each handler pairs an info EditText with the matching spinner and is given a key
        // separate from the spinner's, for example "Customers_infos_list" against
        // "Customers_list".
        m_customerInfosList = new HeaderManagerHandler(customerInfoEditText, m_customers_spinner, this, "Customers_infos_list");
        m_loadingLocationList = new HeaderManagerHandler(loadingLocationInfoEditText, m_loadingLocation_spinner, this, "LoadingLocation_infos_list");
        m_driverList = new HeaderManagerHandler(driverInfoEditText, m_driver_spinner, this, "Driver_infos_list");
        m_timberOriginList = new HeaderManagerHandler(timberOriginInfoEditText, m_timberOrigin_spinner, this, "TimberOrigin_infos_list");

        // set Handlers
        m_company_spinner.m_spinnerBoxI = m_companyInfosList;
        // These links are set before the initial selections below, so each spinner has its handler
        // when its selection is made.
        m_customers_spinner.m_spinnerBoxI = m_customerInfosList;
        m_loadingLocation_spinner.m_spinnerBoxI = m_loadingLocationList;
        m_driver_spinner.m_spinnerBoxI = m_driverList;
        m_timberOrigin_spinner.m_spinnerBoxI = m_timberOriginList;

        // initial select values
        loadList();

        // company
        String companyInfo = m_timberList.m_header.companyInfo;
        String company = m_timberList.m_header.company;
        // Both empty means no company was stored. Then the empty entry is selected if the spinner
        // has no items, otherwise reLoad is called instead. Any other case selects the stored name
        // and restores the info text; for example company "X" with info "" selects "X" and leaves
        // the info field empty.
        if(companyInfo.isEmpty() && company.isEmpty())
        {
            if(m_company_spinner.numOfItems() == 0)
            {
                m_company_spinner.setSelection("");
            }
            else
            {
                m_company_spinner.reLoad();
            }
        }
        else
        {
            m_company_spinner.setSelection(company);
            companyInfoEditText.setText(companyInfo);
        }

        //customer
        String customerInfo = m_timberList.m_header.customerInfo;
        String customer = m_timberList.m_header.customer;
        // Customer, loading location, driver and timber origin follow one rule: when name and info
        // are both empty the empty entry is selected, otherwise the stored name is selected and
        // the info text restored. Unlike company, they do not check the item count.
        if(customerInfo.isEmpty() && customer.isEmpty())
        {
            m_customers_spinner.setSelection(""); // default choice
        }
        else
        {
            m_customers_spinner.setSelection(customer);
            customerInfoEditText.setText(customerInfo);
        }
        // loadingLocation
        String loadingLocationInfo = m_timberList.m_header.loadingLocationInfo;
        String m_loadingLocation = m_timberList.m_header.m_loadingLocation;
        if(loadingLocationInfo.isEmpty() && m_loadingLocation.isEmpty())
        {
            m_loadingLocation_spinner.setSelection("");
        }
        else
        {
            m_loadingLocation_spinner.setSelection(m_loadingLocation);
            loadingLocationInfoEditText.setText(loadingLocationInfo);
        }
        // driver
        String m_driverInfo = m_timberList.m_header.m_driverInfo;
        String m_driver = m_timberList.m_header.m_driver;
        if(m_driverInfo.isEmpty() && m_driver.isEmpty())
        {
            m_driver_spinner.setSelection("");
        }
        else
        {
            m_driver_spinner.setSelection(m_driver);
            driverInfoEditText.setText(m_driverInfo);
        }
        // timberOrigin
        String m_timberOriginInfo = m_timberList.m_header.m_timberOriginInfo;
        String m_timberOrigin = m_timberList.m_header.m_timberOrigin;
        if(m_timberOriginInfo.isEmpty() && m_timberOrigin.isEmpty())
        {
            m_timberOrigin_spinner.setSelection("");
        }
        else
        {
            m_timberOrigin_spinner.setSelection(m_timberOrigin);
            timberOriginInfoEditText.setText(m_timberOriginInfo);
        }
        // Notes
        TextView notes = (TextView) findViewById(R.id.editText_notes);
        // Notes and document number are shown as stored, with no empty-value branch.
        notes.setText(m_timberList.m_header.notes);
        TextView documentNumber = (TextView) findViewById(R.id.editText_documentNumber);
        documentNumber.setText(m_timberList.m_header.m_documentNumber);

    }

    /**
     * Reads the JSON stored under "TList" in the default SharedPreferences into m_timberList. When
     * nothing is stored the default is an empty string, for which Gson returns null. A
     * JsonSyntaxException or IllegalStateException while parsing is also turned into null.
     */
    private void loadList() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String key = "TList";
        String tListJson = sp.getString(key, "");

        Gson gson = new Gson();
        try
        {
            m_timberList = gson.fromJson(tListJson, TimberList.class);
        }
        catch(IllegalStateException | JsonSyntaxException e)
        {
            m_timberList = null;
        }
        // Covers both a null result from Gson and the caught parse errors, so callers can read
        // m_timberList.m_header right away.
        if(m_timberList == null)
        {
            m_timberList = new TimberList();
        }
    }

    /**
     * Serializes the whole list under the same "TList" key that loadList reads. apply() updates
     * the in-memory preferences at once and writes to disk in the background.
     */
    private void saveList() {
        String key = "TList";
        Gson gson = new Gson();
        String json = gson.toJson(m_timberList);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, json).apply();
    }

    /**
     * Copies every control back into the header, then saves. An empty spinner value also clears
     * that category's info text, so no info text is kept without a name; for example company ""
     * with info "note" is stored as company "" and info "".
     */
    @Override
    public void onBackPressed() {

        m_timberList.m_header.company  = m_company_spinner.getValue();
        if(m_timberList.m_header.company.isEmpty())
        {
            m_timberList.m_header.companyInfo = "";
        }
        else
        {
            TextView companyInfoEditText = (TextView) findViewById(R.id.editText_company_info);
            m_timberList.m_header.companyInfo = companyInfoEditText.getText().toString();
        }

        m_timberList.m_header.customer  = m_customers_spinner.getValue();
        if(m_timberList.m_header.customer.isEmpty())
        {
            m_timberList.m_header.customerInfo = "";
        }
        else
        {
            TextView customerInfoEditText = (TextView) findViewById(R.id.editText_customer_info);
            m_timberList.m_header.customerInfo = customerInfoEditText.getText().toString();
        }

        m_timberList.m_header.m_loadingLocation  = m_loadingLocation_spinner.getValue();
        if(m_timberList.m_header.m_loadingLocation.isEmpty())
        {
            m_timberList.m_header.loadingLocationInfo = "";
        }
        else
        {
            TextView loadingLocationInfoEditText = (TextView) findViewById(R.id.editText_loadingLocation_info);
            m_timberList.m_header.loadingLocationInfo = loadingLocationInfoEditText.getText().toString();
        }

        m_timberList.m_header.m_driver  = m_driver_spinner.getValue();
        if(m_timberList.m_header.m_driver.isEmpty())
        {
            m_timberList.m_header.m_driverInfo = "";
        }
        else
        {
            TextView driverInfoEditText = (TextView) findViewById(R.id.editText_driver_info);
            m_timberList.m_header.m_driverInfo = driverInfoEditText.getText().toString();
        }

        m_timberList.m_header.m_timberOrigin  = m_timberOrigin_spinner.getValue();
        if(m_timberList.m_header.m_timberOrigin.isEmpty())
        {
            m_timberList.m_header.m_timberOriginInfo = "";
        }
        else
        {
            TextView timberOriginInfoEditText = (TextView) findViewById(R.id.editText_timberOrigin_info);
            m_timberList.m_header.m_timberOriginInfo = timberOriginInfoEditText.getText().toString();
        }

        TextView notes = (TextView) findViewById(R.id.editText_notes);
        String notesStr = notes.getText().toString();
        m_timberList.m_header.notes = notesStr;

        TextView documentNumber = (TextView) findViewById(R.id.editText_documentNumber);
        String documentNumberStr = documentNumber.getText().toString();
        m_timberList.m_header.m_documentNumber = documentNumberStr;

        // The list is saved only after all header fields are updated; saving earlier would store
        // the previous header.
        saveList();

        // Handlers are saved after the list, each through the handler built for its category in
        // onCreate.
        m_companyInfosList.saveHeaderManager();
        m_customerInfosList.saveHeaderManager();
        m_loadingLocationList.saveHeaderManager();
        m_driverList.saveHeaderManager();
        m_timberOriginList.saveHeaderManager();
        // Closes the screen only after all the saves above have been started.
        finish();
    }
}
