package cn.aldevia.sdk.common.crash;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception, with the provider's environment text, to a file in the provider's
 * directory, then hands it to the handler that was the default before this one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final CrashInfoProviderable mProvider;
    private final Thread.UncaughtExceptionHandler mPrevious;

    public CrashHandler(CrashInfoProviderable provider) {
        mProvider = provider;
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File file = new File(mProvider.provideCrashFileStoragePath(),
                mProvider.provideCrashFileName(String.valueOf(System.currentTimeMillis())));
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println(mProvider.provideEnvironment());
            writer.println("THREAD:" + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }
}
