/*
 * Shows text in a font named by the fontName XML attribute, styled bold, italic or plain by the
 * fontType attribute, and loads the typeface through CabDispatch.getFont.
 */
package ralleren.ncs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ralleren.regencycab.R;

public class TextView_CustomFont extends AppCompatTextView
{
   private int fontType;
   /**
    * These codes are compared against the integer fontType attribute.
    */
   private int defaultFontType = 0, TYPE_BOLD = 1, TYPE_ITALIC = 2;

   public TextView_CustomFont(Context context) {
      super(context);
      init(null, 0);
   }

   public TextView_CustomFont(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(attrs, 0);
   }

   public TextView_CustomFont(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(attrs, defStyle);
   }

   private void init(AttributeSet attrs, int defStyle) 
   {
      // A null attrs from the one-argument constructor leaves both at their defaults.
      TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TextView_CustomFont, defStyle, 0);
      String fontName = typedArray.getString(R.styleable.TextView_CustomFont_fontName);
      fontType = typedArray.getInt(R.styleable.TextView_CustomFont_fontType, defaultFontType);
      typedArray.recycle();

      // Without a fontName, the typeface from the theme or style stays and fontType has no effect.
      if (fontName != null) 
         setFontType(CabDispatch.getFont(getContext(), fontName));
   }

   /**
    * Any fontType other than 1 or 2, including the default 0, applies the font without a style.
    */
   private void setFontType(Typeface font) {
      if(fontType == TYPE_BOLD)
         setTypeface(font, Typeface.BOLD);
      else if(fontType == TYPE_ITALIC)
         setTypeface(font, Typeface.ITALIC);
      else
         setTypeface(font);
   }
}
