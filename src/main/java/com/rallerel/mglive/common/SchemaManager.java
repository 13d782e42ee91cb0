/*
 * Maps a link to an Intent and starts it. The route table is built once, in the constructor of the
 * lazily created singleton. Each route names an activity and pairs of query-parameter name and
 * extra key. jumpToActivity parses the trimmed link and sends http and https to WebViewActivity.
 * An mglive link's first path segment selects a route, whose listed query parameters are copied
 * over as extras. Anything else returns false without starting anything.
 */
package com.rallerel.mglive.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rallerel.mglive.ui.WebViewActivity;
import com.rallerel.mglive.ui.act.ActHomeActivity;
import com.rallerel.mglive.ui.discovery.DetailsActivity;
import com.rallerel.mglive.ui.discovery.SquareActivity;
import com.rallerel.mglive.ui.discovery.SuperWomanRankActivity;
import com.rallerel.mglive.ui.entertainer.AllStarActivity;
import com.rallerel.mglive.ui.home.MainActivity;
import com.rallerel.mglive.ui.live.LiveDetailActivity;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.live.search.SearchActivity;
import com.rallerel.mglive.ui.template.TemplateActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the screen a link names. mglive://mglive/ROUTE?k=v... opens ROUTE's screen, each query
 * parameter the route knows becoming an extra; an http(s) link opens the in-app browser, unless it
 * comes from a web page (fromWeb), which then loads it itself. Returns whether a screen was opened.
 */
public class SchemaManager {

    public static final String SCHEME = "mglive";

    private static SchemaManager sInstance;

    /** A route: the screen and, in pairs, query parameter -> extra key. */
    private static class Route {
        final Class<?> cls;
        /**
         * Even positions hold query parameter names and odd positions the extra keys they fill;
         * the loop ignores an unpaired last name.
         */
        final String[] params;

        Route(Class<?> cls, String... params) {
            this.cls = cls;
            this.params = params;
        }
    }

    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final Map<String, Route> mRoutes = new HashMap<String, Route>();

    private SchemaManager() {
        mRoutes.put("home", new Route(MainActivity.class));
        mRoutes.put("template", new Route(TemplateActivity.class, "id", TemplateActivity.KEY_TEMPLATE_ID));
        mRoutes.put("web", new Route(WebViewActivity.class, "url", WebViewActivity.KEY_URL, "title", WebViewActivity.KEY_TITLE));
        mRoutes.put("star", new Route(StarDetailActivity.class, "id", StarDetailActivity.KEY_STAR_ID));
        mRoutes.put("live", new Route(LiveDetailActivity.class, "id", LiveDetailActivity.JUMP_INTENT_LID,
                "type", LiveDetailActivity.JUMP_INTENT_TYPE));
        mRoutes.put("dynamic", new Route(DetailsActivity.class, "id", "dynamic_id"));
        mRoutes.put("act", new Route(ActHomeActivity.class, "actId", ActHomeActivity.KEY_ACT_ID,
                "stageId", ActHomeActivity.KEY_STAGE_ID, "title", ActHomeActivity.KEY_TITLE));
        mRoutes.put("allstar", new Route(AllStarActivity.class, "tag", AllStarActivity.KEY_TAG));
        mRoutes.put("search", new Route(SearchActivity.class));
        mRoutes.put("square", new Route(SquareActivity.class, "title", "TITLE_KEY"));
        mRoutes.put("rank", new Route(SuperWomanRankActivity.class, "aid", "key_aid", "cid", "key_cid", "title", "key_title"));
    }

    /**
     * Synchronized so two threads calling it first can't build two instances.
     */
    public static synchronized SchemaManager getInstance() {
        if (sInstance == null) {
            sInstance = new SchemaManager();
        }
        return sInstance;
    }

    public boolean jumpToActivity(Context context, String url, boolean fromWeb) {
        if (context == null || url == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        Intent intent;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            if (fromWeb) {
                // Returns false so the calling web page loads the link itself.
                return false;
            }
            intent = new Intent(context, WebViewActivity.class);
            // The extra carries the link as passed, before trimming.
            intent.putExtra(WebViewActivity.KEY_URL, url);
        } else if (SCHEME.equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            String name = path == null ? "" : path.replaceAll("^/+", "").split("/")[0];
            Route route = mRoutes.get(name);
            if (route == null) {
                return false;
            }
            intent = new Intent(context, route.cls);
            for (int i = 0; i + 1 < route.params.length; i += 2) {
                String value = uri.getQueryParameter(route.params[i]);
                // A missing parameter adds no extra, so the screen sees the key absent rather than
                // empty.
                if (value != null) {
                    intent.putExtra(route.params[i + 1], value);
                }
            }
        } else {
            return false;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application, requires
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
