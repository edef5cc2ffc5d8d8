// Stand-in for mobile-ffmpeg's FFmpeg: hands the arguments to the machine's `ffmpeg` program off the main
// thread and reports its exit code through the callback on the main thread.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong executions = new AtomicLong();

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long id = executions.incrementAndGet();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code;
            try {
                List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-loglevel", "error"));
                command.addAll(Arrays.asList(arguments));
                code = new ProcessBuilder(command).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null"))).start().waitFor();
            } catch (Exception e) {
                code = 1;
            }
            final int returnCode = code;
            main.post(() -> callback.apply(id, returnCode));
        }).start();
        return id;
    }
}
