// Stand-in for android-processes (com.jaredrummler:android-processes, an AAR): a running app
// process read from /proc/<pid>: its name from cmdline, rejected unless it runs under an app uid.
package com.jaredrummler.android.processes.models;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AndroidAppProcess {
    private static final int FIRST_APPLICATION_UID = 10000;

    public final String name;
    public final int pid;

    public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
        this.pid = pid;
        this.name = readLine(new File("/proc/" + pid + "/cmdline")).replace('\0', ' ').trim().split(" ")[0];
        if (name.isEmpty() || name.startsWith("/") || appUid(pid) < FIRST_APPLICATION_UID) {
            throw new NotAndroidAppProcessException(pid);
        }
    }

    private static int appUid(int pid) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        }
        return -1;
    }

    private static String readLine(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        }
    }

    public static final class NotAndroidAppProcessException extends Exception {
        public NotAndroidAppProcessException(int pid) {
            super(String.format("The process %d does not belong to any application", pid));
        }
    }
}
