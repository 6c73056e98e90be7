package ralleren.regencycab;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ralleren.driver.barwood.debug";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "barwoodSdk19";
  public static final String FLAVOR_releaseName = "barwood";
  public static final String FLAVOR_sdk = "sdk19";
  public static final int VERSION_CODE = 177;
  public static final String VERSION_NAME = "7.91";
  public static final Boolean IS_DCTC_FLAVOR = false;
  public static final Boolean IS_SIP_SUPPORTED = true;
  public static final String SERVER_URL = "sdhs.taxi.example";
  public static final Integer SERVER_PORT = 2015;
  public static final int FONT_SIZE = 4;
  public static final Boolean Allow_USB_Support = BuildConfig.IS_DCTC_FLAVOR;
  public static final String SDHS_API_URL = "http://sdhsapi.taxi.example/api";
}
