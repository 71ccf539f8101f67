/*
 * Controls an undo bar view. show sets the message and the token to hand back, and restarts a
 * timer on the main handler that hides the bar. Pressing undo hides the bar at once and passes the
 * latest token to the UndoCallback.
 */
package unnamed;

import android.os.Parcelable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dortavan.btcticker.R;
import com.dortavan.btcticker.TickerApp;

/**
 * The undo bar of the alert list: a message and an undo button. It hides itself after
 * R.integer.undobar_hide_delay ms.
 */
public class UndoBar {

    /**
     * TickerActivity hides the bar on a touch outside it only while this is set.
     */
    public static boolean enabled = true;

    private final View bar;
    private final TextView message;
    private final UndoCallback callback;
    private final long hideDelayMs;
    /**
     * Only the token from the last show is kept; an earlier one is lost when show is called again.
     */
    private Parcelable token;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(false);
        }
    };

    public UndoBar(View bar, UndoCallback callback) {
        this.bar = bar;
        this.callback = callback;
        message = (TextView) bar.findViewById(R.id.undobar_message);
        hideDelayMs = bar.getResources().getInteger(R.integer.undobar_hide_delay);
        bar.findViewById(R.id.undobar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden first, without a fade, so the bar is gone before the callback runs.
                hide(true);
                UndoBar.this.callback.onUndo(token);
            }
        });
    }

    public void show(boolean immediate, CharSequence text, Parcelable token) {
        this.token = token;
        message.setText(text);
        // Clears any pending hide, so each show gets the full delay.
        TickerApp.mainHandler.removeCallbacks(hideRunnable);
        // Fades in only when the bar was not already visible; a repeated show just swaps the text.
        if (bar.getVisibility() != View.VISIBLE) {
            bar.setVisibility(View.VISIBLE);
            if (!immediate) {
                bar.startAnimation(AnimationUtils.loadAnimation(bar.getContext(), android.R.anim.fade_in));
            }
        }
        TickerApp.mainHandler.postDelayed(hideRunnable, hideDelayMs);
    }

    public void hide(boolean immediate) {
        // Stops the pending timer; hiding an already hidden bar does nothing more.
        TickerApp.mainHandler.removeCallbacks(hideRunnable);
        if (bar.getVisibility() == View.VISIBLE) {
            bar.setVisibility(View.GONE);
            if (!immediate) {
                bar.startAnimation(AnimationUtils.loadAnimation(bar.getContext(), android.R.anim.fade_out));
            }
        }
    }
}
