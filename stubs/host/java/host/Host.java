/*
 * The host's part of a run under Robolectric, shared by the start and the tests: it starts the server
 * replacement and the phone's providers, creates and starts each service the app asks for (Robolectric
 * only records startService), idles the main looper while requests finish, follows the activities the
 * app opens, and prints a screen's visible texts with a PNG screenshot under target/.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Host {
    private static final Map<String, Service> services = new HashMap<>();

    private Host() {
    }

    /** Starts the server replacement (proxy settings point at it) and registers the phone's providers. */
    public static FakeServer boot() {
        services.clear();
        FakeServer server = FakeServer.start();
        PhoneProvider.register();
        // the phone plays any sound (the ring after a call-back): 3 s, no preparation delay
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        return server;
    }

    /** Idles the main looper and starts asked-for services until nothing has happened for quietMs. */
    public static void settle(long quietMs) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 15000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                busy = true;
            }
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
            } else if (now - quietSince >= quietMs && FakeServer.quiet(quietMs)) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void settle() {
        settle(300);
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        try {
            if (service == null) {
                service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create().get();
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, services.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the activity the given one started last (or null), as the system would. */
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The texts (and hints of empty fields) of the shown views, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() == 0 && t instanceof EditText ? t.getHint() : t.getText();
            if (s != null && s.toString().trim().length() > 0) {
                out.add(s.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Prints the screen's visible texts and writes its screenshot to target/NAME.png. */
    public static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // draw at the current animation time (drawing time stays 0 here, which shows running view animations unstarted)
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", AnimationUtils.currentAnimationTimeMillis());
        }
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
