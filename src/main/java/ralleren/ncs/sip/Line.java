package ralleren.ncs.sip;

/** One of CabDispatch's call lines; as a Session it holds the line's call. */
public class Line extends Session {

   private final String lineName;

   public Line(String lineName) {
      this.lineName = lineName;
   }

   public String getLineName() {
      return lineName;
   }
}
