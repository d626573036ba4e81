/*
 * Launches the app in a Robolectric-hosted JVM and reports what it shows. main runs the nested Run
 * class through JUnitCore. Run's runner, DeviceRunner, injects a global Config built from the
 * device and locale system properties before the app exists. Run then starts the app through
 * AppDriver, prints the activity class and every visible non-empty text, and writes the decor
 * view's pixels to a PNG. The process exit code mirrors the JUnit result.
 */
package com.calnorix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric, its host here, against the stub backend, as the README says:
 * mvn -q test-compile exec:exec@start [-Ddevice=handset|tablet|firetv] [-Dlocale=en-rUS]
 * [-Dlink=http://share.example/video/UUID]. It prints the activity reached and the texts on its
 * screen, and saves the screen as target/start-DEVICE.png. It is no test.
 */
public class Start {

    public static void main(String[] args) {
        // Going through JUnitCore lets DeviceRunner and the Robolectric environment be set up
        // exactly as for a test. Each failure's full stack trace goes to stderr.
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only if the run succeeded. An early return for a closed app still
        // counts as success.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static String device() {
        // Any value other than tablet or firetv gets handset qualifiers in deviceConfig, but the
        // raw value still names the PNG.
        return System.getProperty("device", "handset");
    }

    /**
     * Gives the app the chosen device and locale before it is created. Robolectric reads the
     * global config from its injector (buildGlobalConfig is no longer consulted).
     */
    public static class DeviceRunner extends RobolectricTestRunner {
        public DeviceRunner(Class<?> testClass) throws InitializationError {
            // Binding the provider in the injector makes deviceConfig the global Config for every
            // class this runner runs. The properties are read when get() is called.
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, new GlobalConfigProvider() {
                @Override
                public Config get() {
                    return deviceConfig();
                }
            }).build());
        }

        /**
         * Qualifiers start from the locale and gain size and orientation parts. With the defaults,
         * tablet gives "en-rUS-sw600dp-w960dp-h600dp-land", and firetv gives
         * "en-rUS-w960dp-h540dp-land-television" and also swaps the application class to
         * FireTvApp.
         */
        private static Config deviceConfig() {
            String qualifiers = System.getProperty("locale", "en-rUS");
            Config.Builder builder = new Config.Builder();
            if ("tablet".equals(device())) {
                qualifiers += "-sw600dp-w960dp-h600dp-land";
            } else if ("firetv".equals(device())) {
                qualifiers += "-w960dp-h540dp-land-television";
                builder.setApplication(FireTvApp.class);
            }
            return builder.setQualifiers(qualifiers).build();
        }
    }

    /**
     * NATIVE graphics mode is what makes root.draw produce real pixels instead of an empty bitmap.
     */
    @RunWith(DeviceRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws IOException {
            String link = System.getProperty("link", "");
            AppDriver driver = new AppDriver();
            // An empty -Dlink, the default, is passed on as null rather than as an empty string.
            Activity activity = driver.start(AppDriver.launchIntent(link.isEmpty() ? null : link));
            if (activity == null) {
                System.out.println("The app closed.");
                return;
            }
            System.out.println("Activity: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid
            // out (0×0) yields a 1×1 image instead of an exception.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, for example target/start-firetv.png.
            // If the folder is missing, the IOException fails the run.
            File file = new File("target/start-" + device() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + file.getPath());
        }

        /**
         * Walks the tree depth-first in child order. It prunes any subtree that isShown reports
         * hidden, because a hidden parent hides all of its children too. Buttons and other
         * TextView subclasses are printed as well.
         */
        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
