package ralleren.ncs;

/** Told of failures of the web-service calls (AVL_Service.msg_listeners). */
public interface IMessageListener {
   void exception(String message);
}
