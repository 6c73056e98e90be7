package com.portsip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the PortSIP calling SDK (outside code that no registry serves), with only the
 * members the app calls. It keeps the state it is given (call manager, SIP server, registration,
 * audio codecs, open calls) and answers a registration through the app's listener on the main
 * looper: registered when the SIP server's name resolves (stubs/hosts in runs and tests), failed
 * when it does not. It sends no SIP and carries no audio: each call gets a new session id and stays
 * open until it is hung up, which the listener hears.
 */
public class PortSipSdk {

   /** The SDK's events that the app listens to, on the main looper. */
   public interface OnSipEvent {
      void onRegisterSuccess(String statusText, int statusCode);

      void onRegisterFailure(String statusText, int statusCode);

      void onCallClosed(long sessionId);
   }

   // error codes as the app's PortSip.getErrorDesc names them
   private static final int NOT_INITIALIZED = -60001, SDK_OBJECT_NULL = -60002, CALL_ID_NOT_FOUND = -60024,
         NOT_REGISTERED = -60025, CALLEE_EMPTY = -60026, AUDIO_CODEC_EMPTY = -60028;

   private final Handler mainLooper = new Handler(Looper.getMainLooper());
   private OnSipEvent listener;
   private boolean callManager, initialized, registered;
   private String sipServer;
   private final Set<Integer> audioCodecs = new HashSet<>();
   private final Set<Long> calls = new HashSet<>();
   private long lastSessionId;

   public void setOnSipEvent(OnSipEvent listener) {
      this.listener = listener;
   }

   /** A new call manager, without any state of the last one. */
   public void CreateCallManager(Context context) {
      DeleteCallManager();
      callManager = true;
   }

   /** Drops the call manager and its state; open calls close. */
   public void DeleteCallManager() {
      for (long sessionId : calls)
         closed(sessionId);
      calls.clear();
      audioCodecs.clear();
      callManager = initialized = registered = false;
      sipServer = null;
   }

   public int initialize(int transport, String localIP, int localSipPort, int logLevel, String logPath, int maxLines,
                         String agent, int audioDeviceLayer, int videoDeviceLayer, String tlsCertRoot,
                         String tlsCipherList, boolean verifyTls, String dnsServers) {
      if (!callManager)
         return SDK_OBJECT_NULL;
      initialized = true;
      return 0;
   }

   public int setUser(String user, String display, String authName, String password, String userDomain,
                      String sipServer, int sipPort, String stunServer, int stunPort, String outboundServer,
                      int outboundPort) {
      if (!initialized)
         return NOT_INITIALIZED;
      this.sipServer = sipServer;
      return 0;
   }

   /** Registers with the SIP server given to setUser; the answer reaches the listener. */
   public int registerServer(int expires, int retryTimes) {
      if (sipServer == null)
         return NOT_INITIALIZED;
      final String server = sipServer;
      new Thread(() -> {
         boolean found;
         try {
            InetAddress.getByName(server);
            found = true;
         } catch (UnknownHostException e) {
            found = false;
         }
         final boolean ok = found;
         mainLooper.post(() -> {
            if (!server.equals(sipServer))
               return;
            registered = ok;
            if (listener == null)
               return;
            if (ok)
               listener.onRegisterSuccess("OK", 200);
            else
               listener.onRegisterFailure("Service Unavailable: " + server + " not found", 503);
         });
      }, "sip-register").start();
      return 0;
   }

   public int unRegisterServer() {
      registered = false;
      return 0;
   }

   public void clearAudioCodec() {
      audioCodecs.clear();
   }

   public int addAudioCodec(int payloadType) {
      audioCodecs.add(payloadType);
      return 0;
   }

   public boolean isAudioCodecEmpty() {
      return audioCodecs.isEmpty();
   }

   /** A new call: its session id (above 0), or an error code. */
   public long call(String callee, boolean sendSdp, boolean videoCall) {
      if (!registered)
         return NOT_REGISTERED;
      if (callee == null || callee.isEmpty())
         return CALLEE_EMPTY;
      if (audioCodecs.isEmpty())
         return AUDIO_CODEC_EMPTY;
      calls.add(++lastSessionId);
      return lastSessionId;
   }

   public int hangUp(long sessionId) {
      if (!calls.remove(sessionId))
         return CALL_ID_NOT_FOUND;
      closed(sessionId);
      return 0;
   }

   private void closed(long sessionId) {
      if (listener != null)
         mainLooper.post(() -> listener.onCallClosed(sessionId));
   }
}
