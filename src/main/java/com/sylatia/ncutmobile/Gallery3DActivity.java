/*
 * Fetches a list of scenic campus images from a web service and shows their URLs and names in a
 * Gallery. onCreate first checks connectivity. With a network it posts the NET_WEB_SCENEIMAGE
 * request, whose reply comes back through getData and is parsed by NET_WEB_GALLERY_DATA. Without
 * one it shows an error dialog whose button, like the back button, opens MainActivity on tab index
 * 4.
 */
package com.sylatia.ncutmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.renberia.app.pdncuteduapp.data.CDWSceneImage;
import com.sylatia.util.Img;
import com.sylatia.util.PageAdapter;

import java.util.ArrayList;
import java.util.List;

public class Gallery3DActivity extends Activity implements
        CDHttpPost.IHttpPostHandler {

    private Gallery gallery;
    private ImageButton buttonback, buttonmenu;
    private TextView titleview;
    /**
     * Grows with every parsed response, because entries are only ever added to it.
     */
    List<Img> galerylist = new ArrayList<Img>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);
        // getActiveNetworkInfo can return null when no network is active, which the check below
        // treats as offline.
        ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        gallery = (Gallery) findViewById(R.id.gallery1);
        buttonback = (ImageButton) findViewById(R.id.buttonback);
        titleview = (TextView) findViewById(R.id.menutitle);
        titleview.setText("校园风光");
        String moretype = getIntent().getStringExtra("moretype");
        buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
        buttonback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent MyIntent = new Intent();
                MyIntent.putExtra("tabindex", 4);
                MyIntent.setClass(Gallery3DActivity.this, MainActivity.class);
                startActivity(MyIntent);
            }
        });
        buttonmenu.setVisibility(View.GONE);
        // "more" in the moretype extra selects the parent activity as the dialog context, as the
        // activity then runs embedded in a container.
        if (info != null && info.isAvailable()) {
            NET_WEB_GALLERY();
        } else if ("more".equals(moretype)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this
                    .getParent());
            builder.setTitle("网络错误");
            builder.setMessage("网络连接失败，请确认网络连接");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent MyIntent = new Intent();
                            MyIntent.putExtra("tabindex", 4);
                            MyIntent.setClass(Gallery3DActivity.this,
                                    MainActivity.class);
                            startActivity(MyIntent);
                        }
                    });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("网络错误");
            builder.setMessage("网络连接失败，请确认网络连接");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent MyIntent = new Intent();
                            MyIntent.putExtra("tabindex", 4);
                            MyIntent.setClass(Gallery3DActivity.this,
                                    MainActivity.class);
                            startActivity(MyIntent);
                        }
                    });
            builder.show();
        }
    }

    @Override
    public void getData(int eventid, String data) {
        // Only the scenic-image event is handled; replies for other ids are ignored.
        switch (eventid) {
            case CDNetID.NET_WEB_SCENEIMAGE:
                NET_WEB_GALLERY_DATA(data);
                break;
        }
    }

    @Override
    public void getNetError() {

    }

    @Override
    public void getDataError() {

    }

    public void NET_WEB_GALLERY() {
        // Sends no parameters and registers this activity as the handler that receives the reply.
        CDNet.postData(CDNetID.NET_WEB_SCENEIMAGE, this, null);
    }

    public void NET_WEB_GALLERY_DATA(String data) {
        // Returns a list of CDWSceneImage objects parsed from data; a null result leaves the
        // gallery unchanged.
        ArrayList<?> list = CDNet.onDataArray(CDWSceneImage.class,
                data);
        if (list != null) {
            for (Object obj : list) {
                CDWSceneImage timg = (CDWSceneImage) obj;
                Img img = new Img();
                // m_Name becomes the image description and m_Url the address the adapter works
                // with.
                img.setDes(timg.m_Name);
                img.setImgurl(timg.m_Url);
                galerylist.add(img);
                // The adapter is built over the whole galerylist, so the gallery shows every image
                // collected so far.
                PageAdapter pageAdapter = new PageAdapter(this, galerylist);
                gallery.setAdapter(pageAdapter);
            }
        }
    }

}
