package cn.aldevia.sdk.common.crash;

/**
 * Supplies what CrashHandler writes: the environment text, the directory and the file name.
 */
public interface CrashInfoProviderable {

    String provideEnvironment();

    String provideCrashFileStoragePath();

    /**
     * @param unique a text unique to this crash
     */
    String provideCrashFileName(String unique);
}
