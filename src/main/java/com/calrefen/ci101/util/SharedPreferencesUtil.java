/*
 * Stores login data, settings and per-user unread counters in the private "local" preferences
 * file. Counter keys join a name with the signed-in user's id, so each account keeps its own
 * counts. With no signed-in user, counter setters do nothing and counter getters return 0. Each
 * counter setter commits and then posts a NEWUNREAD EventBus event.
 */
package com.calrefen.ci101.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.greenrobot.eventbus.EventBus;

public class SharedPreferencesUtil {

    private SharedPreferences sp;
    /**
     * One Editor is created per instance and reused; every setter calls commit, which writes
     * synchronously before returning.
     */
    private SharedPreferences.Editor edit;

    public SharedPreferencesUtil() {
        sp = ContextUtil.getInstance().getSharedPreferences("local", Context.MODE_PRIVATE);
        edit = sp.edit();
    }

    public void setToken(String token) {
        edit.putString("token", token);
        edit.commit();
    }

    public String getToken() {
        return sp.getString("token", "");
    }

    public void setLoginTime(String logintime) {
        edit.putString("logintime", logintime);
        edit.commit();
    }

    public void setUser(String user) {
        edit.putString("user", user);
        edit.commit();
    }

    public void setReward(int reward) {
        if (ContextUtil.getSignedInUser() == null) {
            return;
        }
        // Example: for a user whose id is 42 the key is "reward42".
        edit.putInt("reward" + ContextUtil.getSignedInUser().id, reward);
        edit.commit();
        updateUnread();
    }

    public void setComment(int comment) {
        if (ContextUtil.getSignedInUser() == null) {
            return;
        }
        edit.putInt("comment" + ContextUtil.getSignedInUser().id, comment);
        edit.commit();
        updateUnread();
    }

    public void setGroup(int group) {
        if (ContextUtil.getSignedInUser() == null) {
            return;
        }
        edit.putInt("group" + ContextUtil.getSignedInUser().id, group);
        edit.commit();
        updateUnread();
    }

    public void setLike(int like) {
        if (ContextUtil.getSignedInUser() == null) {
            return;
        }
        edit.putInt("like" + ContextUtil.getSignedInUser().id, like);
        edit.commit();
        updateUnread();
    }

    public int getReward() {
        if (ContextUtil.getSignedInUser() == null) {
            return 0;
        }
        return sp.getInt("reward" + ContextUtil.getSignedInUser().id, 0);
    }

    public int getComment() {
        if (ContextUtil.getSignedInUser() == null) {
            return 0;
        }
        return sp.getInt("comment" + ContextUtil.getSignedInUser().id, 0);
    }

    public int getGroup() {
        if (ContextUtil.getSignedInUser() == null) {
            return 0;
        }
        return sp.getInt("group" + ContextUtil.getSignedInUser().id, 0);
    }

    /**
     * Each counter setter calls this after commit, so the stored value is already updated when the
     * event is posted.
     */
    public void updateUnread() {
        EventMessage message = new EventMessage(EventConstant.NEWUNREAD, true);
        EventBus.getDefault().post(message);
    }

    public int getLike() {
        if (ContextUtil.getSignedInUser() == null) {
            return 0;
        }
        return sp.getInt("like" + ContextUtil.getSignedInUser().id, 0);
    }

    public void setNoti(int noti) {
        if (ContextUtil.getSignedInUser() == null) {
            return;
        }
        edit.putInt("noti" + ContextUtil.getSignedInUser().id, noti);
        edit.commit();
        updateUnread();
    }

    public int getNoti() {
        if (ContextUtil.getSignedInUser() == null) {
            return 0;
        }
        return sp.getInt("noti" + ContextUtil.getSignedInUser().id, 0);
    }

    /**
     * Sums like, reward, comment and noti only; group is left out. Example: like 2, reward 1,
     * comment 0 and noti 3 give 6, whatever group holds.
     */
    public int getTolNum() {
        if (ContextUtil.getSignedInUser() == null) {
            return 0;
        }
        return getLike() + getReward() + getComment() + getNoti();
    }

    /**
     * Returns null when no user is stored, unlike getToken, whose default is an empty string.
     */
    public String getUser() {
        return sp.getString("user", null);
    }

    /**
     * Returns false when the flag has never been stored.
     */
    public boolean getBaseUrl() {
        return sp.getBoolean("baseurl", false);
    }

    public void setBaseUrl(boolean isWork) {
        edit.putBoolean("baseurl", isWork);
        edit.commit();
    }

    public void setUpLoadTask(String taskId) {
        edit.putString("task", taskId);
        edit.commit();
    }

    public String getUpLoadTask() {
        return sp.getString("task", "");

    }
}
