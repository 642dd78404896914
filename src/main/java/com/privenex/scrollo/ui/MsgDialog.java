/*
 * Shows themed alert and yes/no confirmation dialogs for an Activity. Each helper narrows to the
 * general alert or to confirm, which pick a title and icon. They then post the builder work to a
 * Handler on the main looper, so any thread may call them, and the dialog appears after the call
 * returns. A button callback runs only when the positive button is pressed. Exceptions raised
 * before posting are logged and swallowed; ones raised later, inside the posted runnable, are
 * outside the try.
 */
package com.privenex.scrollo.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.privenex.scrollo.R;
import com.privenex.scrollo.pro.ProHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class MsgDialog
{
	/**
	 * alert picks the title and icon from this type. INFO, WARNING and SUCCESS have no branch of
	 * their own, so they get the app title and no icon.
	 */
	enum AlertType {
		APP,
		INFO,
		WARNING,
		ERROR,
		SUCCESS,
		IMPORTANT;
	}
	
	public static void alert(final AlertType requestedType, final Activity activity, final String message)
	{

		alert( requestedType, activity, message, null,  null);
	}
	
	public static void alertError(Activity activity, String message)
	{
		alert(AlertType.ERROR, activity, message);
	}
	
	public static void confirm(final Activity activity, final String message,final Runnable okCallback)
	{
		try
		{
			// Posting to the main looper is what lets background threads call this. It also delays
			// the dialog even when the caller is already on the main thread.
			Handler mainHandler = new Handler(Looper.getMainLooper());

			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					String title;
					int icon;

					title = activity.getResources().getString(R.string.msg_confirm_title);
					icon = R.drawable.ic_alert_warning_small;

					// The customDialog attribute is resolved from the activity's current theme and
					// used as the dialog style.
					int defStyle = ThemeHelper.getResourceId(activity, R.attr.customDialog);
				    AlertDialog.Builder builder = new AlertDialog.Builder(activity, defStyle);
					builder
						.setIcon(icon)
						.setTitle(title)
						.setMessage(message)
						.setNegativeButton(R.string.no, null)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
						{
						    public void onClick(DialogInterface dialog, int whichButton)
						    {
						    	if (okCallback != null)
									okCallback.run();
						    }

						}).create().show();
				}
			};
			mainHandler.post(myRunnable);
			
		}
		catch (Exception e)
		{
			// This only catches failures before posting, such as reading the activity or creating
			// the Handler; the dialog itself is built later.
			LogHelper.logx(e);
		}
	}
	
	/**
	 * Returns a builder that has not been shown, with an OK button that only dismisses. Callers
	 * may replace that button, as alert does.
	 */
	public static AlertDialog.Builder createDialog(final Activity activity, String title, String message, int icon) {
		int defStyle = ThemeHelper.getResourceId(activity, R.attr.customDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, defStyle);
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.tafDialog_ok, null);
		return builder;
	}
	
	public static void alert(final AlertType requestedType, final Activity activity, final String message,
			final String btnCaption,  final Runnable btnCallback)
	{
		try
		{
			// This is the default title for INFO, WARNING and SUCCESS. Those types keep icon 0, no icon.
			String title =  ProHelper.getAppTitle(activity);
			int	icon = 0;
			
			// ERROR and APP are one if/else chain and IMPORTANT is a separate if, but the types
			// are distinct, so at most one branch applies. For example, IMPORTANT gets
			// msg_important_title and ic_alert_info_small.
			if(requestedType == AlertType.ERROR)
			{
				title = activity.getResources().getString(R.string.msg_error_title);
				icon = R.drawable.ic_alert_error_small;
			} else if(requestedType == AlertType.APP)
			{
				title = ProHelper.getAppTitle(activity);
				icon = R.mipmap.ic_launcher;

			}
			if (requestedType == AlertType.IMPORTANT)
			{
				title = activity.getResources().getString(R.string.msg_important_title);
				icon = R.drawable.ic_alert_info_small;

			}
			
	        // The anonymous Runnable can capture only final or effectively final locals, hence
	        // these copies.
	        final String finalTitle = title;
			final int finalIcon = icon;
			Handler mainHandler = new Handler(Looper.getMainLooper());

			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder;

					builder =  createDialog(activity, finalTitle, message, finalIcon);

					// A null caption falls back to the platform's OK string rather than the
					// tafDialog_ok text that createDialog set.
					String caption = btnCaption != null ? btnCaption : activity.getString(android.R.string.ok);

					// This replaces the positive button from createDialog, because a builder keeps
					// only one positive button.
					builder.setPositiveButton(caption, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							if (btnCallback != null)
								btnCallback.run();
						}

					}).create().show();
				}
			};
			mainHandler.post(myRunnable);
		}
		catch(Exception e)
		{
			LogHelper.logx(e);
		}
	}
	
	
	public static void alertError(Activity activity, String message, String buttonCaption, Runnable buttonCallback)
	{
		alert(AlertType.ERROR, activity, message, buttonCaption, buttonCallback);
	}
	

	
	public static void alertAppMsg(Activity activity, String message)
	{
		alert(AlertType.APP,activity, message);
	}
	
	public static void alertImportant(Activity activity, String message)
	{
		alert(AlertType.IMPORTANT,activity, message);
	}
}
