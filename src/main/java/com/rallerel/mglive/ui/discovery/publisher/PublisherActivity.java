/*
 * Screen for composing a post from text, emoticons and pictures, then sending it to the server.
 * Pictures come from a chooser screen, which hands its selection back through the shared
 * PicChooserResult holder read in onResume, or from the camera, whose result arrives in
 * onActivityResult. On send, a post with pictures first uploads them to object storage under
 * random keys, while the completion callbacks count successes. Once every image is in, onPostData
 * builds the form and posts it, and the server reply lands in onSucceed or onFailure. The bucket,
 * key list, path list, success count and sent text are fields shared across these steps, so
 * loadFileUploadData and onUploadFile must run before onPostData reads them.
 */
package com.rallerel.mglive.ui.discovery.publisher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.config.ConfigModel;
import com.rallerel.mglive.ui.discovery.PublishPreView;
import com.rallerel.mglive.ui.discovery.publisher.emoticon.EmoticonPageIndicator;
import com.rallerel.mglive.ui.discovery.publisher.emoticon.EmoticonViewPagerAdapter;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicChooserResult;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicChooserUI;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicWidget;
import com.rallerel.mglive.ui.discovery.publisher.pic.PublisherConstants;
import com.rallerel.mglive.ui.discovery.publisher.pic.TextViewHelper;
import com.rallerel.mglive.ui.discovery.publisher.pic.Utils;
import com.rallerel.mglive.utils.ImageUtilsEx;
import com.rallerel.mglive.utils.InputMethodUtil;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.RandomUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.utils.UploadFileHandle;
import com.rallerel.mglive.widget.Toast.LoadingProgressBarWithCancelController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The activity is its own listener for clicks, emoticon grid items, the picture-source dialog and
 * upload progress and completion, so one instance receives every callback of the publish flow.
 */
