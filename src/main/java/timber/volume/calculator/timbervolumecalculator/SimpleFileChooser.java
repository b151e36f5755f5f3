/*
 * Shows a full-screen Dialog holding a ListView of one directory's readable subdirectories and
 * readable files, and lets the user walk the tree by tapping entries. Each tap goes through
 * getChosenFile, which resolves the row text against currentPath. A directory re-enters refresh,
 * which rebuilds the list and title, while a file goes to the listener and closes the dialog. The
 * constructor lists rootPath at once, so setExtension called afterwards only affects listings made
 * by later refreshes. setFileListener returns the chooser so calls can be chained before
 * showDialog.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class SimpleFileChooser{

    /**
     * Directory at which the ".." row is left out, so navigation cannot climb above it; refresh
     * compares it by absolute path.
     */
    private File MaxRootPath;
    private File currentPath;
    /**
     * When true, files are sorted newest first by modification time; directories are sorted by
     * name in every case.
     */
    private Boolean mIsSortingByDate = true;

    private ListView list;
    private Dialog dialog;

    private final Activity activity;
    private String extension = null;
    private FileSelectedListener fileListener;

    public interface FileSelectedListener{
        void fileSelected(File file);
    }


    public SimpleFileChooser(Activity activity, File rootPath, File maxRootPath){

        this.activity = activity;

        dialog = new Dialog(this.activity);
        list = new ListView(this.activity);

        MaxRootPath = maxRootPath;

        // Rows hold names only, so the tapped text is turned back into a File relative to
        // currentPath before deciding whether to descend or select.
        list.setOnItemClickListener((parent, view, which, id) -> {

            String fileChosen = (String) list.getItemAtPosition(which);
            File chosenFile = getChosenFile(fileChosen);
            if(chosenFile.isDirectory()){
                refresh(chosenFile);
            }
            else{
                // Without a listener the selection is dropped, but the dialog still closes.
                if(fileListener!= null)
                    fileListener.fileSelected(chosenFile);
                dialog.dismiss();
            }
        });

        dialog.setContentView(list);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refresh(rootPath);
    }

    public void setExtension(String extension){
        // Lower-cased once here so refresh can compare it against lower-cased file names; e.g.
        // ".CSV" matches "data.csv". With null, every readable file is shown.
        this.extension = extension == null ? null : extension.toLowerCase();
    }

    public void showDialog(){
        dialog.show();
    }

    private void refresh(File path){
        this.currentPath = path;
        // A missing path leaves the previous list and title in place, although currentPath already
        // points at it.
        if(path.exists()){
            File[] directories = path.listFiles(new FileFilter(){
                @Override
                public boolean accept(File file){
                    return file.isDirectory() && file.canRead();
                }
            });

            File[] files = path.listFiles(new FileFilter(){
                @Override
                public boolean accept(File file){
                    if (!file.isDirectory()){
                        if (!file.canRead())
                            return false;
                        else
                            return extension == null ? true : file.getName().toLowerCase().endsWith(extension);
                    }
                    else{
                        return false;
                    }
                }
            });

            // Sorts by File's natural order, which compares path names.
            Arrays.sort(directories);

            // Comparing b before a puts the larger lastModified value first.
            if (mIsSortingByDate == true)
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            else
                Arrays.sort(files);

            int i = 0;
            String[] fileList;
            // The array is sized exactly, with one extra slot for ".." only when a parent exists
            // and the path is not MaxRootPath. E.g. 2 directories and 3 files below the max root
            // give 6 rows: ".." at 0, directories at 1-2, files at 3-5.
            if(path.getParentFile() == null){
                fileList = new String[directories.length + files.length];
            }
            else{
                // no way up from the max root path
                if (path.getAbsolutePath().equals(MaxRootPath.getAbsolutePath())) {
                    fileList = new String[directories.length + files.length];
                }else{
                    fileList = new String[directories.length + files.length + 1];
                    fileList[i++] = PARENT_DIR;
                }
            }
            for(File dir : directories){
                fileList[i++] = dir.getName();
            }
            for(File file : files){
                fileList[i++] = file.getName();
            }

            // refresh the user interface
            dialog.setTitle(currentPath.getPath());

            list.setAdapter(new ArrayAdapter<String>(activity,
                    android.R.layout.simple_list_item_1, fileList){
                        // Keeps each name on a single line however long it is.
                        @Override
                        public View getView(int position, View view, ViewGroup group){
                            view = super.getView(position, view, group);
                            ((TextView) view).setSingleLine(true);
                            return view;
                        }
            });
        }
    }

    private static final String PARENT_DIR = "..";
    private File getChosenFile(String fileChosen){
        // ".." maps to the parent of the listed directory; any other text is taken as a child
        // name.
        if(fileChosen.equals(PARENT_DIR)){
            return currentPath.getParentFile();
        }
        else{
            return new File(currentPath, fileChosen);
        }
    }

    public SimpleFileChooser setFileListener(FileSelectedListener fileListener){
        this.fileListener = fileListener;
        return this;
    }
}
