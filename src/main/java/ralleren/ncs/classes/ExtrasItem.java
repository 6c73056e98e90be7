package ralleren.ncs.classes;

/** One trip extra (toll, airport, dispatch or snow fee) as the extras dialog edits it. */
public class ExtrasItem {
   public String _name;
   public float _price, old_price;
   public boolean isChecked, isAdded;

   public ExtrasItem(String name, float price, boolean checked) {
      _name = name;
      _price = old_price = price;
      isChecked = checked;
   }
}
