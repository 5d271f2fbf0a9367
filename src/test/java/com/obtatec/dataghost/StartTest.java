package com.obtatec.dataghost;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's Application, then the launcher activity resolved from the manifest
 * (-Dstart=EntranceActivity picks the second entrance). Prints the screen's text and saves a
 * picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        Phone.boot();
        Activity screen = Phone.launch(System.getProperty("start", ""));
        List<String> text = Phone.visibleText(screen);
        File png = Phone.picture(screen, new File("target/start-" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Text: " + text);
        System.out.println("Picture: " + png.getAbsolutePath());
        assertTrue(text.size() > 0);
    }
}
