package com.talsalia.yixiaobao;

import host.Host;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbeDialTmp extends AppTest {
    @Test
    public void probe() throws Exception {
        MainActivity main = register("13800000201", "abc123");
        Host.show(main, "p1-main");
        click(main, R.id.iv_dial_1); click(main, R.id.iv_dial_3); click(main, R.id.iv_dial_8);
        Host.show(main, "p2-typed");
        click(main, R.id.tv_dial);  // hide pad
        for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Host.show(main, "p3-hidden"); android.view.animation.Animation a = main.findViewById(R.id.dialpad).getAnimation(); System.out.println("H dt=" + main.getWindow().getDecorView().getDrawingTime() + " start=" + (a == null ? -9 : a.getStartTime()) + " ended=" + (a != null && a.hasEnded()) + " vis=" + main.findViewById(R.id.dialpad).getVisibility()); }
        { android.view.View pd = main.findViewById(R.id.dialpad); System.out.println("PAD h=" + pd.getHeight() + " top=" + pd.getTop() + " lr=" + pd.isLayoutRequested() + " root lr=" + main.getWindow().getDecorView().isLayoutRequested() + " vis=" + main.findViewById(R.id.dialpad).getVisibility() + " anim=" + main.findViewById(R.id.dialpad).getAnimation()); }
        click(main, R.id.bt_dial_keyboard);  // show pad
        for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Host.show(main, "p4-shown"); android.view.animation.Animation a = main.findViewById(R.id.dialpad).getAnimation(); System.out.println("T dt=" + main.getWindow().getDecorView().getDrawingTime() + " start=" + (a == null ? -9 : a.getStartTime()) + " ended=" + (a != null && a.hasEnded()) + " now=" + android.view.animation.AnimationUtils.currentAnimationTimeMillis()); }
        { android.view.View pd = main.findViewById(R.id.dialpad); System.out.println("PAD h=" + pd.getHeight() + " top=" + pd.getTop() + " lr=" + pd.isLayoutRequested() + " root lr=" + main.getWindow().getDecorView().isLayoutRequested() + " vis=" + main.findViewById(R.id.dialpad).getVisibility() + " anim=" + main.findViewById(R.id.dialpad).getAnimation()); }
        click(main, R.id.tv_dial);  // hide again
        click(main, R.id.tv_contact);
        Host.show(main, "p5-contact");
        click(main, R.id.tv_dial);
        Host.show(main, "p6-back");
        { android.view.View pd = main.findViewById(R.id.dialpad); System.out.println("PAD h=" + pd.getHeight() + " top=" + pd.getTop() + " lr=" + pd.isLayoutRequested() + " root lr=" + main.getWindow().getDecorView().isLayoutRequested() + " vis=" + main.findViewById(R.id.dialpad).getVisibility() + " anim=" + main.findViewById(R.id.dialpad).getAnimation()); }
    }
}
