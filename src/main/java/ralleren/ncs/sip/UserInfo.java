package ralleren.ncs.sip;

/** The SIP account PortSip registers: the extension, its password and the SIP server. */
public class UserInfo {

   /** the SIP transport the app uses */
   public static final int TRANSPORT_UDP = 0;

   private String userName, userPwd, sipServer;
   private int sipPort;

   public void setUserName(String userName) {
      this.userName = userName;
   }

   public void setUserPwd(String userPwd) {
      this.userPwd = userPwd;
   }

   public void setSipServer(String sipServer) {
      this.sipServer = sipServer;
   }

   public void setSipPort(int sipPort) {
      this.sipPort = sipPort;
   }

   /** Name, password and server set, and a port. */
   public boolean isAvailable() {
      return userName != null && !userName.isEmpty() && userPwd != null && !userPwd.isEmpty()
            && sipServer != null && !sipServer.isEmpty() && sipPort > 0;
   }

   public int getTransType() {
      return TRANSPORT_UDP;
   }

   public String getUserName() {
      return userName;
   }

   public String getUserPassword() {
      return userPwd;
   }

   public String getSipServer() {
      return sipServer;
   }

   public int getSipPort() {
      return sipPort;
   }
}
