/*
 * Stand-in for Firebase Remote Config, which no registry here serves and whose server can't be
 * had. Its server is a properties file on this machine, named by the system property
 * "remoteconfig.file": fetch reads it, and fails when it can't; a fetch from the same file within
 * the given seconds of the last successful one reuses that one; activate makes the fetched values
 * those that getString returns; an unknown key reads "".
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private Properties fetched;
    private Properties active = new Properties();
    private String fetchedFrom;
    private long fetchedAt;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        String file = System.getProperty("remoteconfig.file");
        long now = System.currentTimeMillis();
        if (fetched != null && fetchedFrom.equals(file) && now - fetchedAt < minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(null);
        }
        Properties values = new Properties();
        try (Reader in = new FileReader(file)) {
            values.load(in);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        fetched = values;
        fetchedFrom = file;
        fetchedAt = now;
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> activate() {
        boolean changed = fetched != null && !fetched.equals(active);
        if (changed) {
            active = fetched;
        }
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }
}
