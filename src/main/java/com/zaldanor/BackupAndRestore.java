/*
 * The constructor creates the backup folder, and importDB, exportDB and deleteBackup each rebuild
 * the same folder path from the API level rather than keeping it in a field. The two copy methods
 * first check that the storage holding the folder is writable, then copy through FileChannel in
 * opposite directions. Caught failures go to showalert with suffixes _1001 to _1004, one per
 * method.
 */
package com.zaldanor;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Copies the app database mydb1.sqlite between the app data directory and the folder
 * zaldanor/bc on external storage.
 */
public class BackupAndRestore {

    /**
     * Used for storage paths, the app data directory and alerts; set once in the constructor.
     */
    Context context;

    public BackupAndRestore(Context context) {
        this.context = context;

        try {

            File backupDir;
            boolean isExists;

            String folder_main;

            // From API 29 the folder lies under the app-specific external files directory, in a
            // subfolder named by the data directory's path; earlier it lies under the public
            // external directory of that name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folder_main = context.getExternalFilesDir(Environment.getDataDirectory().toString()).
                        toString();
            } else {
                folder_main = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().
                        toString()).toString();
            }


            backupDir = new File(folder_main + "/zaldanor/bc/");
            isExists = backupDir.exists();

            if (!isExists) {
                // mkdirs also creates any missing parent folders; its result isn't read.
                backupDir.mkdirs();
            }

        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1),
                    context.getString(R.string.Messages_execution1),
                    ex.getMessage() + " _1001");
        }
    }

    /**
     * Shows the dialog, then reports the error; exceptions from either are dropped so a failing
     * alert inside a catch block cannot throw again.
     */
    void showalert(String title, String mess, String error) {
        try {
            customShowalert alert = new customShowalert(context, title, mess, "");
            alert.show_dialog();

            // An empty error shows the dialog without sending a report.
            if (!error.equals("")) {
                ReportError reportError = new ReportError(context);
                reportError.sendError(error);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Restores the backup over the app's database file. Nothing happens if storage isn't writable
     * or no backup exists. Answers whether a backup was restored.
     */
    public boolean importDB() {
        try {
            // The writable check is on the storage the backup folder lies in: from API 29 that is
            // the app-specific directory, which stays writable when the shared root is not.
            File sd = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            FileChannel source = null;
            FileChannel destination = null;

            String folder_main;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folder_main = context.getExternalFilesDir(Environment.getDataDirectory().
                        toString()).toString();
            } else {
                folder_main = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().
                        toString()).toString();
            }

            String backupDirPath = folder_main + "/zaldanor/bc/";

            // When storage isn't writable the copy is skipped with no alert, and importDB returns
            // false.
            if (sd.canWrite()) {
                String dbFileName = "/mydb1.sqlite";
                File backupDB = new File(backupDirPath, dbFileName);
                // The live database is mydb1.sqlite at the root of the app's data directory; the
                // leading slash in dbFileName keeps this concatenated path valid.
                File currentDB = new File(context.getApplicationInfo().dataDir + dbFileName);

                if (backupDB.exists()) {
                    source = new FileInputStream(backupDB).getChannel();
                    try {
                        destination = new FileOutputStream(currentDB).getChannel();
                        // FileOutputStream has already emptied the database file, and transferFrom
                        // writes up to source.size() bytes into it starting at position 0.
                        destination.transferFrom(source, 0, source.size());
                        destination.close();
                    } finally {
                        // The finally closes the source even when the copy throws; that exception
                        // then reaches the outer catch, and importDB returns false.
                        source.close();
                    }
                    // True only when a backup existed and the copy finished without an exception.
                    return true;
                }
            }
        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1),
                    context.getString(R.string.Messages_execution1),
                    ex.getMessage() + " _1002");
        }
        return false;
    }

    public void exportDB() {
        try {

            // As in importDB, the writable check is on the storage the backup folder lies in.
            File sd = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            FileChannel source = null;
            FileChannel destination = null;

            String folder_main;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folder_main = context.getExternalFilesDir(Environment.getDataDirectory().
                        toString()).toString();
            } else {
                folder_main = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().
                        toString()).toString();
            }

            String backupDirPath = folder_main + "/zaldanor/bc/";

            if (sd.canWrite()) {
                String dbFileName = "/mydb1.sqlite";
                File currentDB = new File(context.getApplicationInfo().dataDir + dbFileName);
                File backupDB = new File(backupDirPath, dbFileName);

                // A missing database file or backup folder makes a stream constructor throw,
                // reported as _1003; the folder itself is made by the constructor.
                source = new FileInputStream(currentDB).getChannel();
                try {
                    destination = new FileOutputStream(backupDB).getChannel();
                    // The backup file is emptied and rewritten from position 0, so an older backup
                    // is replaced.
                    destination.transferFrom(source, 0, source.size());
                    destination.close();
                } finally {
                    source.close();
                }

            }
        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1),
                    context.getString(R.string.Messages_execution1),
                    ex.getMessage() + " _1003");
        }
    }

    /**
     * Deletes each entry directly inside the folder but keeps the folder, so a later exportDB can
     * write into it; the result of each delete isn't read.
     */
    void deleteBackup() {
        try {

            String folder_main;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folder_main = context.getExternalFilesDir(Environment.getDataDirectory().
                        toString()). toString();
            } else {
                folder_main = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().
                        toString()). toString();
            }

            File mydir = new File(folder_main + "/zaldanor/bc/");
            boolean isExists = mydir.exists();

            if (isExists) {
                for (File file : mydir.listFiles()) {
                    file.delete();
                }
            }

        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1),
                    context.getString(R.string.Messages_execution1),
                    ex.getMessage() + " _1004");
        }
    }
}
