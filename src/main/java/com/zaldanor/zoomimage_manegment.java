/*
 * Shows a full-screen dialog with a zoomable picture loaded from local storage, plus close, share
 * and save buttons. Constructing the object does everything: the constructor calls
 * set_onclick_button, which inflates the layout, loads the picture, shows the dialog and wires the
 * buttons. The picture is read from a root chosen by Android version plus "/zaldanor/.img/" and
 * the given url, falling back to a placeholder. share_image and save_image both take the bitmap
 * currently on the ImageView, so they also act on the placeholder when the file is missing. Errors
 * go through showalert with tagged codes and an optional report.
 */
package com.zaldanor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

public class zoomimage_manegment {

    Context context;
    String url;
    Dialog dialog;
    ImageView close;
    ImageView download;
    ImageView share;
    ZoomableImageView img;
    Bitmap bitmap;

    /**
     * _url is a path relative to the image folder. share_image casts context to Activity, so a
     * non-Activity context makes sharing fail into its catch.
     */
    public zoomimage_manegment(Context _context,String _url) {
        url=_url;
        context=_context;
        set_onclick_button();

    }
    void set_onclick_button()
    {
        try {
            LayoutInflater linf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the Dialog becomes the view's owner when
            // setContentView is called below.
            final View inflator = linf.inflate(R.layout.zoom_image, null);
            close=(ImageView)inflator.findViewById(R.id.zoomimage_close);
            download=(ImageView)inflator.findViewById(R.id.zoomimage_download);
            share=(ImageView)inflator.findViewById(R.id.zoomimage_share);
            img=(ZoomableImageView)inflator.findViewById(R.id.zoom_image_img);

            File Root = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString());
            String path = Root.toString();
            String path_save="";
            // Android 10 and above look in the app's files directory, older versions in a public
            // external directory; the image is expected under /zaldanor/.img/ plus url in
            // that root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path_save= context.getFilesDir().toString();
            } else {
                // below Android 10
                path_save= Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
            }
            // Example: with url "a/b.jpg" on Android 10 or later, this resolves to the app files
            // directory plus "/zaldanor/.img/a/b.jpg".
            File pathImg = new File(path_save+"/zaldanor/.img/" + url);
            if (pathImg.exists()) {
                bitmap = BitmapFactory.decodeFile(pathImg.getAbsolutePath());
                img.setImageBitmap(bitmap);
                // The ImageView keeps the decoded bitmap, so the field is cleared and later code
                // reads the picture back from the view's drawable.
                bitmap=null;
            }
            else
            {
                // This local variable shadows the field; the field is cleared on the next line so
                // neither branch keeps a reference.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notfound_img);
                img.setImageBitmap(bitmap);
                this.bitmap=null;
            }

            dialog=new Dialog(context, R.style.DialogTheme);
            dialog.setContentView(inflator);
            dialog.show();
            // Attaching listeners after show is fine because clicks are only handled later, on the
            // UI thread.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share_image();
                }
            });
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    save_image();
                }
            });
        }
        catch (Exception e)
        {
            // _1002 marks a failure while building or showing the dialog.
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), e.getMessage() + " _1002");
        }
    }
    void showalert(String title,String text,String bug_description)
    {
        try {
            customShowalert report=new customShowalert(context,title,text,"");
            report.show_dialog();
            if (bug_description != "") {
                new ReportError(context).sendError(bug_description);
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Inserts the shown bitmap into the media store to get a content Uri, then opens a chooser
     * that sends that image together with a download line and the home page address.
     */
    void share_image()
    {try {
        String url_share="DOWNLOAD SUBLIMINAL MOBILE APP \n" + context.getString(R.string.urlHomePageWeb);
        Bitmap icon = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // Each share adds a new gallery entry titled "Image Description", even when the same
        // picture is shared again.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), icon, "Image Description", null);
        Uri imageUri = Uri.parse(path);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.putExtra(Intent.EXTRA_TEXT, url_share);
        ((Activity) context).startActivity(Intent.createChooser(share, "Share Image"));
    } catch (Exception ex) {
        // A refused gallery insert gives a null path, which Uri.parse rejects.
        ex.printStackTrace();
        // _1001 marks a failed share.
        showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), ex.getMessage() + " _1001");
    }


    }
    void save_image(){
        try {
         // Keeps only the last path segment. "pics/cat.jpg" gives "cat.jpg"; with no slash,
         // lastIndexOf returns -1, so the whole url is kept.
         String res = url.substring(url.lastIndexOf('/')+1);
         // Android 10 and up refuse writes to the storage root, so there the picture goes to the
         // gallery through the media store, which answers null when it refuses.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
             // The file name is used as the gallery title; the bitmap is taken from the view, not
             // read from disk again.
             if (MediaStore.Images.Media.insertImage(context.getContentResolver(), ((BitmapDrawable) img.getDrawable()).getBitmap(), res, null) == null)
                 showalert("Image not save", "Error in save...", "");
             else
                 showalert("", "The image was saved in the gallery",  "");
             return;
         }
         // Below Android 10, the picture is written straight into the external storage root, not
         // into a subfolder.
         String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString();
         File file = new File(ExternalStorageDirectoryPath);
         file.mkdirs();
         File imageFile = new File(file, res);
         // Any existing file with the same name is deleted first, so saving the same image again
         // replaces it.
         if (imageFile.exists()) {
             imageFile.delete();
         }

         Log.i("LOAD", ExternalStorageDirectoryPath+res);
         try {
             FileOutputStream fos = new FileOutputStream(imageFile);
             // Quality 100 is the highest JPEG setting; compress returns false when it cannot
             // write the bitmap.
             boolean written = ((BitmapDrawable) img.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
             fos.flush();
             fos.close();
             // A failed compress is turned into an exception so the inner catch shows the same
             // "not saved" message as an I/O error.
             if (!written)
                 throw new java.io.IOException("not compressed");
             bitmap=null;
         } catch (Exception e) {
         e.printStackTrace();
         showalert("Image not save", "Error in save...", "");
         return;
         }
         // Reached only after the stream is closed and compress reported success.
         showalert("", "The image was saved in the gallery",  "");
    }
    catch (Exception e){
        // _1003 marks an unexpected failure anywhere in saving, such as the drawable not being a
        // BitmapDrawable.
        showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), e.getMessage() + " _1003");
    }
    }
}
