package timber.volume.calculator.timbervolumecalculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.MessageStorageActivity;
import timber.volume.calculator.timbervolumecalculator.Report.DirectPrint;
import timber.volume.calculator.timbervolumecalculator.Report.PricesActivity;
import timber.volume.calculator.timbervolumecalculator.Report.PricesList;
import timber.volume.calculator.timbervolumecalculator.Report.ReportInfoActivity;
import timber.volume.calculator.timbervolumecalculator.Report.TimberReport;
import timber.volume.calculator.timbervolumecalculator.Report.html.HtmlDocument;

/**
 * Main screen; this part holds the sharing, printing, report, feedback and licence actions.
 */
public class MainActivity extends AppCompatActivity implements AlertDialogCallback<String>, PurchasesUpdatedListener {

    public FirebaseAnalytics mFirebaseAnalytics;


    private boolean isReturningFrom_shareDataFile = false;
    private boolean isReturningFrom_directPrint = false;
    private boolean isReturningFrom_generate_report = false;
    private boolean isReturningFrom_statisticsActivity = false;


    VolumeCalculator m_volumeCalc = null;
    public CCSpinnerBox m_listPacket_spinner = null;
    Licences m_licences = null;

    /**
     * The list being edited. Sharing, printing and reports all read it directly.
     */
    public TimberList m_timberList = new TimberList();
    /**
     * Empty until the list has a name; shareDataFile then falls back to a timestamped one.
     */
    String m_timberList_fileName = new String();



    /**
     * Cubic feet and board feet are shared as whole numbers; every other unit gets 2 decimals.
     */
    private int decimalsForSocialShare(VolumeCalculator.VolumeUnit volumeUnit){
        switch (volumeUnit){
            case Cubic_feet:
            case Board_feet:
                return 0;
        }

        return 2;
    }





    /**
     * Builds ranges such as "length 4-6" followed by the length unit. A range collapses to a
     * single value when min equals max, so {"5","5"} gives "5". Sawn wood lists width and
     * thickness, which use the diameter unit. Other types list diameter.
     */
    private String generateMinMaxText(TimberList timberList, VolumeCalculator volumeCalc){
        String minMaxStr = getResources().getString(R.string.lengthLowercase) + " ";

        String[] arr = timberList.findMinMaxLength();
        if(arr[0].equals(arr[1])){
            minMaxStr = minMaxStr + arr[0];
        }
        else{
            minMaxStr = minMaxStr + arr[0] + "-" + arr[1];
        }
        minMaxStr = minMaxStr + volumeCalc.lengthUnits();

        minMaxStr = minMaxStr + ", ";

        if(calculationType() == VolumeCalculator.CalculationType.Sawn_wood){

            minMaxStr = minMaxStr + getResources().getString(R.string.widthLowercase) + " ";

            arr = timberList.findMinMaxWidth();
            if(arr[0].equals(arr[1])){
                minMaxStr = minMaxStr + arr[0];
            }
            else{
                minMaxStr = minMaxStr + arr[0] + "-" + arr[1];
            }

            minMaxStr = minMaxStr + volumeCalc.diameterUnits();

            minMaxStr = minMaxStr + ", ";

            minMaxStr = minMaxStr + getResources().getString(R.string.thicknessLowercase) + " ";

            arr = timberList.findMinMaxThickness();
            if(arr[0].equals(arr[1])){
                minMaxStr = minMaxStr + arr[0];
            }
            else{
                minMaxStr = minMaxStr + arr[0] + "-" + arr[1];
            }

            minMaxStr = minMaxStr + volumeCalc.diameterUnits();



        }
        else {


            minMaxStr = minMaxStr + getResources().getString(R.string.diameterLowercase) + " ";

            arr = timberList.findMinMaxDiameter();
            if(arr[0].equals(arr[1])){
                minMaxStr = minMaxStr + arr[0];
            }
            else{
                minMaxStr = minMaxStr + arr[0] + "-" + arr[1];
            }

            minMaxStr = minMaxStr + volumeCalc.diameterUnits();

        }



        return minMaxStr;
    }








