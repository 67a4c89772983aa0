package com.lantevik.plugin.center;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantevik.plugin.PluginController;
import com.lantevik.plugin.center.crack.terrariapaid.R;

@SuppressLint("ViewConstructor")
public class PromotionView extends FrameLayout {
    public final static String DOWNLOAD_URL = "https://cdn.download.example/files/%E6%88%91%E7%9A%84%E5%8B%87%E8%80%85%E7%A0%B4%E8%A7%A3%E7%89%88.apk";

    private final PluginManagerView pluginManagerView;
    private final boolean hasDownload;

    public PromotionView(Context context, PluginManagerView pluginManagerView,boolean hasDownload) {
        super(context);
        this.pluginManagerView = pluginManagerView;
        this.hasDownload = hasDownload;
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(final Context context) {
        inflate(context, R.layout.f_promotion, this);

        final ImageView imageView = findViewById(R.id.promotion_iv);
        final TextView closeView = findViewById(R.id.promotion_close);
        if(hasDownload){
            closeView.setText("");
            imageView.setImageResource(R.drawable.gamead);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBrowser(context, DOWNLOAD_URL);
                }
            });
        }else {

            Bitmap promotionImage = PluginController.getInstance().promotionImage;
            if(promotionImage != null){
                imageView.setImageBitmap(promotionImage);
            }else {
                imageView.setImageResource(R.drawable.gamead_end);
            }

            closeView.setBackgroundResource(R.color.transparent);
            closeView.setText("关闭");
        }

        //关闭弹窗
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginManagerView.closeDialog();
            }
        });
    }

    public static void startBrowser(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
