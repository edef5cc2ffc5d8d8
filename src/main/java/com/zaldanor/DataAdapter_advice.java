/*
 * Shows advice cards in a RecyclerView, each with a title, comment text, an action button and a
 * close icon. Closing a card sets that advice row's show column to '1' and removes the card from
 * the caller's list. The button acts on the row's state: "url" opens the action as a link,
 * "activity" switches on the action string to open a screen or toggle the message service, and
 * "permision" requests missing runtime permissions. Several of these paths mark advice as shown
 * through AdaptrUpdateAdvice.update_table, which takes an update statement and a select statement.
 * The pay action and the permission request cast context to Activity.
 */
package com.zaldanor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter_advice extends RecyclerView.Adapter<DataAdapter_advice.ViewHolder> {

    /**
     * Must be an Activity for the pay action and the permission request, both of which cast it.
     */
    public Context context;
    /**
     * The caller's list itself; cards removed here also disappear from it.
     */
    private ArrayList<row_advice> data_info;


    /**
     * Looks up the four views of one advice card once per holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView comment;
        private TextView btn_click;
        private ImageView close_advice;






        public ViewHolder(final View itemView) {

            super(itemView);


            title = itemView.findViewById(R.id.RowAdviceTitle);
            comment = itemView.findViewById(R.id.RowAdviceComment);
           btn_click = itemView.findViewById(R.id.RowAdviceBTN);
            close_advice = itemView.findViewById(R.id.RowAdviceIcon);


        }
    }



    public DataAdapter_advice(Context context, ArrayList<row_advice> user_advice)
    {
        data_info = user_advice;
        this.context = context;
    }


    @Override
    public DataAdapter_advice.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view =  layoutInflater.inflate(R.layout.row_advice, parent, false);

        return new DataAdapter_advice.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i)
    {
        try {

            // Title, comment and button label come straight from the row, so an empty getTxt_btn
            // leaves the button without text.
            holder.title.setText(data_info.get(i).getTitle());
            holder.comment.setText(data_info.get(i).getComment());
            holder.btn_click.setText(data_info.get(i).getTxt_btn());


            // Closing writes show = '1' for this advice id before removing the card, so it is not
            // listed again from that table; e.g. id 3 runs UPDATE advice SET show = '1' where id
            // = '3'.
            holder.close_advice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DataBaseHelper myDbHelper;
                    myDbHelper = new DataBaseHelper(context);
                    myDbHelper.chackdatacopydatabase();


                    myDbHelper.opendatabase();

                    myDbHelper.exqutdatabase("UPDATE advice SET show = '1' where id  = '" + data_info.get(i).getId() + "'");
                    myDbHelper.close();
                    removeItem(holder);

                }
            });

            holder.btn_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    // i is the position at bind time; the range change in removeItem rebinds later
                    // cards so this stays in step after a removal.
                    click_on_button( i,holder);


                }
            });

        }
        catch (Exception er){showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),er.getMessage()+" _10077");}



    }

    // Shows a dialog and, when a report text is given, sends it as an error report
    void showalert(String title, String message,String report) {
        try {
            customShowalert alert = new customShowalert(context,title, message,"");
            alert.show_dialog();
            if (report != "")
            {
                ReportError report_error = new ReportError(context);
                report_error.sendError(report);

            }
        }catch (Exception erre){}
    }


    private void removeItem(final DataAdapter_advice.ViewHolder holder) {
        try {
            int currentPosition = holder.getAdapterPosition();
            // A second tap during the remove animation finds the card already gone.
            if (currentPosition == RecyclerView.NO_POSITION) return;
            data_info.remove(currentPosition);
            notifyItemRemoved(currentPosition);
            // Later cards rebind so their listeners capture their new indexes; e.g. removing index
            // 0 of 3 calls notifyItemRangeChanged(0, 2).
            notifyItemRangeChanged(currentPosition, data_info.size());
        }
        catch (Exception er)
        {
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),er.getMessage() +" _1001");
        }
    }


    @Override
    public int getItemCount() {
        return data_info.size();
    }


    /**
     * Acts on the advice at index by its state. The three checks are separate ifs, but each
     * compares state with a different literal, so at most one branch runs. Failures are reported
     * with suffix _1002.
     */
    void click_on_button(final int index,final DataAdapter_advice.ViewHolder holder)

    {
        try {
            ShareData share = new ShareData(context);

         if (data_info.get(index).getState().equals("url"))
            {

                // A url advice opens its action as a link and then marks only this advice, by its
                // id, as shown.
                share.OpenUrl(data_info.get(index).getAction());
                AdaptrUpdateAdvice AdaptrUpdateAdvice = new AdaptrUpdateAdvice(context);
                AdaptrUpdateAdvice.update_table("UPDATE advice SET show = '1' where id ='" + data_info.get(index).getId() + "'","select id from advice  where id ='" + data_info.get(index).getId() + "' and show ='0'");
            }
            if (data_info.get(index).getState().equals("activity"))
            {
                Bundle b;
                Intent intent;
                // The action string picks the screen; an action with no case lands in default and
                // shows a notice.
                switch (data_info.get(index).getAction()) {
                    case "pay":
                        intent = new Intent(context, paymentActivation.class);

                        b=new Bundle();
                        b.putInt("index", 0);
                            intent.putExtras(b);

                            // The cast throws if context is not an Activity, and the catch below
                            // then reports _1002; otherwise the result comes back with request
                            // code 1000.
                            Activity activity = (Activity) context;
                            activity.startActivityForResult(intent, 1000);
                            break;
                        // txt_m and txt_ma both open MessagesActivity with Flag set to 0.
                        case "txt_m":
                        intent = new Intent(context, MessagesActivity.class);

                        b=new Bundle();
                        b.putInt("Flag",0);
                        intent.putExtras(b);

                        context.startActivity(intent);

                        break;
                    case "txt_ma":
                        intent = new Intent(context, MessagesActivity.class);

                        b=new Bundle();
                        b.putInt("Flag",0);
                        intent.putExtras(b);

                        context.startActivity(intent);

                        break;

                    case "img_m":
                        intent = new Intent(context, ImagesMessages.class);

                        context.startActivity(intent);
                        break;

                    case "voice_m":
                       intent=new Intent(context,VoiceMessages.class);
                        context.startActivity(intent);

                        break;
                    case "setting":
                       intent=new Intent(context,SettingActivity.class);
                        context.startActivity(intent);
                        break;
                    // setting and setting1 both open SettingActivity with no extras.
                    case "setting1":
                        intent=new Intent(context,SettingActivity.class);
                        context.startActivity(intent);
                        break;
                    case "help":
                        intent=new Intent(context,help.class);
                        context.startActivity(intent);
                        break;

                    case "notification":
                        intent=new Intent(context,NotificationActivity.class);
                        context.startActivity(intent);
                        break;
                    case "question":
                        intent=new Intent(context,QuestionActivity.class);
                        b=new Bundle();
                        // QuestionActivity is opened with indexFAQ set to 1.
                        b.putInt("indexFAQ",1);
                        intent.putExtras(b);

                        context.startActivity(intent);
                        break;

                    case "start":
                        // Toggles the service: state 0 asks for a start, any other state asks for
                        // a stop.
                        if (StateShowingMessage.getState() ==0)
                        changeStateButton(true);
                        else
                            changeStateButton(false);

                        break;
                    default:

                        showalert("","No event has been defined for this warning...",
                                "");

                }

                }
            if (data_info.get(index).getState().equals("permision"))
            {


                // The result is not used here; checkPermissions marks the advice as shown itself
                // once nothing is left to request.
                checkPermissions( );



            }

        } catch (Exception e) {
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),e.getMessage()+" _1002");

        }
    }


    /**
     * Requests every permission in the list that applies on this device and is not yet granted,
     * with request code 100, and returns false. The 'permision' advice is retired and true
     * returned only once all of those are granted. Because requesting is asynchronous, that
     * happens on a later tap.
     */
    private  boolean checkPermissions() {
        // Each entry is checked one by one, and only those applying on this device and not yet
        // granted are requested.
        String[] permissions = {

                "android.permission.INTERNET",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.FOREGROUND_SERVICE",
                "android.permission.VIBRATE",
                "android.permission.GET_TASKS",
                "android.permission.WAKE_LOCK"


        };
        List<String> permissionsForRequest = new ArrayList<>();
        for (String permission : permissions) {
            // Storage is asked only below API 29 (from there the app keeps its files in its own
            // folders) and the foreground-service permission only from API 28, where it exists.
            boolean notOnThisDevice = (permission.endsWith("_EXTERNAL_STORAGE") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    || (permission.endsWith(".FOREGROUND_SERVICE") && Build.VERSION.SDK_INT < Build.VERSION_CODES.P);
            if (!notOnThisDevice && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsForRequest.add(permission);
            }
        }
        if (!permissionsForRequest.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, permissionsForRequest.toArray(new String[permissionsForRequest.size()]), 100);
            return false;
        }
        // Reached only when nothing remains to request, which then marks every 'permision' advice
        // as shown.
        AdaptrUpdateAdvice AdaptrUpdateAdvice = new AdaptrUpdateAdvice(context);
        AdaptrUpdateAdvice.update_table("UPDATE advice SET show = '1' where action = 'permision'","select id from advice  where action ='permision' and show ='0'");
        return true;
    }









    /**
     * With false, sets the showing state to 0 and stops ForegroundServiceShow. With true, checks
     * activation first: if active, it sets state 1, starts the service, switches the main screen's
     * label to "Stop" with the on icon and marks the 'start' advice shown. If not active, it
     * labels the button "Inactive" and opens paymentActivation. Failures are reported with suffix
     * _1003.
     */
    void changeStateButton(boolean state) {

        try {

            final myActive check_state=new myActive(context);

            Intent setService = new Intent(context, ForegroundServiceShow.class);
            // The same intent serves both branches; its extra only matters when the service is
            // started.
            setService.putExtra("message", "Show semi-hidden emphatic messages ");

            if (!state)
            {

                // The state is cleared before the stop request, so code reading
                // StateShowingMessage sees 0 at once.
                StateShowingMessage.setState(0) ;
                context.stopService(setService);

            }
            else
            {
                // check_local runs before myLocalData.getIsActive is read, and that value decides
                // between starting and payment.
                check_state.check_local();
                if (myLocalData.getIsActive()==1) {

                    StateShowingMessage.setState(1) ;

                    // From Android O a service started from the background must go through
                    // startForegroundService; older versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        ContextCompat.startForegroundService(context, setService);
                    else
                        context.startService(setService);


                    // txtStartEnd is a static view on MainActivity and is written directly from
                    // here.
                    MainActivity.txtStartEnd.setText("Stop");
                    Drawable drawable1 = context.getResources().getDrawable(R.drawable.intelligence_on);
                    MainActivity.txtStartEnd.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);

                    AdaptrUpdateAdvice AdaptrUpdateAdvice = new AdaptrUpdateAdvice(context);
                    AdaptrUpdateAdvice.update_table("UPDATE advice SET show = '1' where action = 'start'","select id from advice  where action ='start' and show ='0'");



                }
                else
                {
                    // Not active: the label reads "Inactive", no state changes, and the payment
                    // screen opens instead.
                    MainActivity.txtStartEnd.setText("Inactive");
                    Intent i = new Intent(context, paymentActivation.class);
                    context.startActivity(i);

                     }
            }






        }

        catch (Exception e) {
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),e.getMessage()+" _1003");
        }
    }



}
