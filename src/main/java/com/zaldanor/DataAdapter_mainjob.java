/*
 * Binds menu rows: each shows a description, a round button tinted by its row position, and a star
 * when the row's priority is 2. Tapping the button or the description dispatches on the row's
 * action string to open another activity, three of them for result with request code 1000.
 * changeStateButton turns the ForegroundServiceShow service off or on and records this in
 * StateShowingMessage, which the image adapter reads before asking for a reload. Turning it on
 * also needs myLocalData to report active after myActive.check_local, and it updates
 * MainActivity's static txtStartEnd label.
 */
package com.zaldanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter_mainjob extends RecyclerView.Adapter<DataAdapter_mainjob.ViewHolder> {

    /**
     * The caller's list itself is stored and read on every bind and click.
     */
    private ArrayList<row_mainjob> data_info = null;
    public Context context;

    public DataAdapter_mainjob(Context context, ArrayList<row_mainjob> data_info) {
        this.data_info = data_info;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // The row is inflated without attaching it, because RecyclerView attaches it itself.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_mainjob, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img1, img2, img3;
        private TextView descrption;
        FloatingActionButton btnIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            descrption = itemView.findViewById(R.id.RowMainjobDescription);
            img1 = itemView.findViewById(R.id.RowMainjobimg1);
            img2 = itemView.findViewById(R.id.RowMainjobimg2);
            img3 = itemView.findViewById(R.id.RowMainjobimg3);
            btnIcon = itemView.findViewById(R.id.RowMainjobIcons);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        try {
            viewHolder.descrption.setText(data_info.get(i).getDescription());

            int color = i % 2;

            // Both the colour array lookup and getColorArray index by row position, so each row's
            // colour depends on its position and not on its data; past the sixth row they repeat.
            int[] icons = context.getResources().getIntArray(R.array.colors);

            int IconColor = icons[i % icons.length];
            // The tint resource is resolved through ContextCompat; position 7 gives 7 % 6 = 1 and
            // so colorAccent.
            viewHolder.btnIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, getColorArray(i))));

            // Both views call click_on_button with the position captured at this bind.
            viewHolder.btnIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click_on_button(i, viewHolder);
                }
            });

            viewHolder.descrption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click_on_button(i, viewHolder);
                }
            });

            // The background is cleared for other priorities because a reused holder may still
            // show the star from its previous row.
            if (data_info.get(i).getPriority() == 2) {
                viewHolder.img3.setBackgroundResource(R.drawable.star_rateoff_16);
            } else {
                viewHolder.img3.setBackground(null);
            }

        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), ex.getMessage() + " _17");
        }
    }

    /**
     * Positions 0 to 5 have a colour each; higher positions take them again in turn.
     */
    int getColorArray(int i) {
        // The six colour resources are listed in a fixed order, and the modulo keeps any
        // non-negative position within them.
        List<Integer> colorList = new ArrayList<>();
        colorList.add(R.color.abi);
        colorList.add(R.color.colorAccent);
        colorList.add(R.color.banafsh);
        colorList.add(R.color.colorPrimary);
        colorList.add(R.color.bg_screen1);
        colorList.add(R.color.zard);
        return colorList.get(i % colorList.size());
    }

    /**
     * Shows a dialog, then passes error to ReportError; any Exception raised in either step is
     * caught here.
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

    @Override
    public int getItemCount() {
        return data_info.size();
    }

    /**
     * Actions other than the four cases do nothing. The cast to Activity needs an Activity
     * context; any other context throws, and the catch below turns that into an alert.
     */
    void click_on_button(int i, ViewHolder viewHolder) {
        try {

            switch (data_info.get(i).getAction()) {
                case "message":
                    Intent intent3 = new Intent(context, follwUp.class);
                    context.startActivity(intent3);
                    break;
                case "advice":
                    Intent intent4 = new Intent(context, Advice_Activity.class);
                    ((Activity) context).startActivityForResult(intent4, 1000);
                    break;
                case "notification":
                    Intent intent5 = new Intent(context, NotificationActivity.class);
                    ((Activity) context).startActivityForResult(intent5, 1000);
                    break;
                case "active": {
                    Bundle bundle = new Bundle();
                    Intent intent2 = new Intent(context, paymentActivation.class);
                    // paymentActivation gets "index" 0 in its extras.
                    bundle.putInt("index", 0);
                    intent2.putExtras(bundle);
                    ((Activity) context).startActivityForResult(intent2, 1000);
                    break;
                }

            }
        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), ex.getMessage() + " _18");
        }
    }

    /**
     * When check is false, the service is stopped and the state reset to 0. When check is true,
     * the local data is refreshed first, and the service starts only if the account is active.
     */
    void changeStateButton(boolean check) {
        try {
            myActive m = new myActive(context);
            Intent serviceIntent = new Intent(context, ForegroundServiceShow.class);
            serviceIntent.putExtra("message", "Show semi-hidden emphatic messages ");

            if (check != true) {
                // Once the state is 0, the image adapter's RelaodService no longer sets the reload
                // flag.
                StateShowingMessage.setState(0);
                context.stopService(serviceIntent);
            } else {
                m.check_local();
                if (myLocalData.getIsActive() == 1) {
                    // The state is set to 1 before the service starts.
                    StateShowingMessage.setState(1);
                    // From Android 8 (O) on, the service is started with startForegroundService;
                    // older versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }

                    MainActivity.txtStartEnd.setText("Stop");
                    Drawable d = context.getResources().getDrawable(R.drawable.intelligence_on);
                    MainActivity.txtStartEnd.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                    // Hands AdaptrUpdateAdvice an update that marks advice rows with action
                    // 'start' as shown, along with a query for such rows still unshown.
                    new AdaptrUpdateAdvice(context).update_table("UPDATE advice SET show = '1' where action = 'start'", "select id from advice  where action ='start' and show ='0'");

                } else {
                    // An inactive account leaves the service off, labels the control "Inactive"
                    // and opens the payment activation screen.
                    MainActivity.txtStartEnd.setText("Inactive");
                    Intent intent1 = new Intent(context, paymentActivation.class);
                    context.startActivity(intent1);
                }
            }
        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), ex.getMessage() + " _18");
        }
    }


}
