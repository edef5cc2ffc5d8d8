package com.zaldanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowAlertDialog;

/** View look-ups shared by the tests. */
final class Ui {
    private Ui() {
    }

    /** Lays the list out and gives the row view at the position (null when there is none). */
    static View row(RecyclerView rv, int position) {
        layOut(rv, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Scrolls the list to the position and lays it out this high, so rows out of sight give up their views. */
    static void scrollTo(RecyclerView rv, int position, int height) {
        rv.scrollToPosition(position);
        layOut(rv, height);
    }

    private static void layOut(RecyclerView rv, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    /** The latest customShowalert: title + " | " + message, or "" when none was shown. */
    static String lastAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || d.findViewById(R.id.showalert_txttitle) == null) return "";
        return text(d.getWindow().getDecorView(), R.id.showalert_txttitle) + " | "
                + text(d.getWindow().getDecorView(), R.id.showalert_txtmessage);
    }

    /** The next activity the screen started, checked to be of the given class. */
    static Intent started(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null || i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))
            throw new AssertionError("expected " + cls.getSimpleName() + ", started " + i);
        return i;
    }

    /** The url of the next ACTION_VIEW the screen started (null when none). */
    static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i.getDataString() : null;
    }
}
