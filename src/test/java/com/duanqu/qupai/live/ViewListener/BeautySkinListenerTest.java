/*
 * Builds BeautySkinListener over a plain View as the toggle, a TextView as the label and render
 * nodes on the application's assets. It then clicks the toggle and checks the enabled flag, the
 * view's activated state, the label text and a degree round trip.
 */
package com.duanqu.qupai.live.ViewListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.render.BeautifierNode;
import com.duanqu.qupai.render.BlurNode;
import com.duanqu.qupai.render.RendererClient;
import com.duanqu.qupai.render.RendererProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The beauty toggle: a click turns the beauty on, marks the view and shows the label; the degree is passed on. */
@RunWith(RobolectricTestRunner.class)
public class BeautySkinListenerTest {

    @Test
    public void aClickTurnsTheBeautyOn() {
        Context c = RuntimeEnvironment.getApplication();
        AssetManager am = c.getAssets();
        View toggle = new View(c);
        TextView label = new TextView(c);
        BeautySkinListener beauty = new BeautySkinListener(toggle, new RendererProcessor(new RendererClient(), am),
                new BlurNode(1, 1), new BlurNode(-1, 1), new BeautifierNode(am), label);
        // Nothing else registers a click listener on the toggle, so the effect seen here comes
        // from the one the listener's constructor attached.
        toggle.performClick();
        assertTrue(beauty.isBeautySkinEnabled() && toggle.isActivated());
        assertEquals("美颜开启", label.getText().toString());
        beauty.setBeautySkinDegree(60);
        assertEquals(60, beauty.getBeautySkinDegree());
    }
}
