/*
 * Shows a Snackbar that lasts five seconds and whose stock look is covered by the mysnakbar
 * layout, which holds a title, a message and an icon. The constructor stores the anchor view and
 * the context. showSnackbar casts that context to an Activity to get its inflater, hides the stock
 * background and text, and adds the custom view on top. Any failure is passed to ReportError
 * rather than thrown to the caller.
 */
package com.zaldanor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

public class customSnackbar {

    View view;
    Context context;

    public customSnackbar(Context context,View view){
        this.view=view;
        this.context=context;
    }
    public void showSnackbar(String title,String message,int id_icon){
        try
        {

            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            View snackView=inflater.inflate(R.layout.mysnakbar,null);
            // The text is empty because the inflated layout supplies it. 5000 is the duration in
            // milliseconds.
            final Snackbar snackbar = Snackbar.make(this.view, "", 5000);
            // A transparent background and a 10 px bottom padding mean only the inflated layout is
            // visible.
            snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
            Snackbar.SnackbarLayout snackbarL = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbarL.setPadding(0, 0, 0, 10);

            TextView txtMessages=(TextView)snackView.findViewById(R.id.mysnackbar_messages);
            TextView txtTitle=(TextView)snackView.findViewById(R.id.mysnackbar_title);
            ImageView imgIcon=(ImageView)snackView.findViewById(R.id.mysnackbar_icon);

            txtMessages.setText(message);
            txtTitle.setText(title);
            // id_icon must be a drawable resource id. It is set as the background, not as the
            // image source.
            imgIcon.setBackground(context.getResources().getDrawable(id_icon));
            // Tapping the message text dismisses the snackbar before its 5000 ms are up.
            txtMessages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            // The snackbar view wraps its content and gets a 30 px top margin.
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
            parms.setMargins(0, 30, 0, 0);
            snackbarL.setLayoutParams(parms);
            // Index 0 places the custom view ahead of the snackbar's own children.
            snackbarL.addView(snackView, 0);
            snackbar.show();
        }
        catch (Exception ex)
        {
            new ReportError(context).sendError(ex+" _show snackbar");
        }
    }



}
