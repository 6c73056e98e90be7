package ralleren.ncs.voip;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import ralleren.ncs.CabDispatch;
import ralleren.ncs.sip.Line;
import ralleren.ncs.sip.PortSip;
import ralleren.regencycab.R;

/**
 * Shows the call that PortSip.startAV started (extras "custName", "callType": PortSip.PTT_CALL or
 * D2C_CALL; "send_video" false, audio only) as a notification with a Hang up action, which ends the
 * call on CabDispatch's current line. CabDispatch stops this service when the call closes.
 */
public class StartAVActivityService extends Service {

   static final String ACTION_HANG_UP = "ralleren.ncs.voip.HANG_UP";
   private static final String CHANNEL_ID = "sip_calls";
   private static final int NOTIFICATION_ID = 1;

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null && ACTION_HANG_UP.equals(intent.getAction()))
         hangUp();
      else if (intent != null)
         showCall(intent.getStringExtra("custName"), intent.getIntExtra("callType", PortSip.D2C_CALL));
      return START_NOT_STICKY;
   }

   private void showCall(String name, int callType) {
      NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
         manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.SipCalls),
               NotificationManager.IMPORTANCE_HIGH));
      PendingIntent hangUp = PendingIntent.getService(this, 0,
            new Intent(this, StartAVActivityService.class).setAction(ACTION_HANG_UP), PendingIntent.FLAG_IMMUTABLE);
      manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.sym_call_outgoing)
            .setContentTitle(name)
            .setContentText(getString(callType == PortSip.PTT_CALL ? R.string.PushToTalkCall : R.string.CustomerCall))
            .setOngoing(true)
            .addAction(0, getString(R.string.HangUp), hangUp)
            .build());
   }

   /** Hangs up the current line's call; CabDispatch hears it close and stops this service. */
   private void hangUp() {
      Line line = ((CabDispatch) CabDispatch.getContext()).getCurrentLine();
      if (line == null || !line.getSessionState() || CabDispatch.portSipSdk.hangUp(line.getSessionId()) != 0)
         stopSelf();
   }

   @Override
   public void onDestroy() {
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
      super.onDestroy();
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }
}
