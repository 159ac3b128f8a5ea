package cn.aldevia.sdk.v5;

public class BuildConfig {
    public static final String UNCHECKED_VERSION_NAME = "UNCHECKED_VERSION_NAME";
    public static final String VERSION_NAME = "JFULL.6.0.8.20";
}
