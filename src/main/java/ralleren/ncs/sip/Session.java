package ralleren.ncs.sip;

/** The call on a line: its SDK session id and whether it is open, incoming or with video. */
public class Session {

   private long sessionId;
   private boolean sessionState, recvCallState, videoState;

   public long getSessionId() {
      return sessionId;
   }

   public void setSessionId(long sessionId) {
      this.sessionId = sessionId;
   }

   /** true while a call is open on the line */
   public boolean getSessionState() {
      return sessionState;
   }

   public void setSessionState(boolean sessionState) {
      this.sessionState = sessionState;
   }

   /** true while an incoming call waits on the line */
   public boolean getRecvCallState() {
      return recvCallState;
   }

   public void setVideoState(boolean videoState) {
      this.videoState = videoState;
   }

   /** Frees the line for the next call. */
   public void reset() {
      sessionId = 0;
      sessionState = recvCallState = videoState = false;
   }
}
