/*
 * Lets the user turn a report printer and a label printer on or off, pick each one from the
 * phone's paired Bluetooth devices, and edit their numeric settings. onCreate runs initGUI, which
 * wires the switches and help icons, fills the shared deviceNames list from bonded devices, and
 * binds both spinners to that same list. Only then does it load the stored settings into the
 * views, because loading needs the spinners and adapters to exist. The switches write their flags
 * straight into btPrintersSettings, while names and numbers are read back from the views on back
 * press. Back press saves and leaves only if every enabled printer has a selected name; otherwise
 * it shows an error dialog and stays.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothPrintersSettingsActivity extends AppCompatActivity {

    private final BluetoothAdapter mBluetoothAdapter =  BluetoothAdapter.getDefaultAdapter();
    SwitchCompat mReportPrinterSwitch = null;
    LinearLayout mReportPrinterLayoutProperties = null;
    Spinner mReportPrinterSpinner = null;
    ArrayAdapter<String> mReportPrinterSpinnerAdapter = null;
    SwitchCompat mLabelPrinterSwitch = null;
    LinearLayout mLabelPrinterLayoutProperties = null;
    Spinner mLabelPrinterSpinner = null;
    ArrayAdapter<String> mLabelPrinterSpinnerAdapter = null;
    ImageView mHelpIconReportPrinter = null;
    ImageView mHelpIconLabelPrinter = null;
    /**
     * Starts as defaults and is replaced by loadPrintersSettings. The switch listeners write into
     * whichever instance the field holds at that moment, so the replacement has to happen before
     * setChecked is called.
     */
    BtPrintersSettings btPrintersSettings = new BtPrintersSettings();
    /**
     * Backing list shared by both spinner adapters. It is filled before the adapters are built, so
     * both spinners show the same names, in the order the bonded set iterates.
     */
    private final ArrayList<String> deviceNames = new ArrayList<>();

    void initReportPrinterGUI() {
        mReportPrinterSwitch = findViewById(R.id.reportPrinterSwitch);
        mReportPrinterLayoutProperties = findViewById(R.id.reportPrinterLayoutProperties);
        // Hidden until the switch turns on. When a stored flag of true is loaded, setChecked
        // changes the state, which fires the listener and shows the panel.
        mReportPrinterLayoutProperties.setVisibility(View.GONE);
        // The flag is stored in the settings object as soon as it changes, unlike the name and
        // numbers, which savePrintersSettings reads from the views.
        mReportPrinterSwitch.setOnCheckedChangeListener((set, isReportPrinterEnabled) -> {
            btPrintersSettings.isReportPrinterEnabled = isReportPrinterEnabled;
            if (isReportPrinterEnabled) {
                mReportPrinterLayoutProperties.setVisibility(View.VISIBLE);
            } else{
                mReportPrinterLayoutProperties.setVisibility(View.GONE);
            }
        });
    }

    void initLabelPrinterGUI() {
        mLabelPrinterSwitch = findViewById(R.id.labelPrinterSwitch);
        mLabelPrinterLayoutProperties = findViewById(R.id.labelPrinterLayoutProperties);
        mLabelPrinterLayoutProperties.setVisibility(View.GONE);
        mLabelPrinterSwitch.setOnCheckedChangeListener((set, isLabelPrinterEnabled) -> {
            btPrintersSettings.isLabelPrinterEnabled = isLabelPrinterEnabled;
            if (isLabelPrinterEnabled) {
                mLabelPrinterLayoutProperties.setVisibility(View.VISIBLE);
            } else{
                mLabelPrinterLayoutProperties.setVisibility(View.GONE);
            }
        });
    }

    void initHelpIcons() {
        mHelpIconReportPrinter = findViewById(R.id.helpIconReportPrinter);
        mHelpIconReportPrinter.setOnClickListener((view) -> {
            openHelpConfigureReportPrinter();
        });

        mHelpIconLabelPrinter = findViewById(R.id.helpIconLabelPrinter);
        mHelpIconLabelPrinter.setOnClickListener((view) -> {
            openHelpConfigureLabelPrinter();
        });
    }


    /**
     * Each call asks for at most one permission and then returns without listing devices, leaving
     * deviceNames as it was. Below Android 12 (S) it checks BLUETOOTH and then BLUETOOTH_ADMIN;
     * from S on it checks BLUETOOTH_CONNECT and then BLUETOOTH_SCAN. The list is rebuilt only when
     * every permission for the running version is granted, so on a run where one is missing the
     * spinners start empty.
     */
    public void queryPairedDevice() {
        /*
         * In this function we are trying to list all the paired
         * devices with the android Bluetooth interface via bluetooth Adapter
         * */

        // Request the missing runtime permissions one at a time before reading paired devices
        if (  Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.BLUETOOTH},MainActivity.PERMISSION_BLUETOOTH);
        } else {
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.BLUETOOTH_ADMIN},MainActivity.PERMISSION_BLUETOOTH_ADMIN);
            } else {
                if (  Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.BLUETOOTH_CONNECT},MainActivity.PERMISSION_BLUETOOTH_CONNECT);
                } else {
                    if (  Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.BLUETOOTH_SCAN},MainActivity.PERMISSION_BLUETOOTH_SCAN);
                    } else {
                        // Cleared first so that a repeated call does not list the same names
                        // twice.
                        deviceNames.clear();
                        //here is the part where the bluetooth adapter tries to find out the devices
                        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();

                        // A null set leaves the list empty.
                        if (bondedDevices != null) {
                            for (BluetoothDevice device : bondedDevices) {
                                /*
                                 * Add the bonded devices to the list backing the spinners
                                 * */
                                deviceNames.add(device.getName());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the adapter over deviceNames itself, so the spinner shows exactly the names collected
     * by queryPairedDevice. It must run after that method and before loadPrintersSettings, which
     * uses this adapter.
     */
    void populateReportSpinner() {
        mReportPrinterSpinner = findViewById(R.id.reportPrinterSpinner);
        mReportPrinterSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, deviceNames);
        mReportPrinterSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mReportPrinterSpinner.setAdapter(mReportPrinterSpinnerAdapter);
        // The chosen name is read later through getSelectedItem, in savePrintersSettings and
        // isValidSettings.
        mReportPrinterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)

                @SuppressWarnings("unused") String selectedName = deviceNames.get(pos);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });
    }

    /**
     * Same steps as populateReportSpinner, applied to the label spinner over the same deviceNames
     * list.
     */
    void populateLabelSpinner() {
        mLabelPrinterSpinner = findViewById(R.id.labelPrinterSpinner);
        mLabelPrinterSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, deviceNames);
        mLabelPrinterSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelPrinterSpinner.setAdapter(mLabelPrinterSpinnerAdapter);
        mLabelPrinterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)

                @SuppressWarnings("unused") String selectedName = deviceNames.get(pos);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });
    }

    /**
     * Replaces btPrintersSettings with the stored copy and then pushes each value into its view.
     */
    void loadPrintersSettings() {
        btPrintersSettings = BtPrintersSettings.loadBtPrintersSettings(this);

        mReportPrinterSwitch.setChecked(btPrintersSettings.isReportPrinterEnabled);
        // getPosition looks the stored name up in the paired-device list by string equality.
        mReportPrinterSpinner.setSelection(mReportPrinterSpinnerAdapter.getPosition(btPrintersSettings.reportPrinterName));
        EditText editText = findViewById(R.id.reportPrinterResolution);
        // Numbers are shown as plain decimal text; for example, 203 becomes "203".
        editText.setText(Integer.toString(btPrintersSettings.reportPrinterResolution));
        editText = findViewById(R.id.reportPrinterPaperWidth);
        editText.setText(Integer.toString(btPrintersSettings.reportPrinterPaperWidth));

        mLabelPrinterSwitch.setChecked(btPrintersSettings.isLabelPrinterEnabled);
        mLabelPrinterSpinner.setSelection(mLabelPrinterSpinnerAdapter.getPosition(btPrintersSettings.labelPrinterName));
        editText = findViewById(R.id.labelPrinterResolution);
        editText.setText(Integer.toString(btPrintersSettings.labelPrinterResolution));
        editText = findViewById(R.id.labelPrinterLabelWidth);
        editText.setText(Integer.toString(btPrintersSettings.labelPrinterLabelWidth));
        editText = findViewById(R.id.labelPrinterSpeed);
        editText.setText(Integer.toString(btPrintersSettings.labelPrinterSpeedDpi));
        editText = findViewById(R.id.labelPrinterLabelHeight);
        editText.setText(Integer.toString(btPrintersSettings.labelPrinterLabelHeight));
    }

    /**
     * Reads names and numbers from the views into btPrintersSettings and stores the object. The
     * enabled flags are already set by the switch listeners.
     */
    void savePrintersSettings() {
        Object reportSpinnerItemObj = mReportPrinterSpinner.getSelectedItem();
        // Reset first, so an empty spinner stores "" rather than the previously loaded name.
        btPrintersSettings.reportPrinterName = "";
        if (reportSpinnerItemObj != null) {
            btPrintersSettings.reportPrinterName = reportSpinnerItemObj.toString();
        }

        EditText editText = findViewById(R.id.reportPrinterResolution);
        // A numeric field that is empty or not an integer keeps the value loaded for it.
        try { btPrintersSettings.reportPrinterResolution = Integer.parseInt(editText.getText().toString()); } catch (NumberFormatException ignored) { }
        editText = findViewById(R.id.reportPrinterPaperWidth);
        // For example, a cleared field ("") or "80mm" throws, and the earlier value of 80 stays.
        try { btPrintersSettings.reportPrinterPaperWidth = Integer.parseInt(editText.getText().toString()); } catch (NumberFormatException ignored) { }

        btPrintersSettings.labelPrinterName = "";
        Object labelSpinnerItemObj = mLabelPrinterSpinner.getSelectedItem();
        if (labelSpinnerItemObj != null) {
            btPrintersSettings.labelPrinterName = labelSpinnerItemObj.toString();
        }

        editText = findViewById(R.id.labelPrinterResolution);
        try { btPrintersSettings.labelPrinterResolution = Integer.parseInt(editText.getText().toString()); } catch (NumberFormatException ignored) { }
        editText = findViewById(R.id.labelPrinterLabelWidth);
        try { btPrintersSettings.labelPrinterLabelWidth = Integer.parseInt(editText.getText().toString()); } catch (NumberFormatException ignored) { }
        editText = findViewById(R.id.labelPrinterSpeed);
        try { btPrintersSettings.labelPrinterSpeedDpi = Integer.parseInt(editText.getText().toString()); } catch (NumberFormatException ignored) { }
        editText = findViewById(R.id.labelPrinterLabelHeight);
        try { btPrintersSettings.labelPrinterLabelHeight = Integer.parseInt(editText.getText().toString()); } catch (NumberFormatException ignored) { }

        // Nothing is persisted until this call, which is made from onBackPressed after validation.
        BtPrintersSettings.saveBtPrintersSettings(this, btPrintersSettings);
    }

    /**
     * The order matters. The views must be found before the spinners are filled, and deviceNames
     * must be filled before the adapters are built. Loading comes last because it sets switches,
     * spinner selections and text fields that the earlier steps create.
     */
    void initGUI() {
        initReportPrinterGUI();
        initLabelPrinterGUI();
        initHelpIcons();
        queryPairedDevice();
        populateReportSpinner();
        populateLabelSpinner();
        loadPrintersSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_printers_settings);
        initGUI();
    }

    public void openHelpConfigureReportPrinter() {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/vrsBrxBsesk"));
        BluetoothPrintersSettingsActivity.this.startActivity(browse);
    }

    public void openHelpConfigureLabelPrinter() {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/88tdYLYVsuw"));
        BluetoothPrintersSettingsActivity.this.startActivity(browse);
    }

    /**
     * Checks the views, not the saved names. Each enabled printer's spinner must have a selected
     * item with non-empty text. A disabled printer is not checked, so both switches off is valid.
     * A printer enabled while no devices are listed gives a null item and makes the result false.
     */
    boolean isValidSettings() {
        boolean isValidSettings = true;

        if (btPrintersSettings.isReportPrinterEnabled) {
            Object spinnerItemObj = mReportPrinterSpinner.getSelectedItem();
            if (spinnerItemObj == null) {
                isValidSettings = false;
            } else {
                if (spinnerItemObj.toString().isEmpty()) {
                    isValidSettings = false;
                }
            }
        }

        if (btPrintersSettings.isLabelPrinterEnabled) {
            Object spinnerItemObj = mLabelPrinterSpinner.getSelectedItem();
            if (spinnerItemObj == null) {
                isValidSettings = false;
            } else {
                if (spinnerItemObj.toString().isEmpty()) {
                    isValidSettings = false;
                }
            }
        }

        return isValidSettings;
    }

    /**
     * Shows a one-button dialog whose OK handler does nothing, so the dialog just closes and the
     * user stays on this screen.
     */
    void errorMsgPrinterIsNotSelected(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.SelectBtPrinterError))
                .setPositiveButton(context.getString(R.string.Ok), (dialog, id) -> {});
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Validation comes before saving, so an invalid selection is not written and the screen
        // stays open.
        if (isValidSettings()) {
            savePrintersSettings();
            super.onBackPressed();
        } else {
            errorMsgPrinterIsNotSelected(this);
        }
    }

}
