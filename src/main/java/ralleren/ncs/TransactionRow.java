package ralleren.ncs;

/** A line of the driver's account (TransactionAdapter). */
public class TransactionRow {
   /** "yyyy-MM-ddTHH:mm:ss[.fff]" */
   public String dtTransDate = "";
   public String vReference = "", dDebit = "", dCredit = "", dBalance = "";
}
