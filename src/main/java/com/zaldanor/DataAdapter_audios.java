/*
 * RecyclerView adapter that lists voice messages from a list of row_voicemessage and, when a row
 * is tapped, either opens PlayAudios for a file already on the device or downloads it first.
 * checkPlay checks myLocalData.getIsActive() and the storage permissions, then looks for the file
 * under a fixed audio folder and requires it to be larger than 5 KB. If it is missing or too
 * small, DownloadAudio hands the row's ViewHolder to a DownloadFileFromURL task through the
 * viewHolder_download1 field. The task streams the file from the server, records it in the
 * audiomessages table, restores the row and then calls GoPlayActivity or ShowMoreAudio depending
 * on its action flag. ShowMoreAudio's dialog renames or deletes an entry in audio_mess and the
 * file on disk, then removes the row; failures go to showalert, which also reports coded error
 * messages.
 */
package com.zaldanor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class DataAdapter_audios extends RecyclerView.Adapter<DataAdapter_audios.ViewHolder>{
    public ArrayList<row_voicemessage> data_info;
    public Context context;
    /**
     * Handoff slot between DownloadAudio and the next DownloadFileFromURL; it is written in
     * DownloadAudio and read only when a task object is constructed, since inside the task the
     * same name refers to the task's own field.
     */
    ViewHolder viewHolder_download1 ;
    /**
     * The list is kept by reference, so removals in removeItem and the name and state changes made
     * here also show up in the caller's list.
     */
    public DataAdapter_audios(Context context, ArrayList<row_voicemessage> data) {
        this.data_info  = data;
        this.context=context;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_voicemessages,parent,false);

        return new ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        try {
            // set name
            viewHolder.NameAudio.setText(data_info.get(i).getName());
            // Holders are recycled, so each bind resets the row to its idle look: play button
            // shown, download ring hidden.
            viewHolder.PlayAudio.setVisibility(View.VISIBLE);
            viewHolder.seekBarDownloaad.setVisibility(View.GONE);

            // Tapping either the name or the play button runs the same checkPlay; the listeners
            // capture the bind-time index i, which is why removeItem rebinds the rows after a
            // removed one.
            viewHolder.NameAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    checkPlay(i, viewHolder);
                }
            });

            viewHolder.PlayAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPlay(i, viewHolder);
                }
            });

            // Returning false leaves the long press unconsumed.
            viewHolder.NameAudio.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                        return false;
                }
            });


        }catch (Exception exp)
        {
            // The suffix code (_1001 here, _1002 to _1010 elsewhere) tells which method failed in
            // the reported error.
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), exp.getMessage()+" _1001");
        }

    }
    // check Play
    void checkPlay(int i, final  ViewHolder viewHolder)
    {
        try
        {
            // When getIsActive() is 1 and both storage permissions are granted, a local copy is
            // played or the file is downloaded; any other activity value opens paymentActivation,
            // while missing permissions stop after the warning shown by checkPermision.
            if(myLocalData.getIsActive()==1) {
                if(checkPermision()) {
                    String url = "";
                    // The storage base differs by API level: on Android 10 (Q) and later it is the
                    // app-specific external files directory, below that the public external
                    // storage directory, each with a subfolder named after
                    // Environment.getDataDirectory(). GoPlayActivity, doInBackground and the
                    // delete handler build the same base, so all four must change together or
                    // files will be saved in one place and looked for in another.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        url = context.getExternalFilesDir(Environment.getDataDirectory().toString()).toString();
                    } else {
                        url = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                    }
                    String loction = url + "/zaldanor/audio/.file/" + data_info.get(i).getUrl();
                    File file = new File(loction);
                    // Whole kilobytes by integer division, and File.length() is 0 for a missing
                    // file; size > 5 therefore needs at least 6144 bytes, e.g. a 5,900-byte file
                    // gives 5 and is downloaded again.
                    long leng = file.length() / 1024L;
                    String lenght = String.valueOf(leng);
                    int size = Integer.parseInt(lenght);
                    if (file.exists() && size > 5) {
                        // open play activity
                        GoPlayActivity(i);
                    } else {
                        // download the audio file first
                        DownloadAudio(viewHolder, i, "G");
                    }

                }
            }else
            {
                // Without an active account no file access happens; the user is sent to the
                // activation screen instead.
                context.startActivity(new Intent(context, paymentActivation.class));
            }
        }catch (Exception exp)
        {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), exp.getMessage()+" _1002");
        }
    }
    //  Permision
    private boolean checkPermissions1()
    {
        String PER[]={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (int i=0;i<2;i++) {
            int result = ContextCompat.checkSelfPermission(context, PER[i]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(PER[i]);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            final int REQUEST_CODE_ASK_PERMISSIONS = 100;
            ActivityCompat.requestPermissions((Activity)context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_CODE_ASK_PERMISSIONS);
            return false;
        }
        return true;
    }

    // Permision
    boolean checkPermision()
    {
        // Both storage permissions are required; on failure the warning title makes showalert open
        // its dialog in the "permision" state, and the advice row whose action is 'permision' is
        // set to show = '0'.
        int result = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED || result1 != PackageManager.PERMISSION_GRANTED) {
             showalert("Memory access warning...","Voice messages must be stored in the phone memory. You must provide memory access to the application, otherwise you will not be able to use voice messages. \n" +
                     "Please provide memory access to the application ","");
            // AdaptrUpdateAdvice receives the update statement together with a query for advice
            // rows of that action still marked show = '1'.
            AdaptrUpdateAdvice adaptrUpdateAdvice=new AdaptrUpdateAdvice(this.context);
            String sqlQueryUpdate="UPDATE advice SET show = '0' where action = 'permision'";
             adaptrUpdateAdvice.update_table( sqlQueryUpdate,"select id from advice  where action ='permision' and show ='1'");

            return false;
        } else {

            return true;
        }
    }

    @Override
    public int getItemCount() {
        return data_info.size();
    }

    void GoPlayActivity(int postion)
    {
        // Repeats the 6 KB threshold from checkPlay because this method is also reached from
        // onPostExecute, where the download may have failed or left a short file.
        try {
            String url = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                url = context.getExternalFilesDir(Environment.getDataDirectory().toString()).toString();
            } else {
                url = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
            }

            String loction = url+"/zaldanor/audio/.file/"+data_info.get(postion).getUrl();
            Log.e("Locat",loction);
            File file = new File(loction);
            long leng=  file.length() / 1024L;
            String lenght=String.valueOf(leng);
            int size=Integer.parseInt(lenght);
            // play only if the file exists and is larger than 5 KB, otherwise delete it
            if(file.exists() && size>5) {
                // PlayAudios receives only the voice id under "id_voice"; the context must be an
                // Activity for the cast below, and the result comes back with request code 1111.
                Intent goPlay=new Intent(context,PlayAudios.class);
                Bundle bundle= new Bundle();
                bundle.putInt("id_voice", data_info.get(postion).getId());
                goPlay.putExtras(bundle);
                ((Activity)context).startActivityForResult(goPlay,1111);
            }
            else {
                // A missing or too-small file is removed so the next tap downloads it afresh; the
                // folder check stops a url holding ".." or separators from deleting anything
                // outside the audio folder.
                if (isInsideFolder(new File(url + "/zaldanor/audio/.file/"), file)) {
                    file.delete();
                }
                showalert("The file was not found", "The location where the file was requested could not be found. There may have been an error downloading the file, or you may not have given the application access to the memory. Please try again.\n" +
                        "Please try again","");
            }

        }catch (Exception exp)
        {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), exp.getMessage()+" _1004");
        }
    }
    //Show Alert Msg
    void showalert(String title,String msg,String errMsg)
    {
        // The catch-all makes a failure while showing the dialog or sending the report end here
        // instead of escaping from an error handler.
        try {

            String state="";
            // Only this exact title switches customShowalert to the "permision" state, so changing
            // the warning text in checkPermision changes the dialog's behavior.
            if(title.equals("Memory access warning...")){
                state="permision";
            }
            customShowalert customShowalert=new customShowalert(this.context,title,msg,state);
            customShowalert.show_dialog();

            // Callers with nothing to report pass the literal "", which skips ReportError; the
            // catch blocks pass the exception message plus a code such as " _1004", which is sent.
            if(errMsg!=""){
                ReportError reportError=new ReportError(this.context);
                reportError.sendError(errMsg);
            }
        }catch (Exception ignored)
        {
        }
    }
    // escape single quotes for SQL string literals
    private static String escapeSql(String value)
    {
        // Doubles each single quote so a value stays inside its quoted SQL literal, e.g. O'Neil
        // becomes 'O''Neil'; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
    // check that a file lies within the given folder
    private static boolean isInsideFolder(File folder, File file)
    {
        try {
            // Canonical paths resolve ".." and symbolic links before comparing, and the trailing
            // separator stops a sibling such as .../audio/.file2/x from matching the folder
            // .../audio/.file; a name of "../a.mp3" resolves outside and yields false.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If a path cannot be resolved the file is treated as outside, so callers skip the
            // write or delete.
            return false;
        }
    }
    // download Audio File
    private  void DownloadAudio(final ViewHolder viewHolder, final int postix, String act)
    {
        try{
            // Only the fourth character of the stored url is tested; when it is 'V' no download is
            // attempted and a not-found alert is shown. A url shorter than four characters throws
            // here and ends in the _1005 alert.
            char compare = data_info.get(postix).getUrl().charAt(3);
            if(  compare!= 'V') {
                // The task keeps this holder as its own when it is created, so it has to be set
                // before the task is.
                viewHolder_download1=viewHolder;
                // Swaps the play button for the progress ring, starting at 0, until onPostExecute
                // restores them.
                viewHolder.PlayAudio.setVisibility(View.GONE);
                viewHolder.seekBarDownloaad.setVisibility(View.VISIBLE);
                viewHolder.seekBarDownloaad.setProgress(0f);
                // Parameters are positional and doInBackground reads them by index: id_g, id_s,
                // name, url, comment, list position as text, and the action flag, which checkPlay
                // passes as "G"; onPostExecute also handles "S".
                new DownloadFileFromURL().execute(""+data_info.get(postix).getId_g(), ""+data_info.get(postix).getId_s(), data_info.get(postix).getName() ,data_info.get(postix).getUrl(),data_info.get(postix).getComment(),""+postix,act);
            }
            else{
                showalert("The file was not found...","Audio file not found This file may have been deleted from your phone","");
            }
        }catch (Exception exp)
        {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1),  exp.getMessage()+" _1005");
        }

    }
    // asynchron Download
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        // This task's own row, so that a second download does not move it to the other row.
        final ViewHolder viewHolder_download1 = DataAdapter_audios.this.viewHolder_download1;
        /**
         * Filled from params in doInBackground and read in onPostExecute; AsyncTask runs
         * onPostExecute on the main thread after doInBackground has returned, so these values are
         * visible there.
         */
        int Dmain_position;
        String act_type;
        String  id_g;
        String  id_s;
        String  filename;
        String urlfile ;
        String comment;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground and resets this task's own row.
            viewHolder_download1.seekBarDownloaad.setProgress(0f);
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                id_g=params[0];
                id_s= params[1];
                filename = params[2];
                urlfile=params[3];
                comment=params[4];
                Dmain_position=Integer.parseInt( params[5]);
                act_type=params[6];
                // encode file name for the url
                String name = (URLEncoder.encode(urlfile, "UTF-8"));
                URL url = new URL(context.getString(R.string.urlCTDB) + "downloadAudios.php/?name="+name);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                // Connect and read each time out after 50 seconds.
                connection.setReadTimeout(50000);
                connection.setConnectTimeout(50000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "text/plain");
                connection.setRequestProperty("charset", "utf-8");
                connection.connect();
                //set the path where we want to save the file
                String basePath = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    basePath = context.getExternalFilesDir(Environment.getDataDirectory().toString()).toString();
                } else {
                    basePath = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                }
                String DesPath =basePath+"/zaldanor/audio/.file/";
                File FPath = new File(DesPath);
                FPath.mkdirs();
                // getContentLength() is -1 when the server sends no length, which turns off the
                // progress updates below.
                int file_length = connection.getContentLength();
                File outFile = new File(DesPath, urlfile);
                // Refuses names that resolve outside the audio folder, e.g. one containing "../",
                // before any file is opened; the IOException lands in the catch below.
                if (!isInsideFolder(FPath, outFile)) {
                    throw new IOException("Invalid file name: " + urlfile);
                }
                //this will be used to write the downloaded data into the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(outFile);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Progress is a whole percent: 51,200 of 102,400 bytes gives 5,120,000 /
                    // 102,400 = 50. Because total is a long, total * 100 does not overflow for
                    // files above about 21 MB.
                    total += count;
                    //publish download percentage, when the server reports a length
                    if (file_length > 0)
                     publishProgress(""+(int)((total*100)/file_length));
                    //writing data to file
                    output.write(data, 0, count);
                }

                //flushing the output stream and closing everything
                output.flush();
                output.close();
                input.close();
                connection.getInputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error: 1",e.getMessage());
                showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1),  e.getMessage()+" _1006");
            }
            // The result is the same empty string whether or not the download succeeded, so
            // onPostExecute does its bookkeeping in both cases and GoPlayActivity's size check
            // decides whether anything plays.
            return "";
        }
        protected void onProgressUpdate(String... progress) {
            // Runs on the main thread with the percent string published from doInBackground.
            viewHolder_download1.seekBarDownloaad.setProgress(Integer.parseInt(progress[0]));
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // A row is inserted only when no audiomessages row has the same name, so repeated
                // downloads of one file do not duplicate it.
                if(checkInsertAudioFileName(filename)==true) {
                // insert to DB if the name is not stored yet
                DataBaseHelper DBH = new DataBaseHelper(context);
                DBH.chackdatacopydatabase();
                DBH.opendatabase();
                    DBH.exqutdatabase("INSERT INTO audiomessages (id_g,id_s,name, url, comment) VALUES('" + id_g + "','" + id_s + "','" + escapeSql(filename) + "','" + escapeSql(urlfile) + "','" + escapeSql(comment) + "')");
                DBH.close();
            }
                // Restores this task's own holder, which may by now be bound to another item after
                // recycling.
                viewHolder_download1.PlayAudio.setVisibility(View.VISIBLE);
                viewHolder_download1.seekBarDownloaad.setVisibility(View.GONE);
                // The position was captured when the download began; the bound check skips the
                // state update if the list has since shrunk below it.
                if(Dmain_position<data_info .size()) {
                    //Set State under Item position downloded
                    data_info.get(Dmain_position).setState(1);
                }
                 // "G" continues into playback; "S" opens the options dialog for the same row.
                 if(act_type.equals("G")) {
                     GoPlayActivity(Dmain_position);
                }
                 if(act_type.equals("S")) {
                     ShowMoreAudio(viewHolder_download1,Dmain_position);

                 }
            }catch (Exception exp)
            {
                showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), exp.getMessage()+" _1007");
            }
        }
    }