public class PublisherActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PictureFromDialog.PictureFromCallback,
        OSSProgressCallback<PutObjectRequest>,
        OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    private EditText mEditText;
    private ImageButton mBtnEmoticon;
    private ImageButton mBtnKeyboard;
    private View mEmoticonPanel;
    private ViewPager mEmoticonViewPager;
    /**
     * Read by the emoticon and keyboard buttons and by a tap on the text field to decide whether
     * the panel must be hidden or shown.
     */
    private boolean mShowEmoticonPanel = false;

    private TableLayout mTableLayout;
    private PicWidget mPicWidget;
    private Button mSendBtn;

    private String mCircleId = null;
    /**
     * Output path picked in onOpenCameraCallback. It is kept in saved state because the camera
     * result can arrive after the activity was recreated, and rebuildPicWigdet then appends it to
     * the selection.
     */
    private String mLastCameraFileName = null;

    /**
     * Loading indicator shown while uploading and posting; dismissed on pause, on either failure
     * callback and on success.
     */
    LoadingProgressBarWithCancelController mToast;

    /**
     * 发布内容类型
     */
    private int nSendType;
    /**
     * 发布文字内容
     */
    private String strSendText;

    private UploadFileHandle uploadFileHandle;

    /**
     * Bucket of the config's "timeline" entry; stays null when the config or its buckets are
     * missing. It is both the upload target and the suffix of every image reference sent in
     * onPostData.
     */
    private String bucket;
    /**
     * One random key per image, created in onUploadFile in the same order as imagePathList;
     * onPostData turns these keys into the images field.
     */
    private ArrayList<String> fileKeyList;
    private ArrayList<String> imagePathList;

    /**
     * Count of images uploaded in the current send, reset to 0 before each upload batch.
     */
    private int mSuccessCount = 0;
    private String strVideoUrl;


    @Override
    protected void onPause() {
        // The loading indicator is dismissed whenever the activity leaves the foreground.
        mToast.dismiss();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publisher_basic);
        // Post type from the launching intent, text-only by default; onClick refuses a text-type
        // post with empty text.
        nSendType = getIntent().getIntExtra("sendtype", PublishPreView.TYPE_TEXT);
        initView(savedInstanceState);
        // The bucket must be loaded here because an upload can start as soon as the user taps
        // Send.
        this.loadFileUploadData();
        this.uploadFileHandle = new UploadFileHandle(this.getContext());
    }

    private void initView(Bundle savedInstanceState) {
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        mSendBtn = (Button) findViewById(R.id.btn_send);
        mSendBtn.setOnClickListener(this);
        // Send starts disabled and is turned on by the text watcher, by a picture list from the
        // intent, by onResume or by rebuildPicWigdet once there is text or a picture.
        mSendBtn.setEnabled(false);

        mBtnEmoticon = (ImageButton) findViewById(R.id.btn_emoticon);
        mBtnEmoticon.setOnClickListener(this);
        mBtnKeyboard = (ImageButton) findViewById(R.id.btn_keyboard);
        mBtnKeyboard.setOnClickListener(this);

        mEmoticonPanel = findViewById(R.id.emoticon_panel);
        mEmoticonViewPager = (ViewPager) mEmoticonPanel.findViewById(R.id.emoticon_viewpager);
        PagerAdapter viewPagerAdatper = new EmoticonViewPagerAdapter(this);
        mEmoticonViewPager.setAdapter(viewPagerAdatper);
        EmoticonPageIndicator emoticonPageIndicator = (EmoticonPageIndicator) mEmoticonPanel.findViewById(R.id.emoticon_indicator);
        emoticonPageIndicator.setViewPager(mEmoticonViewPager);
        emoticonPageIndicator.InitUI(viewPagerAdatper.getCount());
        mEmoticonViewPager.setCurrentItem(0);

        mEditText = (EditText) findViewById(R.id.edt_text);
        mEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field closes an open emoticon panel with the hide animation and
                // clears the flag so the emoticon button can reopen it.
                if (mEmoticonPanel.getVisibility() == View.VISIBLE) {
                    mEmoticonPanel.setVisibility(View.INVISIBLE);
                    Animation hideAni = AnimationUtils.loadAnimation(PublisherActivity.this, R.anim.publish_start_btn_hidden);
                    mEmoticonPanel.startAnimation(hideAni);
                    mShowEmoticonPanel = false;
                }
            }

        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                ArrayList<String> list = mPicWidget.getSelectArrayList();
                // Send is disabled only when the text is empty and the picture list is non-null
                // and empty. For example, deleting the last character with no pictures selected
                // disables it, while the same edit with one picture keeps it enabled.
                if (mEditText.getText().length() < 1 && list != null && list.size() == 0) {
                    mSendBtn.setEnabled(false);
                } else {
                    mSendBtn.setEnabled(true);
                }

                if (s != null && count > 0) {
                    if (count == 1 && s.charAt(start) == '@') {
                    } else {

                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mTableLayout = (TableLayout) findViewById(R.id.publisher_pic_thumb_content);
        mPicWidget = new PicWidget(this, mTableLayout);
        mPicWidget.ReBuildTableLayout();

        // On first launch, pictures, the direct-chooser flag and the circle id come from the
        // intent. After recreation the saved state restores them instead, along with the typed
        // text and the pending camera path.
        if (savedInstanceState == null) {
            ArrayList<String> list = getIntent().getStringArrayListExtra(
                    "piclists");
            if (null != list && list.size() > 0) {
                mPicWidget.setArrayList(list);
            }
            if (list != null && list.size() > 0) {
                mSendBtn.setEnabled(true);
            }
            boolean directlyPickImglist = getIntent().getBooleanExtra(
                    "directlypickimglist", false);
            // Opens the chooser at once; its selection returns through PicChooserResult and is
            // read in onResume.
            if (directlyPickImglist) {
                Intent intent = new Intent();
                intent.setClass(this, PicChooserUI.class);
                startActivity(intent);
            }
            mCircleId = getIntent().getStringExtra("circleid");
        } else {
            mLastCameraFileName = savedInstanceState.getString("takePhotoPath");
            ArrayList<String> list = savedInstanceState.getStringArrayList("selectPicList");
            mPicWidget.setArrayList(list);
            mEditText.setText(savedInstanceState.getString("editText"));
            mCircleId = savedInstanceState.getString("circleid");
        }
        // Created last, but onPause uses it, so initView must have run before the activity can
        // pause.
        mToast = new LoadingProgressBarWithCancelController(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in the saved-state branch of initView.
        outState.putString("takePhotoPath", mLastCameraFileName);
        outState.putString("editText", mEditText.getText().toString());
        ArrayList<String> piclist = mPicWidget.getSelectArrayList();
        outState.putStringArrayList("selectPicList", piclist);
        outState.putString("circleid", mCircleId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                hideKeyboard();

                strSendText = mEditText.getText().toString();
                // A text-type post needs text even when pictures are selected.
                if (nSendType == PublishPreView.TYPE_TEXT && strSendText.isEmpty()) {
                    Toast.makeText(this, "请输入发布的文字内容！", Toast.LENGTH_SHORT).show();
                    return;
                }

                ArrayList<String> list = mPicWidget.getSelectArrayList();
                // A non-null, empty picture list together with no text means there is nothing to
                // post.
                if (list != null && list.size() == 0 && strSendText.length() < 1) {
                    Toast.makeText(PublisherActivity.this, "当前输入内容为空，发帖失败！", Toast.LENGTH_SHORT).show();
                    return;
                }

                Map<String, String> map = new HashMap<>();
                map.put("c", "");
                // Reports a publish event to the analytics SDK before sending.
                MobclickAgent.onEvent(this, "at1", map);

                // A post without pictures skips the upload and posts at once. With pictures, the
                // image upload comes first.
                if (list == null || list.size() == 0) {
                    onPostData(strSendText, null, null);
                } else {
                    this.onUploadFile(list);
                }
                break;
            case R.id.btn_cancel:
                hideKeyboard();
                setResult(RESULT_CANCELED, null);
                finish();
                break;
            case R.id.btn_keyboard:
                // Going back to the keyboard hides the panel if it is shown, opens the soft
                // keyboard and swaps the two buttons so that only the emoticon button is visible.
                if (mShowEmoticonPanel) {
                    mEmoticonPanel.setVisibility(View.INVISIBLE);
                    Animation hideAni = AnimationUtils.loadAnimation(PublisherActivity.this, R.anim.publish_start_btn_hidden);
                    mEmoticonPanel.startAnimation(hideAni);
                    mShowEmoticonPanel = false;
                }

                InputMethodUtil.show(mEditText);
                mBtnEmoticon.setVisibility(View.VISIBLE);
                mBtnKeyboard.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_emoticon:
                // Ignored while the panel is already shown; otherwise the panel animates in, the
                // keyboard hides and the buttons swap the other way.
                if (!mShowEmoticonPanel) {
                    mEmoticonPanel.setVisibility(View.VISIBLE);
                    mShowEmoticonPanel = true;
                    Animation showAni = AnimationUtils.loadAnimation(PublisherActivity.this, R.anim.publish_start_btn_show);
                    mEmoticonPanel.startAnimation(showAni);
                    InputMethodUtil.hide(mEditText);
                    mBtnEmoticon.setVisibility(View.INVISIBLE);
                    mBtnKeyboard.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    @Override
    public void onResume() {
        // Picks up a selection the chooser left in the shared holder. A non-empty result is copied
        // and the holder cleared; an empty result still replaces the widget's list with an empty
        // one.
        if (PicChooserResult.getInstance().hasBeenSetResult()) {
            ArrayList<String> list = new ArrayList<String>();
            ArrayList<String> resultList = PicChooserResult.getInstance().getResult();
            if (resultList.size() > 0) {
                list.addAll(resultList);
                PicChooserResult.getInstance().clear();
            }
            mPicWidget.setArrayList(list);
            if (list.size() > 0) {
                mSendBtn.setEnabled(true);
            }
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PublisherConstants.REQ_CAMERA_DATA:
                if (resultCode == RESULT_OK) {
                    // On success the captured file is added to the system album and then to the
                    // selection; a cancelled capture leaves the list as it was.
                    ImageUtilsEx.savePhotoToSysAlbum(this, mLastCameraFileName);
                    rebuildPicWigdet();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the current selection, appends the camera photo and writes the new list to both the
     * shared holder and the widget, so that a later chooser visit starts from the same pictures.
     * After the add the list has at least one entry, so Send is enabled.
     */
    public void rebuildPicWigdet() {
        ArrayList<String> piclist = mPicWidget.getSelectArrayList();
        ArrayList<String> list = new ArrayList<String>(piclist);
        list.add(mLastCameraFileName);
        PicChooserResult.getInstance().resetResult(list);
        mPicWidget.setArrayList(list);
        if (list.size() > 0) {
            mSendBtn.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // On each page the position equal to PAGE_SIZE is the delete key, and other positions map
        // to an emoticon index across pages. For a page size of 20, position 3 on page 2 gives
        // 2*20+3 = 43.
        if (mEmoticonViewPager != null) {
            if (position == EmoticonViewPagerAdapter.PAGE_SIZE) {
                TextViewHelper.getInstance().backSpace(mEditText);
            } else {
                int index = mEmoticonViewPager.getCurrentItem() * EmoticonViewPagerAdapter.PAGE_SIZE + position;
                L.d("emoji", "selecte emoji index:" + index);
                TextViewHelper.getInstance().insertEmoticon(mEditText,
                        index);
            }
        }
    }

    @Override
    public void onNoBackgroundCallback() {

    }

    @Override
    public void onTakePictureFromAlbumCallback() {
        // Passes the current selection to the chooser both as an extra and through the shared
        // holder, so onResume later receives the whole edited list.
        Intent intent = new Intent();
        intent.setClass(this, PicChooserUI.class);
        ArrayList<String> piclist = mPicWidget.getSelectArrayList();
        intent.putStringArrayListExtra("piclists", piclist);
        PicChooserResult.getInstance().resetResult(piclist);
        startActivity(intent);
    }

    @Override
    public void onOpenCameraCallback() {
        // The camera output file needs mounted external storage; without it a toast reports that
        // there is no SD card.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mLastCameraFileName = Utils.getTakePhotoPath();
            Utils.doTakePhoto(this, mLastCameraFileName);
        } else {
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 读取图片上传需要的变量信息
     */
    private void loadFileUploadData() {
        ConfigModel configModel = MaxApplication.getApp().getConfigModel();
        // Both the config and its bucket map are checked before the lookup; otherwise bucket keeps
        // its previous value.
        if (configModel != null && configModel.getBuckets() != null) {
            this.bucket = configModel.getBuckets("timeline");
        }
    }

    /**
     * 开始上传图片
     *
     * @param list 要上传的图片路径列表
     */
    private void onUploadFile(ArrayList<String> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        // Keeps the same list object the widget returned; onSuccess compares the finished count
        // against its size.
        this.imagePathList = list;

        this.fileKeyList = new ArrayList<String>();
        // One key per path, at the same index, so key i names the upload of path i.
        for (int i = 0; i < list.size(); i++) {
            this.fileKeyList.add(RandomUtil.makeDateRamdom());
        }

        // Resetting before the batch starts keeps counts from an earlier send from triggering an
        // early post.
        this.mSuccessCount = 0;
        this.mToast.beginLoading("");
        // Passes keys, bucket and paths in matching order, with this activity as both progress and
        // completion callback.
        uploadFileHandle.upload(
                this.fileKeyList,
                bucket,
                this.imagePathList,
                this,
                this);
    }

    /**
     * 上传数据到服务器
     */
    public void onPostData(String strText, ArrayList<String> picUrlList,
                           String strVideo) {

        FormEncodingBuilderEx builder = new FormEncodingBuilderEx();
        builder.add("uid", MaxApplication.getApp().getUid());
        builder.add("token", MaxApplication.getApp().getToken());

        // Type code sent to the server: 0 for text only, 1 with images, 2 when a video is given.
        // The video check runs last, so a video overrides images.
        int nType = 0;
        if (strText != null && strText.length() > 0) {
            builder.add("content", strText);
        } else {
            builder.add("content", "");
        }


        // Images are sent as key and bucket references, not as the paths in picUrlList, which only
        // has to be non-null. A text-only send passes null, so a key list left over from an
        // earlier batch is ignored. For keys k1 and k2 with bucket b, the field is "$k1:b,$k2:b".
        if (picUrlList != null && fileKeyList != null && fileKeyList.size() > 0) {
            nType = 1;
            String strTemp = "$" + fileKeyList.get(0) + ":" + bucket;
            for (int i = 1; i < fileKeyList.size(); i++) {
                strTemp += ",$" + fileKeyList.get(i) + ":" + bucket;
            }
            builder.add("images", strTemp);
        } else {
            builder.add("images", "");
        }
        if (strVideo != null && strVideo.length() > 0) {
            nType = 2;
            builder.add("video", strVideo);
        } else {
            builder.add("video", "");
        }

        builder.add("type", String.valueOf(nType));

        Map<String, String> param = builder.build();

        // The server reply comes back through onSucceed or onFailure below.
        post(BuildConfig.URL_DYNAMIC_POST, param);
    }


    @Override
    public void onFailure(String url, ResultModel resultModel) {

        super.onFailure(url, resultModel);

        Log.i("JUNE", "以下是okHttp回调的接口 onFailure");
        mToast.dismiss();
        Toast.makeText(PublisherActivity.this, "发布失败,失败原因：" + resultModel.getMsg(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel)
            throws JSONException {

        super.onSucceed(url, resultModel);

        // On success the screen closes with result code 10 for the caller to check.
        mToast.dismiss();
        Toast.makeText(PublisherActivity.this, "发布成功！", Toast.LENGTH_SHORT).show();
        setResult(10);
        finish();
    }

    @Override
    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
        // Counts finished uploads; the post is sent once, when the count reaches the number of
        // images in the batch.
        this.mSuccessCount++;

        if (this.mSuccessCount == this.imagePathList.size()) {
            this.onPostData(strSendText, this.imagePathList, this.strVideoUrl);
        }
    }

    @Override
    public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
        Log.i("JUNE", "阿里云 onFailure");
        // Either exception may be null depending on whether the failure was local or on the server
        String message = clientException != null ? clientException.getMessage()
                : (serviceException != null ? serviceException.getMessage() : null);
        // A failed upload is not counted, so the count can no longer reach the total and the post
        // is not sent for this batch.
        mToast.dismiss();
        Toast.makeText(PublisherActivity.this, "发布失败，失败原因:" + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Progress updates arrive here but are not used.
     */
    @Override
    public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {

    }

}
