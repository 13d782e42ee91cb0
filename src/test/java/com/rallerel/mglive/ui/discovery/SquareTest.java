package com.rallerel.mglive.ui.discovery;

import static com.rallerel.mglive.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.ui.discovery.publisher.PublisherActivity;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicChooserResult;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import camera.standin.ImageCaptureActivity;

/** Issue 9, jobs 1-3: the square's feed and recommendations, a post's detail, publishing. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

    @Test
    public void emptyFeedRecommendsStarsAndFollowingAllShowsTheirPosts() {
        TestBackend.backend().list("follows").removeIf(o -> "1001".equals(((JSONObject) o).getString("uid")));
        TestBackend.backend().list("dynamics").removeIf(o -> "1001".equals(((JSONObject) o).getString("uid")));
        TestBackend.login("1001");
        SquareActivity a = Robolectric.buildActivity(SquareActivity.class, new Intent().putExtra("TITLE_KEY", "我的动态")).setup().get();
        idleUntil(() -> content(a) instanceof RcmdStarFragment && ((RcmdView.ItemInfo) rcmd(a).mRcmdInfo.mStarsListView.getChildAt(0)).getUid() != null);
        String star = ((RcmdView.ItemInfo) rcmd(a).mRcmdInfo.mStarsListView.getChildAt(0)).getUid();
        rcmd(a).mRcmdInfo.mStarsListView.getChildAt(0).performClick();
        rcmd(a).mRcmdInfo.mStarsListView.getChildAt(1).performClick();
        assertEquals("一键粉他们(2)", rcmd(a).mBtnTxt.getText().toString());
        rcmd(a).mEdtFrame.performClick();
        idleUntil(() -> content(a) instanceof DynamicFragment && ((DynamicFragment) content(a)).getDynamicView().getCount() > 0);
        assertTrue(TestBackend.backend().list("follows").stream().anyMatch(o -> "1001".equals(((JSONObject) o).getString("uid"))
                && star.equals(((JSONObject) o).getString("followid"))));
    }

    private static Fragment content(SquareActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.square_content);
    }

    private static RcmdView rcmd(SquareActivity a) {
        return (RcmdView) content(a).getView();
    }

    @Test
    public void detailShowsCommentsTakesACommentAndAPraise() {
        TestBackend.login("1001");
        DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("dynamic_id", "d101")).setup().get();
        DetailsView v = (DetailsView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        Details d = v.mDetails;
        idleUntil(() -> d.mCommen.mComList.getChildCount() > 0 && "今天的排练照片".equals(d.mRight.mInfo.getText().toString()));
        int n = d.mCommen.mComList.getChildCount();
        assertEquals(View.GONE, d.mRight.mBottom.mDelBtn.getVisibility());
        v.mEditBtn.mEditText.setText("好听");
        v.mEditBtn.mSendBtn.performClick();
        idleUntil(() -> d.mCommen.mComList.getChildCount() == n + 1);
        assertEquals("评论(" + (n + 1) + ")", d.mCommen.mTopTxt.getText().toString());
        d.mRight.mBottom.mGood.performClick();
        idleUntil(() -> TestBackend.backend().find("dynamics", "dynamicId", "d101").getJSONArray("praiseUids") != null
                && d.mRight.mBottom.mPraiseLayout.getChildCount() > 0);
    }

    @Test
    public void publishesTextRefusesAnEmptyPostAndTakesACameraPicture() {
        TestBackend.login("1001");
        PublisherActivity p = Robolectric.buildActivity(PublisherActivity.class, new Intent().putExtra("sendtype", 1)).setup().get();
        ((EditText) p.findViewById(R.id.edt_text)).setText("第一条动态");
        p.findViewById(R.id.btn_send).performClick();
        idleUntil(p::isFinishing);
        assertEquals(10, shadowOf(p).getResultCode());
        assertEquals("第一条动态", TestBackend.backend().list("dynamics").getJSONObject(0).getString("content"));
        PublisherActivity empty = Robolectric.buildActivity(PublisherActivity.class, new Intent().putExtra("sendtype", 1)).setup().get();
        empty.findViewById(R.id.btn_send).performClick();
        assertEquals("当前输入内容为空，发帖失败！", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        empty.onOpenCameraCallback();
        Intent shot = shadowOf(empty).getNextStartedActivityForResult().intent;
        ImageCaptureActivity camera = Robolectric.buildActivity(ImageCaptureActivity.class, new Intent(shot)).setup().get();
        shadowOf(empty).receiveResult(shot, shadowOf(camera).getResultCode(), null);
        ViewGroup grid = empty.findViewById(R.id.publisher_pic_thumb_content);
        assertEquals(2, ((ViewGroup) grid.getChildAt(0)).getChildCount());
        PicWidget pics = new PicWidget(empty, new android.widget.TableLayout(empty));
        ArrayList<String> seven = new ArrayList<>(Collections.nCopies(7, "p.jpg"));
        pics.setArrayList(seven);
        assertEquals(6, pics.getSelectArrayList().size());
        PicChooserResult.getInstance().clear();
    }
}
