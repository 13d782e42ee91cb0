/*
 * Shows one card's details from a parcelable passed in the intent, along with a mode string that
 * selects either an open-link button or a code panel with a copy button. onCreate reads both
 * extras before initView, because initView and initDetailView depend on CARD_TYPE and
 * userCardData. initView looks up the views and wires clicks, then initDetailView fills in text,
 * the logo and numbered usage rows, and tints the chosen action with the card's background color.
 * onClick either opens the coupon web page or copies the card code to the clipboard.
 */
package com.rallerel.mglive.ui.user.card;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.data.user.UserCardData;
import com.rallerel.mglive.ui.WebViewActivity;
import com.rallerel.mglive.utils.Toast;

import java.util.ArrayList;
import java.util.List;

public class UserCardDetailActivity extends BaseActionActivity implements View.OnClickListener {
    /**
     * Intent extra key for the parcelable UserCardData.
     */
    public final static String CARD_DETAIL_KEY = "CARD_DETAIL" ;
    /**
     * Intent extra key for the mode string, compared against CARD_TYPE_OPEN_LINK and
     * CARD_TYPE_COPY_CARD_NUM.
     */
    public final static String CARD_DETAIL_TYPE_KEY = "CARD_DETAIL_TYPE" ;
    public final static String CARD_TYPE_OPEN_LINK = "CARD_TYPE_OPEN_LINK";
    public final static String CARD_TYPE_COPY_CARD_NUM = "CARD_TYPE_COPY_CARD_NUM";
    /**
     * onCreate overwrites this with the intent extra, so the default holds only until then.
     */
    private String CARD_TYPE = CARD_TYPE_OPEN_LINK;
    private UserCardData userCardData;
    private RelativeLayout userCardLayout;
    private ImageView userCardLogoImage;
    private TextView cardTitleText;
    private TextView cardTitleConditionText;
    private TextView cardPriceText;
    private TextView cardCompanyText;
    private LinearLayout cardNumLayout;
    private LinearLayout useDetailLayout;

    private Button openCardLinkBtn;
    private TextView cardNumText;
    private Button copyCardNumBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("奖券详情");

