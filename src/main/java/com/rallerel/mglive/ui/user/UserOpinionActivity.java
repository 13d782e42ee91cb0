/*
 * Shows a feedback chat between the user and the service side, and sends new text or image
 * feedback. On creation it requests the intro data and the first 100 history entries, and reads
 * the upload bucket from the app config. onSucceed passes the parsed results to
 * OpinionListAdapter, which rebuilds one mixed row list from the history, the intro block and the
 * rows sent locally. Typed text is added as a local row and posted at once. A picture chosen in
 * PicChooserUI is picked up in onResume and uploaded to OSS; when the upload succeeds it is posted
 * as a "$key:bucket" reference and added as a local row. Each feedback post carries its row index,
 * so a failed post marks that row with a retry icon that resends it.
 */
package com.rallerel.mglive.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.config.ConfigModel;
import com.rallerel.mglive.data.user.OpinionBasicData;
import com.rallerel.mglive.data.user.OpinionData;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicChooserResult;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicChooserUI;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicPreviewActivity;
import com.rallerel.mglive.utils.DateUtil;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.GlideRoundTransformv2;
import com.rallerel.mglive.utils.RandomUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.utils.UploadFileHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * The activity receives two kinds of callbacks. The base class delivers HTTP results to onSucceed
 * and onFailure(String, ResultModel). The OSS upload delivers progress and completion through the
 * PutObjectRequest overloads below.
 */
