/*
 * Shows the tags of the star passed in the intent and lets a logged-in user add one, either typed
 * into the edit box or picked from the hot-tag grid. onCreate copies the star's current tags into
 * mStarTags, which backs the star-tag grid, and requests the hot tags. The add button and a
 * hot-tag tap both go through addTag, which posts to URL_ADD_TAGS. onSucceed sorts each answer by
 * URL: the hot-tag list fills the hot grid, and an add answer replaces mStarTags and is written
 * back onto the star model.
 */
package com.rallerel.mglive.ui.entertainer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.star.TagModel;
import com.rallerel.mglive.ui.adapter.TagAdapter;
import com.rallerel.mglive.ui.user.login.LoginActivity;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.MGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The tags of a star (extra KEY_STAR, a StarModel): its tags, and a fan adds one, typed or taken
 * from the hot tags (URL_ADD_TAGS answers the star's tags after the change).
 */
public class StarTagActivity extends BaseActionActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String KEY_STAR = "KEY_STAR";

    private StarModel mStar;
    /**
     * The star-tag adapter holds this very list, so it is changed in place with clear and addAll,
     * and the grid shows the change once notifyDataSetChanged is called.
     */
    private final List<String> mStarTags = new ArrayList<String>();
    private ArrayAdapter<String> mStarTagAdapter;
    private TagAdapter mHotTagAdapter;
    private EditText mTagEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStar = (StarModel) getIntent().getSerializableExtra(KEY_STAR);
        setTitle(R.string.star_tag_title);
        setContentView(R.layout.activity_star_tag);
        // A missing star, or a star with no tags, leaves the grid empty; addTag also refuses to
        // post while mStar is null.
        if (mStar != null && mStar.getTags() != null) {
            mStarTags.addAll(mStar.getTags());
        }
        mStarTagAdapter = new ArrayAdapter<String>(this, R.layout.item_star_tag, R.id.tv_tag_name, mStarTags);
        ((MGridView) findViewById(R.id.gv_star_tags)).setAdapter(mStarTagAdapter);
        MGridView hotTags = (MGridView) findViewById(R.id.gv_star_hot_tags);
        mHotTagAdapter = new TagAdapter(this);
        hotTags.setAdapter(mHotTagAdapter);
        hotTags.setOnItemClickListener(this);
        mTagEdit = (EditText) findViewById(R.id.et_star_tag);
        findViewById(R.id.tv_star_tag_add).setOnClickListener(this);

        // The hot-tag request goes out on every create, and its answer comes back as TagModel
        // objects in onSucceed.
        Map<String, String> body = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("type", "0").build();
        post(BuildConfig.URL_HOT_TAGS, body);
    }

    @Override
    public void onClick(View v) {
        // Whitespace is trimmed first, so a box holding only spaces gives an empty name, which
        // addTag ignores.
        addTag(mTagEdit.getText().toString().trim());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        addTag(mHotTagAdapter.getItem(position).getName());
    }

    private void addTag(String tagName) {
        // Login is checked before the tag name, so a logged-out user is sent to LoginActivity even
        // when the box is empty.
        if (!isLogin()) {
            navigate(LoginActivity.class);
        } else if (!StringUtil.isNullorEmpty(tagName) && mStar != null) {
            Map<String, String> body = new FormEncodingBuilderEx()
                    .add("uid", getUid())
                    .add("token", getToken())
                    .add("artistid", mStar.getUid())
                    .add("tagName", tagName).build();
            post(BuildConfig.URL_ADD_TAGS, body);
        }
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        if (BuildConfig.URL_HOT_TAGS.equals(url)) {
            mHotTagAdapter.setTags(JSON.parseArray(resultModel.getData(), TagModel.class));
        } else if (BuildConfig.URL_ADD_TAGS.equals(url)) {
            // The add answer is the star's full tag list rather than just the new tag, so the
            // local list is replaced, not appended to; a null parse result leaves it empty.
            List<String> tags = JSON.parseArray(resultModel.getData(), String.class);
            mStarTags.clear();
            if (tags != null) {
                mStarTags.addAll(tags);
            }
            // A copy is stored, so later edits to mStarTags do not reach the model; mStar is
            // non-null here because addTag only posts when it is set.
            mStar.setTags(new ArrayList<String>(mStarTags));
            mStarTagAdapter.notifyDataSetChanged();
            // The box is cleared only after the server accepts the tag, so a failed add keeps the
            // typed text for another try.
            mTagEdit.setText("");
        }
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
        super.onFailure(url, resultModel);
    }
}
