/*
 * Wraps the server's share, comment, like, follow and label endpoints in thin methods that pass
 * their arguments to HttpClientUtils. Two call styles coexist. Methods that return an Observable
 * prefix HttpClientUtils.BASEURL to the path and leave subscribing to the caller. Methods that
 * take a MyObserver pass the bare relative path along with the observer. Many endpoints have one
 * method of each style under the same name, and no method here transforms parameters or results.
 */
package com.calrefen.ci101.home.data;

import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.HttpClientUtils;

import io.reactivex.Observable;

import java.util.Map;

public class ContentRemote {

    /**
     * findrele posts to the findrele2 path, not a path named findrele.
     */
    public void findrele(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/findrele2", params, myObserver);
    }

    /**
     * Sends no parameters, passing null as the map; findLabel2 and getBanner do the same.
     */
    public void getLabel(MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/findHome1", null, myObserver);
    }

    /**
     * This and the next three methods emit Strings rather than JsonResult, so the subscriber
     * parses the response itself.
     */
    public Observable<String> getListItem(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPostGetString(HttpClientUtils.BASEURL + "ylb/fstore/newShare/home", params);
    }

    public Observable<String> findGroupShare(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPostGetString(HttpClientUtils.BASEURL + "ylb/fstore/ylbShare/findGroupShare", params);
    }

    //好友分享列表
    public Observable<String> findFriend(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPostGetString(HttpClientUtils.BASEURL + "ylb/fstore/ylbShare/findFriend", params);
    }

    public Observable<String> findStart(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPostGetString(HttpClientUtils.BASEURL + "ylb/fstore/ylbShare/findStart", params);
    }

    public Observable<JsonResult> searchListItem(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/ylbShare/findAll2", params);
    }

    /**
     * Both getComment overloads hit oneComment/findAll; this one returns an Observable, while the
     * next reports through myObserver.
     */
    public Observable<JsonResult> getComment(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/oneComment/findAll", params);
    }

    public void getComment(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/oneComment/findAll", params, myObserver);
    }

    /**
     * getContentById and addView exist only in the Observable style.
     */
    public Observable<JsonResult> getContentById(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/newShare/findByShareid", params);
    }

    public Observable<JsonResult> addView(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/ylbShare/upviewnum", params);
    }

    public Observable<JsonResult> addComment(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/oneComment/relComment", params);
    }

    public void addComment(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance()
                .doPost("ylb/fstore/oneComment/relComment", params, myObserver);
    }

    /**
     * addLike and commentLike, in both styles, post to the same shareLikes/addLike path, so likes
     * on shares and on comments differ only by what the caller puts in the map.
     */
    public Observable<JsonResult> addLike(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/shareLikes/addLike", params);
    }

    /**
     * gift and cancelGift exist only in the callback style.
     */
    public void gift(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/gift", params, myObserver);
    }

    public void cancelGift(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance()
                .doPost("ylb/fstore/ylbShare/cancelGift", params, myObserver);
    }

    public void addLike(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/shareLikes/addLike", params, myObserver);
    }

    public Observable<JsonResult> getLike(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/shareLikes/findAll", params);
    }

    public void getLike(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/shareLikes/findAll", params, myObserver);
    }

    /**
     * cancelLike and commentCalLike likewise share the shareLikes/cancelLike path.
     */
    public Observable<JsonResult> cancelLike(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/shareLikes/cancelLike", params);
    }

    public void cancelLike(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/shareLikes/cancelLike", params, myObserver);
    }

    /**
     * This Observable addContent posts to ylbShare/relShare, while the callback overload below
     * posts to newShare/relShare, so the two overloads reach different endpoints. Values are
     * Objects so the map can hold files for doPostWithFile.
     */
    public Observable<JsonResult> addContent(Map<String, Object> params) {
        return HttpClientUtils.getInstance()
                .doPostWithFile(HttpClientUtils.BASEURL + "ylb/fstore/ylbShare/relShare", params);
    }

