/*
 * Drives voice input for MainActivity. An Android SpeechRecognizer listens, and each result list
 * goes to onSpeechCommand. That method tries every candidate first as a number typed into the
 * focused field, then as a named command. Listening restarts after results and after no-match or
 * timeout errors. A TextToSpeech engine, created along with the recognizer, reads replies aloud;
 * its start callback halts the recognizer and its done and error callbacks restart it while
 * listening is switched on. initSpeechGUI must run before any recognizer callback or GUI method,
 * since they use the view fields it sets.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import timber.volume.calculator.timbervolumecalculator.MainActivity;
import timber.volume.calculator.timbervolumecalculator.R;

/**
 * Provides speech recognition functionalities to MainActivity
 */
public class SpeechHandler
{
    /**
     * Package-visible link to the owning activity; every view lookup, preference read, field entry
     * and command call goes through it.
     */
    MainActivity mActivity;
    private TextView mSpeechTextView;		// Error/response dsiplay messages TextView
    private ImageButton mSpeechButton;
    /**
     * Static, so one recognizer is shared by every SpeechHandler. initSpeechRecognition reuses it
     * while set, and suspendListening destroys and clears it so the next init creates a new one.
     */
    private static SpeechRecognizer mSpeechRecognizer;

    /**
     * Built lazily by recognizeSpeechDirectly and cleared by suspendListening; the restart paths
     * in the recognition listener act only while it is non-null, so after a suspension listening
     * stays off until recognizeSpeechDirectly runs again.
     */
    private Intent mSpeechRecognizerIntent = null;
    /**
     * Both start false; mIsSpeechRecognizerOn changes only in the button handler, and
     * mIsTextToSpeech_speaking only in the utterance callbacks.
     */
    private Boolean mIsSpeechRecognizerOn,mIsTextToSpeech_speaking;

    public SpeechHandler( MainActivity activity)
    {
        mIsSpeechRecognizerOn = mIsTextToSpeech_speaking = false;
        mActivity = activity;               // Get reference to to calling Activity
        // Null marks the engine as not yet built, which is the only state in which
        // initTextToSpeech creates one.
        mTextToSpeech = null;
    }

    public void initIfEnabled()
    {
        // The recognizer and TTS engine are built only when the speech preference holds one of the
        // two enabled values.
        if ( isSpeechRecognizerEnabled() )
            initSpeechRecognition();
    }

    //region Play sound
    public final void playNotification_success() {
        // Each call creates its own player and releases it on completion, so overlapping sounds
        // each get a player and none is left open.
        MediaPlayer mp = MediaPlayer.create(mActivity.getApplicationContext(), R.raw.multimedia_button_click_020);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    /**
     * Same create, play and release-on-completion pattern as the success sound, with the deletion
     * tone.
     */
    public final void playNotification_deleted() {
        MediaPlayer mp = MediaPlayer.create(mActivity.getApplicationContext(), R.raw.app_alert_tone_remove_delete_001);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    public final void playNotification_error()    {
        // Each call builds a new generator at full volume (100 on a 0 to 100 scale), plays a
        // 200 ms tone and releases the generator when the tone is over.
        ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM,100);
        toneGen.startTone(94, 200);
        // Release is posted rather than called now, since releasing at once would cut the tone
        // short.
        new Handler(mActivity.getMainLooper()).postDelayed(toneGen::release, 200);
    }

    /**
     * Plays the error tone, so a generic notification sounds the same as an error.
     */
    public final void playNotification()    {
        playNotification_error();
    }
    //endregion

    //region Speech system
    final boolean onSpeechCommand( ArrayList<String> commandList)
    {
        // Candidates come ordered by the recognizer; once one is accepted the rest are skipped.
        // Example: for ["4.5", "four point five"] the first parses, is entered into the focused
        // field, and the second is never tried as a command.
        Boolean bRecognized;

        bRecognized = false;
        // Holds the accepted candidate for display; stays empty when nothing is accepted.
        String stringValue = "";
        for ( String command : commandList )        // Potential recognized speech commands
            if ( !bRecognized )
            {
                // Process as a number
                try {
                    // Parsed only as a test: the value is discarded and the untrimmed text is
                    // passed on. A parse failure lands in the outer catch and falls through to
                    // command handling.
                    Double.parseDouble( command.trim());

                    // Number recognized,  mimic a button entry (using calculator buttons as reference)
                    try {
                        // Set before the activity calls, so a NumberFormatException raised inside
                        // them is swallowed by the inner catch and the candidate still counts as
                        // accepted.
                        bRecognized = true;
                        stringValue = command;
                        MainActivity.FocusedButton focusedbuttonlocationID = mActivity.focusedButton();

                        mActivity.buttonValueSet( focusedbuttonlocationID, command);       // Add number to Focused text box
                        // Recalculates with the new value first, so the activity's decision to
                        // append a volume to its list sees the updated result.
                        mActivity.calculate();
                        if ( mActivity.isAddVolumeToList( focusedbuttonlocationID ) )
                            mActivity.addToList( mActivity.getApplicationContext(), true);

                        // Focus moves only after the value is stored and calculated, so the next
                        // spoken number fills the following field.
                        MainActivity.FocusedButton nextfocusedbuttonlocationID = mActivity.nextButtonGet(focusedbuttonlocationID);
                        mActivity.focusButton( nextfocusedbuttonlocationID);             // Move focus to next element
                    }
                    catch (java.lang.NumberFormatException ex) {};

                } catch(NumberFormatException e){};

                // Not a number, process as a speech command
                if ( !bRecognized )
                {
                    // Reached only when the number path did not accept this candidate;
                    // executeCommand reports whether the activity handled the phrase.
                    bRecognized |= mActivity.executeCommand( command );
                    if ( bRecognized )
                        stringValue = command;
                }
            }

        // Store the recognized word, or the first one if not recognized
        if ( stringValue.isEmpty() )
            stringValue = commandList.get( 0 );

        // Shows the accepted text, or the top-ranked candidate when nothing matched, so the user
        // sees what was heard.
        mSpeechTextView.setText( stringValue );

        // Play error notification if speech not recognized
        if ( !bRecognized )
        {
            // An unrecognized result gets both a toast and an error sound whose player is released
            // on completion.
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.NotRecognized), Toast.LENGTH_SHORT).show();
            MediaPlayer mp = MediaPlayer.create(mActivity.getApplicationContext(), R.raw.sound_ex_machina_notification_error);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }

        // onResults in this class discards the returned flag.
        return bRecognized;
    }

     // TextToSpeech library integration
    private TextToSpeech mTextToSpeech;                     // Convert text to speech
    /**
     * Returns at once if the engine exists. Setup finishes asynchronously in onInit, so the
     * language and utterance listener are in place only after that callback reports SUCCESS.
     */
    private void initTextToSpeech()     {
        if (mTextToSpeech != null)
            return;

        mTextToSpeech = new TextToSpeech(mActivity.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Tries the device locale first and falls back to English when its voice data
                    // is missing or the language is unsupported.
                    int result = mTextToSpeech.setLanguage(Locale.getDefault());

                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        mTextToSpeech.setLanguage(Locale.ENGLISH);
                        Log.e("TTS", "The Language is not supported!");
                    } else {
                        Log.i("TTS", "Language Supported.");
                    }

                    // onStart stops the recognizer so the spoken reply is not captured as input,
                    // and onDone and onError restart it; each acts only while listening is
                    // switched on.
                    mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onDone(String utteranceId) {
                            Log.e("TTS", "onDone()");
                            mIsTextToSpeech_speaking = false;

                            // Text finished speaking, call speech recognizer
                            if ( mIsSpeechRecognizerOn )
                            {
                                // Utterance callbacks arrive on a TTS worker thread, so recognizer
                                // calls are posted to the main looper, where SpeechRecognizer must
                                // be used.
                                Handler handler = new Handler(mActivity.getMainLooper());
                                Runnable r = new Runnable() {
                                    public void run() {
                                        recognizeSpeechDirectly();
                                    }
                                };
                                handler.post(r);
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {
                            Log.e("TTS", "onError()");
                            // An error also ends the speaking state, so listening resumes just as
                            // it does after a normal finish.
                            mIsTextToSpeech_speaking = false;

                            if ( mIsSpeechRecognizerOn )
                            {
                                Handler handler = new Handler(mActivity.getMainLooper());
                                Runnable r = new Runnable() {
                                    public void run() {
                                        recognizeSpeechDirectly();
                                    }
                                };
                                handler.post(r);
                            }
                        }

                        @Override
                        public void onStart(String utteranceId) {
                            Log.e("TTS", "onStart()");
                            mIsTextToSpeech_speaking = true;

                            if ( mIsSpeechRecognizerOn )
                            {
                                Handler handler = new Handler(mActivity.getMainLooper());
                                Runnable r = new Runnable() {
                                    public void run() {
                                        // Black marks listening as paused for speech output,
                                        // unlike the gray used when it is switched off.
                                        recognizeSpeechDirectly_end( Color.BLACK);
                                    }
                                };
                                handler.post(r);
                            }
                        }
                    });

                    Log.i("TTS", "Initialization success.");
                } else {
                    Toast.makeText(mActivity.getApplicationContext(), "TTS Initialization failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public final void speak( String stringSpeechOutput)
    {
        // The utterance is tagged only when the speech-feedback mode is selected; otherwise the id
        // stays null.
        String utteranceid = null;

        if ( isSpeechRecognizer_speechFeedback() )
            utteranceid = "pauseForListening";

        // QUEUE_FLUSH drops any reply still being spoken so only the latest is heard. Needs the
        // engine built by initTextToSpeech; a failure is only logged.
        if ( mTextToSpeech.speak( stringSpeechOutput, TextToSpeech.QUEUE_FLUSH, null, utteranceid) == TextToSpeech.ERROR)
            Log.e("TTS", "Error in converting Text to Speech!");
    }

    /**
     * Shuts the text-to-speech engine down when the activity is destroyed.
     */
    public void shutdownTextToSpeech()
    {
        if (mTextToSpeech != null)
            mTextToSpeech.shutdown();
    }

    // SpeechRecognizer library integration
    public void initSpeechRecognition()
    {
        // The permission check runs on every call, even when the recognizer already exists and the
        // method returns next.
        mActivity.checkForVoicePermission();    // Check and ask for microphone permission

        if (mSpeechRecognizer != null)
            return;

        // The TTS engine is created only on this path, so speak works only after it has run.
        initTextToSpeech();

        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mActivity);
        mSpeechRecognizer.setRecognitionListener(new RecognitionListener()
        {
            @Override
            public void onRmsChanged(float rmsdB){}

            @Override
            public void onResults(Bundle results)
            {
                // A missing list skips command handling, but listening still restarts below.
                ArrayList<String> commandList = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);       // Get list of recognized commands

                if ( commandList != null )
                    onSpeechCommand( commandList );

                // Restarts listening for the next utterance unless suspendListening has cleared
                // the recognizer or the intent.
                if (mSpeechRecognizer != null && mSpeechRecognizerIntent != null) {
                    mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                }
            }

            @Override
            public void onReadyForSpeech(Bundle bundle) {
                // Green means ready or waiting for speech; blue, set next, means speech is being
                // heard.
                mSpeechButton.getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onBeginningOfSpeech() {
                mSpeechButton.getBackground().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
            }

            @Override
         	public void onEndOfSpeech() {
                mSpeechButton.getBackground().setColorFilter( Color.GREEN, PorterDuff.Mode.SRC_ATOP);
           	}

			@Override
			public void onError(int errorCode) {
                // Client errors tint the button gray like the off state; every other error tints
                // it red, and server errors also show a no-connection toast.
                if ( errorCode == SpeechRecognizer.ERROR_CLIENT)
                {
                    mSpeechButton.getBackground().setColorFilter( Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
                else
                {
                    if ( errorCode == SpeechRecognizer.ERROR_SERVER)
                    {
                        Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.Error_NoDataConnection), Toast.LENGTH_LONG).show();
                        mSpeechButton.getBackground().setColorFilter( Color.RED, PorterDuff.Mode.SRC_ATOP);
                    }
                    else
                        mSpeechButton.getBackground().setColorFilter( Color.RED, PorterDuff.Mode.SRC_ATOP);
                }

                // Only no-match and speech timeout restart listening; other errors leave the
                // recognizer idle until the button or a TTS callback starts it again.
                if ( (errorCode == SpeechRecognizer.ERROR_NO_MATCH)
                || (errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT ))
                {
                    // Pause briefly, then restart speech recognizer
                    try {
                        // Blocks the thread delivering this callback for 200 ms before restarting.
                        Thread.sleep(200);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    if ( mSpeechRecognizer != null && mSpeechRecognizerIntent != null)
                    {
                        Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.Listening), Toast.LENGTH_SHORT).show();
                        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                    }
                }
			}

            @Override
            public void onPartialResults(Bundle partialResults) {}
            @Override
            public void onEvent(int eventType, Bundle params){}
            @Override
            public void onBufferReceived(byte[] buffer) {}
        });
    }

    public void initSpeechGUI()
    {
        // Both views come from the activity layout; the button starts gray, the same tint used for
        // the off state.
        mSpeechTextView = (TextView) mActivity.findViewById(R.id.textView_speech);
        mSpeechButton = (ImageButton) mActivity.findViewById( R.id.voiceButton);
        mSpeechButton.getBackground().setColorFilter( Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    }

    // Recognize speech asynchronously using the Android SpeechRecognizer service
    void recognizeSpeechDirectly()
    {
        // Built once and reused with the free-form model and the device language tag; because
        // suspendListening clears it, the locale is read again on the next start.
        if (mSpeechRecognizerIntent == null) {
            mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        }

        // Does nothing when no recognizer exists, such as before initSpeechRecognition or after
        // suspendListening.
        if (mSpeechRecognizer != null)
            mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
    }

    void recognizeSpeechDirectly_end( int colorfilter)
    {
        // Clears the shown text, cancels and stops the current session, then tints the button with
        // the caller's color: gray for off, black while TTS speaks.
        mSpeechTextView.setText("");
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.cancel();
            mSpeechRecognizer.stopListening();
        }
        mSpeechButton.getBackground().setColorFilter( colorfilter, PorterDuff.Mode.SRC_ATOP);
    }

    public void suspendListening()
    {
        recognizeSpeechDirectly_end( Color.GRAY);           // Shut off speech listener
        // The recognizer is destroyed, and clearing both references forces a fresh recognizer on
        // the next init. mIsSpeechRecognizerOn is left unchanged.
        if (mSpeechRecognizer != null)
            mSpeechRecognizer.destroy();
        mSpeechRecognizer = null;
        mSpeechRecognizerIntent = null;
    }

    /* Start/stop speech reconginion upon button press On/Off (start/stop) */
    public void startStop_speechListeningOnClick()
    {
        // Turning off ends listening at once. Turning on starts it only if TTS is silent;
        // otherwise the utterance's done or error callback starts it.
        if (mIsSpeechRecognizerOn)
        {
            mIsSpeechRecognizerOn = false;
            recognizeSpeechDirectly_end( Color.GRAY);           // On/Off state change
        }
        else
        {
            mIsSpeechRecognizerOn = true;

            if ( !mIsTextToSpeech_speaking )
            {
                recognizeSpeechDirectly();
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.Listening), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the preference on every call; both the plain enabled value and the speech-feedback
     * value count as enabled, and a missing key yields the empty default.
     */
    public Boolean isSpeechRecognizerEnabled() {
        Context context = mActivity.getBaseContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String keySpeechrecognitionResult = sharedPref.getString(mActivity.getString(R.string.key_speech_recognition), "");

        if ( keySpeechrecognitionResult.equals( mActivity.getString( R.string.key_enabled) ))
            return true;

        if ( keySpeechrecognitionResult.equals( mActivity.getString( R.string.key_enabled_speech_feedback) ))
            return true;

        return false;
    }

    /**
     * True only for the speech-feedback value, one of the two values isSpeechRecognizerEnabled
     * accepts.
     */
    public Boolean isSpeechRecognizer_speechFeedback() {
        Context context = mActivity.getBaseContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String keySpeechrecognitionResult = sharedPref.getString(mActivity.getString(R.string.key_speech_recognition), "");

        if ( keySpeechrecognitionResult.equals( mActivity.getString( R.string.key_enabled_speech_feedback) ))
            return true;

        return false;
    }

    /* Show/Hide speech recognition GUI elements TextView/button */
    public void updateGUI_buttons()
    {
        // Visibility follows the preference; GONE also removes the views from the layout, not just
        // from sight.
        if ( isSpeechRecognizerEnabled() )
        {
            mSpeechTextView.setVisibility(View.VISIBLE);
            mSpeechButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mSpeechTextView.setVisibility(View.GONE);
            mSpeechButton.setVisibility(View.GONE);
        }
    }


    // Returns the Message that corresponds to the SpeechRecognizer error code
    public static String getErrorText(int errorCode)
    {
        // Maps recognizer error codes to fixed English text, with a generic retry message for any
        // code not listed.
        String message;
        switch (errorCode)
        {
            case SpeechRecognizer.ERROR_AUDIO:
                message = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                message = "Client side error";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = "Network error";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = "error from server";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "No speech input";
                break;
            default:
                message = "Didn't understand, please try again.";
                break;
        }
        return message;
    }

    //endregion

}
