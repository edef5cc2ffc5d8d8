/*
 * Lists image rows, each backed by a file under root + "/zaldanor/.img/" whose name is the row's
 * name up to any "@". A row whose file exists shows the picture with delete and select controls;
 * any other row shows a download button. Download starts a DownloadFileFromURL task that streams
 * the file from the server, sends percent progress to the row's circular bar and, if the file then
 * exists, marks the row shown in the image table. Selecting and deleting write to the image table
 * through DataBaseHelper and ask for a service reload while StateShowingMessage's state is 1.
 * Exceptions go to showalert with a numeric tag.
 */
package com.zaldanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Adapter for the image list. Each row's image lives as a file under root +
 * "/zaldanor/.img/", and the row's state in the image table is kept in step with that file.
 */
public class DataAdapter_images extends RecyclerView.Adapter<DataAdapter_images.ViewHolder> {

    /**
     * The constructor stores the caller's list itself, not a copy, so removeItem also shrinks the
     * list the caller holds.
     */
    private ArrayList<row_images> data_info = null;
    public Context context;
    /**
     * Holder of the row whose download was requested most recently.
     */
    ViewHolder viewHolder_download;
    /**
     * Base directory for image files; it is set once in the constructor and used by
     * onBindViewHolder and by the download cleanup.
     */
    String root;

