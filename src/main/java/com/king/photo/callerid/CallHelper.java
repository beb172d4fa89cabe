package com.king.photo.callerid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Watches the phone call state and outgoing-call broadcasts through ctx. Call start and stop in
 * pairs, because stop unregisters exactly what start registered.
 */
public class CallHelper
{
	private Context ctx;
	private TelephonyManager tm;
	private CallStateListener callStateListener;
	private OutgoingReceiver outgoingReceiver;

	public CallHelper(Context context)
	{
		ctx = context;
		callStateListener = new CallStateListener();
		outgoingReceiver = new OutgoingReceiver();
	}
	//Start listening for call state changes and outgoing calls
	public void start()
	{
		// tm is assigned only here, so calling stop before start throws a NullPointerException.
		tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_NEW_OUTGOING_CALL);
		ctx.registerReceiver(outgoingReceiver, intentFilter);
	}
	//Stop listening
	public void stop()
	{
		tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// stop must follow exactly one start.
		ctx.unregisterReceiver(outgoingReceiver);
	}
	//Broadcast receiver for out going calls
	public  class OutgoingReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			//Check that call state is ringing
			if (state != null
					&& state.equals(TelephonyManager.EXTRA_STATE_RINGING))
			{
				//Get the phone number
				String number = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				//Start the Incoming Call Activity
				Intent i = new Intent(CallHelper.this.ctx,
						IncomingCallActivity.class);
				i.putExtra("number", number);
				// This copies every extra of the broadcast, EXTRA_STATE included, next to
				// "number".
				i.putExtras(intent);
				// NEW_TASK is required when starting an activity from a context that is not an
				// Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// SINGLE_TOP reuses an IncomingCallActivity already on top instead of stacking
				// another copy.
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				CallHelper.this.ctx.startActivity(i);
			}
		}
	}
	//Define the call state listener
	private class CallStateListener extends PhoneStateListener
	{
		// One handler for every call, so that idle can remove what ringing posted
		Handler handler = new Handler();

		@Override
		public void onCallStateChanged(final int state, final String incomingNumber)
		{
			final Runnable delayRunnable = new Runnable() {
				@Override
				public void run() {
					// The screen opens only while the service is switched on.
					if (state == TelephonyManager.CALL_STATE_RINGING
							&& PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("SERVICE_ONOFF", false)) {
						//Start the Incoming Call Activity
						Intent i = new Intent(ctx, IncomingCallActivity.class);
						i.putExtra("incoming_number", incomingNumber);
						i.putExtras(i);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(i);
					}
				}
			};
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				// The incoming-call screen is shown 100 ms after ringing starts, not at once.
				handler.postDelayed(delayRunnable, 100);
			}
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				handler.removeCallbacksAndMessages(null);
			}
		}
	}
}
