package timber.volume.calculator.timbervolumecalculator.Report;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Collection;
import java.util.Vector;

import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;

/*
    The Header_and_Treatments contains information about different types of users.
    With this Header_and_Treatments class one can retrieve the specific information Report user.

    The Header_and_Treatments is a vector of Info classes.
    Each Info is unique, the Info contains a string called name. Name contains the user name.
    The Info also contains a string called Info. This string contains the information for this user.

    This class handles the following:
    1. User selects user with spinner box.
    2. User edits information field. Information field changes are saved to the Info class which is connected
        to the spinner.
    3. User add an new user, create new Info.
    4. User selects empty spinner selector, the information field is hidden and the display is empty.
    5. User saves this header - treatment list with all infos.

    This list of Infos is stored in the Shared Preferences of calculator.

*/

public class HeaderManagerHandler implements CCSpinnerBox.SpinnerBoxI
{
    /*
        Reference to the information field. The information field is an EditLine for text.
     */
    private EditText mEditText_infoField;
    /*
        Reference to the spinner Box.
     */
    private CCSpinnerBox mCcSpinnerBox;
    /*
        Shared preferences key under which this HeaderManager is stored as json.
     */
    private String mJsonName;
    /*
        The acitivity
     */
    private Activity mActivity;
    /*
        Ref to the HeaderManager, load and saved with json.
     */
    public HeaderManager headerManager;
    /*
        HeaderManagerHandler handles changes of the actions in the spinner box.
        Name of the Report is the reference name for the spinner box and the Info class.
     */
    public HeaderManagerHandler( EditText editText_infoField, CCSpinnerBox ccSpinnerBox, Activity activity, String shred_prefs_name )
    {
        // mActivity must be set before loadHeaderManager, which reads the default shared
        // preferences through it.
        mActivity = activity;
        mCcSpinnerBox = ccSpinnerBox;
        mJsonName = shred_prefs_name;
        mEditText_infoField = editText_infoField;
        // Loaded before the text watcher below is attached, because the watcher writes straight
        // into headerManager.
        headerManager = loadHeaderManager( shred_prefs_name );
        /*
            If text in editText is changed it must be stored in Info.
            No information is stored while no spinner element is selected.
        */
        mEditText_infoField.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
            }

            @Override
            public void afterTextChanged( Editable s )
            {
                // User changed text, copy it to Report information.
                // The Report information class is the class pointed by string key in spinner.
                // It must be a selected spinner attribute, not an empty one.

                if ( mCcSpinnerBox.getPosition() != -1 )
                {
                    // Reached only while a spinner element is selected; its current value is the
                    // name of the Info that receives the text.
                    String key = mCcSpinnerBox.getValue();
                    String infoText = mEditText_infoField.getText().toString();

                    Info info = headerManager.getInfo( key );
                    // Text typed for a name with no Info yet creates that Info, so the first edit
                    // is kept too.
                    if ( info == null )
                    {
                        // Info does not exist, create a new info.
                        Info new_info = new Info( key, infoText );
                        headerManager.mVectorOfInfos.add( new_info );

                    }
                    else
                    {
                        // Existing info, update its description.
                        info.mDescription = infoText;
                    }

                }
            }
        });
    }
    /*
        Callback function when user changes spinner elements.
     */
    @Override
    public void onSet( String value, CCSpinnerBox.SpinnerActionType type, int position )
    {
        // The setText calls below fire the text watcher, which copies the field back into the Info
        // of the spinner's current value, or creates that Info if missing. Changes here stay in
        // memory until saveHeaderManager.
        switch ( type )
        {
            case SelectedElement:
                // User selected the element.

                // Find Report element with selected key.

                Info info = headerManager.getInfo( value );

                // If Report exists, set Report information into EdiText Report information.
                mEditText_infoField.setVisibility( View.VISIBLE );
                if ( info != null )
                {
                    mEditText_infoField.setText( info.mDescription );
                }
                else
                {
                    mEditText_infoField.setText( "" );
                }

                break;

            case Empty:
                // Empty is selected.
                mEditText_infoField.setText( "" );
                // Cleared before hiding so no old description stays in the field; the watcher
                // stores it only if the spinner position is not -1.
                mEditText_infoField.setVisibility( View.GONE );
                break;

            case Add:
                // Report name does not exist in information class, for this key. Create a new Info.
                Info new_info = new Info( value, "" );
                headerManager.mVectorOfInfos.add( new_info );
                // Put focus into EditText
                mEditText_infoField.setVisibility( View.VISIBLE );
                mEditText_infoField.setText( "" );
                // Focus goes to the empty field so the description for the new name can be typed
                // at once.
                mEditText_infoField.requestFocus();
                break;

            case Remove:
                /*
                    Remove an existing Info from Header_and_Treatments
                    A selected Info Report name pressent as value.
                 */

                // Find Report and Remove Report if found.
                Info infoRemove = headerManager.getInfo( value );

                // Only the first Info with this name is removed; an unknown name changes nothing.
                if ( infoRemove != null )
                    headerManager.mVectorOfInfos.remove( infoRemove );
                break;
        }
    }
    /*
        This class contains a list of different Info classes.
        The string 'name' in Info is a unique key for Info.
     */
    class HeaderManager
    {
        /**
         * Gson saves and restores this field under its field name, so renaming it loses previously
         * stored lists.
         */
        public Collection<Info> mVectorOfInfos;
        public HeaderManager()
        {
            mVectorOfInfos = new Vector<>();
        }
        /*
            Returns the Info with the given name, or null if there is none.
         */
        public Info getInfo( String name )
        {
            Info taget_info = null;
            // Linear scan: the first exact, case-sensitive match wins; no match returns null.
            for ( Info n: mVectorOfInfos )
            {
                // compareTo throws NullPointerException if name or an Info's mName is null.
                if ( n.mName.compareTo( name ) == 0 )
                {
                    taget_info = n;
                    break;
                }
            }

            return  taget_info;
        }

    }

    /*
        This class contains information about different Report.
        There is a unique name, and Report information. It is used to print information in report.
    */
    public class Info
    {
        /**
         * Gson stores these under their field names; renaming them breaks saved data.
         */
        String mName;
        String mDescription;

        public Info( String name, String description )
        {
            mName = name;
            mDescription = description;
        }
    }


    /**
     * Never returns null: a missing key yields "", which Gson parses to null, and malformed json
     * is caught; both give an empty HeaderManager.
     */
    public HeaderManager loadHeaderManager( String shread_prefss_name )
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( mActivity );

        String str_prefs = settings.getString( shread_prefss_name, "");

        Gson gson = new Gson();

        HeaderManager headerManager = null;
        try
        {
            headerManager = gson.fromJson( str_prefs, HeaderManager.class);
        }
        catch (IllegalStateException | JsonSyntaxException e)
        {
            //nothing to do, the string wrong format, better is to start the json from scratch
        }

        if( headerManager == null )
        {
            headerManager = new HeaderManager();
        }

        return headerManager;
    }

    /**
     * The only place the list is persisted; apply() writes in the background and returns at once.
     */
    public void saveHeaderManager()
    {
        Gson gson = new Gson();
        String json = gson.toJson( headerManager );
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( mActivity );
        settings.edit().putString( mJsonName, json).apply();
    }
}
