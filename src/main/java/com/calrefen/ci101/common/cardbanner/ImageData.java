package com.calrefen.ci101.common.cardbanner;

/**
 * One banner (or bottom advert) item from newShare/banner. type "1"-"8" chooses what a tap opens:
 * lifeId is the target id, url the web link for type "8".
 */
public class ImageData {
    public String address;//图片地址
    public String type;
    public long lifeId;
    public String name;
    public String url;
}
