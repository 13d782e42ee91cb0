/*
 * Checks how TemplateUtil.getElements expands one module into list rows. The rows helper builds an
 * ElementModel from type, parameter, column count, turnPage and isLast. It joins the resulting
 * rows' types, adding "@" to any row that has a URL. The cases cover the title and "more" rows,
 * column grouping (three items at two columns give two rows), the last paging module with no
 * "more" row, pass-through types and the default page size of 10.
 */
package com.rallerel.mglive.utils;

import static org.junit.Assert.assertEquals;

import com.rallerel.mglive.data.template.ElementModel;

import org.junit.Test;

/** How a template module becomes list rows. */
public class TemplateUtilTest {

    private static String rows(String type, String param, String col, boolean isLast, String turnPage) {
        ElementModel e = new ElementModel();
        e.setType(type);
        e.setUrl("http://h/m");
        e.setParameter(param);
        e.setCol(col);
        e.setTurnPage(turnPage);
        StringBuilder b = new StringBuilder();
        // The first argument is passed as null, so these expansions must not need it.
        for (ElementModel r : TemplateUtil.getElements(null, e, isLast)) {
            b.append(r.getType()).append(r.getUrl() == null ? "" : "@").append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void modulesExpandIntoTheirRows() {
        // pageSize 3 at 2 columns makes 2 video rows, since 3/2 rounds up. Not being last, the
        // module ends with a "more" row.
        assertEquals("c_titlebar c_video_2 c_video_2 c_more", rows("e_video", "mid=v&pageSize=3", "2", false, "1"));
        // the last module that pages has no "more" row: its next pages follow its last row
        assertEquals("c_titlebar c_video_1 c_video_1", rows("e_video", "pageSize=2", "1", true, "1"));
        // Dynamic rows get no title row: pageSize 3 gives exactly 3 rows.
        assertEquals("c_dynamic c_dynamic c_dynamic", rows("e_dynamic", "pageSize=3", null, true, "1"));
        assertEquals("c_live c_live", rows("e_userLive", "pageSize=2", null, false, null));
        // A banner module stays a single row of its own type, and its URL is not carried onto it.
        assertEquals("e_banner", rows("e_banner", "mid=b", null, false, null));
        // The h5 module keeps its URL, hence "@".
        assertEquals("e_h5@", rows("e_h5", "a=1", null, false, null));
        assertEquals(10, TemplateUtil.getPageSize("mid=d")); // no pageSize: 10 rows
    }
}
