/*
 * Keeps one process-wide FirebaseManager and initializes the default Firebase app through it. The
 * initialized flag is set only after FirebaseApp.initializeApp returns, so later calls return true
 * without initializing again, while a call that throws leaves the flag false and a later call
 * tries again.
 */
package com.welvaren.third.google.core;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.welvaren.utils.Ut;

public class FirebaseManager {
    private boolean initialized = false;

    /**
     * The enum constant builds the manager when the holder is first used, so the JVM's class
     * initialization gives lazy creation of exactly one instance.
     */
    private enum SingletonHolder {

        INSTANCE;
        private FirebaseManager manager;

        SingletonHolder() {
            manager = new FirebaseManager();
        }

        public FirebaseManager getManager() {
            return manager;
        }
    }

    public static FirebaseManager getInstance() {
        return SingletonHolder.INSTANCE.getManager();
    }

    private FirebaseManager() {
    }

    public boolean initFirebase(Context context) {
        if (initialized) {
            Ut.logCommonI("FirebaseManager", "FirebaseManager has been init...");
            return true; // 避免重复初始化
        }

        try {
            FirebaseApp.initializeApp(context);
            Ut.logCommonI("FirebaseManager", "firebase init successful...");

            initialized = true;
            return true;
        } catch (Exception e) {
            Ut.logBaseE("FirebaseManager", "FirebaseManager init failed: " + e.getMessage());

            return false;
        }
    }
}
