/*
 * Loads the current user's profile from the server, lets the user edit nickname, birthday, sex,
 * region and introduction, and posts the edits back. The nickname and introduction are plain text
 * fields, while birthday, sex and region come from three picker dialogs whose choices are cached
 * in mBirthday, mSex, mProvince and mCity. getUserModify merges those cached values with the text
 * fields into one form map, and submitModify posts it with uid and token. A new portrait goes
 * through an action sheet, the image library or camera, a crop screen and an OSS upload, and a
 * successful upload resubmits the same form with a photo value added. Server replies return
 * through onSucceed and onFailure, which tell the calls apart by URL and refresh the views and the
 * cached user info.
 */
package com.rallerel.mglive.ui.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.config.ConfigModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.utils.ConstantUtil;
import com.rallerel.mglive.utils.DateUtil;
import com.rallerel.mglive.utils.FileUtils;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.ImageExtUtils;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.RandomUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.utils.UploadFileHandle;
import com.rallerel.mglive.widget.Toast.MessageDialog;
import com.rallerel.mglive.widget.actionsheet.ActionSheet;
import com.rallerel.mglive.widget.actionsheet.ActionSheetUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * One instance is the click listener for its views and both the OSS progress and completion
 * callback, so upload results arrive in this class's onSuccess, onFailure and onProgress.
 */