    /**
     * The ProgressListener is handed to doPostWithFile together with the observer; relShareShow at
     * the end of the class has the same shape.
     */
    public void addContent(Map<String, Object> params, HttpClientUtils.ProgressListener listener,
                           MyObserver myObserver) {
        HttpClientUtils.getInstance()
                .doPostWithFile("ylb/fstore/newShare/relShare", params, listener, myObserver);
    }

    /**
     * getMyShare posts to findBytoken and getUserShare to findByuserId; the caller's map must hold
     * whatever identifier each endpoint expects.
     */
    public Observable<JsonResult> getMyShare(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/newShare/findBytoken", params);
    }

    public Observable<JsonResult> getUserShare(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/newShare/findByuserId", params);
    }

    public void getUserShare(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance()
                .doPost("ylb/fstore/newShare/findByuserId", params, myObserver);
    }


    public Observable<JsonResult> report(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/report/addreport", params);
    }

    /**
     * Both delShare overloads post to ylbShare/delete; delImgShow goes to showdel instead.
     */
    public Observable<JsonResult> delShare(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/ylbShare/delete", params);
    }

    public void delImgShow(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/showdel", params, myObserver);
    }


    public void delShare(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/delete", params, myObserver);
    }

    public Observable<JsonResult> setLabel(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/ylbUser/labelsort", params);
    }

    public Observable<JsonResult> commentLike(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/shareLikes/addLike", params);
    }

    public void commentLike(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance()
                .doPost("ylb/fstore/shareLikes/addLike", params, myObserver);
    }

    /**
     * addhate and cancelHate use the conmentHate path segment exactly as written; respelling it
     * here would change the URL sent.
     */
    public void addhate(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/conmentHate/addhate", params, myObserver);
    }

    public Observable<JsonResult> commentCalLike(Map<String, String> params) {
        return HttpClientUtils.getInstance()
                .doPost(HttpClientUtils.BASEURL + "ylb/fstore/shareLikes/cancelLike", params);
    }

    public void commentCalLike(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance()
                .doPost("ylb/fstore/shareLikes/cancelLike", params, myObserver);
    }

    public void cancelHate(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/conmentHate/cancelHate", params, myObserver);
    }

    public void delComment(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/oneComment/dele", params, myObserver);
    }

    /**
     * findLabel2 posts to ylbShare/findGLabel, while getLabel above posts to findHome1.
     */
    public void findLabel2(MyObserver observer) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/findGLabel", null, observer);
    }

    /**
     * getStartUser and getHStartUser differ only in endpoint: followByuserid versus
     * followHByuserid.
     */
    public void getStartUser(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbUser/followByuserid", params, myObserver);
    }

    public void getHStartUser(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance()
                .doPost("ylb/fstore/ylbUser/followHByuserid", params, myObserver);
    }

    public void findLimit(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/shareLikes/findLimit", params, myObserver);
    }

    public void labelType(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/labelType", params, myObserver);
    }

    /**
     * Uses the single key-value doPost overload and sends shareId under the key sid.
     */
    public void upforword(String shareId, MyObserver myObserver) {
        HttpClientUtils.getInstance()
                .doPost("ylb/fstore/ylbShare/upforword", "sid", shareId, myObserver);
    }

    public void getBanner(MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/newShare/banner", null, myObserver);
    }

    /**
     * Sends token under the key type, not token; the map overload below posts to the same
     * typesetting path with keys the caller chooses.
     */
    public void typesetting(String token, MyObserver myObserver) {
        HttpClientUtils.getInstance()
                .doPost("ylb/fstore/newShare/typesetting", "type", token, myObserver);
    }

    public void typesetting(Map<String, String> params, MyObserver myObserver) {
        HttpClientUtils.getInstance().doPost("ylb/fstore/newShare/typesetting", params, myObserver);
    }

    /*
     *@Description: 分享到社区、社群
    */
    public void relShareShow(Map<String, Object> params, HttpClientUtils.ProgressListener listener,
                              MyObserver myObserver) {
        // Uses the same multipart-with-progress call as the callback addContent, but posts to its
        // own relShareShow endpoint.
        HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/newShare/relShareShow", params, listener, myObserver);
    }
}
