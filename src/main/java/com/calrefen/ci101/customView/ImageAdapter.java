/*
 * Supplies the pages of a ViewPager photo browser, one zoomable PhotoView per entry in the
 * thumbnail array, loading the full image with Glide and showing the thumbnail while it loads. The
 * page count comes from the thumbnail array, so the full-image array, when given, must be at least
 * as long or instantiateItem throws ArrayIndexOutOfBoundsException. A long press on a page that
 * has a full-image URL either offers a one-option dialog to download and save the image to the
 * gallery, or first asks for storage write permission. A single tap on a page calls the activity's
 * onBackPressed. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged
 * rebuilds all pages.
 */
package com.calrefen.ci101.customView;

import android.Manifest;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.ChooseOption;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.ChooseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ImageAdapter extends PagerAdapter {

    private String[] miniimgs;
    private String[] imgs;
    private AppCompatActivity activity;
    /**
     * Glide.with(activity) binds requests to the activity's lifecycle, so loads started here stop
     * when it is destroyed.
     */
    RequestManager glide;

    public ImageAdapter(String[] imgs, String[] miniimgs, AppCompatActivity activity) {
        this.miniimgs = miniimgs;
        this.imgs = imgs;
        this.activity = activity;
        glide = Glide.with(activity);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        String miniimg = miniimgs[position];
        // Stays an empty string when imgs is null, in which case the page gets no long-press
        // download menu.
        String img = "";
        if (imgs != null) {
            img = imgs[position];
        }
        PhotoView photoView = new PhotoView(activity);
        if (!TextUtils.isEmpty(img)) {
            final String finalImg = img;
            photoView.setOnLongClickListener(new View.OnLongClickListener() {

                // The same value serves both as the dialog option's value and as the permission
                // request code.
                public static final int PRC_WRITE_FILE = 1;
                ChooseDialog chooseDialog;

                @Override
                public boolean onLongClick(View v) {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(activity, perms)) {
                        List<ChooseOption> list = new ArrayList<>();
                        ChooseOption option = new ChooseOption("下载图片", PRC_WRITE_FILE);
                        list.add(option);
                        // A dialog cannot be shown on a finishing activity, so the press is left
                        // unhandled instead.
                        if (activity == null || activity.isFinishing()) {
                            return false;
                        }
                        chooseDialog = new ChooseDialog(activity, list, new ChooseDialog.onItemClick() {
                            @Override
                            public void onClick(ChooseOption bean) {
                                chooseDialog.cancel();
                                // downloadOnly fetches the original file through Glide's cache and
                                // hands that File to Tools.saveImageToGallery; the completion
                                // toast shows after that call returns.
                                if (bean.cb_value == PRC_WRITE_FILE) {
                                    //下载图片
                                    glide.downloadOnly()
                                            .load(finalImg)
                                            .into(new SimpleTarget<File>() {
                                                @Override
                                                public void onResourceReady(File resource, Transition<? super File> transition) {
                                                    Tools.saveImageToGallery(activity,resource);
                                                    Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onCancle() {
                            }
                        });
                        chooseDialog.showDialog();
                    } else {
                        // When permission is missing no dialog appears; after granting it the user
                        // has to long-press again.
                        EasyPermissions.requestPermissions(activity, "需要以下权限:\n\n" + "1.访问设备上的文件", PRC_WRITE_FILE, perms);
                    }
                    return false;
                }
            });
        }

        // The thumbnail request displays until the full image arrives, and a failed full load
        // shows the user icon drawable.
        glide.load(img)
                .apply(new RequestOptions().error(R.drawable.my_icon_user))
                .thumbnail(Glide.with(activity).load(miniimg))
                .into(photoView);
        // The same PhotoView is added here, returned as the page key and removed in destroyItem,
        // which is why isViewFromObject can compare by identity.
        container.addView(photoView);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity!=null){
                    activity.onBackPressed();
                }
            }
        });

        return photoView;
    }

    @Override
    public int getCount() {
        // A null thumbnail array yields zero pages, so instantiateItem is never called.
        return miniimgs != null ? miniimgs.length : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
