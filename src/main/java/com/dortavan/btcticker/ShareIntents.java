/*
 * Builds and launches intents for mailing feedback, opening the app's store page and sharing the
 * app. buildEmailIntent is the shared plain-text ACTION_SEND builder, and it adds only the extras
 * whose arguments are non-null. The launchers need a Context to start activities. feedbackIntent
 * reads its subject through TickerApp.instance, which must already be set.
 */
package com.dortavan.btcticker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class ShareIntents {

	public static void sendFeedback(Context context) {
		Intent feedback = feedbackIntent();
		// A null chooser title leaves the system's default title.
		context.startActivity(Intent.createChooser(feedback, null));
	}

	public static Intent feedbackIntent() {
		Intent intent = buildEmailIntent(new String[] { "feedback@mail.example" }, //$NON-NLS-1$
				TickerApp.instance.getString(R.string.mail_feedback_subject), 
				null);
		return intent;
	}

	public static Intent buildEmailIntent(String[] tos, String subject, String text) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain"); //$NON-NLS-1$
		// EXTRA_EMAIL takes an array of recipients; shareApp passes null, so no recipient is
		// preset.
		if (tos != null) {
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					tos);
		}
		if (subject != null) {
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					subject);
		}
		if (text != null) {
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					text);
		}
		return intent;
	}

	public static void openMarketPage(Context context) {
		// Only ActivityNotFoundException is caught, when no installed app handles market: links;
		// any other failure propagates to the caller.
		try {
			context.startActivity(marketIntent(TickerApp.instance.getPackageName()));
		} catch (ActivityNotFoundException e) {
			TickerApp.logger.errorWithThrowable("launch market app details error", e);
			Toast.makeText(context, 
					"you do not have google play store app installed!",
					Toast.LENGTH_LONG).show();
		}
	}

	public static Intent marketIntent(String name) {
		Intent intent = new Intent(
				android.content.Intent.ACTION_VIEW);
		// The market: scheme with details?id= opens the store listing for the given package name.
		intent.setData(Uri.parse("market://details?id=" //$NON-NLS-1$
				+ name));
		return intent;
	}

	/**
	 * Lets the user share the app through a chooser.
	 */
	public static void shareApp(Context context) {
		Intent result = buildEmailIntent(
				null, 
				context.getString(R.string.app_name),
				context.getString(R.string.spread_the_word_text));
		context.startActivity(Intent.createChooser(result, 
				context.getString(R.string.dlg_spread_word_title)));
	}
}
