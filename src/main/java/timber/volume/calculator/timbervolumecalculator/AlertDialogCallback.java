package timber.volume.calculator.timbervolumecalculator;

/**
 * Callback for the tag and comment dialogs of MainActivity. T is the type of the log tag.
 */
public interface AlertDialogCallback<T> {

    /**
     * Called when a log tag has been entered in the tag dialog.
     */
    void alertDialogCallback_addTag(T tag, Boolean isSpeechEntry);

    /**
     * Called when the comment dialog is confirmed with Add.
     */
    void alertDialogCallback_addComment(T tag, String comment, Boolean isSpeechEntry);
}
