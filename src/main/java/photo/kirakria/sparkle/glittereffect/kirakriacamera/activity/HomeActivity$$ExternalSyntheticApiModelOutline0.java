package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

public final class HomeActivity$$ExternalSyntheticApiModelOutline0 {
  public static int m(HomeActivity object, String string) {
    return object.checkSelfPermission(string);
  }

  public static void m(HomeActivity object, String[] stringArray, int n) {
    object.requestPermissions(stringArray, n);
  }

  public static boolean m_3(HomeActivity object, String string) {
    return object.shouldShowRequestPermissionRationale(string);
  }
}
