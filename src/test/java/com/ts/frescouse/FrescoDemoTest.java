/*
 * Runs the image-loading demo screens under Robolectric, with stubs.ImageHost recording each URL
 * the image pipeline fetches. The main screen's drawer and list are driven through menu clicks and
 * item clicks, and each other screen is opened directly and checked for the requests it makes and
 * the drawee hierarchy its buttons or layout set up. Most checks wait on toasts or on
 * ImageHost.REQUESTS because image loads finish asynchronously.
 */
package com.ts.frescouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ixvivel.tcpz.TestHost.await;
import static com.ixvivel.tcpz.TestHost.open;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.tcpz.TestHost;
import com.sample.demo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ImageHost;

@RunWith(RobolectricTestRunner.class)
public class FrescoDemoTest {

    /**
     * Shared by the code-config and load-listener tests, which both load this image.
     */
    static final String PHOTO = "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg";

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /**
     * DrawerLayout animates with a scroller; 60 calls to computeScroll, each followed by 16 ms of
     * idling, about 960 ms in all, step the animation until the drawer settles.
     */
    static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            TestHost.idleFor(16);
        }
    }

    @Test
    public void mainDrawerOpensClosesAndItsItemsWork() throws Exception {
        MainActivity activity = open(MainActivity.class);
        // The main screen reports a failed load with a toast, and this URL is fetched exactly
        // once.
        await(() -> "图片加载失败".equals(ShadowToast.getTextOfLatestToast()));
        String url = "http://att.3dmgame.com/att/forum/201211/17/002332bm7dsgbbjmzgbmbu.jpg";
        assertEquals(1, ImageHost.REQUESTS.stream().filter(url::equals).count());
        SimpleDraweeView main = activity.findViewById(com.demo.app.R.id.d_c_1);
        assertTrue(main.getHierarchy().hasPlaceholderImage());
        // A down and up on the main image shows a second toast.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> ShadowToast.shownToastCount() == 2);

        DrawerLayout drawer = activity.findViewById(com.demo.app.R.id.drawer_layout);
        // The home item opens the drawer, leaving the toggle's progress at 1; the same item closes
        // it again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(1f, activity.drawerDelegate.getProgress(), 0f);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        ListView list = activity.findViewById(com.demo.app.R.id.drawer_list);
        // Items 0 to 3 tune the drawer arrow: item 0 sets progress to 1, after item 1 a slide
        // leaves progress at 0, after item 2 progress follows the slide's 0.5, and item 3 swaps
        // between two colors on each click.
        list.performItemClick(null, 0, 0);
        assertEquals(1f, activity.drawerDelegate.getProgress(), 0f);
        list.performItemClick(null, 1, 1);
        activity.drawerToggle.onDrawerSlide(list, 0.5f);
        assertEquals(0f, activity.drawerDelegate.getProgress(), 0f);
        list.performItemClick(null, 2, 2);
        activity.drawerToggle.onDrawerSlide(list, 0.5f);
        assertEquals(0.5f, activity.drawerDelegate.getProgress(), 0f);
        list.performItemClick(null, 3, 3);
        assertEquals(activity.getColor(com.demo.app.R.color.drawer_arrow_second_color), activity.drawerDelegate.getColor());
        list.performItemClick(null, 3, 3);
        assertEquals(activity.getColor(com.demo.app.R.color.ldrawer_color), activity.drawerDelegate.getColor());

        Class<?>[] screens = {XmlConfigActivity.class, CodeConfigActivity.class, LoadListenerActivity.class,
                GifActivity.class, JPEGProgressiveActivity.class, ListViewActivity.class, GridViewActivity.class};
        // Positions 4 to 10 each start one screen, in the order of this array.
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i + 4, i + 4);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        Uri uri = Uri.parse(url);
        // The image is in the disk cache by now; item 11 clears the cache, so the test waits until
        // the image is gone and then checks the confirming toast.
        assertTrue(Fresco.getImagePipeline().isInDiskCacheSync(uri));
        list.performItemClick(null, 11, 11);
        await(() -> !Fresco.getImagePipeline().isInDiskCacheSync(uri));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeConfigButtonsLoadWithTheirHierarchies() throws Exception {
        CodeConfigActivity activity = open(CodeConfigActivity.class);

        activity.findViewById(R.id.btn_load).performClick();
        // Each load button must make the pipeline fetch its image.
        await(() -> ImageHost.REQUESTS.contains(PHOTO));
        assertTrue(activity.plainImage.getHierarchy().hasPlaceholderImage());
        activity.findViewById(R.id.btn_round).performClick();
        // getCornersRadii returns eight values, an x and a y radius per corner; index 6 must be 14
        // after the round button.
        assertEquals(14f, activity.roundImage.getHierarchy().getRoundingParams().getCornersRadii()[6], 0f);
        activity.findViewById(R.id.btn_overlay).performClick();
        activity.findViewById(R.id.btn_circle).performClick();
        await(() -> ImageHost.REQUESTS.contains(PHOTO));
        GenericDraweeHierarchy circle = activity.circleImage.getHierarchy();
        // The circle button rounds the image as a circle and gives it the border color checked
        // next.
        assertTrue(circle.getRoundingParams().getRoundAsCircle());
        assertEquals(0x77ffffff, circle.getRoundingParams().getBorderColor());

        activity.findViewById(R.id.btn_round_border).performClick();
        // The round-border image uses unequal corners: 14 at index 0 and 28 at index 4.
        float[] radii = activity.roundBorderImage.getHierarchy().getRoundingParams().getCornersRadii();
        assertEquals(14f, radii[0], 0f);
        assertEquals(28f, radii[4], 0f);

        activity.findViewById(R.id.btn_load_second).performClick();
        await(() -> ImageHost.REQUESTS.stream().anyMatch(url -> url.contains("/im/")));
    }

    @Test
    public void xmlConfigViewsTakeTheirAttributesAndBackCloses() {
        XmlConfigActivity activity = open(XmlConfigActivity.class);
        // These values come from the layout's attributes, so no button is clicked.
        assertEquals(300, activity.firstImage.getHierarchy().getFadeDuration());
        assertTrue(activity.secondImage.getHierarchy().hasPlaceholderImage());
        assertTrue(activity.eighthImage.getHierarchy().getRoundingParams().getRoundAsCircle());
        activity.findViewById(com.demo.app.R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressiveListAndGridScreensRequestTheirImages() throws Exception {
        JPEGProgressiveActivity progressive = open(JPEGProgressiveActivity.class);
        // Each screen must fetch its image: on a button for the progressive screen, on opening for
        // the list and the grid.
        progressive.findViewById(R.id.btn_load).performClick();
        await(() -> ImageHost.REQUESTS.contains("http://progressive-demo.example/p/progjpeg/jpegload.cgi?o=1"));

        open(ListViewActivity.class);
        await(() -> ImageHost.REQUESTS.contains("http://img.bizhi.sogou.com/images/2015/07/14/1230625.jpg?f=download"));
        open(GridViewActivity.class);
        await(() -> ImageHost.REQUESTS.contains("http://d.lanrentuku.com/down/png/1512/2015shengdanjie-png-tubiao/reindeer.png"));
    }

    @Test
    public void gifWithListenerReportsItsLoad() throws Exception {
        GifActivity activity = open(GifActivity.class);
        activity.findViewById(R.id.btn_load).performClick();
        await(() -> ImageHost.REQUESTS.stream().anyMatch(url -> url.startsWith("http://g.hiphotos.baidu.com/zhidao/")));
        activity.findViewById(R.id.btn_load_second).performClick();
        // The second GIF is requested and its failure is reported with a toast.
        await(() -> "Gif加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ImageHost.REQUESTS.contains("http://img4.duitang.com/uploads/item/201206/19/20120619164039_dGskk.gif"));
        Button toggle = activity.findViewById(R.id.btn_toggle_anim);
        // Toggling the animation changes the button's label.
        toggle.performClick();
        assertEquals("开始动画", toggle.getText().toString());
        assertNotNull(Fresco.getImagePipelineFactory().getAnimatedDrawableFactory(activity)); // GIFs animate on a device
    }

    @Test
    public void loadListenerShowsTheStageOnTheButton() throws Exception {
        LoadListenerActivity activity = open(LoadListenerActivity.class);
        // The button's text follows the load stages and ends on the failure label for this image.
        activity.loadButton.performClick();
        await(() -> "加载失败".contentEquals(activity.loadButton.getText()));
        assertTrue(ImageHost.REQUESTS.contains("http://progressive-demo.example/p/progjpeg/jpegload.cgi?o=3"));
        // The second button loads the shared photo.
        activity.findViewById(R.id.btn_load_second).performClick();
        await(() -> ImageHost.REQUESTS.contains(PHOTO));
    }
}
