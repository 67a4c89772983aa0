package com.lantevik.plugin.center;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantevik.plugin.CrackPrefs;
import com.lantevik.plugin.CommodityInfo;
import com.lantevik.plugin.PayHelper;
import com.lantevik.plugin.PluginController;
import com.lantevik.plugin.center.crack.terrariapaid.R;

import java.text.DecimalFormat;

@SuppressLint("ViewConstructor")
public class PurchaseView extends FrameLayout implements View.OnClickListener{

    static final DecimalFormat priceFormat = new DecimalFormat("###0.00");
    //共用参数
    private TextView tv_purchase_func_titile;
    private TextView tv_purchase_price;
    private TextView tv_purchase_fun_desc;
    private TextView tv_trial_desc_2;
    private TextView tv_trial_confirm;
    private TextView tv_pay_ffad;

    private CommodityInfo info;
    private PluginManagerView pluginManagerView;

    public PurchaseView(Context context,PluginManagerView pluginManagerView) {
        super(context);
        this.pluginManagerView = pluginManagerView;
        init();

    }

    public void callHostAppActivity(String action, Bundle params) {
        try {

            Bundle result = PayHelper.getInstance().callProvider(action, params);
            assert result != null;
            boolean parameter = result.getBoolean("payResult",false);
            if(info != null){
                info.paid = parameter;
                CrackPrefs.savePurchased(info.commodityId,parameter);
            }
        }catch (Exception e){
            e.getMessage();
        }
    }

    @SuppressLint("SetTextI18n")
    public void init(){
        inflate(getContext(), R.layout.f_purchase, this);
        findViewById(R.id.purchase_close).setOnClickListener(this);

        tv_purchase_func_titile = findViewById(R.id.tv_purchase_func_titile);
        tv_purchase_price = findViewById(R.id.tv_purchase_price);
        tv_purchase_fun_desc = findViewById(R.id.tv_purchase_fun_desc);
        tv_trial_desc_2 = findViewById(R.id.tv_trial_desc_2);
        tv_trial_confirm = findViewById(R.id.tv_trial_confirm);
        tv_trial_confirm.setOnClickListener(this);

        final TextView tv_pay_ali = findViewById(R.id.tv_pay_ali);
        final TextView tv_pay_wecaht = findViewById(R.id.tv_pay_wecaht);
        tv_pay_ffad = findViewById(R.id.tv_pay_ffad);

        tv_pay_ali.setOnClickListener(this);
        tv_pay_wecaht.setOnClickListener(this);
        tv_pay_ffad.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {

        int id = v.getId();
        switch (id) {

            case  R.id.purchase_close:
                pluginManagerView.closeDialog();
                break;

            case  R.id.tv_pay_ffad:

                pluginManagerView.closeDialog();
                handler.sendEmptyMessageDelayed(0,100);
                break;

            case  R.id.tv_pay_ali:

                PayHelper.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        if (info != null) {
                            Bundle bundle = PayHelper.getInstance().buildPurchaseBundle(info);
                            bundle.putString("platform", "alipay");
                            callHostAppActivity("pay", bundle);
                        }
                    }
                });
                pluginManagerView.closeDialog();
                break;
            case  R.id.tv_pay_wecaht:

                PayHelper.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        if (info != null) {
                            Bundle bundle = PayHelper.getInstance().buildPurchaseBundle(info);
                            bundle.putString("platform", "wechat");
                            callHostAppActivity("pay", bundle);
                        }
                    }
                });
                pluginManagerView.closeDialog();
                break;

            case R.id.tv_trial_confirm:

                info.trialRemaining =  info.trialRemaining -1;
                new StringBuilder(" getTrialRemainCnt --- " + info.trialRemaining);

                //保存试玩信息
                SharedPreferences.Editor editor = CrackPrefs.preferences.edit();
                editor.putInt(info.commodityId + "_Trial", info.trialRemaining);
                editor.apply();

                pluginManagerView.closeDialog();
                PluginController controller = PluginController.getInstance();
                info.inTrial = true;
                Bundle bundle = new Bundle();
                bundle.putString("Commodityid", info.commodityId);
                controller.plugin.getPluginManager().call(controller.plugin, controller.plugin.getPluginName(), 9, bundle);
                //倒计时窗口
                if (controller.trialCoolDownView == null) {
                    controller.trialCoolDownView = new TrialCoolDownView(getContext(), pluginManagerView.windowManager);
                }
                info.countdown = PluginController.TRIAL_SECONDS;
                controller.trialCoolDownView.addTrial(info);
                new StringBuilder(" trialBegin试玩。。。  " + info.commodityId);
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateUI(CommodityInfo commodityInfo) {
        this.info = commodityInfo;

        if (this.info != null) {

            tv_pay_ffad.setVisibility(GONE);
            if (this.info.type == 3) {
                tv_pay_ffad.setVisibility(VISIBLE);
            }

            float price = this.info.price / 100.0f;
            tv_purchase_price.setText("￥" + priceFormat.format(price));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv_purchase_func_titile.setText(Html.fromHtml(this.info.title, Html.FROM_HTML_MODE_LEGACY));
                tv_purchase_fun_desc.setText(Html.fromHtml(this.info.description, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tv_purchase_func_titile.setText(Html.fromHtml(this.info.title));
                tv_purchase_fun_desc.setText(Html.fromHtml(this.info.description));
            }

            if (this.info.trialAllowed
                    && this.info.trialRemaining > 0) {
                //显示试玩按钮
                tv_trial_confirm.setVisibility(VISIBLE);
                tv_trial_desc_2.setVisibility(VISIBLE);
                String format = String.format(getResources().getString(R.string.trial_trialremaincnt), this.info.trialRemaining);
                tv_trial_desc_2.setText(format);
            } else {
                tv_trial_confirm.setVisibility(GONE);
                tv_trial_desc_2.setVisibility(GONE);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pluginManagerView.addDialogDownloadAppView(info);
        }
    };

}
