/*
 * Static helpers used across the app: number and boolean parsing with fallbacks, cutting text
 * between markers, converting a flat element list to and from a map, building a hotspot
 * configuration from preferences, and listing other installed apps that request mock-location
 * access.
 */
package ralleren.ncs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;

import java.io.StringReader;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Utils 
{	
	/**
	 * A null or malformed string, such as "12a", throws inside and yields defaultVal.
	 */
	public static int tryParseInt(String number, int defaultVal)
	{
		try
		{
			return Integer.parseInt(number);
		}
		catch(Exception e)
		{
			return defaultVal;
		}
	}

	/**
	 * Double.parseDouble trims surrounding whitespace and also accepts "NaN" and "Infinity", while
	 * null yields defaultVal.
	 */
	public static double tryParseDouble(String number, double defaultVal)
	{
		try
		{
			return Double.parseDouble(number);
		}
		catch(Exception e)
		{
			return defaultVal;
		}
	}
	public static float tryParseFloat(String number, float defaultVal)
	{
		try
		{
			return Float.parseFloat(number);
		}
		catch(Exception e)
		{
			return defaultVal;
		}
	}

	/**
	 * The value is formatted with TaxiPlexer.roundDownDecimalFormat and parsed back. If that
	 * fails, for example on null, the input comes back unchanged.
	 */
	public static Float roundDownDecimalFormatter(Float value_para)
	{
		try
		{
			return Float.parseFloat(TaxiPlexer.roundDownDecimalFormat.format(value_para));
		}
		catch(Exception e)
		{
			return value_para;
		}
	}
	
	/**
	 * Any text other than "true" in any case, null included, gives false.
	 */
	public static boolean tryParseBoolean(String bool, boolean defaultVal)
	{
		try
		{
			return Boolean.parseBoolean(bool);
		}
		catch(Exception e)
		{
			return defaultVal;
		}
	}

	/**
	 * For example, "<a>5</a>" with "<a>" and "</a>" gives "5". When either tag is absent, the
	 * result is an empty string.
	 */
	public static String getDataBetweenTags(String src, String startTag, String endTag)
	{
      int start = src.indexOf(startTag);
      if(start == -1)
         return "";

      // The end tag is searched from just after the start of the start tag.
      int end = src.indexOf(endTag, start + 1);
      if (start != -1 && end != -1)
         return src.substring(start + startTag.length(), end);
      else
         return "";
	}

	/**
	 * Every occurrence is dropped, so "a-b-c" with '-' gives "abc".
	 */
	public static String removeChar(String str, char c) 
	{
	       int lenstr = str.length();

	       StringBuffer s = new StringBuffer(lenstr);
	       for (int i=0; i<lenstr; i++) 
	        	if (str.charAt(i) != c) //not matching char 
	        		s.append(str.charAt(i));
	          
	       return s.toString();
	}

   /**
    * The wrapping root lets a string of several sibling elements parse. Only direct children are
    * read. A repeated name keeps the last value, and text between elements becomes a "#text"
    * entry. For example, "<a>1</a><b>2</b>" gives {a=1, b=2}. Text that does not parse gives an
    * empty map.
    */
   public static HashMap xmlToMap(String xmlString)  
   {
      //Create a XML root 
      String xmlRoot = "xml";
      xmlString = "<"+xmlRoot+">" + xmlString + "</"+xmlRoot+">";

      //Create a new Dictionary
      HashMap<String, String> values = new HashMap<String, String>();

      //Parse the XML
      Document xml = convertStringToDocument(xmlString);
      // Text that fails to parse has already been logged by convertStringToDocument.
      if(xml == null)
         return values;

          //Get the Root
      Node user =  xml.getFirstChild();

      //Parse the child nodes
      NodeList childs = user.getChildNodes();

      for(int i = 0; i < childs.getLength(); i++)
      {
         Node child =  childs.item(i);
         values.put(child.getNodeName(), child.getTextContent());
      }

      return values;
   } 
   
  /**
   * Elements appear in the map's iteration order. A value's &, < and > are written escaped.
   */
  public static String mapToXml(Map<String, String> xmlMap) 
   {
      StringBuilder xml = new StringBuilder();

      for(Map.Entry<String, String> entry : xmlMap.entrySet())
      {
         xml.append("<");
         xml.append(entry.getKey());
         xml.append(">");
         // & is replaced first so the & in the later &lt; and &gt; is not escaped again.
         xml.append(String.valueOf(entry.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
         xml.append("</");
         xml.append(entry.getKey());
         xml.append(">");
      }

      return xml.toString();
   }	
   
   /**
    * Reads AVL_Service.pref, which must already be set. The SSID is the VehicleID setting, or
    * "8000" without one.
    */
   public static WifiConfiguration setWiFiConfig()
   {
      WifiConfiguration netConfig = new WifiConfiguration();
       
      netConfig.SSID = AVL_Service.pref.getString("VehicleID", "8000"); 
      // The key is the WiFiKey setting; where none is set, a random one is made and kept there.
      if(!AVL_Service.pref.contains("WiFiKey"))
         AVL_Service.pref.edit().putString("WiFiKey", new BigInteger(128, new SecureRandom()).toString(36)).apply();
      netConfig.preSharedKey = AVL_Service.pref.getString("WiFiKey", "");
      netConfig.hiddenSSID = false;
      // Key management 4 is WPA2-PSK
      netConfig.allowedKeyManagement.set(4);
      netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);   
      return netConfig;
   }
   
   /**
    * Parse errors are printed and give null. The factory is used with its default settings.
    */
   private static Document convertStringToDocument(String xmlStr)  
   {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
      try 
      {  
         DocumentBuilder builder = factory.newDocumentBuilder();
         return builder.parse( new InputSource( new StringReader( xmlStr ) ) );
      } 
      catch (Exception e) 
      {  
          e.printStackTrace();  
      } 
      return null;
   } 
   
   /**
    * Returns the labels of other installed apps that request ACCESS_MOCK_LOCATION, joined by " &
    * ", or an empty string if there are none. This app's own package is left out, and packages
    * whose information cannot be read are skipped.
    */
   public static String getMockPermissionApps(Context context) {
      final PackageManager pm = context.getPackageManager();
      final List<ApplicationInfo> packages = pm
          .getInstalledApplications(PackageManager.GET_META_DATA);

      StringBuilder apps = new StringBuilder();
      
      for (ApplicationInfo applicationInfo : packages) 
      {
          try 
          {
              PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                      PackageManager.GET_PERMISSIONS);

              // Get Permissions
              String[] requestedPermissions = packageInfo.requestedPermissions;

              if (requestedPermissions != null) 
              {
                  for (String permission : requestedPermissions) 
                  {
                      if (permission.equals("android.permission.ACCESS_MOCK_LOCATION")
                              && !applicationInfo.packageName.equals(context.getPackageName())) 
                      {
                          if(apps.length() > 0)
                             apps.append(" & ");
                          
                          // URL-encoding the label turns a space into "+", so "My App" appears as
                          // "My+App".
                          apps.append(URLEncoder.encode(applicationInfo.loadLabel(pm).toString()));
                      }
                  }
              }
          } catch (Exception e) {
          }
      }
   
      return apps.toString();
  }

}
