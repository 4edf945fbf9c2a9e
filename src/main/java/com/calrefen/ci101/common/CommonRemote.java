/*
 * Uploads files through the shared HttpClientUtils instance to a single endpoint, always under the
 * "file" key, with the server reply delivered to the given MyObserver. The overloads differ only
 * in whether "file" holds one File or an array, and whether a type string or a progress listener
 * goes along with it.
 */
package com.calrefen.ci101.common;

import com.calrefen.ci101.util.HttpClientUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CommonRemote {

    /**上传图片*/
    public void upload(File file,String type,MyObserver myObserver){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", file);
        params.put("type",type);
        HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/group/upload1", params, myObserver);
    }

    /**上传图片*/
    public void upload(File[] files,String type,MyObserver myObserver){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", files);
        params.put("type",type);
        HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/group/upload1", params, myObserver);
    }

    /**上传图片*/
    public void upload(File file, HttpClientUtils.ProgressListener progressListener,MyObserver myObserver){
        // Unlike the other two, no type is sent; progress is reported through the listener.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", file);
        HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/group/upload1", params,progressListener, myObserver);
    }

}