    public DataAdapter_images(Context context, ArrayList<row_images> data_info) {
        this.data_info = data_info;
        this.context = context;

        try {
            // From Android 10 (Q) on, files go in the app's own files directory; older versions
            // use the public directory named after the data directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                root = context.getFilesDir().toString();
            } else {
                root = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
            }
        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), ex.getMessage() + " _1001");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // The row is inflated without attaching it to the parent, because RecyclerView attaches it
        // itself.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_image2, viewGroup, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull DataAdapter_images.ViewHolder viewHolder, int i) {

        try {
            Bitmap bitmap;

            // A name may carry a button label after "@": "cat.jpg@Get" gives file name "cat.jpg"
            // and button text "Get". Without "@", or with "@" at index 0, the whole name is the
            // file name and the button reads "Download".
            String finalImg_name = data_info.get(i).getName1();
            String download = "Download";

            if (data_info.get(i).getName1().trim().indexOf("@") > 0) {
                finalImg_name = data_info.get(i).getName1().substring(0, data_info.get(i).getName1().indexOf("@"));
                download =
                        data_info.get(i).getName1().substring(data_info.get(i).getName1().indexOf("@") + 1, data_info.get(i).getName1().length());
            }

            final String img_name = finalImg_name;

            // Holders are reused, so the bar is hidden on every bind in case it still shows from a
            // download in another row.
            viewHolder.seekBarDownload.setVisibility(View.GONE);

            // Whether the file exists decides the row's look: the decoded picture with delete and
            // select, or an empty image with the download button.
            File f = new File(root + "/zaldanor/.img/" + img_name);
            if (f.exists()) {
                bitmap = BitmapFactory.decodeFile((f.getAbsolutePath()));
                viewHolder.ViewIMG.setImageBitmap(bitmap);
                viewHolder.DeleteIMG.setVisibility(View.VISIBLE);
                viewHolder.SelectedIMG.setVisibility(View.VISIBLE);
                viewHolder.btnDownloadIMG.setVisibility(View.GONE);
                viewHolder.btnDownloadIMG.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setClipToOutline exists only from API 21 (Lollipop), so the image is clipped
                    // to its outline only there.
                    viewHolder.ViewIMG.setClipToOutline(true);
                }
            } else {
                viewHolder.ViewIMG.setImageBitmap(null);
                viewHolder.btnDownloadIMG.setVisibility(View.VISIBLE);
                viewHolder.btnDownloadIMG.setText(download);

                viewHolder.DeleteIMG.setVisibility(View.GONE);
                viewHolder.SelectedIMG.setVisibility(View.GONE);
            }

            // Listeners are set again on each bind and capture this bind's position i and file
            // name, replacing those left by the holder's previous row.
            viewHolder.btnDownloadIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    downloadImages(viewHolder, i, img_name);
                }
            });


            // Only a show value of "1" checks the box; "0" or any other value leaves it unchecked.
            if (data_info.get(i).getShow().equals("1")) {
                viewHolder.SelectedIMG.setChecked(true);
            } else {
                viewHolder.SelectedIMG.setChecked(false);
            }


            viewHolder.ViewIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A visible download button means the file is not present, so a tap on the
                    // image downloads it instead of opening the zoom view.
                    if (viewHolder.btnDownloadIMG.getVisibility() == View.VISIBLE) {
                        downloadImages(viewHolder, i, img_name);
                    } else {
                        new zoomimage_manegment(context, img_name);
                    }

                }
            });

            viewHolder.DeleteIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delet_image(viewHolder, img_name, i);
                }
            });

            viewHolder.SelectedIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelecteImage(viewHolder.SelectedIMG, i);
                }
            });

        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), ex.getMessage() + " _1002");

        }

    }


    /**
     * Shows a dialog, then passes error to ReportError; any Exception raised while showing or
     * reporting is caught here, so the alert step never throws back into the caller's catch block.
     */
    void showalert(String title, String message, String error) {
        try {
            new customShowalert(context, title, message, "").show_dialog();
            if (error != "") {
                new ReportError(context).sendError(error);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The reload flag is set only while the state is 1, which changeStateButton in the main job
     * adapter sets when it starts the service.
     */
    void RelaodService() {
        if (StateShowingMessage.getState() == 1) {
            StateShowingMessage.setReloadService(1);
        }
    }

    /**
     * Stores the box's new checked state as "1" or "0" in the row's show column. The helper runs
     * chackdatacopydatabase, opendatabase, exqutdatabase and close in that order, the same
     * sequence used everywhere in this adapter.
     */
    void SelecteImage(CheckBox select, int position) {
        try {
            String show;
            if (select.isChecked()) {
                show = "1";
            } else {
                show = "0";
            }

            String sql = "UPDATE image SET show ='" + show + "' where id = '" + data_info.get(position).getId() + "'";

            DataBaseHelper myDBHelper = new DataBaseHelper(context);
            myDBHelper.chackdatacopydatabase();
            myDBHelper.opendatabase();
            myDBHelper.exqutdatabase(sql);
            myDBHelper.close();
            // The in-memory row is changed only after the database write, so a later rebind shows
            // the stored state.
            data_info.get(position).setShow(show);

            RelaodService();
        } catch (Exception e) {
            String text = context.getString(R.string.title_execution1);
            String messsages = context.getString(R.string.Messages_execution1);

            showalert(text, messsages, e.getMessage() + " _1002");
        }
    }

    /**
     * Only the dialog's apply button deletes anything; close and cancel just dismiss the dialog.
     */
    void delet_image(ViewHolder viewHolder, String img_name, int postion) {
        try {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_deleteimages, null);
            TextView enter = v.findViewById(R.id.DialogDeleteImagesBTNAplay);
            TextView cancel = v.findViewById(R.id.DialogDeleteImagesBTNCancel);
            ImageView close = v.findViewById(R.id.DialogDeleteImagesClose);

            builder1.setView(v);
            AlertDialog dialog = builder1.create();
            dialog.show();


            close.setOnClickListener(view -> dialog.cancel());

            cancel.setOnClickListener(view -> dialog.cancel());

            enter.setOnClickListener(view -> {

                Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();

                // The base directory is found again here by the same SDK check the constructor
                // uses.
                String root1 = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    root1 = context.getFilesDir().toString();
                } else {
                    root1 = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                }
                File myDir = new File(root1 + "/zaldanor/.img");
                // mkdirs makes the directory if it is missing, so the file path below can be built
                // either way.
                myDir.mkdirs();
                File file = new File(myDir, img_name);
                if (file.exists()) {
                    file.delete();
                }

                // Tells the media scanner about the file's path after it is deleted.
                context.sendBroadcast(
                        new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(file)
                        )
                );

                String sql = "";
                // Names starting with "MS" have their table row deleted, and other rows stay with
                // flag set to '0'. substring(0, 2) needs a name of at least two characters.
                String substring = img_name.substring(0, 2);

                if (!substring.equals("MS")) {
                    sql = "UPDATE image set flag = '0' where id ='" + data_info.get(postion).getId() + "'";
                } else {
                    sql = "delete from image where id ='" + data_info.get(postion).getId() + "'";

                }

                DataBaseHelper myDBHelper = new DataBaseHelper(context);
                myDBHelper.chackdatacopydatabase();
                myDBHelper.opendatabase();
                myDBHelper.exqutdatabase(sql);
                myDBHelper.close();

                // The row is removed at the holder's current adapter position, not at the position
                // captured when it was bound.
                removeItem(viewHolder);

                // The dialog closes only after the table and the list are updated.
                dialog.cancel();

                RelaodService();
            });


        } catch (Exception e) {
            String text = context.getString(R.string.title_execution1);
            String messsages = context.getString(R.string.Messages_execution1);

            showalert(text, messsages, e.getMessage() + " _1003");
        }

    }


    @Override
    public int getItemCount() {
        return data_info.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ViewIMG, DeleteIMG;
        private CheckBox SelectedIMG;
        TextView btnDownloadIMG;
        CircularSeekBar seekBarDownload;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewIMG = itemView.findViewById(R.id.RowImagesImg);
            DeleteIMG = itemView.findViewById(R.id.RowImagesDelete);
            SelectedIMG = itemView.findViewById(R.id.RowImagesSelect);
            seekBarDownload = itemView.findViewById(R.id.RowImagescircularSeekBar);
            btnDownloadIMG = itemView.findViewById(R.id.RowImagesbtnDownload);
        }


    }

    /**
     * notifyItemRangeChanged rebinds the rows from the removed position on, so their listeners
     * capture their new, lower indexes.
     */
    private void removeItem(ViewHolder v) {
        try {
            int removedPosition = v.getAdapterPosition();
            data_info.remove(removedPosition);
            notifyItemRemoved(removedPosition);
            notifyItemRangeChanged(removedPosition, data_info.size());
        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), ex.getMessage() + " _1005");
        }
    }


    /**
     * The position goes to the task as a string along with the file name and the current show
     * value; the task parses it back.
     */
    private void downloadImages(ViewHolder viewHolder, int postion, String img_name) {
        try {

            viewHolder.btnDownloadIMG.setText("در حال دانلود...");
            viewHolder.seekBarDownload.setVisibility(View.VISIBLE);
            // Each task copies this field when it is created, so its UI callbacks keep updating the
            // row it was started for while a later download moves the field on.
            viewHolder_download = viewHolder;
            new DownloadFileFromURL().execute(img_name, data_info.get(postion).getShow(), "" + postion);
        } catch (Exception e) {
            String text = context.getString(R.string.title_execution1);
            String messsages = context.getString(R.string.Messages_execution1);

            showalert(text, messsages, e.getMessage() + " _1006");
        }

    }

    /**
     * doInBackground runs on a worker thread and only fetches and writes the file. onPreExecute,
     * onProgressUpdate and onPostExecute run on the UI thread and change only the copied holder.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Filled from the task's parameters in doInBackground; main_position picks the data_info
         * row that onPostExecute updates.
         */
        String name_img1, show_img1;
        int main_position;
        ViewHolder viewHolder_download = DataAdapter_images.this.viewHolder_download;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The bar starts at 0 before any bytes arrive.
            viewHolder_download.seekBarDownload.setProgress(0);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                name_img1 = params[0];
                show_img1 = params[1];
                main_position = Integer.parseInt(params[2]);

                // The request URL is the urlCTDB string followed by "downloadImages.php/?name="
                // and the URL-encoded name, so "a b.jpg" is sent as "a+b.jpg".
                String url = context.getString(R.string.urlCTDB) + "downloadImages.php/";

                StringBuilder urlParams = new StringBuilder(url)
                        .append("?name=")
                        .append(URLEncoder.encode(name_img1, "UTF-8"));

                URL imageUrl = new URL(urlParams.toString());
                HttpURLConnection conn = null;
                conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                // Both timeouts are in milliseconds: 1000000 ms is about 16.7 minutes.
                conn.setReadTimeout(1000000);
                conn.setConnectTimeout(1000000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type",
                        "text/plain");
                conn.setRequestProperty("charset", "utf-8");
                conn.connect();

                File mediaStorage = null;


                Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();


                String root1 = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    root1 = context.getFilesDir().toString();
                } else {
                    root1 = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                }

                String mediaStorage1 = root1 + "/zaldanor/.img/";
                mediaStorage = new File(mediaStorage1);
                mediaStorage.mkdirs();


                // getContentLength is -1 when the server sends no length, and then no progress is
                // published.
                int lenghtOfFile = conn.getContentLength();

                // Bytes are copied in chunks of up to 10024 into a file with the row's name in the
                // image directory; FileOutputStream replaces any file already there.
                InputStream input = new BufferedInputStream(imageUrl.openStream(), 8192);
                long total = 0;
                OutputStream output = new FileOutputStream((mediaStorage1 + name_img1));

                byte data[] = new byte[10024];
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percentage of the reported content length, when one is reported. For example,
                    // 5000 of 20000 bytes gives 25.
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                InputStream is = conn.getInputStream();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error: 1", e.getMessage());
                // A download cut off partway leaves no file behind, so the row is not taken as
                // downloaded. The alert is a dialog, which only the UI thread can build.
                new File(root + "/zaldanor/.img/" + name_img1).delete();
                ((Activity) context).runOnUiThread(() -> showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), e.getMessage() + " _1007"));

            }
            // The result is not used; onPostExecute checks whether the file exists instead.
            return "";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress arrives as a percent string and is parsed back to an int for the bar.
            viewHolder_download.seekBarDownload.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String file_url) {

            try {
                // The row is switched to the downloaded look first; the file check below then
                // decides between the picture and the not-found image.
                viewHolder_download.seekBarDownload.setVisibility(View.GONE);
                viewHolder_download.btnDownloadIMG.setVisibility(View.GONE);
                viewHolder_download.DeleteIMG.setVisibility(View.VISIBLE);
                viewHolder_download.SelectedIMG.setVisibility(View.VISIBLE);

                Bitmap bitmap;
                Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();


                String root1 = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    root1 = context.getFilesDir().toString();
                } else {
                    root1 = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                }
                File f = new File(root1 + "/zaldanor/.img/" + name_img1);
                // A downloaded image starts selected: show becomes '1' in the table and in
                // data_info, and the box is checked.
                if (f.exists()) {
                    bitmap = BitmapFactory.decodeFile((f.getAbsolutePath()));
                    viewHolder_download.ViewIMG.setImageBitmap(bitmap);

                    String sql = "UPDATE image SET show ='1' where id = '" + data_info.get(main_position).getId() + "'";

                    DataBaseHelper myDBHelper = new DataBaseHelper(context);
                    myDBHelper.chackdatacopydatabase();
                    myDBHelper.opendatabase();
                    myDBHelper.exqutdatabase(sql);
                    myDBHelper.close();
                    data_info.get(main_position).setShow("1");

                    RelaodService();

                    viewHolder_download.SelectedIMG.setChecked(true);
                } else {
                    // A missing file after the task gets the bundled not-found picture in place of
                    // the image.
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notfound_img);
                    viewHolder_download.ViewIMG.setImageBitmap(bitmap);
                }


            } catch (Exception e) {
                showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), e.getMessage() + " _1008");

            }
        }
    }

}
