package com.ts.frescouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sample.demo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.ImageHost;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class FrescoDemoTest {

    static final String PHOTO = "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg";

    @Before
    public void setUp() throws Exception {
        Servers.start();
        ImageHost.REQUESTS.clear();
    }

    static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void codeConfigButtonsLoadWithTheirHierarchies() throws Exception {
        CodeConfigActivity activity = open(CodeConfigActivity.class);

        activity.findViewById(R.id.btn_circle).performClick();
        await(() -> ImageHost.REQUESTS.contains(PHOTO));
        GenericDraweeHierarchy circle = activity.circleImage.getHierarchy();
        assertTrue(circle.getRoundingParams().getRoundAsCircle());
        assertEquals(0x77ffffff, circle.getRoundingParams().getBorderColor());

        activity.findViewById(R.id.btn_round_border).performClick();
        float[] radii = activity.roundBorderImage.getHierarchy().getRoundingParams().getCornersRadii();
        assertEquals(14f, radii[0], 0f);
        assertEquals(28f, radii[4], 0f);

        activity.findViewById(R.id.btn_load_second).performClick();
        await(() -> ImageHost.REQUESTS.stream().anyMatch(url -> url.contains("/im/")));
    }

    @Test
    public void gifWithListenerReportsItsLoad() throws Exception {
        GifActivity activity = open(GifActivity.class);
        activity.findViewById(R.id.btn_load_second).performClick();
        await(() -> "Gif加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ImageHost.REQUESTS.contains("http://img4.duitang.com/uploads/item/201206/19/20120619164039_dGskk.gif"));
        Button toggle = activity.findViewById(R.id.btn_toggle_anim);
        toggle.performClick();
        assertEquals("开始动画", toggle.getText().toString());
    }

    @Test
    public void loadListenerShowsTheStageOnTheButton() throws Exception {
        LoadListenerActivity activity = open(LoadListenerActivity.class);
        activity.loadButton.performClick();
        await(() -> "加载失败".contentEquals(activity.loadButton.getText()));
        assertTrue(ImageHost.REQUESTS.contains("http://progressive-demo.example/p/progjpeg/jpegload.cgi?o=3"));
    }
}
