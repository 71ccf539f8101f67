/*
 * Renders the app's first screen into an ARGB bitmap and prints a plain-text summary of it. It
 * draws the window's decor view first, then the latest showing dialog on top, because a dialog has
 * its own window and is not part of the activity's view tree; the native graphics mode makes these
 * draws produce real pixels. The summary reads the chosen market, the price footer, the alert
 * count and the dialog's title and message.
 */
package com.dortavan.btcticker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app against the stand-in server, writes target/screen.png and prints what
 * the screen shows. Not part of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TickerTestSupport {

    @Test
    public void start() throws Exception {
        // The terms are not yet accepted, so the terms dialog is what gets drawn over the screen.
        TickerActivity activity = launch(false);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Shifts the canvas by half the size difference so the dialog lands centred: a
            // 480-pixel-wide screen and a 400-pixel-wide dialog give a 40-pixel shift.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        int index = activity.getActionBar().getSelectedNavigationIndex();
        // A value of -1 means no navigation item is selected, so a dash is printed instead of a
        // market name.
        System.out.println("Market: " + (index >= 0 ? activity.navigationAdapter.getMarket(index).getDisplayName() : "-"));
        System.out.println("Footer: " + text(activity, R.id.tv_curr_price) + " " + text(activity, R.id.tv_curr_price_unit)
                + " (" + text(activity, R.id.tv_curr_price_label) + ")");
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Two of the adapter's rows are left out of the alert count; the list is absent while
        // another screen fills the window.
        System.out.println("Alerts: " + (list == null ? "no list shown" : list.getAdapter().getCount() - 2 + " in the list"));
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            System.out.println("Dialog: " + shadow.getTitle() + " - " + shadow.getMessage());
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static String text(TickerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