public class UserDetailInfoActivity extends BaseActionActivity implements View.OnClickListener, OSSProgressCallback<PutObjectRequest>, OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    private RelativeLayout mTopLayout;
    private ImageView mTopHeadimage;
    private EditText mEdtNickName;
    private TextView mEdtBirthDay;
    private TextView mEdtSex;
    private TextView txtCity;
    private EditText txtResume;

    private Button logoutBtn;   //退出登录

    /**
     * Start empty, but updateViewInfo copies the server values in, which may be null; setCityText
     * skips null parts and submitModify sends null as an empty string.
     */
    private String mProvince = "";
    private String mCity = "";

    private OptionsPickerView pvBirth;      //选择日期
    private OptionsPickerView pvSex;        //选择性别
    private OptionsPickerView pvCity;       //选择地区
    /**
     * Index-aligned lists: mCitys.get(i) holds the cities of mProvinces.get(i), because getCitys
     * walks the same ConstantUtil.getProVinces order.
     */
    private ArrayList<String> mProvinces;   //省份
    private ArrayList<ArrayList<String>> mCitys; //城市

    /**
     * The birthday picker shows 1980-1-1 until the server returns a parsable birthday.
     */
    private static final int defaultYear = 1980;
    private static final int defaultMonth = 1;
    private static final int defaultDay = 1;

    /**
     * The OSS bucket from the config entry "user"; it stays null when no config is loaded and is
     * passed as is to the upload and into the photo value.
     */
    private String bucket;
    /**
     * Each holds at most one entry, refilled for every crop result; onSuccess reads
     * fileKeyList.get(0), so the key must stay in place until the upload completes.
     */
    private ArrayList<String> imagePathList = new ArrayList<>();
    private ArrayList<String> fileKeyList = new ArrayList<>();

    private UploadFileHandle uploadFileHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail_info);
        setTitle(R.string.title_activity_user_detail_info);
        initView();
        // Starts an asynchronous profile request, whose answer reaches onSucceed under
        // URL_USERINFO_GET, while the bucket lookup below reads the config synchronously.
        loadData();
        loadFileUploadData();
        uploadFileHandle = new UploadFileHandle(getContext());
    }

    private void initView() {
        logoutBtn = (Button) findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(this);
        // The button is made visible only here, and only when a user is logged in.
        if (isLogin()) {
            logoutBtn.setVisibility(View.VISIBLE);
        }
        setRightBtnText("保存");
        mTopLayout = (RelativeLayout) findViewById(R.id.TopLayout);
        mTopLayout.setOnClickListener(this);
        mTopHeadimage = (ImageView) findViewById(R.id.top_headimage);
        mEdtNickName = (EditText) findViewById(R.id.edt_nickname);
        mEdtBirthDay = (TextView) findViewById(R.id.edt_birthday);
        mEdtBirthDay.setOnClickListener(this);
        ArrayList<String> years = DateUtil.getYears();
        pvBirth = new OptionsPickerView(this);
        // Three linked wheels: every year, then 12 months per year, then the days of that year and
        // month. A wheel index maps to a value by offset, for example index 0 is MIN_YEAR, index 2
        // is March and index 4 is day 5.
        pvBirth.setPicker(years, getMonths(), getDays(), true);
        pvBirth.setCyclic(true);
        setSelectDate(defaultYear, defaultMonth, defaultDay); //显示默认时间
        pvBirth.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                int year = options1 + DateUtil.MIN_YEAR;
                int month = option2 + 1;
                int day = options3 + 1;
                // No zero padding, so year 1990, month 3 and day 5 give "1990-3-5". That string
                // becomes the "birthday" form value on save.
                String birthday = year + "-" + month + "-" + day;
                L.d(TAG, birthday);
                mBirthday = birthday;
                mEdtBirthDay.setText(mBirthday);
            }
        });
        mEdtSex = (TextView) findViewById(R.id.edt_sex);
        mEdtSex.setOnClickListener(this);
        pvSex = new OptionsPickerView(this);
        pvSex.setPicker(listSex);
        pvSex.setCyclic(false);
        pvSex.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                L.d(TAG, listSex.get(options1));
                // Turns the label into the sex code "0" for "女" and "1" for any other label, the
                // same codes updateViewInfo reads back from getSex().
                mSex = "女".equals(listSex.get(options1)) ? "0" : "1";
                mEdtSex.setText(listSex.get(options1));
            }
        });
        txtCity = (TextView) findViewById(R.id.txt_city);
        txtCity.setOnClickListener(this);
        pvCity = new OptionsPickerView(this);
        mProvinces = (ArrayList<String>) ConstantUtil.getProVinces();
        mCitys = getCitys();
        pvCity.setPicker(mProvinces, mCitys, true);
        pvCity.setCyclic(false);
        // Starts on the first province and its first city; selectCity moves the wheels once the
        // profile is loaded.
        pvCity.setSelectOptions(0, 0);
        pvCity.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // These bound checks leave the earlier province or city in place when an index
                // falls outside the lists.
                if (options1 < mProvinces.size()) {
                    mProvince = mProvinces.get(options1);
                }
                if (options1 < mCitys.size()) {
                    ArrayList<String> cityList = mCitys.get(options1);
                    if (option2 < cityList.size()) {
                        mCity = cityList.get(option2);
                    }
                }
                L.d("省份", mProvince);
                L.d("城市", mCity);
                setCityText();
            }
        });
        txtResume = (EditText) findViewById(R.id.txt_resume);
    }

    @Override
    protected void onRightBtnClick(View v) {
        // Saves everything currently shown, whether or not it was changed.
        submitModify(getUserModify());
    }

    /**
     * 获取用户修改的数据
     *
     * @return
     */
    public Map<String, String> getUserModify() {
        // Always returns all six keys, so the isEmpty check in submitModify only matters for maps
        // from other callers.
        Map<String, String> map = new HashMap<>();
        map.put("nickName", mEdtNickName.getText().toString()); // 昵称
        map.put("province", mProvince); // 省份
        map.put("city", mCity);         // 城市
        map.put("intr", txtResume.getText().toString());    // 简介
        map.put("sex", mSex);           // 性别
        map.put("birthday", mBirthday); // 生日
        return map;
    }

    private void submitModify(Map<String, String> map) {
        if (!map.isEmpty()) {
            hideSoftInput(); //提交时，隐藏键盘
            FormEncodingBuilderEx builder = new FormEncodingBuilderEx();
            // uid and token go first, then the entries in HashMap order. A null value is sent as
            // an empty string so the form builder never gets null.
            builder.add("uid", MaxApplication.getApp().getUid());
            builder.add("token", MaxApplication.getApp().getToken());
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.add(entry.getKey().toString(), entry.getValue() != null ? entry.getValue().toString() : "");
            }
            Map<String, String> body = builder.build();
            // The reply comes back to onSucceed or onFailure(String, ResultModel) with
            // URL_USERINFO_MODIFY as the url.
            post(BuildConfig.URL_USERINFO_MODIFY, body);
        }
    }

    private void loadData() {
        Map<String, String> requestUserBody = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .build();
        post(BuildConfig.URL_USERINFO_GET, requestUserBody);
    }

    /**
     * 加载用户数据
     *
     * @param userInfo
     * @param isUpdate true:修改用户信息；false:初始化用户信息
     */
    private void updateViewInfo(UserInfoData userInfo, boolean isUpdate) {
        if (userInfo != null) {
            // After a save, the portrait is reloaded only when the reply carries a photo, so the
            // current image stays otherwise. On the first load a missing photo shows default_icon.
            if (isUpdate) {
                if (!StringUtil.isNullorEmpty(userInfo.getPhoto())) {
                    Glide.with(this)
                            .load(userInfo.getPhoto())
                            .placeholder(R.drawable.default_icon_preload)
                            .error(R.drawable.default_icon)
                            .transform(new GlideRoundTransform(getContext(), R.dimen.height_55dp))
                            .into(mTopHeadimage);
                }
            } else {
                Glide.with(this)
                        .load(StringUtil.isNullorEmpty(userInfo.getPhoto()) ? Integer.valueOf(R.drawable.default_icon) : userInfo.getPhoto())
                        .placeholder(R.drawable.default_icon_preload)
                        .error(R.drawable.default_icon)
                        .transform(new GlideRoundTransform(getContext(), R.dimen.height_55dp))
                        .into(mTopHeadimage);
            }
            mEdtNickName.setText(userInfo.getNickName());
            // Sex 0 shows "女" and every other value shows "男".
            mEdtSex.setText(userInfo.getSex() == 0 ? "女" : "男");
            String birthday = userInfo.getBirthday() == null ? "" : userInfo.getBirthday();
            if (!StringUtil.isNullorEmpty(birthday)) {
                try {
                    Calendar calendar = DateUtil.date2Calendar(birthday);
                    // Calendar.MONTH counts from 0, so the +1 gives the 1-based month that
                    // setSelectDate expects. If parsing fails, the wheels keep their earlier date
                    // while the text still shows the raw string.
                    setSelectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            mEdtBirthDay.setText(birthday);
            mProvince = userInfo.getProvince();
            mCity = userInfo.getCity();
            // The text is set first, then the picker wheels are moved to the stored province and
            // city.
            setCityText();
            selectCity();
            txtResume.setText(userInfo.getIntr());
            //缓存更新数据
            mBirthday = birthday;
            mSex = userInfo.getSex() + "";
        }
    }

    /**
     * 获取阿里云图片路径
     */
    private void loadFileUploadData() {
        ConfigModel configModel = MaxApplication.getApp().getConfigModel();
        if (configModel != null && configModel.getBuckets() != null) {
            // Nothing is assigned when the config has no buckets, so bucket stays null.
            bucket = configModel.getBuckets("user");
        }
    }

    /**
     * 修改头像点击事件
     */
    private void changePortrait() {
        ActionSheetUtils.Builder builder = ActionSheetUtils.newBuilderWithCancelItemWithColorStateRes(UserDetailInfoActivity.this, R.color.red_text_color_with_state);
        builder.addItem(R.string.choose_from_image_library).setTextColorStateResId(R.color.red_text_color_with_state).setClickedListener(new ActionSheet.OnItemClickedListener() {
            @Override
            public void onItemClicked(View view) {
                changePortraitByImageLibrary();
            }
        });
        builder.addItem(R.string.choose_from_camera).setTextColorStateResId(R.color.red_text_color_with_state).setClickedListener(new ActionSheet.OnItemClickedListener() {
            @Override
            public void onItemClicked(View view) {
                changePortraitByCamera();
            }
        });
        builder.build().show();
    }

    private String getPortraitTempPath() {
        // The id is fixed at 1, so every portrait goes to the same temp file, temp dir plus
        // "1.portrait", and overwrites the last one.
        long uid = 1L;
        return FileUtils.getTempPath() + uid + ".portrait";
    }

    private void changePortraitByImageLibrary() {
        ImageExtUtils.chooseImage(this, 1101, new ImageExtUtils.OnChooseImageListener() {
            @Override
            public void onChosen(Uri imageUri) {
                String destTempFilePath = getPortraitTempPath();
                mSrcImageFileUri = imageUri.toString();
                // The crop screen reads the chosen image and writes the result to the temp path;
                // its result intent reaches onActivityResult.
                UserPortraitImageCropActivity.startPortraitCropActivity(getContext(), 1102, imageUri, destTempFilePath);
            }

            @Override
            public void onCanceled() {

            }
        });
    }

    private String mSrcImageFileUri;

    private void changePortraitByCamera() {
        String destTempFilePath = getPortraitTempPath();
        // The camera writes to the temp path, and the crop then reads that file and writes back to
        // the same path.
        ImageExtUtils.captureImageByCamera(this, destTempFilePath, 1101, new ImageExtUtils.OnCaptureImageByCameraListener() {
            @Override
            public void onSuccess(String filePath) {
                String destTempFilePath = getPortraitTempPath();
                mSrcImageFileUri = filePath;
                UserPortraitImageCropActivity.startPortraitCropActivity(getContext(), 1102, filePath, destTempFilePath);
            }

            @Override
            public void onCanceled() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // requestCode and resultCode are not checked, so any returned intent with "is_success" set
        // to true starts an upload of its "dst_image_path".
        if (intent != null) {
            boolean result = intent.getBooleanExtra("is_success", false);
            if (result) {
                imagePathList.clear();
                imagePathList.add(intent.getStringExtra("dst_image_path"));
                fileKeyList.clear();
                // A fresh random key for each upload; onSuccess turns it into the photo value.
                fileKeyList.add(RandomUtil.makeDateRamdom());
                // This instance gets the progress and completion callbacks for the upload.
                uploadFileHandle.upload(fileKeyList, bucket, imagePathList, this, this);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TopLayout:
                changePortrait();
                break;
            case R.id.edt_sex:
                hideSoftInput(); //显示弹框时，同时隐藏键盘
                pvSex.show();
                break;
            case R.id.edt_birthday:
                hideSoftInput(); //显示弹框时，同时隐藏键盘
                pvBirth.show();
                break;
            case R.id.txt_city:
                hideSoftInput(); //显示弹框时，同时隐藏键盘
                pvCity.show();
                break;
            case R.id.logoutBtn:
                // Logs out, then closes the screen.
                logout();
                finish();
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        // Clears focus from whichever of the nickname, city or introduction views has it and hides
        // the keyboard using that view's window token. If none of them has focus, nothing happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = null;
        if (mEdtNickName.isFocused()) {
            focusView = mEdtNickName;
        } else if (txtCity.isFocused()) {
            focusView = txtCity;
        } else if (txtResume.isFocused()) {
            focusView = txtResume;
        }
        if (focusView != null) {
            focusView.clearFocus();
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        // The url tells a save reply from the initial load reply.
        if (BuildConfig.URL_USERINFO_MODIFY.equals(url)) {
            L.d(TAG, "修改信息成功。");
            UserInfoData userInfo = JSON.parseObject(resultModel.getData(), UserInfoData.class);
            updateViewInfo(userInfo, true);
            // Only non-empty nickname and photo values overwrite the shared user info, which
            // saveUserInfo then stores.
            if (!StringUtil.isNullorEmpty(userInfo.getNickName())) {
                getUserInfo().setNickName(userInfo.getNickName());
            }
            if (!StringUtil.isNullorEmpty(userInfo.getPhoto())) {
                getUserInfo().setPhoto(userInfo.getPhoto());
            }
            MaxApplication.getInstance().saveUserInfo();
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            // When the reply carries a photo the screen stays open, so the refreshed portrait can
            // be seen.
            if (StringUtil.isNullorEmpty(userInfo.getPhoto())) {    //保存成功，只针对非上传图片
                finish();
            }
        } else if (BuildConfig.URL_USERINFO_GET.equals(url)) {
            UserInfoData userInfo = JSON.parseObject(resultModel.getData(), UserInfoData.class);
            updateViewInfo(userInfo, false);
        }
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onFailure(String url, final ResultModel resultModel) {
        // Matches either the result code string "1498" or this exact message. Confirming the
        // dialog closes both the dialog and the activity, and super.onFailure runs in every case.
        if ("1498".equals(resultModel.getCode()) || "昵称将在审核后生效!".equals(resultModel.getMsg())) {
            final MessageDialog messageDialog = new MessageDialog(getContext(), resultModel.getMsg(), "我知道了");
            messageDialog.setClicklistener(new MessageDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    messageDialog.dismiss();
                    finish();
                }
            });
            messageDialog.show();
        }
        super.onFailure(url, resultModel);
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        L.d("PutObject", "UploadSuccess");
        L.d("ETag", result.getETag());
        L.d("RequestId", result.getRequestId());
        Map<String, String> map = getUserModify();
        // Photo value format "$" + key + ":" + bucket; key "k1" with bucket "b1" gives "$k1:b1".
        String photoRequest = "$" + fileKeyList.get(0) + ":" + bucket;
        L.d(TAG, photoRequest);
        map.put("photo", photoRequest);
        submitModify(map);
    }

    @Override
    public void onFailure(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
        // 请求异常
        if (clientExcepion != null) {
            // 本地异常
            clientExcepion.printStackTrace();
        }
        if (serviceException != null) {
            // 服务异常
            L.e("ErrorCode", serviceException.getErrorCode());
            L.e("RequestId", serviceException.getRequestId());
            L.e("HostId", serviceException.getHostId());
            L.e("RawMessage", serviceException.getRawMessage());
        }
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
        // Progress is only logged; currentSize rises toward totalSize in bytes.
        L.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
    }

    /**
     * 设置选择的时间
     *
     * @param year
     * @param month
     * @param day
     */
    private void setSelectDate(int year, int month, int day) {
        // Reverses the index mapping from onOptionsSelect. The defaults 1980, 1, 1 become indices
        // (1980 − MIN_YEAR, 0, 0).
        pvBirth.setSelectOptions(year - DateUtil.MIN_YEAR, month - 1, day - 1);
    }

    /**
     * 设置城市
     */
    private void setCityText() {
        if (txtCity != null) {
            // Shows "P - C" when both are set, "P - " for a province alone, "C" for a city alone
            // and an empty string for neither.
            txtCity.setText(new StringBuilder()
                    .append(StringUtil.isNullorEmpty(mProvince) ? "" : mProvince + " - ")
                    .append(StringUtil.isNullorEmpty(mCity) ? "" : mCity)
                    .toString());
        }
    }

    /**
     * 显示用户城市
     */
    private void selectCity() {
        // Searches the city first across every province and takes the first match, along with its
        // province index. The province name alone is looked up only when no city matches, and then
        // the city index stays 0. If neither matches, both wheels go to 0.
        int provinceIndex = 0, cityIndex = 0;
        boolean isSelectSuccess = false;    //是否选择成功(不用再选择省份)
        if (!StringUtil.isNullorEmpty(mCity)) {
            //城市冲第一个开始对比
            for (int i = 0; i < mCitys.size(); i++) {
                ArrayList<String> cityList = mCitys.get(i);
                for (int j = 0; j < cityList.size(); j++) {
                    String city = cityList.get(j);
                    if (!StringUtil.isNullorEmpty(city) && city.equals(mCity)) {
                        provinceIndex = i;
                        cityIndex = j;
                        isSelectSuccess = true;
                        break;
                    }
                }
                if (isSelectSuccess) {
                    break;
                }
            }
        }
        if (!StringUtil.isNullorEmpty(mProvince) && !isSelectSuccess) {
            //找不到城市的时候才找省份
            for (int i = 0; i < mProvinces.size(); i++) {
                String province = mProvinces.get(i);
                if (!StringUtil.isNullorEmpty(province) && province.equals(mProvince)) {
                    provinceIndex = i;
                    break;
                }
            }
        }
        pvCity.setSelectOptions(provinceIndex, cityIndex);
    }

    /**
     * 月份数据
     *
     * @return
     */
    public ArrayList<ArrayList<String>> getMonths() {
        // Each year row holds the same months list, since months do not vary by year.
        ArrayList<String> years = DateUtil.getYears();
        ArrayList<String> months = DateUtil.getMonths();
        ArrayList<ArrayList<String>> monthList = new ArrayList<>();
        for (int i = 0; i < years.size(); i++) {
            monthList.add(months);
        }
        return monthList;
    }

    /**
     * 天的数据
     *
     * @return
     */
    public ArrayList<ArrayList<ArrayList<String>>> getDays() {
        ArrayList<String> years = DateUtil.getYears();
        ArrayList<String> months = DateUtil.getMonths();
        ArrayList<ArrayList<ArrayList<String>>> dayList = new ArrayList<>();
        for (String year : years) {
            // 这里创建数组注意哦~
            ArrayList<ArrayList<String>> monthList = new ArrayList<>();
            for (String month : months) {
                // Year and month labels are parsed as numbers, so DateUtil must return plain digit
                // strings or parseInt throws NumberFormatException.
                int y = Integer.parseInt(year);
                int m = Integer.parseInt(month);
                // 这里要计算得出每个月天数是不一样的哦~
                ArrayList<String> days = DateUtil.getDays(y, m);
                monthList.add(days);
            }
            dayList.add(monthList);
        }
        return dayList;
    }

    /**
     * 城市数据
     *
     * @return
     */
    public ArrayList<ArrayList<String>> getCitys() {
        // Uses the same province order as mProvinces in initView, so index i lines up in both
        // lists.
        ArrayList<String> provinces = (ArrayList<String>) ConstantUtil.getProVinces();
        ArrayList<ArrayList<String>> dataList = new ArrayList<>();
        for (String province : provinces) {
            ArrayList<String> citys = (ArrayList<String>) ConstantUtil.getCitys(province);
            dataList.add(citys);
        }
        return dataList;
    }

    /**
     * These start empty and are filled by the pickers or updateViewInfo; mSex holds "0" or "1"
     * once set.
     */
    private String mSex = "";
    private String mBirthday = "";

    /**
     * The pvSex wheel index selects from this list: 0 is "女" and 1 is "男". The double-brace
     * initializer makes an anonymous ArrayList subclass.
     */
    private ArrayList<String> listSex = new ArrayList<String>() {
        {
            add("女");
            add("男");
        }
    };

}
