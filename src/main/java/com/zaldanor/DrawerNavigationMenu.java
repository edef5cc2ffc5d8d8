/*
 * Connects the main screen's menu button and drawer items to the app's screens. setMenuNavigation
 * looks the button up by id, so the activity's layout must already be set when it runs. The
 * activity then passes each selected item id to onclickMenuItem, which closes the drawer and
 * starts at most one screen for a result. Any failure shows the generic dialog and reports the
 * message tagged _Menu1.
 */
package com.zaldanor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * The main screen's drawer: its menu button opens and closes it, and each item opens a screen.
 * Screens start with request code 1000, whose "key" results MainActivity handles. The drawer moves
 * without animation: an animated slide advances only while the window draws.
 */
public class DrawerNavigationMenu {
    Activity activity;
    DrawerLayout drawer;
    NavigationView navigation;

    public DrawerNavigationMenu(Activity activity, DrawerLayout drawer, NavigationView navigation) {
        this.activity = activity;
        this.drawer = drawer;
        this.navigation = navigation;
    }

    public void setMenuNavigation() {
        ImageButton btnMenu = activity.findViewById(R.id.MainActivityBTNMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles on the drawer's actual current state rather than on a stored
                // flag.
                if (drawer.isDrawerOpen(navigation))
                    drawer.closeDrawer(navigation, false);
                else
                    drawer.openDrawer(navigation, false);
            }
        });
    }

    public void onclickMenuItem(int id) {
        try {
            // Closing comes first, so the drawer is shut even when no screen starts or starting
            // one fails.
            drawer.closeDrawer(navigation, false);
            Intent intent = null;
            switch (id) {
                case R.id.nav_selected:
                    intent = new Intent(activity, MessagesActivity.class);
                    // The selected entry reuses MessagesActivity, with the extra Flag set to 1.
                    intent.putExtra("Flag", 1);
                    break;
                case R.id.nav_tips:
                    intent = new Intent(activity, Advice_Activity.class);
                    break;
                case R.id.nav_notifications:
                    intent = new Intent(activity, NotificationActivity.class);
                    break;
                case R.id.nav_articles:
                    intent = new Intent(activity, ConsceinceActivity.class);
                    break;
                case R.id.nav_faq:
                    intent = new Intent(activity, QuestionActivity.class);
                    break;
                case R.id.nav_follow_up:
                    intent = new Intent(activity, follwUp.class);
                    break;
                case R.id.nav_purchase:
                    intent = new Intent(activity, paymentActivation.class);
                    // The purchase screen gets the extra index 0.
                    intent.putExtra("index", 0);
                    break;
                case R.id.nav_settings:
                    intent = new Intent(activity, SettingActivity.class);
                    break;
                case R.id.nav_help:
                    intent = new Intent(activity, help.class);
                    break;
            }
            // An id missing from the switch leaves intent null, so the drawer just closes and no
            // screen starts.
            if (intent != null)
                activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            new customShowalert(activity, activity.getString(R.string.title_execution1), activity.getString(R.string.Messages_execution1), "").show_dialog();
            new ReportError(activity).sendError(e.getMessage() + " _Menu1");
        }
    }
}
