/*
 * Forwards each caller-built parameter map and observer to HttpClientUtils, one method per path
 * under ylb/fstore/ylbTopic. It keeps no state, and parsing and error handling are left entirely
 * to the observer.
 */
package com.calrefen.ci101.home.data;

import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.HttpClientUtils;

import java.util.Map;

public class TopicRemote {

    /**
     * Only relTopic uses doPostWithFile. That is why its map is typed Map<String, Object>, while
     * every other method here takes string values.
     */
    public void relTopic(Map<String, Object> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/ylbTopic/relTopic", map, observer);
    }

    /**
     * No keys are added in this class, so each caller's map must already hold every field the path
     * expects, including any token.
     */
    public void findByid(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbTopic/findByid", map, observer);
    }

    public void findAll(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbTopic/findAll", map, observer);
    }

    public void upviewnum(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbTopic/upviewnum", map, observer);
    }

    public void relComment(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbTopic/relComment", map, observer);
    }

    public void addLike(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbTopic/addLike", map, observer);
    }

    public void cancelLike(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbTopic/cancelLike", map, observer);
    }

    public void findOneComment(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbTopic/findOneComment", map, observer);
    }

    public void findTwoComment(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbTopic/findTwoComment", map, observer);
    }

    public void relTwoComment(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbTopic/relTwoComment", map, observer);
    }

    public void dele(Map<String, String> map, MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbTopic/dele", map, observer);
    }
}
