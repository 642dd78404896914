package com.privenex.taflib.managers;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunningAppsManagerTest implements RunningAppsManager.RunningAppsListener {
    private final List<String> mApps = new ArrayList<>();

    public void onRunningAppChanged(String newApp) { mApps.add(newApp); }
    public void onClassNameChanged(String newClassName) { }

    /** An activity of a new app becomes current and is told on the handler; a class that is no activity is refused. */
    @Test
    public void tracksForegroundApp() {
        RunningAppsManager m = new RunningAppsManager(new Handler(Looper.getMainLooper()));
        m.addListener(this);
        m.start();
        m.updateCurrentRunningApp("com.privenex.scrollo", "com.privenex.scrollo.MainActivity");
        m.updateCurrentRunningApp("com.privenex.scrollo", "com.privenex.scrollo.MainActivity");
        m.updateCurrentRunningApp("com.example.other", "com.example.other.Main");
        ShadowLooper.idleMainLooper();
        assertEquals("com.privenex.scrollo", m.getCurrentRunningApp());
        assertEquals("[com.privenex.scrollo]", mApps.toString());
    }

    /** A null class name: System UI takes it and a named one after it; another app's is refused. */
    @Test
    public void nullClassNames() {
        RunningAppsManager m = new RunningAppsManager(new Handler(Looper.getMainLooper()));
        m.start();
        m.updateCurrentRunningApp("com.android.systemui", null);
        assertEquals("com.android.systemui", m.getCurrentRunningApp());
        m.updateCurrentRunningApp("com.android.systemui", "Shade");
        assertEquals("Shade", m.getCurrentClassName());
        m.updateCurrentRunningApp("com.privenex.scrollo", null);
        assertEquals("com.android.systemui", m.getCurrentRunningApp());
    }
}
