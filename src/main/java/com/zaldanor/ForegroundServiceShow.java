/*
 * Runs a foreground loop that flashes short messages and images from the app's database in a
 * custom toast. onCreate loads font, color, opacity, placement and timing settings and fills the
 * message and image lists. If the local activation check passes, it then starts myToastRunnable,
 * which reposts itself every loopTime milliseconds on myHandler. Each tick reads the shared state
 * in StateShowingMessage to decide whether to show, skip or stop, and update_db_state keeps that
 * state and the userinfo row in step. stopSubliminal ends the loop and, when a reload was
 * requested, starts the service again after a delay.
 */
package com.zaldanor;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ForegroundServiceShow extends IntentService {
    /**
     * onStartCommand below is overridden without calling the superclass, so intents are not queued
     * to a worker thread. All the work runs on the main thread through myHandler instead.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Milliseconds a message stays visible, read from stting.show_time. It picks the toast length
     * and sets the delay before the views are hidden.
     */
    int showTime=0;
    /**
     * Milliseconds between ticks of myToastRunnable, read from stting.time. It is also part of the
     * restart delay in stopSubliminal.
     */
    int loopTime=0;
    /**
     * Image file names to show. GetListMessages cuts off any suffix from an '@' onward.
     */
    ArrayList<String> aryImages;
    ArrayList<String> aryMessages;
    /**
     * Which list showSubliminals_separately draws from next, either "text" or "image". It flips
     * when the matching index wraps.
     */
    String MessageType="text";
    /**
     * Next positions in aryMessages and aryImages. Each is reset to 0 once it equals its list
     * size, so both cycle through their lists.
     */
    int indexText=0;
    int indexImage=0;
    /**
     * A single Toast reused for every show. Its custom view holds imgToast and txtToast, and
     * onDestroy nulls it so the show methods return early.
     */
    Toast toast;
    ImageView imgToast;
    TextView txtToast;
    Handler myHandler;
    /**
     * Placement code from stting.location: 12 is top, 22 is center and 32 is bottom. The value 0
     * picks a random height on each show, and anything else is center.
     */
    int location=0;
    /**
     * Image alpha on the 0 to 255 scale, from stting.opacityImages.
     */
    int opacityImages1=100;
    /**
     * Set in onDestroy. It makes a pending tick of myToastRunnable return without showing or
     * rescheduling.
     */
    boolean kill=false;
    public  ForegroundServiceShow() {
        super("name");
    }
    /**
     * Display mode read from Keystore key showType. The value 0 shows a message and an image in
     * one toast; any other value alternates between them.
     */
    int show_type=0;
    /**
     * Builds the handler and toast before creatorClass needs them and clears the reload flag. It
     * then loads settings and lists, which can start the first tick at once.
     */
    @Override
    public void onCreate() {
        try {
            if(myHandler==null){myHandler=new Handler();}
            if(toast==null){toast=new Toast(getApplicationContext());
            }
            aryImages=new  ArrayList<String>();
            aryMessages=new ArrayList<String>();
            StateShowingMessage.setReloadService(0);
            creatorClass();
            super.onCreate();
        }catch (Exception e){
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage() + " _S1001");
        }

    }

    /**
     * Channel id shared by createNotificationChannel and the foreground notification. The two must
     * match for the notification to post on Android 8 and later.
     */
    String Canala_id="ForegroundServiceChannel";
    /**
     * Posts the required foreground notification on each start, and tapping it opens MainActivity
     * as a launcher would. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification = new NotificationCompat.Builder(this, Canala_id)
                    .setContentTitle("Subliminal app")
                    .setContentText("Emphasis on subconscious mind change ")
                    .setSmallIcon(R.drawable.ic_image)
                    .setContentIntent(pendingIntent)
                    .build();
            // Notification id 1 is fixed, so repeated starts replace the same notification.
            startForeground(1, notification);

        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _S1002");
        }
        return START_STICKY;
    }
    /**
     * Marks the service as ended so the next queued tick exits. Dropping the toast makes the show
     * methods return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        toast=null;
        kill=true;


    }


    /**
     * Notification channels exist only from API 26. IMPORTANCE_NONE keeps this one out of sight.
     */
    private void createNotificationChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel serviceChannel = new NotificationChannel(
                    Canala_id, "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_NONE

            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Reads display settings from the first row of the stting and userinfo join and styles the
     * toast view from them, then loads the message lists. Every setting is stored as text and
     * parsed with Integer.parseInt, so a non-numeric value throws and is reported with code _S1003
     * instead of starting the loop.
     */
    public void creatorClass() {
        try {
            // Default face, kept when the stored font number is outside 1 to 5.
            Typeface myTypeface = Typeface.createFromAsset(getAssets(),"test.ttf");
            DataBaseHelper db = new DataBaseHelper(getApplicationContext());
            db.chackdatacopydatabase();
            db.opendatabase();
            // The column order fixes the indexes read below: 1 fontsize, 2 fontname, 3 location, 4
            // time, 5 show_time, 6 color_txt, 8 color_bc, 10 setback, 12 to 14 the three
            // opacities, 15 d_ins.
            Cursor cursor = db.queraydata("select stting.id, stting.fontsize, stting.fontname, stting.location, stting.time, stting.show_time\n" +
                    ", stting.color_txt, stting.other, stting.color_bc, stting.ulsopen, stting.setback, stting.power, stting.opacityText, stting.opacityBackground, stting.opacityImages, userinfo.d_ins from stting,userinfo");
            cursor.moveToFirst();
            location=Integer.parseInt(cursor.getString(3));
            loopTime = Integer.parseInt(cursor.getString(4));
            showTime = Integer.parseInt(cursor.getString(5));
            opacityImages1= Integer.parseInt(cursor.getString(14));
            switch (Integer.parseInt(cursor.getString(2))) {
                case 1:
                    myTypeface = Typeface.createFromAsset(getAssets(), "test.ttf");
                    break;
                case 2:
                    myTypeface = Typeface.createFromAsset(getAssets(), "Shabnam.ttf");
                    break;
                case 3:
                    myTypeface = Typeface.createFromAsset(getAssets(), "Arbaeen.ttf");
                    break;
                case 4:
                    myTypeface = Typeface.createFromAsset(getAssets(), "Kamran3.ttf");
                    break;
                case 5:
                    myTypeface = Typeface.createFromAsset(getAssets(), "BaranOutline.ttf");
                    break;
            }

            switch(location){
                case 12:
                    toast.setGravity(Gravity.TOP,0,0);
                    break;
                case 22:
                    toast.setGravity(Gravity.CENTER,0,0);
                    break;
                case 32:
                    toast.setGravity(Gravity.BOTTOM,0,-10);
                    break;
                // Code 0 also lands here. showSubliminals_separately and showSubliminals_together
                // then replace the gravity on every show.
                default:
                    toast.setGravity(Gravity.CENTER,0,0);
            }


            // A toast knows only its short (2 s) and long (3.5 s) lengths: the long one serves a
            // show time over 2000 ms, and the views are hidden after showTime ms below.
            toast.setDuration(showTime > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // Inflated without a parent because the view is handed to the toast as its content.
            View layout = inflater.inflate(R.layout.mytoast,null);
            imgToast  = layout.findViewById(R.id.mytoast_image);
            // The image view starts hidden. Each show method decides which of the two views is
            // visible.
            imgToast.setVisibility(View.GONE);
            txtToast=layout.findViewById(R.id.mytoast_text);
            int fontSize = Integer.parseInt(cursor.getString(1));
            txtToast.setTextSize(fontSize);
            txtToast.setTypeface(myTypeface);
            // The stored value is parsed directly as a packed color int.
            txtToast.setTextColor(Integer.parseInt(cursor.getString(6)));
            // Stored text opacity is on a 0 to 255 scale and View alpha on 0 to 1, so 128 becomes
            // about 0.50.
            float opacityTxt=(((float) Integer.parseInt(cursor.getString(12)))/255);
            txtToast.setAlpha(opacityTxt);
            toast.setView(layout);
            // A background is drawn only when setback is 1. Its alpha stays on the 0 to 255 scale,
            // so 255 is opaque.
            if(Integer.parseInt(cursor.getString(10))==1){
                txtToast.setBackgroundColor(Integer.parseInt(cursor.getString(8)));
                txtToast.getBackground().setAlpha(Integer.parseInt(cursor.getString(13)));
            }
            db.close();
            Keystore keystore = Keystore.getInstance(this);
             show_type=keystore.getInt("showType");
            // d_ins goes to GetListMessages, which compares it with today's date.
            GetListMessages(Integer.parseInt(cursor.getString(15)));
            Log.e("show_type", show_type+"");
            cursor.close();

        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1),  e.getMessage() + " _S1003");
        }
    }
    /**
     * Fills both lists from rows marked for display, then decides whether the show runs. With no
     * content or an inactive local state it stops; otherwise the first tick runs synchronously and
     * reschedules itself.
     */
    public void GetListMessages(final int d_ins) {
        try {
            DataBaseHelper db = new DataBaseHelper(this);
            db.chackdatacopydatabase();
            db.opendatabase();
            Cursor cursor = db.queraydata("select * from mess where show = '1'");
            while (cursor.moveToNext()) {
                // Column 1 holds the message text, and rows keep their query order.
                aryMessages.add(cursor.getString(1));
            }

            Cursor cImage = db.queraydata("select * from image where show = '1' and flag = '1'");
            while (cImage.moveToNext()) {
                String im=cImage.getString(1).trim();
                // Only an '@' after the first character triggers the cut, so "a.png@2" becomes
                // "a.png". A leading '@' is kept as is.
                if(im.indexOf("@")>0){
                    im=im.substring(0,im.indexOf("@"));
                }
                aryImages.add(im);
            }

            db.close();
            // With nothing to show, state 0 is saved and stopSubliminal ends the service. The
            // alert's title selects the "select" button key in showalert.
            if(aryMessages.size()==0 && aryImages.size()==0){
                update_db_state(0,"0");
                StateShowingMessage.setState(0);
                showalert("No message selected...", "No message has been selected for display. Please select the message you want to. try again","");
                stopSubliminal(3);
            }
            else {
                if(myLocalData.getIsActive()==1) {
                    update_db_state(1, "1");
                    kill=false;
                    // Calling run directly shows the first item at once, and run then posts itself
                    // again after loopTime.
                    myToastRunnable.run();
                }
                else {
                    update_db_state(0,"2");
                    stopSelf();
                }
                // Today's date as an eight-digit yyyyMMdd number. check_local runs only when it
                // equals the stored d_ins.
                Date date= Calendar.getInstance().getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String strDate = dateFormat.format(date);
                int dateyear= Integer.parseInt(strDate);
                if(dateyear==d_ins) {
                    myActive myServer = new myActive(this);
                    myServer.check_local();
                }
            }
            cursor.close();
            cImage.close();

        } catch (SQLException e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1),  e.getMessage() + " _S1004");
        }
    }

    /**
     * Resets the start button in MainActivity, cancels pending ticks, stops the service and saves
     * state 0. When a reload was requested it then saves state 1, clears the flag and starts the
     * service again after showTime plus loopTime. For example, 1500 + 3000 gives a 4500 ms delay.
     */
    void stopSubliminal(final int loc){
        try{
                  String txtActivate="";
                if (myLocalData.getIsActive() == 1) {
                    txtActivate=  "Start";

                } else {
                    txtActivate= "Purchase and activation";

                }
            if(StateShowingMessage.getReloadService()!=1) {
                // txtStartEnd is a static view of MainActivity. It is left alone during a reload
                // because the show resumes right after.
                MainActivity.txtStartEnd.setText(txtActivate);
                Drawable img = getResources().getDrawable(R.drawable.intelligence_off);
                MainActivity.txtStartEnd.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            }
            imgToast.removeCallbacks(myToastRunnable);
            txtToast.removeCallbacks(myToastRunnable);
            myHandler.removeCallbacks(myToastRunnable);
            // Clears everything queued on myHandler, not just the tick. The hide runnables live on
            // separate Handlers and still run.
            myHandler.removeCallbacksAndMessages(null);
            stopSelf();
            update_db_state(0,"3");
            if(StateShowingMessage.getReloadService()==1) {
                update_db_state(1, "4");
                StateShowingMessage.setReloadService(0);

                // A fresh Handler is used, so the removeCallbacksAndMessages call above cannot
                // cancel this restart. The new instance runs onCreate again and re-reads all
                // settings.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), ForegroundServiceShow.class);
                                // From API 26 a background start goes through
                                // startForegroundService, and onStartCommand answers it by calling
                                // startForeground.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(getApplicationContext(), intent);
                                } else {
                                    startService(intent);
                                }
                            }
                        },
                        showTime + loopTime
                );
            }

        }
        catch (Exception e){
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1),  e.getMessage() + " _S1005");
        }
    }

    /**
     * One tick of the show loop, chosen by the shared state. A pending reload ends the run and
     * restarts it, state 0 stops, state 1 shows by show_type, and state 2 shows nothing but keeps
     * ticking. Every tick that does not exit on kill reposts itself after loopTime.
     */
    private final Runnable myToastRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (kill){ return ; }
                if (StateShowingMessage.getReloadService() == 1) {
                    stopSubliminal(1);
                } else {
                    switch (StateShowingMessage.getState()) {
                        case 0:
                            StateShowingMessage.setReloadService(0);
                            stopSubliminal(2);
                            break;
                        case 1:
                            if(show_type==0){
                                showSubliminals_together();
                            }
                            else {
                                showSubliminals_separately();
                            }

                            break;
                        case 2:
                            break;
                    }
                }
                 // Removing all queued work before posting leaves a single pending tick, even when
                 // run was called directly while another was already queued.
                 myHandler.removeCallbacks(myToastRunnable);
                 myHandler.removeCallbacks(null);
                 myHandler.removeCallbacksAndMessages(null);
                  myHandler.postDelayed(this, loopTime);
            }
            catch (Exception e) {
                showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _S1008");
            }
        }

    };


    /**
     * Shows one item per tick, walking all messages and then all images in order before starting
     * over.
     */
    void showSubliminals_separately(){
        try {
            if(toast==null){    return;}
            if(location==0) {

                // h is the full display height minus 60, and the random offset n lies in 20 to
                // h-1. A 1920-pixel screen gives 20 to 1859. A height of 80 pixels or less makes
                // nextInt throw, which the catch reports as _S1006.
                Resources myres= Resources.getSystem();
                DisplayMetrics dm = myres.getDisplayMetrics();
                int h=dm.heightPixels;
                h=h-60;
                Random rand = new Random();
                int n = rand.nextInt(h-20) +20;
                toast.setGravity(Gravity.BOTTOM,0,n);
            }


            if (MessageType.equals("text")) {
                if (aryMessages != null && aryMessages.size() > 0) {
                        // Clearing the image background drops the previous bitmap while text is
                        // shown.
                        imgToast.setBackground(null);
                        imgToast.setVisibility(View.GONE);
                        txtToast.setVisibility(View.VISIBLE);
                        imgToast.removeCallbacks(myToastRunnable);
                        txtToast.setText(aryMessages.get(indexText).trim());
                        indexText++;
                }
            }
            if (MessageType.equals("image")) {
                if (aryImages.size() > 0) {
                    imgToast.setVisibility(View.VISIBLE);
                    txtToast.setVisibility(View.GONE);
                    // From Android 10 images are read from app-private storage; earlier versions
                    // use a public directory built from the data directory path. Both paths end in
                    // zaldanor/.img.
                    String path = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? getFilesDir().toString() : Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                    File imgFile = new File(path + "/zaldanor/.img/" + aryImages.get(indexImage));
                    // A missing file still advances indexImage, so that entry is skipped and the
                    // previous background stays.
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        Drawable drawable = new BitmapDrawable(getResources(), myBitmap);
                        drawable.setAlpha(opacityImages1);//0 to 255
                        imgToast.setBackground(drawable);
                    }
                    indexImage++;
                }
            }


            // The wrap checks run after the show. With 3 messages and 2 images the ticks go m0,
            // m1, m2, i0, i1, m0. With no images, indexImage 0 already equals size 0, so the type
            // flips back to text in the same call and only messages appear.
            if (indexText == aryMessages.size()) {
                MessageType = "image";
                indexText = 0;
            }
            if (indexImage == aryImages.size()) {
                MessageType = "text";
                indexImage = 0;
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                if (toast.getView().isShown()) {     // true if visible
                    toast.cancel();
                }
            }
            toast.show();
            // Hides both views after showTime ms even if the toast stays up for its 2 s or 3.5 s
            // length. A showTime shorter than that length ends the visible content early.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    imgToast.setVisibility(View.GONE);
                    txtToast.setVisibility(View.GONE);
                }
            }, showTime);

        }
        catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _S1006");
        }
    }

    /**
     * Shows the next message and the next image in the same toast each tick. Each list advances
     * and wraps on its own, so 3 messages and 2 images pair as m0-i0, m1-i1, m2-i0, m0-i1;
     * MessageType is not read here.
     */
    void showSubliminals_together(){
        try {
            if(toast==null){    return;}
            if(location==0) {

                Resources myres= Resources.getSystem();
                DisplayMetrics dm = myres.getDisplayMetrics();
                int h=dm.heightPixels;
                h=h-60;
                Random rand = new Random();
                int n = rand.nextInt(h-20) +20;
                toast.setGravity(Gravity.BOTTOM,0,n);
            }


            if (aryMessages != null && aryMessages.size() > 0) {
                        txtToast.setVisibility(View.VISIBLE);
                        imgToast.removeCallbacks(myToastRunnable);
                        txtToast.setText(aryMessages.get(indexText).trim());
                        indexText++;
            } else {
                // An empty list hides its view so only the other one shows.
                txtToast.setVisibility(View.GONE);
            }
            if (aryImages != null && aryImages.size() > 0) {
                    imgToast.setVisibility(View.VISIBLE);
                    String path = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? getFilesDir().toString() : Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                    File imgFile = new File(path + "/zaldanor/.img/" + aryImages.get(indexImage));
                    Log.e("path img", imgFile.getPath());
                    if (imgFile.exists()) {
                        Log.e("imgg", aryImages.get(indexImage));
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        Drawable drawable = new BitmapDrawable(getResources(), myBitmap);
                        drawable.setAlpha(opacityImages1);//0 to 255
                        imgToast.setBackground(drawable);
                    }
                    else {
                        Log.e("not found img", imgFile.getPath());
                    }
                    indexImage++;
            }
            else {
                imgToast.setVisibility(View.GONE);
            }


            if (indexText == aryMessages.size()) {
                MessageType = "image";
                indexText = 0;
            }
            if (indexImage == aryImages.size()) {
                MessageType = "text";
                indexImage = 0;
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (toast.getView().isShown()) {     // true if visible
                    toast.cancel();
                }
            }
            toast.show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    imgToast.setVisibility(View.GONE);
                    txtToast.setVisibility(View.GONE);
                }
            }, showTime);

        }
        catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _S1007");
        }
    }

    /**
     * Shows a custom dialog and, when an error code is given, reports it. The two known titles
     * pick the dialog's button key, and any other title leaves it empty.
     */
    void showalert(String Title,String Msg ,String send_error){
        try {
            String okKey = "";
            if (Title.equals("No message selected...")) {
                okKey = "select";
            }
            if (Title.equals("The application has not been purchased...")) {
                okKey = "Go_pay";
            }

            customShowalert alert = new customShowalert(this, Title, Msg, okKey);
            alert.show_dialog();
            if(send_error!=""){ new ReportError(this).sendError(send_error);}
        }
        catch (Exception e){

            // A Service cannot show the dialog (customShowalert needs an Activity), so the alert
            // falls back to a long toast and the error is still reported.
            Toast.makeText(getApplicationContext(),  Title+"\n"+Msg+"\n"+send_error,Toast.LENGTH_LONG).show();
            if(send_error!=""){ new ReportError(this).sendError(send_error);}
        }
    }

    /**
     * Saves the show state both in StateShowingMessage, which myToastRunnable reads each tick, and
     * in userinfo.bigend for row 1. The argument u is only a label for the log. If the write
     * fails, error 77 is shown, but the in-memory state is already set.
     */
    void update_db_state(int state,String u){
        try{
            Log.e("state : ", u);
            StateShowingMessage.setState(state);
            DataBaseHelper db = new DataBaseHelper(this);
                StateShowingMessage.setState(state);
                db.chackdatacopydatabase();
                db.opendatabase();
                String query = "UPDATE userinfo SET bigend ='" + state + "' where id = '1'";
                db.exqutdatabase(query);
                db.close();

        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), "An error has occurred in the application...\n Error : 77", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * When the app's task is removed, an alarm starts this service again about one second later.
     * ELAPSED_REALTIME does not wake the device, so a sleeping device fires it on wake.
     * FLAG_ONE_SHOT lets the pending intent be used once.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);


        super.onTaskRemoved(rootIntent);
    }

    /**
     * Started-only service, so binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
