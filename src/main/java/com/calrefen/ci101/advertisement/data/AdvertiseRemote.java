package com.calrefen.ci101.advertisement.data;

import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.HttpClientUtils;

import java.util.Map;

/**
 * Thin wrapper over the HttpClientUtils singleton. Each method posts its map to a server path
 * relative to the client's base address, and the reply reaches the given observer.
 */
public class AdvertiseRemote {

    /**\
     * 首页查询，下拉刷新，加载更多，参数
     * @param map 参数
     * @param observer 结果回调
     */
    public void findLife(Map<String,String> map, MyObserver observer){
            // The map carries the query, refresh and load-more parameters for the home list; this
            // class adds nothing to it.
            HttpClientUtils.getInstance().doPost("ylb/fstore/life/findAll",map,observer);
    }
    /**\
     * 悦友圈类型接口
     * @param map 参数
     * @param observer 结果回调
     */
    public void labelType(Map<String,String> map, MyObserver observer){
            HttpClientUtils.getInstance().doPost("ylb/fstore/ylbShare/labelType",map,observer);
    }
    /**\
     * 获取标签
     * @param map 参数
     * @param observer 结果回调
     */
    public void lifeLabel(Map<String,String> map, MyObserver observer){
            HttpClientUtils.getInstance().doPost("ylb/fstore/life/lifeLabel",map,observer);
    }
    /**\
     * 添加文章
     * @param map 参数
     * @param observer 结果回调
     */
    public void relLife(Map<String,Object> map, MyObserver observer){
            // Uses the file-capable post, which also drives MyObserver.onProgress during the
            // upload.
            HttpClientUtils.getInstance().doPostWithFile2("ylb/fstore/life/relLife",map,observer);
    }
    /**\
     * 获取轮播图
     * @param map 参数
     * @param observer 结果回调
     */
    public void lifeBanner(Map<String,String> map, MyObserver observer){
            HttpClientUtils.getInstance().doPost("ylb/fstore/life/lifeBanner",map,observer);
    }

    /**\
     * 详情
     * @param map 参数
     * @param observer 结果回调
     */
    public void findByid(Map<String,String> map, MyObserver observer){
            HttpClientUtils.getInstance().doPost("ylb/fstore/life/findByid",map,observer);
    }

    /**\
     * 获取评论列表
     * @param map 参数
     * @param observer 结果回调
     */
    public void findComment(Map<String,String> map, MyObserver observer){
            HttpClientUtils.getInstance().doPost("ylb/fstore/life/findComment",map,observer);
    }

    /**\
     * 取消点赞
     * @param map 参数
     * @param observer 结果回调
     */
    public void cancelLike(Map<String,String> map, MyObserver observer){
            HttpClientUtils.getInstance().doPost("ylb/fstore/life/cancelLike",map,observer);
    }
    /**\
     * 添加点赞
     * @param map 参数
     * @param observer 结果回调
     */
    public void addLike(Map<String,String> map, MyObserver observer){
            HttpClientUtils.getInstance().doPost("ylb/fstore/life/addLike",map,observer);
    }

    /**\
     * 删除评论
     * @param map 参数
     * @param observer 结果回调
     */
    public void deleComment(Map<String,String> map, MyObserver observer){
            HttpClientUtils.getInstance().doPost("ylb/fstore/life/deleComment",map,observer);
    }

    /**\
     * 评论
     * @param map 参数
     * @param observer 结果回调
     */
    public void relComment(Map<String,String> map, MyObserver observer){
            HttpClientUtils.getInstance().doPost("ylb/fstore/life/relComment",map,observer);
    }

    /**\
     * 删除文章
     * @param map 参数
     * @param observer 结果回调
     */
    public void deleLife(Map<String,String> map, MyObserver observer){
            HttpClientUtils.getInstance().doPost("ylb/fstore/life/deleLife",map,observer);
    }
}
