package com.calrefen.ci101.upload.bean;

import java.io.Serializable;

/**
 * A local video chosen for upload, passed between screens as the "data" extra.
 */
public class Video implements Serializable {
    public String path;
    public long duration;       //毫秒
    public String fileCover;    //封面图片路径
    public int width;
    public int height;
    public String name;         //文件名
}
