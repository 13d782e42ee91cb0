/*
 * Opens TemplateActivity with a template id extra against the test backend, then waits for either
 * its filled list or its error view. "t_special" is a template the backend knows, and "t_none" one
 * it does not.
 */
package com.rallerel.mglive.ui.template;

import static com.rallerel.mglive.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The template screen that SchemaManager's template links open. */
@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {

    private static TemplateActivity open(String id) {
        TestBackend.backend();
        // The backend is set up before the activity is built, so the screen's first request
        // reaches it.
        return Robolectric.buildActivity(TemplateActivity.class, new Intent().putExtra(TemplateActivity.KEY_TEMPLATE_ID, id)).setup().get();
    }

    @Test
    public void showsTheNamedTemplateUnderItsTitle() {
        TemplateActivity a = open("t_special");
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_content)).getRefreshableView();
        // The action bar and the list rows both appear only after the template request answers.
        idleUntil(() -> a.getSupportActionBar().isShowing() && list.getCount() > 0);
        assertEquals("专题", a.getTitle().toString());
        assertTrue(list.isShown());
    }

    @Test
    public void unknownTemplateShowsRetry() {
        TemplateActivity a = open("t_none");
        idleUntil(() -> a.findViewById(R.id.loading_view_error_text) != null);
        ((View) a.findViewById(R.id.loading_view_error_text).getParent()).performClick();
        // Clicking the error view's parent retries at once, removing the error view while loading.
        // The error view comes back because the template is still unknown.
        assertNull(a.findViewById(R.id.loading_view_error_text));
        idleUntil(() -> a.findViewById(R.id.loading_view_error_text) != null);
    }
}
