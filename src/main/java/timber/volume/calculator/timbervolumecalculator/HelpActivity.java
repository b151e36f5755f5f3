/*
 * Shows the help layout and sets its standard-name label to the cylindrical string and the
 * log-rule standard string, joined by one space.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        TextView text = findViewById(R.id.standardName);

        text.setText(getString(R.string.cylindrical) + " " + getString(R.string.LogRuleStandard));
    }
}
