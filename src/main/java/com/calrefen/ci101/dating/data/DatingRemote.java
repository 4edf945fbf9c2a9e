/*
 * Wraps the server's dating endpoints. Each method passes its parameter map and callback to the
 * shared HttpClientUtils instance under a fixed relative path, and the result reaches the caller
 * only through the observer. The class holds no state, so a new instance for each call, as
 * AddMessageActivity creates, behaves the same as a shared one.
 */
package com.calrefen.ci101.dating.data;

import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.HttpClientUtils;

import java.util.Map;

public class DatingRemote {
    /**
     * 保存相亲内容
     * @param map
     */
    public void saveMarry(Map<String, Object> map, HttpClientUtils.ProgressListener listener, MyObserver myObserver) {
        // Unlike the other calls, this one takes an Object-valued map plus a ProgressListener and
        // goes through doPostWithFile instead of doPost.
        HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/marry/saveMarry", map,listener, myObserver);
    }

    /**
     * 查询所有的相亲列表
     * @param map
     * @param observer
     */
    public void findAll(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/marry/findAll", map, observer);
    }
    /**
     * 喜欢
     * @param map
     * @param observer
     */
    public void savelike(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/marry/savelike", map, observer);
    }
    /**
     * 取消喜欢
     * @param map
     */
    public void cancelLike(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/marry/cancelLike", map, observer);

    }

    /**
     * 保存留言
     * @param map
     */
    public void saveComment(Map<String, String> map, MyObserver observer) {
        // AddMessageActivity calls this with token, mId and the trimmed comment text.
        HttpClientUtils.getInstance().doPost("ylb/fstore/marry/saveComment", map, observer);
    }

    /**
     * 根据ID查询数据
     * @param map
     * @param observer
     */
    public void findByid(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/marry/findByid", map, observer);
    }

    /**
     * 删除内容
     * @param map
     * @param observer
     */
    public void deleMarry(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/marry/deleMarry", map, observer);
    }
}
