/*
 * Tests the square screens against TestBackend's data. The screens covered are an empty feed that
 * offers stars to follow, a post's detail with comments and praise, and the publisher with its
 * text, camera and picture rules. They also cover the swipeable star cards with free gifts, the
 * viewing history and the post video player. Tests arrange data by editing the backend's lists and
 * read those lists back afterwards, reach private widgets through fields or ReflectionHelpers, and
 * wait on answers with idleUntil. child and swipe are public so ActTest can reuse them on its own
 * card stack. The PicChooserResult singleton is cleared at the end of the tests that fill it.
 */
package com.rallerel.mglive.ui.discovery;

import static com.rallerel.mglive.TestBackend.backend;
import static com.rallerel.mglive.TestBackend.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.common.BaseBar;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.data.discovery.WatchMMData;
import com.rallerel.mglive.ui.discovery.publisher.PublisherActivity;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicChooserResult;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicWidget;
import com.rallerel.mglive.ui.discovery.publisher.pic.Utils;
import com.rallerel.mglive.widget.media.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import camera.standin.ImageCaptureActivity;
import host.AppHost;

/** Issue 9: the square's feed, a post, publishing, the star cards and their history, post video. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

    /**
     * Logs user 1001 in before building, so every screen started here acts as that user; the raw
     * Class cast lets one helper return any activity type.
     */
    private static <T> T start(Class<T> c, Intent i) {
        TestBackend.login("1001");
        return (T) Robolectric.buildActivity((Class) c, i).setup().get();
    }

    /**
     * Backend rows are fastjson objects; a row belongs to user 1001 when its uid field is that
     * string.
     */
    private static boolean is1001(Object o) {
        return "1001".equals(((JSONObject) o).getString("uid"));
    }

    @Test
    public void emptyFeedRecommendsStarsToFollow() {
        // With 1001's follows and posts removed the feed is empty, and the square is expected to
        // show the recommended-stars fragment instead of posts.
        backend().list("follows").removeIf(SquareTest::is1001);
        backend().list("dynamics").removeIf(SquareTest::is1001);
        SquareActivity a = start(SquareActivity.class, new Intent());
        // A set uid on the first row shows the recommendations are bound to their rows, not just
        // laid out.
        idleUntil(() -> content(a) instanceof RcmdStarFragment && ((RcmdView.ItemInfo) rows(a).getChildAt(0)).getUid() != null);
        String star = ((RcmdView.ItemInfo) rows(a).getChildAt(0)).getUid();
        // Two rows are picked, then the frame's click sends the follows, after which the square
        // swaps to the post feed.
        rows(a).getChildAt(0).performClick();
        rows(a).getChildAt(1).performClick();
        ((RcmdView) content(a).getView()).mEdtFrame.performClick();
        idleUntil(() -> content(a) instanceof DynamicFragment && ((DynamicFragment) content(a)).getDynamicView().getCount() > 0);
        // The backend must hold a follow row from 1001 to the first recommended star.
        assertTrue(backend().list("follows").stream().anyMatch(o -> is1001(o) && star.equals(((JSONObject) o).getString("followid"))));
    }

    private static Fragment content(SquareActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.square_content);
    }

    private static ViewGroup rows(SquareActivity a) {
        return ((RcmdView) content(a).getView()).mRcmdInfo.mStarsListView;
    }

    @Test
    public void postDetailCommentAndPraise() {
        DetailsActivity a = start(DetailsActivity.class, new Intent().putExtra("dynamic_id", "d101"));
        // The details screen's content holds a single DetailsView, whose mDetails part carries the
        // comment list and the post body.
        DetailsView v = (DetailsView) child(a.findViewById(android.R.id.content));
        Details d = v.mDetails;
        idleUntil(() -> d.mCommen.mComList.getChildCount() > 0 && "今天的排练照片".equals(d.mRight.mInfo.getText().toString()));
        // The count before sending is kept, so the new comment must be exactly one more row and
        // the header must match; for example, 3 rows become 评论(4).
        int n = d.mCommen.mComList.getChildCount();
        assertEquals(View.GONE, d.mRight.mBottom.mDelBtn.getVisibility());
        v.mEditBtn.mEditText.setText("好听");
        v.mEditBtn.mSendBtn.performClick();
        idleUntil(() -> d.mCommen.mComList.getChildCount() == n + 1);
        assertEquals("评论(" + (n + 1) + ")", d.mCommen.mTopTxt.getText().toString());
        d.mRight.mBottom.mGood.performClick();
        // Praising adds an entry to the praise row once the backend answers.
        idleUntil(() -> d.mRight.mBottom.mPraiseLayout.getChildCount() > 0);
    }

    @Test
    public void publishRefuseEmptyCameraAndPictureLimit() {
        // the photo entry (sendtype 1) with text and no picture posts at once
        PublisherActivity p = start(PublisherActivity.class, new Intent().putExtra("sendtype", 1));
        ((EditText) p.findViewById(R.id.edt_text)).setText("第一条动态");
        // With text and no picture the send goes straight out: the activity finishes with result
        // code 10, and the new post is first in the backend's dynamics list.
        p.findViewById(R.id.btn_send).performClick();
        idleUntil(p::isFinishing);
        assertEquals(10, shadowOf(p).getResultCode());
        assertEquals("第一条动态", backend().list("dynamics").getJSONObject(0).getString("content"));
        // A second publisher with no text is refused at once with a toast.
        PublisherActivity e = start(PublisherActivity.class, new Intent().putExtra("sendtype", 1));
        e.findViewById(R.id.btn_send).performClick();
        assertEquals("当前输入内容为空，发帖失败！", ShadowToast.getTextOfLatestToast());

        // A mounted external storage and installed camera and gallery handlers let the camera
        // callback build a capture intent that resolves to ImageCaptureActivity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.installCameraAndGallery();
        e.onOpenCameraCallback();
        Intent shot = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(ImageCaptureActivity.class.getName(), e.getPackageManager().resolveActivity(shot, 0).activityInfo.name);
        // The capture activity runs on a copy of the intent, and its result code is handed back;
        // for one shot the thumbnail area then has two children.
        ImageCaptureActivity camera = Robolectric.buildActivity(ImageCaptureActivity.class, new Intent(shot)).setup().get();
        shadowOf(e).receiveResult(shot, shadowOf(camera).getResultCode(), null);
        assertEquals(2, ((ViewGroup) child(e.findViewById(R.id.publisher_pic_thumb_content))).getChildCount());
        // PicWidget caps its selection: given seven paths, it keeps six.
        PicWidget pics = new PicWidget(e, new android.widget.TableLayout(e));
        pics.setArrayList(new ArrayList<>(Collections.nCopies(7, "p.jpg")));
        assertEquals(6, pics.getSelectArrayList().size());
        // PicChooserResult is a singleton, so the pictures chosen here would otherwise reach later
        // tests.
        PicChooserResult.getInstance().clear();
        // The time is passed in seconds, hence the calendar's milliseconds divided by 1000.
        assertEquals("2020/01/02", Utils.getTwoDaysSimpleTime(new GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis() / 1000));
    }

    @Test
    public void failedUploadEndsLoadingAndLeavesNoPicturesToLaterPost() {
        TestBackend.login("1001");
        // The publisher starts with one picture path in piclists, so a send has to upload that
        // picture first.
        ActivityController<PublisherActivity> c = Robolectric.buildActivity(PublisherActivity.class, new Intent()
                .putExtra("sendtype", 1).putStringArrayListExtra("piclists", new ArrayList<>(List.of("/sdcard/a.jpg")))).setup();
        PublisherActivity p = c.get();
        // the session ended elsewhere: the picture upload is refused
        backend().find("users", "uid", "1001").put("token", "ended");
        ((EditText) p.findViewById(R.id.edt_text)).setText("有图");
        // With the token changed on the backend the upload is refused; the failure toast and a
        // dialog no longer showing mean the loading ended.
        p.findViewById(R.id.btn_send).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发布失败"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // logged in again, the picture taken out in the chooser, the text goes alone
        TestBackend.login("1001");
        // Emptying the chooser result and then pausing and resuming lets the publisher take up the
        // empty selection, so the second send carries no images.
        PicChooserResult.getInstance().resetResult(new ArrayList<>());
        c.pause().resume();
        p.findViewById(R.id.btn_send).performClick();
        idleUntil(p::isFinishing);
        assertEquals("有图", backend().list("dynamics").getJSONObject(0).getString("content"));
        assertEquals(0, backend().list("dynamics").getJSONObject(0).getJSONArray("images").size());
        PicChooserResult.getInstance().clear();
    }

    @Test
    public void cardsPrefetchFreeFlowersAndHistory() {
        // The history is emptied first, so its later contents come only from the cards shown in
        // this test.
        MaxDataManager.putString(RuntimeEnvironment.getApplication(), NormalHisActivity.NOAML_HIS_LOCAL_KEY, "");
        NormalActivity a = start(NormalActivity.class, new Intent().putExtra("KEY_aid", "1").putExtra("KEY_cid", "15"));
        // the card stack, wherever the loading view puts it while the first page loads
        ViewGroup s = ReflectionHelpers.getField(a, "mCardStack");
        // Three cards in the stack and a set mFreeGift mean both the first page and the gift state
        // have arrived.
        idleUntil(() -> s.getChildCount() == 3 && ReflectionHelpers.getField(a, "mFreeGift") != null);
        // Each swipe removes the top card, so three swipes bring the fourth card up.
        for (int i = 0; i < 3; i++) {
            swipe(s);
        }
        // the 4th of 8 cards on top is among the last five: the next page is asked (it is empty)
        idleUntil(() -> (int) ReflectionHelpers.getField(a, "mPageIndex") == 3);
        // The history's first stored entry is expected to be star 2004 after these swipes.
        assertEquals("2004", JSON.parseArray(MaxDataManager.getString(a, NormalHisActivity.NOAML_HIS_LOCAL_KEY)).getJSONObject(0).getString("uid"));

        // a card stopped at once after it starts stays stopped; one without the gift spends none
        NormalView top = (NormalView) child(s.getChildAt(2));
        VideoView video = ReflectionHelpers.getField(top, "mVideoView");
        // Starting and stopping at once, then running a second of clock, checks that a start still
        // pending does not resume playback after the stop.
        top.startVideo("m6001");
        top.stopVideo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        // A NormalView built from the first card's data with a null third argument is clicked on
        // its fifth child, and the count of 5 must stay unchanged.
        Constant.FREE_NORMAL_GIFT_LEFT = 5;
        NormalView bare = new NormalView(a, ((List<WatchMMData>) ReflectionHelpers.getField(a, "mListData")).get(0), null);
        ((ViewGroup) child(bare)).getChildAt(4).performClick();
        assertEquals(5, Constant.FREE_NORMAL_GIFT_LEFT);

        // With two gifts left and a turn begun 400 s ago, updateGiftAnima credits two full 180 s
        // turns. That brings the count to 4 and moves the start time so the current turn is 40 s
        // old.
        Constant.FREE_NORMAL_GIFT_LEFT = 2;
        Constant.FREE_GITL_ANIMA_START_TIME = System.currentTimeMillis() - 400_000;
        ((NormalView) child(s.getChildAt(2))).updateGiftAnima();
        assertEquals(4, Constant.FREE_NORMAL_GIFT_LEFT);
        long intoTurn = System.currentTimeMillis() - Constant.FREE_GITL_ANIMA_START_TIME;
        assertTrue(intoTurn >= 40_000 && intoTurn < 42_000);
        // 150 s more takes the turn to 190 s, past 180, so the fifth gift arrives; with the count
        // full the timer is cleared to -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        assertEquals(5, Constant.FREE_NORMAL_GIFT_LEFT);
        assertEquals(-1, Constant.FREE_GITL_ANIMA_START_TIME);

        // The history screen's title counts the four stored entries, and the bar's last child
        // empties the history, dropping the count from the title.
        BaseBar bar = Robolectric.setupActivity(NormalHisActivity.class).findViewById(R.id.squ_bar);
        assertEquals("历史记录(4)", bar.mTitle.getText().toString());
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertEquals("历史记录", bar.mTitle.getText().toString());
    }

    /**
     * Steps from a container into its first child, for views that wrap a single inner view.
     */
    public static View child(View v) {
        return ((ViewGroup) v).getChildAt(0);
    }

    /**
     * Drags the top card (the last child) from x 0 to x 400 with down, move and up events. It then
     * runs 500 ms of clock so the card's animation and removal finish.
     */
    public static void swipe(ViewGroup stack) {
        View top = stack.getChildAt(stack.getChildCount() - 1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            top.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : 400, 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void postVideoFromProgress() {
        // The player starts 5000 ms into the video, so a position of at least 5000 once playing
        // shows the saved progress was applied.
        DynamicVideoPlayActivity a = start(DynamicVideoPlayActivity.class, new Intent()
                .putExtra("JUMP_INTENT_VIDEO_PATH", "m6001").putExtra("JUMP_INTENT_VIDEO_PROGRESS", 5000));
        IjkVideoView video = a.findViewById(R.id.dynamic_video);
        idleUntil(video::isPlaying);
        assertTrue(video.getCurrentPosition() >= 5000);
    }
}