    private String generateShareOnSocialMediaText(Boolean onSale){
        // mDecimals is overridden for the whole text build, so every total and per-species sum
        // below is formatted with the social-share precision. It is put back at the end. Any
        // volume formatting added after the restore line would use the user's own setting instead.
        int decimals_store = m_volumeCalc.mDecimals;
        m_volumeCalc.mDecimals = decimalsForSocialShare(m_volumeCalc.cubicUnits());

        String sharetext = "";


        ArrayList<String> tspl = m_timberList.getTreeSpeciesList();

        if(onSale){

            sharetext = getResources().getString(R.string.TimberOnSale);
            if(tspl.size() == 1){
                sharetext = sharetext + ": " + tspl.get(0) + " ";
            }
            else{
                sharetext = sharetext + " ";
            }
            sharetext = sharetext + getTotalVolume_locale() + m_volumeCalc.cubicUnitsStr();

        }
        else{
            sharetext = getTotalVolume_locale() + m_volumeCalc.cubicUnitsStr() + " " + getResources().getString(R.string.numOfTimberLogged) + " \uD83D\uDCAA";
        }

        sharetext = sharetext + "\n";

        // With several species each gets its own sum on one line, separated by commas. With a
        // single species on sale, the name is already in the header. For friends, the name is
        // placed just before the size ranges instead.
        if(tspl.size() > 1){

            int index = 0;
            for (String tree_species : tspl){
                // default packet and no restrictions
                TimberList.PartVol partVol = m_timberList.getSumVolume(tree_species, "", VolumeCalculator.VolumeStandard.NOT_DEFINED, m_volumeCalc, false, true, true, "",true);

                if(index > 0){
                    sharetext = sharetext + ", ";
                }
                sharetext = sharetext + partVol.sum + m_volumeCalc.cubicUnitsStr() + " " + tree_species;
                index++;
            }

            sharetext = sharetext + "\n";


        }
        else if(tspl.size() == 1 && !onSale){
            sharetext = sharetext + tspl.get(0) + " ";
        }

        sharetext = sharetext + generateMinMaxText(m_timberList, m_volumeCalc);

        sharetext = sharetext + "\n";

        if(!onSale){
            sharetext = sharetext + getResources().getString(R.string.promoTextShare);
            sharetext = sharetext + "\n";
        }

        // One hashtag per species, then the timber tag and the fixed #Timberlog tag. A species
        // name containing spaces ends up split across tags.
        for (String tree_species : tspl){
            sharetext = sharetext + "#" + tree_species + " ";
        }
        sharetext = sharetext + "#" + getResources().getString(R.string.timber) + " ";
        sharetext = sharetext + "#Timberlog";

        m_volumeCalc.mDecimals = decimals_store;


        return sharetext;
    }



    private void shareOnSocialMedia(String sharetext){
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("share_on_social_media", params);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The app link is appended here, so it is in the shared intent but not in the dialog text
        // or the clipboard copy.
        sharetext += "\n\n" + "https://share-link.example/app";
        send.putExtra(Intent.EXTRA_TEXT, sharetext);


        // Opens the chooser only when some app accepts ACTION_SEND text; otherwise a toast is
        // shown instead of an exception.
        if(send.resolveActivity(getPackageManager()) != null) {
            String share_via = getResources().getString(R.string.share_via);
            startActivity(Intent.createChooser(send, share_via));
        }
        else{
            Toast.makeText(this, "No app available to share", Toast.LENGTH_SHORT).show();
        }
    }