public class UserOpinionActivity extends BaseActionActivity implements OSSProgressCallback<PutObjectRequest>,OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    private ListView mOpinionList;
    private OpinionListAdapter mOpinionListAdaper;
    private ImageView mImageSend;
    private TextView mTextSend;
    private EditText edtContent;
    /**
     * Keeps every row sent in this session, in send order. addNewOpinion hands the whole list to
     * the adapter, which copies it and shows these rows after the server history.
     */
    private List<OpinionData> mNativeOpinionDatas = new ArrayList<OpinionData>(); // 本地新发送的意见
    /**
     * Set only by the intro response. doCommonView reads this field directly, not the adapter's
     * own copy, when it builds the category block.
     */
    private OpinionBasicData mOpinionBasicData;
    /**
     * Created on the first upload and reused by later uploads.
     */
    private UploadFileHandle uploadFileHandle;
    /**
     * Upload bucket taken from the config's "timeline" entry. It is also written into each image
     * reference as "$key:bucket". It stays null if the config or its buckets are missing.
     */
    private String bucket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden when the screen opens. ADJUST_RESIZE shrinks the window, so
        // the list and the input bar stay visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_user_opinion);
        setTitle("意见反馈");

        // The views and the adapter must exist before the requests are sent, because every success
        // handler writes into mOpinionListAdaper and mOpinionList.
        initView();
        getOpinionBasic();
        getOpinionList();
        loadFileUploadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {

        // PicChooserResult is a shared singleton that the picker fills before this activity
        // resumes. Its paths are copied and then cleared, so the same picture is not uploaded
        // again on the next resume.
        if (PicChooserResult.getInstance().hasBeenSetResult()) {
            ArrayList<String> list = new ArrayList<>();
            ArrayList<String> resultList = PicChooserResult.getInstance().getResult();
            if (resultList.size() > 0) {
                list.addAll(resultList);
                PicChooserResult.getInstance().clear();
            }
            Log.i("opinion", "--->" + list.toString());
            // onUploadFile returns at once on an empty list. The "uploading" toast below is still
            // shown whenever a result was set.
            onUploadFile(list);
            Toast.makeText(this, R.string.opinion_image_uploading, Toast.LENGTH_LONG).show();
        }
        super.onResume();
    }

    private void initView() {
        edtContent = (EditText) findViewById(R.id.bottom_edit);
        mImageSend = (ImageView) findViewById(R.id.bottom_icon);
        mTextSend = (TextView) findViewById(R.id.bottom_send);

        mImageSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The picker is limited to one picture. Each upload then produces exactly one
                // image row.
                intent.putExtra("maxSelectCount", 1);
                intent.setClass(UserOpinionActivity.this, PicChooserUI.class);
                startActivity(intent);
            }
        });
        mTextSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of spaces counts as empty and only shows
                // the toast.
                String contentStr = edtContent.getText().toString().trim();
                if (StringUtil.isNullorEmpty(contentStr)) {
                    Toast.makeText(UserOpinionActivity.this, R.string.opinion_please_input_notnull, Toast.LENGTH_SHORT).show();
                } else {
                    // The row is added before sending. That way getCount() - 1 is the index of the
                    // new row even when a time separator is placed before it. The server echoes
                    // that index back if the post fails.
                    addNewOpinion(0, contentStr, "","");
                    sendOpinion(0, contentStr, "", mOpinionListAdaper.getCount() - 1);
                    // The box is cleared only after both calls have read the text.
                    edtContent.setText("");
                    hideSoftInputView();
                }
            }
        });

        mOpinionList = (ListView) findViewById(R.id.opinion_list);
        mOpinionListAdaper = new OpinionListAdapter(this);
        mOpinionList.setAdapter(mOpinionListAdaper);
    }

    private void hideSoftInputView() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
    }

    /**
     * type 0 sends the text as "content" and type 1 sends the image reference as "image"; any
     * other type sends neither field. "position" is the adapter index of the row. onFailure reads
     * it back from the request params to mark that row as failed.
     */
    private void sendOpinion(int type, String textContent, String imageUrl, int position) {
        FormEncodingBuilderEx builder = new FormEncodingBuilderEx();
        builder.add("uid", MaxApplication.getApp().getUid());
        builder.add("token", MaxApplication.getApp().getToken());
        if (type == 0) {
            builder.add("content", textContent);
        } else if (type == 1) {
            builder.add("image", imageUrl);
        }
        builder.add("position", "" + position);
        builder.add("type", "" + type);

        Map<String, String> body = builder.build();
        // The response is handled in onSucceed or onFailure, matched by URL.
        post(BuildConfig.URL_FEEKBACK, body);
    }

    /**
     * A local row is added only if it has text or an image path. feedbackType 0 makes it a
     * right-hand (user) row, and type 1 makes it an image row. fileKey stores the image reference
     * that a retry sends again; for text rows it is "".
     */
    private void addNewOpinion(int type, String content, String imagePath,String fileKey) {
        if (!StringUtil.isNullorEmpty(content) || !StringUtil.isNullorEmpty(imagePath)) {
            OpinionData op = new OpinionData();
            // The current time is stored as a formatted string. refershDataList converts it back
            // with date2long to decide where time separators go.
            op.setDateTime(DateUtil.long2Date(System.currentTimeMillis()));
            op.setFeedbackType(0);
            op.setType(type);
            op.setFileKey(fileKey);
            if (type == 1) {
                op.setImage(imagePath);
            } else {
                op.setContent(content);
            }
            // The field is set at declaration, so this branch only matters if the list was set to
            // null somewhere.
            if (mNativeOpinionDatas == null) {
                mNativeOpinionDatas = new ArrayList<OpinionData>();
            }
            mNativeOpinionDatas.add(op);
            mOpinionListAdaper.setNewSendOpinionDatas(mNativeOpinionDatas);
            // Scrolls to the last row so the message just sent is visible.
            mOpinionList.setSelection(mOpinionListAdaper.getCount() - 1);

        }
    }

    private void getOpinionList() {
        FormEncodingBuilderEx builder = new FormEncodingBuilderEx();
        builder.add("uid", MaxApplication.getApp().getUid());
        builder.add("token", MaxApplication.getApp().getToken());
        // Only page 1 with up to 100 entries is requested, and no later pages are fetched. The
        // result replaces the adapter's history entirely.
        builder.add("page", "1");
        builder.add("pageSize", "100");
        Map<String, String> body = builder.build();
        post(BuildConfig.URL_OPINION_LIST, body);
    }

    private void getOpinionBasic() {
        FormEncodingBuilderEx builder = new FormEncodingBuilderEx();
        builder.add("uid", MaxApplication.getApp().getUid());
        builder.add("token", MaxApplication.getApp().getToken());
        Map<String, String> body = builder.build();
        // The response provides the intro text, the responder's name and avatar, and the question
        // categories shown in the pinned block.
        post(BuildConfig.URL_OPINION_BASIC, body);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        super.onFailure(url, resultModel);
        if (url != null) {
            if (BuildConfig.URL_FEEKBACK.equals(url)) {
                // "position" is the string that sendOpinion put into the request body. The adapter
                // stores it as-is and compares it against row indices turned into strings.
                String postion = resultModel.getParam().get("position");
                // 将某条显示成发送失败
                mOpinionListAdaper.addFaileStadusPosition(postion);
                // Scrolls back to the end so the newly shown retry icon is in view.
                mOpinionList.setSelection(mOpinionListAdaper.getCount() - 1);
            }
        }
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        super.onSucceed(url, resultModel);

        if (url != null) {
            // 发送意见
            if (BuildConfig.URL_FEEKBACK.equals(url)) {

            } else if (BuildConfig.URL_OPINION_LIST.equals(url)) {
                // Replacing the history rebuilds the whole row list. Local rows stay in place
                // after the history and the intro block, but their indices shift by the change in
                // history length.
                List<OpinionData> opinions = JSON.parseArray(resultModel.getData(), OpinionData.class);
                mOpinionListAdaper.setOpinionDatas(opinions);
                mOpinionList.setSelection(mOpinionListAdaper.getCount() - 1);
            } else if (BuildConfig.URL_OPINION_BASIC.equals(url)) {
                mOpinionBasicData = JSON.parseObject(resultModel.getData(), OpinionBasicData.class);
                // The adapter resets its cached intro view here, so the category block is rebuilt
                // with the new data.
                mOpinionListAdaper.setOpinionBasicData(mOpinionBasicData);
                mOpinionList.setSelection(mOpinionListAdaper.getCount() - 1);
            }
        }

    }

    private void loadFileUploadData() {
        ConfigModel configModel = MaxApplication.getApp().getConfigModel();
        if (configModel != null && configModel.getBuckets() != null) {
            bucket = configModel.getBuckets("timeline");
        }
    }

    /**
     * Each path gets its own random key, and keys and paths are matched by index. This activity is
     * passed as both the progress callback and the completion callback.
     */
    private void onUploadFile(ArrayList<String> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        ArrayList<String> fileKeyList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            fileKeyList.add(RandomUtil.makeDateRamdom());
        }
        if (uploadFileHandle == null) {
            uploadFileHandle = new UploadFileHandle(this);
        }
        uploadFileHandle.upload(fileKeyList, bucket, list, this, this);
    }

    @Override
    public void onSuccess(final PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
        if (putObjectRequest != null) {
            String fileKey = putObjectRequest.getObjectKey();
            // For example, key "abc" in bucket "b1" gives "$abc:b1". This string is posted as the
            // image and stored as the row's fileKey so that a retry can post it again.
            final String imageUrl = "$" + fileKey + ":" + bucket;

            // The index sent is the count before the local row is added. That is the new row's
            // index unless refershDataList places a time separator in front of it.
            sendOpinion(1, "", imageUrl, mOpinionListAdaper.getCount());
            // The OSS completion callback is not delivered on the main thread. The adapter and
            // list are changed only through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The local file path is shown in the row, so the picture appears without
                    // downloading it back from the bucket.
                    String imagePath = putObjectRequest.getUploadFilePath();
                    addNewOpinion(1, "",imagePath,imageUrl);
                }
            });
            Log.i("successImage", imageUrl);
        }
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        // Only a toast is shown. No row is added, because rows for images are added only after a
        // successful upload.
        Toast.makeText(this, R.string.opinion_image_faile, Toast.LENGTH_LONG).show();
    }

    // 左右都有日期。左边为系统头像、文字内容和图片，右边为用户头像、文字内容和图片
    public class OpinionListAdapter extends BaseAdapter implements OnClickListener {
        /**
         * The values returned by getItemViewType. getViewTypeCount is not overridden, so the
         * ListView may pass any recycled view to getView; the type is also stored in the view's
         * plain tag so that mismatched views get re-inflated.
         */
        private static final int ITEM_TYPE_NULL = 1;
        private static final int ITEM_TYPE_RIGHT = 2;
        private static final int ITEM_TYPE_LEFT = 3;
        private static final int ITEM_TYPE_HOT = 4;
        private static final int ITEM_TYPE_TIME = 5;
        private static final int ITEM_TYPE_RIGHT_IMAGE = 6;
        private static final int ITEM_TYPE_LEFT_IMAGE = 7;

        /**
         * These layout IDs are used only as keys for View.setTag(int, Object), which requires keys
         * that are resource IDs. TAG_HOLDER holds the row's view holder, and TAG_POSITION holds
         * the row index on clickable child views.
         */
        private static final int TAG_HOLDER = R.layout.item_opinion_common;
        private static final int TAG_POSITION = R.layout.item_opinion_right;

        private Context mContext;
        /**
         * The rows shown, of mixed types: OpinionData for messages, String for time separators and
         * OpinionBasicData for the category block. getItemViewType picks a layout from the runtime
         * class of each entry.
         */
        private List<Object> mDatas = new ArrayList<>();
        private List<OpinionData> opinions;
        /**
         * A private copy of the activity's local list, refilled on each setNewSendOpinionDatas
         * call.
         */
        private List<OpinionData> mNewSendOpinions;

        /**
         * Row indices whose post failed, stored as strings. isSendFailed also checks image paths
         * against this list.
         */
        private List<String> mSendFailPostions = new ArrayList<>();
        /**
         * A separator is shown when two consecutive messages are more than 300000 ms (five
         * minutes) apart.
         */
        private static final int TIME_SHOW_TIME = 5 * 60 * 1000;
        private OpinionBasicData opinionBasicData;
        /**
         * The single cached view for the category block. It is reused while non-null, so its
         * expand state survives scrolling. Setting it to null forces doCommonView to build it
         * again.
         */
        private ViewGroup mCommonLay;
        /**
         * The responder name and avatar for left-hand rows. Both are null when there is no intro
         * data, and then getView falls back to a default name and icon.
         */
        private String obName ;
        private String obImage ;


        public OpinionListAdapter(Context context) {
            this.mContext = context;
        }

        public void setOpinionDatas(List<OpinionData> opinions) {
            this.opinions = opinions;
            refershDataList();
            notifyDataSetChanged();
        }

        public void setNewSendOpinionDatas(List<OpinionData> opinions) {
            if (mNewSendOpinions == null) {
                mNewSendOpinions = new ArrayList<>();
            }
            mNewSendOpinions.clear();
            // The list is copied rather than kept, so the caller's later changes show up only on
            // the next call.
            mNewSendOpinions.addAll(opinions);
            refershDataList();
            notifyDataSetChanged();
        }

        public void setOpinionBasicData(OpinionBasicData opinionBasicData) {
            this.opinionBasicData = opinionBasicData;
            if (this.opinionBasicData != null){
                obName = this.opinionBasicData.getResperName();
                obImage = this.opinionBasicData.getResperAvatar();
            }else{
                obName = obImage = null;
            }
            mCommonLay  = null;
            refershDataList();
            notifyDataSetChanged();
        }

        public void addFaileStadusPosition(String position) {
            // Only the retry icon changes, so the row list is not rebuilt.
            mSendFailPostions.add(position);
            notifyDataSetChanged();
        }

        /**
         * Rows are built in this order: history, then the intro message and category block, then
         * local rows. History and local rows are each scanned with their own lastTimeL, so a
         * separator never appears before the first message of either group. Example: messages at
         * 10:00 and 10:06 are 360000 ms apart, which exceeds 300000, so the second one's time
         * string is added as a row just before it.
         */
        private void refershDataList() {
            mDatas.clear();
            if (opinions != null) {
                long lastTimeL = 0;
                for (int i = 0; i < opinions.size(); i++) {
                    OpinionData opinion = opinions.get(i);
                    String thisTime = opinion.getDateTime();
                    long thisTimeL = DateUtil.date2long(thisTime);
                    if (lastTimeL != 0) { // 非第一个
                        if (thisTimeL - lastTimeL > TIME_SHOW_TIME) {
                            mDatas.add(thisTime); // 添加时间
                        }
                    }
                    lastTimeL = thisTimeL;
                    mDatas.add(opinion);
                }
            }

            if (opinionBasicData != null) {
                // A synthetic left-hand message (feedbackType 1) carries the intro text. It is
                // stamped with the current time, so its shown time changes on every rebuild.
                OpinionData op = new OpinionData();
                op.setFeedbackType(1);
                op.setContent(opinionBasicData.getContent());
                op.setFeedbackId("0");
                op.setDateTime(DateUtil.long2Date(System.currentTimeMillis()));

                mDatas.add(op);
                // The OpinionBasicData object itself becomes the category row (ITEM_TYPE_HOT),
                // directly below the intro message.
                mDatas.add(opinionBasicData);
            }

            if (mNewSendOpinions != null) {
                long lastTimeL = 0;
                for (int i = 0; i < mNewSendOpinions.size(); i++) {
                    OpinionData opinion = mNewSendOpinions.get(i);
                    String thisTime = opinion.getDateTime();
                    long thisTimeL = DateUtil.date2long(thisTime);
                    if (lastTimeL != 0) { // 非第一个
                        if (thisTimeL - lastTimeL > TIME_SHOW_TIME) {
                            mDatas.add(thisTime); // 添加时间
                        }
                    }
                    lastTimeL = thisTimeL;
                    mDatas.add(opinion);
                }
            }
        }

        @Override
        public void onClick(View v) {

            // Retry: the row is taken off the failed list and posted again with its stored type,
            // text and fileKey, under the same index. The icon is hidden at once; a new failure
            // adds the index back and shows it again.
            if (v.getId() == R.id.opinion_right_re) { // 右边失败图标点击，重新发送
                int position = (Integer) v.getTag(TAG_POSITION);
                mSendFailPostions.remove("" + position);
                OpinionData opinionData = (OpinionData) mDatas.get(position);
                 String fileKey = opinionData.getFileKey();
                 Log.i("successImage",fileKey);
                sendOpinion(opinionData.getType(), opinionData.getContent(), fileKey, position);
                v.setVisibility(View.GONE);
            } else if (v.getId() == R.id.opinion_left_image || v.getId() == R.id.opinion_right_image) { // 右边图片 或者左边图片
                int position = (Integer) v.getTag(TAG_POSITION);
                OpinionData opinionData = (OpinionData) mDatas.get(position);
                ArrayList<String> image = new ArrayList<String>();
                image.add(opinionData.getImage());
                Intent intent = new Intent();
                intent.setClass(getContext(), PicPreviewActivity.class);
                intent.putStringArrayListExtra("piclists", image);
                intent.putStringArrayListExtra("picselectlists", image);
                intent.putExtra("type", 1);
                intent.putExtra("position", 0);
                intent.putExtra("currentMode", PicPreviewActivity.MODE_VIEW);
                intent.putExtra("maxSelectCount", 1);

                getContext().startActivity(intent);

            } else if (v.getId() == R.id.opinion_right_text || v.getId() == R.id.opinion_left_text) {// 左右文字中的链接

                int position = (Integer) v.getTag(TAG_POSITION);
                OpinionData opinionData = (OpinionData) mDatas.get(position);
                String contentStr = opinionData.getContent();
                String url = getFirstUrl(contentStr);
                if (!StringUtil.isNullorEmpty(url)) {

                    SchemaManager.getInstance().jumpToActivity(getContext(), url, false);
                }

            }

        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any entry that is not one of the three known classes falls through to
            // ITEM_TYPE_NULL, which shows an empty divider.
            int type = ITEM_TYPE_NULL;
            Object data = mDatas.get(position);
            if (data instanceof OpinionData) {
                OpinionData op = (OpinionData) data;
                // feedbackType 1 puts the row on the left (service side) and any other value puts
                // it on the right (user). type 1 selects the image layout on either side.
                int cometype = op.getFeedbackType(); // 0 是右边 ，1 是左边
                if (cometype == 1) {
                    if (op.getType() == 1) { // 图片
                        type = ITEM_TYPE_LEFT_IMAGE;
                    } else {
                        type = ITEM_TYPE_LEFT;
                    }
                } else {
                    if (op.getType() == 1) { // 图片
                        type = ITEM_TYPE_RIGHT_IMAGE;
                    } else {
                        type = ITEM_TYPE_RIGHT;
                    }
                }

            } else if (data instanceof String) {
                type = ITEM_TYPE_TIME;
            } else if (data instanceof OpinionBasicData) {
                type = ITEM_TYPE_HOT;
            }
            return type;
        }

        private boolean isViewTypeRight(View convertView, int type) {
            // This reads the plain tag that getView sets to the row type. Every view that getView
            // returns carries that tag, so the cast succeeds on recycled views.
            int viewType = (Integer) convertView.getTag();

            return viewType == type;
        }

        private boolean isSendFailed(int position, String imagePath) {
            // Image rows are matched by index, or by an image path that was stored in the failed
            // list. Text rows pass "" for the path, so only the index check applies to them.
            return mSendFailPostions.contains("" + position) || ( !StringUtil.isNullorEmpty(imagePath) &&  mSendFailPostions.contains(""+imagePath));
        }

        private String getFirstUrl(String content) {
            if (content == null) {
                return null;
            }

            String regex = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";
            // The pattern is compiled again on every call, and getView calls this for each text
            // row it binds.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);
            StringBuffer result = new StringBuffer();
            if (matcher.find()) {
                String urlStr = matcher.group();
                result.append(urlStr);
            }

            return result.toString();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private void doCommonView(View view) {
            // The block is built only if there is at least one category. Otherwise the inflated
            // layout stays as it is, with no tips or categories filled in.
            if (mOpinionBasicData != null && mOpinionBasicData.getH5QuesCategory().size() != 0) {
                final View itemView = view;
                LinearLayout lay = ((LinearLayout) itemView.findViewById(R.id.opinion_lay));
                TextView titleText = ((TextView) itemView.findViewById(R.id.opinion_right_text));
                titleText.setText(mOpinionBasicData.getH5Tips());
                // Each category adds its header view followed by a hidden vertical container, so
                // that category's questions open directly below the header.
                for (int i = 0; i < mOpinionBasicData.getH5QuesCategory().size(); i++) {
                    final OpinionBasicData.OpinionCategry opinionCategry = mOpinionBasicData.getH5QuesCategory().get(i);
                    View categoryView = LayoutInflater.from(mContext).inflate(R.layout.item_opinion_comom_subitem, null);
                    final LinearLayout subLay = new LinearLayout(mContext);
                    subLay.setOrientation(LinearLayout.VERTICAL);
                    TextView textView = ((TextView) categoryView.findViewById(R.id.opinion_sub_text));
                    final ImageView imageView = ((ImageView) categoryView.findViewById(R.id.opinion_sub_ex));
                    textView.setText(opinionCategry.getCategoryName());
                    // The plain tag holds the open state, which starts closed. Each click flips it
                    // and swaps the arrow icon.
                    categoryView.setTag(false);
                    categoryView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            boolean isOpen = !(Boolean) v.getTag();
                            v.setTag(isOpen);
                            if (isOpen) {
                                imageView.setBackgroundResource(R.drawable.opinion_icon_up);
                            } else {
                                imageView.setBackgroundResource(R.drawable.opinion_icon_dowm);
                            }
                            // 首次展开时才生成问题列表
                            if (isOpen && v.getTag(R.layout.item_opinion_sub_sub) == null) {
                                final List<OpinionBasicData.OpinionCategry.Opinion> opinions = opinionCategry.getQuestions();
                                if (opinions != null && opinions.size() > 0) {
                                    for (int j = 0; j < opinions.size(); j++) {
                                        final OpinionBasicData.OpinionCategry.Opinion opinion = opinions.get(j);
                                        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_opinion_sub_sub, null);
                                        TextView textView = (TextView) itemView.findViewById(R.id.opinion_sub_sub_text);
                                        textView.setText(opinion.getQuestionTitle());
                                        itemView.setOnClickListener(new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // Each question jumps to its own link through
                                                                            // SchemaManager.
                                                                            SchemaManager.getInstance().jumpToActivity(getContext(), opinion.getLinks(), false);
                                                                        }
                                                                    }
                                        );
                                        subLay.addView(itemView);
                                    }
                                }

                                v.setTag(R.layout.item_opinion_sub_sub, subLay);
                            }
                            if (isOpen) {
                                subLay.setVisibility(View.VISIBLE);
                            } else {
                                subLay.setVisibility(View.GONE);
                            }
                        }
                    });
                    lay.addView(categoryView);
                    lay.addView(subLay);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RightViewHolder rightViewHolder;
            LeftViewHolder leftViewHolder;
            TimeViewHolder timeViewHolder;
            int type = getItemViewType(position);

            // A view is rebuilt when there is none, or when the recycled view's stored type
            // differs from this row's type. That happens because the ListView assumes a single
            // view type.
            if (convertView == null || !isViewTypeRight(convertView, type)) {
                if (type == ITEM_TYPE_NULL) { // 空view
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_diliver_view, null);
                } else if (type == ITEM_TYPE_LEFT) { // 左边
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_opinion_left, null);
                    leftViewHolder = new LeftViewHolder();
                    leftViewHolder.personIcon = (ImageView) convertView.findViewById(R.id.opinion_left_head);
                    leftViewHolder.contentText = (TextView) convertView.findViewById(R.id.opinion_left_text);
                    leftViewHolder.nameText = (TextView) convertView.findViewById(R.id.opinion_left_name);
                    convertView.setTag(TAG_HOLDER, leftViewHolder);

                } else if (type == ITEM_TYPE_RIGHT) { // 右边
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_opinion_right, null);
                    rightViewHolder = new RightViewHolder();
                    rightViewHolder.personIcon = (ImageView) convertView.findViewById(R.id.opinion_right_head);
                    rightViewHolder.contentText = (TextView) convertView.findViewById(R.id.opinion_right_text);
                    rightViewHolder.stadusIcon = (ImageView) convertView.findViewById(R.id.opinion_right_re);
                    rightViewHolder.stadusIcon.setOnClickListener(this);
                    convertView.setTag(TAG_HOLDER, rightViewHolder);
                } else if (type == ITEM_TYPE_LEFT_IMAGE) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_opinion_left_image, null);
                    leftViewHolder = new LeftViewHolder();
                    leftViewHolder.personIcon = (ImageView) convertView.findViewById(R.id.opinion_left_head);
                    leftViewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.opinion_left_image);
                    leftViewHolder.nameText = (TextView) convertView.findViewById(R.id.opinion_left_name);

                    convertView.setTag(TAG_HOLDER, leftViewHolder);
                    leftViewHolder.imageIcon.setOnClickListener(this);
                } else if (type == ITEM_TYPE_RIGHT_IMAGE) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_opinion_right_image, null);
                    rightViewHolder = new RightViewHolder();
                    rightViewHolder.personIcon = (ImageView) convertView.findViewById(R.id.opinion_right_head);
                    rightViewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.opinion_right_image);
                    rightViewHolder.stadusIcon = (ImageView) convertView.findViewById(R.id.opinion_right_re);
                    rightViewHolder.stadusIcon.setOnClickListener(this);
                    rightViewHolder.imageIcon.setOnClickListener(this);
                    convertView.setTag(TAG_HOLDER, rightViewHolder);
                } else if (type == ITEM_TYPE_HOT) {
                    // The category row reuses mCommonLay instead of inflating a new one, so there
                    // is one shared view with one expand state for each intro data set.
                    if (mCommonLay == null){
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_opinion_common, null);
                        mCommonLay = (ViewGroup) convertView;
                        doCommonView(convertView);
                    }else{
                        convertView = mCommonLay;
                    }

                } else if (type == ITEM_TYPE_TIME) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_opinion_time, null);
                    timeViewHolder = new TimeViewHolder();
                    timeViewHolder.timeText = (TextView) convertView.findViewById(R.id.opinion_time_text);
                    convertView.setTag(TAG_HOLDER, timeViewHolder);
                }
                // The type is stored in every new view, including the divider and the category
                // block, so isViewTypeRight can read it later.
                convertView.setTag(type);
            }

            if (type == ITEM_TYPE_LEFT) { // 系统留言

                OpinionData opinionData = (OpinionData) mDatas.get(position);
                leftViewHolder = (LeftViewHolder) convertView.getTag(TAG_HOLDER);
                String content = opinionData.getContent();

                if (obName !=null){
                    leftViewHolder.nameText.setText(obName);
                }else{
                    leftViewHolder.nameText.setText(getString(R.string.opinion_left_name));
                }


                // If obImage is null or fails to load, Glide shows default_icon.
                Glide.with(getContext())
                        .load(obImage)
                        .transform(new GlideRoundTransform(getContext(), R.dimen.height_15dp))
                        .error(R.drawable.default_icon)
                        .into(leftViewHolder.personIcon);

                if (content != null) {
                    // The content is lowercased before the URL search, and the lowercased text is
                    // what the row displays.
                    content = content.toLowerCase();
                }

                String url = getFirstUrl(content);

                if (!StringUtil.isNullorEmpty(url) && !StringUtil.isNullorEmpty(content)) {
                    // The URL was found in this same lowercased string, so indexOf finds it.
                    // Wrapping it in <u> and passing the result through Html.fromHtml underlines
                    // the link.
                    int i = content.indexOf(url);
                    content = content.substring(0, i) + "<u>" + url + "</u>" + content.substring(i + url.length());
                    leftViewHolder.contentText.setTag(TAG_POSITION, position);
                    leftViewHolder.contentText.setText(Html.fromHtml(content));
                    leftViewHolder.contentText.setOnClickListener(this);
                } else {
                    leftViewHolder.contentText.setText(content);
                    // The listener is cleared because a recycled view may still carry a link
                    // listener from an earlier row.
                    leftViewHolder.contentText.setOnClickListener(null);
                }

            } else if (type == ITEM_TYPE_RIGHT) { // 用户留言
                OpinionData opinionData = (OpinionData) mDatas.get(position);
                rightViewHolder = (RightViewHolder) convertView.getTag(TAG_HOLDER);
                String content = opinionData.getContent();
                Glide.with(getContext())
                        .load(MaxApplication.getInstance().getUserInfo().getPhoto())
                        .transform(new GlideRoundTransform(getContext(), R.dimen.height_15dp))
                        .error(R.drawable.default_icon)
                        .into(rightViewHolder.personIcon);

                // The row index is set on every bind, because recycled views may have come from
                // other positions. The retry click reads this index.
                rightViewHolder.stadusIcon.setTag(TAG_POSITION, position);

                if (content != null) {
                    content = content.toLowerCase();
                }

                String url = getFirstUrl(content);

                if (!StringUtil.isNullorEmpty(url) && !StringUtil.isNullorEmpty(content)) {
                    int i = content.indexOf(url);
                    content = content.substring(0, i) + "<u>" + url + "</u>" + content.substring(i + url.length());
                    rightViewHolder.contentText.setTag(TAG_POSITION, position);
                    rightViewHolder.contentText.setText(Html.fromHtml(content));
                    rightViewHolder.contentText.setOnClickListener(this);
                } else {
                    rightViewHolder.contentText.setText(content);
                    rightViewHolder.contentText.setOnClickListener(null);
                }

                // Text rows are checked by index only.
                if (isSendFailed(position, "")) {
                    rightViewHolder.stadusIcon.setVisibility(View.VISIBLE);
                } else {
                    rightViewHolder.stadusIcon.setVisibility(View.GONE);
                }

            } else if (type == ITEM_TYPE_LEFT_IMAGE) {
                OpinionData opinionData = (OpinionData) mDatas.get(position);
                leftViewHolder = (LeftViewHolder) convertView.getTag(TAG_HOLDER);
                String image = opinionData.getImage();
                // Set so that a tap on the picture can find this row's OpinionData and open the
                // preview.
                leftViewHolder.imageIcon.setTag(TAG_POSITION, position);

                if (obName !=null){
                    leftViewHolder.nameText.setText(obName);
                }else{
                    leftViewHolder.nameText.setText(getString(R.string.opinion_left_name));
                }
                Glide.with(getContext())
                        .load(obImage)
                        .transform(new GlideRoundTransform(getContext(), R.dimen.height_15dp))
                        .error(R.drawable.default_icon)
                        .into(leftViewHolder.personIcon);

                // The picture shown may be a remote URL from history or a local file path from a
                // send in this session. Either way, Glide rounds it with GlideRoundTransformv2.
                Glide.with(getContext())
                        .load(image)
                        .transform(new GlideRoundTransformv2(getContext(), 20))
                        .into(leftViewHolder.imageIcon);

            } else if (type == ITEM_TYPE_RIGHT_IMAGE) {

                OpinionData opinionData = (OpinionData) mDatas.get(position);
                rightViewHolder = (RightViewHolder) convertView.getTag(TAG_HOLDER);
                String image = opinionData.getImage();
                Glide.with(getContext())
                        .load(MaxApplication.getInstance().getUserInfo().getPhoto())
                        .transform(new GlideRoundTransform(getContext(), R.dimen.height_15dp))
                        .error(R.drawable.default_icon)
                        .into(rightViewHolder.personIcon);
                Glide.with(getContext())
                        .load(image)
                        .transform(new GlideRoundTransformv2(getContext(), 20))
                        .into(rightViewHolder.imageIcon);
                rightViewHolder.stadusIcon.setTag(TAG_POSITION, position);
                rightViewHolder.imageIcon.setTag(TAG_POSITION, position);
                // The image path is checked alongside the index. For local rows this is the file
                // path set in addNewOpinion.
                if (isSendFailed(position, opinionData.getImage())) {
                    rightViewHolder.stadusIcon.setVisibility(View.VISIBLE);
                } else {
                    rightViewHolder.stadusIcon.setVisibility(View.GONE);
                }

            } else if (type == ITEM_TYPE_TIME) {
                String timeStr = (String) mDatas.get(position);
                timeViewHolder = (TimeViewHolder) convertView.getTag(TAG_HOLDER);
                timeViewHolder.timeText.setText(timeStr);
            }
            return convertView;
        }

        /**
         * Text rows fill contentText, and image rows fill imageIcon; the field a layout does not
         * use stays null.
         */
        class LeftViewHolder {
            ImageView personIcon;
            ImageView imageIcon;
            TextView contentText;
            TextView nameText;
        }

        /**
         * stadusIcon is the retry icon. It is shown only for rows that isSendFailed reports, and
         * it is hidden in every other bind.
         */
        class RightViewHolder {
            ImageView personIcon;
            ImageView imageIcon;
            ImageView stadusIcon;
            TextView contentText;
        }

        class TimeViewHolder {
            TextView timeText;
        }

    }

}
