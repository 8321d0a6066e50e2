package code;

import static code.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BlinkingImage;
import unnamed.MenuScreen;

/** The jobs of the program, each through the running MIDlet; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    @BeforeClass
    public static void startEmulator() {
        start();
    }

    @Test
    public void job01StartShowsSplashThenMenu() {
        assertTrue("splash held " + splashMillis + " ms", splashMillis >= 1300);
        MenuScreen menu = menu();
        assertEquals(240, menu.getWidth());
        assertEquals(320, menu.getHeight());
        assertEquals(5, menu.menu.shooters.size());
        assertEquals(0, menu.menu.selectedIndex);
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 0, ((BlinkingImage) menu.menu.shooters.elementAt(i)).flashing);
        }
    }
}