// check file for Dupplicated with filename

    boolean checkInsertAudioFileName( String fileName)
    {
        // Starts true so that a failed query counts as "not stored yet" and the insert is
        // attempted.
        boolean state=true;
        try {
            DataBaseHelper DBH = new DataBaseHelper(context);
            DBH.chackdatacopydatabase();
            DBH.opendatabase();
            // Returns false when at least one audiomessages row already has this name; a second
            // download of the same name finds the first row and skips the insert.
            Cursor ret = DBH.queraydata("select id from audiomessages where name = '" + escapeSql(fileName)+ "'");
            if (ret != null && ret.getCount() > 0)
            {
                state=false;
            }
            ret.close();
            DBH.close();
        } catch (Exception exp) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), exp.getMessage() + " _1008");
        }
        return  state;

    }

    /**
     * The listeners capture viewHolder and position; the delete handler removes the row by the
     * holder's current position and uses position only to read the item's name and url.
     */
    void ShowMoreAudio(final ViewHolder viewHolder, final int position)
    {
        try {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_moreaudios, null);



            final ImageView close = (ImageView) dialogView.findViewById(R.id.DialogMoreAudiosclose);
            final TextView NameAudio = (TextView) dialogView.findViewById(R.id.DialogMoreAudiosName);
            final EditText enterName = (EditText) dialogView.findViewById(R.id.DialogMoreAudiosTXTMessageEdit);
            final ImageButton edit = (ImageButton) dialogView.findViewById(R.id.DialogMoreAudiosBTNEdit);
            final ImageButton delete = (ImageButton) dialogView.findViewById(R.id.DialogMoreAudiosBTNDelete);
            final ImageButton share = (ImageButton) dialogView.findViewById(R.id.DialogMoreAudiosBTNshare);
            final Button DCanceledit = (Button) dialogView.findViewById(R.id.DialogMoreAudiosBTNCancelEdit);
            final Button DApplayEdit = (Button) dialogView.findViewById(R.id.DialogMoreAudiosBTNAplayEdit);
            final Button DCancelDelete = (Button) dialogView.findViewById(R.id.DialogMoreAudiosBTNCancelDelete);
            final Button DApplayDelete = (Button) dialogView.findViewById(R.id.DialogMoreAudiosBTNAplayDelete);
            final LinearLayout linear_delete = (LinearLayout) dialogView.findViewById(R.id.DialogMoreAudiosLinerDelete);
            final LinearLayout linear_edit = (LinearLayout) dialogView.findViewById(R.id.DialogMoreAudiosLinerEdit);
            final ScrollView sv = (ScrollView) dialogView.findViewById(R.id.DialogMoreAudiosScroll);


            //automatic default value set to GONE
            linear_edit.setVisibility(View.GONE);
            linear_delete.setVisibility(View.GONE);
            NameAudio.setText("نام فایل  : " + data_info.get(position).getName());

            alertDialog.setView(dialogView);
            final AlertDialog dialog = alertDialog.create();
            dialog.show();
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles the delete confirmation; when it opens, sv.post delays the scroll
                    // until the panel has been laid out, so the scroll reaches the newly shown
                    // panel.
                    if (linear_delete.getVisibility() == View.VISIBLE) {
                        linear_delete.setVisibility(View.GONE);
                    } else {
                        linear_delete.setVisibility(View.VISIBLE);
                        linear_edit.setVisibility(View.GONE);
                        sv.post(new Runnable() {
                            @Override
                            public void run() {
                                sv.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linear_edit.getVisibility() == View.VISIBLE) {
                        linear_edit.setVisibility(View.GONE);
                    } else {
                        linear_edit.setVisibility(View.VISIBLE);
                        linear_delete.setVisibility(View.GONE);
                        // The text box is filled with the current name each time the edit panel
                        // opens.
                        enterName.setText(data_info.get(position).getName());
                        sv.post(new Runnable() {
                            @Override
                            public void run() {
                                sv.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


            DCancelDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    linear_delete.setVisibility(View.GONE);
                }
            });

            DCanceledit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    linear_edit.setVisibility(View.GONE);
                }
            });

            DApplayEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty box is rejected before the database is touched.
                    if (!enterName.getText().toString().equals("")) {
                        try {
                            //insert name of file into Database
                            DataBaseHelper DBH = new DataBaseHelper(context);
                            DBH.chackdatacopydatabase();
                            DBH.opendatabase();
                            // Renames by setting title in audio_mess for the row whose name
                            // matches the current name; the dialog, the row and the list model are
                            // then updated with the new text.
                            DBH.exqutdatabase("UPDATE audio_mess SET title ='" + escapeSql(enterName.getText().toString().trim()) + "' where name = '" + escapeSql(data_info.get(position).getName())+ "'");
                            DBH.close();

                            // update view
                            NameAudio.setText(enterName.getText().toString());
                            viewHolder.NameAudio.setText(enterName.getText().toString());
                            data_info.get(position).setName(enterName.getText().toString());
                            enterName.setText("");
                            showalert("", "Audio file name editing completed successfully...", "");
                            linear_edit.setVisibility(View.GONE);

                        } catch (SQLException sqlEx) {
                            showalert("Error", "Failed to edit audio file name ...", "");
                        }
                    } else {
                        showalert("", " Audio file name could not be empty...", "");
                    }

                }
            });


            DApplayDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // delete record from Database by name, or set flag to 0 for SA files

                    DataBaseHelper DBH = new DataBaseHelper(context);
                    DBH.chackdatacopydatabase();
                    DBH.opendatabase();
                    String dlr="delete from audio_mess where name ='"+data_info.get(position).getName()+"'";

                    // Names starting with "SA" only get flag '0'; all others are deleted.
                    if( data_info.get(position).getName().startsWith("SA")){
                        DBH.exqutdatabase( "UPDATE audio_mess set flag = '0' where name ='"+escapeSql(data_info.get(position).getName())+"'");
                    }else {
                        DBH.exqutdatabase( "delete from audio_mess where name ='"+escapeSql(data_info.get(position).getName())+"'");
                    }
                    DBH.close();

                    // remove from folder of audio file
                    String url = "";
                    // Same base folder as checkPlay; the file is found from the row's url, while
                    // the database rows are keyed by its name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        url = context.getExternalFilesDir(Environment.getDataDirectory().toString()).toString();
                    } else {
                        url = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                    }
                    String loction = url+"/zaldanor/audio/.file/"+data_info.get(position).getUrl();
                    File file = new File(loction);
                    // Deletes only inside the audio folder, even if the url holds separators.
                    if(file.exists() && isInsideFolder(new File(url + "/zaldanor/audio/.file/"), file)) {
                        file.delete();
                    }
                    linear_delete.setVisibility(View.GONE);
                    dialog.cancel();
                    // Removal uses the holder's current adapter position, so it stays correct if
                    // earlier rows were removed after this dialog was opened.
                    removeItem(viewHolder);
                }
            });
        }catch (Exception exp)
        {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1),exp.getMessage()+" _1009");
        }
    }

    private  void  removeItem(final  ViewHolder viewHolder)
    {
        try
        {
            // getAdapterPosition() returns NO_POSITION (-1) when the holder is no longer bound;
            // remove then throws and the _1010 alert is shown.
            int position = viewHolder.getAdapterPosition();
            data_info.remove(position);
            notifyItemRemoved(position);
            // Rebinding every row from the removed position onward refreshes the index that each
            // row's click listeners captured in onBindViewHolder.
            notifyItemRangeChanged(position, data_info.size());
        }catch (Exception exp)
        {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), exp.getMessage()+" _1010");
        }
    }

    /**
     * Holds the play button, the name label and the circular download progress ring of one row;
     * the fields are private but the enclosing adapter can still reach them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageButton PlayAudio;
        private TextView NameAudio;
        private CircularSeekBar seekBarDownloaad;
        public ViewHolder(View itemView) {
            super(itemView);
            PlayAudio=itemView.findViewById(R.id.RowVoiceMessagesPlay);
            NameAudio=itemView.findViewById(R.id.RowVoiceMessagesName);
            seekBarDownloaad=itemView.findViewById(R.id.RowVoicecircularSeekBar);
        }
    }
}
