/*
 * The start: runs the app under Robolectric from its launcher, with the server replacement and the
 * phone's providers, and for each screen the app opens prints its visible texts and writes a PNG
 * screenshot under target/. Run it with the README's start command.
 */
package host;

import android.app.Activity;

import com.talsalia.yixiaobao.MyLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.boot();
        Activity screen = Host.open(MyLauncherActivity.class);
        for (int i = 1; screen != null && i <= 5; i++) {
            if (!screen.isFinishing()) {
                Host.show(screen, "start-" + i + "-" + screen.getClass().getSimpleName());
            }
            screen = Host.follow(screen);
        }
    }
}