        setContentView(R.layout.activity_user_card_detail);
        // Both extras are read through getExtras() without a check, so the starting intent must
        // carry a bundle.
        userCardData = getIntent().getExtras().
                getParcelable(CARD_DETAIL_KEY);
        // Must be set before initView, which branches on it.
        CARD_TYPE = getIntent().getExtras().getString(CARD_DETAIL_TYPE_KEY);
        initView();
    }

    private void initView() {
        userCardLayout = (RelativeLayout) findViewById(R.id.user_card_layout);
        userCardLogoImage = (ImageView) findViewById(R.id.user_card_logo_image);
        cardTitleText = (TextView) findViewById(R.id.card_title_text);
        cardTitleConditionText = (TextView) findViewById(R.id.card_title_condition_text);
        cardPriceText = (TextView) findViewById(R.id.card_price_text);
        cardCompanyText = (TextView) findViewById(R.id.card_company_text);
        useDetailLayout = (LinearLayout) findViewById(R.id.use_detail_layout);

        // openCardLinkBtn is looked up only in open-link mode; setOpenCardLinkBg uses it, and
        // initDetailView calls that method only in the same mode.
        if (CARD_TYPE.equals(CARD_TYPE_OPEN_LINK)) {
            openCardLinkBtn = (Button) findViewById(R.id.open_card_link_btn);
            openCardLinkBtn.setOnClickListener(this);
        } else if (CARD_TYPE.equals(CARD_TYPE_COPY_CARD_NUM)) {
        }
        // The code text and copy button are looked up in every mode; only setCopyCardBg makes
        // their panel visible.
        cardNumText = (TextView) findViewById(R.id.card_num_text);
        copyCardNumBtn = (Button) findViewById(R.id.copy_card_num_btn);
        copyCardNumBtn.setOnClickListener(this);
        cardNumLayout = (LinearLayout) findViewById(R.id.card_num_layout);
        initDetailView();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the same coupon page URL as the list screen, keyed by pid with token and uid,
            // and also passes a title extra.
            case R.id.open_card_link_btn:
                Intent intent = new Intent(this,WebViewActivity.class);
                String strUrl = "https://coupon-pages.example/coupon?pid="+userCardData.getPid()+"&token="+getToken()+"&uid="+getUid();
                intent.putExtra("KEY_URL",strUrl
                );
                intent.putExtra("KEY_TITLE","支付协议");
                startActivity(intent);
                break;
            case R.id.copy_card_num_btn:
                ClipboardManager cmb = (ClipboardManager) getSystemService(getBaseContext().CLIPBOARD_SERVICE);
                // Removes the label prefix that setCopyCardBg writes in front of the code;
                // substring drops the label and trim drops the space after it, so a label followed
                // by " AB12" copies as "AB12".
                String text = cardNumText.getText().toString();
                if (text.startsWith("劵码:")){
                    text = text.substring("劵码:".length()).trim();
                }
                cmb.setText(text);
                Toast.makeText(getBaseContext(),"已复制到剪贴板。",Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * 初始化卡券明细
     */

    public void initDetailView(){

        // A missing or empty color keeps the layout's own background; otherwise the value must be
        // in a form Color.parseColor accepts, such as "#RRGGBB".
        if (userCardData.getImageBg()!=null && !userCardData.getImageBg().equals("")){
            userCardLayout.setBackgroundColor(Color.parseColor(userCardData.getImageBg()));
        }
        Glide.with(this).load(userCardData.getCompanyLogo())
                .into(userCardLogoImage);
        cardTitleText.setText(userCardData.getName());
        cardTitleConditionText.setText(userCardData.getRequire());
        // The price is turned into text by concatenating it with an empty string.
        cardPriceText.setText(""+userCardData.getPrice());
        cardCompanyText.setText(userCardData.getCompany());

        LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
        String useDes = userCardData.getUseDes();
        List<String> useDetail = new ArrayList<>();
        useDetail.add("使用期限：2016年12月01日至2016年12月30日\n除用日期:2016年12月01日至2016年12月30日");
        useDetail.add("每张礼品卷只能用一次,使用后可在购买时按优惠力度直接抵扣现金");
        useDetail.add("每张礼品卷只能用一次,使用后可在购买时按优惠力度直接抵扣现金");
        useDetail.add("每张礼品卷只能用一次,使用后可在购买时按优惠力度直接抵扣现金");
        useDetail.add("每张礼品卷只能用一次,使用后可在购买时按优惠力度直接抵扣现金");
        useDetail.add("每张礼品卷只能用一次,使用后可在购买时按优惠力度直接抵扣现金");
        // Each entry inflates one row, numbered from 1, and appends it to useDetailLayout in list
        // order.
        for (int i=0;i<useDetail.size();i++){
            // Inflating with a null parent drops the row root's layout attributes; addView then
            // gives the row default layout params.
            View view = layoutInflater.inflate(R.layout.layout_user_card_use_detail,null);
            TextView textNumView = (TextView) view.findViewById(R.id.textNum);
            TextView textContent = (TextView)view.findViewById(R.id.textContent);
            textNumView.setText(""+(i+1));
            textContent.setText(useDetail.get(i));
            useDetailLayout.addView(view);
        }

        // Calls the method for the current mode, which tints that mode's view and makes it
        // visible.
        if (CARD_TYPE.equals(CARD_TYPE_OPEN_LINK)){
           setOpenCardLinkBg(userCardData.getImageBg());
        }else if (CARD_TYPE.equals(CARD_TYPE_COPY_CARD_NUM)){
            setCopyCardBg(userCardData.getImageBg());
        }
    }

    /**
     * 设置催发链接的按钮背景等
     */
    public void setOpenCardLinkBg(String color ){
        // mutate() gives this drawable its own state, so recoloring it leaves other users of the
        // same resource unchanged.
        GradientDrawable myGrad = (GradientDrawable) getResources().getDrawable(R.drawable.user_card_detail_open_btn).mutate();
        if (color != null && !color.equals("")) {
            myGrad.setColor(Color.parseColor(color));
        }
        openCardLinkBtn.setBackgroundDrawable(myGrad);
        openCardLinkBtn.setVisibility(View.VISIBLE);
    }
    /**
     * 设置券码和复制按钮的背景等
     */
    public void setCopyCardBg(String color ){
        cardNumText.setText("劵码: "+userCardData.getCode());
        GradientDrawable myGrad = (GradientDrawable) getResources().getDrawable(R.drawable.user_card_detail_open_btn).mutate();
        if (color != null && !color.equals("")) {
            myGrad.setColor(Color.parseColor(color));
        }
        // The code text gets the tinted rounded background as well.
        cardNumText.setBackgroundDrawable(myGrad);

        // A separate mutated copy is made for the button so the two views do not share one
        // drawable's state.
        GradientDrawable myGradBtn = (GradientDrawable) getResources().getDrawable(R.drawable.user_card_detail_open_btn).mutate();
        if (color != null && !color.equals("")) {
            myGradBtn.setColor(Color.parseColor(color));
        }
        copyCardNumBtn.setBackgroundDrawable(myGradBtn);
        // The code panel is shown only after its text and backgrounds are set.
        cardNumLayout.setVisibility(View.VISIBLE);
    }
}
