package unnamed;

/**
 * The app's version: the versionCode and versionName that AndroidManifest.xml declares.
 */
public final class AppVersion {

    /**
     * The tests expect signup to send this as "v".
     */
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