    void _shareOnSocialMediaAsk(){

        // An empty list shows no dialog.
        if(m_timberList.m_items.isEmpty()){
            return;
        }

        final String sharetext = generateShareOnSocialMediaText(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.shareWorkOnSocialMedia));
        builder
                .setMessage(sharetext)
                .setPositiveButton(getResources().getString(R.string.copyAndShare), (dialog, which) -> {
                            // The text goes to the clipboard before the share sheet opens, so it
                            // can be pasted if the target app ignores EXTRA_TEXT.
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(getResources().getString(R.string.text), sharetext);
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(this, getResources().getString(R.string.textCopyed), Toast.LENGTH_SHORT).show();

                            shareOnSocialMedia(sharetext);

                        }
                )
                .setNegativeButton(getResources().getString(R.string.No), (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }



    void shareOnSocialMediaAsk(){

        // An empty list shows no dialog.
        if(m_timberList.m_items.isEmpty()){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String shareWithFriends = getResources().getString(R.string.shareWithFriends);

        String sellOnSocialMedia = getResources().getString(R.string.sellOnSocialMedia);
        builder.setTitle(getResources().getString(R.string.shareWorkOnSocialMedia));
        builder.setMessage(shareWithFriends);

        RadioButton rb1 = new RadioButton(this);
        rb1.setText(shareWithFriends);
        RadioButton rb2 = new RadioButton(this);
        rb2.setText(sellOnSocialMedia);

        RadioGroup rg = new RadioGroup(this);
        rg.addView(rb1);
        rg.addView(rb2);
        rb1.setChecked(true);

        builder.setView(rg);


        // A one-element array lets the button lambda read the text the radio listener last chose.
        // A plain local could not be reassigned from inside a lambda.
        final String[] sharetext = new String[1];
        sharetext[0] = generateShareOnSocialMediaText(false);
        String sharetext_friends = sharetext[0];
        // Both variants are generated once, before the dialog opens, so switching options only
        // swaps the text.
        String sharetext_onSale = generateShareOnSocialMediaText(true);


        builder
                .setPositiveButton(getResources().getString(R.string.copyAndShare), (dialog, which) -> {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.text), sharetext[0]);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(this, getResources().getString(R.string.textCopyed), Toast.LENGTH_SHORT).show();

                    shareOnSocialMedia(sharetext[0]);
                }
        )
                .setNegativeButton(getResources().getString(R.string.No), (dialog, which) -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();

        alertDialog.setMessage(sharetext[0]);
        alertDialog.show();




        // The listener is attached after rb1 was checked, so the initial selection does not fire
        // it. sharetext[0] already starts as the friends text to match.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            if(rb1.isChecked()){
                sharetext[0] = sharetext_friends;
                alertDialog.setMessage((CharSequence) sharetext_friends);
            }
            else{
                sharetext[0] = sharetext_onSale;
                alertDialog.setMessage((CharSequence) sharetext_onSale);
            }
        });




    }








    void shareDataFile(){
        // The default name uses the 12-hour "hh" field, so runs twelve hours apart on the same day
        // get the same name.
        String filename = "logs_" + new java.text.SimpleDateFormat("yyyy_MM_dd_hh_mm").format(new Date());

        // A list loaded or saved under a name reuses that name for both attached files.
        if(!m_timberList_fileName.isEmpty()){
            filename = m_timberList_fileName;
        }

        File file_xls = generateExcelFile(filename);

        String emailSubject = getResources().getString(R.string.timberLogList) + ": " + getTotalVolume_locale() + " " + m_volumeCalc.cubicUnitsStr();
        String emailBody = TimberReport.generateEmailBodyText(this, m_timberList, m_volumeCalc);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        // Nothing is shared unless the spreadsheet exists and is readable. In that case only a
        // toast is shown.
        if (file_xls.exists() && file_xls.canRead()){

            // The authority is the package name, so the FileProvider declared in the manifest must
            // use the same authority.
            Uri u = FileProvider.getUriForFile(this, getPackageName(), file_xls);


            ArrayList<Uri> uris = new ArrayList<Uri>();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            intent.putExtra(Intent.EXTRA_TEXT, emailBody);

            uris.add(u);



            File file_timberlog = new File(getFilesDir(), filename + ".timberlog");

            FileOutputStream outputStream = null;

            // A failed JSON write is only logged. The .timberlog URI is still attached below.
            try {

                outputStream = new FileOutputStream(file_timberlog);
                try{
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    String jsonStr = new Gson().toJson(m_timberList);
                    outputStream.write(jsonStr.getBytes());
                }
                finally {
                    outputStream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Uri u2 = FileProvider.getUriForFile(this, getPackageName(), file_timberlog);

            uris.add(u2);


            Bundle params = new Bundle();
            mFirebaseAnalytics.logEvent("share_log_list", params);

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            // The return flag and the ad switch are set before startActivity, so both are in place
            // when this activity pauses.
            isReturningFrom_shareDataFile = true;
            openAdsDisable();
            startActivity(intent);

        }

        else
            Toast.makeText(getApplicationContext(), "The generated file can not be read or does not exist!", Toast.LENGTH_LONG).show();


    }




    void setPrices(){
        Intent intent = new Intent(MainActivity.this, PricesActivity.class);
        startActivity(intent);
    }

    void setWoodWeights(){
        Intent intent = new Intent(this, WoodWeightsActivity.class);
        startActivity(intent);
    }


    void setSawnWood(){
        Intent intent = new Intent(this, SawnWoodActivity.class);
        startActivity(intent);
    }


    void setReportInfo(){
        Intent intent = new Intent(this, ReportInfoActivity.class);
        startActivity(intent);
    }



    void directPrint(){

        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("report_print", params);

        HtmlDocument htmlDoc = TimberReport.generateHTMLReport(this, m_timberList, m_volumeCalc);
        // A null document or null HTML string stops here, before the return flag is set. The flag
        // is only raised when printing actually starts.
        if (htmlDoc == null) return;

        String htmlReport = htmlDoc.getString();
        if (htmlReport == null) return;

        isReturningFrom_directPrint = true;
        openAdsDisable();

        DirectPrint directPrint = new DirectPrint(this);
        directPrint.doWebViewPrint(htmlReport);

    }



    void sendPrintLabelsInfo(){

        String subject = getResources().getString(R.string.app_name) + ": " + getResources().getString(R.string.printLabelOnBluetoothPrinter);
        String text = getResources().getString(R.string.interestedInPrintingLabelsEmail);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");

        String to = "support@mail.example";
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{to}); // to
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);

        try {
            startActivity(Intent.createChooser(send, getResources().getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }



    private void showPrintLabelDialog(Context context){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.printLabelOnBluetoothPrinter))
                .setMessage(getResources().getString(R.string.interestedInPrintingLabels))
                .setPositiveButton(getResources().getString(R.string.Yes), (dialog, which) -> {
                    sendPrintLabelsInfo();
                    dialog.dismiss();
                })
                .setNegativeButton(getResources().getString(R.string.No), (dialog, which) -> dialog.dismiss())
                .setNeutralButton(getResources().getString(R.string.WatchDemo), (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://video.example/demo"));
                    startActivity(intent);
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    void printOnZebraBluetoothPrinter(){
        // The packet name is sent only when the list is split into packets; otherwise it is empty.
        String packetName = isListPackets().booleanValue() ? m_listPacket_spinner.getValue() : "";
        PrintLabel printLabel = PrintLabel.create(m_timberList, this, m_volumeCalc, packetName);
        new ZebraPrinterUtil(this).print(printLabel);
    }



    void bluetoothPrintersSettings(){
        Intent intent = new Intent(this, BluetoothPrintersSettingsActivity.class);
        startActivity(intent);
    }



    void printOnBluetoothPrinter(){
        BluetoothPrinterUtil printerUtil = new BluetoothPrinterUtil(this);
        BluetoothPrinterUtil.PrintData printData = printerUtil.new PrintData();
        printData.timberList = m_timberList;
        printData.volumeCalculator = m_volumeCalc;
        printData.calculationType = calculationType();
        printData.pricesList = PricesList.loadFromSharedPreferences(this);
        printData.isPricesOnAssortiment = PricesList.isPricesOn_assortiments(this);
        printData.isPricesOnSpeciesQuality = PricesList.isPricesOn_speciesQualityBasic(this);
        // Without a valid professional licence the printout is marked as demo.
        printData.isDemo = !m_licences.isValidProfessionalLicence();
        // packetName is set only in packet mode and otherwise keeps its default.
        if(isListPackets()){
            printData.packetName = m_listPacket_spinner.getValue();
        }
        printerUtil.printTimberList(printData);
    }




    void directPrint_old(){

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);

        try {

            DocumentBuilder builder = factory.newDocumentBuilder();

            Document document = builder.newDocument();

            Element htmlElement = document.createElement("html");
            Element bodyElement = document.createElement("body");
            htmlElement.appendChild(bodyElement);
            document.appendChild(htmlElement);


            Element e = document.createElement("h1");
            e.setTextContent("Heading 1 tekst!");
            bodyElement.appendChild(e);

            Element table = document.createElement("table");
            bodyElement.appendChild(table);

            Element tableRow = document.createElement("tr");
            table.appendChild(tableRow);

            Element td = document.createElement("td");
            td.setTextContent("stolpec 1");
            tableRow.appendChild(td);

            td = document.createElement("td");
            td.setTextContent("stolpec 2");
            tableRow.appendChild(td);


        } catch (ParserConfigurationException err) {
            err.printStackTrace();
        }


        DirectPrint directPrint = new DirectPrint(this);
        directPrint.doWebViewPrint("");

    }




    void generate_report(){

        // Always writes to the same "temp" name, so each report replaces the previous file.
        File file_xls = generateExcelFile("temp");

        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("open_report", params);

        Uri xls_uri = FileProvider.getUriForFile(this, getPackageName(), file_xls);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(xls_uri, "application/vnd.ms-excel");
        // Grants the viewer app temporary read access to the FileProvider URI. Without it, the
        // viewer cannot open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The flag stays set even when no viewer is found and the download dialog is shown
        // instead.
        isReturningFrom_generate_report = true;
        openAdsDisable();

        try{
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {

            // No application to view, ask to download one
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.noExcelProgram));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.Ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            downloadExcelApp();
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();

        }

    }


    /**
     * Static so callers other than this activity can open a mail chooser with the app name as the
     * subject.
     */
    public static void sendEmail(String toEmail, String text, Context context ){

        String title = context.getResources().getString(R.string.app_name);

        Intent send = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the chooser to email apps. A missing mail app is silently ignored
        // in the catch below.
        send.setType("message/rfc822");

        send.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail}); // to
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);

        try {
            context.startActivity(Intent.createChooser(send, context.getResources().getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }


    void sendfeedback(){

        String title = getResources().getString(R.string.app_name) + ": " + getResources().getString(R.string.feedbackImproveApp);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");

        String to = "support@mail.example";
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{to}); // to
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedbackEmailText));

        try {
            startActivity(Intent.createChooser(send, getResources().getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }



    void sendEmailConnectAPI(){
        String str = getResources().getString(R.string.timberlogApiTextMail);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");

        String to = "support@mail.example";
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{to}); // to
        send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, str);




        try {
            startActivity(Intent.createChooser(send, getResources().getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }



    /**
     * The button labels are swapped against their roles: the positive button reads No and the
     * negative button reads Yes, so BUTTON_NEGATIVE is the branch that sends the email. Keep the
     * labels and the switch cases in step when changing either.
     */
    void askConnectAPI(){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_NEGATIVE:
                        //Yes button clicked
                        sendEmailConnectAPI();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                }
            }
        };

        View view = findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getResources().getString(R.string.connectTimberlogWithApp))
                .setMessage(getResources().getString(R.string.connectTimberlogText))
                .setPositiveButton(getResources().getString(R.string.No), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.Yes), dialogClickListener)
                .show();

    }




    void improveTranslations(){

        String subject = getResources().getString(R.string.app_name) + ": " + getResources().getString(R.string.improve_translation);
        String text = getResources().getString(R.string.improve_translation_mail_text);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");

        String to = "support@mail.example";
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{to}); // to
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);




        try {
            startActivity(Intent.createChooser(send, getResources().getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException ex) {
        }

    }



    public void openHelpActivity(){
        Intent intent = new Intent(MainActivity.this, HelpActivity.class);
        startActivity(intent);
    }



    public void openStatisticsActivity(){
        isReturningFrom_statisticsActivity = true;
        openAdsDisable();
        Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
        startActivity(intent);
    }


/**
 * Builds the query value for the licences page. For a null ANDROID_ID and system language "en",
 * the plain string is "<md5>;;<valid_till>;197;;en" before Base64 encoding.
 */
static String generateWebParams(Activity activity) {

    @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(activity.getContentResolver(),
            Settings.Secure.ANDROID_ID);

    if(android_id == null){
        android_id = "";
    }

    // Resources.getSystem() gives the device language, not any locale the app applies to its own
    // resources.
    String sys_lang = Resources.getSystem().getConfiguration().locale.getLanguage();

    // android_id;valid_till;app_version_code;;sys_lang
    String str = ";" + android_id;
    str += ";" + LicencesActivity.getValidProffesionlLicence_date(activity);
    int app_version_code = 197;

    str += ";" + app_version_code;
    str += ";;" + sys_lang;

    // The MD5 is taken over the finished field string plus the salt, and the hex digest is
    // prefixed to that string. Any field has to be in place before this line, or it falls outside
    // the checksum.
    String chksum = Licences.getMd5(str + "CHECKSUM_SALT_PLACEHOLDER");
    str = chksum + str;

    byte[] data = new byte[0];
    try {
        // UTF-8 is always supported, so the catch branch does not run in practice. If it did, data
        // would stay empty and the encoded value would be an empty string.
        data = str.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
    // Base64.DEFAULT wraps output into lines and ends it with a newline. The result is placed into
    // the URL exactly as returned.
    String base64 = Base64.encodeToString(data, Base64.DEFAULT);

    return base64;
}

    /**
     * A missing browser is reported with a toast instead of an exception.
     */
    public static void openLicencesWebpage(Activity activity, Licences licences) {
        String  url = "https://licences.example/pp/index.php?p=" + generateWebParams(activity);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(browserIntent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "There are is no web browser applications installed.", Toast.LENGTH_LONG).show();
        }

    }



    public void openLicencesActivity(){

        openLicencesActivity(this);

    }

    public static void openLicencesActivity(Activity activity){

        Intent intent = new Intent(activity, LicencesActivity.class);
        activity.startActivity(intent);

    }


    public void openNotificationsActivity(){

        Intent intent = new Intent(this, MessageStorageActivity.class);
        startActivity(intent);

    }


    /**
     * Static so any activity can offer the upgrade. Only Yes opens the licences screen; No just
     * closes the dialog.
     */
    public static void ask_to_get_professionVersion(Activity activity){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        MainActivity.openLicencesActivity(activity);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };



        String msg = activity.getResources().getString(R.string.AskGetProfessionalVersion);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg)
                .setPositiveButton(activity.getResources().getString(R.string.Yes), dialogClickListener)
                .setNegativeButton(activity.getResources().getString(R.string.No), dialogClickListener)
                .show();

    }



    /**
     * Returns false instead of throwing when no activity can handle the intent.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

}
